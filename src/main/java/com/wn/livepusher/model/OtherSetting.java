/*
 * Miscellaneous settings: whether to save settings, mirroring, and the front play duration. Fields
 * are boxed and start as null, so callers must check for null before unboxing.
 */
package com.wn.livepusher.model;

public class OtherSetting {


  private Boolean saveSetting;

  private Boolean mirror;

  private Integer frontPlayDuration;

  public Boolean getSaveSetting() {
    return saveSetting;
  }

  public void setSaveSetting(Boolean saveSetting) {
    this.saveSetting = saveSetting;
  }

  public Boolean getMirror() {
    return mirror;
  }

  public void setMirror(Boolean mirror) {
    this.mirror = mirror;
  }

  public Integer getFrontPlayDuration() {
    return frontPlayDuration;
  }

  public void setFrontPlayDuration(Integer frontPlayDuration) {
    this.frontPlayDuration = frontPlayDuration;
  }
}
