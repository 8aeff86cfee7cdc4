/*
 * Plays a video file from an LsoPlayer into a GL texture. bindTexture wraps the texture id in a
 * SurfaceTexture, gives the player a Surface on it and prepares at zero scale; the prepared
 * listener then applies the real scale and starts playback. Until start is called, each arriving
 * frame pauses the player. updateTexture latches the newest image and its transform on the GL
 * thread. lock serialises use of the player with the release task that TaskExecutor runs.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SurfaceTextureSource extends LSOObject implements SurfaceTexture.OnFrameAvailableListener {

	private long timestampNs = 0;
	private AtomicBoolean frameUpdated = new AtomicBoolean(false);

	private   SurfaceTexture surfaceTexture;
	LsoPlayer     player;
	final Object lock = new Object();

	private boolean started = false;
	private AtomicBoolean renderPending  = new AtomicBoolean(false);
	private boolean hasFrame = false;
	float scale = 1.0f;
	

	/**
	 * A failed setDataSource is only printed, and construction still succeeds.
	 */
	public SurfaceTextureSource(Context ctx,String videoPath) {
		player = new LsoPlayer(ctx);
		try {
			
			player.setDataSource(videoPath);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected final LsoPlayer getPlayer(){
		return this.player;
	}
	
	/**
	 * Before start the value is only stored; the prepared listener or start applies it later.
	 */
	public final void setScale(float s){
		this.scale = s;
		if(this.player!=null && started){
			this.player.setScale(scale, scale);
		}
	}

	protected final void bindTexture(int textureid){
		surfaceTexture = new SurfaceTexture(textureid);
		surfaceTexture.setOnFrameAvailableListener(this);
		player.setSurface(new Surface(surfaceTexture));
		renderPending.set(false);

		player.setScale(0,0);
		player.setPreparedListener(new PlayerPreparedListener2(this));
		player.prepare();
	}
	

	/**
	 * Must run on the thread that owns the texture's GL context. After it runs, isFrameReady
	 * reports true until reset.
	 */
	protected final void updateTexture(float[] matrix) {
		if(surfaceTexture!=null){
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(matrix);
			frameUpdated.set(false);
			hasFrame = true;             //已经有画面显示了。
		}
	}

	public final boolean isFrameReady(){
		return hasFrame;
	}
	
	/**
	 * Restarts playback with the stored scale but clears started and renderPending, so the next
	 * frame pauses the player again until start is called.
	 */
	protected final void reset(){
		synchronized (lock) {
			player.pause();
			player.setTextureId(0);
			player.setScale(scale, scale);
			
			player.start();
			
			frameUpdated.set(false);
			hasFrame=false;
			
			started = false;
			renderPending.set(false);
		}
	}
	
	/**
	 * Repeat calls are ignored while renderPending is set; reset or a frame arriving before start
	 * clears it.
	 */
	protected final void start(){
		synchronized (lock) {
			if(renderPending.get() == false){
		        if (player != null) {
	                player.setScale(scale, scale);
	                player.start();
	                renderPending.set(true);
	                started = true;
	            }
			}
		}
		
	}
	protected final long getTimestampNs(){
		return this.timestampNs;
	}
	@Override
	public final void onFrameAvailable(SurfaceTexture texture) {
		frameUpdated.set(true);
		synchronized (lock) {
			if(player!=null){
		        timestampNs = player.getLatestTimestampNs();
		        // The timestamp is read under the lock because release may null the player on
		        // another thread.
		        if (!started) {
		             player.pause();
		             renderPending.set(false);
		        }
	        }
		}
			
	}
	
	 @Override
	 public final void release() {
		 if(player!=null){
			 ReleaseTask task = new ReleaseTask(this);
			 TaskExecutor.getInstance().submit(task);
		 }
	 }

}
