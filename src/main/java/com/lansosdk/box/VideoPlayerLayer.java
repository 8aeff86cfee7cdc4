/*
 * Plays a video file through a VideoPlayerObject into an external texture. Each frame is then
 * drawn into a composition-sized FrameBuffer, whose texture becomes the layer's texture.
 * initialize does the one-time setup and sets ready, and shouldRender blocks until then.
 * prepareFrame starts playback on its first call. onRelease pauses and remembers whether the
 * player was playing, and onReset resumes only in that case. prepareFrame and releaseResources
 * both lock on the layer, so GL objects are not freed in the middle of a draw.
 */
package com.lansosdk.box;

import android.media.MediaPlayer;

/**
 * Layer that draws the frames of a MediaPlayer.
 */
public final class VideoPlayerLayer extends LSOCamLayer {

    /**
     * Monitor for the ready flag that initialize sets and shouldRender waits on.
     */
    private Object readyLock = new Object();
    private VideoPlayerObject player = null;
    private GlFilterRenderer displayFilter = null;
    /**
     * Null until initialize allocates it; the player fills it on each updateTransform.
     */
    private float[] transformMatrix;
    private final GlVertexBuffer texture = new GlVertexBuffer(GlConstants.FULL_RECTANGLE);
    private int[] textureIds = new int[1];
    private volatile boolean ready = false;

    private FrameBuffer filter = null;
    private GeometryBuffer drawer = null;

    private boolean playerStarted = false;
    private boolean playerInitialized = false;

    private int width;
    private int height;
    private float volume = 1.0f;
    private boolean wasPlaying = false;
    private long durationUs;

    public VideoPlayerLayer(AudioSource2 info, PlayerCallback callback,float volume) {
        super(10);

        this.volume=volume;
        player = new VideoPlayerObject(info.filePath, callback,this.volume);
        width = info.getWidth();
        height = info.getHeight();
        durationUs = info.getDurationUs();
        super.setOriginalInfo(info.filePath, width, height, durationUs);
        setLooping(true);

        displayFilter = new GlFilterRenderer(texture);
    }

    @Override
    protected final void onPrepare() {
        if (player != null) {
            player.updateTransform(transformMatrix);
        }
    }

    @Override
    protected final int initialize() {
        super.initialize();
        // Repeat calls return early after super.initialize, so the player, texture and FrameBuffer
        // are created only once.
        if (playerInitialized) return 0;

        player.prepare();

        playerInitialized = true;
        // A scale type of NONE is replaced by CROP_FILL_COMPOSITION.
        if (scaleType == LSOScaleType.NONE) {
            setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        }

        drawer = new GeometryBuffer();
        transformMatrix = new float[16];
        textureIds[0] = TextureFactory.createTexture();
        // The player is given this texture, so its frames land where displayFilter reads them.
        player.setTextureId(textureIds[0]);

        filter = new FrameBuffer(compWidth, compHeight);
        displayFilter.setScale(1.0f, 1.0f);
        displayFilter.setSize(compWidth, compHeight);
        // The display quad covers the whole composition, centered at half its size; for example,
        // 1280x720 gives (640, 360).
        displayFilter.setPosition((compWidth / 2.0f), (compHeight / 2.0f));
        synchronized (readyLock) {
            // notifyAll wakes every thread blocked in shouldRender, not just one.
            ready = true;
            readyLock.notifyAll();
        }
        return 0;
    }

    @Override
    protected final boolean shouldRender() {
        // Waits until initialize has flagged the layer ready; returns false if the thread is
        // interrupted.
        synchronized (readyLock) {
                while(!ready){
                    try {
                         readyLock.wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt status that wait cleared before giving up.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                return true;
            }
    }

    @Override
    protected final void prepareFrame() {
        synchronized (this) {
            // Returns from the whole method, skipping super.prepareFrame, before initialize or
            // after releaseResources has cleared these fields.
            if (player == null || filter == null || displayFilter == null) { return; }

            if (!playerStarted) {
                player.startPlayback();
                playerStarted = true;
            }
            // Fetches the latest transform before drawing, so the frame is sampled with its own
            // matrix.
            player.updateTransform(transformMatrix);
            filter.scaleY = 1.0f;
            filter.scaleX = 1.0f;
            filter.bind();
            displayFilter.draw(drawer, textureIds[0], transformMatrix);
            GlUtils.bindFrameBuffer(0);
            // The layer's texture is the FrameBuffer copy, not the player's texture.
            setTextureId(filter.getTextureId());
        }
        super.prepareFrame();
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        if (player != null && player.getMediaPlayer() != null) {
            // Records the state before pausing, so onReset restarts only a player that was
            // actually playing.
            wasPlaying = player.getMediaPlayer().isPlaying();
            player.getMediaPlayer().pause();
        }
    }

    @Override
    protected final void onReset() {
        super.onReset();
        if (player != null && wasPlaying) {
            player.getMediaPlayer().start();
        }
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
        synchronized (this) {
            // Zeroing the id after deletion stops a second call from deleting it again.
            if (textureIds[0] > 0) {
                GlUtils.deleteTextures(1, textureIds);
                textureIds[0] = 0;
            }
            if (player != null) {
                player.release();
                player = null;
            }
            if (displayFilter != null) {
                displayFilter = null;
            }
            if (filter != null) {
                filter.release();
                filter = null;
            }
        }
    }

    public final boolean ensureColorAdjust() {
        // True once initialize has done its one-time setup.
        return playerInitialized;
    }

    public final MediaPlayer getMediaPlayer() {
        if (player != null) {
            return player.getMediaPlayer();
        }
        return null;
    }

    public final boolean isPlayerReady() {
        if (player != null) {
            // Reports whether the player has a new frame available; always false after release.
            return player.hasNewFrameAvailable();
        }
        return false;
    }

    @Override
    public final void setAudioVolume(float vol) {
        // The volume is stored even when no player exists.
        volume = vol;
        if (player != null) {
            player.setVolume(vol);
        }
    }
}
