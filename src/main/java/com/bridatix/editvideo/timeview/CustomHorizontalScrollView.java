/*
 * Scrolls its content horizontally between a minimum and a maximum scrollX, draws a time ruler in
 * a band above the children, and keeps one inflated cover view placed relative to the minimum
 * limit. Touches pass through dispatchTouchEvent, which turns a short tap on the cover view into
 * its click, then onInterceptTouchEvent, which takes over mostly horizontal moves, then
 * onTouchEvent, which scrolls directly for small steps, animates larger ones through the
 * OverScroller and flings on release. computeScroll turns scroller progress into pixel steps, and
 * dispatchScroll clamps them to the limits. The limits, totalWidth and marginTop are shared state:
 * setTotalWidth and onMeasure fix the scrollable width, onMeasure derives marginTop, and limit
 * changes clamp the current scroll and notify OnLimitChangeListener.
 */
package com.bridatix.editvideo.timeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.Constant;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

public class CustomHorizontalScrollView extends ViewGroup {

    /**
     * Lower and upper bounds for scrollX in pixels; both start at 0, and the maximum is first
     * filled from totalWidth by setTotalWidth or by onMeasure while it is still 0.
     */
    private float minScrollDistance = 0;
    private float maxScrollDistance = 0;
    private boolean noMeasureWidth = false;//是继续measureWidth 还是使用之前测量好的宽度
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private OverScroller mScroller;
    /**
     * Tap tracking for the cover view: the down position and time are kept so that a release
     * within 250 ms that moved no more than touchSlop counts as a click.
     */
    float downX;
    float downY;
    long lastTime;
    boolean isClick = false;
    View addCoverView;//用来显示添加文本的View
    /**
     * Height of the top band: 10% of the height given to onMeasure. Content children are laid out
     * below it, and the time labels and dots are drawn inside it.
     */
    int marginTop;
    /**
     * Scrollable content width; 0 means it is not known yet, and onMeasure then derives it from
     * the content child.
     */
    private int totalWidth = 0;
    private boolean showTextTime = true;
    /**
     * Serves two purposes: it cancels a pending cover click, and in onTouchEvent it chooses
     * between a direct scrollBy and an animated step.
     */
    private int touchSlop;

    public void setShowTextTime(boolean showTextTime) {
        this.showTextTime = showTextTime;
        invalidate();
    }

