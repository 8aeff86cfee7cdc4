package com.wn.livepusher.model;

/**
 * 手指滑动的方向，
 */
public enum FlingDirection {
  /**
   * 左
   */
  LEFT,
  /**
   * 上
   */
  UP,
  /**
   * 右
   */
  RIGHT,
  /**
   * 下
   */
  DOWN;
}
