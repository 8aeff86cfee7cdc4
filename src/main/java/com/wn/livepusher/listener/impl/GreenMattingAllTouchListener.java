/*
 * Turns double taps on the main container into presenter actions: a double tap inside one region
 * toggles green matting mute, and one inside the other toggles BGM pause. Each touch event goes to
 * a gesture detector, whose listener checks the tap point against two rectangles supplied by the
 * caller. The result of onTouch is whatever the detector returns.
 */
package com.wn.livepusher.listener.impl;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.wn.livepusher.Contract;

/**
 * <pre>
 * <p>描述:  声音/音乐开关的双击监听器
 * </pre>
 */
public class GreenMattingAllTouchListener implements View.OnTouchListener {


  private static final String TAG = "MainContainerTouchListener";

  private GestureDetectorCompat mGestureDetector;

  public GreenMattingAllTouchListener(Context context,
    Contract.GreenMattingLiveView greenMattingView,
    RectF cancelRegion, RectF confirmRegion) {
    // cancelRegion becomes the bottom-left region (mute) and confirmRegion the bottom-right region
    // (BGM pause).
    this.mGestureDetector = new GestureDetectorCompat(context,
      new MainContainerSimpleGestureListener(greenMattingView, cancelRegion,
        confirmRegion));
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return this.mGestureDetector.onTouchEvent(event);
  }

  private static class MainContainerSimpleGestureListener extends
    GestureDetector.SimpleOnGestureListener {

    private Contract.GreenMattingLiveView greenMattingLiveView;

    private RectF mBottomLeftRegion;
    private RectF mBottomRightRegion;

    public MainContainerSimpleGestureListener(
      Contract.GreenMattingLiveView greenMattingLiveView,
      RectF bottomLeftRegion, RectF bottomRightRegion) {
      super();
      this.greenMattingLiveView = greenMattingLiveView;
      this.mBottomLeftRegion = bottomLeftRegion;
      this.mBottomRightRegion = bottomRightRegion;
    }

    /**
     * Returning true claims the gesture so that later events arrive and double taps can be
     * detected.
     */
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

      // The tap is tested with view-local coordinates, so both rectangles must be in the touched
      // view's own coordinate space.
      if (mBottomLeftRegion.contains(e.getX(), e.getY())) {
        greenMattingLiveView.getPresenter().changeGreenMattingMute();
      }
      // Checked independently of the first region, so a point inside both regions triggers both
      // actions.
      if (mBottomRightRegion.contains(e.getX(), e.getY())) {
        greenMattingLiveView.getPresenter().changePauseBgm();

      }
      return true;
    }
  }

}
