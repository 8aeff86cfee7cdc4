/*
 * Base for audio layers: it keeps a volume guarded by volumeLock and a list of downstream inputs,
 * and dispatchSamples hands each sample block and its timestamp to every input, in the order they
 * were added.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * abstract类,表示音频图层的基类.
 */
public abstract class AudioLayer {
  private byte[] scratch = new byte[4096];
  protected float volume = 1.0F;
  private boolean released = false;
  protected Object volumeLock = new Object();
  int sampleCount = 0;

  private boolean muted = false;
  private List<IAudioLayerInput> inputs = new ArrayList<IAudioLayerInput>();

  private Object inputLock = new Object();

  public AudioLayer() {
    this.sampleCount = 0;
    for (int i = 0; i < 4096; i++)
      this.scratch[i] = 0;
  }

  protected void resetCount() {
    sampleCount = 0;
  }

  /**
   * 设置当前轨道的音量.
   */
  public final void setVolume(float newVolume) {
    // Equal values and negative values are ignored, so this method never sets a volume below zero.
    if ((newVolume == this.volume) || (newVolume < 0.0F))
      return;
    synchronized (this.volumeLock) {
      this.volume = newVolume;
    }
  }

  protected final synchronized void addInput(IAudioLayerInput input) {
    synchronized (this.inputLock) {
      this.inputs.add(input);
      return;
    }
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  protected final synchronized void dispatchSamples(byte[] samples, long timeUs) {
    // inputLock is held for the whole pass, so addInput waits until the current block has reached
    // every input.
    synchronized (this.inputLock) {
      Iterator<IAudioLayerInput> iterator = this.inputs.iterator();
      while (iterator.hasNext()) {
        IAudioLayerInput input = iterator.next();
        input.samplesInput(samples, timeUs);
      }
      return;
    }
  }
}
