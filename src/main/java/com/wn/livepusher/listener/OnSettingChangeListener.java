/*
 * Callback contract for the settings panel, with one method per settings group; each call carries
 * that group's model object (other, audio, beauty, marquee or green matting).
 */
package com.wn.livepusher.listener;

import com.wn.livepusher.model.AudioSetting;
import com.wn.livepusher.model.BeautySetting;
import com.wn.livepusher.model.GreenSetting;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.OtherSetting;

/**
 * 设置项改变监听器
 */
public interface OnSettingChangeListener {

  void onOtherChange(OtherSetting settings);

  void onAudioChange(AudioSetting settings);

  void onBeautyChange(BeautySetting settings);

  void onMarqueeChange(MarqueeSetting settings);

  void onGreenChange(GreenSetting setting);

}
