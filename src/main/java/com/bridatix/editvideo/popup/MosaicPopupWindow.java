/*
 * Shows a two-option popup whose option taps and slider report an effect type and a strength value
 * to one registered listener. Tapping an option row stores its type in mType (0 or 1), repaints
 * both rows through setCheData and sends the fixed strength in speed. Releasing the slider sends
 * the current mType with the slider progress divided by 100. setType changes the selection from
 * outside without notifying the listener, and setCurrentLayer supplies the layer the close button
 * checks.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;
import com.lansosdk.box.LSOLayer;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class MosaicPopupWindow extends BasePopupWindow {
    ImageView iv_confirm;
    ImageView iv_close;
    TextView tv_watermark;
    TextView tv_mosaic;
    private int mType;
    LinearLayout ll_watermark;
    LinearLayout ll_mosaic;
    ImageView img_watermark;
    ImageView img_mosaic;
    LSOLayer currentLayer;
    IndicatorSeekBar seekBarMosaic;
    public OnMosaicClickListener onMosaicClickListener;
    /**
     * Strength sent on an option tap; it does not follow the slider, so a tap after dragging still
     * reports 0.1.
     */
    float speed=0.1f;
    public MosaicPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        iv_confirm = contentView.findViewById(R.id.iv_confirm);
        iv_close = contentView.findViewById(R.id.iv_close);
        tv_watermark = contentView.findViewById(R.id.tv_watermark);
        tv_mosaic = contentView.findViewById(R.id.tv_mosaic);
        ll_watermark = contentView.findViewById(R.id.ll_watermark);
        ll_mosaic = contentView.findViewById(R.id.ll_mosaic);
        img_watermark = contentView.findViewById(R.id.img_watermark);
        img_mosaic = contentView.findViewById(R.id.img_mosaic);
        seekBarMosaic = contentView.findViewById(R.id.seek_bar_mosaic);
        // mType still holds its default 0 here, so the popup opens with the first row highlighted.
        setCheData(mType);
        seekBarMosaic.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Progress is scaled by 1/100 before it is sent, e.g. a slider at 35 reports 0.35
                // with the selected type.
                if(onMosaicClickListener!=null)
                {
                    onMosaicClickListener.onMosaicClick(mType,seekBar.getProgressFloat()/100.0f);
                }
            }
        });
        ll_watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 0;
                setCheData(mType);
                if (onMosaicClickListener != null)
                    onMosaicClickListener.onMosaicClick(mType,speed);
            }
        });
        ll_mosaic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = 1;
                setCheData(mType);
                if (onMosaicClickListener != null)
                    onMosaicClickListener.onMosaicClick(mType,speed);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses only after setCurrentLayer has supplied a layer; until then a
                // tap does nothing, while confirm always dismisses.
                if (currentLayer == null) return;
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

    public void setOnMosaicClickListener(OnMosaicClickListener onMosaicClickListener) {
        this.onMosaicClickListener = onMosaicClickListener;
    }

    /**
     * Updates mType and the highlight without calling the listener, so no value is sent for this
     * change.
     */
    public void setType(int type) {
        this.mType = type;
        setCheData(type);

    }

    public void setCurrentLayer(LSOLayer layer){
        currentLayer = layer;
    }

    /**
     * Gives the row at pos yellow text and its _p drawable and the other row white text and its _n
     * drawable; any pos other than 0 or 1 leaves both rows unchanged.
     */
    private void setCheData(int pos) {
        switch (pos) {
            case 0:
                img_watermark.setImageResource(R.drawable.mosaic_blur_p);
                tv_watermark.setTextColor(activity.getResources().getColor(R.color.color_yellow));
                img_mosaic.setImageResource(R.drawable.mosaic_square_n);
                tv_mosaic.setTextColor(activity.getResources().getColor(R.color.color_white));
                break;
            case 1:
                img_watermark.setImageResource(R.drawable.mosaic_blur_n);
                tv_watermark.setTextColor(activity.getResources().getColor(R.color.color_white));
                img_mosaic.setImageResource(R.drawable.mosaic_square_p);
                tv_mosaic.setTextColor(activity.getResources().getColor(R.color.color_yellow));
                break;
        }
    }

    /**
     * Receives the type (0 or 1) and a strength: speed on option taps, slider progress / 100 on
     * slider release.
     */
    public interface OnMosaicClickListener {
        void onMosaicClick(int type,float blurRadis);
    }
}
