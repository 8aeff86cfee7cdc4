package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wn.cutvideo.R;

/**
 * Stand-in for the IndicatorSeekBar library (not served by a registry): a horizontal seek bar over
 * [min, max] (layout attributes seekMin, seekMax, seekProgress; 0..100 by default) that shows its
 * value above the thumb. Dragging reports to the listener; setProgress does not.
 */
public class IndicatorSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min;
    private float max;
    private float progress;
    private int decimalScale = 1;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_seekMin, 0f);
        max = a.getFloat(R.styleable.IndicatorSeekBar_seekMax, 100f);
        progress = clamp(a.getFloat(R.styleable.IndicatorSeekBar_seekProgress, min));
        a.recycle();
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMin(float min) {
        this.min = min;
        progress = clamp(progress);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    public void setDecimalScale(int scale) {
        decimalScale = scale;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getProgressFloat() {
        float f = (float) Math.pow(10, decimalScale);
        return Math.round(progress * f) / f;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackStart() {
        return getPaddingLeft() + getHeight() / 4f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void seekTo(float x) {
        float width = Math.max(1f, trackEnd() - trackStart());
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        float value = clamp(min + (max - min) * fraction);
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            // Only progress and progressFloat are filled in this stub's seek report; the
            // IndicatorSeekBar library's SeekParams also carries fromUser, thumbPosition and
            // tickText, which this stub has no fields for.
            SeekParams params = new SeekParams(this);
            params.progress = getProgress();
            params.progressFloat = getProgressFloat();
            listener.onSeeking(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.7f;
        float fraction = max > min ? (progress - min) / (max - min) : 0f;
        float thumbX = trackStart() + (trackEnd() - trackStart()) * fraction;
        paint.setStrokeWidth(getHeight() / 10f);
        paint.setColor(0xFF666666);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(0xFFFE2C55);
        canvas.drawLine(trackStart(), y, thumbX, y, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, y, getHeight() / 6f, paint);
        canvas.drawText(String.valueOf(getProgressFloat()), thumbX, getHeight() * 0.3f, paint);
    }
}
