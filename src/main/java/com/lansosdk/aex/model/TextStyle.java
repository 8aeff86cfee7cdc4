package com.lansosdk.aex.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * How a template layer looks when it is first shown: the picture file of an image layer, or the
 * text, font and colour of a text layer, at the layer's size in pixels.
 */
public final class TextStyle {
    public String path;
    public int width;
    public float height;

    public String text;
    public String fontName;
    public int color = Color.WHITE;
    /** Font size in pixels; 0 fits the text to the layer height. */
    public float fontSize;

    /**
     * Draws text on a transparent bitmap of the layer's size, centred, in this style's font and
     * colour, shrunk until it fits the width.
     */
    public Bitmap drawText(String value) {
        // Bitmap.createBitmap rejects a zero size, so an unsized layer still gets a 1x1 bitmap.
        int w = Math.max(1, width);
        int h = Math.max(1, (int) height);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        float size = (fontSize > 0) ? fontSize : h * 0.8f;
        paint.setTextSize(size);
        String s = (value != null) ? value : "";
        float textWidth = paint.measureText(s);
        if (textWidth > w) {
            // The size scales by the overflow: 400 px of text in a 200 px layer at size 40 is
            // redrawn at size 20.
            paint.setTextSize(size * w / textWidth);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this baseline puts the middle of the glyph box at the middle of
        // the bitmap.
        new Canvas(bmp).drawText(s, w / 2f, (h - fm.ascent - fm.descent) / 2f, paint);
        return bmp;
    }
}
