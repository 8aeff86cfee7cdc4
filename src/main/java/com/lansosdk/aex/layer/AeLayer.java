package com.lansosdk.aex.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.aex.LSOAexOption;
import com.lansosdk.aex.model.layer.AeFrameData;
import com.lansosdk.aex.model.layer.Layer;
import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.BitmapAsset;
import com.lansosdk.box.VideoLayer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What one template layer shows and where: the template's own picture (or drawn text) in bitmap,
 * or the picture or video that replaced it, and its transform for each template frame.
 * durationUs / frameCount is one frame period, so currentTimeUs / durationUs * frameCount is the
 * template frame at a composition time.
 */
public class AeLayer {
    public final String filePath;
    public final int width;
    public final int height;
    public final long startTimeUs;
    public final long durationUs;
    public final long imageDurationUs;
    /**
     * For 3,000,000 us over 90 frames, one frame lasts 33,333 us, and a time of 1,500,000 us is
     * frame 45.
     */
    public final int frameCount;

    public Bitmap bitmap;
    public BitmapAsset imageSource;
    public AudioSource2 videoSource;
    public LSOAexOption config = new LSOAexOption();

    private final int firstFrame;
    private final List<AeFrameData> frames;
    private final AtomicBoolean changed = new AtomicBoolean(false);
    private volatile boolean stopped = false;
    private Bitmap pendingBitmap;
    private VideoLayer videoReader;
    private VideoLayer staleReader;

    public AeLayer(Layer layer) {
        if (layer.asset != null) {
            filePath = layer.asset.path;
            width = layer.asset.width;
            height = layer.asset.height;
            // The template's own picture is decoded once, here. A null path leaves bitmap null and
            // isBitmap false.
            bitmap = (filePath != null) ? BitmapFactory.decodeFile(filePath) : null;
        } else {
            filePath = null;
            width = (layer.style != null) ? layer.style.width : 0;
            // A text layer gets its text drawn at the style's size. Without a style the layer is 0
            // by 0 and has no bitmap.
            height = (layer.style != null) ? (int) layer.style.height : 0;
            bitmap = (layer.style != null) ? layer.style.drawText(layer.style.text) : null;
        }
        startTimeUs = layer.startTimeUs;
        durationUs = layer.durationUs;
        imageDurationUs = layer.durationUs;
        frameCount = layer.getFrameCount();
        firstFrame = layer.inFrame;
        frames = layer.frames;
    }

    /**
     * The transform at a template frame: null before the layer's first frame, the invisible end
     * entry from its out frame on.
     */
    public final AeFrameData getFrameData(int frame) {
        if (frame < firstFrame || frames.isEmpty()) {
            return null;
        }
        // The list starts at firstFrame, so its index is frame - firstFrame. Later frames take the
        // last entry, which is invisible.
        return frames.get(Math.min(frame - firstFrame, frames.size() - 1));
    }

    /** True while the layer shows the template's own bitmap: nothing replaced it. */
    public final boolean isBitmap() {
        return imageSource == null && videoSource == null && bitmap != null;
    }

    public final boolean isActive() {
        return !stopped;
    }

    public final boolean needsUpdate() {
        return changed.get();
    }

    /**
     * Takes a changed content on the rendering thread: a new text bitmap, and the release of a
     * replaced video's reader.
     */
    public final void update() {
        // The flag is cleared before taking the lock. A change made while update runs sets it
        // again and is taken on the next call, not lost.
        changed.set(false);
        synchronized (this) {
            if (pendingBitmap != null) {
                bitmap = pendingBitmap;
                pendingBitmap = null;
            }
            if (staleReader != null) {
                // The replaced reader is released here on the rendering thread, not by the caller
                // of setContent.
                staleReader.release();
                staleReader = null;
            }
        }
        stopped = false;
    }

    /** The replacing picture, or else the layer's own bitmap. */
    public final Bitmap getBitmap() {
        // Read once, so a concurrent setContent cannot turn it null between the test and the use.
        BitmapAsset asset = imageSource;
        return (asset != null) ? asset.getBitmap() : bitmap;
    }

    /**
     * The texture of the replacing video at a time from the layer's start; a video shorter than
     * the layer starts again from its beginning. -1 without a video.
     */
    public final int updateVideoTexture(long timeUs) {
        VideoLayer reader;
        synchronized (this) {
            AudioSource2 source = videoSource;
            if (source == null) {
                return -1;
            }
            // The reader is made on first use and covers the whole source, looping.
            if (videoReader == null) {
                videoReader = new VideoLayer(source);
                videoReader.setCutRange(0, source.getDurationUs());
                videoReader.setLooping(true);
            }
            reader = videoReader;
        }
        // Decoding happens outside the lock, so setContent and stop do not wait on it. Negative
        // times read the first frame.
        return reader.getFrameAt(Math.max(0, timeUs));
    }

    /** Frames are pulled by time in updateVideoTexture, so there is nothing to hold here. */
    public final void pause() {
    }

    public final void suspend() {
    }

    /** Ends the video reading; the layer counts as inactive until its content changes. */
    public final void stop() {
        // Set first, so isActive is already false while the reader is released.
        stopped = true;
        synchronized (this) {
            if (videoReader != null) {
                videoReader.release();
                videoReader = null;
            }
        }
    }

    protected final synchronized void setContent(BitmapAsset image, AudioSource2 video, LSOAexOption option) {
        imageSource = image;
        videoSource = video;
        if (option != null) {
            // A null option keeps the current one, so the fit chosen last stays in force.
            config = option;
        }
        // The old reader is kept for update to release, rather than being released on this thread.
        if (videoReader != null) {
            staleReader = videoReader;
            videoReader = null;
        }
        changed.set(true);
    }

    protected final synchronized void setPendingBitmap(Bitmap bmp) {
        pendingBitmap = bmp;
        changed.set(true);
    }
}
