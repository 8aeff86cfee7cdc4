/*
 * Background thread that pulls PCM chunks of sliceSize bytes from the native handle of an
 * AudioPlayer2. It appends each chunk to the player's cacheWriter and, while room remains, copies
 * it into pcmBuffer. When the loop ends it closes the handle and, under bufferLock, sets
 * sourcePath to the finished cache file, so fillSlice switches from memory reads to file reads.
 */
package com.lansosdk.box;

/**
 * decode the audio to pcm data, then write it to the player's buffer and cache file.
 */
final class AudioDecodeThread extends Thread {
    private AudioPlayer2 player;

    AudioDecodeThread(AudioPlayer2 player) {
        this.player = player;
    }

    public final void run() {
        byte[] chunk = new byte[player.sliceSize];
        int writePos = 0;
        /**
         *  解码直到EOS, 或者播放器停止运行;
         */
        while (!LayerShader2.foxA4(player.nativeHandle) && player.running.get()) {
            if(LayerShader2.foxA2(player.nativeHandle,-1L, chunk)>0){
                synchronized (player.bufferLock){
                    player.cacheWriter.append(chunk);
                    // A chunk is copied only if it fits whole; once pcmBuffer is full, later
                    // chunks reach the cache file only.
                    if (player.sliceSize + writePos <= player.pcmBuffer.length) {//内存大小不能太长,如果长度过大,则流缓存较好;
                        MediaUtils.copyBytes(chunk,0, player.pcmBuffer, writePos, player.sliceSize);
                        writePos += player.sliceSize;
                    }
                }
            }
        }
        LayerShader2.foxA3(player.nativeHandle);
        synchronized (player.bufferLock){
            player.sourcePath = player.cacheWriter.finish();
        }

        // Clearing decodeThread tells setUseProcessed, getOutputPath and release that there is no
        // decoder left to wait for.
        player.nativeHandle=0;
        player.decodeThread = null;
    }
}
