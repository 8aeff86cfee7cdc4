/*
 * Decodes the source video on a background thread and passes its frames, as cropped NV12 byte
 * arrays in FrameBufferEntry objects, through a bounded queue to a consumer on another thread. The
 * consumer reads the head with pollFrame and removes it with releaseFrame, which frees a slot for
 * the decoder thread. Looping, cut range and crop are read by run, so they should be set before
 * start. Each pass opens a fresh VideoReader over the cut range, and release stops the thread and
 * empties the queue.
 */
package com.lansosdk.box;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 在后台线程解码视频(VideoReader), 把YUV420(NV12)帧放进一个小队列:
 * pollFrame()取队首(不移除), releaseFrame()移除它. 可截取时间段, 循环, 裁剪画面.
 */
public class VideoFrameReader implements Runnable {

    /**
     * Capacity of the queue: at most three decoded frames wait ahead of the consumer before the
     * decode thread stalls.
     */
    private static final int QUEUE_SIZE = 3;

    /** 画面的旋转角度, 放在每帧的flags中. */
    public int rotation;
    /** 图层开始的时间(相对时间戳的起点). */
    public long startTime;
    public volatile boolean started;

    private final AudioSource2 source;
    private final ArrayBlockingQueue<FrameBufferEntry> frames = new ArrayBlockingQueue<>(QUEUE_SIZE);
    /**
     * Set by the decode thread when it finishes, or by release; isEnd also needs the queue to be
     * empty.
     */
    private volatile boolean end;
    /**
     * Cleared by release or by an interrupt; both the decode loop and the offer loop check it.
     */
    private volatile boolean running;
    private boolean looping;
    private long cutStartUs;
    /**
     * Long.MAX_VALUE means the frames run to the end of the file.
     */
    private long cutEndUs = Long.MAX_VALUE;
    private int cropX;
    private int cropY;
    private int cropWidth;
    private int cropHeight;
    private Thread thread;

    public VideoFrameReader(AudioSource2 source) {
        this.source = source;
        this.rotation = (int) source.vRotateAngle;
        this.cropWidth = source.vWidth;
        this.cropHeight = source.vHeight;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setRotateAngle(int angle) {
        this.rotation = angle;
    }

    public void setCutRange(long startUs, long endUs) {
        cutStartUs = Math.max(0, startUs);
        // A negative start becomes 0, and an end not after the start means no end:
        // setCutRange(2000000, 1000000) gives start 2 s and no end.
        cutEndUs = endUs > cutStartUs ? endUs : Long.MAX_VALUE;
    }

    /** 只输出视频画面中的这个区域(偶数对齐). */
    public void setCropRect(int x, int y, int width, int height) {
        // A rect that does not fit inside the source frame is ignored, and the previous crop
        // stays.
        if (width > 0 && height > 0 && x + width <= source.vWidth && y + height <= source.vHeight) {
            // Clearing the low bit rounds down to even, since NV12 keeps one UV pair per 2x2
            // block: x 5 becomes 4, and width 101 becomes 100.
            cropX = x & ~1;
            cropY = y & ~1;
            cropWidth = width & ~1;
            cropHeight = height & ~1;
        }
    }

    public int getWidth() {
        return cropWidth;
    }

    public int getHeight() {
        return cropHeight;
    }

    /**
     * Synchronized with the block in release, so only one thread is created; start can run again
     * after release clears the thread.
     */
    public synchronized void start() {
        if (thread == null) {
            started = true;
            running = true;
            thread = new Thread(this, "VideoFrameReader");
            thread.start();
        }
    }

    @Override
    public void run() {
        int width = source.vWidth;
        int height = source.vHeight;
        // Full luma plane plus a half-size plane of interleaved UV: 1920x1080 needs 3,110,400
        // bytes.
        byte[] decoded = new byte[width * height * 3 / 2];
        int index = 0;
        do {
            // Each pass restarts decoding at the cut start; index keeps counting across passes.
            VideoReader reader = new VideoReader(source.filePath, width, height, source.vPixelFmt == null);
            reader.setRange(cutStartUs, cutEndUs);
            reader.prepare(decoded);
            long last = -1;
            while (running && !reader.isEnd()) {
                long pts = reader.decodeFrame(decoded);
                if (pts < 0) {
                    break;
                }
                // Records whether this pass produced a frame; a pass with none ends the looping,
                // so an empty range is not reopened again and again.
                last = pts;
                // crop always returns a new array, so the entry does not share the buffer that the
                // next decode overwrites.
                FrameBufferEntry entry = new FrameBufferEntry(index++, crop(decoded, width, height));
                // Relative to the cut start: a frame at 3.5 s with a 2 s cut start gets 1.5 s.
                entry.timestamp = pts - cutStartUs;
                entry.flags = rotation;
                try {
                    // Each try waits 20 ms, so release is seen within about that time even while
                    // the queue is full.
                    while (running && !frames.offer(entry, 20, TimeUnit.MILLISECONDS)) {
                        // the layer has not taken the earlier frames yet
                    }
                } catch (InterruptedException e) {
                    running = false;
                }
            }
            reader.release();
            if (last < 0) {
                break;
            }
        } while (running && looping);
        // isEnd stays false until the consumer drains the remaining frames.
        end = true;
    }

    /** NV12 的裁剪. */
    private byte[] crop(byte[] nv12, int width, int height) {
        if (cropWidth == width && cropHeight == height) {
            return nv12.clone();
        }
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        for (int row = 0; row < cropHeight; row++) {
            // Luma row r of the crop starts at (cropY + r) * width + cropX in the source.
            System.arraycopy(nv12, (cropY + row) * width + cropX, out, row * cropWidth, cropWidth);
        }
        int uv = width * height;
        int outUv = cropWidth * cropHeight;
        for (int row = 0; row < cropHeight / 2; row++) {
            // The chroma plane starts after width*height luma bytes and has half the rows; each
            // row still holds cropWidth bytes of U,V pairs, and an even cropX keeps the pairs
            // aligned.
            System.arraycopy(nv12, uv + (cropY / 2 + row) * width + cropX, out, outUv + row * cropWidth, cropWidth);
        }
        return out;
    }

    /** 是否解码完, 队列中也没有帧了. */
    public boolean isEnd() {
        return end && frames.isEmpty();
    }

    public FrameBufferEntry pollFrame() {
        // Leaves the entry in the queue, so repeated calls return the same frame until
        // releaseFrame; null when empty.
        return frames.peek();
    }

    public void releaseFrame() {
        frames.poll();
    }

    public void release() {
        // Cleared first so the decode and offer loops exit before the join.
        running = false;
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null) {
            try {
                // Waits at most one second for the decode thread.
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        frames.clear();
        // Makes isEnd true at once, since the queue was just cleared.
        end = true;
    }
}
