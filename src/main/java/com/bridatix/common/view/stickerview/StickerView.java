/*
 * Draws a list of stickers over the layout's children and edits the selected one. Each sticker
 * keeps its own matrix, and every gesture post-multiplies it. onInterceptTouchEvent claims a
 * gesture only when ACTION_DOWN lands on a sticker, so touches elsewhere reach the children. State
 * carries between events in last (one finger) and in lastDistance and lastAngle (two fingers).
 */
package com.bridatix.common.view.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers over the camera preview. A touch selects the top sticker under the finger (framed);
 * one finger moves it, two fingers scale and turn it; with the default icons, the round mark at the
 * selected sticker's top-left corner deletes it. Locked, it ignores touches; constrained, a
 * sticker's centre stays on the view.
 */
public class StickerView extends FrameLayout {

    /**
     * The list order is the drawing order, so the last sticker added is on top. findSticker
     * searches from the end for the same reason.
     */
    private final List<DrawableResourceSticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawableResourceSticker current;
    private boolean locked;
    private boolean constrained;
    private boolean deleteIcon;
    private final float iconRadius;
    private final PointF last = new PointF();
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        iconRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
        iconPaint.setColor(0xFFFE2C55);
    }

    /** Gives the selected sticker its delete mark. */
    public void configDefaultIcons() {
        deleteIcon = true;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void clearCurrentStickerSelect() {
        current = null;
        invalidate();
    }

    /** Adds the sticker in the middle of the view, at most half its width, and selects it. */
    public void addSticker(DrawableResourceSticker sticker) {
        // Scales a sticker down to half the view width but never up. Example: width 1080 and a
        // sticker 800 wide give 540 / 800 = 0.675; a sticker 300 wide gives 1.8, capped at 1.
        // Before layout the width is 0, so the scale is 1 and the centring offsets are negative.
        float scale = getWidth() > 0 ? Math.min(1f, getWidth() / 2f / sticker.getWidth()) : 1f;
        sticker.matrix.setScale(scale, scale);
        // The translation is posted after the scale, so it moves the sticker in view pixels.
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The stickers are drawn after super.dispatchDraw, so they appear above the children.
        for (DrawableResourceSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current != null) {
            float[] c = current.corners();
            // Joins each corner to the next, and % 8 wraps the last corner back to the first.
            // Example: i = 6 joins bottom-left (6, 7) to top-left (0, 1), which closes the frame
            // even when the sticker is rotated.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            if (deleteIcon) {
                canvas.drawCircle(c[0], c[1], iconRadius, iconPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN && findSticker(ev.getX(), ev.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete mark is checked before selection, so a tap on it removes the sticker
                // instead of reselecting. It accepts taps up to 1.5 radii away; at density 2 the
                // radius is 24, so taps within 36 px count.
                if (current != null && deleteIcon) {
                    float[] c = current.corners();
                    if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= iconRadius * 1.5f) {
                        stickers.remove(current);
                        current = null;
                        invalidate();
                        return true;
                    }
                }
                current = findSticker(event.getX(), event.getY());
                last.set(event.getX(), event.getY());
                invalidate();
                // A tap on empty space clears the selection and returns false, so the rest of that
                // gesture is not handled here.
                return current != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands. The scale and rotate
                // step always uses pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float a = angle(event);
                    float cx = (event.getX(0) + event.getX(1)) / 2;
                    float cy = (event.getY(0) + event.getY(1)) / 2;
                    // A zero baseline would divide by zero, for example when both fingers start on
                    // one point, so the scale step is skipped until a real distance has been
                    // recorded.
                    if (lastDistance > 0) {
                        current.matrix.postScale(d / lastDistance, d / lastDistance, cx, cy);
                    }
                    // Rotates by the change in finger angle, in degrees, around the midpoint of
                    // the two fingers, so that midpoint stays fixed.
                    current.matrix.postRotate(a - lastAngle, cx, cy);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    current.matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                // Applies the constraint after every move, whether it came from one finger or two.
                constrain(current);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, last moves to the other of pointers 0 and 1, so the next
                // one-finger move does not jump. Example: pointer 0 lifts, so stay is 1.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stay), event.getY(stay));
                return true;
            default:
                return true;
        }
    }

    private DrawableResourceSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Moves the centre of the axis-aligned bounds back into 0..width and 0..height. Example: a
     * centre x of -40 gives a translation of +40; a centre inside the view gives 0.
     */
    private void constrain(DrawableResourceSticker sticker) {
        if (!constrained) {
            return;
        }
        float cx = sticker.bounds().centerX();
        float cy = sticker.bounds().centerY();
        sticker.matrix.postTranslate(Math.max(0, Math.min(getWidth(), cx)) - cx,
                Math.max(0, Math.min(getHeight(), cy)) - cy);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    /**
     * Gives the direction from pointer 0 to pointer 1 in degrees, between -180 and 180.
     */
    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
