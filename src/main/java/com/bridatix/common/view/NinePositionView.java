/*
 * Draws a 3 by 3 grid of rounded cells on top of a frame whose corners and centre lines run
 * through the cell centres, and lets the user pick one cell by touch. Each draw rebuilds the list
 * of cell bounds that touch handling then hit-tests, so no cell can be picked before the first
 * draw. A touch stores the picked index, reports it through the listener and redraws with that
 * cell highlighted; clearCheck removes the highlight.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridatix.common.util.MeasureUtil;

import java.util.ArrayList;

public class NinePositionView extends View {
    private android.graphics.Paint paint = new Paint();
    private int cornerRadius = MeasureUtil.dip2px(getContext(), 3);//圆角弧度
    private int rectangleWidth = MeasureUtil.dip2px(getContext(), 40);//矩形宽
    private int rectangleHeight = MeasureUtil.dip2px(getContext(), 18);//矩形高
    private int leftAndRightInterval = MeasureUtil.dip2px(getContext(), 10);//矩形左右间距
    private int topAndBottomInterval = MeasureUtil.dip2px(getContext(), 17);//矩形上下间距

    /**
     * The draw loop moves startY down row by row, so both start values are reset at the top of
     * every draw.
     */
    private int startX = 10;//起始x坐标
    private int startY = 10;//起始y坐标
    /**
     * Holds the index from 0 to 8 of the highlighted cell, or -1 when none is picked.
     */
    private int checkRect = -1;//那个矩形是选中状态

    /**
     * Cell bounds in index order, row by row, matching the numbers passed to the listener.
     */
    private ArrayList<RectF> rectFS = new ArrayList<>();
    public NinePositionView(Context context) {
        super(context);
    }

    public NinePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NinePositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isFirst=true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startX = 10;
        startY = 10;
        paint.setColor(Color.parseColor("#434343"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        RectF rectF = new RectF();
        // Starting half a cell in from the first cell puts the frame corner at the centre of the
        // top-left cell.
        rectF.left = startX + rectangleWidth / 2;
        rectF.top = startY + rectangleHeight / 2;
        // Two cell pitches to the right lands on the centre of the third column, so the frame
        // spans from the first to the last cell centre.
        rectF.right = rectF.left + (leftAndRightInterval + rectangleWidth) * 2;
        rectF.bottom = rectF.top + (topAndBottomInterval + rectangleHeight) * 2;
        canvas.drawRect(rectF, paint);
        // The vertical line at mid-width passes through the centre of the middle column.
        canvas.drawLine(rectF.left + (rectF.right - rectF.left) / 2, rectF.top, rectF.left + (rectF.right - rectF.left) / 2, rectF.bottom, paint);
        // The end x works out to right, so this line crosses the full frame at mid-height.
        canvas.drawLine(rectF.left, rectF.top + (rectF.bottom - rectF.top) / 2, rectF.left - rectF.left + rectF.right, rectF.top + (rectF.bottom - rectF.top) / 2, paint);

            // The list is cleared because it is filled again below on each draw.
            rectFS.clear();
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 9; i++) {
                // i % 3 gives the column; for i = 4 it is 1, and startY has moved down once at i =
                // 3, so the cell sits in the middle of the grid.
                int row = i % 3;//列
                if (row == 0 && i != 0) {
                    startY = startY + topAndBottomInterval + rectangleHeight;
                }
                RectF rect = new RectF();
                rect.left = startX + (leftAndRightInterval + rectangleWidth) * row;
                rect.top = startY;
                rect.right = startX + rectangleWidth + (leftAndRightInterval + rectangleWidth) * row;
                rect.bottom = startY + rectangleHeight;

                rectFS.add(rect);
                // Only the picked cell is filled white, and all others keep the dark fill.
                if (checkRect != -1 && checkRect == i) {
                    paint.setColor(Color.parseColor("#ffffff"));
                } else {
                    paint.setColor(Color.parseColor("#434343"));
                }
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }


    }

    public void clearCheck() {
        // The redraw is skipped when nothing is highlighted.
        if (checkRect!=-1){
            checkRect = -1;
            invalidate();
        }
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Every cell is checked, so a point inside more than one cell would end on the last
            // match.
            for (int i = 0; i < rectFS.size(); i++) {
                if (rectFS.get(i).contains(x, y)) {
                    checkRect = i;
                    if (onClickPosition!=null){
                        onClickPosition.onClickPos(i);
                    }
                    invalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    //触摸九宫格回调
    private onClickPosition onClickPosition;
    public void setOnClickPosition(NinePositionView.onClickPosition onClickPosition) {
        this.onClickPosition = onClickPosition;
    }

   /**
    * Receives the 0 to 8 index of the touched cell, counted row by row from the top left.
    */
   public  interface onClickPosition{
        void onClickPos(int position);
    }
}
