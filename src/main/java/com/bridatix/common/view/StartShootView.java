/*
 * Draws and drives a circular capture button: a translucent ring around a solid centre shape, with
 * three modes held in currentType. onMeasure sizes the view and its proportions, onSizeChanged
 * builds the animators from them, and onDraw derives on first draw the geometry those animators
 * then move, so layout must come before any touch or start() call. In the two video modes a quick
 * tap toggles recording and a held press records until release; starting makes the ring pulse and
 * shrinks the centre into a small rounded square, and stopping reverses both. In photo mode a
 * press dims the centre briefly and a tap reports a photograph through the listener.
 */
package com.bridatix.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bridatix.common.util.MeasureUtil;

public class StartShootView extends View {
    /**
     * Inset in pixels between the ring's bounds and the centre shape; replaced in onMeasure by 13%
     * of the view size.
     */
    int space = 35;


    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF btnRectF = new RectF();

    /**
     * Ring thickness range for the pulse animation, recomputed in onMeasure as 10% and 14% of the
     * size; minWidth also becomes the half-side of the square the centre shrinks to.
     */
    int minWidth = 25;
    int maxWidth = 50;

    /**
     * The org colours are the video-mode look and the shoot colours the photo-mode look; ringColor
     * and solidCircleColor are the live values onDraw paints with, animated between the two by
     * changeMode.
     */
    int orgRingColor = 0x99F72B54;
    int ringColor = 0x99F72B54;
    int shootRingColor = 0x99FFFFFF;
    /**
     * Current ring thickness, set to minWidth in onSizeChanged and then driven by the pulse and
     * shrink animators.
     */
    int ringWidth = 0;

    int orgSolidCircleColor = 0xFFF72B54;
    int solidCircleColor = 0xFFF72B54;
    int shootSolidCircleColor = 0xFFFFFFFF;
    /**
     * Live bounds of the centre shape; the morph animator moves its edges inward from the saved
     * solidCircleRectF* values.
     */
    RectF solidCircleRectF = new RectF();

    public StartShootView(Context context) {
        super(context);
    }

