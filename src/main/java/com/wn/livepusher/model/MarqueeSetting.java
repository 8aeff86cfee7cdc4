package com.wn.livepusher.model;

/**
 * Getters hand back boxed values. Unboxing one that was never set throws NullPointerException, so
 * check for null first.
 */
public class MarqueeSetting {


  /**
   * All fields are boxed and start as null until set; null means unchanged. The alpha is a
   * percentage and the font colour a colour resource id.
   */
  private Boolean show;

  private Integer alpha;

  private String content;

  private Integer fontColor;

  public Boolean getShow() {
    return show;
  }

  public void setShow(Boolean show) {
    this.show = show;
  }

  public Integer getAlpha() {
    return alpha;
  }

  public void setAlpha(Integer alpha) {
    this.alpha = alpha;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public Integer getFontColor() {
    return fontColor;
  }

  public void setFontColor(Integer fontColor) {
    this.fontColor = fontColor;
  }
}
