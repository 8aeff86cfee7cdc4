/*
 * Draws a banner page indicator as a row of dots in which the current page is drawn as a wider
 * rounded bar. onMeasure sizes the view and sets the radii that onDraw then uses, so drawing
 * depends on a measure pass having run first. Both steps read counts, widths, spacing and colours
 * from the inherited config.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

public class MyIndicator extends BaseIndicator {

    private int mNormalRadius; //未选中状态下圆的半径
   private int mSelectedRadius;//选中状态下圆的半径
    /**
     * Used as the vertical centre of the unselected dots; it is only set in onMeasure, so it stays
     * zero until a measure pass with more than one page.
     */
    private int maxRadius;// 指示器所需的最大半径

    /**
     * Reused on every draw to hold the bounds of the selected bar, so no new object is created per
     * frame.
     */
    private RectF selectRectF= new RectF();

    public MyIndicator(Context context) {
        super(context,null);
    }

    public MyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mNormalRadius = config.getNormalWidth() / 2;
       mSelectedRadius = config.getSelectedWidth() / 2;

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = config.getIndicatorSize();
        // With zero or one page nothing is measured here, so the size set by the superclass is
        // kept.
        if (count <= 1) {
            return;
        }

        mNormalRadius = config.getNormalWidth() / 2;
       // The corner radius of the selected bar is fixed here and no longer follows the selected
       // width.
       mSelectedRadius = 6;
       maxRadius = Math.max(mSelectedRadius, mNormalRadius);



        // The selected item replaces one normal dot, so the extra width is selected minus normal;
        // for example 3 pages, normal 10, selected 20, space 5 gives 30 + 10 + 20 - 10 = 50.
        int width = count * (config.getNormalWidth()) + (count - 1) * config.getIndicatorSpace()+ config.getSelectedWidth()-  config.getNormalWidth();
        int height = config.getNormalWidth();
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }

        float cx = 0;
        int cy = maxRadius;


        float indicatorSize = 0F;
        int space = config.getIndicatorSpace();


            for (int i = 0; i < count; i++) {
                // Colour and shape are picked by comparing each index with the current page from
                // config.
                mPaint.setColor(config.getCurrentPosition() == i ? config.getSelectedColor() : config.getNormalColor());

                if (config.getCurrentPosition() == i) {

                    indicatorSize = config.getSelectedWidth();

                    selectRectF.left=cx;
                    selectRectF.top=0;
                    selectRectF.right=cx+ config.getSelectedWidth();
                    // The bar is as tall as a normal dot is wide, which matches the measured
                    // height.
                    selectRectF.bottom=config.getNormalWidth();

                    canvas.drawRoundRect(selectRectF, mSelectedRadius,
                            mSelectedRadius,mPaint);
                } else {

                    indicatorSize = config.getNormalWidth();

                    canvas.drawCircle(cx + mNormalRadius, cy, mNormalRadius, mPaint);
                }
                // Advancing by the width actually drawn keeps the total equal to the measured
                // width, 20 + 5 + 10 + 5 + 10 = 50 in the example above.
                cx += indicatorSize + space;

            }

    }

}
