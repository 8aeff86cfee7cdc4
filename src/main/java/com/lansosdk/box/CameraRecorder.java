/*
 * Records GL output to a video file. startRecording creates an AudioDataSink encoder writing to a
 * new path, wraps the encoder's input surface in an EglWindowSurface on the given EglCore, feeds
 * MicRecorder audio into the same sink and makes the surface current. After each drawn frame,
 * encodeFrame drains the encoder, stamps the frame with the elapsed time and swaps buffers.
 * stopRecording stops audio, drains and releases the encoder and the surface, and returns the
 * output path.
 */
package com.lansosdk.box;

final class CameraRecorder {
	private AudioDataSink recorder = null;
	private EglWindowSurface inputSurface = null;
	private String outputPath = null;
	private MicRecorder renderer = null;

	private int width;
	private int height;
	private boolean mirrored = false;
	private boolean recording = false;
	private long startTime = -1;
	private long lastDuration = -1;
	private long frameIntervalMs;

	public CameraRecorder(int w, int h, boolean mirrored) {
		this.width = w;
		this.height = h;
		this.mirrored = mirrored;
		this.frameIntervalMs = 40;
	}

	/**
	 * 录制时渲染,并返回录制的时间戳.
	 * @return
	 */
	public final long encodeFrame() {
		if (this.recording && this.inputSurface != null) {
			// The time is scaled by 1000 here and again at setPresentationTime, so a millisecond
			// clock gives durations in microseconds and stamps in nanoseconds; 40 ms after the
			// first frame, the duration is 40000 and the stamp 40000000.
			long currentTime=MediaUtils.currentTimeMillis()*1000;
			// The first encoded frame fixes the start time, so its duration is 0, which passes the
			// check against the initial -1.
			if(startTime==-1)
			{
				startTime=currentTime;
			}

			LayerShader.useScreenCoordinates();	//以屏幕坐标系系统录制

			this.recorder.drain();
			long duration=currentTime-startTime;
			// Durations must strictly increase; a frame with an equal or earlier time ends
			// recording and returns -1.
			if (duration > lastDuration) {
				lastDuration=duration;
				this.inputSurface.setPresentationTime(lastDuration*1000);
				this.inputSurface.swapBuffers();
				return lastDuration;
			} else {
				this.recording = false;

			}
		}
		return -1;
	}

	/**
	 * Builds the encoder only while recorder is null; a second call reuses the existing encoder
	 * and only makes its surface current again.
	 */
	public final boolean startRecording(EglCore eglHolder) {
		if (this.recorder == null) {
			if (this.recorder == null) {
				try {
					//初始化数据.
					this.startTime=-1;
					this.lastDuration=-1;
					this.outputPath = FileUtils.createVideoPath();
					// Bitrate is derived from the pixel count width * height.
					int targetBps = MediaUtils.getBitrate(width * height, 0);

					// 初始化编码器.
					this.recorder = new AudioDataSink();
					this.recorder.prepare(width, height, targetBps, 30, this.outputPath);

					// 初始化输入的surface.

					this.inputSurface = new EglWindowSurface(eglHolder, this.recorder.getInputSurface());
					// Audio capture and the encoder start only when the surface is valid.
					if (this.inputSurface.isValid()) {
						
						 this.renderer = new MicRecorder();
	            		this.recorder.prepareAudio();
	            		this.renderer.setDataSink(this.recorder);
	            		// A mirrored recorder captures the microphone at volume 0, while any other
	            		// recorder uses 1.
	            		this.renderer.setVolume(mirrored ? 0.0f : 1.0f);
	            		this.renderer.startCapture();
	            		this.recorder.start();
					}
				} catch (Exception e) {
					LSOLog.e("camera setup recorder error.", e);
					// On failure, both the encoder and the surface are released and cleared, so
					// the null check below returns false.
					if (this.recorder != null) {
						try {
							this.recorder.release();
						} catch (Exception ignored) {
							ignored.printStackTrace();
							this.recorder = null;
						}
						this.recorder = null;
					}
					if (this.inputSurface != null) {
						this.inputSurface.release();
						this.inputSurface = null;
					}
				}
			}
		 }
		

		// If setup failed, inputSurface is null and recording cannot start.
		if (this.inputSurface == null) {
			return false;
		}
		this.inputSurface.makeCurrent();
		GlViewport.set(width, height);
		// The viewport is set to the encoder size and cleared to transparent black before the
		// first frame.
		LayerShader.clear(0.0f, 0.0f, 0f, 0.0f, 1);
		this.recording = true;
		return true;
	}

	public final long getRecordedDuration() {
		return lastDuration;
	}

	/**
	 * The segment's file: the recording is finished first, so the file is complete.
	 */
	public final String getFilePath() {
		// Calling this ends the recording session, so the returned file is complete.
		return stopRecording();
	}

	public final long getDurationUs() {
		return lastDuration;
	}

	public final String stopRecording() {

		// Audio is stopped first so that no samples reach the sink after it has been released.
		if (this.renderer != null) {
			this.renderer.stopCapture();
			this.renderer.release();
			this.renderer = null;
		}

		if (this.recorder != null) {
			this.recorder.drain();
			try {
				this.recorder.release();
			} catch (Exception e) {
				e.printStackTrace();
				this.recorder = null;
			}

			this.recorder = null;
		}

		if (this.inputSurface != null) {
			this.inputSurface.release();
			this.inputSurface = null;
		}
		// outputPath is not cleared, so repeated calls return the same path; it is null if
		// recording never started.
		return this.outputPath;
	}
}
