/*
 * Plays a video file onto a SurfaceTexture for preview, using either the system MediaPlayer or
 * LsoPlayer. The choice is made in the constructor and changes only when the system player reports
 * an error. Each player starts by itself once prepared. play and pause record the wanted state in
 * playWanted, and onFrameAvailable pauses the player when a frame arrives while playback is not
 * wanted. updateTexture waits briefly for that frame flag before latching the image and its
 * transform.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 对视频文件播放的封装.<br>
 * 如果视频像素数不小于1024x2040则采用系统的MediaPlayer 否则采用LsoPlayer.
 */
public final class PreviewPlayer extends LSOObject implements SurfaceTexture.OnFrameAvailableListener {

	private long lastPositionUs = 0L;
	private String filePath;
	private SurfaceTexture surfaceTexture;
	
	private AtomicBoolean playWanted = new AtomicBoolean(false);
	private AtomicBoolean frameReady = new AtomicBoolean(false);
	
	MediaPlayer nativePlayer;    //系统播放器实现,对外部逻辑透明.
	LsoPlayer lsoPlayer;           //lso播放器
	boolean nativePrepared;
	float volume = 0.0f;
	private final Object lock=new Object();
	
	public PreviewPlayer(final Context context,AudioSource2 source,float vol) {
		super();	
		this.volume=vol;
		this.filePath=source.filePath;
		
		// The threshold is 2,088,960 pixels; example: 1920x1080 is 2,073,600 and uses LsoPlayer,
		// while 1920x1088 equals the threshold and uses MediaPlayer.
		if(  source.getWidth()*source.getHeight()>=1024*2040){//像素数较大时使用系统播放器.
			nativePlayer=new MediaPlayer();
			
			try {
				nativePrepared=false;	
				nativePlayer.setDataSource(filePath);
				nativePlayer.setOnErrorListener(new PlayerErrorListener(this,context));/// use system player
				nativePlayer.setOnPreparedListener(new PlayerPreparedListener(this));
				nativePlayer.prepareAsync();
				LSOLog.d(" video preview  use native Player...");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			startLsoPlayer(context);
		}
	}
	
	void startLsoPlayer(final Context context)
	{
		// This is also the fallback path from PlayerErrorListener, so any system player is stopped
		// and released first.
		if(nativePlayer!=null){
			nativePlayer.stop();
			nativePlayer.release();
			nativePlayer=null;
		}
		lsoPlayer=new LsoPlayer(context);
		
		try{
			   lsoPlayer.setDataSource(filePath); 
			   lsoPlayer.setOnPreparedListener( new LsoPlayerPreparedListener(this));
			   // If setTexture has already run, the surface is attached here; otherwise setTexture
			   // attaches it later.
			   if(surfaceTexture!=null){
			   	lsoPlayer.setSurface(new Surface(surfaceTexture));
			   }
			   lsoPlayer.prepareAsync();
			   LSOLog.d(" video preview  use lso Player...");
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	protected final void play() 
	{
		playWanted.set(true);
		synchronized(lock){
			if(nativePlayer!=null){
				// The system player starts here only once prepared; before that,
				// PlayerPreparedListener starts it.
				if(nativePlayer.isPlaying()==false && nativePrepared){
							nativePlayer.setVolume(volume,volume);
						    nativePlayer.start();
				         }
			}else if(lsoPlayer!=null){
				if(lsoPlayer.isPlaying()==false){
					    lsoPlayer.setVolume(volume, volume);
					    lsoPlayer.start();
  				}
			}
		}
	}

	protected final void setTexture(int texId) 
	{
			surfaceTexture = new SurfaceTexture(texId);
			surfaceTexture.setOnFrameAvailableListener( this);
		    if(lsoPlayer!=null){
		    	lsoPlayer.setSurface( new Surface(surfaceTexture));
		    }else if(nativePlayer!=null){
		    	nativePlayer.setSurface(new Surface(surfaceTexture));
		    }
    	}

	protected final void seekTo(long us) 
	{
		if(nativePlayer!=null){
			// Both players take milliseconds; example: 2,500,000 us becomes 2500.
			nativePlayer.seekTo((int)(us / 1000));
		}else if(lsoPlayer!=null){
			lsoPlayer.seekTo((int)(us / 1000));
		}
	}


	protected final void updateTexture(float[] matrix) 
	{
		if (!frameReady.get()) {
			int i = 0;
			// Waits at most 30 rounds of 6 ms, about 180 ms, then latches whatever image the
			// SurfaceTexture holds.
			while ((!frameReady.get()) && (i < 30)) {
				i++;
				MediaUtils.sleepMs(6);
			}
			frameReady.set(false);
		}
		if (this.surfaceTexture != null) {
			this.surfaceTexture.updateTexImage();
			this.surfaceTexture.getTransformMatrix(matrix);
		}
	}



	public final boolean isFinished() 
	{
			if (nativePlayer != null)
			    return !this.nativePlayer.isPlaying();

			if (lsoPlayer != null)
			      return !this.lsoPlayer.isPlaying();
		    return true;
	}

	protected final void pause()
	{
		synchronized(lock){
			playWanted.set(false);
			if(nativePlayer!=null){
				   nativePlayer.pause();
			}else if(lsoPlayer!=null){
				lsoPlayer.pause();
			}
		}
	}


	protected final long getPosition() 
	{
			if (nativePlayer != null) {
			      // The system player reports milliseconds, scaled here to microseconds, while the
			      // LsoPlayer value is used as returned; the last value is kept if neither player
			      // exists.
			      lastPositionUs = (nativePlayer.getCurrentPosition() * 1000L);
			     }
			else if (lsoPlayer != null) {
			      lastPositionUs = this.lsoPlayer.getCurrentPosition();
		    }
			 return lastPositionUs;
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) 
	{
			 frameReady.set(true);
			 if (playWanted.get() == false) {
			        if (nativePlayer != null) {
			          nativePlayer.pause();
			        }
			        if (lsoPlayer != null) {
			          lsoPlayer.pause();
			        }
			      }
		
	}


	@Override
	public final void release() 
	{
		if (nativePlayer != null) {
		      nativePlayer.stop();
		      nativePlayer.release();
		      nativePlayer = null;
		    }

		    if (lsoPlayer != null) {
		      lsoPlayer.stop();
		      lsoPlayer.release();
		      lsoPlayer = null;
		    }
	}

 
}
