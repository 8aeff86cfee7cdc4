/*
 * Every item gets the same gap on all four sides, so neighbours end up twice the gap apart and
 * outer items one gap from the edge. onDraw paints a rect behind each visible child, grown by the
 * gap, and the child covers its middle.
 */
package com.wn.cutvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of dividerDp around every grid item, painted in the given colour (0 leaves it clear).
 */
public class GridItemDeviderDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final Paint mPaint = new Paint();

    public GridItemDeviderDecoration(Context context, int dividerDp, int color) {
        // Converts dp to pixels, rounded; for example, 4 dp at density 2.75 gives 11 px.
        mSpace = Math.round(dividerDp * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Colour 0 is fully transparent, so painting it would change nothing.
        if (mPaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - mSpace, child.getTop() - mSpace,
                    child.getRight() + mSpace, child.getBottom() + mSpace, mPaint);
        }
    }
}
