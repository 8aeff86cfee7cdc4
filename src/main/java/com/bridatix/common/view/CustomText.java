package com.bridatix.common.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bridatix.common.bean.TextInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws a text style (TextInfo) into the bitmap the editor adds as a text layer: each line of the
 * content in the text colour and alpha, an outline in the border colour and width, a shadow in the
 * shadow colour, all on a rounded background in the background colour. A transparent colour (or a
 * zero border width) leaves that part out. Every call makes a new bitmap, as the layer recycles the
 * one it replaces.
 */
public class CustomText {

    public interface OnCreateBitmapListener {
        void onSuccess(Bitmap bitmap);

        void onError();
    }

    /**
     * Shared by all instances, so bitmaps are made one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TextInfo textInfo = new TextInfo("");

    /** The style is used itself, not copied: changes made here show in it. */
    public void loadTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public String getContent() {
        return textInfo.getContent();
    }

    public void setContent(String content) {
        textInfo.setContent(content);
    }

    public void setTextColor(int color) {
        textInfo.setTextColor(color);
    }

    public void setBorderColor(int color) {
        textInfo.setBorderColor(color);
    }

    public void setBorderStrokeWidth(float width) {
        textInfo.setBorderStrokeWidth(width);
    }

    public float getBorderStrokeWidth() {
        return textInfo.getBorderStrokeWidth();
    }

    public void setBackgroundColor(int color) {
        textInfo.setBackgroundColor(color);
    }

    public void setShadowColor(int color) {
        textInfo.setShadowColor(color);
    }

    public void setTextAlpha(int alpha) {
        textInfo.setTextAlpha(alpha);
    }

    public int getTextAlpha() {
        return textInfo.getTextAlpha();
    }

    public Bitmap getTextBitmap() {
        TextInfo info = textInfo;
        // Empty or null content is drawn as one space, so the bitmap still has a line and a size
        // above zero.
        String content = info.getContent() == null || info.getContent().isEmpty() ? " " : info.getContent();
        // The -1 limit keeps trailing empty lines: "a\n" gives two lines and the height of two.
        String[] lines = content.split("\n", -1);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(info.getTextSize());
        // No outline when the border colour is transparent; a negative width counts as 0.
        float border = Color.alpha(info.getBorderColor()) == 0 ? 0 : Math.max(0, info.getBorderStrokeWidth());
        boolean shadow = Color.alpha(info.getShadowColor()) != 0;
        // Starts at 1 so the width never falls to zero.
        float textWidth = 1;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // Room for the outline, the shadow's blur and offset, and a tenth of the text size. E.g.
        // border 4, no shadow, text size 50 gives 4 + 0 + 5 = 9.
        float pad = border + (shadow ? info.getShadowRadius() + Math.max(Math.abs(info.getShadowDx()), Math.abs(info.getShadowDy())) : 0)
                + info.getTextSize() / 10f;
        int width = (int) Math.ceil(textWidth + 2 * pad);
        int height = (int) Math.ceil(lineHeight * lines.length + 2 * pad);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (Color.alpha(info.getBackgroundColor()) != 0) {
            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(info.getBackgroundColor());
            // Corner radius equals the padding.
            canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, background);
        }
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so subtracting it moves the baseline below the line's top.
            float baseline = pad + i * lineHeight - fm.ascent;
            if (border > 0) {
                Paint stroke = new Paint(paint);
                stroke.setStyle(Paint.Style.STROKE);
                stroke.setStrokeJoin(Paint.Join.ROUND);
                // A stroke is centred on the glyph outline, so twice the width puts border pixels
                // outside it; the fill then covers the inner half.
                stroke.setStrokeWidth(border * 2);
                stroke.setColor(info.getBorderColor());
                // Set after setColor, which would reset the alpha. Both alphas multiply: 128 and
                // 128 give 128*128/255 = 64.
                stroke.setAlpha(Color.alpha(info.getBorderColor()) * info.getTextAlpha() / 255);
                // The shadow goes on the outline when there is one, else on the fill, so it is
                // cast only once.
                if (shadow) {
                    stroke.setShadowLayer(info.getShadowRadius(), info.getShadowDx(), info.getShadowDy(), info.getShadowColor());
                }
                canvas.drawText(lines[i], pad, baseline, stroke);
            }
            Paint fill = new Paint(paint);
            fill.setColor(info.getTextColor());
            fill.setAlpha(Color.alpha(info.getTextColor()) * info.getTextAlpha() / 255);
            if (shadow && border == 0) {
                fill.setShadowLayer(info.getShadowRadius(), info.getShadowDx(), info.getShadowDy(), info.getShadowColor());
            }
            canvas.drawText(lines[i], pad, baseline, fill);
        }
        return bitmap;
    }

    /** Makes the bitmap on a background thread and reports it there. */
    public void getTextBitmapAsync(final OnCreateBitmapListener listener) {
        // Both onSuccess and onError arrive on this background thread.
        EXECUTOR.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = getTextBitmap();
            } catch (RuntimeException e) {
                e.printStackTrace();
                listener.onError();
                return;
            }
            listener.onSuccess(bitmap);
        });
    }
}
