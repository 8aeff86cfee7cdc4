/*
 * A RelativeLayout that takes over any touch landing inside one of a set of configured rectangles,
 * so those touches go to this layout instead of its children.
 */
package com.wn.livepusher;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.List;

public class GreenMattingRelativeLayout extends RelativeLayout {


    /**
     * Rectangles in this layout's own coordinates, the same space as MotionEvent.getX and getY
     * here; the list is kept by reference, so later edits to it apply from the next event.
     */
    private List<RectF> mInterceptAreas;

    public GreenMattingRelativeLayout(Context context) {
        super(context);
    }

    public GreenMattingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GreenMattingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptAreas(List<RectF> interceptAreas) {
        mInterceptAreas = interceptAreas;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptAreas != null && mInterceptAreas.size() != 0) {
            for (RectF rectF : mInterceptAreas) {
                // Returning true takes the event stream away from the child that had it; with a
                // null or empty list the default RelativeLayout behaviour applies.
                if (rectF.contains(ev.getX(), ev.getY())) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
