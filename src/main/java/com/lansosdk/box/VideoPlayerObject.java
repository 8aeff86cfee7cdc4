/*
 * Plays a video file through MediaPlayer into a SurfaceTexture built on a caller's GL texture.
 * prepare sets the data source and prepares asynchronously, and VideoPlayerPreparedListener then
 * loops and starts playback. setTextureId attaches the surface and re-arms startPlayback.
 * updateTransform latches frames, and onFrameAvailable flags new frames and calls the callback
 * once. A static list of open paths makes any later player on the same path play a copy. release
 * hands player shutdown to TaskExecutor and frees the path slot.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 针对SurfaceTexture渲染的播放器
 */
public final class VideoPlayerObject extends LSOObject implements SurfaceTexture.OnFrameAvailableListener {
	private SurfaceTexture surfaceTexture;          //SurfaceTexture
	private PlayerCallback callback;                //第一帧可用时的回调.
	private boolean firstFrameReceived; // 是否已收到第一帧.
	private boolean started; // 是否已经开启.
	private boolean playing = false;
	

	private long lastPosition = 0;
	// 是否在播放
	private AtomicBoolean surfaceSet = new AtomicBoolean(false);

	private String sourcePath;
	private boolean pathCopied = false; // 是否是拷贝过的.
	
	float volume=0.0f;
	private final Object playLock = new Object();
	/**
	 * Shared by all players and always accessed while synchronized on the list itself.
	 */
	private static List<String> loadedPaths= new ArrayList<String>();
	/**
	 * 构建一个VideoPlayerObject, 在此时只是赋值, 在prepare的时候才真正开始 .
	 * 
	 * @param path 视频路径
	 * @param cb 第一帧可用时的回调
	 * @param volume 音量
	 */
	public VideoPlayerObject(String path,PlayerCallback cb,float volume) {
		this.volume=volume;
		callback = cb;
		sourcePath=path;
	}

	/**
	 * Shared by all players: release clears it, and VideoPlayerReleaser sets it back to true once
	 * the MediaPlayer has been released.
	 */
	public static AtomicBoolean running = new AtomicBoolean(true);
	
	/**
	 * 真正的开始 初始化 , 不能重复调用!
	 */
	public final void prepare() {
		// The started flag turns every call after the first into a no-op.
		if (started)
			return;
		started = true;
		try {
			synchronized (loadedPaths) {
				// A path already open is copied to a new file with the same suffix, and the copy
				// is played. With two players on one clip, the first registers the path and the
				// second plays the copy.
				if (loadedPaths.contains(sourcePath)) {
					String newPath = FileUtils.createPathWithSuffix(MediaUtils.getFileSuffix(sourcePath));
					MediaUtils.copyFile(sourcePath,newPath);
					sourcePath =newPath;
					pathCopied = true;
				} else {
					loadedPaths.add(sourcePath);
				}
			}
			
			mediaPlayer.setDataSource(sourcePath);
			mediaPlayer.setOnPreparedListener(new VideoPlayerPreparedListener(this));
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepareAsync();
		}catch (IOException e) {
			// After a data-source error the player is cleared, so every later null-checked call
			// skips playback.
			e.printStackTrace();
			mediaPlayer = null;
			LSOLog.e(" media player set data source error. path is :"+sourcePath);
		}
	}
	/**
	 * The MediaPlayer is created with the object, before prepare runs.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * 手动更改音量
	 */
	public final void setVolume(float v){
		volume=v;
		// The volume is applied immediately only after startPlayback has run; before that it is
		// stored and used when playback starts.
		if(mediaPlayer !=null && playing )
		{
			mediaPlayer.setVolume(volume, volume);
		}
	}
	
	/**
	 * 用纹理ID创建SurfaceTexture, 并设置给播放器.
	 */
	protected final void setTextureId(int texId) {
		surfaceTexture = new SurfaceTexture(texId);
		surfaceTexture.setOnFrameAvailableListener(this);
		if(mediaPlayer !=null)
		{
			mediaPlayer.setSurface(new Surface(surfaceTexture));
		}
		// Clearing surfaceSet lets startPlayback start the player again for the new surface.
		surfaceSet.set(false);
	}
	
	/**
	 * 是否有新的帧可以渲染
	 */
	private AtomicBoolean hasNewFrame = new AtomicBoolean(false);

	/**
	 * 更新纹理, 并获取变换矩阵.
	 */
	protected final void updateTransform(float[] transformMatrix) {
		// Must run on the GL thread that owns the texture; it neither reads nor clears
		// hasNewFrame.
		if (this.surfaceTexture != null) { 

			this.surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(transformMatrix);
		}
	}

	/**
	 * 是否有新的帧.
	 */
	public final boolean hasNewFrameAvailable() {
		return hasNewFrame.get();
	}

	protected final MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	protected final void startPlayback() {
		synchronized (this.playLock) {
			
			// Starts at most once for each setTextureId call.
			if ((!surfaceSet.get()) && mediaPlayer != null) {
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.start();
				surfaceSet.set(true);
				playing = true;
			}
		}
	}

	@Override
	public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
		hasNewFrame.set(true);
		// requestFrame fires only for the first frame.
		if (!firstFrameReceived && callback != null) {
			firstFrameReceived = true;
			callback.requestFrame();
		}
	}
	@Override
	public final void release() {
		running.set(false);
		// The MediaPlayer is stopped and released on the executor, not on the calling thread.
		TaskExecutor.getInstance().submit(new VideoPlayerReleaser(this));
		
		synchronized (VideoPlayerObject.loadedPaths) {
			// A copy was never added to the list, so its path is handed to TaskExecutor.postLog
			// instead; an original path is removed so that a later player can open it without
			// copying.
			if (pathCopied) {
				TaskExecutor.getInstance().postLog(sourcePath);
				pathCopied = false;
			} else {
				if (VideoPlayerObject.loadedPaths.contains(sourcePath)) {
					VideoPlayerObject.loadedPaths.remove(sourcePath);
				}
			}
		}
	}
}
