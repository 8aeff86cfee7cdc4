/*
 * Binds a seek bar and two buttons to the volume of one LSOAudioLayer. setTotalLayer is meant to
 * run before the popup is used: it picks the layer, records its current volume in formerVolume and
 * moves the bar there. Each drag value is written straight to the layer, so the change is heard at
 * once. Close writes formerVolume back before dismissing, while confirm only dismisses and so
 * keeps the last dragged value.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.manager.TotalLayer;
import com.lansosdk.box.LSOAudioLayer;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 音量设置 of an added audio layer (type code 1002): the seek bar (0 to 2) sets the volume while
 * dragging, the X puts back the volume the layer had when setTotalLayer was called, confirm keeps
 * the new one.
 */
public class LockAndVolumeAttributePopipWindow extends BasePopupWindow {
    public static final int TYPE_AUDIO = 1002;

    private TextView tvTitle;
    private IndicatorSeekBar seekBar;
    private LSOAudioLayer lsoAudioLayer;
    /**
     * Volume captured in setTotalLayer; it is the value the close button writes back.
     */
    private float formerVolume;

    public LockAndVolumeAttributePopipWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        tvTitle = contentView.findViewById(R.id.lock_attribute_title);
        seekBar = contentView.findViewById(R.id.lock_attribute_seek_bar);
        // With one decimal the progress reads in steps of 0.1 from 0.0 to 2.0, and that float goes
        // to the layer unchanged.
        seekBar.setMax(2f);
        seekBar.setDecimalScale(1);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Before setTotalLayer has given a layer, moving the bar changes nothing.
                if (lsoAudioLayer != null) {
                    lsoAudioLayer.setAudioVolume(seekParams.progressFloat);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        contentView.findViewById(R.id.lock_attribute_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsoAudioLayer != null) {
                    lsoAudioLayer.setAudioVolume(formerVolume);
                }
                dismiss();
            }
        });
        contentView.findViewById(R.id.lock_attribute_iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTotalLayer(TotalLayer totalLayer, int typeCode) {
        // Any other type code leaves lsoAudioLayer as it was, so a layer from an earlier call
        // stays in use.
        if (typeCode == TYPE_AUDIO) {
            lsoAudioLayer = totalLayer.getLsoAudioLayer();
        }
        if (lsoAudioLayer != null) {
            formerVolume = lsoAudioLayer.getAudioVolume();
            seekBar.setProgress(formerVolume);
        }
    }
}
