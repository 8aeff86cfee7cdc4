/*
 * Lets the user reshape one speed curve by dragging its points, then writes it back. The
 * constructor gives a CurveView a copy of CURVES[position], so drags touch only that copy. Reset
 * swaps in a fresh copy of DEFAULT_CURVES[position], and close simply drops the copy. Confirm
 * stores a copy into the shared static CURVES and passes its single speed from curveSpeed to the
 * presenter's setVideoSpeed. loadAndShow pauses the player before showing the popup at the anchor.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * 曲线变速编辑 of one curve of VariableSpeedAdjustPopupWindow: each point of the curve is dragged
 * up (faster, up to 4x) or down (slower, down to 0.1x). Confirm keeps the edited curve and applies
 * it to the current clip, reset goes back to the preset, the X drops the edit. Playback pauses
 * while the curve is edited.
 */
public class VarSpeedCurveEditPopupWindow extends BasePopupWindow {
    /**
     * These bounds clamp touches and also fix the vertical scale: 4x sits at the top edge and 0.1x
     * at the bottom.
     */
    private static final float MIN_SPEED = 0.1f;
    private static final float MAX_SPEED = 4f;

    private final int position;
    private final LSOEditPlayer editPlayer;
    private CurveView curveView;

    public VarSpeedCurveEditPopupWindow(View contentView, int width, int height, Activity activity, int position, LSOEditPlayer editPlayer) {
        super(contentView, width, height, activity);
        this.position = position;
        this.editPlayer = editPlayer;
        TextView title = contentView.findViewById(R.id.var_speed_curve_edit_title);
        // position indexes both this titles array and CURVES, so the two must list curves in the
        // same order.
        title.setText(activity.getResources().getStringArray(R.array.jianying_VariableSpeedCurve_titles)[position]);
        // The clone keeps drags away from the shared CURVES until confirm.
        curveView = new CurveView(activity, VariableSpeedAdjustPopupWindow.CURVES[position].clone());
        RelativeLayout container = contentView.findViewById(R.id.var_speed_curve_edit_container);
        container.addView(curveView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.findViewById(R.id.var_speed_curve_edit_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloning again means later drags never alter DEFAULT_CURVES.
                curveView.speeds = VariableSpeedAdjustPopupWindow.DEFAULT_CURVES[VarSpeedCurveEditPopupWindow.this.position].clone();
                curveView.invalidate();
            }
        });
        contentView.findViewById(R.id.var_speed_curve_edit_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.var_speed_curve_edit_iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the preset {2, 2, 0.3, 2, 2} gives 5 / (0.5 × 4 + 3.33) = 5 / 5.33
                // ≈ 0.94 as the applied speed.
                VariableSpeedAdjustPopupWindow.CURVES[VarSpeedCurveEditPopupWindow.this.position] = curveView.speeds.clone();
                VariableSpeedAdjustPopupWindow.getPresenter(VarSpeedCurveEditPopupWindow.this.activity)
                        .setVideoSpeed(VariableSpeedAdjustPopupWindow.curveSpeed(curveView.speeds));
                dismiss();
            }
        });
    }

    public void loadAndShow(View anchor) {
        if (editPlayer != null) {
            editPlayer.pause();
        }
        setBottomPopup(anchor);
    }

    /**
     * The curve as points at equal steps; a touch moves the point nearest in x to the touched
     * height.
     */
    static class CurveView extends View {
        float[] speeds;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CurveView(Context context, float[] speeds) {
            super(context);
            this.speeds = speeds;
            paint.setStrokeWidth(6);
        }

        private float xOf(int i) {
            // Points sit at the centres of equal columns; width 500 with 5 points puts them at x
            // 50, 150, 250, 350 and 450.
            return getWidth() * (i + 0.5f) / speeds.length;
        }

        private float yOf(float speed) {
            // Linear map with 4 at y 0 and 0.1 at the full height; for height 390, speed 1 lands
            // at 390 × 3 / 3.9 = 300.
            return getHeight() * (MAX_SPEED - speed) / (MAX_SPEED - MIN_SPEED);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.GRAY);
            // Grey reference line at speed 1.
            canvas.drawLine(0, yOf(1f), getWidth(), yOf(1f), paint);
            paint.setColor(Color.YELLOW);
            for (int i = 0; i < speeds.length; i++) {
                if (i > 0) {
                    canvas.drawLine(xOf(i - 1), yOf(speeds[i - 1]), xOf(i), yOf(speeds[i]), paint);
                }
                canvas.drawCircle(xOf(i), yOf(speeds[i]), 16, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before layout there is no size to map the touch against, so the event is not
            // handled.
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // This is the inverse of xOf; x 260 of width 500 with 5 points gives column 2.6,
            // truncated to 2. The clamp covers drags that leave the view.
            int index = (int) (event.getX() * speeds.length / getWidth());
            index = Math.max(0, Math.min(speeds.length - 1, index));
            // This is the inverse of yOf, then clamped to the allowed range; y 300 of height 390
            // gives 4 − 300 / 390 × 3.9 = 1.
            float speed = MAX_SPEED - event.getY() / getHeight() * (MAX_SPEED - MIN_SPEED);
            speeds[index] = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
            invalidate();
            // Returning true keeps the following move events of the gesture coming, so a drag
            // keeps updating the point.
            return true;
        }
    }
}
