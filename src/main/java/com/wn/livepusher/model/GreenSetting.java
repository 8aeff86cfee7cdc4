/*
 * Green matting settings: chamfer and matting switches plus an integer strength. All are boxed, so
 * each stays null until it is set.
 */
package com.wn.livepusher.model;

public class GreenSetting {


  private Boolean chamfer;

  private Boolean matting;

  private Integer strength;

  public Boolean getChamfer() {
    return chamfer;
  }

  public void setChamfer(Boolean chamfer) {
    this.chamfer = chamfer;
  }

  public Boolean getMatting() {
    return matting;
  }

  public void setMatting(Boolean matting) {
    this.matting = matting;
  }

  public Integer getStrength() {
    return strength;
  }

  public void setStrength(Integer strength) {
    this.strength = strength;
  }
}
