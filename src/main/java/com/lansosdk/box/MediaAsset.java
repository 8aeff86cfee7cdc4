/*
 * Opens a media file by path. A RenderSource already cached by ExportStateManager is reused and
 * retained. Otherwise the file is probed with AudioSource2 and must pass duration and format
 * checks or the constructor throws. getAsset later obtains and retains a RenderSource on demand
 * when none was cached.
 */
package com.lansosdk.box;

import java.io.IOException;

import com.lansosdk.LanSongAe.parser.AeParser;

public final class MediaAsset {

	protected AudioSource2 mediaInfo;
	private RenderSource cachedAsset;

	private boolean closed = false;
	private String path;
	
	public MediaAsset(String path) throws IOException, LSOFileNotSupportException {
		cachedAsset = ExportStateManager.getInstance().findByPath(path);
		if (this.cachedAsset != null) {
			this.cachedAsset.retain();
			this.mediaInfo = this.cachedAsset.info;
		} else {
			this.mediaInfo = new AudioSource2(path);
			// Rejects the file if probing fails, if it has no video, or if the video duration is
			// not greater than 0 and at most 1800.
			if (!this.mediaInfo.prepare() || !this.mediaInfo.hasVideo() || !(mediaInfo.vDuration > 0.0F) ||
					!(mediaInfo.vDuration <= 1800.0F)) {
				throw new IOException(( "LSOAsset ERROR. input file error. media Info :" + mediaInfo));
			}

			// path is set only on this uncached branch.
			this.path=path;
 
				// The file must also pass AeParser.isSupported and
				// MediaUtils.supportsHardwareCodec; failing either check throws
				// LSOFileNotSupportException.
				if(AeParser.isSupported(this.path)){

					if(!MediaUtils.supportsHardwareCodec(this.path)){
						throw new LSOFileNotSupportException("LSOAsset error.ExtHWBefore not support.. info is : " + mediaInfo.toString());	
					} 
					
				}else{
					throw new LSOFileNotSupportException("LSOAsset error.ExtHWBefore not support.. info is : " + mediaInfo.toString());
				}
				
		}
	}

	public final int getWidth() { return this.mediaInfo.getWidth(); }
 
	public final int getHeight() { return this.mediaInfo.getHeight();  }
	

	public final long getDuration() { return this.mediaInfo.getDurationUs(); }

	protected final RenderSource getAsset() {
		// A cached asset was already retained in the constructor, so each instance retains at most
		// once.
		if (this.cachedAsset == null) {
			this.cachedAsset = ExportStateManager.getInstance().obtain(this.mediaInfo);
			this.cachedAsset.retain();
		}
		return this.cachedAsset;
	}
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		 
	}

 
}
