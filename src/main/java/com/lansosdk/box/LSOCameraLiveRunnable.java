/*
 * Runs a camera compositor on its own render thread. start launches run, which builds an EGL
 * context on the display SurfaceTexture, creates the camera layer and a handler, and then loops.
 * Public setters called from other threads only stage layers into three LayerGroups (background,
 * above-background, foreground) or into pending surface fields, and then ask the handler to
 * render. The render thread applies those staged changes in updateLayersAndDraw and
 * handleSurfaceChange. drawFrame stacks background, above-background, the layer list and
 * foreground onto the window surface, and can render the same stack offscreen to deliver a
 * picture.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOCameraLiveRunnable extends LSOCameraRunnableCallback implements Runnable {

    /**
     * Static, so it is shared by every instance. It is false from the moment a render thread
     * enters run until that thread's cleanup finishes, and start polls it so a new thread does not
     * overlap one that is still tearing down.
     */
    private static AtomicBoolean released = new AtomicBoolean(true);
    /**
     * Created on the render thread inside run. It is also added to the layers list, so it is drawn
     * between the above-background and foreground groups.
     */
    CameraPreviewLayer cameraLayer;                    //相机图层
    EglCore eglCore;        //当前OpenGL ES的环境
    EglWindowSurface windowSurface;    //OpenGL ES 环境中的一个窗口.

    /**
     * Built on the render thread after Looper.prepare. Methods that call handler.requestRender or
     * sendMessage before start has finished would find it null.
     */
    CameraRenderHandler handler;
    private Context context;
    VideoPlayerLayer backGroundVideoLayer;

    /**
     * start waits on this object for up to 3000 ms, and notifyWaiters wakes it once run has either
     * succeeded or failed in setting up.
     */
    private final Object waitLock = new Object();
    private boolean frontCamera = false;
    AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Must be set through setDisplaySurface before start, because run wraps it in a new Surface
     * for the first window surface.
     */
    SurfaceTexture displaySurfaceTexture;//需要显示在哪个SurfaceTexture上
    int displayWidth;  //显示View的宽高, 可能会变化
    int displayHeight;
    /**
     * The value start returns. It becomes true only when the window surface initialized and the
     * camera layer was set up.
     */
    private boolean surfaceReady = false;

    int compWidth;
    int compHeight;

    /**
     * Staged by setSurface on the caller's thread and consumed by handleSurfaceChange on the
     * render thread. surfaceChanging is set only after all five values are written.
     */
    SurfaceTexture pendingSurfaceTexture;//需要切换到的SurfaceTexture
    int pendingCompWidth;  //新的合成宽高
    int pendingCompHeight;
    int pendingViewWidth;  //新的显示View的宽高
    int pendingViewHeight;
    AtomicBoolean surfaceChanging=new AtomicBoolean(false);

    private AtomicBoolean paused = new AtomicBoolean(false);//是否发生了暂停操作.
    private Thread pauseThread=null;

    /**
     * Layers drawn between the above-background and foreground groups. In the shown code the only
     * layer added here is the camera layer.
     */
    private List<LSOCamLayer> layers;//管理加入进来的图层
    LayerGroup foreGroundLayers;
    LayerGroup backGroundLayers;
    LayerGroup aboveBackGroundLayers;
    private boolean allLayerTouchEnable = false;//是否所有图层都可以接受touch事件.

    /**
     * Milliseconds of the last drawn frame. drawFrame uses it to skip requests that arrive less
     * than 10 ms after the previous frame.
     */
    long lastFrameTime = 0;       //最后一帧的时间
    private Timer timer = null;
    /**
     * False while the camera is being switched. A pending background video is installed only while
     * this is true.
     */
    private AtomicBoolean cameraReady = new AtomicBoolean(false);

    private MvAssetCamLayer foreGroundVideoLayer = null;
    private CamSwitchBitmapLayer foreGroundBitmapLayer = null;
    /**
     * Holds whichever background is current. After a background video becomes ready, that
     * VideoPlayerLayer is stored here too, so setBackGroundBitmapPath replaces a running video as
     * well as a bitmap.
     */
    LSOCamLayer backGroundBitmapLayer = null;

    /**
     * Kept between calls. setBackGroundVideoPath overwrites it only with a volume of zero or more,
     * so a negative volume reuses the last one.
     */
    float backGroundVolume = 0.0f;
    long layerDuration = Long.MAX_VALUE;

    /**
     * Despite the name, it holds microseconds built from a millisecond clock. -1 means no frame
     * time has been taken yet.
     */
    private long startTimeNanos = -1;

    private PictureEncoder pictureCapturer = null;
    private PixelReader pictureReader = null;
    private AtomicBoolean takingPicture = new AtomicBoolean(false);
    /**
     * Set outside this code. drawFrame clears it before drawing, so each request produces at most
     * one frame.
     */
    AtomicBoolean drawRequested = new AtomicBoolean(false);

    public LSOCameraLiveRunnable(Context context, int w, int h) {
        this.context = context;
        this.compWidth = w;
        this.compHeight = h;
        this.layers = new ArrayList<LSOCamLayer>();

        this.foreGroundLayers = new LayerGroup();
        this.backGroundLayers = new LayerGroup();
        this.aboveBackGroundLayers = new LayerGroup();

        // These statics are shared by every instance, so the last constructed runnable's context
        // is the one that camera and media helpers see.
        CameraPreviewLayer.appContext = this.context;
        MediaUtils.context = this.context;
        CameraInstance.previewFrameRate = 20;   //先取20帧
    }

    /**
     * 退出当前线程的消息循环.
     */
    static void quitLooper() {
        // Looper.myLooper returns the calling thread's looper, so this only stops the render loop
        // when it is called on the render thread.
        Looper.myLooper().quit();
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 准备背景视频图层, 更新各图层, 需要时绘制一帧.
     */
    void updateLayersAndDraw() {
        // Recycles group layers and runs onPrepare on the layer list before any staged changes are
        // applied.
        prepareLayers();
        if (backGroundVideoLayer != null) {
            // While ensureColorAdjust reports false, the pending video layer is sized to the
            // current composition and view, cropped to fill, given the shared end time, and
            // initialized again on each pass.
            if (!backGroundVideoLayer.ensureColorAdjust()) {
                backGroundVideoLayer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                backGroundVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                backGroundVideoLayer.setEndTimeUs(layerDuration);
                backGroundVideoLayer.initialize();
            }
            //视频图层就绪后, 替换掉原有的背景图层
            if (backGroundVideoLayer.isPlayerReady() && cameraReady.get()) {
                // The whole background group is replaced by the video layer, so any background
                // bitmap is dropped at this point rather than through a pending removal.
                backGroundLayers.clearLayers();
                backGroundLayers.addLayer(backGroundVideoLayer);
                // The layer keeps the volume it was built with, or was given while it waited for its
                // first frame.
                // Once installed, the video layer becomes the current background. Clearing
                // backGroundVideoLayer allows a new background video or bitmap to be set.
                backGroundBitmapLayer = backGroundVideoLayer;
                backGroundVideoLayer = null;
                postStartSignal();
            }
        } else {
            // Staged background additions and removals are applied only when no background video
            // is pending; while one is waiting they stay queued.
            backGroundLayers.applyPendingChanges();
        }
        foreGroundLayers.applyPendingChanges();
        aboveBackGroundLayers.applyPendingChanges();
        // Drawing happens in the same pass only if a render was requested; otherwise only the
        // staged changes are applied.
        if (drawRequested.get()) {
            drawFrame();
        }
    }

    /**
     * Recycling happens on both the background and foreground sides of the layer list's onPrepare
     * calls. drawFrame calls this again after preparing the list's frames, so layers released
     * mid-frame are collected before the foreground is initialized.
     */
    final void prepareLayers() {
        backGroundLayers.recycleLayers();
        aboveBackGroundLayers.recycleLayers();
        for (LSOCamLayer layer : layers) {
            layer.onPrepare();
        }
        foreGroundLayers.recycleLayers();
    }

    /**
     * 切换到setSurface设置的新Surface和新的尺寸.
     */
    void handleSurfaceChange() {
        prepareLayers();
        // Runs only when setSurface staged a change. setSurface has already rejected non-positive
        // sizes and a null surface, so the inner checks normally pass.
        if (surfaceChanging.get()) {
            if (pendingSurfaceTexture != null && pendingViewHeight > 0 && pendingViewWidth > 0) {
                // The EGL window surface is rebuilt only when the SurfaceTexture itself changed. A
                // pure size change keeps the old surface and just updates the sizes and viewport.
                if (pendingSurfaceTexture != displaySurfaceTexture) {
                    if (windowSurface != null) {
                        windowSurface.release();
                        windowSurface = null;
                    }
                    windowSurface = new EglWindowSurface(eglCore, new Surface(pendingSurfaceTexture));
                    // On failure, the window surface and EGL context are dropped, state 1202 is
                    // posted and the loop is asked to quit.
                    if (!windowSurface.init()) {
                        // If init fails, the window surface and the EGL context are both released,
                        // state 1202 is posted and the loop is asked to quit. surfaceChanging
                        // stays set, so later setSurface calls are ignored.
                        windowSurface.release();
                        windowSurface = null;
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        postStateMessage(1202);
                        cancel();
                        running.set(false);
                        return;
                    }
                    displaySurfaceTexture = pendingSurfaceTexture;
                }
                // Sizes are copied only after a possible surface rebuild has succeeded, so a
                // failed switch leaves the old sizes in place.
                compWidth = pendingCompWidth;
                compHeight = pendingCompHeight;
                displayWidth = pendingViewWidth;
                displayHeight = pendingViewHeight;
                windowSurface.makeCurrent();
                GlViewport.setSize(displayWidth, displayHeight);
                GlUtils.setClearColor(0f, 0f, 0f, 0f);
                GlUtils.clear(16384);
                // Each group is locked while its layers are resized, which keeps the iteration
                // consistent with additions made from other threads. The layer list is not locked
                // and is only touched on this thread here.
                synchronized (foreGroundLayers) {
                    for (LSOCamLayer layer : foreGroundLayers.getLayers()) {
                        layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                    }
                }
                for (LayerGroup group : new LayerGroup[]{backGroundLayers, aboveBackGroundLayers}) {
                    synchronized (group) {
                        for (LSOCamLayer layer : group.getLayers()) {
                            layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                        }
                    }
                }
                for (LSOCamLayer layer : layers) {
                    layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                }
                // Clearing the flag last lets setSurface accept the next change only after every
                // layer has the new view size.
                surfaceChanging.set(false);
            }
        }
    }

    final void drawFrame() {
        prepareLayers();
        // Throttle: a request within 10 ms of the last frame returns early without clearing
        // drawRequested, so the frame is drawn on a later call.
        if (MediaUtils.currentTimeMillis() - lastFrameTime < 10) {
            return;
        }
        if (drawRequested.get() == false) {
            return;
        }

        // The flag is cleared before rendering, so a request that arrives during this frame
        // triggers one more frame.
        drawRequested.set(false);
        lastFrameTime = MediaUtils.currentTimeMillis();


        if (windowSurface != null) {
            windowSurface.makeCurrent();

            // The elapsed time is read once per call, so layers in one frame can see slightly
            // different times at millisecond resolution.
            for (LSOCamLayer layer : layers) {
                layer.setCurrentTimeUs(getElapsedMicros());
            }

            backGroundLayers.setLayersTime(getElapsedMicros());
            aboveBackGroundLayers.setLayersTime(getElapsedMicros());


            // Background groups are initialized before the layer list prepares its frames, and the
            // foreground group after, which matches the draw order below.
            backGroundLayers.initLayers();
            aboveBackGroundLayers.initLayers();

            for (LSOCamLayer layer : layers) {
                layer.setCurrentTimeUs(getElapsedMicros());
                if (layer.checkActive()) {
                    layer.prepareFrame();
                }
            }
            prepareLayers();
            foreGroundLayers.setLayersTime(getElapsedMicros());
            foreGroundLayers.initLayers();


            GlViewport.setSize(displayWidth, displayHeight);
            GlViewport.apply();

            GlUtils.setClearColor(0f, 0f, 0f, 0f);


            // If the pass cannot begin, state 1204 is posted, the loop is asked to quit and
            // running becomes false. Nothing is drawn or swapped for that frame.
            if (!LayerShader.beginPass(0f, 0f, 0f, 0f, 1)) {
                postStateMessage(1204);
                cancel();
                running.set(false);
                return;
            }

            // Draw order defines stacking: background first, then above-background, then each
            // active layer from the list (the camera), and foreground last on top.
            backGroundLayers.drawLayers();
            aboveBackGroundLayers.drawLayers();

            for (LSOCamLayer layer : layers) {
                if (layer.checkActive()) {
                    layer.updateFrameBuffer();
                }
            }

            foreGroundLayers.drawLayers();

            LayerShader.endPass();

            // The presentation time uses the same elapsed clock in microseconds as the layers.
            windowSurface.setPresentationTime(getElapsedMicros());
            windowSurface.swapBuffers();

            //需要抓取图片.
            if (takingPicture.get()) {

                // The picture size comes from the aligned composition size with a floor on area.
                // For example, an aligned 720 x 1280 has area 921600, which is below 2088960 (the
                // product 1088 × 1920), so the picture is taken at 1088 x 1920 while the
                // composition stays 720 x 1280.
                int pictureWidth=MediaUtils.alignSize(compWidth);
                int pictureHeight=MediaUtils.alignSize(compHeight);
                if(pictureWidth*pictureHeight<2088960)
                {
                    pictureWidth=1088;
                    pictureHeight=1920;
                }

                // The encoder is created once and reused across frames until a picture has been
                // delivered. It is built with both the picture size and the composition size.
                if (pictureCapturer == null) {
                    pictureCapturer = new PictureEncoder(pictureWidth, pictureHeight, compWidth, compHeight);
                }
                pictureCapturer.start();

                // A second pass renders the same layer stack offscreen for the picture. Unlike the
                // screen pass, its result is not checked.
                LayerShader.beginPass(0f, 0f, 0f, 0f, 7);

                backGroundLayers.processLayers();
                aboveBackGroundLayers.processLayers();

                // Layers in the list are drawn between beginFrame and endFrame here, while the
                // screen pass calls only updateFrameBuffer.
                for (LSOCamLayer layer : layers) {
                    if (layer.checkActive()) {
                        layer.beginFrame();
                        layer.updateFrameBuffer();
                        layer.endFrame();
                    }
                }
                foreGroundLayers.processLayers();
                LayerShader.endPass();

                if (pictureReader == null) {
                    pictureReader = new PixelReader(pictureWidth, pictureHeight);
                    LSOLog.d("take picture out  size is :"+pictureWidth+" x "+pictureHeight);
                }

                pictureReader.readPixels();
                ByteBuffer outBuffer = pictureReader.readPixels();
                // A null buffer keeps takingPicture set and both encoder and reader alive, so the
                // next drawn frame tries again. On success the listener receives the buffer and
                // the flag is cleared.
                if (outBuffer != null) {
                    postFrameBuffer(pictureWidth,pictureHeight, outBuffer);
                    pictureReader = null;
                    takingPicture.set(false);
                }

                pictureCapturer.capture();
                // The encoder is released only after a buffer was delivered; otherwise it is kept
                // for the retry.
                if (!takingPicture.get()) {
                    pictureCapturer.release();
                    pictureCapturer = null;
                }
            }
        }
    }

    /**
     * The first call stores the current time and returns 0. Later calls return microseconds since
     * then. For example, a first call at 5000 ms stores 5,000,000, and a call at 5040 ms returns
     * 40,000.
     */
    private long getElapsedMicros() {
        long startTime = startTimeNanos;
        long nowTime = MediaUtils.currentTimeMillis() * 1000;
        if (startTime == -1) {
            startTimeNanos = nowTime;
            return 0;
        }
        return (nowTime - startTime);
    }

    /**
     * 判断是否支持前置摄像头
     */
    public static boolean isSupportFrontCamera() {
        // Scans the camera devices and stops at the first front-facing one. Any exception from the
        // camera API leaves the result false.
        boolean result = false;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private void notifyWaiters() {
        synchronized (waitLock) {
            // notify wakes a single waiter, which is the thread blocked in start.
            waitLock.notify();
        }
    }

    public LSOCamLayer addBitmapLayer(Bitmap bitmap) {
        // Ignored until start has set running. It returns null when the layer is not running, when
        // the asset is not a bitmap, or when building the layer throws.
        if (running.get()) {
            try {

                LSOAsset asset = new LSOAsset(bitmap);
                if (asset.isBitmap()) {
                    CamSwitchBitmapLayer layer = new CamSwitchBitmapLayer(asset.imageAsset);
                    layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    layer.setEndTimeUs(layerDuration);
                    // The layer is only staged; updateLayersAndDraw adds it on the render thread.
                    // The caller gets a reference before the layer is actually drawn.
                    foreGroundLayers.addPendingLayer(layer);
                    handler.requestRender();
                    layer.shouldRender();
                    return layer;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return null;
    }
    /**
     * Same as addBitmapLayer, but the layer goes into the group drawn just above the background
     * and below the camera.
     */
    public LSOCamLayer addBitmapLayerAboveBackGround(Bitmap bitmap) {
        if (running.get()) {
            try {

                LSOAsset asset = new LSOAsset(bitmap);
                if (asset.isBitmap()) {
                    CamSwitchBitmapLayer layer = new CamSwitchBitmapLayer(asset.imageAsset);
                    layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    layer.setEndTimeUs(layerDuration);
                    aboveBackGroundLayers.addPendingLayer(layer);
                    handler.requestRender();
                    layer.shouldRender();
                    return layer;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return null;
    }

    public LSOCamLayer addSurfaceLayer(int videoWidth, int videoHeight) {
        // Each side must be between 1 and 1919 pixels inclusive. The foreground version keeps the
        // source size (ORIGINAL), while the above-background version crops to fill.
        if (videoWidth > 0 && videoHeight > 0 && videoWidth<1920 && videoHeight<1920) {
            // The layer receives the render handler. Unlike the bitmap variants, this method does
            // not check running, so it relies on handler already existing.
            CameraSurfaceLayer layer = new CameraSurfaceLayer(videoWidth, videoHeight, handler);
            layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
            layer.setScaleType(LSOScaleType.ORIGINAL);
            foreGroundLayers.addPendingLayer(layer);
            handler.requestRender();
            layer.shouldRender();
            return layer;
        } else {
            LSOLog.e("addSurfaceLayer error. width height is " + videoWidth + " x " + videoHeight);
            return null;
        }
    }

    public LSOCamLayer addSurfaceLayerAboveBackGround(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0 && videoWidth<1920 && videoHeight<1920) {
            CameraSurfaceLayer layer = new CameraSurfaceLayer(videoWidth, videoHeight, handler);
            layer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
            layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
            aboveBackGroundLayers.addPendingLayer(layer);
            handler.requestRender();
            layer.shouldRender();
            return layer;
        } else {
            LSOLog.e("addSurfaceLayer error. width height is " + videoWidth + " x " + videoHeight);
            return null;
        }
    }
    /**
     * 取消马上执行的操作,会发送一个quit消息.
     */
    public void cancel() {
        if (handler != null) {
            // Sends message 1 to the render handler. Before run has created the handler, this does
            // nothing.
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void cancelGreenMatting() {
        if (cameraLayer != null) {
            cameraLayer.cancelGreenMatting();
        }
    }

    public void changeCamera() {
        // Does nothing when no front camera exists, even when switching between rear cameras.
        if (cameraLayer != null && isSupportFrontCamera()) {
            //摄像头未准备好
            cameraReady.set(false);
            // Every group's playing flag is set to true for the duration of the switch and set
            // back to false after it. cameraReady is false in between, so no pending background
            // video is installed mid-switch.
            backGroundLayers.setLayersPlaying(true);
            foreGroundLayers.setLayersPlaying(true);
            aboveBackGroundLayers.setLayersPlaying(true);
            //切换摄像头
            cameraLayer.switchCamera();
            //摄像头已准备好
            cameraReady.set(true);
            foreGroundLayers.setLayersPlaying(false);
            backGroundLayers.setLayersPlaying(false);
            aboveBackGroundLayers.setLayersPlaying(false);
        }
    }

    /**
     * 改变闪光灯模式.
     */
    public void changeFlash() {
        if (cameraLayer != null) {
            cameraLayer.refresh();
        }
    }

    /**
     * 聚焦并测光
     */
    public void doFocus(int x, int y) {
        if (cameraLayer != null) {
            cameraLayer.setFrameSize(x, y);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public LSOCamLayer getBackGroundLayer() {
        // Prefers the installed background, which may be a video layer once it is ready, and falls
        // back to a background video that is still pending.
        if (backGroundBitmapLayer != null) {
            return backGroundBitmapLayer;
        }
        return backGroundVideoLayer;
    }

    public LSOCamLayer getCameraLayer() {
        return cameraLayer;
    }

    public MediaPlayer getMediaPlayer() {
        // A pending video layer is checked before the installed one, so during a replacement this
        // returns the newer player.
        if (backGroundVideoLayer != null) {
            return backGroundVideoLayer.getMediaPlayer();
        } else if (backGroundBitmapLayer != null && backGroundBitmapLayer instanceof VideoPlayerLayer) {
            return ((VideoPlayerLayer) backGroundBitmapLayer).getMediaPlayer();
        }
        return null;
    }

    public ILayerInterface getTouchPointLayer(float x, float y) {
        // The camera layer is tested first, with inclusive edges on its view rectangle, and it is
        // returned only when it is active and accepts touch.
        if (cameraLayer != null) {
            LSORect rectInView = cameraLayer.getCurrentRectInView();
            if (x >= rectInView.x && x <= rectInView.x + rectInView.width && y >= rectInView.y && y <= rectInView.y + rectInView.height) {
                if (cameraLayer.checkActive() && cameraLayer.getTouchEnable()) {
                    return cameraLayer;
                }
            }
        }
        // The other groups are searched only when setAllLayerTouchEnable(true) was called;
        // otherwise only the camera layer can be hit.
        if (allLayerTouchEnable) {
            LSOCamLayer layer = foreGroundLayers.findLayerAt(x, y);
            if (layer != null) {
                return layer;
            }
            layer = aboveBackGroundLayers.findLayerAt(x, y);
            if (layer != null) {
                return layer;
            }
            layer = foreGroundLayers.findLayerAt(x, y);
            if (layer != null) {
                return layer;
            }
        }
        return null;
    }

    public int getZoom() {

        if (cameraLayer != null) {
            return cameraLayer.getTextureId();
        }
        return 1;
    }

    public boolean isGreenMatting() {
        return cameraLayer != null && cameraLayer.isGreenMatting();
    }


    /**
     * 是否处于运行状态。
     */
    public boolean isRunning() {
        return running.get();
    }

    public void onActivityPaused(boolean active) {
        // The same boolean drives paused, every group's playing flag and the choice of runnable.
        // Each call starts a new thread and replaces the reference to the previous one without
        // joining it.
        paused.set(active);
        backGroundLayers.setLayersPlaying(active);
        foreGroundLayers.setLayersPlaying(active);
        aboveBackGroundLayers.setLayersPlaying(active);

        if(active){
            pauseThread =new Thread(new CameraLivePauseRunnable(this));
        }else {
            pauseThread =new Thread(new CameraLiveResumeRunnable(this));
        }
        pauseThread.start();
    }

    @Override
    public void release() {
        cancel();
    }

    public void removeBackGroundLayer() {
        if (backGroundLayers != null) {
            // The clear is only requested; the render thread applies it on its next pass. handler
            // must exist, so this expects a started runnable.
            backGroundLayers.requestClear();
            handler.requestRender();
        }
    }

    public void removeForeGroundLayer() {
        if (foreGroundLayers != null) {
            foreGroundLayers.requestClear();
            handler.requestRender();
        }
    }

    public void removeLayer(LSOCamLayer layer) {
        // Only foreground and above-background layers are searched. A layer found in neither group
        // still triggers a render request.
        if (running.get()) {
            if (foreGroundLayers.containsActiveLayer(layer)) {
                foreGroundLayers.removePendingLayer(layer);
            } else if (aboveBackGroundLayers.containsActiveLayer(layer)) {
                aboveBackGroundLayers.removePendingLayer(layer);
            }
            handler.requestRender();
        }
    }

    @Override
    public void run() {
        // Marked not released before any setup, so a concurrent start keeps waiting until the
        // finally block here has finished.
        released.set(false);
        try {
            eglCore = new EglCore(1);
            windowSurface = new EglWindowSurface(eglCore, new Surface(displaySurfaceTexture));
            // On failure, the EGL context is released and start is woken with surfaceReady false.
            // No looper or handler is created in that case.
            surfaceReady = windowSurface.init();

            if (!surfaceReady) {
                if(eglCore != null){
                    eglCore.release();
                    eglCore = null;
                }
                notifyWaiters();
            } else {
                windowSurface.makeCurrent();

                GlViewport.setSize(displayWidth, displayHeight);
                GlViewport.apply();

                GlUtils.setClearColor(0f, 0f, 0f, 0f);

                // The looper must be prepared before the handler is built, because the handler
                // binds to this thread's looper.
                Looper.prepare();
                handler = new CameraRenderHandler(this,this);
                cameraLayer = new CameraPreviewLayer(context, handler, frontCamera, compWidth, compHeight);
                cameraLayer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);

                cameraLayer.initialize();
                cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION); //新增为全覆盖

                // A false result aborts setup through the catch block, which wakes start and posts
                // state 1200.
                if (!cameraLayer.ensureColorAdjust()) {
                    throw new Exception("camera open error.");
                }

                layers.add(cameraLayer);

                surfaceReady = true;
                running.set(true);

                LayerShader.init();
                LSOLog.d(getClass().getName() + " gles context setup. then start init Layer... comp size : " + compWidth + " x " + compHeight);

                // start is woken only after running is true, so calls made right after a
                // successful start are accepted.
                notifyWaiters();

                // Every group receives the shared layer duration before the loop starts.
                backGroundLayers.updateLayersTime(layerDuration);
                aboveBackGroundLayers.updateLayersTime(layerDuration);
                foreGroundLayers.updateLayersTime(layerDuration);

                cameraReady.set(true);

                timer = new Timer();
                // The idle-check task runs every 40 ms on the timer's own thread, starting
                // immediately.
                timer.schedule(new CameraIdleCheckTask(this), 0, 40);
                // Blocks here and processes handler messages until the looper quits, then falls
                // through to the cleanup below.
                Looper.loop();
            }

        } catch (Exception exc) {
            notifyWaiters();
            exc.printStackTrace();
            postStateMessage(1200);
            LSOLog.e("camera runnable is error!!!", exc);
        } finally {
            //释放LayerShader
            LayerShader.release();
            // Cleanup runs on success, failure and exception alike. running drops first, so
            // setters called from other threads stop staging work while GL objects are freed.
            running.set(false);

            backGroundLayers.flushLayers();
            aboveBackGroundLayers.flushLayers();
            foreGroundLayers.flushLayers();

            if (cameraLayer != null) {
                cameraLayer.releaseResources();
            }
            if (pictureCapturer != null) {
                pictureCapturer.release();
                pictureCapturer = null;
            }

            LayerShader.release();
            running.set(false);

            // The window surface is released before the EGL context it was created from.
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            displaySurfaceTexture = null;
            cameraLayer = null;
            cancelTimer();
            notifyWaiters();
        }
        LSOLog.d(getClass().getName() + " released... ");
        // Set last, after every resource is gone, so a waiting start can launch a new thread.
        released.set(true);

    }

    public void setAllLayerTouchEnable(boolean enable) {
        allLayerTouchEnable = enable;

    }

    /**
     * 设置背景图片为的位图。
     */
    public void setBackGroundBitmapPath(String path) {
        // Ignored when not running or while a background video is still pending. Any current
        // background, whether bitmap or installed video, is staged for removal before the new
        // bitmap is built.
        if (running.get()) {
            //正在设置背景视频时不处理.
            if (backGroundVideoLayer != null) {
                return;
            }
            if (backGroundBitmapLayer != null) {
                backGroundLayers.removePendingLayer(backGroundBitmapLayer);
                backGroundBitmapLayer = null;
            }
            try {
                LSOAsset asset = new LSOAsset(path);
                if (asset.isBitmap()) {
                    backGroundBitmapLayer = new CamSwitchBitmapLayer(asset.imageAsset);
                    backGroundBitmapLayer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                    backGroundBitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    backGroundBitmapLayer.setEndTimeUs(layerDuration);
                    backGroundLayers.addPendingLayer(backGroundBitmapLayer);
                    handler.requestRender();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置背景视频图层为指定的视频.
     *
     * @param bgVideoPath 背景文件的视频路径
     */
    public void setBackGroundVideoPath(String bgVideoPath, float playVolume, OnSetCompletedListener listener) {
        // Only one background video can be pending. A second call reports onSuccess(false) to its
        // own listener and leaves the first one loading.
        if (running.get()) {
            if (backGroundVideoLayer != null) {
                if (listener != null) {
                    LSOLog.e("setBackGroundVideoPath error. maybe is setting...");
                    listener.onSuccess(false);
                }
                return;
            }
            AudioSource2 tmpSource = new AudioSource2(bgVideoPath);
            // The path must prepare and contain a video track; otherwise the listener gets false
            // and nothing changes.
            if (tmpSource.prepare() && tmpSource.hasVideo()) {
                setSetCompletedListener(listener);
                if (playVolume >= 0) {
                    backGroundVolume = playVolume;
                }
                // The layer is only created here. Configuration and initialization happen on the
                // render thread in updateLayersAndDraw, and it replaces the background once the
                // player and the camera are both ready.
                backGroundVideoLayer = new VideoPlayerLayer(tmpSource, handler, backGroundVolume);
                handler.requestRender();
                return;
            } else {
                if (listener != null) {
                    listener.onSuccess(false);
                }
                return;
            }
        } else {
            if (listener != null) {
                LSOLog.e("setBackGroundVideoPath error. maybe is setting...");

                listener.onSuccess(false);
            }
        }
    }

    /**
     * 设置美颜滤镜的程度.
     *
     * @param value 美颜值
     */
    public void setBeautyLevel(float value) {
        if (cameraLayer != null) {
            cameraLayer.setBeautyLevel(value);
        }
    }

    //设置显示,可以在此时调整surface Size.
    public void setDisplaySurface(SurfaceTexture surface, int width, int height) {
        // Meant for use before start. It clears surfaceChanging but does not rebuild the EGL
        // surface; changes while running go through setSurface.
        displaySurfaceTexture = surface;
        displayWidth = width;
        displayHeight = height;
        surfaceChanging.set(false);
    }

    public void setFilter(LanSongFilter filter) {
        if (cameraLayer != null) {
            cameraLayer.setFilter(filter);
        }
    }

    /**
     * 设置一个图片对前景进行覆盖(如果有视频则移除它).
     */
    public void setForeGroundBitmap(LSOAsset asset) {

        if (running.get()) {
            // Both existing foreground bitmap and video are staged for removal first, so passing
            // null or a non-bitmap asset simply clears the foreground.
            if (foreGroundBitmapLayer != null) {
                foreGroundLayers.removePendingLayer(foreGroundBitmapLayer);
                foreGroundBitmapLayer = null;
            }
            if (foreGroundVideoLayer != null) {
                foreGroundLayers.removePendingLayer(foreGroundVideoLayer);
                foreGroundVideoLayer = null;
            }


            if (asset == null || !asset.isBitmap()) {
                return;
            }
            try {
                foreGroundBitmapLayer = new CamSwitchBitmapLayer(asset.imageAsset);
                foreGroundBitmapLayer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                foreGroundBitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                // Uses an unbounded end time rather than layerDuration, unlike the other layers
                // added here.
                foreGroundBitmapLayer.setEndTimeUs(Long.MAX_VALUE);
                foreGroundLayers.addPendingLayer(foreGroundBitmapLayer);
                handler.requestRender();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 设置前景图片为视频。
     */
    public void setForeGroundVideoPath(String path, String folder) {
        try {
            // The frame provider is built before the running check, so its constructor runs, and
            // can throw, even when the layer is not started.
            FrameProvider asset = new FrameProvider(path, folder);
            if (running.get()) {
                if (foreGroundVideoLayer != null) {
                    //如果相同,则不需要添加,
                    if (foreGroundVideoLayer.path.equals(path)) {
                        LSOLog.d("setForeGroundVideoPath error. same path.");
                        return;
                    }
                    foreGroundLayers.removePendingLayer(foreGroundVideoLayer);
                    foreGroundVideoLayer = null;
                }
                if (foreGroundBitmapLayer != null) {
                    foreGroundLayers.removePendingLayer(foreGroundBitmapLayer);
                    foreGroundBitmapLayer = null;
                }
                foreGroundVideoLayer = new MvAssetCamLayer(asset);
                foreGroundVideoLayer.setViewSize(compWidth, compHeight, displayWidth, displayHeight);
                foreGroundVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                foreGroundVideoLayer.setEndTimeUs(layerDuration);

                foreGroundLayers.addPendingLayer(foreGroundVideoLayer);
                handler.requestRender();
            } else {
                LSOLog.e("setForeGroundVideoPath error!" + asset.getPath() + " size:" + asset.width + " x " + asset.height);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LSOLog.e("setForeGroundVideoPath error!", e);
        }
    }

    public void setFrontCamera(boolean isFront) {
        frontCamera = isFront;
    }

    /**
     * 设置绿幕抠图
     */
    public void setGreenMatting() {
        if (cameraLayer != null) {
            cameraLayer.setGreenMatting();
        } else {
            LSOLog.e("setGreenMatting error. camera  layer is null");
        }
    }

    /**
     * 设置相机预览的大小.
     */
    public void setPreviewSize(LSOCameraSizeType type) {
        CameraLayer2.sizeType = type;
    }

    public void setSurface(int fWidth, int fHeight, SurfaceTexture newSurface, int surfaceWidth, int surfaceHeight) {
        // Rejected while a previous change is still being applied, when not running, for a null
        // surface or for any non-positive size.
        if (surfaceChanging.get() || !isRunning() ||newSurface==null|| fWidth<=0 || fHeight<=0 || surfaceWidth<=0 || surfaceHeight<=0) {
            LSOLog.d(" switchCompSurface method not work  is Running is:" + isRunning());
            return;
        }
        // A message is posted only when at least one value differs. Pending fields are written
        // before surfaceChanging is set, and handleSurfaceChange on the render thread reads them
        // after seeing the flag.
        if (fWidth != compWidth || fHeight != compHeight || surfaceWidth != displayWidth || surfaceHeight != displayHeight
                || newSurface !=displaySurfaceTexture) {

            pendingSurfaceTexture =newSurface;
            pendingCompWidth=fWidth;
            pendingCompHeight=fHeight;
            pendingViewWidth=surfaceWidth;
            pendingViewHeight=surfaceHeight;
            surfaceChanging.set(true);
            handler.sendMessage(handler.obtainMessage(5));
            LSOLog.d("switchCompSurface work . newSurface != this.surface is: " + (newSurface != displaySurfaceTexture));

        } else {
            LSOLog.d("all value is same  switchCompSurface method not work ");
        }
    }

    /**
     * 比例调整
     */
    public void setZoom(int textureId) {
        if (cameraLayer != null) {
            cameraLayer.renderFrame(textureId);
        }
    }

    public boolean start() {
        // If a previous render thread is still tearing down, this waits 30 ms and then polls up to
        // 100 more times at 1 ms each. After that, a new thread starts only if released became
        // true and nothing is running.
        if (!released.get()) {
            LSOLog.e(getClass().getName() + "start. but  is not released.");
            MediaUtils.sleep(30);
        }
        if (!released.get()) {
            LSOLog.e(getClass().getName() + " is not released.");
        }

        for (int i = 0; i < 100; i++) {
            if (!released.get()) {
                MediaUtils.sleep(1);
            } else {
                break;
            }
        }

        if (released.get() && !isRunning()) {
            new Thread(this).start();
            synchronized (waitLock) {
                try {
                    // Waits up to 3000 ms for run to finish setup. On timeout or failure, the
                    // current surfaceReady value is returned, which may be false.
                    waitLock.wait(3000);
                } catch (InterruptedException e) {
                    LSOLog.e("Camera Runnable wait out.", e);
                }
            }
        }
        return surfaceReady;
    }

    /**
     * 异步方式抓图, 结果通过回调返回.
     * 需要在启动后,才可以使用.
     */
    public void takePictureAsync(OnTakePictureListener listener) {
        // Only one capture can be in flight. A second call while one is pending is ignored and
        // does not replace the listener.
        if (takingPicture.get()) {
            return;
        }
        setOnTakePictureListener(listener);
        takingPicture.set(true);

        // drawFrame performs the capture during its next drawn frame and keeps retrying on later
        // frames until pixels are read.
        handler.requestResume();

    }
}
