/*
 * Plays and exports a layered template composition on its own render thread, which owns a private
 * EGL context and a window surface built from the caller's SurfaceTexture. A caller loads a module
 * with addAeModule, sets a surface, then calls setup(), which starts run() and blocks until the
 * thread signals that GL is ready. startPreview, resume and the seek methods set the shared state
 * to playing, so run() enters runPlaybackLoop. That loop renders frames at the playback clock's
 * time. startExport raises a flag that makes the playback loop break, and run() then calls
 * runExportLoop, which encodes frames at a fixed frame rate and muxes in mixed audio. Caller and
 * render thread share atomic flags, and touch events select, drag, scale and rotate media layers.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.Surface;

import com.lansosdk.aex.LSOAexImage;
import com.lansosdk.aex.LSOAexText;
import com.lansosdk.aex.model.AeLayer;
import com.lansosdk.aex.model.layer.MediaLayerData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AEX渲染器(这个渲染器是单独创建一个GL环境的)
 */
public class LSOAexPlayerRender extends LSOAexCompositionFeedback implements Runnable {

    /**
     * 初始状态
     */
    private static final int STATE_IDLE = 601;
    /**
     * 正在准备初始化
     */
    private static final int STATE_WAIT_INIT = 602;
    /**
     * 初始化时成功,但无渲染任务
     */
    private static final int STATE_INITIALIZED = 605;
    /**
     * 进入播放状态
     */
    private static final int STATE_PLAYING = 606;

    /**
     * Static, so it is shared by every renderer. It holds the helper thread started by cancel(),
     * not the render thread. updateDrawPadSize joins it for up to one second, and the helper sets
     * it back to null when it finishes.
     */
    static Thread renderThread;
    /**
     * Monitor for the two handshakes between caller and render thread: initializedFlag, which
     * setup waits on, and finishedFlag, which the cancel helper waits on.
     */
    final Object frameLock = new Object();
    /**
     * 保存所有Ae层对象
     */
    private ArrayList<AeLayer> aexLayers = null;
    /**
     * Set by signalFinished as run() ends. waitForFinished clears it before and after waiting, so
     * each cancel waits for a fresh signal.
     */
    volatile boolean finishedFlag = false;
    /**
     * AEX场景的宽和高
     */
    private int viewWidth, viewHeight;
    /**
     * GL Surface的宽和高
     */
    private int surfaceWidth, surfaceHeight;
    private Context context;
    private EglCore eglCore;
    /**
     * setup clears it before it starts the thread. signalInitialized sets it both after GL setup
     * succeeds and in run's catch block, so waitForInitialized returns even when run fails.
     */
    private volatile boolean initializedFlag = false;
    private EglWindowSurface windowSurface;
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Written from both the caller and the render thread. run() moves it from INITIALIZED to IDLE
     * at shutdown, so setup can start a new thread afterwards.
     */
    private AtomicInteger state = new AtomicInteger(STATE_IDLE);
    /**
     * Once true, the playback loop, the export loop and run's main loop all exit. run() resets it
     * to false after it releases its resources.
     */
    private AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * 设置SurfaceTexture是否OK
     */
    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    /**
     * When true, reaching the end of the clock seeks back to zero and keeps playing instead of
     * sending the completed callback.
     */
    private AtomicBoolean previewLooping = new AtomicBoolean(false);
    /**
     * Minimum clock advance between two preview frames. addAeModule recomputes it from the
     * template frame rate, for example 1,000,000 / 30 ≈ 33333 µs at 30 fps.
     */
    private long frameIntervalUs = 40000;  //尽可能保持和Ae合成的帧率一致
    /**
     * Export frame rate. Both the encoder setup and the timestamp step fall back to 25 when this
     * is zero.
     */
    private int frameRate = 25;
    /**
     * 码率, 为0时按导出的宽高计算.
     */
    private int bitrate = 0;
    /**
     * While true the playback loop only sleeps in 10 ms steps. Frames, audio changes and surface
     * switches wait until it clears.
     */
    private AtomicBoolean activityPaused = new AtomicBoolean(false);
    /**
     * Built from the module's video source and drawn first in every frame, before the media
     * layers.
     */
    private VideoLayer5 videoLayer;
    /**
     * Built from the module's background source. It renders and draws after the media layers and
     * before the overlays and the logo.
     */
    private FrameBufferLayer secondaryLayer;
    private SurfaceTexture surfaceTexture;
    private LSOAexModule aeModule = null;
    /**
     * Set by switchCompSurface on the caller thread and cleared by the playback loop once the
     * staged surface and sizes are applied.
     */
    private AtomicBoolean surfaceSwitchPending = new AtomicBoolean(false);
    private AtomicBoolean surfaceSwitchApplied = new AtomicBoolean(false);
    /**
     * Staged composition and surface values. The playback loop copies them into the live fields
     * only while surfaceSwitchPending is set.
     */
    private int pendingCompWidth;
    private int pendingCompHeight;
    private int pendingSurfaceWidth;
    private int pendingSurfaceHeight;
    private SurfaceTexture pendingSurfaceTexture;
    /**
     * While true, play progress is not reported, and the playback loop moves currentTimeUs to
     * pendingSeekTimeUs and then clears this flag.
     */
    public AtomicBoolean seeking = new AtomicBoolean(false);
    /**
     * 正在导出视频中.
     */
    private AtomicBoolean exporting = new AtomicBoolean(false);

    /**
     * Created again for each export and filled from the preview mixer's active layers, then mixed
     * into one audio file for muxing.
     */
    private AudioMixer mediaComposer;
    /**
     * Media layers built from the template in prepareLayers. List order is both the draw order and
     * the order findLayerAt scans, so later entries are on top.
     */
    private List<MediaLayer> layers = new ArrayList<MediaLayer>();

    /**
     * The template's own audio. prepareLayers fills it from the first available source: video
     * audio, background audio, then the module audio path.
     */
    private LSOCamAudioLayer audioLayer;
    /**
     * Zero in either dimension means the export uses the composition size. Both values are rounded
     * to even before encoding.
     */
    private int exportWidth = 0;
    private int exportHeight = 0;
    private String exportPath;
    private long durationUs;
    /**
     * Lets renderFrame skip updateAeLayers when the same timestamp is drawn again, as happens
     * while paused. The seek methods set it after calling updateAeLayers themselves.
     */
    private long lastRenderedTimeUs = -1; //上一次渲染的时间戳.
    private LSOAexImage currentImage = null;
    /**
     * The first replaceable image. Before its start time, renderFrame does not re-pick the current
     * image.
     */
    private LSOAexImage firstImage = null;
    private int currentImageIndex = 0;
    private List<LSOAexImage> imageList = null; //所有的ae替换图片.
    private List<LSOAexText> textList = null; //所有的Ae文字替换.
    /**
     * A value of -1 means no seek is pending. seekToTimeUs and the item seeks store a target here,
     * and the playback loop or resume consumes it.
     */
    private long pendingSeekTimeUs = -1; //用于播放和设置时间时的临时缓存.
    /**
     * Drives playback time. pause and resume stop and restart it, and seekTo moves it; its
     * completed flag marks the end of the composition.
     */
    private CompositionTimer playbackClock;
    /**
     * Plays preview audio. Adds and clears are queued and applied by applyPendingChanges on the
     * render thread, and export reads its activeLayers to build the mix.
     */
    private AudioLayerManager2 audioMixer;
    /**
     * Holds bitmap and GIF overlays added by callers. Adds and removes are queued here and applied
     * on the render thread while frames are drawn.
     */
    private LayerManager2 overlayManager;

    /**
     * Built from logoBitmap on the render thread, either before playback starts or at the start of
     * an export if it does not exist yet.
     */
    private ImageLayer2 logoLayer = null;

    /**
     * Global mix volume. setAudioVolume accepts only 0 to 10, and export uses it as the volume for
     * every audio track that is not muted.
     */
    private float audioVolume = 1.0f;
    private Bitmap logoBitmap = null;
    private LSOLayerPosition logoPosition = null;
    private LSOPoint logoPoint = null;


    /**
     * Only creates the clock, the audio manager and the overlay manager. GL and layer work happen
     * later on the render thread.
     */
    public LSOAexPlayerRender(Context ctx) {
        playbackClock = new CompositionTimer();
        audioMixer = new AudioLayerManager2();
        overlayManager = new LayerManager2(false);

        // Stored in a static field, so the latest renderer's context is the one MediaUtils uses.
        MediaUtils.context = ctx;
        this.context = ctx;
    }

