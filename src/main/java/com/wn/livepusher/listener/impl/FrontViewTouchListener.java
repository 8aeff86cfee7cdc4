/*
 * Handles touches on the front pager area in two ways: a press held longer than one second turns
 * finger movement into vertical repositioning of the pager through its bottom margin, and every
 * event is also fed to a gesture detector whose double tap toggles the front video's mute. While a
 * finger is down, the presenter's auto scroll of the front pager is stopped, and it is restarted
 * on release or cancel. The handler keeps the press time, the anchor point and a long-press flag;
 * ACTION_DOWN must reset them before any ACTION_MOVE is handled.
 */
package com.wn.livepusher.listener.impl;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

import com.wn.livepusher.Contract;
import com.wn.utils.sys.SysUtil;

/**
 * <pre>
 * <p>描述: 前景背景 所在布局的滑动监听器（手势动作/手指滑动/抖音模式）
 * </pre>
 */
public class FrontViewTouchListener implements View.OnTouchListener {


  private static final String TAG = "MediaViewTouchListener";

  private Contract.GreenMattingLiveView mGreenMattingLiveView;
  private ViewPager mViewPager;

  private float mDownX;
  private float mDownY;
  private float mMoveX;
  private float mMoveY;
  /**
   * 用于辅助滑动的变量
   */
  private long mTimeDown;
  /**
   * Set on every move and compared with mTimeDown to decide whether the press has become a long
   * press.
   */
  private long mTimeMove;

  /**
   * Goes true at the first move after the one-second hold and stays true until the next
   * ACTION_DOWN, so vibration fires only once per press.
   */
  private boolean mIsLongClick;
  private GestureDetectorCompat mGestureDetectorCompat;

  public FrontViewTouchListener(Context context,Contract.GreenMattingLiveView greenMattingView) {
    this.mGestureDetectorCompat = new GestureDetectorCompat(context,
      new MediaViewSimpleOnGestureListener(greenMattingView));
    this.mGreenMattingLiveView = greenMattingView;
    this.mViewPager = this.mGreenMattingLiveView.mFrontPager;
  }

  /**
   * onDown returns true so the detector keeps tracking the sequence; without it the double tap
   * would not be recognised.
   */
  private static class MediaViewSimpleOnGestureListener extends
    GestureDetector.SimpleOnGestureListener {

    private Contract.GreenMattingLiveView greenMattingView;

    public MediaViewSimpleOnGestureListener(Contract.GreenMattingLiveView activity) {
      super();
      this.greenMattingView = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      greenMattingView.changeFrontVideoMute();
      return true;
    }


  }

  /**
   * Called before mIsLongClick is set, so only the first long-press move of a gesture vibrates.
   */
  private void vibrate() {
    if (!mIsLongClick) {
      SysUtil.vibrate(100L);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        Log.d(TAG, "onTouch: ACTION_DOWN");
        // Auto scroll is paused for the whole touch so that it does not move the pager while the
        // user drags or taps.
        this.mGreenMattingLiveView.getPresenter().stopAutoScrollFrontViewPager();
        mTimeDown = System.currentTimeMillis();
        mIsLongClick = false;
        mDownX = event.getRawX();
        mDownY = event.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        Log.d(TAG, "onTouch: ACTION_MOVE");
        mTimeMove = System.currentTimeMillis();
        // Before the hold passes, the anchor is not updated, so the first long-press move applies
        // the full offset since ACTION_DOWN.
        if (mTimeMove - mTimeDown > 1000) {
          vibrate();
          this.mIsLongClick = true;
          Log.d(TAG, "onTouch: isLongClick=" + this.mIsLongClick);

          mMoveX = event.getRawX();
          mMoveY = event.getRawY();
          float dx = mMoveX - mDownX;
          // Reversed sign, so upward movement is positive: the finger moving from raw Y 800 to 770
          // gives dy = 30 and raises the pager by 30 px.
          float dy = mDownY - mMoveY;

          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mViewPager
            .getLayoutParams();

          Log.i(TAG, "CameraViewImpl: dy=" + dy);
          // bottomMargin is an int, so the compound assignment truncates: a margin of 10 plus dy
          // 2.7 becomes 12.
          params.bottomMargin += dy;
          if (params.bottomMargin < 0) {
            params.bottomMargin = 0;
          }
          mViewPager.setLayoutParams(params);

          // Re-anchoring makes each later move apply only the increment since the previous event.
          mDownX = mMoveX;
          mDownY = mMoveY;
        }

        // Move events still reach the detector so that double-tap tracking is not broken.
        return this.mGestureDetectorCompat.onTouchEvent(event);
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        if (!mIsLongClick) {
          Log.i(TAG, "onTouch: is not long click");
        }
        // With no break, this case falls into default and then reaches the detector call below
        // like the other actions.
        this.mGreenMattingLiveView.getPresenter().startAutoScrollFrontViewPager(this.mViewPager);
      }
      default:
        break;
    }
    return this.mGestureDetectorCompat.onTouchEvent(event);
  }

}
