/*
 * Decodes the video track of a file frame by frame into a caller's byte array, using
 * MediaExtractor and a MediaCodec that has no output surface. The order of calls is: construct,
 * optionally setRange, prepare, then decodeFrame until it returns -1, then release. Failures don't
 * throw, they mark the reader ended.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 视频逐帧解码到内存: 每次decodeFrame把下一帧的YUV数据拷到给出的数组中, 返回它的时间.
 */
public class VideoReader {

    /**
     * Each output dequeue waits 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Once all input is queued, up to 100 empty dequeues are allowed, about one second of waiting,
     * before the reader gives up.
     */
    private static final int MAX_IDLE_TRIES = 100;

    private final String path;
    private final int width;
    private final int height;
    private final boolean softwareOnly;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone;
    private boolean end;
    private long startUs;
    private long endUs = Long.MAX_VALUE;

    /**
     * @param softwareOnly 文件没有像素格式信息时为true(仍用系统的解码器)
     */
    public VideoReader(String path, int width, int height, boolean softwareOnly) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.softwareOnly = softwareOnly;
    }

    /** 只解码startUs到endUs之间的帧. */
    public void setRange(long startUs, long endUs) {
        this.startUs = Math.max(0, startUs);
        this.endUs = endUs > this.startUs ? endUs : Long.MAX_VALUE;
        // A non-null extractor means prepare already ran: seeking and flushing restart decoding at
        // the new start.
        if (extractor != null) {
            extractor.seekTo(this.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            decoder.flush();
            inputDone = false;
            end = false;
        }
    }

    /** 打开解码器; buffer是以后放帧数据的数组. */
    public void prepare(byte[] buffer) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int track = AudioVideoMuxer.selectTrack(extractor, "video/");
            // With no video track, decodeFrame returns -1 at once.
            if (track < 0) {
                end = true;
                return;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With no surface, output comes in ByteBuffers that decodeFrame copies out.
            decoder.configure(format, null, null, 0);
            decoder.start();
            // A new extractor already starts at the beginning; a sync-frame seek lands at or
            // before startUs.
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        } catch (Exception e) {
            end = true;
        }
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * @return 这一帧的时间(微秒); 结束或出错时返回-1, 之后isEnd()为true
     */
    public long decodeFrame(byte[] out) {
        int idle = 0;
        while (!end && idle < MAX_IDLE_TRIES) {
            try {
                if (!inputDone) {
                    // endUs is passed on, and the returned value is kept as inputDone.
                    inputDone = AudioTrackExtractor.queueNextSample(extractor, decoder, endUs);
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // A negative index means no frame is ready yet; it counts as idle only after input
                // is done.
                if (index >= 0) {
                    boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    long pts = info.presentationTimeUs;
                    // Frames before startUs come from the sync-frame seek and are decoded but
                    // skipped: with start 2.5 s and a key frame at 2.0 s, frames 2.0 to 2.4 s are
                    // not returned.
                    boolean frame = info.size > 0 && pts >= startUs;
                    if (frame) {
                        ByteBuffer data = decoder.getOutputBuffer(index);
                        data.position(info.offset);
                        // At most out.length bytes are copied.
                        data.get(out, 0, Math.min(out.length, info.size));
                    }
                    // The buffer goes back to the codec whether or not it was copied; false means
                    // it is not rendered to a surface.
                    decoder.releaseOutputBuffer(index, false);
                    // An end-of-stream buffer that also carries a frame still returns that frame,
                    // and the next call returns -1.
                    end = last;
                    if (frame) {
                        return pts;
                    }
                } else if (inputDone) {
                    idle++;
                }
            } catch (Exception e) {
                end = true;
            }
        }
        // Reached on end, on error or at the idle limit.
        end = true;
        return -1;
    }

    public void release() {
        AudioTrackExtractor.releaseQuietly(decoder, null);
        decoder = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        end = true;
    }
}
