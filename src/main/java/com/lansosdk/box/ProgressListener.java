/*
 * Playback listener LayerManager2 hands to each layer; reports current and total time.
 */
package com.lansosdk.box;

public interface ProgressListener {
	public void onProgress(long curUs, long totalUs);
}
