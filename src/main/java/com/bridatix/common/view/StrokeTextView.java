/*
 * Draws outlined text by keeping a second TextView, built in each constructor with the same
 * attributes, whose paint strokes the glyphs 10 px wide, and drawing it beneath this view's own
 * text. The copy takes this view's text in onMeasure, along with its measure specs, layout params
 * and bounds, so both lay out alike. A helper also copies the drawing cache into a new bitmap.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    private TextView outlineTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        outlineTextView = new TextView(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineTextView = new TextView(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outlineTextView = new TextView(context, attrs, defStyle);
        init();
    }


    /**
     * Gives the copy a stroke-only paint in black; gravity is copied only here, so a later
     * setGravity on this view does not reach the outline.
     */
    public void init() {
        TextPaint tp1 = outlineTextView.getPaint();
        tp1.setStrokeWidth(10);
        tp1.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(Color.parseColor("#000000"));// 字体描边颜色
        outlineTextView.setGravity(this.getGravity());
    }


    public void setStrokeColor(int color) {
        outlineTextView.setTextColor(color);
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence csq = outlineTextView.getText();
        // Text is copied only when it differs, and a redraw is posted so the outline catches up
        // after a setText.
        if (csq == null || !csq.equals(this.getText())) {
            outlineTextView.setText(this.getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outline gets the same bounds as this view so its glyphs line up under the fill.
        outlineTextView.layout(left, top, right, bottom);
    }

    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first and the normal text over it, so the fill covers the stroke's
        // inner half and only the outer edge shows.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * 获取View绘制缓存的位图副本
     *
     * @return 缓存位图，获取失败时为null
     */
    public Bitmap getCacheBitmapFromView() {
        //是否保存缓存
        this.setDrawingCacheEnabled(true);
        // Returns a copy, so the bitmap outlives the cache, which is switched off again
        // afterwards; the result is null when no cache could be built.
        this.buildDrawingCache(true);
        Bitmap bitmap = null;
        //得到缓存图片
        Bitmap drawingCache = this.getDrawingCache();
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            this.setDrawingCacheEnabled(false);

        }
        return bitmap;
    }
}
