/*
 * Turns a single-finger touch gesture into one horizontal or vertical slide callback. onTouchEvent
 * records the down point and notes when a second pointer joins. On release it compares the total
 * displacement against the system touch slop before reporting a direction to the OnSlideListener.
 * setTouchEnable switches between this handling and the default View behaviour.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SlideEventView extends View {
    public SlideEventView(Context context) {
        super(context);
        init();
    }

    public SlideEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    float downX;
    float downY;

    /**
     * System touch slop in pixels, scaled for screen density; init sets it from every constructor.
     */
    int touchSlop;

    boolean touchEnable = true;

    public void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * Set when a second finger touches down; it suppresses the callback and is cleared only after
     * a slide direction is decided.
     */
    boolean hasPointDown = false;
    GestureDetector detector;
    boolean click = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    click = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    hasPointDown = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Deltas are start minus end, so a positive x means the finger moved left and
                    // a positive y means it moved up.
                    float x = downX - event.getX();
                    float y = downY - event.getY();
                    if (click)
                        if (Math.abs(x) < touchSlop && Math.abs(y) < touchSlop) {
                            // movement too short to count as a slide
                        } else if (Math.abs(Math.abs(x) - Math.abs(y)) < touchSlop) {
                            // diagonal movement, direction is ambiguous
                        } else {
                            // With slop 8, a drag from (100,100) to (40,110) gives x = 60 and y =
                            // -10, so onHorizontalSlide(true) fires.
                            if (Math.abs(x) > Math.abs(y)) {
                                if (x > 0) {
                                    if (onSlideListener != null && !hasPointDown) {
                                        onSlideListener.onHorizontalSlide(true);
                                    }
                                } else {
                                    if (onSlideListener != null && !hasPointDown) {
                                        onSlideListener.onHorizontalSlide(false);
                                    }
                                }

                            } else {
                                if (y > 0) {
                                    if (onSlideListener != null && !hasPointDown) {
                                        onSlideListener.onVerticalSlide(true);
                                    }
                                } else {
                                    if (onSlideListener != null && !hasPointDown) {
                                        onSlideListener.onVerticalSlide(false);
                                    }
                                }

                            }
                            click = false;
                            hasPointDown = false;
                        }
                    break;
            }

            // Consuming every event while enabled keeps this view receiving the move and up events
            // of the gesture.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }




    public interface OnSlideListener {
        /**
         * isLeft and isUp are true when the finger moved left or up, following the start-minus-end
         * deltas.
         */
        void onHorizontalSlide(boolean isLeft);

        void onVerticalSlide(boolean isUp);
    }
}
