/*
 * Audio settings holder; boxed fields can be null, and each getter returns null until its setter
 * is called.
 */
package com.wn.livepusher.model;

/**
 * Description: 收音设置
 * <p/>
 */
public class AudioSetting {

  /**
   * Volume applied to the green matting audio.
   */
  private Float greenMattingVolume;

  private Boolean micMute;

  public Float getGreenMattingVolume() {
    return greenMattingVolume;
  }

  public Boolean getMicMute() {
    return micMute;
  }

  public void setMicMute(Boolean micMute) {
    this.micMute = micMute;
  }

  public void setGreenMattingVolume(Float greenMattingVolume) {
    this.greenMattingVolume = greenMattingVolume;
  }

}
