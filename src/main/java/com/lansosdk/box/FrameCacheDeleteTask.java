/*
 * Deletes each cached frame file and drops the list; GifFrameCache submits this task when decoding
 * ends after stop() has cleared the decoding flag.
 */
package com.lansosdk.box;

/**
 *
 * 删除缓存任务,如果当前不是解码状态,且有缓存,则删除;
 */
final class FrameCacheDeleteTask implements Runnable {
    private GifFrameCache loader;

    FrameCacheDeleteTask(GifFrameCache loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        for(int i=0;i<loader.frames.size();i++){
            FileUtils.deleteFile( loader.frames.get(i).path );
        }
        loader.frames = null;
    }
}
