/*
 * Edits main-track backgrounds through the EditVideoPresenter of the hosting VideoOperateActivity.
 * The list is rebuilt on each show(). Taps take effect immediately, so both the close icon and the
 * confirm icon only dismiss.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.bean.BackgroundBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.adapter.BackgroundAdapter;
import com.bridatix.editvideo.manager.ConnectLayer;
import com.bridatix.editvideo.presenter.EditVideoPresenter;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景弹框 of the main-track clips. The caller binds the blur seek bar (level 0 to 1). The list
 * holds the blur entry, the "add picture" entry, which opens the picker with result code 2002
 * (VideoOperateActivity puts the picked picture behind the current clip), and the pictures the
 * clips already use as background, to reuse them. With "apply to all" ticked a choice goes to
 * every clip, and ticking it copies the current clip's background to all.
 */
public class BackgroundDialog extends BaseDialog {
    public IndicatorSeekBar indicatorSeekBar;
    private CheckBox applyAll;
    private BackgroundAdapter mAdapter;

    public BackgroundDialog(Activity activity, boolean cancel, int layoutId) {
        super(activity, cancel, layoutId);
        indicatorSeekBar = findViewById(R.id.background_dialog_seek_bar);
        // The blur level runs from 0 to 1 with two decimals and is read only when the blur entry
        // is tapped.
        indicatorSeekBar.setMax(1f);
        indicatorSeekBar.setDecimalScale(2);
        applyAll = findViewById(R.id.background_dialog_apply_all);
        applyAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking the box copies the background to every clip; unticking does not
                // undo that.
                if (isChecked) {
                    getPresenter().setVideoBackgroundApplyAll();
                }
            }
        });

        RecyclerView rvBackground = findViewById(R.id.background_dialog_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvBackground.setLayoutManager(layoutManager);
        mAdapter = new BackgroundAdapter(R.layout.dialog_background_item, new ArrayList<BackgroundBean>());
        rvBackground.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0 and 1 are the fixed entries that show() adds first. Every later
                // position is a picture path.
                if (position == 0) {//模糊
                    getPresenter().setVirtualBackground(indicatorSeekBar.getProgressFloat(), isApplyAll());
                } else if (position == 1) {//添加图片
                    // Asks the picker for one file under request code 1666. The dialog closes so
                    // the result is handled by the activity.
                    Intent intent = new Intent(mActivity, VideoEditSelectorResActivity.class);
                    intent.putExtra("max_count", 1);
                    intent.putExtra("result_code", 2002);
                    mActivity.startActivityForResult(intent, 1666);
                    dismiss();
                } else {
                    // Reads the path from the list's own item, which show() filled from the clips.
                    getPresenter().setBitmapBackground(mAdapter.getItem(position).getPath(), isApplyAll());
                }
            }
        });

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findViewById(R.id.iv_close).setOnClickListener(close);
        findViewById(R.id.iv_confirm).setOnClickListener(close);
    }

    public boolean isApplyAll() {
        return applyAll.isChecked();
    }

    /**
     * The host activity must be a VideoOperateActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    private EditVideoPresenter getPresenter() {
        return ((VideoOperateActivity) mActivity).getPresenter();
    }

    /**
     * Rebuilds the list from the clips' current background pictures before showing.
     */
    @Override
    public void show() {
        // Rebuilds the fixed entries each time, so they always sit at indices 0 and 1.
        List<BackgroundBean> backgrounds = new ArrayList<>();
        backgrounds.add(new BackgroundBean(R.drawable.icon_background_blur, 0));
        backgrounds.add(new BackgroundBean(R.drawable.icon_background_add, 1));
        List<String> paths = new ArrayList<>();
        for (ConnectLayer connectLayer : getPresenter().getConnectLayers()) {
            String path = connectLayer.getBackgroundPath();
            // Skips null and empty paths and adds each picture only once, even when several clips
            // use it. Its index is the list size before adding, so two distinct pictures get 2 and
            // 3.
            if (path != null && !"".equals(path) && !paths.contains(path)) {
                paths.add(path);
                backgrounds.add(new BackgroundBean(path, backgrounds.size()));
            }
        }
        // The data is replaced before super.show(), so the dialog opens with the current list.
        mAdapter.replaceData(backgrounds);
        super.show();
    }
}
