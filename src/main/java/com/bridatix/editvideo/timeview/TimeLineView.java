/*
 * Custom View that hosts the timeline bars held by a TimeLinesManager and hands it measuring,
 * drawing and every touch gesture. onMeasure splits the height into four rows and widens the view
 * by one screen width past the content, with horizontal limits half a screen in from each end.
 * onTouchEvent runs a small state machine: a press on a selected bar's handle resizes it, a press
 * held past the long-press timeout drags the bar sideways and between rows, and a quick short
 * touch selects or deselects. leftCheck, rightCheck, calculatePosition, canLongPress and the
 * static longPressCheck carry that state from ACTION_DOWN until ACTION_UP or ACTION_CANCEL resets
 * it.
 */
package com.bridatix.editvideo.timeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridatix.common.util.MeasureUtil;

public class TimeLineView extends View {
    /**
     * Pixel bound for a tap in ACTION_UP; moves use the system touch slop instead.
     */
    private static final int TOUCH_SLOP = 20;
    /**
     * Static, so this long-press drag flag is shared by every instance of the view.
     */
    public static boolean longPressCheck;
    private TimeLinesManager timeLinesManager;

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置时间轴管理者
     */
    public void setTimeLinesManager(TimeLinesManager timeLinesManager) {
        this.timeLinesManager = timeLinesManager;
        // Re-measures so row height, handle size and limits are computed for the new manager.
        requestLayout();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (timeLinesManager == null) {
            return;
        }


        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Four rows each lose one spaceY gap: height 400 with spaceY 10 gives (400 - 40) / 4 = 90
        // per row, and the handles get width 80 and a border of 5.
        int bodyHeight = (int) ((height - timeLinesManager.spaceY * 4) * 1.0F / 4);
        timeLinesManager.setBodyHeight(bodyHeight);
        timeLinesManager.setControlSize(bodyHeight - 10, 5);
        //总高度小于可用高度时，使用可用高度
        if (timeLinesManager.getTotalHeight() < height) {
            timeLinesManager.setTotalHeight(height);
            // The extra screen width leaves half a screen of room on each side of the content,
            // matching the limits set below.
            setMeasuredDimension(timeLinesManager.getTotalWidth() + MeasureUtil.getScreenWidth(getContext()), height);
        } else {
            setMeasuredDimension(timeLinesManager.getTotalWidth() + MeasureUtil.getScreenWidth(getContext()), timeLinesManager.getTotalHeight());
        }
        // Example with a 1080 px screen and a total width of 3000: left limit 540 and right limit
        // 3540 in a view 4080 px wide. A left limit that is already set is passed through again
        // with the same value.
        if (timeLinesManager.getTotalWidth() != 0) {
            if (timeLinesManager.getEntiretyLeftLimit() == 0) {
                timeLinesManager.setEntiretyLeftLimit(MeasureUtil.getScreenWidth(getContext()) / 2, false);
            } else {
                timeLinesManager.setEntiretyLeftLimit(timeLinesManager.getEntiretyLeftLimit(), false);
            }
            timeLinesManager.setEntiretyRightLimit(timeLinesManager.getTotalWidth() + MeasureUtil.getScreenWidth(getContext()) / 2);
        }
    }

