/*
 * Custom view that draws every clip's thumbnail strip through a ThumbnailsManager and turns
 * touches into selection, transition taps and trimming. Its measured width is the manager's total
 * width plus one screen width. A touch-down decides what the gesture may be: a transition icon
 * hit, a drag on the selected strip's trim handle, or a possible tap on a strip. While a tap or
 * trim is possible, the parent is asked not to intercept. A move past the touch slop cancels the
 * tap and hands the gesture back to the parent.
 */
package com.bridatix.editvideo.timeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class ThumbnailsView extends View {

    private Paint paint = new Paint();

    private ImageView imageView;
    private ThumbnailsManager thumbnailsManager;
    private int screenWidth = 0;
    private int touchSlop;
    /**
     * True from a touch-down on a strip until movement past the slop, a completed tap or a cancel;
     * a tap on a strip selects it only if this flag is still set.
     */
    boolean click = false;//点击
    boolean checkEnable = true; //checked enable
    /**
     * Index of the strip under the touch-down, or -1; a tap selects it only if the finger is
     * lifted over the same strip.
     */
    int calculatePosition = -1;
    /**
     * Index of the transition icon under the touch-down, or -1.
     */
    int transitionPosition = -1;
    float firstX, firstY;
    boolean showTransitionIcon = true;
    /**
     * Time of the touch-down, used to keep taps under 200 ms.
     */
    long lastTime;
    float lastX, lastY;
    /**
     * Set when the touch-down lands on the selected strip's left or right handle; moves then trim
     * that edge.
     */
    boolean leftChecked = false;
    boolean rightChecked = false;
    /**
     * Only ever cleared here, on movement past the slop.
     */
    boolean clickAddCoverIcon = false;

    public ThumbnailsView(Context context) {
        super(context);
    }

    public ThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Measured size depends on the manager, so a new layout pass is requested.
     */
    public void setThumbnailsManager(ThumbnailsManager thumbnailsManager) {
        this.thumbnailsManager = thumbnailsManager;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (thumbnailsManager == null) return;
        // The slop and screen width are read once and cached; zero means not yet read.
        if (touchSlop == 0)
            touchSlop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        if (screenWidth == 0)
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        setMeasuredDimension(thumbnailsManager.getTotalWidth() + screenWidth, thumbnailsManager.getTotalHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        System.currentTimeMillis();
        if (thumbnailsManager != null) {
            paint.setAntiAlias(false);
            // Later calls draw on top: the selection outline and handles, then transition icons,
            // then key frame icons, all over the thumbnails.
            thumbnailsManager.drawThumbnailStrip(canvas, paint);
            thumbnailsManager.drawThumbnailChecked(canvas, paint);
            if (showTransitionIcon)
                thumbnailsManager.drawTransitionIcon(canvas, paint);
            thumbnailsManager.drawKeyFrame(canvas, paint);
        }
    }

    public void setShowTransitionIcon(boolean showTransitionIcon) {
        this.showTransitionIcon = showTransitionIcon;
        invalidate();
    }

    /**
     * Takes effect from the next touch-down; when false, touches do not start a tap on a strip. No
     * redraw is needed.
     */
    public void setCheckEnable(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (thumbnailsManager == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstX = event.getX();
                firstY = event.getY();
                lastX = firstX;
                lastY = firstY;
                lastTime = System.currentTimeMillis();
                calculatePosition = -1;
                // Transition icons are tested first; a hit there prevents a strip tap for this
                // gesture.
                transitionPosition = thumbnailsManager.whetherThumbnailTransition(firstX, firstY);
                // Handles are tested only when a strip is selected; prepareClip runs before the
                // first trim move.
                if (thumbnailsManager.isHasOneCheck()) {
                    leftChecked = thumbnailsManager.whetherCheckedThumbnailLeftBtn(event.getX(), event.getY());
                    rightChecked = thumbnailsManager.whetherCheckedThumbnailRightBtn(event.getX(), event.getY());
                    if (leftChecked || rightChecked) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        thumbnailsManager.prepareClip();
                    }
                }
                // A strip tap is possible only with no transition or handle hit and checking
                // enabled; parent interception is blocked so the tap can complete.
                if (transitionPosition == -1 && checkEnable && !leftChecked && !rightChecked) {
                    calculatePosition = thumbnailsManager.whetherInThumbnailStrip(firstX, firstY);
                    click = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (calculatePosition != -1) transitionPosition = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal movement past the slop cancels the tap even while trimming. Vertical
                // movement cancels it only when no handle is being dragged.
                if (Math.abs(firstX - event.getX()) > touchSlop) {
                    if (click) {
                        click = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (clickAddCoverIcon) {
                        clickAddCoverIcon = false;
                    }
                } else if (Math.abs(firstY - event.getY()) > touchSlop && !leftChecked && !rightChecked) {
                    if (click) {
                        click = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    if (clickAddCoverIcon) {
                        clickAddCoverIcon = false;
                    }
                }
                // Per-event delta from the previous move, so trimming follows the finger in steps:
                // lastX 100 and x 112 give clipLeft(12).
                float dx = event.getX() - lastX;
                if (leftChecked) {
                    thumbnailsManager.clipLeft(dx);
                    invalidate();
                }
                if (rightChecked) {
                    thumbnailsManager.clipRight(dx);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap selects a strip only if the finger is lifted over the same strip, within
                // 200 ms, and the tap flag was not cleared by movement.
                if (calculatePosition != -1 && calculatePosition == thumbnailsManager.whetherInThumbnailStrip(event.getX(), event.getY())) {
                    if ((System.currentTimeMillis() - lastTime) < 200 && click) { //200毫秒内
                        thumbnailsManager.checkThumbnailsStrip(calculatePosition);
                        click = false;
                        calculatePosition = -1;
                        lastTime = 0;
                    }
                }

                // A transition tap needs the same icon and 200 ms but does not check the tap flag,
                // so small movement within the time limit still counts.
                if (transitionPosition != -1 && transitionPosition == thumbnailsManager.whetherThumbnailTransition(event.getX(), event.getY())) {
                    if ((System.currentTimeMillis() - lastTime) < 200) {
                        thumbnailsManager.clickTransition(transitionPosition);
                        invalidate();
                        transitionPosition = -1;
                        lastTime = 0;
                    }
                }

                // Any handle drag in progress is ended on lift.
                if (leftChecked) {
                    thumbnailsManager.stopClipLeft(true);
                    leftChecked = false;
                }
                if (rightChecked) {
                    thumbnailsManager.stopClipRight(true);
                    rightChecked = false;
                }
                // Gives the gesture stream back to the parent after every lift.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the tap state so a later lift cannot select a strip.
                click = false;
                calculatePosition = -1;
                lastTime = 0;
                firstX = 0;
                firstY = 0;
                break;
        }
        // Consuming every event, including a touch-down that hits nothing, keeps the rest of the
        // gesture coming to this view.
        return true;
    }

}
