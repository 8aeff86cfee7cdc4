package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * The base of the engine's views: a FrameLayout around one TextureView the render thread draws
 * into. The view's create listener runs (through CreateListenerTask) once the texture is there;
 * later surface changes and resumes go to refreshRender, a lost surface to releaseRender.
 */
public class LSOFrameLayout extends FrameLayout {

    /** Told the new size of the texture instead of refreshRender, when set. */
    public interface OnTextureSizeListener {
        void onTextureUpdate(int width, int height);
    }

    /** Told each frame the texture shows. */
    public interface OnTextureUpdateListener {
        void onTextureUpdate();
    }

    SurfaceTexture surfaceTexture;
    boolean surfaceAvailable;
    int viewWidth;
    int viewHeight;
    OnCreateListener onCreateListener;
    OnTextureSizeListener textureSizeListener;
    OnTextureUpdateListener textureUpdateListener;

    protected final TextureView textureView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnResumeListener onResumeListener;
    private boolean created;
    private boolean timerRunning;

    public LSOFrameLayout(Context context) {
        this(context, null);
    }

    public LSOFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new FrameTextureListener(this, (byte) 0));
        textureView.setOnTouchListener(new TextureTouchListener(this));
        // The texture fills the view until setCompositionSize letterboxes it.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Sizes the texture to the largest rect of the composition's aspect ratio inside this view
     * (the composition's own size while the view isn't laid out yet).
     */
    protected final void setCompositionSize(int compWidth, int compHeight) {
        // For a 1080x1920 view and a 1280x720 composition, the texture becomes 1080x607, centred.
        int w = getWidth() > 0 ? getWidth() : compWidth;
        int h = getHeight() > 0 ? getHeight() : compHeight;
        // A size of zero or below leaves the layout as it was.
        if (compWidth > 0 && compHeight > 0 && w > 0 && h > 0) {
            // The products are done in long, so large sizes cannot overflow int.
            if ((long) compWidth * h > (long) w * compHeight) {
                h = (int) ((long) w * compHeight / compWidth);
            } else {
                w = (int) ((long) h * compWidth / compHeight);
            }
            textureView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
        }
    }

    /** Asks for the create listener; it runs at once when the surface is already there. */
    protected final void createAsync(OnCreateListener listener) {
        onCreateListener = listener;
        // Resetting this lets a new create listener run even after an earlier one did.
        created = false;
        refreshRender();
    }

    /** Asks for the resume listener; it runs once the view is created and its surface is there. */
    protected final void resumeAsync(OnResumeListener listener) {
        onResumeListener = listener;
        refreshRender();
    }

    protected final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    protected final boolean isSurfaceAvailable() {
        return surfaceAvailable;
    }

    /** The width of the drawn texture. */
    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /** The surface came or changed: create once, then hand the surface on and resume. */
    void refreshRender() {
        if (!surfaceAvailable) {
            return;
        }
        if (onCreateListener != null && !created) {
            // This is set before onSurfaceReady, so a false return still counts as created and the
            // create listener is not retried.
            created = true;
            if (onSurfaceReady(surfaceTexture, viewWidth, viewHeight)) {
                postToMain(new CreateListenerTask(this));
            }
        } else if (created && (timerRunning || onResumeListener != null)) {
            onSurfaceReady(surfaceTexture, viewWidth, viewHeight);
            startTimerTask();
        }
    }

    /** The surface is gone. */
    void releaseRender() {
        onSurfaceLost();
    }

    /** Runs after the create listener and on each new surface: resume listeners are delivered. */
    void startTimerTask() {
        // While this is set, later surface changes rebind the render thread even with no resume
        // listener pending.
        timerRunning = true;
        deliverResume();
    }

    void closeTimerTask() {
        timerRunning = false;
    }

    private void deliverResume() {
        final OnResumeListener listener = onResumeListener;
        // It is cleared before posting, so each resume listener runs only once.
        onResumeListener = null;
        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onResume();
                }
            });
        }
    }

    /** Runs a task on the main thread, whether or not the view is attached yet. */
    protected final void postToMain(Runnable task) {
        // A Handler on the main looper posts even before the view is attached, when View.post
        // would queue the task.
        mainHandler.post(task);
    }

    /**
     * The surface is there (first time or again): the subclass starts or rebinds its render
     * thread. Returning false on the first call keeps the create listener from running.
     */
    protected boolean onSurfaceReady(SurfaceTexture surface, int width, int height) {
        return true;
    }

    protected void onSurfaceLost() {
    }

    /** Touches on the texture; true consumes them. */
    protected boolean onTextureViewTouchEvent(MotionEvent event) {
        return false;
    }
}
