package com.wn.livepusher.model;

/**
 * Description: 物料使用模式
 * <p/>
 */
public enum MaterialUseMode {
  /**
   * 初级模式
   */
  EASY,
  /**
   * 专家模式
   */
  PRO;
}