    /**
     * Returns the straight-line distance between the first two pointers, so it needs an event with
     * at least two pointers. For example, pointers at (0,0) and (3,4) give 5.
     */
    private static float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the angle in degrees of the vector from pointer 1 to pointer 0, computed with atan2.
     * For example, dx = 1 and dy = 1 give 45, and dx = -1 and dy = 0 give 180.
     */
    private static float getPointerAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        double radians = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Matches a layer to a replaceable image by comparing the layer's source with each image's
     * imageBody. Returns the first match, or null when image touch is disabled. It needs imageList
     * to have been loaded by addAeModule.
     */
    private LSOAexImage findImageForLayer(MediaLayer layer) {
        if (!disableTouchImage) {
            for (int i = 0; i < imageList.size(); i++) {
                LSOAexImage img = imageList.get(i);
                if (layer.getSource().equals(img.imageBody)) {
                    return img;
                }
            }
        }
        return null;
    }

    /**
     * Scans every layer and keeps the last one that contains the point. Layers later in the list
     * are drawn later, so when layers overlap the one on top wins.
     */
    private MediaLayer findLayerAt(float x, float y) {
        MediaLayer result = null;
        Iterator localIterator = layers.iterator();
        while (localIterator.hasNext()) {
            MediaLayer layer = (MediaLayer) localIterator.next();
            if (isPointInLayer(layer, x, y)) {
                result = layer;
            }
        }
        return result;
    }