    /**
     * 设置宽度并重置边界值
     *
     * @param totalWidth
     */
    public void setTotalWidth(int totalWidth) {
        // Non-positive widths are ignored. When the width shrinks, scrollX moves to the new width
        // if it lay beyond it, otherwise to 0; for example, going from 1000 to 600 moves scrollX
        // 800 to 600 but moves scrollX 300 to 0.
        if (totalWidth > 0) {
            if (totalWidth < this.totalWidth) {
                if (getScrollX() > totalWidth) {
                    setScrollX(totalWidth);
                } else {
                    setScrollX(0);
                }
            }
            this.totalWidth = totalWidth;
            // The maximum is assigned directly rather than through setMaxScrollDistance, so it is
            // not checked against the minimum and the limit listener is not told.
            maxScrollDistance = totalWidth;
            noMeasureWidth = true;
            requestLayout();
        }
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public float getMinScrollDistance() {
        return minScrollDistance;
    }

    public float getMaxScrollDistance() {
        return maxScrollDistance;
    }

    /**
     * 设置最小范围值
     *
     * @param minScrollDistance
     */
    public void setMinScrollDistance(int minScrollDistance) {
        // A minimum at or above the current maximum is dropped without a log. The listener fires
        // only on a real change and always with anim false.
        if (minScrollDistance >= maxScrollDistance) {
            return;
        }
        if (this.minScrollDistance != minScrollDistance) {
            this.minScrollDistance = minScrollDistance;
            if (onLimitChangeListener != null)
                onLimitChangeListener.onMinLimitChange(this.minScrollDistance, false);
        }
        // The cover view's left edge depends on minScrollDistance, so it is placed again here,
        // even when the value did not change.
        addCoverViewOnLayout();

        if (getScrollX() < minScrollDistance) {
            setScrollX(minScrollDistance);
        }
    }

    /**
     * 设置最大范围值
     *
     * @param maxScrollDistance
     */
    public void setMaxScrollDistance(int maxScrollDistance) {
        // The cover view does not depend on the maximum, so unlike the minimum setters this one
        // does not place it again.
        if (maxScrollDistance <= minScrollDistance) {
            Log.e(" setMaxScroll  Error  ", "setMaxScrollDistance :  最大边界值必须大于最小边界值");
            return;
        }

        if (this.maxScrollDistance != maxScrollDistance) {
            this.maxScrollDistance = maxScrollDistance;
            if (onLimitChangeListener != null)
                onLimitChangeListener.onMaxLimitChange(this.maxScrollDistance);
        }

        if (getScrollX() > maxScrollDistance) {
            setScrollX(maxScrollDistance);
        }
    }


    public void scrollToMinScrollDistance() {
        // The float limit is truncated to int, and the setScrollX override stops any running
        // scroller animation.
        setScrollX((int) minScrollDistance);
    }

    public void scrollToMaxScrollDistance() {
        setScrollX((int) maxScrollDistance);
    }

    /**
     * 在原最小范围基础加一个offsetDistance
     * 同时调整scrollView展示
     * @param offsetDistance
     */
    public void setMinScrollOffsetDistance(float offsetDistance, boolean anim) {

        // Checked before the zero test. With min 0 and max 500, an offset of 500 is rejected
        // because 0 + 500 >= 500; only the maximum side is checked.
        if (this.minScrollDistance + offsetDistance >= maxScrollDistance) {
            Log.e("MinScrollOffset Error", "MinScrollDistance:  最小边界值必须小于最大边界值");
            return;
        }

        if (offsetDistance == 0) return;

        this.minScrollDistance += offsetDistance;

        // Order: clamp the scroll first, then move the cover view to the new minimum, then notify
        // with the caller's anim flag.
        if (getScrollX() < this.minScrollDistance) {
            scrollToMinScrollDistance();
        }

        addCoverViewOnLayout();  //停留在最小的边界处

        if (onLimitChangeListener != null)
            onLimitChangeListener.onMinLimitChange(this.minScrollDistance, anim);
    }

    /**
     * 在原最大范围基础加一个offsetDistance
     *
     * @param offsetDistance
     */
    public void setMaxScrollOffsetDistance(float offsetDistance) {
        // Mirror of setMinScrollOffsetDistance for the upper bound. The listener's max callback
        // takes no anim flag, and the cover view is not moved.
        if (this.maxScrollDistance + offsetDistance <= minScrollDistance) {
            Log.e("MaxScrollOffset Error", "MaxScrollDistance :  最大边界值必须大于最小边界值");
            return;
        }

        if (offsetDistance == 0) return;

        this.maxScrollDistance += offsetDistance;

        if (getScrollX() > this.maxScrollDistance) {
            scrollToMaxScrollDistance();
        }

        if (onLimitChangeListener != null)
            onLimitChangeListener.onMaxLimitChange(this.maxScrollDistance);
    }


    public void hideAddCoverView() {
        // Only detaches the view; the field keeps the reference, so getAddCoverView and
        // setAddCoverViewIcon still reach it, and nothing here adds it back.
        if (addCoverView != null)
            removeView(addCoverView);
        requestLayout();
    }


    public CustomHorizontalScrollView(Context context) {
        super(context);
        init();
    }


    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The scroller and velocity tracker are created once; every constructor calls init.
        if (mScroller == null) {
            mScroller = new OverScroller(getContext());
            mVelocityTracker = VelocityTracker.obtain();
        }
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        // 初始化
        addCoverView = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_shade_image, this, false);
        // Inflating with this view as root but not attached gives the view layout params, which
        // are then forced to a square of Constant.PERBITMAP_SIZE before it becomes a child.
        ViewGroup.LayoutParams params = addCoverView.getLayoutParams();
        params.height = Constant.PERBITMAP_SIZE;
        params.width = Constant.PERBITMAP_SIZE;
        addCoverView.setLayoutParams(params);
        addView(addCoverView);
    }

    private void addCoverViewOnLayout() {

        // Positions are in content coordinates, so the view moves with the scroll. With a screen
        // 1080 wide, min 0 and size 100: left = 540 + 0 - 50 - 100 = 390 and right = 490, so the
        // right edge sits half a thumbnail left of screen centre, shifted by the minimum.
        int left = (int) (MeasureUtil.getScreenWidth(getContext()) / 2 + minScrollDistance - Constant.PERBITMAP_SIZE / 2 - Constant.PERBITMAP_SIZE);
        int top = marginTop;
        int right = left + Constant.PERBITMAP_SIZE;
        int bottom = top + Constant.PERBITMAP_SIZE;
        // Lays the view out at once instead of calling requestLayout, so a limit change moves it
        // right away.
        addCoverView.layout(left, top, right, bottom);
    }

    public void setAddCoverViewIcon(String url) {

        if (addCoverView != null) {
            ImageView imageView = addCoverView.findViewById(R.id.text_shade_image_iv);
            Glide.with(getContext()).load(url).into(imageView);

        }
    }

    /**
     * 配置本地cover
     *
     * @param bitmap
     */
    public void setAddCoverViewIcon(Bitmap bitmap) {
        if (addCoverView != null) {
            ImageView imageView = addCoverView.findViewById(R.id.text_shade_image_iv);
            Glide.with(getContext()).load(bitmap).into(imageView);

        }
    }

    public View getAddCoverView() {
        return addCoverView;
    }

    /**
     * Compares raw screen coordinates against the view's on-screen bounds, so the test holds
     * whatever the scroll offset; it returns false only when there is no cover view.
     */
    public boolean isClickAddCoverView(MotionEvent ev) {
        if (addCoverView != null) {
            RectF rectF = new RectF();
            int[] locations = new int[2];
            addCoverView.getLocationOnScreen(locations);
            rectF.left += locations[0];
            rectF.top += locations[1];
            rectF.right += locations[0] + addCoverView.getWidth();
            rectF.bottom += locations[1] + addCoverView.getHeight();

            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            return rectF.contains(x, y);
        }
        return false;
    }

    private void initOrResetVelocityTracker() {
        // Recreates the tracker only after recycleVelocityTracker cleared it, which happens on
        // ACTION_UP or on detach; an existing tracker is kept, not cleared.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The action is not masked, so pointer down/up events with an index go to the default
        // branch and skip the tap logic.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = ev.getX();
                downY = ev.getY();
                isClick = isClickAddCoverView(ev);
                lastTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:

                if (isClick) {
                    // Fires the click only if the down landed on the cover view, the press lasted
                    // under 250 ms, no move cancelled it and the release is also on the view. This
                    // runs before children or interception see the event.
                    if ((System.currentTimeMillis() - lastTime < 250) && isClickAddCoverView(ev)) {
                        addCoverView.callOnClick();
                        isClick = false;
                    }
                }
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return super.dispatchTouchEvent(ev);
        }

        //移动距离超过 touchSlop，则取消点击
        if ((Math.abs(downX - ev.getX()) > touchSlop) || (Math.abs(downY - ev.getY()) > touchSlop))
            isClick = false;

        return super.dispatchTouchEvent(ev);
    }

    private float lastX;
    private float lastY;
    private float lastInterceptX;
    private float lastInterceptY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // abortAnimation leaves the scroller finished, so this returns false and does not
                // intercept; the down only stops the ongoing fling.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    return !mScroller.isFinished();
                }
                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:

                // The displacement is per event, measured from the previous intercept point rather
                // than from the down point, and no slop threshold applies: any event with more x
                // than y movement is intercepted.
                float xDiff = x - lastInterceptX;
                float yDiff = y - lastInterceptY;

                float horizontalDisplace = Math.abs(xDiff);
                float verticalDisplace = Math.abs(yDiff);

                if (horizontalDisplace > verticalDisplace) {
                    // Seeding lastX here makes the first delta in onTouchEvent start from the
                    // point where interception happened.
                    lastX = x;
                    if (onTouchScrollListener != null)
                        onTouchScrollListener.onTouchScroll();
                    return true;//拦截
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

        }
        lastInterceptX = x;
        lastInterceptY = y;
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event is fed to the tracker so the release velocity covers the whole drag.
        initOrResetVelocityTracker();
        mVelocityTracker.addMovement(ev);

        int x;
        float y;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // A positive delta means the finger moved right, which lowers scrollX. The early
                // returns below leave lastX unchanged, so the next delta is measured from the last
                // point that scrolled.
                x = (int) (ev.getX() - lastX);
                y = ev.getY();
                if ((getScrollX() == minScrollDistance && x > 0)
                        ||
                        (getScrollX() == maxScrollDistance && x < 0)
                ) {
                    return super.onTouchEvent(ev);
                }

                // Clamp instead of overshooting: with min 0, scrollX 5 and a delta of 12, 5 - 12 =
                // -7 < 0, so scrollX becomes 0.
                if (x > 0 && (getScrollX() - x < minScrollDistance)) {
                    setScrollX((int) minScrollDistance);
                    return super.onTouchEvent(ev);
                }

                if (x < 0 && (getScrollX() - x > maxScrollDistance)) {
                    setScrollX((int) maxScrollDistance);
                    return super.onTouchEvent(ev);
                }


                if (x != 0) {
                    if (Math.abs(x) < touchSlop) {
                        scrollBy(-x, 0);
                    } else {
                        // Larger moves are animated from the scroller's current position, not from
                        // getScrollX(); lastScrollX is set to the start so computeScroll measures
                        // steps from it.
                        mScroller.startScroll(mScroller.getCurrX(), 0, x, 0);
                        // Starting a new step drops any part of an earlier animated step that
                        // computeScroll has not applied yet.
                        lastScrollX = mScroller.getStartX();
                        invalidate();
                    }
                }
                lastX = ev.getX();
                lastY = y;

                break;
            case MotionEvent.ACTION_UP:

                // Velocity is in pixels per second, capped at the system maximum; the tracker is
                // released before the fling starts.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                recycleVelocityTracker();
                fling(velocityX);
                break;
        }
        return super.onTouchEvent(ev);
    }

    int lastScrollX = 0;

    //惯性滚动
    private void fling(float velocityX) {

        // Slow releases do not fling. A finger moving right gives a positive velocity, which
        // raises the scroller's x; computeScroll turns that into a negative px, so the content
        // moves the same way as during the drag.
        if (Math.abs(velocityX) > mMinimumVelocity) {
            // The fling starts from the scroller's current position with unbounded x range;
            // dispatchScroll clamps each step to the min and max limits instead.
            lastScrollX = mScroller.getCurrX();
            mScroller.fling(lastScrollX, mScroller.getCurrY(), (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }

    }


    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // px is the negative of the scroller's progress since the last frame. For an animated
            // step of +30, the px values add up to -30, the same as scrollBy(-30) in the direct
            // branch.
            int px = lastScrollX - mScroller.getCurrX();
            lastScrollX = mScroller.getCurrX();
            dispatchScroll(px);
            // Invalidating schedules another draw and so another computeScroll, until the scroller
            // reports it is done.
            invalidate();
        }
    }

    @Override
    public void setScrollX(int value) {
        // View.scrollBy goes through scrollTo, not this method, so in-range steps keep the
        // scroller running, while any direct set, such as a clamp, an auto-scroll step or a limit
        // change, ends it.
        super.setScrollX(value);
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
    }

    private void dispatchScroll(int px) {

        //已滑到最左侧，同时预滑动方向也是最左侧
        //已滑到最右侧，同时预滑动方向也是最右侧
        if (getScrollX() == minScrollDistance && px <= 0 ||
                getScrollX() == maxScrollDistance && px > 0
        ) {
            return;
        }
        //计算预滑动之后的值没有大于最大或者小于最小
        if (getScrollX() + px >= minScrollDistance && getScrollX() + px <= maxScrollDistance) {
            scrollBy(px, 0);
        }

        //计算预滑动之后的值大于了最大
        else if (getScrollX() + px > maxScrollDistance) {
            // Overshoot example: with max 500, scrollX 490 and px 30, 520 > 500, so scrollX is set
            // to 500, which also stops the fling.
            setScrollX((int) maxScrollDistance);
        }

        //计算预滑动之后的值小于了最小
        else if (getScrollX() + px < minScrollDistance) {
            setScrollX((int) minScrollDistance);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = 0;

        int unspecifiedMeasureSpecW = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Children get an unspecified width so that the content child can report its full length.
        int unspecifiedMeasureSpecH = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        // 重新测量高度
        marginTop = (int) ((heightSize) * 0.1f);
        int measuredH = (int) (heightSize - marginTop);
        int RealMeasheSpec = MeasureSpec.makeMeasureSpec(measuredH, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, unspecifiedMeasureSpecW, RealMeasheSpec);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != addCoverView) {
                maxWidth = child.getMeasuredWidth();
                child.getMeasuredHeight();
            }
        }

        if (noMeasureWidth) {
            // A width just set through setTotalWidth applies for this one pass: the measured width
            // is the scroll range plus one screen width.
            setMeasuredDimension(totalWidth + MeasureUtil.getScreenWidth(getContext()), heightSize);
            noMeasureWidth = false;
            return;
        }
        // Once totalWidth is non-zero, every later pass takes this branch, so the content child's
        // width is only used the first time.
        if (totalWidth != 0) {
            setMeasuredDimension(totalWidth + MeasureUtil.getScreenWidth(getContext()), heightSize);
            return;
        }

        // 宽度取最后一个内容子view的测量宽度减去可用宽度
        totalWidth = Math.max(totalWidth, maxWidth - widthSize);
        if (maxScrollDistance == 0) {
            maxScrollDistance = totalWidth;
        }

        setMeasuredDimension(totalWidth, heightSize);


    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Also cleared here, so a flag set by setTotalWidth never outlives the next layout.
        noMeasureWidth = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == addCoverView) {

                addCoverViewOnLayout();

            } else {
                // Content children fill this view's full width, not their own measured width, and
                // sit below the top band; the cover view is placed from the minimum limit instead.
                int right = r - l;
                child.layout(0, marginTop, right, b - t);
            }

        }
    }


    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Mark indices at which the ruler shifts right, replaced as a whole by drawTimeText.
     */
    List<Integer> startTimes = new ArrayList<>();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the ruler sits over them.
        super.dispatchDraw(canvas);
        if (showTextTime) {
            //绘制时间如： 00：01 这种格式
            int x = MeasureUtil.getScreenWidth(getContext()) / 2;
            float totolWidth = maxScrollDistance - minScrollDistance;
            // One mark per half thumbnail across max - min. With size 100 and a range of 500, i
            // runs from 0 to 10, giving 11 marks starting at screen centre plus the minimum.
            for (int i = 0; i <= (int) (totolWidth * 1.0f / (Constant.PERBITMAP_SIZE * 1.0f / 2.0f)); i++) {
                if (i != 0) {
                    // Each startTimes entry equal to i shifts this mark and every later one 10 px
                    // right, and repeated entries shift it again. For example, with [4], mark 4
                    // lands at 200 + 10 past the start.
                    for (int j = 0; j < startTimes.size(); j++) {
                        if (startTimes.get(j) == i) {
                            x += 10;
                        }
                    }
                }
                drawTime(canvas, i, (int) (x + minScrollDistance));
                x += Constant.PERBITMAP_SIZE / 2;
            }

        }
    }

    private void drawTime(Canvas canvas, int index, float x) {

        // Even marks are labelled with index × 0.5 seconds (mark 2 reads one second), and odd
        // marks get a dot, so each thumbnail width spans one second.
        if (index % 2 == 0) {
            String text=TimeUtil.formatSecond((int)(index*0.5f));
            float textWidth = paint.measureText(text);
            paint.setTextSize(0.5f * marginTop);
            paint.setColor(Color.WHITE);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float height = fontMetrics.bottom - fontMetrics.top;
            // Centres the text vertically on marginTop / 1.8, the same line the dots use.
            float baseLine = marginTop / 1.8F + height / 2 - fontMetrics.bottom;
            canvas.drawText(text, (x - textWidth / 2), baseLine, paint);
        } else {
            // Integer division: a marginTop of 20 gives a radius of 2. Mark 0 is even and is drawn
            // first, so the paint is already white when the first dot is drawn.
            float dotRadius = marginTop / 9;
            canvas.drawCircle(x, marginTop / 1.8f, dotRadius, paint);
        }
    }

    /**
     * A null list is ignored and leaves the old marks in place; otherwise the entries are copied
     * into the view's own list and a redraw is requested.
     */
    public void drawTimeText(List<Integer> startTimeSecond) {
        if (startTimeSecond == null) return;
        if (startTimes != null)
            startTimes.clear();
        startTimes.addAll(startTimeSecond);
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        // The tracker is released here; the next touch creates a new one through
        // initOrResetVelocityTracker.
        recycleVelocityTracker();
        super.onDetachedFromWindow();
    }

    private OnTouchScrollListener onTouchScrollListener;

    private OnLimitChangeListener onLimitChangeListener;

    Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Auto scroll moves 1 px every 32 ms and stops once scrollX reaches the max limit.
            if (getScrollX() >= maxScrollDistance) return;
            // setScrollX stops any running fling, so auto-scroll takes over from a touch-driven
            // scroll.
            setScrollX(getScrollX() + 1);
            postDelayed(autoScroll, 32);
            invalidate();
        }
    };

    public void startAutoScroll() {
        // Posting runs the first step on the view's message queue; each step then reposts itself
        // until the maximum is reached.
        post(autoScroll);
    }

    public void setOnTouchScrollListener(OnTouchScrollListener onTouchScrollListener) {
        this.onTouchScrollListener = onTouchScrollListener;
    }


    public void setOnLimitChangeListener(OnLimitChangeListener onLimitChangeListener) {
        this.onLimitChangeListener = onLimitChangeListener;
    }





    /**
     * Called from onInterceptTouchEvent each time a mostly horizontal move is taken over.
     */
    public interface OnTouchScrollListener {
        void onTouchScroll();
    }

    public interface OnLimitChangeListener {
        /**
         * Receives the new minimum, with anim false from setMinScrollDistance and the caller's
         * flag from setMinScrollOffsetDistance; setTotalWidth does not call either method.
         */
        void onMinLimitChange(float minLimitChange, boolean anim);

        void onMaxLimitChange(float maxLimitChange);
    }
}