    /**
     * One Paint is reused for all drawing; TimeLine.showTimeLineInfo resets it after drawing text.
     */
    private Paint paint = new Paint();

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (timeLinesManager == null) {
            return;
        }
        timeLinesManager.drawTimeLines(canvas, paint);
    }

    private boolean leftCheck;
    private boolean rightCheck;
    /**
     * X of the previous event, so each move applies only the change since then.
     */
    float lastX = 0;
    long downTime;

    /**
     * Index of the bar under the finger at ACTION_DOWN, or -1 when there is none.
     */
    int calculatePosition = -1;

    /**
     * Runs after the long-press timeout when the finger stayed on a bar: marks that bar as
     * long-pressed, keeps the parent from intercepting, drops selection and handle flags, and sets
     * longPressCheck so ACTION_MOVE drags the bar. canLongPress is turned off so the slop check no
     * longer hands the gesture back.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            timeLinesManager.longpressStatus(calculatePosition);
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            leftCheck = false;
            rightCheck = false;
            timeLinesManager.clearCheck();
            longPressCheck = true;
            canLongPress = false;
        }
    };

    float firstDownX = 0;
    float firstDownY = 0;
    /**
     * While true, moving past the system slop releases the parent and cancels the pending long
     * press; the runnable and that release set it false, and ACTION_UP or ACTION_CANCEL set it
     * back.
     */
    boolean canLongPress = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (timeLinesManager == null) {
            return false;
        }
        int X = 0, Y = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                X = (int) (event.getX());
                Y = (int) (event.getY());
                downTime = System.currentTimeMillis();
                firstDownX = X;
                firstDownY = Y;

                // Handles only count on the bar that is already selected; if a point hits both
                // handles the right one wins because it is tested second. A handle press cancels
                // any pending long press and keeps the parent from taking over the drag.
                if (timeLinesManager.isHasOneRectFCheck()) {
                    TimeLine timeLine = timeLinesManager.getCheckTimeLineByPosition();
                    if (timeLine != null && timeLine.isCheckBody()) {
                        //是否按在选中时间轴的左右控制点上，用于拉大拉小
                        if (timeLinesManager.whetherInLeftControlByIndex(X, Y, timeLinesManager.getCheckRectFPosition())) {
                            leftCheck = true;
                            rightCheck = false;
                            removeCallbacks(mLongPressRunnable);
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (timeLinesManager.whetherInRightControlByIndex(X, Y, timeLinesManager.getCheckRectFPosition())) {
                            rightCheck = true;
                            leftCheck = false;
                            removeCallbacks(mLongPressRunnable);
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                calculatePosition = timeLinesManager.whetherInTimeLines(X, Y);
                // The long press is scheduled only over a bar and never when a handle was hit.
                if (calculatePosition != -1 && !leftCheck && !rightCheck) {
                    postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = X;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are truncated to whole pixels and lastX is updated on each event, so
                // offsetLeft and offsetRight get incremental shifts.
                if (leftCheck) {
                    X = (int) (event.getX() - lastX);
                    timeLinesManager.offsetLeft(X);
                    lastX = (int) event.getX();
                    invalidate();
                } else if (rightCheck) {
                    X = (int) (event.getX() - lastX);
                    timeLinesManager.offsetRight(X);
                    lastX = (int) event.getX();
                    invalidate();
                } else {
                    // The long press is cancelled when either X or Y passes the slop. Touching
                    // empty space always hands the gesture back to the parent for scrolling.
                    if ((canLongPress && (Math.abs(firstDownX - event.getX()) >= ViewConfiguration.getTouchSlop() || Math.abs(firstDownY - event.getY()) >= ViewConfiguration.getTouchSlop()))
                            || calculatePosition == -1) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        canLongPress = false;
                        removeCallbacks(mLongPressRunnable);
                    }
                    // The horizontal shift is incremental, but moveY is measured from firstDownY
                    // so it can build up to a full row height; after each row hop firstDownY moves
                    // to the current Y, so the next hop needs another full height.
                    if (longPressCheck) {
                        float offset = event.getX() - lastX;
                        float moveY = event.getY() - firstDownY;
                        if (calculatePosition != -1) {
                            if (timeLinesManager.offsetALl(offset, moveY)) {
                                firstDownY = event.getY();
                            }
                            invalidate();
                        } else {
                            longPressCheck = false;
                        }
                        lastX = (int) (event.getX());
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                float offsetX = event.getX();
                float offsetY = event.getY();
                float xOffset = Math.abs(offsetX - firstDownX);
                float yOffset = Math.abs(offsetY - firstDownY);
                // After a resize or a long-press drag, listeners are told the change ended and
                // limits are recomputed for the selected bar if any, else for the pressed one.
                if (rightCheck || leftCheck || longPressCheck) {
                    if ((rightCheck || leftCheck) && timeLinesManager.getOnTimeLineChangeListener() != null) {
                        timeLinesManager.changeStop();
                    }
                    if (longPressCheck && timeLinesManager.getOnTimeLineLongClickListener() != null) {
                        timeLinesManager.getOnTimeLineLongClickListener().onLongClickStop(timeLinesManager.getTimeLine(timeLinesManager.getLongpressIndex()));
                    }
                    if (timeLinesManager.getCheckRectFPosition() != -1) {
                        timeLinesManager.updateLimit(timeLinesManager.getCheckRectFPosition());
                    } else {
                        if (calculatePosition != -1) {
                            timeLinesManager.updateLimit(calculatePosition);
                        }
                    }
                }
                // A tap lasts under 200 ms and moves under 20 px on both axes, and presses on a
                // handle are excluded. Tapping an unselected bar selects it, tapping a selected
                // bar clears the selection, and tapping elsewhere clears it too, with the listener
                // told in each case; the up point has to lie on the same bar as the down point.
                if (System.currentTimeMillis() - downTime < 200 && xOffset < TOUCH_SLOP && yOffset < TOUCH_SLOP) {

                    if (!leftCheck && !rightCheck) {
                        if (calculatePosition != -1 && timeLinesManager.whetherInTimeLinesByIndex(offsetX, offsetY, calculatePosition)) {
                            if (!timeLinesManager.getTimeLine(calculatePosition).isCheckBody()) {
                                timeLinesManager.setCheckBodyByIndex(calculatePosition, true);
                                if (timeLinesManager.getOnTimeLineClickListener() != null) {
                                    timeLinesManager.getOnTimeLineClickListener().onClickTimeLine(timeLinesManager.getTimeLine(calculatePosition));
                                }
                            } else {
                                if (timeLinesManager.getOnTimeLineClickListener() != null) {
                                    timeLinesManager.getOnTimeLineClickListener().onCancelChecked(timeLinesManager.getTimeLine(calculatePosition));
                                }
                                //清除所有的选中项
                                timeLinesManager.clearCheck();
                            }
                        } else {
                            if (timeLinesManager.getOnTimeLineClickListener() != null) {
                                timeLinesManager.getOnTimeLineClickListener().onCancelChecked(timeLinesManager.getCheckTimeLineByPosition());
                            }
                            //清除所有的选中项
                            timeLinesManager.clearCheck();
                        }
                    }
                }
                // All gesture state is reset and the parent may intercept again whatever happened
                // above; ACTION_CANCEL does the same without calling any listener.
                removeCallbacks(mLongPressRunnable);
                timeLinesManager.cleanLongPress();
                canLongPress = true;
                longPressCheck = false;
                leftCheck = false;
                rightCheck = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPressRunnable);
                timeLinesManager.cleanLongPress();
                canLongPress = true;
                longPressCheck = false;
                leftCheck = false;
                rightCheck = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

}
