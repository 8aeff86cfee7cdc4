package com.lansosdk.box;

import com.lansosdk.LanSongAe.parser.AeParser;

/**
 * An MV clip: a colour video and a mask video read together into RGBA frames, the mask giving
 * the alpha. Frames are read by time through the engine's native decoder.
 */
public class FrameProvider {
    public final String filePath;
    public final int width;
    public final int height;
    private final String maskPath;
    private final AudioSource2 info;
    private long videoHandle = 0;
    private long maskHandle = 0;
    private byte[] maskFrame;

    public FrameProvider(String videoPath, String maskPath) throws Exception {
        info = new AudioSource2(videoPath);
        // A file that can't be probed, or that has no picture size, fails here, so width and
        // height are always positive.
        if (!info.prepare() || info.getWidth() <= 0 || info.getHeight() <= 0) {
            throw new Exception("FrameProvider: cannot read video " + videoPath);
        }
        this.filePath = videoPath;
        this.maskPath = maskPath;
        this.width = info.getWidth();
        this.height = info.getHeight();
    }

    public String getPath() {
        return filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDurationUs() {
        return info.getDurationUs();
    }

    public boolean hasAudio() {
        return info.hasAudio();
    }

    /** The clip's own sound is in the colour video; null when it has none. */
    public String getAudioPath() {
        return info.hasAudio() ? filePath : null;
    }

    public synchronized void prepare() {
        if (videoHandle == 0) {
            // Handles open lazily under the lock, so concurrent readFrame calls open each file
            // only once.
            videoHandle = LayerShader.fox1(filePath);
        }
        if (maskHandle == 0 && maskPath != null) {
            maskHandle = LayerShader.fox1(maskPath);
            // The mask buffer is RGBA at the colour video's size: 1280x720 gives 3686400 bytes.
            maskFrame = new byte[width * height << 2];
        }
    }

    public void start() {
        prepare();
    }

    /** Fills out (width*height*4 bytes) with the frame at timeUs, wrapped into the clip length. */
    public synchronized void readFrame(long timeUs, byte[] out) {
        prepare();
        long d = getDurationUs();
        // Wraps the time. With a 5 s clip, 7 s reads the frame at 2 s. A duration of 0 always
        // reads time 0. A negative time stays negative under Java's %.
        long t = d > 0 ? timeUs % d : 0;
        AeParser.readFrame(videoHandle, t, out);
        if (maskHandle != 0) {
            AeParser.readFrame(maskHandle, t, maskFrame);
            // The mask's brightness (its red channel) becomes the picture's alpha.
            int n = Math.min(out.length, maskFrame.length) >> 2;
            for (int i = 0; i < n; i++) {
                // Byte 0 (red) of each mask pixel goes to byte 3 (alpha) of the same output pixel.
                out[(i << 2) + 3] = maskFrame[i << 2];
            }
        }
    }

    public synchronized void release() {
        if (videoHandle != 0) {
            // Handles are zeroed, so a second release does nothing and a later readFrame reopens
            // them through prepare().
            LayerShader.fox3(videoHandle);
            videoHandle = 0;
        }
        if (maskHandle != 0) {
            LayerShader.fox3(maskHandle);
            maskHandle = 0;
        }
    }
}
