package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The camera's focus mark: shown centred on the focus point, it shrinks into place and hides
 * again after a second. Without an image it draws a yellow square.
 */
public class FocusImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One shared Runnable, so removeCallbacks can find and cancel the hide posted by an earlier
     * focus.
     */
    private final Runnable hide = () -> setVisibility(GONE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFD600);
        setVisibility(GONE);
    }

    /** x, y: the focus point in the parent's coordinates. */
    public void startFocus(int x, int y) {
        // A new tap cancels the pending hide, so the mark always stays a full second after the
        // latest focus.
        removeCallbacks(hide);
        // Before the first layout the width is 0, so it falls back to 70dp for centring. At
        // density 3 that is 210 px, placing the view at x - 105.
        int size = getWidth() > 0 ? getWidth() : (int) (70 * getResources().getDisplayMetrics().density);
        setX(x - size / 2f);
        setY(y - size / 2f);
        setVisibility(VISIBLE);
        setScaleX(1.4f);
        setScaleY(1.4f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        postDelayed(hide, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        // Inset by the stroke width so the stroked square is not clipped at the view's edges.
        float inset = paint.getStrokeWidth();
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
