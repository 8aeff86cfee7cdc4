/*
 * Lets the user drag the marquee layout vertically by changing its top margin. Each move adds the
 * change in raw Y since the previous event and clamps the margin between zero and the screen
 * height minus the layout's height. Always returning true keeps the move events coming to this
 * listener.
 */
package com.wn.livepusher.listener.impl;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.wn.cutvideo.WnApp;

/**
 * <pre>
 * <p>描述: 跑马灯的滑动监听器（手势动作/手指滑动）
 * </pre>
 */
public class MarqueeTextViewTouchListener implements View.OnTouchListener {


  public static final String TAG = "MarqueeTextViewTouchListener";


  private View mMarqueeLayout;


  /**
   * Anchor for the next move; ACTION_DOWN sets it and each move then replaces it with the current
   * position.
   */
  private float mDownY;
  private float mMoveY;

  public MarqueeTextViewTouchListener(View marqueeTextView) {
    this.mMarqueeLayout = marqueeTextView;
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mDownY = event.getRawY();
        Log.i(TAG, "onTouch: mDownY=" + mDownY);
        break;
      case MotionEvent.ACTION_MOVE:
        mMoveY = event.getRawY();
        // Positive when the finger moves down, so the layout follows it.
        float dy = mMoveY - mDownY;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMarqueeLayout
            .getLayoutParams();

        params.topMargin += dy;
        if (params.topMargin < 0) {
          params.topMargin = 0;
        }

        int screenHeight = ScreenUtils.getScreenHeight(WnApp.getInstance());
        int textViewHeight = mMarqueeLayout.getHeight();

        // Upper bound on the margin that keeps the layout's bottom edge on screen: screen 1920 px
        // and layout 120 px give a limit of 1800.
        int bottomLimit = screenHeight - textViewHeight;

        if (params.topMargin > bottomLimit) {
          params.topMargin = bottomLimit;
        }
        Log.i(TAG, "onTouch: ACTION_MOVE dy=" + dy
            + "   topMargin:" + params.topMargin);

        mMarqueeLayout.setLayoutParams(params);

        // Re-anchoring makes every move apply only its own increment rather than the total since
        // the press.
        mDownY = mMoveY;
        break;
      case MotionEvent.ACTION_UP:
        Log.i(TAG, "onTouch: ACTION_UP");
        break;
      default:
        break;
    }
    return true;
  }

}