    /**
     * Same matching as findImageForLayer, applied to the template's replaceable texts. Returns
     * null when text touch is disabled.
     */
    private LSOAexText findTextForLayer(MediaLayer layer) {
        if (!disableTouchText) {
            for (int i = 0; i < textList.size(); i++) {
                LSOAexText text = textList.get(i);
                if (layer.getSource().equals(text.imageBody)) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Tests the point against the layer rectangle, edges included. The far edges are abs(x) +
     * width and abs(y) + height; for example x = 10 and width = 100 accept 10 ≤ px ≤ 110. The
     * layer must also be visible and touch-enabled.
     */
    private boolean isPointInLayer(BaseLayer l, float x, float y) {
        synchronized (this) {
            if (l != null) {
                LSORect mr = l.getRect();
                return (x >= mr.x) && (x <= (MediaUtils.abs(mr.x) + mr.width))
                        && (y >= mr.y) && (y <= (MediaUtils.abs(mr.y) + mr.height))
                        && l.isVisible() && l.isTouchEnabled();
            }
        }
        return false;
    }

    /**
     * Loads the template and sets the composition length. The length is the end time of the last
     * layer in the unbroken run of replaced layers from the first one. For example, replaced
     * layers at 0–2 s and 2–5 s followed by one that is not replaced give 5 s. Throws when the
     * module has no json or the length comes out ≤ 0.
     */
    public void addAeModule(LSOAexModule module) throws Exception {
        if (module == null || module.aexJson == null) {
            throw new Exception("addAeModule error. module json is null");
        }
        //----//从模板的描述中, 加载模板的播放时长和Ae层.
        this.aeModule = module;
        if (module.videoSource != null) {
            videoLayer = new VideoLayer5(module.videoSource);
        }

        if (module.aexJson.composition.getAeLayers() != null) {
            imageList = module.getAexImageList();
            // Assumes the template has at least one replaceable image. renderFrame later compares
            // the current time with this image's start time.
            firstImage = module.getAexImageList().get(0);
            aexLayers = module.aexJson.composition.getAeLayers();

            // Interval in microseconds from the frame rate: 25 fps gives 1,000,000 / 25 = 40000.
            frameIntervalUs = (long) ((1000f * 1000f) / (module.aexJson.getFrameRate()));
            //---------
            final long oldDurationUs = this.durationUs;
            //---------
            int count = 0;
            long time = 0;
            // The scan stops at the first layer that is not replaced, so replaced layers after a
            // gap do not extend the length.
            for (int i = 0; i < aexLayers.size(); i++) {
                //为了使时间计算的更加准确, 我们要判断该layer是否是Replace,如果不是,则暂时不去计算时间
                AeLayer layer = aexLayers.get(i);
                if (layer.isReplaced()) {
                    count++;
                    time = layer.startTimeUs + layer.durationUs;
                } else {
                    break;
                }
            }
            if (count > aexLayers.size()) {
                count = aexLayers.size();
            }

            //这里做修正: 时间计算是否和Ae一致.
            if (time < aeModule.aexJson.getDurationUs() && count == aexLayers.size()) {
                // Applied only when every layer is replaced. If their span is shorter than the
                // template's declared duration, the declared duration is used instead.
                time = aeModule.aexJson.getDurationUs();
            }
            //这里时间单位是微秒
            this.durationUs = time;

            // Inherited field that holds the same length for the base class. runPlaybackLoop sets
            // it again before each playback.
            compositionDurationUs = this.durationUs;
            //---------

            playbackClock.setDurationUs(this.durationUs);
            // The overlay manager and the clock both receive the new composition length here.
            overlayManager.seekLayers(this.durationUs);
            //---------
            if (oldDurationUs != durationUs) {
                LSOLog.i("updateCompDuration change is :" + durationUs);
            }
            // A template whose leading layer was not replaced gives zero length and is rejected
            // here.
            if (this.durationUs <= 0) {
                throw new Exception("addAeModule error.The template did not replace anything(\u6ca1\u6709\u66ff\u6362\u7d20\u6750)");
            }
        }

        // Texts reuse the length computed from the layers above, so a text-only module with no
        // replaced layers fails the same check.
        if (module.getAexTextList() != null) {
            textList = module.getAexTextList();
            frameIntervalUs = (long) ((1000f * 1000f) / (module.aexJson.getFrameRate()));
            //---------
            if (this.durationUs <= 0) {
                throw new Exception("addAeModule error.The template did not replace anything(\u6ca1\u6709\u66ff\u6362\u7d20\u6750)");
            }
        }
        // The background layer is only constructed here. Its GL preparation and any audio it has
        // are handled in prepareLayers on the render thread.
        if (module.backgroundSource != null) {
            secondaryLayer = new FrameBufferLayer(module.backgroundSource);
        }
    }

    /**
     * Returns null when the file cannot be prepared or has no audio track. A new layer is
     * suspended unless playback is running, paused while an export runs, and limited to the
     * composition length.
     */
    public LSOCamAudioLayer addAudioLayer(String path, long layerStartTimeUs) {
        AudioSource2 source = new AudioSource2(path);
        if (!source.prepare() || (!source.hasAudio())) {
            LSOLog.e("addAudioLayer error.path is :" + path);
            return null;
        }
        LSOCamAudioLayer layer = new LSOCamAudioLayer(source);
        layer.setStartTimeOfComp(layerStartTimeUs);

        if (!isPlaying()) {
            layer.suspend();
        }
        layer.setPaused(exporting.get());
        layer.setPlaybackEndUs(durationUs);
        audioMixer.addLayer(layer);
        return layer;
    }

    /**
     * Sizes the overlay to the current view and surface, shifts it to start at the given time, and
     * queues it, so the render thread adds it during a later frame. Its display ends at the
     * composition length, and the layer is returned at once for further edits.
     */
    public LSOLayer addBitmapLayer(LSOAsset asset, long prepledAtUs) {

        if (asset == null || !asset.isBitmap()) {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }
        ThumbnailBitmapLayer bitmapLayer = new ThumbnailBitmapLayer(asset.imageAsset, 2);
        bitmapLayer.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
        bitmapLayer.shiftStartTime(prepledAtUs);
        overlayManager.queueAddLayer(bitmapLayer);
        bitmapLayer.setDisplayEndTimeUs(durationUs);
        bitmapLayer.notifyLayerChanged();   //应用默认的属性.
        return bitmapLayer;

    }

    /**
     * Same flow as addBitmapLayer for an animated GIF asset. Returns null when the asset is null
     * or not a GIF.
     */
    public LSOLayer addGifLayer(LSOAsset asset, long prepledAtUs) {
        if (asset == null || !asset.isGif()) {
            return null;
        }
        GifLayer2 gifLayer = new GifLayer2(asset.gifAsset);
        gifLayer.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
        gifLayer.shiftStartTime(prepledAtUs);
        overlayManager.queueAddLayer(gifLayer);
        gifLayer.setDisplayEndTimeUs(durationUs);
        gifLayer.notifyLayerChanged();   //应用默认的属性.

        return gifLayer;
    }


    /**
     * 把图片作为Logo放到合成图层中.
     * 坐标从左上角开始算.
     */
    public void addLogoBitmap(Bitmap bitmap, int x, int y) {
        // Only stores the bitmap and the top-left point. The logo layer is built on the render
        // thread, so changes made after playback has started apply only from the next export.
        this.logoBitmap = bitmap;
        logoPoint = new LSOPoint(x, y);

    }

    /**
     * 图片显示在什么位置
     *
     * @param bitmap
     * @param pos
     */
    public void addLogoBitmap(Bitmap bitmap, LSOLayerPosition pos) {
        // Stores a preset position. If a point was also given, the position wins when the logo
        // layer is built.
        this.logoBitmap = bitmap;
        logoPosition = pos;
    }

    /**
     * 取消一个AEX渲染线程
     */
    public void cancel() {
        // Does nothing before setup. Otherwise it raises the cancel flag and starts a helper
        // thread that waits for the render thread's finished signal, so the caller is never
        // blocked.
        if (state.get() >= STATE_WAIT_INIT) {
            cancelRequested.set(true);
            renderThread = new Thread(new RenderCancelRunnable(this));
            renderThread.start();
        }
    }

    public void cancelSurface() {
        // Only clears the ready flag. It is read when run() creates the first window surface and
        // when the playback loop makes it current.
        surfaceReady.set(false);
    }

    @Override
    public void finalize() {
        // Garbage collection of the renderer therefore also requests cancellation of its render
        // thread.
        release();
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    /**
     * Returns the first image in the module list whose inclusive range in seconds contains the
     * current time. At a shared boundary the image earlier in the list wins, and it returns null
     * when no range matches.
     */
    public LSOAexImage getCurrentImageInfo() {

        long time = getCurrentTimeUs();
        List<LSOAexImage> infoArray = aeModule.getAexImageList();

        float timeS = MediaUtils.toSeconds(time);

        for (int i = 0; i < infoArray.size(); i++) {
            LSOAexImage info = infoArray.get(i);
            if (timeS >= info.startTimeS &&
                    (timeS <= info.startTimeS + info.durationS)) {
                return info;
            }
        }
        LSOLog.e(" getCurrentImageInfo  error. return null");
        return null;
    }

    public long getCurrentTimeUs() {
        // Written by the playback and export loops on the render thread, and reset to 0 when
        // either loop ends.
        return currentTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean isDisableTouchImage() {
        return disableTouchImage;
    }

    public void setDisableTouchImage(boolean disableTouchImage) {
        this.disableTouchImage = disableTouchImage;
    }

    public boolean isDisableTouchText() {
        return disableTouchText;
    }

    public void setDisableTouchText(boolean disableTouchText) {
        this.disableTouchText = disableTouchText;
    }

    public boolean isPlaying() {
        // True only in the PLAYING state while not paused. A seek sets PLAYING while the renderer
        // is paused, and this still returns false.
        return state.get() > STATE_INITIALIZED && (!paused.get());
    }

    public boolean isRunning() {
        // True in the INITIALIZED and PLAYING states, that is, once the render thread has finished
        // GL setup.
        return state.get() > STATE_WAIT_INIT;
    }

    /**
     * 通知AEX渲染线程暂停.
     * <p>
     * 当加载Ae模板的Activity的onPause函数被调用,
     * 在其内部我们要告诉内部暂停.
     *
     * @param d true表示Activity已转入后台
     */
    public void onActivityPaused(boolean d) {
        // The playback loop reads this flag on every pass.
        activityPaused.set(d);
    }

    /**
     * Touch gesture modes: none, one finger dragging, or two fingers pinching and rotating.
     */
    private final int touchModeNone = 0, touchModeDown = 1, touchModePointer = 2;

    /**
     * Distance from the touched layer's position to the finger at touch-down, so dragging keeps
     * the grab point under the finger.
     */
    private float touchOffsetX = 0.0f;
    private float touchOffsetY = 0.0f;
    /**
     * 内部使用的,缩放大小.而不是直接layer的缩放和旋转大小.
     */
    private float pinchScale = 1.0f;
    /**
     * 用于比较当前的旋转角度.
     */
    private float rotationDelta;
    /**
     * 多指触摸的的起始的距离和角度
     */
    private float pinchStartDistance;
    private float pinchStartAngle;
    private int touchMode = touchModeNone;
    /**
     * Lets only the first down event of a gesture do the hit test. Any up event resets it.
     */
    private boolean pointerDownHandled = false;
    /**
     * Tells a tap from a drag. Selection callbacks are sent on up events only when no move
     * happened.
     */
    private boolean touchMoved = false;
    private MediaLayer touchedLayer;
    /**
     * The layer touched before the current gesture. Tapping the same layer again sends no new
     * selection callback.
     */
    private MediaLayer previouslySelectedLayer = null;

    private boolean disableTouchAdjust = false;
    private boolean disableTouchImage = false;
    private boolean disableTouchText = false;

    /**
     * TextureView 会调用本函数.
     *
     * @param event
     * @return
     */
    public boolean onTextureViewTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits, so secondary-pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // A single-finger press runs the hit test once per gesture, then the move flag is
            // cleared so an immediate release counts as a tap.
            case MotionEvent.ACTION_DOWN: {
                touchMode = touchModeDown;
                if (!pointerDownHandled) {
                    pointerDownHandled = true;
                    setTouchDown(event.getX(), event.getY());
                }
                touchMoved = false;
                break;
            }
            // A second finger switches to pinch mode and records the starting distance and angle
            // that later moves compare against.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = touchModePointer;
                if (!pointerDownHandled) {
                    pointerDownHandled = true;
                    setTouchPointerDown(event);
                }
                pinchStartDistance = getPointerDistance(event);
                pinchStartAngle = getPointerAngle(event);
                //为了防止意外,对touchedLayer做空值检测.
                if (touchedLayer == null) {
                    // If no layer was hit yet, this retries the hit test at the first pointer's
                    // position so the pinch has a target.
                    setTouchDown(event.getX(), event.getY());
                }
                // The layer's frame size and rotation are saved as the base that pinch scale and
                // rotation delta are applied to on each move.
                if (touchedLayer != null && !disableTouchAdjust) {
                    layerStartScaleX = touchedLayer.getFrameWidth();
                    layerStartScaleY = touchedLayer.getFrameHeight();
                    layerStartRotation = touchedLayer.getRotate();
                } else {
                    LSOLog.e("MotionEvent.ACTION_POINTER_DOWN error: touch layer is null ");
                    break;
                }
                break;
            }
            // On a tap, the layer is selected and the renderer pauses. The image bound to the
            // layer is sent first; if there is none, its text is sent.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                pointerDownHandled = false;
                if (!touchMoved) {
                    if (touchedLayer != null) {
                        touchedLayer.setSelected(true);
                        //这个地方防止多次点击同一个图层,反复的发出通知.
                        if (previouslySelectedLayer != null && (previouslySelectedLayer == touchedLayer)) {
                            LSOLog.i("touch same layer. no send selected message.");
                        } else {
                            LSOAexImage img = findImageForLayer(touchedLayer);
                            if (img != null) {
                                pause();
                                sendSelectedImage(img);
                            } else {
                                LSOAexText aexText = findTextForLayer(touchedLayer);
                                if (aexText != null) {
                                    pause();
                                    sendSelectedText(aexText);
                                }
                            }
                        }
                    } else {
                        // Tapping empty space after a selection sends null for both the image and
                        // the text, which clears the selection for listeners.
                        if (previouslySelectedLayer != null) {
                            this.sendSelectedImage((LSOAexImage) null);
                            this.sendSelectedText((LSOAexText) null);
                        }
                    }
                }

                // Every release ends the gesture and clears the highlight on the touched layer.
                touchMode = touchModeNone;
                if (touchedLayer != null) {
                    touchedLayer.setSelected(false);
                }
                break;
            }
            // Moves change nothing when touch adjustment is disabled. Otherwise any move turns the
            // gesture into a drag and no tap callback follows.
            case MotionEvent.ACTION_MOVE:
                if (!disableTouchAdjust) {
                    touchMoved = true;
                    if (touchMode == touchModeDown) {
                        if (touchedLayer != null) {
                            // The saved offset is subtracted from the finger position. For
                            // example, a layer at (100,100) grabbed at (120,130) has offset
                            // (20,30); with the finger at (200,200) the layer moves to (180,170).
                            float tx = event.getX() - touchOffsetX;
                            float ty = event.getY() - touchOffsetY;

                            touchedLayer.setSelected(false);
                            touchedLayer.setPosition(tx, ty);

                            touchMoved = true;
                        }
                    } else if (touchMode == touchModePointer) {
                        // The new size is the frame size captured at pointer down times the ratio,
                        // not the previous size, so errors do not build up. For example, width 200
                        // with a ratio of 1.5 gives 300.
                        pinchScale = (getPointerDistance(event) / pinchStartDistance);
                        touchMoved = true;
                        if (touchedLayer != null) {
                            touchedLayer.setSelected(false);
                            touchedLayer.setScaledValue(layerStartScaleX * pinchScale, layerStartScaleY * pinchScale);
                        }
                        // The rotation is the start rotation plus the change in pointer angle. For
                        // example, a start of 10° and fingers turned from 30° to 75° give 55°.
                        rotationDelta = getPointerAngle(event) - pinchStartAngle;
                        if (touchedLayer != null) {
                            touchedLayer.setRotate(rotationDelta + layerStartRotation);
                        }

                    }
                }
                break;
        }
        // Always returns true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 暂时停止播放.
     * 内部逻辑,会同时暂停各个子图层
     */
    public void pause() {
        // Stops the clock and pauses the video, background and media layers. resume makes the same
        // overlay and audio calls with false, so any change here must be mirrored there.
        paused.set(true);

        if (videoLayer != null) {
            videoLayer.pause();
        }
        if (secondaryLayer != null) {
            secondaryLayer.pause();
        }
        for (BaseLayer layer : layers) {
            layer.pause();
        }
        overlayManager.setAllActive(true);
        playbackClock.setPaused(true);
        audioMixer.setPlaying(true);


    }

    /**
     * 取消渲染线程.
     */
    @Override
    public void release() {
        // Only requests cancellation. The resources are freed on the render thread at the end of
        // run().
        cancel();
    }

    /**
     * 移除所有的音频图层.
     */
    public void removeALLAudioLayer() {
        if (audioMixer != null) {
            // The clear is only queued. It takes effect when the render thread calls
            // applyPendingChanges, both while idle and on each playback pass.
            audioMixer.requestClear();
        }
    }

    /**
     * 要求主渲染线程移除所有的额外图层
     */
    public void removeAllOverlayLayersAsync() {
        if (overlayManager != null) {
            // Only marks the overlays for removal. The render thread carries out the removal.
            overlayManager.markClearPending();
        }
    }

    public void removeAudioLayerAsync(LSOCamAudioLayer audioLayer) {
        if (audioLayer != null) {
            // The audio manager handles the removal. A null layer is ignored.
            audioMixer.removeLayer(audioLayer);
        }
    }


    public void removeLayerAsync(LSOLayer layer) {
        if (overlayManager != null) {
            // Queues the removal so the overlay is dropped on the render thread and not in the
            // middle of a frame.
            overlayManager.queueRemoveLayer(layer);
        }
    }


    /**
     * 恢复播放. 场景:暂停播放并显示静态图片后,恢复正常播放的情况.
     * <p>
     * 正在导出时,直接返回.不做任何操作
     */
    public void resume() {
        // Acts only when paused. It sets PLAYING, which also pulls the render thread out of its
        // idle wait. A pending seek time is adopted before the layers and the clock restart.
        if (exporting.get()) {
            return;
        }
        for (BaseLayer layer : layers) {
            layer.setSelected(false);
        }
        if (playbackClock != null && paused.get()) {
            state.set(STATE_PLAYING);
            if (seeking.get()) {
                if (pendingSeekTimeUs >= 0) {
                    currentTimeUs = pendingSeekTimeUs;
                    pendingSeekTimeUs = -1;
                }
            }
            if (videoLayer != null) {
                videoLayer.resume();
            }
            if (secondaryLayer != null) {
                secondaryLayer.resume();
            }
            Iterator localIterator = layers.iterator();
            while (localIterator.hasNext()) {
                BaseLayer l = (BaseLayer) localIterator.next();
                l.resume();
            }
            // Clearing the seek flag here means the next frames are reported as normal progress.
            seeking.set(false);   //取消seek状态.
            paused.set(false);
            overlayManager.setAllActive(false);
            // The clock restarts from its current time, so playback continues where it was paused
            // or seeked.
            playbackClock.setPaused(false);   //开始定时器的计时. 尽可能的和预览的渲染时间保持一致.
            audioMixer.setPlaying(false);
        }
    }

    @Override
    public void run() {
        // Order matters: EGL context, window surface, made current, shader init, then the
        // INITIALIZED state and the signal. Any exception goes to the catch block, which still
        // signals, so setup is never left waiting.
        try {
            MediaUtils.beginTrace(getClass().getName());

            eglCore = new EglCore(1);

            {
                // The window surface wraps the caller's SurfaceTexture. If it is invalid, the EGL
                // context is released and the exception sends control to the error path.
                if ((surfaceTexture != null) && (surfaceReady.get())) {
                    windowSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture), false);
                    if (!(windowSurface.isValid())) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        throw (new Exception(getClass().getName() + " build window surface error."));
                    }
                }
            }
            //播放或者导出模式前都要先make.
            windowSurface.makeCurrent();

            // Width and height are rounded to even values before any layer is sized from them.
            viewWidth = MediaUtils.roundEven(viewWidth);
            viewHeight = MediaUtils.roundEven(viewHeight);

            GlViewport.setSize(surfaceWidth, surfaceHeight);
            GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);

