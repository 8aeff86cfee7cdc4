package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A layer the app draws into through a Surface (for example a player of its own): the frames
 * land on an external texture and are drawn into the composition like any layer. Each new frame
 * asks the render thread, when one is given, for a redraw.
 */
public final class CameraSurfaceLayer extends LSOCamLayer {
    private final Object initLock = new Object();
    private final int width;
    private final int height;
    private final CameraRenderHandler renderHandler;
    private volatile boolean ready = false;
    private final int[] textureIds = new int[1];
    private final float[] transformMatrix = new float[16];
    private final GlVertexBuffer vertices = new GlVertexBuffer(GlConstants.FULL_RECTANGLE);
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private GlFilterRenderer displayFilter;
    private FrameBuffer target;
    private GeometryBuffer drawer;

    public CameraSurfaceLayer(int width, int height, CameraRenderHandler handler) {
        super(7);
        this.width = width;
        this.height = height;
        this.renderHandler = handler;
        // Long.MAX_VALUE as length: the layer never runs out.
        setOriginalInfo(null, width, height, Long.MAX_VALUE);
    }

    @Override
    protected final int initialize() {
        super.initialize();
        synchronized (initLock) {
            // GL objects are made once; a later initialize only marks the layer ready again and
            // wakes waiters.
            if (surfaceTexture == null) {
                textureIds[0] = TextureFactory.createTexture();
                surfaceTexture = new SurfaceTexture(textureIds[0]);
                // Sets the size of the buffers the producer draws into, so frames arrive at the
                // layer's size.
                surfaceTexture.setDefaultBufferSize(width, height);
                // Runs off the GL thread and only asks for a redraw; the texture is updated in
                // prepareFrame.
                surfaceTexture.setOnFrameAvailableListener(st -> {
                    if (renderHandler != null) {
                        renderHandler.requestFrame();
                    }
                });
                surface = new Surface(surfaceTexture);
                drawer = new GeometryBuffer();
                // Sized to the composition as known at initialize time.
                target = new FrameBuffer(compWidth, compHeight);
                displayFilter = new GlFilterRenderer(vertices);
                displayFilter.setScale(1.0f, 1.0f);
                displayFilter.setSize(compWidth, compHeight);
                displayFilter.setPosition(compWidth / 2.0f, compHeight / 2.0f);
            }
            ready = true;
            initLock.notifyAll();
        }
        return 0;
    }

    /** Waits up to 500 ms for the render thread to set the layer up; false on timeout. */
    @Override
    protected final boolean shouldRender() {
        synchronized (initLock) {
            if (!ready) {
                try {
                    // A single timed wait: on timeout or an early wakeup, the current ready value
                    // is returned.
                    initLock.wait(500);
                } catch (InterruptedException e) {
                    LSOLog.e("surface layer init timeout...");
                }
            }
            return ready;
        }
    }

    /** The Surface to draw into; null until the render thread has set the layer up. */
    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    protected final void prepareFrame() {
        synchronized (initLock) {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
                // The producer's transform is applied when drawing, so its orientation and crop
                // carry into the target.
                surfaceTexture.getTransformMatrix(transformMatrix);
                target.bind();
                displayFilter.draw(drawer, textureIds[0], transformMatrix);
                // Rebinds the default framebuffer, so later drawing does not land in target.
                GlUtils.bindFrameBuffer(0);
                // The copied frame becomes the input of the parent's filters and placement.
                setTextureId(target.getTextureId());
            }
        }
        super.prepareFrame();
    }

    @Override
    protected final void releaseResources() {
        super.releaseResources();
        synchronized (initLock) {
            // Cleared so shouldRender waits again until the next initialize.
            ready = false;
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            // 0 marks no texture, so a second release deletes nothing.
            if (textureIds[0] > 0) {
                GlUtils.deleteTextures(1, textureIds);
                textureIds[0] = 0;
            }
            if (target != null) {
                target.release();
                target = null;
            }
            displayFilter = null;
        }
    }
}
