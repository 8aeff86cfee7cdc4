package com.lansosdk.box;

/**
 * Holds one video frame: its pts in microseconds, a reference to buf with no copy made, the slice
 * given by offset and length, and a key-frame flag.
 */
public final class VideoSample {

	public long timestampUs;
	public byte[] data; 

	public boolean keyFrame;

	private int reserved = 0;
	private int flags = 0;
	
	private int bufferOffset;
	private int bufferLength;

	/**
	 * @param pts  frame的pts
	 * @param key  是否是关键帧
	 */
	public VideoSample(long pts, byte[] buf, int offset, int length, boolean key) {

		this.timestampUs = pts;
		this.data = buf;
		this.keyFrame = key;
		this.flags = 0;
		this.bufferOffset = offset;
		this.bufferLength = length;
	}
}
