/*
 * Nothing is drawn until setAudioTimeViewManager supplies the share to fill and the label; each
 * set redraws.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar as long as a piece of music (see AudioTimeViewManager), with its length written beside it.
 */
public class AudioTimeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AudioTimeViewManager manager;

    public AudioTimeView(Context context) {
        this(context, null);
    }

    public AudioTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 sp in pixels, so the label follows the user's font scale.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAudioTimeViewManager(AudioTimeViewManager manager) {
        this.manager = manager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (manager == null) {
            return;
        }
        String label = manager.label();
        // Room kept on the right for the label plus half the view's height, a quarter of it on
        // each side of the text.
        float textWidth = paint.measureText(label) + getHeight() / 2f;
        // A 100 px track and a piece of 2.5 minutes (share 0.5 of the five-minute scale) give a
        // red bar 50 px long.
        float barEnd = (getWidth() - textWidth) * manager.fraction();
        paint.setColor(0xFF666666);
        canvas.drawRect(0, getHeight() * 0.4f, getWidth() - textWidth, getHeight() * 0.6f, paint);
        paint.setColor(0xFFFE2C55);
        canvas.drawRect(0, getHeight() * 0.4f, barEnd, getHeight() * 0.6f, paint);
        paint.setColor(0xFFFFFFFF);
        // Taking half of descent plus ascent centres the text on the view's middle line.
        canvas.drawText(label, getWidth() - textWidth + getHeight() / 4f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
