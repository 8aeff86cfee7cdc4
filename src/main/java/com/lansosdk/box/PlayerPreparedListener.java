/*
 * Marks the system player as prepared, which later play calls require, then applies the stored
 * volume and starts playback.
 */
package com.lansosdk.box;

import android.media.MediaPlayer;

final class PlayerPreparedListener  implements MediaPlayer.OnPreparedListener
{
  PlayerPreparedListener(PreviewPlayer previewPlayer)
  {
    this.mp = previewPlayer;
  }
  private PreviewPlayer mp;

  @Override
  public final void onPrepared(MediaPlayer player)
  {
    mp.nativePrepared=true;
	  mp.nativePlayer.setVolume(mp.volume, mp.volume);
	  mp.nativePlayer.start();
  }
}
