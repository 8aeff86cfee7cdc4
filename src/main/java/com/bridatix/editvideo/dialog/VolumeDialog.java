/*
 * Volume dialog that only looks up its seek bar and its close and confirm icons. It attaches no
 * listeners, so the caller has to wire any reaction through the public fields.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.widget.ImageView;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.editvideo.R;
import com.warkiz.widget.IndicatorSeekBar;

public class VolumeDialog extends BaseDialog {
    public IndicatorSeekBar seekBarSpeed;
    public ImageView iv_close;
    public ImageView iv_confirm;
    public VolumeDialog(Activity activity, boolean isTouchAble, int resLayout) {
        super(activity, isTouchAble, resLayout);
        seekBarSpeed = findViewById(R.id.seek_bar_volume);
        iv_close = findViewById(R.id.iv_close);
        iv_confirm = findViewById(R.id.iv_confirm);
    }
}
