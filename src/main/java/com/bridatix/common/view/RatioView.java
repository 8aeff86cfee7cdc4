/*
 * Draws a rounded dark box with a label and an optional pair of checked and unchecked icons, sized
 * from a width:height ratio. setRatioAndContent stores the ratio and text and requests layout.
 * onMeasure derives the view size, the content rect, the icon size and the text size from the
 * measured width. onDraw builds the text rect once and, when both icons are set, shifts icon and
 * text apart once. It then paints the label red or white according to setCheck, with isFirst,
 * hasOffset and textRectF carrying that layout between draws.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RatioView extends View {

    private float widthRatio;
    private float heightRatio;
    private RectF contentRectF = new RectF();
    private RectF iconRectF = new RectF();
    /**
     * Default icon side in pixels; onMeasure replaces it in the portrait and square cases, and
     * setIcon scales bitmaps to whatever value it holds at call time.
     */
    private int iconWidth = 36;
    private int textSize = 25;
    private String content;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean isCheck = false;

    private Bitmap checkIcon;

    private Bitmap noCheckIcon;
    private boolean isFirst = true;
    /**
     * Guards the one-time shift that separates icon and text, so repeated draws do not keep moving
     * them.
     */
    private boolean hasOffset = false;

    private RectF textRectF;

    public RatioView(Context context) {
        super(context);

    }

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Either bitmap may be null, which keeps the previously set one; onDraw only offsets icon and
     * text when both are set.
     */
    public void setIcon(Bitmap checkIcon, Bitmap noCheckIcon) {
        if (checkIcon != null)
            this.checkIcon = scaleImage(checkIcon, iconWidth, iconWidth);
        if (noCheckIcon != null)
            this.noCheckIcon = scaleImage(noCheckIcon, iconWidth, iconWidth);
        invalidate();
    }

    /**
     * Scales src to exactly w by h with independent factors, so a non-square source is stretched;
     * for example, a 72x48 source scaled to 36x36 uses factors 0.5 and 0.75.
     */
    public Bitmap scaleImage(Bitmap src, double w, double h) {
        float width = src.getWidth();
        float height = src.getHeight();
        Matrix matrix = new Matrix();
        float scaleW = (float) w / width;
        float scaleH = (float) h / height;

        matrix.postScale(scaleW, scaleH);

        Bitmap resizedBitmap = Bitmap.createBitmap(src, 0, 0,
                (int) width, (int) height, matrix, true);


        return resizedBitmap;
    }


    /**
     * Resets isFirst and hasOffset and drops textRectF, so the next draw rebuilds the text rect and
     * the icon offset for the new content.
     */
    public void setRatioAndContent(float widthRatio, float heightRatio, String content) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.content = content;
        isFirst = true;
        hasOffset = false;
        textRectF = null;
        requestLayout();
    }

    /**
     * Clears isFirst so the next draw keeps the existing text rect and only changes colour and
     * icon.
     */
    public void setCheck(boolean check) {
        isFirst = false;
        isCheck = check;
        invalidate();
    }

    public boolean isCheck() {
        return isCheck;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Only the width spec is read; the height spec is ignored and the longer side equals the
        // measured width.
        if (widthRatio > heightRatio) {
//            横向
            setMeasuredDimension(widthSize, widthSize);
            contentRectF.left = 0;
            // Landscape keeps a square view and places the content strip at its bottom; width 300
            // with ratio 16:9 gives a top of 300 - 300/16*9 = 131.25.
            contentRectF.top = widthSize - (float) widthSize / widthRatio * heightRatio;
            contentRectF.right = widthSize;
            contentRectF.bottom = widthSize;
        } else if (widthRatio < heightRatio) {
//            竖直
            float measureWidth = (float) widthSize / heightRatio * widthRatio;
            setMeasuredDimension((int) measureWidth, widthSize);
            contentRectF.left = 0;
            contentRectF.top = 0;
            contentRectF.right = measureWidth;
            contentRectF.bottom = widthSize;
            iconWidth = (int) ((float) widthSize * 0.2f);
            textSize = (int) ((float) widthSize * 1f / 6f);

        } else {
            //1:1 正方形
            setMeasuredDimension(widthSize, widthSize);
            contentRectF.left = 0;
            contentRectF.top = 0;
            contentRectF.right = widthSize;
            contentRectF.bottom = widthSize;
            iconWidth = (int) ((float) widthSize * 0.2f);
            textSize = (int) ((float) widthSize * 1f / 6f);
        }

        // Centres the icon square on the content rect; iconWidth / 2 is integer division, so an
        // odd size is rounded down.
        iconRectF.left = contentRectF.centerX() - iconWidth / 2;
        iconRectF.top = contentRectF.centerY() - iconWidth / 2;
        iconRectF.right = contentRectF.centerX() + iconWidth / 2;
        iconRectF.bottom = contentRectF.centerY() + iconWidth / 2;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#FF1B1B1B"));
        canvas.drawRoundRect(contentRectF, 10f, 10f, paint);


        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float textWidth = paint.measureText(content);
        float offY = fontMetrics.bottom;


        if (isFirst || textRectF == null) {
            if (textRectF == null || textRectF.isEmpty()) {
                // Centred on contentRectF in both axes and one font-height tall; later code reads
                // only its centre and bottom.
                textRectF = new RectF(contentRectF.left - textWidth / 2f, contentRectF.centerY() - fontTotalHeight / 2f, contentRectF.right + textWidth / 2f, contentRectF.centerY() + fontTotalHeight / 2f);
            }
            isFirst = false;
        }


        if (widthRatio < heightRatio) {
            if (checkIcon != null && noCheckIcon != null && !hasOffset) {
                iconRectF.offset(0, -iconWidth / 2);
                textRectF.offset(0, iconWidth / 2);
                hasOffset = true;
            }
        } else if (widthRatio > heightRatio) {
            if (checkIcon != null && noCheckIcon != null && !hasOffset) {
                // Places icon and text side by side: with icon 36 and text 100 wide, each moves 18
                // + (100 - 36)/2 = 50, the icon left and the text right.
                iconRectF.offset(-iconWidth / 2 - (textWidth - iconRectF.width()) / 2, 0);
                textRectF.offset(iconWidth / 2 + (textWidth - iconRectF.width()) / 2, 0);
                hasOffset = true;
            }
        }

        if (isCheck) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.WHITE);
        }

        // The baseline sits fontMetrics.bottom above the rect's bottom, so the glyph box from top
        // to bottom fills textRectF.
        canvas.drawText(content, textRectF.centerX() - (float) textWidth / 2f, textRectF.bottom - offY, paint);

        // A checked view with no check icon falls through to drawing the unchecked icon.
        if (isCheck && checkIcon != null) {
            canvas.drawBitmap(checkIcon, iconRectF.left, iconRectF.top, paint);
        } else if (noCheckIcon != null) {
            canvas.drawBitmap(noCheckIcon, iconRectF.left, iconRectF.top, paint);
        }


    }
}