            {
                LayerShader.init();
            }

            // The state is set before the signal, so setup sees INITIALIZED when it returns.
            state.set(STATE_INITIALIZED);
            sendPrepared();

            // Enter initialized idle state so prepare/play can proceed
            signalInitialized();

            //等待开始播放或取消.
            while (state.get() == STATE_INITIALIZED && !cancelRequested.get()) {
                // Idle wait: every 10 ms the surface is cleared to the background color and queued
                // audio changes are applied, until startPreview, resume or a seek sets PLAYING, or
                // cancel is requested.
                windowSurface.makeCurrent();
                GlViewport.setSize(surfaceWidth, surfaceHeight);
                GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
                audioMixer.applyPendingChanges(); //转入闲置状态,也要抽空清除可能积压的音频通道,防止一直处于加载状态.
                MediaUtils.sleep(10);
            }

            //--------------
            {
                // Layer GL setup runs once, here on the render thread, after a start request.
                // Later playback and export passes reuse these layers.
                prepareLayers();
                audioMixer.applyPendingChanges(); //正式进入渲染状态时,清除一下积压的音频图层.

                if (logoBitmap != null) {
                    logoLayer = new ImageLayer2(logoBitmap);
                    logoLayer.setCompositionSize(viewWidth, viewHeight, durationUs);  //预先设置参数.
                    logoLayer.setSurfaceSize(surfaceWidth, surfaceHeight);
                    logoLayer.prepare();
                    // A preset position takes priority over the top-left point when both were set.
                    if (logoPosition != null) {
                        logoLayer.setPosition(logoPosition);
                    } else if (logoPoint != null) {
                        logoLayer.setTopLeftPosition(logoPoint.x, logoPoint.y);
                    }
                }
            }

            while (!(cancelRequested.get())) {
                //--------播放
                if (state.get() == STATE_PLAYING) {
                    // Each pass plays until the playback loop breaks for cancel or export, exports
                    // if requested, then drops back to INITIALIZED and pauses. While paused, each
                    // pass sleeps 20 ms until a seek or resume sets PLAYING again.
                    runPlaybackLoop();
                }
                //--------
                overlayManager.renderLayers(eglCore);

                //导出.
                if (exporting.get() && !cancelRequested.get()) {
                    // runPlaybackLoop breaks as soon as the export flag is set, so control reaches
                    // the export here with the same GL context.
                    runExportLoop();
                }
                // After playback or export the state goes back to INITIALIZED, so a later resume,
                // seek or preview can start playback again.
                state.set(STATE_INITIALIZED);
                if (!(paused.get())) {
                    pause();
                } else {
                    MediaUtils.sleep(20);
                }
            }//end of while.//线程结束.

            //人为中途保存或Destroy模板.
            if (videoLayer != null) {
                // Shutdown after cancel: the layers are freed while the EGL context still exists,
                // then the window surface, then the context.
                videoLayer.cleanup();
            }
            if (layers != null) {
                for (BaseLayer layer : layers) {
                    layer.cleanup();
                }
            }
            // The list is emptied, so any later use of the touch or render paths sees no media
            // layers.
            layers.clear();

