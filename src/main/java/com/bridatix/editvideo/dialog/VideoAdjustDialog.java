/*
 * Lets the user adjust seven image settings of an LSOLayer with one seek bar. A horizontal list
 * holds one AdjustBean per setting, in the order of the title array. setmVideoLayer fills that
 * list from the layer's current values and selects the first entry. Clicking an entry makes it the
 * active type (mType) and moves the seek bar to that entry's saved value. Seek changes are written
 * both to the layer setter that matches mType and to that entry's bean. Reset and close return
 * every setting to 1.0, while confirm keeps the changes. setmVideoLayer has to be called before
 * the bar, reset or close are used.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.bean.AdjustBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.AdjustAdapter;
import com.lansosdk.LanSongFilter.LanSongBrightnessFilter;
import com.lansosdk.box.LSOLayer;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class VideoAdjustDialog extends BaseDialog {

    /**
     * The seven titles act as keys. Index i names the setting applied in onSeeking and the bean at
     * list index i.
     */
    String[] title = resources.getStringArray(R.array.jianying_dialog_VideoAdjustDialog_titles);
    ImageView iv_close, iv_confirm;
    float speed = 0;
    private String mType;
    AdjustAdapter mAdapter;
    List<AdjustBean> mList;
    LanSongBrightnessFilter bridaTixBrightnessFilter = new LanSongBrightnessFilter();
    private LSOLayer mVideoLayer;
    /**
     * These lookups run as field initializers, after the BaseDialog constructor returns and before
     * this constructor body.
     */
    RecyclerView rvAdjust = findViewById(R.id.rv_adjust);
    IndicatorSeekBar seekBarSpeed = findViewById(R.id.seek_bar_filter);
    TextView tvReset = findViewById(R.id.tv_reset);
    public VideoAdjustDialog(Activity activity, boolean isFullscreen, int gravity) {
        super(activity, isFullscreen, gravity);
        // Two decimal places, so progressFloat moves in steps like 1.25.
        seekBarSpeed.setDecimalScale(2);
        seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // For example, with mType equal to title[2] and the bar at 1.25, saturation is set
                // to 1.25 and the saturation bean stores 1.25, so re-selecting it later restores
                // the bar to 1.25.
                speed = seekParams.progressFloat;
                if (!TextUtils.isEmpty(mType)) {
                    if (mType.equals(title[0])) {
                        mVideoLayer.setBrightnessPercent2X(speed);
                    } else if (mType.equals(title[1])) {
                        mVideoLayer.setContrastFilterPercent2X(speed);
                    } else if (mType.equals(title[2])) {
                        mVideoLayer.setSaturationFilterPercent2X(speed);
                    } else if (mType.equals(title[3])) {
                        mVideoLayer.setSharpFilterPercent2X(speed);
                    } else if (mType.equals(title[4])) {
                        mVideoLayer.setWhiteBalanceFilterPercent2X(speed);
                    } else if (mType.equals(title[5])) {
                        mVideoLayer.setHueFilterPercent2X(speed);
                    } else if (mType.equals(title[6])) {
                        mVideoLayer.setExposurePercent2X(speed);
                    }
                    for (AdjustBean adjustBean : mList) {
                        if (mType.equals(adjustBean.getTitleName())) {
                            adjustBean.setProgress(speed);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mType is emptied first, so if setProgress raises onSeeking, the empty type skips
                // both the layer and the beans.
                mType = "";
                seekBarSpeed.setProgress(1.0f);
                resetPercent();
                for (AdjustBean adjustBean : mList) {
                    adjustBean.setProgress(1.0f);
                }
                mAdapter.refreshItem(0);
                // After the reset, the first setting is highlighted and made active again,
                // matching refreshItem(0).
                mType = mList.get(0).getTitleName();
            }
        });
        iv_close = findViewById(R.id.iv_close);
        iv_confirm = findViewById(R.id.iv_confirm);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close sets all seven layer values to 1.0, not back to what they were before the
                // dialog opened. Confirm leaves the layer as it is.
                resetPercent();
                dismiss();
            }
        });
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initRv();
    }

    /**
     * The list is created here, during construction, and shared with the adapter. setmVideoLayer
     * later fills it in place.
     */
    private void initRv() {
        mList = new ArrayList<>();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setAutoMeasureEnabled(true);
        rvAdjust.setLayoutManager(mLinearLayoutManager);
        rvAdjust.setNestedScrollingEnabled(false);
        mAdapter = new AdjustAdapter(R.layout.dialog_video_adjust_item, mList);
        rvAdjust.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AdjustBean item = (AdjustBean) mAdapter.getItem(position);
                mAdapter.refreshItem(position);
                // mType is updated before setProgress, so any seek callback raised by moving the
                // bar is applied to the newly chosen setting, using its own stored value.
                mType = item.getTitleName();
                seekBarSpeed.setProgress(mList.get(position).getProgress());
            }
        });
    }

    /**
     * Rebuilds the seven entries in the fixed title order, each seeded with the layer's current
     * value for that setting. Then it selects entry 0 and moves the bar to brightness.
     */
    public void setmVideoLayer(LSOLayer mVideoLayer) {
        this.mVideoLayer = mVideoLayer;
        if (mList != null) {
            mList.clear();
        }
        mList.add(new AdjustBean(R.drawable.liangdu_true, R.drawable.liangdu_false, title[0], this.mVideoLayer.getBrightnessPercent2X()));
        mList.add(new AdjustBean(R.drawable.duibidu_true, R.drawable.duibidu_false, title[1], this.mVideoLayer.getContrastFilterPercent2X()));
        mList.add(new AdjustBean(R.drawable.paohedu_true, R.drawable.paohedu_false, title[2], this.mVideoLayer.getSaturationFilterPercent2X()));
        mList.add(new AdjustBean(R.drawable.sharpen_true, R.drawable.sharpen_false, title[3], this.mVideoLayer.getSharpFilterPercent2X()));
        mList.add(new AdjustBean(R.drawable.wendu_true, R.drawable.wendu_false, title[4], this.mVideoLayer.getWhiteBalanceFilterPercent2X()));
        mList.add(new AdjustBean(R.drawable.wendu_true, R.drawable.wendu_false, title[5], this.mVideoLayer.getHueFilterPercent2X()));
        mList.add(new AdjustBean(R.drawable.wendu_true, R.drawable.wendu_false, title[6], this.mVideoLayer.getExposurePercent2X()));
        mAdapter.replaceData(mList);
        mAdapter.refreshItem(0);
        seekBarSpeed.setProgress(this.mVideoLayer.getBrightnessPercent2X());
        mType = mList.get(0).getTitleName();

    }

    /**
     * 将图层的所有调节参数重置为默认值
     */
    private void resetPercent() {
        mVideoLayer.setBrightnessPercent2X(1.f);
        mVideoLayer.setContrastFilterPercent2X(1.f);
        mVideoLayer.setSaturationFilterPercent2X(1.f);
        mVideoLayer.setSharpFilterPercent2X(1.f);
        mVideoLayer.setWhiteBalanceFilterPercent2X(1.f);
        mVideoLayer.setHueFilterPercent2X(1.f);
        mVideoLayer.setExposurePercent2X(1.f);
    }

    /**
     * 把列表中保存的调节值重新应用到图层
     */
    private void resume() {
        mVideoLayer.setBrightnessPercent2X(mList.get(0).getProgress());
        mVideoLayer.setContrastFilterPercent2X(mList.get(1).getProgress());
        mVideoLayer.setSaturationFilterPercent2X(mList.get(2).getProgress());
        mVideoLayer.setSharpFilterPercent2X(mList.get(3).getProgress());
        mVideoLayer.setWhiteBalanceFilterPercent2X(mList.get(4).getProgress());
        mVideoLayer.setHueFilterPercent2X(mList.get(5).getProgress());
        mVideoLayer.setExposurePercent2X(mList.get(6).getProgress());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After dismissal the layer is dropped and the list emptied, so setmVideoLayer must be
        // called again before the dialog is reused.
        mVideoLayer = null;
        mList.clear();
    }
}
