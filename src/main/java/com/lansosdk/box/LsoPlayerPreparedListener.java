/*
 * When the LsoPlayer has prepared, applies the PreviewPlayer's stored volume to both channels and
 * starts playback at once.
 */
package com.lansosdk.box;

import com.lansosdk.videoplayer.OnLSOPlayerPreparedListener;
import com.lansosdk.videoplayer.VideoPlayer;

	final class LsoPlayerPreparedListener implements OnLSOPlayerPreparedListener
    {
    	  LsoPlayerPreparedListener(PreviewPlayer previewPlayer)
    	  {
    	    this.mp = previewPlayer;
    	  }
    	  private PreviewPlayer mp;
    
    	  @Override
    	  public final void onPrepared(VideoPlayer lsoPlayer) {
    		  
    		   mp.lsoPlayer.setVolume(mp.volume, mp.volume);
    		   mp.lsoPlayer.start();
    	  }
    }
