/*
 * Keeps one box inside a limit rectangle, moves or resizes it under a single finger, and reports
 * it after each change. setLimitRectF resets the limit and the box. onTouchEvent decides on
 * ACTION_DOWN whether the gesture moves or resizes, then applies finger deltas kept in lastX and
 * lastY. Every change goes through changed(), which redraws and calls the listener.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The box the editor's mosaic covers: dragged to move, dragged by its lower right corner to resize,
 * always inside the limit rectangle (the layer's bounds in this view). Each change reports the box
 * (x, y, width, height in this view's pixels).
 */
public class MosaicView2 extends View {

    public interface onMoveListener {
        void onMove(float x, float y, float w, float h);
    }

    private final Paint fill = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF limit = new RectF();
    private final RectF box = new RectF();
    private onMoveListener listener;
    private float lastX;
    private float lastY;
    private boolean resizing;
    private final float handle;

    public MosaicView2(Context context) {
        this(context, null);
    }

    public MosaicView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 24 * getResources().getDisplayMetrics().density;
        fill.setColor(0x66FFFFFF);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        frame.setColor(0xFFFFD600);
    }

    /** The box starts centred, half as wide and high as the limit. */
    public void setLimitRectF(RectF limitRect) {
        limit.set(limitRect);
        box.set(limit.centerX() - limit.width() / 4, limit.centerY() - limit.height() / 4,
                limit.centerX() + limit.width() / 4, limit.centerY() + limit.height() / 4);
        changed();
    }

    public void setOnMoveListener(onMoveListener listener) {
        this.listener = listener;
        changed();
    }

    /**
     * Redraws, then reports only a non-empty box. The box starts as all zeros, so setting a
     * listener before setLimitRectF reports nothing.
     */
    private void changed() {
        invalidate();
        if (listener != null && !box.isEmpty()) {
            listener.onMove(box.left, box.top, box.width(), box.height());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test runs before the contains test, so a touch up to one handle
                // outside the lower right corner still starts a resize. Any other touch outside
                // the box returns false and gets no further events of that gesture.
                resizing = Math.abs(x - box.right) < handle && Math.abs(y - box.bottom) < handle;
                if (!resizing && !box.contains(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The deltas are measured from the previous event; lastX and lastY are also set on
                // ACTION_DOWN, so the first move is measured from the touch point.
                float dx = x - lastX;
                float dy = y - lastY;
                if (resizing) {
                    // The box is never narrower or shorter than one handle. Example with handle
                    // 24: left 100, right 130, dx -20 gives min(limit.right, 110) = 110, then
                    // max(124, 110) = 124.
                    box.right = Math.max(box.left + handle, Math.min(limit.right, box.right + dx));
                    box.bottom = Math.max(box.top + handle, Math.min(limit.bottom, box.bottom + dy));
                } else {
                    // The delta is clamped so no edge crosses the limit. Example: limit.left 0,
                    // box.left 10, dx -30 gives max(-10, ...) = -10, so the box stops at 0.
                    dx = Math.max(limit.left - box.left, Math.min(limit.right - box.right, dx));
                    dy = Math.max(limit.top - box.top, Math.min(limit.bottom - box.bottom, dy));
                    box.offset(dx, dy);
                }
                changed();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(box, fill);
        canvas.drawRect(box, frame);
        // The small square in the box's lower right corner, half a handle wide, marks the resize
        // area.
        canvas.drawRect(box.right - handle / 2, box.bottom - handle / 2, box.right, box.bottom, frame);
    }
}
