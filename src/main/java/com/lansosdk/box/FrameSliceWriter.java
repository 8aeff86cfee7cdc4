/*
 * Decodes a video file to the end on a DecodeTaskQueue worker and appends frames to a SliceCache
 * on disk, at least 40 ms apart. It also hands roughly one frame per second to a SampleWriter.
 * readFrameAt later serves frames from that cache by time. running is set at construction, and
 * stop or release clear it to abort. finished becomes true only when decoding reached the end with
 * running still set. Either outcome fires the completion callback.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongAe.parser.AeParser;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class FrameSliceWriter implements Runnable {
    private String filePath;
    private SliceCache cache;
    private SampleWriter writer;
    private byte[] frameBuffer = null;

    private long minIntervalUs = 40 * 1000;
    private long lastWrittenUs = -1;
    /**
     * Shared across all writers; this class only ever decrements it, with a floor of 0.
     */
    public static AtomicInteger activeCount = new AtomicInteger(0);

    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean finished = new AtomicBoolean(false);
    private long nextSliceUs = -1;

    private long sliceIntervalUs = 1 * 1000 * 1000;

    private AtomicBoolean paused = new AtomicBoolean(false);
    private CompletionCallback listener;

    private static void decrementActive() {
        int value = activeCount.get() - 1;
        if (value < 0) {
            value = 0;
        }
        activeCount.set(value);
    }

    public final void pause() {
        paused.set(true);
    }

    /**
     * 监听缓存是否完成.
     */
    public final void setCallback(CompletionCallback cb) {
        listener = cb;
    }

    public final void setListener(FrameCallback cb) {
        if (writer != null) {
            writer.setListener(cb);
        }
    }

    /**
     * Returns false once an abort has discarded the cache.
     */
    public final synchronized boolean readFrameAt(byte[] buffer, long time) {
        return (cache != null) && cache.readFrameAt(buffer, time);
    }

    public final void resume() {
        paused.set(false);
    }

    public final boolean isFinished() {
        return finished.get();
    }

    public final long getLastWrittenUs() {
        return lastWrittenUs;
    }

    public final void stop() {
        running.set(false);
    }

    public final void release() {
        // While a run is active this only clears running; run() itself then deletes the cache
        // files and releases the writer.
        if (!running.get()) {
            if (cache != null) {
                cache.clearFiles();
                cache = null;
            }
            if (writer != null) {
                writer.release();
                writer = null;
            }
            frameBuffer = null;
        } else {
            running.set(false);
        }
    }

    @Override
    public final void run() {
        try {
            writer.prepare();
            // Opens a decoder handle on the file; it is closed with fox3 after the loop.
            long decoder = LayerShader.fox1(filePath);
            paused.set(false);
            while (true) {
                // The loop ends when fox4 reports true for the handle or when stop or release
                // clears running.
                if (LayerShader.fox4(decoder) || !running.get()) {
                    break;
                }
                if (paused.get()) {
                    // While paused the loop sleeps in 10 ms steps without decoding.
                    MediaUtils.sleep(10);
                    continue;
                }
                long pts = AeParser.decodeFrame(decoder, -1L, frameBuffer);
                // A negative pts means no frame came out this pass, so nothing is cached or
                // written.
                if (pts >= 0) {
                    // Frames closer than 40 ms to the last cached one are skipped. For pts 0,
                    // 20000 and 40000, only 0 and 40000 are cached.
                    if (lastWrittenUs == -1 || pts >= lastWrittenUs + minIntervalUs) {
                        cache.appendFrame(frameBuffer, pts);
                        lastWrittenUs = pts;
                    }

                    // 每隔一秒写一帧到writer.
                    if (nextSliceUs == -1 || pts >= nextSliceUs) {
                        writer.writeFrame(frameBuffer);
                        nextSliceUs += sliceIntervalUs;
                    }
                }
            }

            LayerShader.fox3(decoder);
            LSOLog.d("save slice f28 lastDecodePtsUs:" + lastWrittenUs);
            // On an abort the cache files are deleted and finished stays false. On completion the
            // cache file is only closed so it can still be read, and finished is set true.
            if (!running.get()) {
                cache.clearFiles();
                writer.release();

                cache = null;
                writer = null;
                frameBuffer = null;
                finished.set(false);
            } else {
                cache.release();
                writer.finish();
                finished.set(true);
            }

            if (listener != null) {
                listener.onCompleted();
            }

            running.set(false);
        } catch (Exception ex) {
            LSOLog.e(getClass().getName() + " run is error!!!", ex);
            // Cleans up as a stopped run does: release() deletes the cache files once not running.
            running.set(false);
            // With running already cleared, release deletes the cache files and frees the writer
            // at once.
            release();
            finished.set(false);
            if (listener != null) {
                listener.onCompleted();
            }
        } finally {
            // Runs on every exit path, including aborts and exceptions.
            decrementActive();
            MediaUtils.sleep(10);
            LayerShader.releaseContext();
        }
    }

    public FrameSliceWriter(AudioSource2 source) {
        int i = source.vWidth;
        int j = source.vHeight;
        filePath = source.filePath;

        cache = new SliceCache(i, j);
        // Holds width*height*3/2 bytes; 1280x720 gives 1382400.
        frameBuffer = MediaUtils.allocateBuffer(i * j * 3 / 2);
        int angle = (int) source.vRotateAngle;
        // Set here so a queued writer decodes when the queue runs it. A stop before then makes run
        // leave the loop at once.
        running.set(true);
        writer = new SampleWriter(i, j, angle);
    }
}
