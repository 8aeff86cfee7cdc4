package com.bridatix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that reports double taps anywhere on it, while its children still get every touch.
 */
public class DoubleClickViewGroup extends FrameLayout {

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    private OnDoubleClickListener listener;
    private final GestureDetector detector;

    public DoubleClickViewGroup(Context context) {
        this(context, null);
    }

    public DoubleClickViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /**
     * With no listener set, the container itself stops taking touches no child takes.
     */
    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector before the children, so double taps on a child count
        // too. Its result is ignored, so dispatch is unchanged.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // taken when no child takes it, so the taps after the first still come here
        return listener != null || super.onTouchEvent(event);
    }
}
