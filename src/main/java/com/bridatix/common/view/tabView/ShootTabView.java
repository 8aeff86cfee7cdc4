/*
 * Custom view that shows a horizontally draggable row of text tabs, with a round dot below the
 * centre, and hands layout, selection and scrolling to ShootTabManager. Tab texts are queued with
 * addTab, and the manager is built lazily on the first onDraw, once the size and text size are
 * known. Texts added after that first draw are never laid out, and touch handling assumes a draw
 * has already run. Moving a finger drags the strip; a short tap on one tab centres it, and any
 * other release snaps the strip to a tab.
 */
package com.bridatix.common.view.tabView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShootTabView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> tabText = new ArrayList<>();
    private ShootTabManager shootTabManager;
    /**
     * Sets both the dot's diameter and how far the tab row is raised above the vertical middle;
     * onSizeChanged recomputes it from the text size.
     */
    private int whitePoint = 20;
    private int textSize = 0;

    public ShootTabView(Context context) {
        super(context);
    }

    public ShootTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShootTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only queues the text; it is measured and placed when onDraw first creates the manager.
     */
    public void addTab(String content) {
        tabText.add(content);
    }

    /**
     * The rectangle spans the text's measured width by the font's full top-to-bottom height.
     * fm.bottom is kept so that drawing puts the baseline that far above the rectangle's bottom.
     */
    private void tabInit(String content) {
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int ttfHeight2 = (int) (fm.bottom - fm.top);
        int ttfWidth = (int) paint.measureText(content);
        RectF reactF = new RectF(0, 0, ttfWidth, ttfHeight2);
        ShootTab tab = new ShootTab();
        tab.tabRectF = reactF;
        tab.content = content;
        tab.textBottom = fm.bottom;
        shootTabManager.addTab(tab);
    }

    /**
     * Kept here until the manager exists and then passed on, so setting it after the first draw
     * never reaches the manager.
     */
    private ShootTabManager.OnSelectChangeListener onSelectChangeListener;
    public void setOnSelectChangeListener(ShootTabManager.OnSelectChangeListener onSelectChangeListener){
        this.onSelectChangeListener = onSelectChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a view 100 tall gets text size 41 and a whitePoint of 16 (41 × 0.41 = 16.81,
        // truncated).
        textSize = (int) (getMeasuredHeight() * 0.41F);
        whitePoint = (int) (textSize * 0.41F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shootTabManager == null) {
            // The centre is the horizontal middle and the vertical middle raised by whitePoint;
            // the integer division drops any half pixel.
            shootTabManager = new ShootTabManager(getWidth() / 2, getHeight() / 2 - whitePoint, this);
            for (int i = 0; i < tabText.size(); i++) {
                tabInit(tabText.get(i));
            }
            //设置Tab改变监听
            shootTabManager.setOnSelectChangeListener(onSelectChangeListener);
        }
        // The paint is set again on every frame because tabInit and the dot drawing below share
        // it.
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        shootTabManager.showTabs(canvas, paint);

        paint.setStrokeWidth(whitePoint);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A round-capped point with stroke width whitePoint draws a dot that wide, whitePoint
        // above the bottom edge.
        canvas.drawPoint(getWidth() / 2, getHeight() - whitePoint, paint);
    }

    float firstDownX, firstDownY;
    float lastDownX, lastDownY;
    int downIndex;
    long downTime;
    float distanceX;
    /**
     * Stays true only while the current gesture can still count as a tap.
     */
    boolean click = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstDownX = event.getX();
                firstDownY = event.getY();
                lastDownX = event.getX();
                lastDownY = event.getY();
                // Remembering the pressed tab lets ACTION_UP require the release to land on the
                // same tab.
                downIndex = shootTabManager.findClickTab(lastDownX, lastDownY);
                if (downIndex == -1) {// -1，是空白区域，则不响应
                    click = false;
                }
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (click) {
                    // Moving more than 20 units from the press on either axis turns the gesture
                    // into a drag.
                    if (Math.abs(firstDownX - event.getX()) > 20 || Math.abs(firstDownY - event.getY()) > 20) {
                        click = false;
                    }
                }
                // Movement is measured from the previous event rather than the press, so each move
                // shifts the strip only by the new delta.
                distanceX = event.getX() - lastDownX;
                shootTabManager.offsetAll(distanceX);
                invalidate();
                lastDownX = event.getX();
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs under 200 ms, no drag, and a release inside the tab that was
                // pressed. A press on empty space already cleared click, so it always falls
                // through to adjustPosition.
                if ((System.currentTimeMillis() - downTime) < 200 && click && downIndex == shootTabManager.findClickTab(event.getX(), event.getY())) {
                    //click
                    shootTabManager.offsetIndexTo(downIndex);
                } else {
                    //move
                    shootTabManager.adjustPosition();
                }
                invalidate();
                //reset all
                downIndex = -1;
                // Resetting lets the next gesture start as a possible tap.
                downTime = 0;
                distanceX = 0;
                click = true;
                break;
            // Cancel only resets state; it neither snaps nor redraws, so the strip stays where the
            // drag left it.
            case MotionEvent.ACTION_CANCEL:
                //reset all
                downIndex = -1;
                downTime = 0;
                distanceX = 0;
                click = true;
                break;
        }
        // Consuming every event keeps the later MOVE and UP events coming to this view.
        return true;
    }
}
