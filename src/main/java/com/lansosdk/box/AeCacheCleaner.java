/*
 * Deletes the cache files of an AeFrameCache when run as a task, deleting once for each run of
 * entries that share a path.
 */
package com.lansosdk.box;

/**
 * Deletes the cache files written by an AeFrameCache.
 */
final class AeCacheCleaner implements Runnable {
	private AeFrameCache frameCache;

	AeCacheCleaner(AeFrameCache cache) {
		frameCache = cache;
	}	
	@Override
	public final void run() {		
		String existPath=null;		
		for(int i=0;i<frameCache.segments.size();i++){
			// Skips entries that name the file just deleted.
			if(existPath==null || !existPath.equalsIgnoreCase(frameCache.segments.get(i).path)){
				FileUtils.deleteFile(frameCache.segments.get(i).path);					
				existPath=frameCache.segments.get(i).path;
			}
		}					
	}
}
