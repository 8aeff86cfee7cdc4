/*
 * The owner drives the mark: it hears taps through the listener, then calls setCheck and setCount,
 * each of which redraws. setCheckEnable only gates the tap on an unchecked mark and does not
 * redraw.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark: a white ring when unchecked, a filled circle with the selection number when
 * checked. A tap only reports (onCheck when unchecked, onUnCheck when checked); the owner sets the
 * state. With checking disabled an unchecked mark reports nothing.
 */
public class CircleCheckView extends View {

    public interface OnCircleCheckListener {
        void onCheck();

        void onUnCheck();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean check;
    private boolean checkEnable = true;
    private int count;
    private int circleColor = 0xFFDB3253;
    private OnCircleCheckListener listener;

    public CircleCheckView(Context context) {
        this(context, null);
    }

    public CircleCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // A tap with no listener set does nothing.
        setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (check) {
                listener.onUnCheck();
            } else if (checkEnable) {
                listener.onCheck();
            }
        });
    }

    public void setOnCircleCheckListener(OnCircleCheckListener listener) {
        this.listener = listener;
    }

    public void setCheck(boolean check) {
        this.check = check;
        invalidate();
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheckEnable(boolean enable) {
        checkEnable = enable;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius keeps 2 px inside the smaller half-side: a 40x40 view gives r = 18.
        float r = Math.min(cx, cy) - 2;
        if (check) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circleColor);
            canvas.drawCircle(cx, cy, r, paint);
            // A count of 0 or less leaves the filled circle without a number.
            if (count > 0) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(r);
                canvas.drawText(String.valueOf(count), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(0xFFFFFFFF);
            // Drawn 1 px in, the 3 px stroke (centred on its path) reaches r + 0.5, so it stays
            // inside the view.
            canvas.drawCircle(cx, cy, r - 1, paint);
        }
    }
}
