/*
 * Popup that changes a layer's opacity and its on-screen position while the edit is shown. Every
 * control handler acts on lsoLayer and does nothing while it is null, so setTotalLayer must be
 * called before the controls have any effect. The base and position tabs switch between the
 * transparency panel and the position panel, and setMenuType picks which tabs and panels are
 * visible for a given menu kind. Edits are applied to the layer at once rather than on confirm.
 * dismiss drops the layer references and clears the nine-position selection, so each showing
 * starts from a fresh setTotalLayer call.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.view.NinePositionView;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.manager.TotalLayer;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSOLayerPosition;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class AdjustAttributePopupWindow extends BasePopupWindow {

    /**
     * Source of the layer being adjusted; lsoLayer is taken from it in setTotalLayer, and both are
     * set back to null in dismiss.
     */
    private TotalLayer totalLayer;
    private LSOLayer lsoLayer;
    private LSOAudioLayer lsoAudioLayer;
    private LSOEffect lsoEffect;
    /**
     * startTime and duration are copied from totalLayer in setTotalLayer.
     */
    private float startTime = 0f;
    private float duration = 0f;
    private boolean isLoop = false;
    private IndicatorSeekBar transparencySeekBar;
    private NinePositionView positionView;
    private TextView tv_title, tv_base, tv_position;
    private RelativeLayout rv_base, rv_position;
    private ImageView upDirection;
    private ImageView downDirection;
    private ImageView leftDirection;
    private ImageView rightDirection;
    private ImageView confirm;
    private ImageView cancel;

    public AdjustAttributePopupWindow(View contentView, int width, int height,
                                      Activity activity) {
        super(contentView, width, height, activity);

        transparencySeekBar = contentView.findViewById(R.id.adjust_attribute_transparent_seekbar);
        tv_title = contentView.findViewById(R.id.adjust_attribute_title);
        tv_base = contentView.findViewById(R.id.adjust_attribute_base_tv);
        tv_position = contentView.findViewById(R.id.adjust_attribute_position_tv);
        rv_base = contentView.findViewById(R.id.adjust_attribute_base_rv);
        rv_position = contentView.findViewById(R.id.adjust_attribute_position_rv);
        upDirection = contentView.findViewById(R.id.adjust_attribute_up_direction);
        downDirection = contentView.findViewById(R.id.adjust_attribute_down_direction);
        leftDirection = contentView.findViewById(R.id.adjust_attribute_left_direction);
        rightDirection = contentView.findViewById(R.id.adjust_attribute_right_direction);
        confirm = contentView.findViewById(R.id.adjust_attribute_iv_confirm);
        cancel = contentView.findViewById(R.id.adjust_attribute_iv_close);
        positionView = contentView.findViewById(R.id.ninePositon_view);

        // The two tab handlers mirror each other: the clicked tab gets the checked colour and its
        // panel is shown, while the other tab gets the unchecked colour and its panel goes GONE,
        // so only one panel takes space at a time.
        tv_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_base.setTextColor(contentView.getResources().getColor(R.color.watermark_popup_item_check));
                tv_position.setTextColor(contentView.getResources().getColor(R.color.watermark_popup_item_uncheck));

                rv_base.setVisibility(View.VISIBLE);
                rv_position.setVisibility(View.GONE);
            }
        });

        tv_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_base.setTextColor(contentView.getResources().getColor(R.color.watermark_popup_item_uncheck));
                tv_position.setTextColor(contentView.getResources().getColor(R.color.watermark_popup_item_check));

                rv_base.setVisibility(View.GONE);
                rv_position.setVisibility(View.VISIBLE);
            }
        });

        transparencySeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The 1.0f factor makes the division floating point, so a progress of 40 gives an
                // opacity of 0.4 instead of the integer result 0.
                if (lsoLayer != null) {
                    lsoLayer.setOpacityPercent(seekParams.progress * 1.0f / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

        });

        // Grid cells are numbered row by row: 0 to 2 are the top row (left, centre, right), 3 to 5
        // the middle row and 6 to 8 the bottom row. Any other index leaves the layer where it is.
        positionView.setOnClickPosition(new NinePositionView.onClickPosition() {
            @Override
            public void onClickPos(int position) {
                if (lsoLayer == null) {
                    return;
                }
                switch (position) {
                    case 0:
                        lsoLayer.setPosition(LSOLayerPosition.LEFT_TOP);
                        break;
                    case 1:
                        lsoLayer.setPosition(LSOLayerPosition.TOP);
                        break;
                    case 2:
                        lsoLayer.setPosition(LSOLayerPosition.RIGHT_TOP);
                        break;
                    case 3:
                        lsoLayer.setPosition(LSOLayerPosition.LEFT);
                        break;
                    case 4:
                        lsoLayer.setPosition(LSOLayerPosition.CENTER);
                        break;
                    case 5:
                        lsoLayer.setPosition(LSOLayerPosition.RIGHT);
                        break;
                    case 6:
                        lsoLayer.setPosition(LSOLayerPosition.LEFT_BOTTOM);
                        break;
                    case 7:
                        lsoLayer.setPosition(LSOLayerPosition.BOTTOM);
                        break;
                    case 8:
                        lsoLayer.setPosition(LSOLayerPosition.RIGHT_BOTTOM);
                        break;
                }
            }
        });

        // Each arrow moves the layer 3 units along one axis from its current position: up
        // subtracts 3 from Y, down adds 3 to Y, left subtracts 3 from X and right adds 3 to X. For
        // example, a layer at (100, 50) moves to (100, 47) when up is tapped.
        upDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lsoLayer != null) {
                    lsoLayer.setPosition(lsoLayer.getPositionX(), lsoLayer.getPositionY() - 3);
                }
            }
        });

        downDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lsoLayer != null) {
                    lsoLayer.setPosition(lsoLayer.getPositionX(), lsoLayer.getPositionY() + 3);
                }
            }
        });

        leftDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lsoLayer != null) {
                    lsoLayer.setPosition(lsoLayer.getPositionX() - 3, lsoLayer.getPositionY());
                }
            }
        });

        rightDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lsoLayer != null) {
                    lsoLayer.setPosition(lsoLayer.getPositionX() + 3, lsoLayer.getPositionY());
                }
            }
        });

        // Confirm and cancel both only dismiss. Opacity and position were already applied to the
        // layer while the user was adjusting them, so cancel does not undo them.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


    /**
     * totalLayer must not be null, because it is dereferenced right away. Call this before showing
     * the popup so the handlers have a layer to act on.
     */
    public void setTotalLayer(TotalLayer totalLayer) {
        this.totalLayer = totalLayer;
        this.lsoLayer = totalLayer.getLsoLayer();
        this.startTime = this.totalLayer.getStartTime();
        this.duration = this.totalLayer.getDuration();

    }

    /**
     * The sticker and water_mark branches show both tabs with base selected and the transparency
     * panel open. The subtitle branch shows only the position tab and its panel. The effect and
     * audio branches hide both tabs and both panels, leaving the title and the confirm and cancel
     * buttons. A type that matches no branch leaves the views as they were.
     */
    public void setMenuType(String type) {
        if (type == "sticker") {
            tv_base.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.VISIBLE);

            tv_base.setTextColor(activity.getResources().getColor(R.color.watermark_popup_item_check));
            tv_position.setTextColor(activity.getResources().getColor(R.color.watermark_popup_item_uncheck));

            rv_base.setVisibility(View.VISIBLE);
            rv_position.setVisibility(View.GONE);
        }

        if (type == "water_mark") {
            tv_base.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.VISIBLE);

            tv_base.setTextColor(activity.getResources().getColor(R.color.watermark_popup_item_check));
            tv_position.setTextColor(activity.getResources().getColor(R.color.watermark_popup_item_uncheck));

            rv_base.setVisibility(View.VISIBLE);
            rv_position.setVisibility(View.GONE);

        }

        if (type == "subtitle") {
            tv_base.setVisibility(View.GONE);
            tv_position.setVisibility(View.VISIBLE);
            // Only the position colour is set here, because the base tab is hidden in this mode.
            tv_position.setTextColor(activity.getResources().getColor(R.color.watermark_popup_item_check));


            rv_base.setVisibility(View.GONE);
            rv_position.setVisibility(View.VISIBLE);
        }

        if (type == "effect") {
            tv_base.setVisibility(View.GONE);
            tv_position.setVisibility(View.GONE);


            rv_base.setVisibility(View.GONE);
            rv_position.setVisibility(View.GONE);
        }

        if (type == "audio") {
            tv_base.setVisibility(View.GONE);
            tv_position.setVisibility(View.GONE);


            rv_base.setVisibility(View.GONE);
            rv_position.setVisibility(View.GONE);
        }

    }

    /**
     * Nulling lsoLayer makes any later handler call a no-op until setTotalLayer is called again.
     * clearCheck removes the highlighted grid cell so the next layer does not start with a stale
     * selection.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        lsoLayer = null;
        lsoAudioLayer = null;
        lsoEffect = null;
        totalLayer = null;

        positionView.clearCheck();
    }

    /**
     * Sets the title text shown at the top of the popup.
     */
    public void setTips(String tips) {
        tv_title.setText(tips);
    }

}
