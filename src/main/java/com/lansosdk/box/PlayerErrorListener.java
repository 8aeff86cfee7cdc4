/*
 * On a MediaPlayer error, switches the PreviewPlayer to LsoPlayer, which also releases the failed
 * system player; returning false reports the error as unhandled to MediaPlayer.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaPlayer;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener
{
  private PreviewPlayer mp;
  private Context context;

  PlayerErrorListener(PreviewPlayer previewPlayer, Context context)
  {
    this.mp = previewPlayer;
    this.context = context;
  }

  @Override
  public final boolean onError(MediaPlayer player, int what, int extra)
  {
    mp.startLsoPlayer(context);
    return false;
  }
}
