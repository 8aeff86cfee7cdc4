/*
 * Bottom dialog with a beauty seek bar whose views are public for the host activity to wire up.
 * Close writes the stored beauty value back into the presenter's current layer before dismissing,
 * while confirm only dismisses and leaves the layer as it is.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.warkiz.widget.IndicatorSeekBar;

public class VideoBeautyDialog extends BaseDialog {
    public IndicatorSeekBar seekBarSpeed;
    public ImageView iv_close;
    public ImageView iv_confirm;
    /**
     * Value that close reapplies to the layer; it starts at -1 and nothing in this class changes
     * it.
     */
    public float beauty = -1;

    public VideoBeautyDialog(Activity activity, boolean isTouchAble, int resLayout) {
        super(activity, isTouchAble, resLayout);
        seekBarSpeed = findViewById(R.id.seek_bar_video_beauty);
        iv_close = findViewById(R.id.iv_close);
        iv_confirm = findViewById(R.id.iv_confirm);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoOperateActivity)mActivity).getPresenter().getCurrentLayer().setBeautyLevel(beauty);
                dismiss();
            }
        });
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public BaseDialog setBottom() {
        return super.setBottom();
    }
}
