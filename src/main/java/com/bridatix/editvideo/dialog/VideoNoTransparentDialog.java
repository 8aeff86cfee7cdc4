/*
 * Dialog holding a seek bar tied to the public percent value. Each show and each close tap put the
 * bar back at percent, while confirm dismisses without touching it, so a dragged position lasts
 * only until the next show.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.editvideo.R;
import com.warkiz.widget.IndicatorSeekBar;

public class VideoNoTransparentDialog extends BaseDialog {
    public IndicatorSeekBar seekBarSpeed;
    public ImageView iv_close;
    public ImageView iv_confirm;
    /**
     * Not written by this class, so it holds whatever was last assigned from outside, or 0 by
     * default.
     */
    public float percent;
    public VideoNoTransparentDialog(Activity activity, boolean isTouchAble, int resLayout) {
        super(activity, isTouchAble, resLayout);
        seekBarSpeed = findViewById(R.id.seek_bar_no_transparent);
        iv_close = findViewById(R.id.iv_close);
        iv_confirm = findViewById(R.id.iv_confirm);
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBarSpeed.setProgress(percent);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, so every opening starts the bar at percent.
        seekBarSpeed.setProgress(percent);
    }
}
