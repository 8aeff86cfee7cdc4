/*
 * Deletes every cached GIF frame file under the cache's frame lock and nulls the list; after that,
 * the decoder stops adding new frames.
 */
package com.lansosdk.box;

/**
 *
 * 清理缓存任务;
 */
final class FrameCacheClearTask implements Runnable {
    private GifFrameCache loader;

    FrameCacheClearTask(GifFrameCache loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        synchronized (loader.frameLock){
            // The list is null when an earlier clear or delete task has already run.
            if ( loader.frames !=null) {
                for(int i=0;i<loader.frames.size();i++){
                    FileUtils.deleteFile( loader.frames.get(i).path );
                }
                loader.frames = null;
            }
        }
        loader.frames = null;
    }
}