            for (AeLayer aeLayer : aexLayers) {
                aeLayer.release();
            }
            if (secondaryLayer != null) {
                secondaryLayer.cleanup();
            }
            overlayManager.clearAllLayers();
            audioMixer.releaseAll();

            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            // The flags are reset so a later setup() can start a fresh render thread from IDLE.
            state.set(STATE_IDLE);
            cancelRequested.set(false);
            paused.set(false);
            seeking.set(false);
            MediaUtils.endTrace(getClass().getName());
            // Signalled last, so the cancel helper returns only after every resource above has
            // been released.
            signalFinished();
        } catch (Exception e) {
            // Error path: reports error 1200, frees shaders, audio, overlays and EGL, returns to
            // IDLE, and signals both initialized and finished so neither setup nor the cancel
            // helper stays blocked.
            LSOLog.e("AEX Render run is error!!!", e);
            sendError(1200);
            LayerShader.release();
            audioMixer.releaseAll();
            overlayManager.clearAllLayers();
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            state.set(STATE_IDLE);
            cancelRequested.set(false);
            signalInitialized();
            signalFinished();
            e.printStackTrace();
        }
    }

    /**
     * Pairs with waitForFinished, and the flag is written under the same monitor.
     */
    private void signalFinished() {
        synchronized (frameLock) {
            finishedFlag = true;
            frameLock.notify();
        }
    }

    /**
     * Waits in 200 ms slices until the render thread signals. Interrupts are ignored, so this
     * returns only once the flag is set.
     */
    private void waitForInitialized() {
        synchronized (frameLock) {
            while (!initializedFlag) {
                try {
                    frameLock.wait(200L);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * 定位到指定的Ae替换图片的中间时刻.
     *
     * @param info Ae替换图片
     */
    public void seekToAexImage(LSOAexImage info) {

        // Ignores images that are not in the module's list. The target time is the middle of the
        // image; for example, a start of 2 s and a duration of 3 s give 3.5 s, which is 3,500,000
        // µs.
        if (playbackClock == null || !aeModule.getAexImageList().contains(info)) {
            return;
        }
        if (!paused.get()) {
            pause();
        }
        for (BaseLayer layer : layers) {
            layer.setSelected(false);
        }
        //设置时间,需要在当前合成的时间中
        long time = (long) ((info.startTimeS + (info.durationS / 2f)) * 1000f * 1000f);
        playbackClock.seekTo(time);
        seeking.set(true);
        pendingSeekTimeUs = time;
        // Setting PLAYING while paused keeps the render thread in the playback loop, which redraws
        // the paused frame at the new clock time.
        state.set(STATE_PLAYING);

        //-
        currentImage = info;
        // Finds the list index of the image so the image-changed callback reports the same index
        // renderFrame would use.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).equals(currentImage)) {
                currentImageIndex = i;
                break;
            }
        }
        //-----
        sendImageChanged(currentImageIndex, currentImage);
        sendPlayProgress(time);
        lastRenderedTimeUs = time;
        // The layers are updated at once on the calling thread. Setting lastRenderedTimeUs first
        // lets renderFrame skip repeating this update for the same time.
        updateAeLayers(time);
    }

    /**
     * 定位到指定的Ae替换文字的中间时刻.
     *
     * @param info Ae替换文字
     */
    public void seekToAexText(LSOAexText info) {
        // Same midpoint seek as seekToAexImage, for a replaceable text. Clearing currentImage
        // makes the next rendered frame pick the image for the new time again.
        if (playbackClock == null || !aeModule.getAexTextList().contains(info)) {
            return;
        }
        if (!paused.get()) {
            pause();
        }
        for (BaseLayer layer : layers) {
            layer.setSelected(false);
        }
        //设置时间,需要在当前合成的时间中
        long time = (long) ((info.startTimeS + (info.durationS / 2f)) * 1000f * 1000f);
        playbackClock.seekTo(time);
        seeking.set(true);
        pendingSeekTimeUs = time;
        state.set(STATE_PLAYING);
        //-
        currentImage = null;
        //-----
        sendPlayProgress(time);
        lastRenderedTimeUs = time;
        updateAeLayers(time);
    }

    /**
     * 把时间滚动到指定的时间戳处,导致画面刷新一次.
     *
     * @param time
     */
    public void seekToTimeUs(long time) {
        // Pauses first, then clamps the target into [0, durationUs]; for example -5 becomes 0.
        // pendingSeekTimeUs always ends up equal to the clamped time that the playback loop will
        // use.
        if (playbackClock != null) {
            if (!paused.get()) {
                pause();
            }
            if (time < 0) {
                time = 0;
                pendingSeekTimeUs = 0;
            }
            if (time > durationUs) {
                time = durationUs;
                pendingSeekTimeUs = durationUs;
            }
            for (BaseLayer layer : layers) {
                layer.setSelected(false);
            }
            state.set(STATE_PLAYING);

            playbackClock.seekTo(time);
            seeking.set(true);
            pendingSeekTimeUs = time;
        }
    }

    /**
     * 设置合成组件中的音量大小.
     * <p>
     * 合成组件中是所有的图层混合后的音量,包括背景音乐音量,视频层音量和图片中的音量
     * <p>默认是1并且是所有音量的大小,超过10则无效
     */
    public void setAudioVolume(float v) {
        // Values outside 0–10 are ignored silently and leave the old volume in place.
        if (v >= 0f && v <= 10f) {
            audioVolume = v;
            if (audioMixer != null) {
                audioMixer.setVolume(v);
            }
        }
    }


    /**
     * 设置是否禁止触摸移动层.<br>
     * 默认只要触摸layer就会移动,设置为true后,则不会移动了.<br>
     *
     * @param v true不移动 false 移动
     */
    public void setDisableTouchAdjust(boolean v) {
        // Affects drags, pinch scale and rotation, and grab offsets. Taps still select layers and
        // send callbacks.
        disableTouchAdjust = v;
    }

    /**
     * 预览时是否循环播放.
     *
     * @param enable
     */
    public void setPreviewLooping(boolean enable) {
        // The playback loop reads this flag when the clock reports completion.
        previewLooping.set(enable);
    }

    /**
     * 设置当前的合成窗口.
     *
     * @param surface SurfaceTexture
     * @param w       surface宽度
     * @param h       surface高度
     */
    public void setSurface(SurfaceTexture surface, int w, int h) {
        // Must be called before setup(), because run() builds the window surface from it.
        // startPreview reports error 1206 if it was never set.
        surfaceTexture = surface;
        surfaceReady.set(true);
        surfaceWidth = w;
        surfaceHeight = h;
    }

    /**
     * 按下,选中某一个图层
     *
     * @param x
     * @param y
     */
    public void setTouchDown(float x, float y) {
        // The previous selection is kept only while that layer is still valid, so a released layer
        // never suppresses a new selection callback.
        previouslySelectedLayer = touchedLayer;
        if (previouslySelectedLayer != null && !previouslySelectedLayer.isValid()) {
            previouslySelectedLayer = (MediaLayer) null;
        }
        for (MediaLayer layer : layers) {
            layer.setSelected(false);
        }
        // The hit test uses the touch-down position. When no layer is found, touchedLayer becomes
        // null and the tap path treats it as a tap on empty space.
        touchedLayer = findLayerAt(x, y);
        if (touchedLayer != null) {

            // The grab offset is recorded only when adjustment is allowed. When it is not, drags
            // are ignored anyway.
            if (!disableTouchAdjust) {
                LSOPoint p = touchedLayer.getPosition();
                touchOffsetX = x - p.x;
                touchOffsetY = y - p.y;
                touchedLayer.setSelected(true);
            }
            if (previouslySelectedLayer != null && (previouslySelectedLayer == touchedLayer)) {
                LSOLog.i("touch same layer. no send selected message.");
            } else {
                // Pauses as soon as an image or text layer is touched. The selection callback
                // itself is sent later, on the up event, if no drag happened.
                LSOAexImage img = findImageForLayer(touchedLayer);
                if (img != null) {
                    pause();
                }
                LSOAexText tex = findTextForLayer(touchedLayer);
                if (tex != null) {
                    pause();
                }
            }
        } else if (previouslySelectedLayer != null) {
            // Here only the image selection is cleared. The up path clears both the image and the
            // text.
            sendSelectedImage((LSOAexImage) null);
        }

    }

    /**
     * 多点触摸,会选中某一个图层
     *
     * @param event
     */
    public void setTouchPointerDown(MotionEvent event) {
        // Hit-tests at the first pointer. Unlike setTouchDown, it does not update the previous
        // selection or pause, and it sets the grab offset even when adjustment is disabled.
        float x = event.getX();
        float y = event.getY();
        touchedLayer = findLayerAt(x, y);
        for (BaseLayer layer : layers) {
            layer.setSelected(false);
        }
        if (touchedLayer != null) {
            touchedLayer.setSelected(true);
            LSOPoint p = touchedLayer.getPosition();
            touchOffsetX = x - p.x;
            touchOffsetY = y - p.y;

        }
    }

    /**
     * Layers are deselected even when the call returns early. Export is accepted only in the
     * PLAYING state; otherwise code 20014 is logged.
     */
    public void startExport() {
        for (BaseLayer layer : layers) {
            layer.setSelected(false);
        }
        if (exporting.get()) {
            return;
        }
        if (state.get() == STATE_PLAYING) {
            exporting.set(true);
        } else {
            LSOLog.e("play error.  code is 20014");
        }
    }

    /**
     * 开始预览.
     *
     * @param isFirst true表示仅仅只是播放第一帧就暂停.
     */
    public void startPreview(boolean isFirst) {
        //没有设置Surface,直接返回.
        if (surfaceTexture == null) {
            // Without a surface there is nothing to draw into, so error 1206 is reported through
            // the preview callback.
            sendPreviewError(1206);
            return;
        }
        // Read by the playback loop after its first rendered frame. If true, playback pauses on
        // that frame.
        pauseAfterFirstFrame = isFirst;

        if (exporting.get()) {//如果正在导出,不能操作.
            LSOLog.e("startPreview error.  exporting.  code is 20013");
            return;
        }
        // From INITIALIZED, setting PLAYING ends the render thread's idle wait. Otherwise a paused
        // renderer is resumed, and a renderer that is already playing only logs code 20013.
        if (state.get() == STATE_INITIALIZED) {
            state.set(STATE_PLAYING);
        } else {
            if (!isPlaying()) {
                resume();
            } else {
                LSOLog.e("startPreview play error.  code is 20013");
            }
        }
    }

    /**
     * Accepted only while playing, when no switch is already pending, the surface is not null and
     * all sizes are positive; identical values are ignored. The values are staged, and the pending
     * flag is raised after them for the playback loop to apply.
     */
    public void switchCompSurface(int cw, int ch, SurfaceTexture surface, int surfaceWidth, int surfaceHeight) {
        if ((!surfaceSwitchPending.get() && surface != null && state.get() == STATE_PLAYING && (cw > 0 && ch > 0) && (surfaceWidth > 0 && surfaceHeight > 0))) {
            if ((cw == viewWidth && ch == viewHeight) &&
                    (surfaceWidth == this.surfaceWidth && surfaceHeight == this.surfaceHeight) &&
                    surface == (this.surfaceTexture)) {
                LSOLog.d("all value is same  switchCompSurface method not work ");
            } else {
                pendingSurfaceTexture = surface;
                pendingCompWidth = cw;
                pendingCompHeight = ch;
                pendingSurfaceWidth = surfaceWidth;
                pendingSurfaceHeight = surfaceHeight;
                surfaceSwitchApplied.set(true);
                surfaceSwitchPending.set(true);
                LSOLog.d("switchCompSurface work . newSurface != this.surface is: " + (surface != (this.surfaceTexture)));
            }
        } else {
            if (state.get() == STATE_PLAYING) {
                LSOLog.e(" switchCompSurface error. comp size :" + cw + " x " + ch +
                        " surface:" + surfaceWidth + " x " + surfaceHeight);
            }
        }
    }


    /**
     * Waits up to one second for any cancel helper thread, then stores the new composition size.
     * run() rounds it to even when the thread next starts.
     */
    public void updateDrawPadSize(int width, int height) {
        if (renderThread != null) {
            try {
                renderThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Starts the render thread only from idle and blocks until it reports initialized. It returns
     * true if already set up. The initialized flag is cleared before each start, so every setup
     * waits for its own render thread.
     */
    public boolean setup() {
        if (state.get() == STATE_IDLE) {
            state.set(STATE_WAIT_INIT);
            initializedFlag = false;
            new Thread(this).start();
            waitForInitialized();
            return state.get() == STATE_INITIALIZED;
        }
        // Any state past IDLE, including WAIT_INIT, counts as already set up.
        return state.get() > STATE_IDLE;
    }

    /**
     * 等待渲染线程发出结束信号; 进入前和结束后都会清除该信号.
     */
    private void waitForFinished() {
        finishedFlag = false;
        synchronized (frameLock) {
            while (!finishedFlag) {
                try {
                    // Waits in 200 ms slices, ignoring interrupts, until signalFinished sets the
                    // flag.
                    frameLock.wait(200L);
                } catch (InterruptedException ex) {
                }
            }
        }
        finishedFlag = false;
    }

    /**
     * Sets the flag under the monitor and wakes the thread blocked in setup.
     */
    private void signalInitialized() {
        synchronized (frameLock) {
            initializedFlag = true;
            frameLock.notify();
        }
    }

    /**
     * Frame size and rotation captured at pointer down. Every pinch move scales and rotates from
     * these values.
     */
    private float layerStartScaleX, layerStartScaleY;
    private float layerStartRotation;

    /**
     * Runs on the render thread with the EGL context current, because each layer's prepare does GL
     * work. The video and background layers are scaled to fill the composition.
     */
    private void prepareLayers() throws Exception {

        if (videoLayer != null) {
            videoLayer.setCompositionSize(viewWidth, viewHeight, durationUs);
            videoLayer.setSurfaceSize(surfaceWidth, surfaceHeight);
            videoLayer.prepare();
            videoLayer.applyScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        if (secondaryLayer != null) {
            secondaryLayer.setCompositionSize(viewWidth, viewHeight, durationUs);
            secondaryLayer.setSurfaceSize(surfaceWidth, surfaceHeight);
            secondaryLayer.prepare();
            secondaryLayer.applyScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        //模板中替换用的所有图层
        List<MediaLayerData> mediaLayers = aeModule.aexJson.composition.getMediaLayers();

        // One media layer is created per template slot, in template order. That order later
        // decides draw order and which layer a tap hits.
        if (mediaLayers != null && mediaLayers.size() > 0) {
            for (int i = 0; i < mediaLayers.size(); i++) {
                MediaLayerData data = mediaLayers.get(i);
                MediaLayer layer = new MediaLayer(data.source);
                layer.setCompositionSize(viewWidth, viewHeight, durationUs);
                layer.setSurfaceSize(surfaceWidth, surfaceHeight);
                layer.prepare();
                layers.add(layer);
            }
        }

        if (aeModule != null && aeModule.aexJson != null) {//模板存在.
            aeModule = this.aeModule;

            // Only one template audio layer is created. The video's own audio is tried first, then
            // the background's audio, then the module's audio file, and each later source is
            // skipped once audioLayer is set.
            if (aeModule.videoSource != null && audioLayer == null) {//视频层有音频
                if (aeModule.videoSource.hasAudio()) {
                    AudioTrackExtractor audioTrackExtractor = new AudioTrackExtractor();
                    // The audio track is pulled out of the video into a separate file, and that
                    // file is played as an ordinary audio layer.
                    String audioPath = audioTrackExtractor.executeGetAudioTrack(aeModule.videoSource.filePath);

                    AudioSource2 source = new AudioSource2(audioPath);  //提取audio.
                    source.prepare();
                    audioLayer = new LSOCamAudioLayer(source);
                    audioLayer.setStartTimeOfComp(0);
                    if (!isPlaying()) {
                        audioLayer.suspend();
                    }
                    audioLayer.setAudioVolume(aeModule.getAudioVolume());
                    audioLayer.setPaused(false);
                    audioMixer.addLayer(audioLayer);
                }
            }

            if (aeModule.backgroundSource != null && audioLayer == null) {//存在Aex背景层
                String path = aeModule.backgroundSource.getAudioPath();
                if (path != null) {
                    AudioSource2 source = new AudioSource2(path);  //提取audio.
                    source.prepare();
                    audioLayer = new LSOCamAudioLayer(source);
                    audioLayer.setStartTimeOfComp(0);
                    // Background audio is always created suspended, whatever the playback state
                    // is.
                    audioLayer.suspend();
                    audioLayer.setPaused(exporting.get());
                    audioLayer.setAudioVolume(aeModule.getAudioVolume());
                    audioMixer.addLayer(audioLayer);
                }
            }
            // The module's audio file is added only when its source prepares successfully. A
            // failed prepare leaves the renderer without template audio.
            if ((aeModule.audioPath != null && audioLayer == null)) {//存在音频文件.
                AudioSource2 source = new AudioSource2(aeModule.audioPath);  //提取audio.
                if (source.prepare()) {
                    audioLayer = new LSOCamAudioLayer(source);
                    audioLayer.setStartTimeOfComp(0);
                    if (!(isPlaying())) {
                        audioLayer.suspend();
                    }
                    audioLayer.setPaused(exporting.get());
                    audioMixer.addLayer(audioLayer);
                }
            }
        } else {//模板为空
            throw new Exception("addAeModule error. module json is null");
        }
    }

    private boolean pauseAfterFirstFrame = false;
    private long currentTimeUs = 0;

    /**
     * 渲染预览中的一帧, 并在需要时切换当前的Ae替换图片.
     *
     * @param timeUs 时间戳
     */
    private void renderFrame(long timeUs) {
        // If beginFrame fails, error 1204 is reported and cancellation is requested, so the render
        // thread then shuts down.
        if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
            sendError(1204);
            cancelRequested.set(true);
            return;
        }
        float timeS = MediaUtils.toSeconds(timeUs);
        // The current image is picked again only once the time is at or after the first image and
        // has left the current image's range. If images overlap, the one whose start is nearest
        // wins; for example, at 5 s with images at 2–6 s and 4–8 s, |4−5| = 1 beats |2−5| = 3.
        if (!(timeS < firstImage.startTimeS)) {
            if (currentImage == null || timeS > currentImage.startTimeS + currentImage.durationS
                    || timeS < currentImage.startTimeS) {
                List<LSOAexImage> candidates = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    LSOAexImage img = imageList.get(i);
                    if (timeS >= img.startTimeS && timeS <= img.startTimeS + img.durationS) {
                        currentImageIndex = i;
                        candidates.add(img);
                    }
                }
                LSOAexImage img;
                if (!candidates.isEmpty()) {
                    //多张图片重叠时, 取开始时间离当前时间最近的一张.
                    img = candidates.get(0);
                    for (int i = 1; i < candidates.size(); i++) {
                        LSOAexImage other = candidates.get(i);
                        if (MediaUtils.abs(other.startTimeS - timeS) < MediaUtils.abs(img.startTimeS - timeS)) {
                            img = other;
                        }
                    }
                } else if (timeS <= 0.0f) {
                    currentImageIndex = 0;
                    img = imageList.get(0);
                } else if (imageList.size() <= 0) {
                    img = null;
                } else {
                    currentImageIndex = imageList.size() - 1;
                    img = imageList.get(imageList.size() - 1);
                }
                currentImage = img;
                if (currentImage != null) {
                    sendImageChanged(currentImageIndex, currentImage);
                }
            }
        }
        // Progress is reported only during normal playback. Seeks report their own target time.
        if (!seeking.get() && !paused.get()) {
            sendPlayProgress(timeUs);
        }
        // The template layers are updated once per new timestamp, so paused redraws of the same
        // time skip the update.
        if (lastRenderedTimeUs != timeUs) {
            lastRenderedTimeUs = timeUs;
            updateAeLayers(timeUs);
        }
        // Audio is seeked to the frame time so preview sound follows the picture clock.
        audioMixer.seekTo(timeUs);
        // First pass: each layer seeks and renders its content. The second pass below draws them
        // to the window in the same order: video, media, background, overlays, logo.
        if (videoLayer != null) {
            videoLayer.seekTo(timeUs);
            videoLayer.renderFrame();
        }
        for (BaseLayer layer : layers) {
            layer.seekTo(timeUs);
            if (layer.isVisible()) {
                layer.renderFrame();
            }
        }
        if (secondaryLayer != null) {
            secondaryLayer.seekTo(timeUs);
            secondaryLayer.renderFrame();
        }
        overlayManager.dispatchTime(timeUs);
        overlayManager.prepareLayers();
        if (logoLayer != null) {
            logoLayer.seekTo(timeUs);
            logoLayer.renderFrame();
        }
        // The window surface is made current again because layer rendering may have changed GL
        // state.
        windowSurface.makeCurrent();
        GlViewport.setSize(surfaceWidth, surfaceHeight);
        GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
        if (videoLayer != null) {
            videoLayer.drawFrame();
        }
        for (BaseLayer layer : layers) {
            if (layer.isVisible()) {
                layer.drawFrame();
            }
        }
        if (secondaryLayer != null) {
            secondaryLayer.drawFrame();
        }
        overlayManager.drawLayers();
        if (logoLayer != null) {
            logoLayer.drawFrame();
        }
        LayerShader.endFrame();
        // The presentation time is in nanoseconds, so microseconds are multiplied by 1000.
        windowSurface.setPresentationTime(timeUs * 1000L);
        windowSurface.swapBuffers();
    }

    /**
     * Runs until cancel or export. Each pass handles surface rebuilds and switches, applies queued
     * audio changes, then either handles completion or paces frames to the clock. It resets
     * currentTimeUs to 0 when it leaves.
     */
    private boolean runPlaybackLoop() throws Exception {
        //默认应该传入模板整个时间.而不是视频的时间.
        compositionDurationUs = durationUs;

        // Resuming first restarts the layers, and the clock is then reset so playback starts from
        // its beginning.
        resume();
        if (surfaceReady.get()) {
            if (windowSurface != null) {
                windowSurface.makeCurrent();
            }
        }
        audioMixer.setMuted(false);

        GlViewport.setSize(surfaceWidth, surfaceHeight);
        GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
        playbackClock.reset();
        playbackClock.setPaused(false); // 时钟立刻放行
        audioMixer.setPlaying(false);
        boolean firstFrame = true;
        boolean endTriggered = false;
        while (true) {
            // Export leaves this loop, and run() then runs the export on the same thread and
            // context.
            if (cancelRequested.get() || (exporting.get()) ) {
                break;
            }
            if (activityPaused.get()) {  //当前activity转入后台.视频要暂停.
                MediaUtils.sleep(10);
                continue;
            }

            // If a window surface was released or never created, it is rebuilt from the current
            // SurfaceTexture before drawing.
            if (windowSurface == null && surfaceTexture != null) {
                windowSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture), false);
                if (!(windowSurface.isValid())) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e(getClass().getName() + " build window surface error.");
                    throw (new Exception(getClass().getName() + " build window surface error."));
                }
            }

            //判断是否切换了模板的播放surface.
            if (surfaceSwitchPending.get() && pendingSurfaceTexture != null &&
                    (pendingSurfaceHeight > 0 && pendingSurfaceWidth > 0)) {
                // The window surface is rebuilt only when the SurfaceTexture really changed. A
                // size-only switch reuses the surface and just updates the sizes below.
                if (pendingSurfaceTexture != this.surfaceTexture) {
                    this.surfaceTexture = pendingSurfaceTexture;
                    if (windowSurface != null) {
                        windowSurface.release();
                        windowSurface = null;
                    }
                    windowSurface = new EglWindowSurface(eglCore, new Surface(pendingSurfaceTexture), false);
                    if (!(windowSurface.isValid())) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        throw (new Exception(getClass().getName() + " build window surface error."));
                    }
                }

                // The new sizes take effect from the next rendered frame.
                viewWidth = pendingCompWidth;
                viewHeight = pendingCompHeight;
                surfaceWidth = pendingSurfaceWidth;
                surfaceHeight = pendingSurfaceHeight;
                windowSurface.makeCurrent();

                GlViewport.setSize(surfaceWidth, surfaceHeight);
                GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
                surfaceSwitchPending.set(false);
                surfaceSwitchApplied.set(false);
            }

            // 每轮循环开头统一应用音频控制命令
            audioMixer.applyPendingChanges();
            // At the end, looping seeks back to zero and keeps playing. Otherwise one final
            // progress report, a layer update and the completed callback are sent, then the
            // renderer pauses. endTriggered keeps later passes sleeping 40 ms each.
            if (playbackClock != null && playbackClock.completed.get()) {
                if (previewLooping.get()) {
                    pause();
                    seekToTimeUs(0);
                    resume();
                } else if (!endTriggered) {
                    endTriggered = true;
                    sendPlayProgress(durationUs);
                    updateAeLayers(durationUs);
                    sendPlayCompleted();
                    pause(); // 内部pause：静默暂停视频播放
                } else {
                    MediaUtils.sleep(40);
                }
            } else {
                // While paused, a frame is drawn at the clock time about every 10 ms so seeks
                // appear. While playing, a frame is drawn only when the clock passes current +
                // interval; for example, with interval 40000 and current 80000, a clock of 125000
                // draws and 110000 sleeps 15 ms.
                boolean needFrame = false;
                if (playbackClock != null) {
                    long clk = playbackClock.getTimeUs();
                    if (paused.get()) {
                        currentTimeUs = clk;
                        MediaUtils.sleep(10);
                        needFrame = true;
                    } else {
                        if (clk == 0 || (clk > currentTimeUs + frameIntervalUs)) {
                            currentTimeUs = playbackClock.getTimeUs();
                            needFrame = true;
                        }
                    }
                }
                if (needFrame) {
                    renderFrame(currentTimeUs);
                    // Used when startPreview asked for the first frame only: playback pauses right
                    // after that frame is drawn.
                    if (firstFrame && pauseAfterFirstFrame) {
                        pause();  // 内部pause
                        firstFrame = false;
                    }
                } else {
                    MediaUtils.sleep(15);
                }
                // Any pass that is not at the end re-arms the completion callback, for example
                // after a seek back from the end.
                endTriggered = false;
            }
            if (seeking.get() || paused.get()) {//只要不是播放过程中,强制刷新
                MediaUtils.sleep(6);
            }

            // A pending seek moves currentTimeUs so the next paused frame is drawn at the seek
            // target.
            if (seeking.get()) {
                if (pendingSeekTimeUs >= 0) {
                    currentTimeUs = pendingSeekTimeUs;
                    pendingSeekTimeUs = -1;
                    seeking.set(false);
                }
            }
        }
        //----------
        currentTimeUs = 0;
        return true;
    }

    private boolean runExportLoop() throws Exception {
        // A logo set after playback started still gets built here, since export is a second chance
        // to create it.
        if (logoBitmap != null && logoLayer == null) {
            logoLayer = new ImageLayer2(logoBitmap);
            logoLayer.setCompositionSize(viewWidth, viewHeight, durationUs);  //预先设置参数.
            logoLayer.setSurfaceSize(surfaceWidth, surfaceHeight);
            logoLayer.prepare();
            if (logoPosition != null) {
                logoLayer.setPosition(logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setTopLeftPosition(logoPoint.x, logoPoint.y);
            }
        }
        //导出指定的视频长和宽!
        if ((exportWidth == 0 || exportHeight == 0)) {
            // A zero export size falls back to the composition size.
            exportWidth = viewWidth;
            exportHeight = viewHeight;
        }

        // Rounding to even avoids odd dimensions for the encoder; for example 721 rounds to an
        // even value.
        exportWidth = MediaUtils.roundEven(exportWidth);
        exportHeight = MediaUtils.roundEven(exportHeight);

        {//包括Ae图层
            if (videoLayer != null) {
                // Each layer is disposed and resized to the export size, so it renders at encoder
                // resolution and not at the preview surface size.
                videoLayer.dispose();
                videoLayer.setViewSize(exportWidth, exportHeight);
            }

            for (BaseLayer layer : layers) {
                layer.dispose();
                layer.setViewSize(exportWidth, exportHeight);
            }

            overlayManager.applyViewport(false, exportWidth, exportHeight);
            if (secondaryLayer != null) {
                secondaryLayer.dispose();
                secondaryLayer.setViewSize(exportWidth, exportHeight);
            }
        }
        // Preview audio is muted, and a separate mixer is built from the currently active audio
        // layers with the same sources, lengths and start times.
        audioMixer.setMuted(true);
        mediaComposer = new AudioMixer();
        mediaComposer.setDurationUs(durationUs);
        for (LSOCamAudioLayer layer : audioMixer.activeLayers) {
            AudioFileLayer track = mediaComposer.addTrack(layer.getPlayerSource(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
            if (track != null) {
                // A layer muted at 0 stays at 0. Every other layer gets the global volume; for
                // example, a layer at 0.5 is exported at audioVolume, which is 1.0 by default.
                track.setVolume((layer.getAudioVolume() == 0) ? layer.getAudioVolume() : audioVolume);
                track.setLooping(layer.isLooping());
            }
        }
        mediaComposer.prepare();

        VideoEncoder2 encoder = new VideoEncoder2();
        // The encoder shares the render thread's EGL context, so frames drawn below go straight
        // into its input surface.
        encoder.init();

        {
            exportPath = FileUtils.createExportPath();

            int realFrameRate = (frameRate == 0) ? 25 : frameRate;
            if (bitrate == 0) {
                // The bitrate is computed from the export area only when none is set, and it is
                // then kept for later exports.
                bitrate = MediaUtils.calcBitrate(this.exportWidth * this.exportHeight);
            }

            encoder.configure(eglCore, exportWidth, exportHeight,
                    bitrate, realFrameRate,
                    exportPath);

            encoder.begin();
            GlViewport.setSize(exportWidth, exportHeight);
            GlUtils.clearColor(bgRed, bgGreen, bgBlue, this.bgAlpha);
            GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
            LayerShader.init();

        }
        // Timestamps are derived from the frame index, not by adding a step each time, so integer
        // rounding never accumulates.
        int frameIndex = 0;
        currentTimeUs = 0;
        encoder.prepareSurface();

        boolean isFirstFrame = true;

        // The loop ends on cancel, when the export flag is cleared, or once the time passes the
        // composition length.
        while (exporting.get() && !(cancelRequested.get())) {

            if (currentTimeUs > durationUs) {
                break;
            }
            // Progress is reported before each frame in composition time.
            sendExportProgress(currentTimeUs);
            if (videoLayer != null) {
                videoLayer.seekTo(currentTimeUs);
            }
            if (secondaryLayer != null) {
                secondaryLayer.seekTo(currentTimeUs);
            }
            for (BaseLayer layer : layers) {
                layer.seekTo(currentTimeUs);
            }
            if (logoLayer != null) {
                logoLayer.seekTo(currentTimeUs);
            }
            overlayManager.dispatchTime(currentTimeUs);

            if (videoLayer != null) {
                videoLayer.renderFrame();
            }
            for (BaseLayer layer : layers) {
                if (layer.isVisible()) {
                    layer.renderFrame();
                }
            }
            if (secondaryLayer != null) {
                secondaryLayer.renderFrame();
            }
            overlayManager.prepareLayers();
            if (logoLayer != null) {
                logoLayer.renderFrame();
            }
            // Begins the output frame after every layer has rendered its content. A failure
            // reports 1204, requests cancel and abandons the export, leaving the encoder set up.
            if (!LayerShader.beginFrame(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                sendError(1204);
                cancelRequested.set(true);
                return false;
            }
            {
                GlViewport.setSize(exportWidth, exportHeight);
                GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlUtils.clearBuffers(GLES20.GL_COLOR_BUFFER_BIT);
            }

            if (videoLayer != null) {
                videoLayer.drawFrame();
            }
            for (BaseLayer layer : layers) {
                if (layer.isVisible()) {
                    layer.drawFrame();
                }
            }
            if (secondaryLayer != null) {
                secondaryLayer.drawFrame();
            }
            overlayManager.drawLayers();

            if (logoLayer != null) {
                logoLayer.drawFrame();
            }
            {
                LayerShader.endFrame();
            }
            {
                if (currentTimeUs > durationUs) {
                    currentTimeUs = durationUs;
                }
                // Times past the end are clamped to the composition length before they are stamped
                // on the frame.
                encoder.setPresentationTimeUs(currentTimeUs);
                // A -2 status from the encoder after the first frame reports error 1200, but
                // encoding continues.
                if (!isFirstFrame && encoder.pollStatus() == -2L) {
                    sendError(1200);
                }
                frameIndex++;
                // The next time is index × 1,000,000 / frameRate, or 25 when frameRate is 0. At 25
                // fps, frame 1 is at 40000 µs and frame 2 at 80000 µs.
                currentTimeUs = (frameIndex * 1000L * 1000L) / ((frameRate != 0) ? frameRate : 25L);
                isFirstFrame = false;

            }
        }

        // The encoder is finished and released before the export flag clears, so the output file
        // is complete when the result is reported.
        encoder.finish();
        {
            LayerShader.release();
        }

        encoder.release();
        exporting.set(false);
        //编码结束
        if (cancelRequested.get()) {
            {
                // A cancelled export deletes its partial video and sends no completion callback.
                FileUtils.deleteFile(exportPath);
            }
        } else {
            // The audio is mixed and muxed with the video into a new file. If mixing gives no
            // valid file or muxing fails, the video-only file is reported instead.
            String mixPath = mediaComposer.mixToFile();
            String nextOutput = FileUtils.nextOutputPath();
            if (FileUtils.isValidFile(mixPath) && (AudioVideoMuxer.mergeAudioVideo(exportPath, mixPath, nextOutput))) {
                FileUtils.deleteFile(exportPath);
                sendExportCompleted(nextOutput);
            } else {
                sendExportCompleted(exportPath);
            }
        }
        // Time goes back to 0, so later playback starts from the beginning.
        currentTimeUs = 0;
        return true;
    }

    /**
     * Helper run by cancel(): it blocks in waitForFinished until the render thread signals its
     * end, then clears the shared static thread reference.
     */
    private static class RenderCancelRunnable implements Runnable {
        private LSOAexPlayerRender aexRender;

        public RenderCancelRunnable(LSOAexPlayerRender aexRender) {
            this.aexRender = aexRender;
        }

        @Override
        public void run() {
            aexRender.waitForFinished();
            // Clearing the reference tells updateDrawPadSize there is no cancel helper left to
            // join.
            renderThread = null;
        }
    }
}
