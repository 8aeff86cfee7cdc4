/*
 * Binds the views of a popup that adjusts attributes with two IndicatorSeekBar sliders, a label, a
 * reset text and a container for the matting-level slider. The fields are public so the caller
 * wires their listeners and visibility; the only behaviour set here is that the close icon
 * dismisses the popup.
 */
package com.bridatix.shoot.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.shoot.R;
import com.warkiz.widget.IndicatorSeekBar;

public class ShootAttributePopupWindow extends BasePopupWindow {

    private ImageView close;
    public IndicatorSeekBar seekBar;
    public IndicatorSeekBar mattingLevelSeekBar;
    public TextView attributeText;
    public RelativeLayout mattingLevelContainer;
    public TextView resetTv;


    public ShootAttributePopupWindow(View contentView, int width, int height, Activity act) {
        super(contentView, width, height, act);
        initView(contentView);
    }

    private void initView(View contentView) {
        // Each id must be present in contentView, because the views are used without a null check
        // and the close icon is dereferenced right away below.
        close = contentView.findViewById(R.id.beauty_popup_close);
        seekBar = contentView.findViewById(R.id.beauty_popup_seek_bar);
        mattingLevelSeekBar = contentView.findViewById(R.id.shoot_video_matting_level_seek_bar);
        attributeText = contentView.findViewById(R.id.shoot_video_attribute_text);
        mattingLevelContainer = contentView.findViewById(R.id.shoot_video_matting_level_container);
        resetTv = contentView.findViewById(R.id.shoot_video_reset_matting_level_tv);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }


}
