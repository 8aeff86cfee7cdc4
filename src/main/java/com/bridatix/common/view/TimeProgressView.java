/*
 * Draws a recording progress track: a faint white rounded bar, a red fill up to progressRight,
 * white marks for each pause, and a "15s" mark when the maximum is 60. Progress moves either
 * through setProgress, which maps a microsecond timestamp onto the track, or inside onDraw, which
 * adds elapsed milliseconds times perWidth while running and lastTimeUs is nonzero. Track geometry
 * is laid out on the first draw after reset, so maxTime should be set before that draw. Reaching
 * the track end calls the listener's onEnd.
 */
package com.bridatix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TimeProgressView extends View {
    private RectF bodyRectF = new RectF();
    private RectF progressRectF = new RectF();


    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Maximum duration in seconds; setProgress multiplies it by 1,000,000 to compare with
     * microseconds, and perWidth by 1000 to get milliseconds.
     */
    long maxTime = 0;
    /**
     * Pixels per millisecond: with a measured width of 1080 and maxTime 60, this is 1040 / 60000,
     * about 0.0173.
     */
    float perWidth = 0;
    /**
     * X of the red fill's right edge; 20 is the track's left inset, so this means zero progress.
     */
    float progressRight = 20;
    long lastTimeUs = 0;
    boolean running = false;


    public TimeProgressView(Context context) {
        super(context);
    }

    public TimeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxTime(int time) {
        maxTime = time;
        invalidate();
    }

    public void pause() {
        running = false;
        invalidate();
        // A mark is added only if none exists or the last one is not already centred here, so
        // repeated pauses at one spot add no duplicates.
        if (separates.size() == 0 || separates.get(separates.size() - 1).centerX() != progressRight) {
            separates.add(new RectF(progressRight - separateWidth / 2, progressRectF.top,
                    progressRight + separateWidth / 2, progressRectF.bottom));
        }


    }

    public void setProgress(long timeUs) {
        if (timeUs >= maxTime * 1000 * 1000) {
            //到达最大时长，录制完成
            if (null != onTimeProgressListener) {
                onTimeProgressListener.onEnd();
            }
        }

        //按照比例重新计算比例
        progressRight = 1f * timeUs / (maxTime * 1000 * 1000) * bodyRectF.width() + 20;
        progressRectF.right = progressRight;
        invalidate();

    }

    //删除最后一段
    public void deleteLastSeparate() {
        if (separates.size() != 0) {
            separates.remove(separates.size() - 1);
            if (separates.size() == 0) {
                progressRight = 20;
                lastTimeUs = 0;
            } else {
                // Moves progress back to the centre of the now-last mark, which is where the
                // previous pause happened.
                progressRight = separates.get(separates.size() - 1).left + separateWidth / 2;
            }
        }

        invalidate();

    }

    public void reset() {
        running = false;
        lastTimeUs = 0;
        progressRight = 20;
        // Emptying the rects makes the next onDraw lay out the track again from the current size
        // and maxTime.
        bodyRectF.setEmpty();
        progressRectF.setEmpty();
        separates.clear();
        invalidate();

    }

    private List<RectF> separates = new ArrayList<>();
    private int separateWidth = 20;//分割线的宽度

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // The track is inset 20 px on each side and is 20 px tall, centred vertically.
        if (bodyRectF.isEmpty()) {
            bodyRectF.left = 20;
            bodyRectF.top = getMeasuredHeight() / 2 - 10;
            bodyRectF.right = getWidth() - 20;
            bodyRectF.bottom = getMeasuredHeight() / 2 + 10;

            progressRectF.top = bodyRectF.top;
            progressRectF.left = bodyRectF.left;
            progressRectF.bottom = bodyRectF.bottom;
            progressRectF.right = bodyRectF.left + 1;//至少也要画一像素
            perWidth = 1.0f * (getMeasuredWidth() - 40) / (maxTime * 1000);
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(36);
        canvas.drawRoundRect(bodyRectF, 8, 8, paint);

        if (progressRight < bodyRectF.right) {
            // When running but lastTimeUs is 0, only the background is drawn on this pass.
            if (running && lastTimeUs != 0) {
                progressRight += (System.currentTimeMillis() - lastTimeUs) * perWidth;
                lastTimeUs = System.currentTimeMillis();
                toDraw(canvas);

            } else {
                if (!running) {
                    toDraw(canvas);
                    return;
                }
            }

        } else if (progressRight == bodyRectF.right) {
            toDraw(canvas);
            // onEnd fires only while running, and running is then cleared, so it fires once per
            // run.
            if (running) {
                onTimeProgressListener.onEnd();
            }
            running = false;
        } else if (progressRight > bodyRectF.right) {
            // Clamps an overshoot to the track end and draws, then stops.
            progressRight = bodyRectF.right;
            toDraw(canvas);
            if (running) {
                onTimeProgressListener.onEnd();
            }
            running = false;
        }


    }

    private void toDraw(Canvas canvas) {
        progressRectF.right = progressRight;
        //画红色进度
        paint.setColor(Color.RED);
        paint.setAlpha(125);
        canvas.drawRoundRect(progressRectF, 8, 8, paint);

        //白色分割线
        if (separates.size() != 0) {
            for (int i = 0; i < separates.size(); i++) {
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(separates.get(i), 0, 0, paint);
            }
        }

        //画最小时长
        if (maxTime == 60) {//暂时只处理最大60秒的情况
            // The mark sits at 15/60 of the track width and is shown only while the fill has not
            // passed it.
            float temp = 15f / maxTime * bodyRectF.width();//要画15秒的标志的位置
            if (temp > progressRight) {
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(temp - 10, bodyRectF.top, temp + 10, bodyRectF.bottom, 0, 0, paint);
                paint.setColor(Color.BLACK);
                paint.setTextSize(25f);
                float hei = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                canvas.drawText("15s", temp - paint.measureText("15s") / 2, bodyRectF.bottom + hei, paint);
            }
        }

        // Requesting another draw from inside drawing keeps frames coming, which drives the
        // time-based advance.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed at 100 px whatever the parent allows; the width follows the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 100);
    }

    public void setOnTimeProgressListener(OnTimeProgressListener onTimeProgressListener) {
        this.onTimeProgressListener = onTimeProgressListener;
    }

    private OnTimeProgressListener onTimeProgressListener;


    public interface OnTimeProgressListener {
        void onEnd();

        void onStart();

    }
}