    public StartShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartShootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Half the side of the square the centre shrinks to while recording.
     */
    int roundRectRadius;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is always square at 30% of the screen width, overriding the parent's measure
        // specs; a 1080 px wide screen gives size 324, minWidth 32, maxWidth 45 and space 42.
        int size = (int) (MeasureUtil.getScreenWidth(getContext()) * 0.3f);
        setMeasuredDimension(size,size);
        minWidth = (int) (size * 0.1f);
        maxWidth = (int) (size * 0.14f);
        space = (int) (size * 0.13f);
        roundRectRadius = minWidth;
    }

    /**
     * Corner radius of the centre shape at the end of the morph; maxRadius is filled in on the
     * first draw.
     */
    int minRadius = 10;
    int maxRadius;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The animators capture minWidth and maxWidth, which onMeasure has already set by the time
        // the size changes.
        initAnimation();
        ringWidth = minWidth;
    }

    public int getCurrentType(){
        return currentType;
    }
    int centerCircleX;
    int centerCircleY;
    int ring_innercircle_r;
    int ring_excircle_r;
    int radius;

    float solidCircleRectFLeft;
    float solidCircleRectFRight;
    float solidCircleRectFTop;
    float solidCircleRectFBottom;

    float roundRectFLeft;
    float roundRectFRight;
    float roundRectFTop;
    float roundRectFBottom;

    float distance;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);    //关闭硬件加速
        paint.reset();
        paint.setAntiAlias(true);

        // Geometry is computed only on the first draw, while btnRectF is still empty, and reused
        // after that so the morph can move solidCircleRectF from the saved edges. With size 324,
        // btnRectF spans 20 to 304, the centre is 162, the outer ring radius 142 and the centre
        // shape spans 62 to 262.
        if (btnRectF.isEmpty()) {
            btnRectF.left = 20;
            btnRectF.top = 20;
            btnRectF.right = getMeasuredWidth() - 20;
            btnRectF.bottom = getMeasuredHeight() - 20;

            centerCircleX = getMeasuredWidth() / 2;
            centerCircleY = getMeasuredHeight() / 2;
            ring_excircle_r = centerCircleX - 20;

            solidCircleRectF.left = btnRectF.left + space;
            solidCircleRectF.top = btnRectF.top + space;
            solidCircleRectF.right = btnRectF.right - space;
            solidCircleRectF.bottom = btnRectF.bottom - space;
            // A corner radius equal to the full width is scaled down by Canvas, so the centre
            // starts out drawn as a circle; maxRadius keeps this starting radius for the morph.
            radius = (int) solidCircleRectF.width();
            maxRadius = (int) solidCircleRectF.width();

            solidCircleRectFLeft = solidCircleRectF.left;
            solidCircleRectFTop = solidCircleRectF.top;
            solidCircleRectFRight = solidCircleRectF.right;
            solidCircleRectFBottom = solidCircleRectF.bottom;

            // Target square of side 2 × roundRectRadius around the centre, 130 to 194 for size
            // 324; distance, here |62 − 130| = 68, is how far each edge travels during the morph.
            roundRectFLeft = centerCircleX - roundRectRadius;
            roundRectFTop = centerCircleY - roundRectRadius;
            roundRectFRight = centerCircleX + roundRectRadius;
            roundRectFBottom = centerCircleY + roundRectRadius;

            distance = (float) Math.abs(solidCircleRectF.left - roundRectFLeft);
        }
        // Recomputed on every draw because ringWidth changes with the animators.
        ring_innercircle_r = ring_excircle_r - ringWidth;
        // The ring goes into an offscreen layer so the CLEAR pass below erases only the ring's own
        // pixels, not whatever lies under the view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
        //绘制大圆
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ringColor);
        canvas.drawCircle(centerCircleX, centerCircleY, ring_excircle_r, paint);
        //绘制小圆形成镂空
        paint.setColor(Color.TRANSPARENT);
        // CLEAR wipes the inner disc whatever the paint colour, leaving a ring ringWidth thick.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(ringColor);
        canvas.drawCircle(centerCircleX, centerCircleY, ring_innercircle_r, paint);
        //恢复画布
        canvas.restoreToCount(save);
        // The transfer mode is reset so the centre shape draws normally over the ring.
        paint.setXfermode(null);

        //绘制中心按钮
        paint.setColor(solidCircleColor);
        paint.setStyle(Paint.Style.FILL);
        // While recording, radius falls to minRadius, which turns the circle into a rounded
        // square.
        canvas.drawRoundRect(solidCircleRectF, radius, radius, paint);
    }

    public boolean isShooting() {
        return isShooting;
    }

    int firstDownX;
    int firstDownY;
    long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstDownX = (int) event.getX();
                firstDownY = (int) event.getY();
                // Only presses inside the ring's bounds start anything; the time stamp feeds the
                // 200 ms tap test on release.
                if (btnRectF.contains(firstDownX, firstDownY)) {
                    // Keeps a scrolling parent from taking over the gesture while the button is
                    // held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downTime = System.currentTimeMillis();
                    if(currentType == StartShootView.MODE_SHOOT_15 || currentType == StartShootView.MODE_SHOOT_60){
                        // In a video mode, recording starts only if the press lasts the system
                        // long-press timeout; a move, a cancel or a short release removes this
                        // callback first.
                        postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                    }else if(currentType == StartShootView.MODE_PHOTOGRAPH){
                        if(animatorPhoto != null) {
                            // In photo mode the centre dims at once and brightens again after the
                            // long-press timeout, unless a move or release reverses it sooner.
                            animatorPhoto.start();
                            postDelayed(reverseRunnable, ViewConfiguration.getLongPressTimeout());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is ignored while recording, so a held recording continues as the finger
                // slides.
                if (isShooting) {
                    break;
                }

                // More than 10 px of horizontal drift in any mode, or of vertical drift before a
                // long press in a video mode, drops the pending long press; the photo branch runs
                // only when this test fails.
                if(Math.abs(firstDownX - event.getX()) > 10
                        || (((Math.abs(firstDownY - event.getY()) > 10 && !longPress)) && (currentType == StartShootView.MODE_SHOOT_15 || currentType == StartShootView.MODE_SHOOT_60))){
                    removeCallbacks(mLongPressRunnable);
                } else if((Math.abs(firstDownX - event.getX()) > 10 || Math.abs(firstDownY - event.getY()) > 10) && currentType == MODE_PHOTOGRAPH){
                    if(animatorPhoto != null && !animatorReverse) {
                        removeCallbacks(reverseRunnable);
                        post(reverseRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only the pending long press is dropped; a recording already running is left as
                // it is.
                removeCallbacks(mLongPressRunnable);
                break;
            case MotionEvent.ACTION_UP:
                // Once the long press has fired its callback is spent, so this only matters for
                // short presses.
                if(!longPress && (currentType == StartShootView.MODE_SHOOT_15 || currentType == StartShootView.MODE_SHOOT_60)){
                    removeCallbacks(mLongPressRunnable);
                }

                int x = (int) event.getX();
                int y = (int) event.getY();
                // A tap is a release within 200 ms of the press and inside btnRectF; in a video
                // mode, a release between 200 ms and the long-press timeout neither toggles nor
                // records.
                if (System.currentTimeMillis() - downTime < 200) {
                    if (btnRectF.contains(x, y)) {
                        if(currentType == StartShootView.MODE_SHOOT_15 || currentType == StartShootView.MODE_SHOOT_60) {
                            // Taps are swallowed while the ring is shrinking back or the centre is
                            // morphing, so a new recording can't start mid-transition.
                            if ((animator2 != null && animator2.isRunning()) || (animator3 != null && animator3.isRunning())) {
                                return true;
                            }

                            // A tap toggles recording: stopping reports onsEnd before the cancel,
                            // starting reports onStart before the start, and isShooting follows.
                            if (animator.isRunning()) {
                                if (onStartListener != null) {
                                    onStartListener.onsEnd();
                                }
                                animator.cancel();
                                isShooting = false;
                            } else {
                                if (onStartListener != null) {
                                    onStartListener.onStart();
                                }
                                animator.start();
                                isShooting = true;
                            }
                        }

                        if(currentType == StartShootView.MODE_PHOTOGRAPH){
                            if (onStartListener != null) {
                                onStartListener.onPhotograph();
                            }
                        }

                    }
                }

                // On release in photo mode the dimmed centre is brightened straight away instead
                // of after the timeout, unless a reverse has already run.
                if(currentType == StartShootView.MODE_PHOTOGRAPH){
                    if(animatorPhoto !=null && !animatorReverse){
                        removeCallbacks(reverseRunnable);
                        post(reverseRunnable);
                    }
                }

                // Ends a hold-to-record gesture: releasing after the long press cancels the
                // running pulse and reports onsEnd, or starts it again without a listener call if
                // it had stopped; longPress is then cleared for the next press.
                if((currentType == StartShootView.MODE_SHOOT_15 || currentType == StartShootView.MODE_SHOOT_60) && longPress) {
                    if (animator.isRunning()) {
                        animator.cancel();
                        isShooting = false;
                        if (onStartListener != null) {
                            onStartListener.onsEnd();
                        }
                    } else {
                        animator.start();
                        isShooting = true;
                    }
                    longPress = false;
                }
                break;
        }
        return true;
    }

    /**
     * animator pulses the ring while recording; animator3 morphs the centre and animator2 shrinks
     * the ring after a stop, both created inside animator's listener; animatorPhoto dims the
     * centre in photo mode and stays null below Lollipop.
     */
    ValueAnimator animator;
    ValueAnimator animator2;
    ValueAnimator animator3;
    ValueAnimator animatorPhoto;

    boolean isShooting = false;

    /**
     * Set once the photo dim has been reversed; while true, moves and releases post no further
     * reverse.
     */
    boolean animatorReverse = false;

    /**
     * Plays the dim animation backwards to restore the centre colour; posted after the long-press
     * timeout, or at once on a move or release.
     */
    private Runnable reverseRunnable = new Runnable() {
        @Override
        public void run() {
            if(animatorPhoto != null) {
                animatorPhoto.reverse();
                animatorReverse = true;
            }
        }
    };

    private void initAnimation() {
        //圆环宽度变化的动画
        animator = ValueAnimator.ofInt(minWidth, maxWidth);
        animator.setDuration(1000);
        // Repeats without end, bouncing between minWidth and maxWidth once a second each way,
        // until a stop cancels it.
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringWidth = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //按钮从圆形变为圆角矩形的动画
                animator3 = ValueAnimator.ofFloat(0, distance);
                // Built afresh at each recording start from the current distance, so the first
                // draw must already have run; all four edges move inward by the same amount.
                animator3.setDuration(500);
                animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        solidCircleRectF.left = solidCircleRectFLeft + (float) animation.getAnimatedValue();
                        solidCircleRectF.top = solidCircleRectFTop + (float) animation.getAnimatedValue();
                        solidCircleRectF.right = solidCircleRectFRight - (float) animation.getAnimatedValue();
                        solidCircleRectF.bottom = solidCircleRectFBottom - (float) animation.getAnimatedValue();
                        // Corner radius falls linearly from maxRadius to minRadius in step with
                        // the edges; with maxRadius 200 and distance 68, the halfway value 34
                        // gives 200 − 190 × 0.5 = 105.
                        radius = maxRadius - (int) ((maxRadius - minRadius) * ((float) animation.getAnimatedValue() / distance));
                        invalidate();
                    }
                });
                animator3.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //圆环宽度恢复到最小的动画
                animator2 = ValueAnimator.ofInt((int) animator.getAnimatedValue(), minWidth);
                // Starts from the ring width at the moment of the cancel, so the ring eases back
                // to minWidth from wherever the pulse stood; animator3 from this recording's start
                // is reversed alongside it.
                animator2.setDuration(500);
                animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ringWidth = (int) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator2.start();
                //按钮从圆角矩形变为圆形的动画
                animator3.reverse();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // ofArgb needs API 21, so below Lollipop photo mode has no dim effect and animatorPhoto
        // stays null, which the touch code checks for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Fades the centre from opaque white to a translucent white over 150 ms.
            animatorPhoto = ValueAnimator.ofArgb(shootSolidCircleColor, 0x4DFFFFFF);
            animatorPhoto.setDuration(150);
            animatorPhoto.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    solidCircleColor = (int)animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
    }

    /**
     * Starts recording from code: in a video mode the pulse starts unless it is already running,
     * and onStart is reported in any mode; isShooting is not changed here.
     */
    public void start() {
        if(currentType != MODE_PHOTOGRAPH) {
            if (animator.isRunning()) return;
            animator.start();
        }
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    /**
     * Stops a recording from code and does nothing when the pulse is not running; the cancel also
     * triggers the shrink and morph-back animations.
     */
    public void stop() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            if (onStartListener != null) {
                onStartListener.onsEnd();
                isShooting = false;
            }
            longPress = false;
        }
    }

    /**
     * Fires when a press in a video mode outlasts the long-press timeout; longPress tells
     * ACTION_UP to end the recording on release instead of treating it as a tap.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (onStartListener != null) {
                onStartListener.onStart();
            }
            longPress = true;
            animator.start();
            isShooting = true;
        }
    };

    boolean longPress = false;
    /**
     * Values for currentType; the two video modes behave the same inside this view.
     */
    public static final int MODE_SHOOT_15 = 0;
    public static final int MODE_SHOOT_60 = 1;
    public static final int MODE_PHOTOGRAPH = 2;
    int currentType = MODE_SHOOT_15;

    /**
     * Animates colours over 300 ms only when crossing between a video mode and photo mode; a
     * change between the two video modes, a repeat of the current mode, or any call below Lollipop
     * leaves currentType unchanged.
     */
    public void changeMode(int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == MODE_PHOTOGRAPH && (currentType == MODE_SHOOT_15 || currentType == MODE_SHOOT_60)) {
                ValueAnimator animator = ValueAnimator.ofArgb(orgRingColor, shootRingColor);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ringColor = (int)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();

                ValueAnimator animatorShoot = ValueAnimator.ofArgb(orgSolidCircleColor, shootSolidCircleColor);
                animatorShoot.setDuration(300);
                animatorShoot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        solidCircleColor = (int)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animatorShoot.start();
                currentType = mode;
            } else if (currentType == MODE_PHOTOGRAPH && (mode == MODE_SHOOT_15 || mode == MODE_SHOOT_60)) {
                ValueAnimator animator = ValueAnimator.ofArgb(shootRingColor, orgRingColor);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ringColor = (int)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.start();

                ValueAnimator animatorShoot = ValueAnimator.ofArgb(shootSolidCircleColor, orgSolidCircleColor);
                animatorShoot.setDuration(300);
                animatorShoot.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        solidCircleColor = (int)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                animatorShoot.start();
                currentType = mode;
            }
        }
    }

    private OnStartListener onStartListener;

    /**
     * onStart and onsEnd mark the start and end of a recording in the video modes, and
     * onPhotograph marks a tap in photo mode.
     */
    public interface OnStartListener {
        void onStart();

        void onsEnd();

        void onPhotograph();
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }
}
