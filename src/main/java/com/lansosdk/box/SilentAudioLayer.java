/*
 * Sends a zero-filled 4096-byte block to its inputs on each fillChunk call, timestamped from the
 * call count.
 */
package com.lansosdk.box;

public final class SilentAudioLayer extends AudioLayer
{
  private byte[] silence = new byte[4096];
  private long durationUs;

  protected SilentAudioLayer(long durationUs)
  {
    this.durationUs = durationUs;
  }

  @Override
  public final void resetCount()
  {
    super.resetCount();
  }

  public final boolean fillChunk()
  {
	  // Example: the second call, with count 1, gives 1024 * 1,000,000 / 44100, about 23219 us.
	  long curUs =(long)( (this.sampleCount++ << 10) * 1000000.0D / 44100.0D);

    // Returns false from durationUs plus 30,000 us onward.
    if (curUs < this.durationUs + 30000L) {
        dispatchSamples(this.silence, curUs);
        return true;
     }
    	return false;
    }
}
