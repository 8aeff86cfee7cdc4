/*
 * Offers two speed modes for the video being edited. Each mode opens a new full-width adjust popup
 * anchored to the host activity's operate list: the normal mode uses type 1, and the curve mode
 * uses type 2. In curve mode, tapping a curve refreshes it in the adjust popup's adapter, and an
 * edit tap opens a curve editor for that position, handing it the edit player. The host activity
 * must be a VideoOperateActivity, because every option casts it to reach the operate list.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.adapter.VariableSpeedCurveAdapter;
import com.lansosdk.videoeditor.LSOEditPlayer;

public class VariableSpeedPopupwindow extends BasePopupWindow {

    /**
     * Holds the curve editor opened most recently from the curve list; each edit tap replaces it
     * with a new instance.
     */
    public VarSpeedCurveEditPopupWindow varSpeedCurveEditPopupWindow;
    public ImageView ivConfirm;
    public ImageView ivClose;

    public LinearLayout variableSpeedNormal;

    public LinearLayout variableSpeedCurve;
    /**
     * Edit player supplied by the caller; this class never uses it directly and only forwards it
     * to each curve editor.
     */
    LSOEditPlayer mCompositionView;
    public VariableSpeedPopupwindow(View contentView, int width, int height, Activity activity, LSOEditPlayer editPlayer) {
        super(contentView, width, height, activity);
        this.mCompositionView = editPlayer;
        initView(contentView);
    }

    /**
     * Looks up the four controls in the inflated content view; the layout must contain all four
     * ids, since each lookup result is used immediately.
     */
    private void initView(View contentView) {
        ivConfirm = contentView.findViewById(R.id.variable_speed_iv_confirm);
        ivClose = contentView.findViewById(R.id.variable_speed_iv_close);

        variableSpeedNormal = contentView.findViewById(R.id.variable_speed_normal);

        variableSpeedCurve = contentView.findViewById(R.id.variable_speed_curve);

        // Confirm and close behave the same way: both only dismiss, so nothing is applied in this
        // class.
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        variableSpeedNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Normal mode opens a fresh adjust popup of type 1 that is 120dp tall.
                VariableSpeedAdjustPopupWindow variableSpeedAdjustPopupWindow = new VariableSpeedAdjustPopupWindow(
                        activity.getLayoutInflater().inflate(R.layout.popupwindow_variable_speed_adjust, null), ViewGroup.LayoutParams.MATCH_PARENT,
                        MeasureUtil.dip2px(activity, 120), activity);
                variableSpeedAdjustPopupWindow.cancelEnable(true);
                variableSpeedAdjustPopupWindow.setType(1);
                variableSpeedAdjustPopupWindow.setBottomPopup(((VideoOperateActivity) activity).getRvVideoOperate());
            }
        });
        variableSpeedCurve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Curve mode uses type 2 and a taller 150dp popup, and also wires the curve list
                // callbacks.
                VariableSpeedAdjustPopupWindow variableSpeedAdjustPopupWindow =
                        new VariableSpeedAdjustPopupWindow(
                        activity.getLayoutInflater().inflate(R.layout.popupwindow_variable_speed_adjust, null), ViewGroup.LayoutParams.MATCH_PARENT,
                        MeasureUtil.dip2px(activity, 150), activity);
                variableSpeedAdjustPopupWindow.cancelEnable(true);
                variableSpeedAdjustPopupWindow.setType(2);
                variableSpeedAdjustPopupWindow.setBottomPopup(((VideoOperateActivity) activity).getRvVideoOperate());
                variableSpeedAdjustPopupWindow.setOnClickCurveSpeedListener(new VariableSpeedCurveAdapter.OnClickCurveSpeedListener() {
                    @Override
                    public void onClickCurve(int position) {
                        // A plain tap only refreshes that item in the adjust popup's curve
                        // adapter; this class makes no speed change itself.
                        variableSpeedAdjustPopupWindow.variableSpeedCurveAdapter.refreshItem(position);

                    }

                    @Override
                    public void onClickCurveEdit(int position) {
                        // Positions 0 and 1 have no editor: an edit tap on position 1 returns
                        // here, while position 2 or later opens the 280dp curve editor.
                        if (position < 2) {
                            return;
                        }

                        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_var_speed_curve_edit, null);
                        varSpeedCurveEditPopupWindow = new VarSpeedCurveEditPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                                MeasureUtil.dip2px(activity, 280), activity, position, mCompositionView);
                       // The editor gets the tapped position and the edit player, is shown against
                       // the operate list, and has cancelEnable(false) applied only after it is
                       // shown.
                       varSpeedCurveEditPopupWindow.loadAndShow(((VideoOperateActivity) activity).getRvVideoOperate());
                        varSpeedCurveEditPopupWindow.cancelEnable(false);
                    }
                });
            }
        });
    }
}
