/*
 * Plays and exports an edited video composition on its own render thread. setup() starts run() on
 * a new thread, which builds the EGL context on the SurfaceTexture and adds the segment video
 * layer and its audio. It then idles, applying queued layer changes, until startPreview() begins
 * playback through runPreviewLoop(); setting the export flag makes that loop return so
 * runExportLoop() can encode every frame and mux in the mixed audio, after which preview resumes
 * paused. Public methods mostly set atomic flags or queue work: pending assets under assetLock,
 * the play range under timeRangeLock, seek requests and surface switches. The render thread picks
 * that work up on its next pass, so all GL work stays on one thread.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves as the body of renderThread; the inherited post*, send* and dispatch methods carry
 * progress, seek, completion and error events back to the app.
 */
public class LSOSegmentPlayerRunnable extends LSOEditPlayerFeedback implements Runnable{

    /**
     * Started by cancel() to run PlayerCancelTask2; updateCompositionSize() joins it for up to one
     * second and then clears it. Being static, it is shared by every instance.
     */
    static Thread  cancelThread=null;
    /**
     * Set by setup() and joined by waitForWorkAck(); being static, a later setup() on any instance
     * replaces it.
     */
    private static Thread renderThread=null;

    private Context               context;


    /**
     * Monitor for two handshakes: setup() waiting for the thread to leave its starting state, and
     * waitForPauseAck() waiting for signalPauseAck().
     */
    private final Object                waitLock=new Object();
    /**
     * Raised only by signalPauseAck() at the end of run(); waitForPauseAck() clears it before and
     * after its wait.
     */
    private volatile boolean            pauseAck=false;///操作底层变量是否成功


    /**
     * Read only by startExport(), as the base size that the chosen export type scales.
     */
    private int inputWidth;
    private int inputHeight;
    private int compWidth;//视频(合成的宽度),注意和编码输入的宽度区分
    private int compHeight;

    private EglWindowSurface windowSurface;
    private EglCore eglCore;
    private SurfaceTexture surfaceTexture;

    /**
     * The viewport in preview is set to this size; layers get it together with the composition
     * size for their layout.
     */
    private int surfaceWidth;///surface的宽和高.
    private int surfaceHeight;

    /**
     * When true, getTouchPointLayer() also searches the background list if no overlay layer is
     * hit.
     */
    private boolean backGroundTouchEnable;

    /**
     * These pending fields are written by switchCompSurface() and consumed by the preview loop;
     * pendingX and pendingY carry the new composition width and height, pendingWidth and
     * pendingHeight the new surface size.
     */
    private SurfaceTexture pendingSurfaceTexture; ///降 surfaceTexture备份.并等待切换的...
    private int pendingX;
    private int pendingY;
    private int pendingWidth;
    private int pendingHeight;

    ////////////////////////////////////////////////////////
    //合成引擎线程的状态(使用原子量,一直跟踪合成线程的各个状态)
    private AtomicBoolean pauseRequested=new AtomicBoolean(false);
    /**
     * Moves from 601 to 602 in setup(), to 603 when run() has EGL ready, to 604 in startPreview(),
     * and back to 601 when run() ends or fails.
     */
    private AtomicInteger state =new AtomicInteger(601);
    /**
     * Set by cancel(); ends the idle loop, the preview loop, the export loop and the outer loop in
     * run(). run() clears it again during teardown.
     */
    private AtomicBoolean stopRequested=new AtomicBoolean(false);
    /**
     * While set, the preview loop still applies queued layer changes and loads assets, but sleeps
     * 5 ms per pass instead of drawing.
     */
    private AtomicBoolean activityPaused=new AtomicBoolean(false);///当前activity是否暂停,有些操作需要先验证.
    private long lagToleranceUs = 40000L;

    /**
     * The playback clock for preview: runPreviewLoop() reads its time and completed flag, pause()
     * stops it, seeks move it.
     */
    private CompositionTimer                 timeline;


    /**
     * Used by export both for the encoder rate and for frame timestamps; a zero value falls back
     * to 25 there.
     */
    private int frameRate=25;
    /**
     * The encoded video without audio; it is deleted after a successful mux or a cancelled export,
     * and reported as the result if muxing fails or no audio file exists.
     */
    private String exportPath3;/////由底层处理掉视频后的路径.

    /**
     * Zero means runExportLoop() derives a bit rate from the export pixel count.
     */
    private int exportBitRate=0;

    /**
     * Raised by switchCompSurface() and cleared by the preview loop once the new surface and sizes
     * are in place.
     */
    private AtomicBoolean surfaceSwitchPending=new AtomicBoolean(false);////是否等待切换surface
    /**
     * While true, preview frames are cleared and swapped but no layers are drawn, so nothing is
     * shown at the wrong size during a switch.
     */
    private AtomicBoolean adjustSurface=new AtomicBoolean(false);///是否真是切换Surface.

    /**
     * The concat list, whose order decides what plays when; with no segment video its total length
     * becomes the composition duration.
     */
    private LayerManager2             concatLayers;///背景层
    private AudioLayerManager         audioLayers;
    /**
     * Foreground layers drawn after the concat list; the segment video layer, effects, pictures,
     * GIFs and overlay videos go here.
     */
    private LayerManager2             overlayLayers;///前景层

    ///////////////////////////////////////////////////
    ///待加载素材列表/////
    private AtomicBoolean assetsLoading =new AtomicBoolean(false);///添加多个图层时,获取正在加载的状态
    /**
     * Written by the caller thread and drained by the render thread, both under assetLock; null
     * when nothing is queued.
     */
    private List<LSOAsset> pendingAssets =null;
    private Object assetLock=new Object();

    /**
     * Start time on the composition for effects, overlay videos and overlay pictures built from
     * the next pending batch.
     */
    private  long effectStartTimeUs=0;//mv特效添加时开始的时间.
    /**
     * When true, loading an effect ends with playTimeRange() over that effect's span.
     */
    private boolean playRangeAfterLoad=false;//是否加载完播放整个mv时间段

    ///////////////////////////seek相关内容//////////
    private PlayerTimeSegment pendingTimeRange=null;
    private  Object timeRangeLock=new Object();
    /**
     * When true, the preview loop pauses right after drawing its first frame; run() sets it after
     * every return from preview or export.
     */
    private boolean pauseAfterPreview=false;

    /**
     * The preview loop reacts to 1 when the clock completes, seeking to seekTargetUs and moving to
     * 2; on the next drawn frame 2 posts progress and returns to 0.
     */
    final AtomicInteger seekState=new AtomicInteger(0);//无0 seeking 1  seekComplete是2
    final AtomicLong seekTargetUs=new AtomicLong(-1);
    /**
     * When zero or more, the first drawn frame past it seeks back to seekTargetUs and resets it to
     * -1, so each setting causes one jump back.
     */
    final AtomicLong LoopEndUs=new AtomicLong(-1);

    /////////////////
    private LSOSegmentVideo segmentVideo;
    private SegmentVideoLayer segmentLayer;
    private LSOAudioLayer segmentAudioLayer;

    /**
     * Routes the next pending batch: true sends videos and pictures to the concat list, false to
     * the overlays. loadPendingAssets() sets it back to false.
     */
    private AtomicBoolean concatMode=new AtomicBoolean(false);

    /**
     * Written by the render thread and read by getCurrentTimeUs() from others; in export it
     * advances frame by frame from zero.
     */
    private long  currentTimeUs=0;//当前时间戳,注意和系统中的时间戳统一, 单位us
    /**
     * Fixed by the segment video in the first constructor; recomputed from the concat list by
     * updateConcatDuration().
     */
    private long durationUs;///动画中各个素材都播放完毕后的时间.

    /**
     * Set by startExport() and cleared by cancelExport() or when runExportLoop() finishes; while
     * true the preview loop exits.
     */
    private AtomicBoolean  exporting=new AtomicBoolean(false);
    private AudioMixer exporter;
    private int exportWidth=0;
    private int exportHeight=0;
    /**
     * Remembers the last drawn time so repeated draws of the same time, as while paused, do not
     * resend the before-render and seek-time callbacks.
     */
    private long lastRenderedUs=-1;
    /**
     * -1 means no seek is waiting; a value of zero or more is drawn once by the preview loop, or
     * adopted by clearPauseState(), and then reset to -1.
     */
    private long seekRequestUs=-1;//等待跳转到的时间点, 单位us
    private AtomicBoolean seekPending=new AtomicBoolean(false);
    /**
     * When true, seekToTimeUs() and clearPauseState() return at once, so seeking and resuming have
     * no effect.
     */
    private boolean cacheFirstFrame;


    public LSOSegmentPlayerRunnable(Context ctx, LSOSegmentVideo sv){
        context=ctx;
        // The context is also stored in a static field of MediaUtils, so the last player built
        // sets it for all users of MediaUtils.
        MediaUtils.context=context;
        segmentVideo=sv;
        durationUs=segmentVideo.getDurationUs();
        // Both the local duration and the inherited totalDuration come from the segment video; no
        // later batch changes them here because updateConcatDuration() runs only for concat
        // batches.
        totalDuration=durationUs;
        timeline=new CompositionTimer();
        concatLayers =new LayerManager2(true);
        overlayLayers =new LayerManager2(false);
        // The segment video sets the duration here, so a background's length changes nothing.
        concatLayers.setLayerListeners(new EditPreviewListener(this), null);
        overlayLayers.setLayerListeners(new EditPreviewListener(this), null);
        audioLayers =new AudioLayerManager();
        // Gives the audio manager the composition length before any audio layer is added.
        audioLayers.updateAll(durationUs);
        cacheFirstFrame=segmentVideo.isCacheFirstFrame();

        // Starts the shared decode queue; release() later asks it to release all tasks.
        DecodeTaskQueue.getInstance().start();
    }

    //////////////////////////////播放时间段的处理相关的方法, 视频合成播放到这个时间段后, 从头开始循环播放///////////////////////////
    private void applyPendingRange() {
        // Releasing the layers lets their sources restart at the new time; the clock and
        // seekRequestUs both go to the range start, and marking the range paused makes the loop
        // pause after that frame and drop the range. Example: for 2 s to 5 s, reaching 5 s rewinds
        // to 2,000,000 µs and stops there.
        concatLayers.releaseLayers();
        overlayLayers.releaseLayers();
        timeline.seekTo(pendingTimeRange.startTime);
        seekRequestUs = pendingTimeRange.startTime;
        seekPending.set(true);
        pendingTimeRange.paused=true;   //是否需要暂停
    }

    /**
     * 批量添加assets.
     *
     * @throws Exception
     */
    private void loadPendingAssets() throws Exception {
        // Runs on the render thread on every idle and preview pass, holding assetLock so no add
        // method can swap the list mid-build; it only acts when assetsLoading is set and the list
        // has items.
        synchronized (this.assetLock) {
            List<LSOLayer> layers=new ArrayList<LSOLayer>();
            MediaSourceLayer effectLayer = null;
            boolean effectGetProgress=false;
            if (this.assetsLoading.get() && this.pendingAssets != null && this.pendingAssets.size() > 0) {
                int count = this.pendingAssets.size();
                for (int i = 0; i < count; i++) {
                    LSOAsset v=this.pendingAssets.get(i);
                    LSOLayer layer=null;

                    if (v.isVideo()) {
                        RenderSource source = v.videoAsset.getAsset();
                        source.prepare();
                        // The mode number given to VideoLayer2 depends only on whether the batch
                        // targets the concat list.
                        int oldMode =1;
                        if (!this.concatMode.get()) {
                            oldMode=7;
                        }
                        VideoLayer2 vl=new VideoLayer2(source,oldMode);
                        layer=vl;
                        vl.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                        // The source is prepared and the layer started here on the render thread,
                        // because the layer needs the current EGL context.
                        vl.startRender();
                        vl.onFrameStart();
                        if (this.concatMode.get()) {
                            // addConcatLayer() decides whether the batch replaces the list, is
                            // inserted, or replaces one layer, using the batch position i.
                            addConcatLayer(layer, i);
                            vl.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                        } else {
                            this.overlayLayers.addLayer(layer);

                            // An overlay video runs from effectStartTimeUs to the end of the
                            // composition.
                            vl.setStartTimeOfComp( this.effectStartTimeUs);
                            vl.setDisplayEndTimeUs(this.durationUs);
                        }
                    } else if (v.isMV()){
                        // An effect reports progress as 0 of a single item; only the last effect
                        // of a batch is kept in effectLayer for the play-range step after the
                        // loop.
                        effectLayer=new MediaSourceLayer(v.mvAsset);
                        effectGetProgress=true;
                        effectLayer.setStartTimeOfComp(this.effectStartTimeUs);
                        effectLayer.setDisplayEndTimeUs(this.durationUs);
                        effectLayer.onFrameStart();
                        this.postAssetProgress(0, 1,1);
                        effectLayer.setViewSize(compWidth, compHeight, surfaceWidth, surfaceHeight);
                        effectLayer.startRender();
                        overlayLayers.addLayer(effectLayer);
                        layer=effectLayer;
                    }else if (v.imageAsset != null) {
                        // Type 2 is a background picture, 3 a picture over it.
                        ThumbnailBitmapLayer tb=new ThumbnailBitmapLayer(v.imageAsset,this.concatMode.get() ? 2 : 3);
                        layer=tb;
                        tb.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                        tb.startRender();
                        // Each picture reports 100 with its place in the batch, e.g. the third of
                        // five posts (100, 3, 5); videos post no progress here.
                        this.postAssetProgress(100, i + 1, count);
                        // As with a video, the concat mode chooses the background list or the
                        // overlays, placed at effectStartTimeUs.
                        if (this.concatMode.get()) {
                            addConcatLayer(tb, i);
                            tb.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                        } else {
                            this.overlayLayers.addLayer(tb);
                            tb.setStartTimeOfComp(this.effectStartTimeUs);
                            tb.setDisplayEndTimeUs(this.durationUs);
                        }
                    }

                    // Assets that are neither video, effect nor picture leave layer null and are
                    // skipped, so the callback list may be shorter than the batch.
                    if(layer!=null){
                        layers.add(layer);
                    }
                }
                // Clearing the list and both flags lets the next async add be accepted; the concat
                // duration is recomputed before concatMode is reset, since it is the flag that
                // selects it.
                this.pendingAssets.clear();
                this.pendingAssets = null;
                if (this.concatMode.get()) {
                    updateConcatDuration();
                }
                this.concatMode.set(false);
                this.assetsLoading.set(false);

                this.postLayersUpdated(layers);
                // Example: an effect placed at 2,000,000 µs with an original length of 3,000,000
                // µs gives a play range of 2,000,000 to 5,000,000 µs.
                if(this.playRangeAfterLoad && effectLayer!=null && effectGetProgress){
                    this.playTimeRange(effectLayer.getStartTimeOfComp(), effectLayer.getStartTimeOfComp()+effectLayer.getOriginalDurationUs());
                }
            }
        }
    }


    /**
     * Each pass applies queued layer and audio changes, loads pending assets, handles a pending
     * surface switch, then chooses a time and draws. Returns true once stop or export is
     * requested.
     */
    private boolean runPreviewLoop() throws Exception {
        ////////////////////预览模式时,按合成尺寸设置前景和背景的显示区域.
        this.overlayLayers.applyViewport(false, compWidth, compHeight);
        this.concatLayers.applyViewport(false, compWidth, compHeight);
        this.audioLayers.setMuted(false);
        // The clock is reset and given the duration on every entry, including after an export.
        this.timeline.reset();////重置时钟状态.
        this.timeline.setDurationUs(this.durationUs);

        LSOLog.d(getClass().getName() + " run preview model...");

        this.windowSurface.makeCurrent();
        GlViewport.set(this.surfaceWidth, this.surfaceHeight);
        GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
        GlUtils.clear(16384);
        boolean newFrameReady = true;
        boolean playCompleted = false;
        boolean firstFrame = true;
        while (!this.stopRequested.get() && !this.exporting.get()) {
            // Queued adds, removes and clears are applied before anything else on every pass, even
            // when paused or backgrounded, so changes made from other threads always land on the
            // EGL thread.
            this.concatLayers.renderLayers(this.eglCore);
            this.overlayLayers.renderLayers(this.eglCore);
            this.audioLayers.applyPending();
            loadPendingAssets();
            if (this.activityPaused.get()) {
                MediaUtils.sleepMs(5);
            } else {
                // Rebuilds the window surface if it was released while a SurfaceTexture is still
                // set; an invalid surface releases EGL and ends run() through its catch block.
                if (this.windowSurface == null && this.surfaceTexture != null) {
                    this.windowSurface = new EglWindowSurface(this.eglCore, new Surface(this.surfaceTexture), false);
                    if (!this.windowSurface.isValid()) {
                        if (this.eglCore != null) {
                            this.eglCore.release();
                            this.eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        throw new Exception(getClass().getName() + " build window surface error.");
                    }
                }

                // A switch is applied only once a positive surface size is pending; with the same
                // SurfaceTexture, only the sizes change and the EGL surface is kept.
                if (this.surfaceSwitchPending.get() && this.pendingSurfaceTexture != null && this.pendingHeight > 0 && this.pendingWidth > 0) {
                    if (this.pendingSurfaceTexture != this.surfaceTexture) {
                        if (this.windowSurface != null) {
                            this.windowSurface.release();
                            this.windowSurface = null;
                        }

                        this.surfaceTexture = this.pendingSurfaceTexture;
                        this.windowSurface = new EglWindowSurface(this.eglCore, new Surface(this.surfaceTexture), false);
                        if (!this.windowSurface.isValid()) {
                            if (this.eglCore != null) {
                                this.eglCore.release();
                                this.eglCore = null;
                            }
                            LSOLog.e(getClass().getName() + " build window surface error.");
                            throw new Exception(getClass().getName() + " build window surface error.");
                        }
                    }

                    // New sizes are stored first, then the surface is made current and cleared,
                    // then every layer is laid out again with them.
                    this.compWidth = this.pendingX;
                    this.compHeight = this.pendingY;
                    this.surfaceWidth = this.pendingWidth;
                    this.surfaceHeight = this.pendingHeight;
                    this.windowSurface.makeCurrent();
                    GlViewport.set(this.surfaceWidth, this.surfaceHeight);
                    GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
                    GlUtils.clear(16384);
                    // Each manager is locked while its list is walked, the same monitor
                    // addConcatLayer() holds when it removes a layer.
                    synchronized (this.concatLayers) {
                        Iterator concatIterator = this.concatLayers.getLayers().iterator();

                        while (concatIterator.hasNext()) {
                            LSOLayer layer = (LSOLayer) concatIterator.next();
                            layer.setLayoutSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                        }
                    }

                    synchronized (this.overlayLayers) {
                        Iterator overlayIterator = this.overlayLayers.getLayers().iterator();

                        while (overlayIterator.hasNext()) {
                            LSOLayer layer = (LSOLayer) overlayIterator.next();
                            layer.setLayoutSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                        }
                    }

                    this.surfaceSwitchPending.set(false);
                    this.adjustSurface.set(false);
                }

                // Once the clock reports completion: a pending seek is carried out; a play range
                // rewinds; otherwise completion is reported one time as progress and seek time at
                // the full duration, followed by a play signal and pause. Later passes just sleep
                // 6 ms.
                if (this.timeline != null && this.timeline.completed.get()) {
                    if (this.seekState.get() == 1) {
                        this.pause();
                        this.seekToTimeUs(this.seekTargetUs.get());
                        this.seekState.set(2);
                    } else if (this.pendingTimeRange != null) {
                        ///执行播放时间段的处理....
                        this.applyPendingRange();
                    } else if (!playCompleted) {
                        this.LoopEndUs.set(-1L);
                        this.postPlayProgress(this.getDurationUs());
                        this.postSeekTime(this.getDurationUs());
                        this.postPlaySignal();
                        this.pause();
                        playCompleted = true;
                        LSOLog.d("play completed...");
                    } else {
                        MediaUtils.sleepMs(6);
                    }
                } else {
                    // The first frame is drawn at currentTimeUs without asking the clock.
                    if (!firstFrame) {
                        ////播放状态时, 逻辑时钟会更新, 让当前界面刷新.
                        if (this.timeline != null) {
                            long nowUs = this.timeline.getTimeUs();
                            // While paused, time follows the clock but newFrameReady stays as set
                            // at the end of the last pass, so the paused frame keeps being
                            // redrawn.
                            if (this.pauseRequested.get()) {
                                this.currentTimeUs = nowUs;
                            } else if (this.seekPending.get() && this.seekRequestUs >= 0L) {
                                this.currentTimeUs = this.seekRequestUs;
                                this.seekRequestUs = -1L;
                                this.seekPending.set(false);
                                newFrameReady = true;
                            } else if (nowUs != 0L && nowUs <= this.currentTimeUs + this.lagToleranceUs) {
                                newFrameReady = false;
                            } else {
                                this.currentTimeUs = this.timeline.getTimeUs();
                                newFrameReady = true;
                            }
                        } else {
                            newFrameReady = false;
                        }
                    }

                    if (newFrameReady) {
                        long canUs = this.currentTimeUs;
                        // Progress goes to the app only during normal playback; a completed seek
                        // still posts it once through seekState 2.
                        if (!this.seekPending.get() && !this.pauseRequested.get()) {
                            this.postPlayProgress(canUs);
                        }

                        if (this.seekState.get() == 2) {
                            this.postPlayProgress(canUs);
                            this.seekState.set(0);
                        }

                        if (this.lastRenderedUs != canUs) {
                            this.sendBeforeRenderFrame(canUs);
                            this.postSeekTime(canUs);
                        }
                        this.lastRenderedUs=canUs;

                        // If the frame cannot begin, an error state is posted and the loop is
                        // stopped.
                        boolean result = LayerShader.beginFrame(this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.backgroundAlpha,6);
                        if (!result) {
                            this.postStateMessage(1204);
                            this.stopRequested.set(true);
                        } else {
                            // Each list gets the frame time and prepares its layers before the
                            // window surface is made current again and cleared for drawing.
                            this.concatLayers.dispatchTime(canUs);
                            this.overlayLayers.dispatchTime(canUs);
                            this.audioLayers.seekAll(canUs);
                            this.concatLayers.prepareLayers();
                            this.overlayLayers.prepareLayers();
                            this.windowSurface.makeCurrent();
                            GlViewport.set(this.surfaceWidth, this.surfaceHeight);
                            GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
                            GlUtils.clear(16384);
                            if(!adjustSurface.get()){
                                this.concatLayers.drawLayers();
                                this.overlayLayers.drawLayers();
                            }
                            LayerShader.endFrame();
                            // The frame time in microseconds is multiplied by 1000, e.g. 40,000 µs
                            // becomes 40,000,000.
                            this.windowSurface.setPresentationTime(canUs * 1000L);
                            this.windowSurface.swapBuffers();

                            // Runs after the swap: a paused range pauses playback and is dropped;
                            // an enabled range (set again by playTimeRange()) rewinds to its start
                            // and resumes playing; otherwise, reaching the end time rewinds and
                            // marks it paused through applyPendingRange().
                            synchronized (timeRangeLock) {
                                if (this.pendingTimeRange != null) {
                                    if (this.pendingTimeRange.paused) {
                                        this.pause();
                                        this.pendingTimeRange = null;
                                    } else if (this.pendingTimeRange.enabled) {
                                        this.concatLayers.releaseLayers();
                                        this.overlayLayers.releaseLayers();
                                        this.pendingTimeRange.enabled = false;
                                        this.timeline.seekTo(this.pendingTimeRange.startTime);
                                        this.seekRequestUs = this.pendingTimeRange.startTime;
                                        this.seekPending.set(true);
                                        this.clearPauseState();
                                    } else if (canUs >= this.pendingTimeRange.endTime) {
                                        this.applyPendingRange();
                                    }
                                }
                            }
                        }

                        // Lets startPreview(true), and every return from export, show one frame
                        // and then stay paused.
                        if(firstFrame && this.pauseAfterPreview){
                            pause();
                        }

                        if(this.LoopEndUs.get()>=0 && this.currentTimeUs>this.LoopEndUs.get()){
                            this.seekToTimeUs(this.seekTargetUs.get());
                            this.seekState.set(2);
                            this.LoopEndUs.set(-1);
                        }
                        // Clearing playCompleted means a later completion of the clock is reported
                        // again.
                        playCompleted = false;
                        firstFrame = false;
                    } else {
                        MediaUtils.sleepMs(2);
                        playCompleted = false;
                    }
                }


                // Paused or seeking passes also sleep 6 ms, which spaces out the repeated redraws
                // of a still frame.
                if (this.seekPending.get() || this.pauseRequested.get()) {
                    MediaUtils.sleepMs(6);
                }
                // Reset so the next pass draws unless the clock check finds no time change.
                newFrameReady = true;
            }
        }

        LSOLog.d(getClass().getName() + " exit preview mode...");
        return true;
    }

    /**
     * Encodes every frame from 0 to the duration at fixed steps into a video-only file, then
     * exports the mixed audio and muxes both. Returns false only when a frame cannot begin; the
     * caller restores the preview surface and shaders afterwards.
     */
    private boolean runExportLoop() throws Exception {
        LSOLog.d(getClass().getName() + " run export mode ....");
        // If startExport() was not used, the composition size is exported.
        if (this.exportWidth == 0 || this.exportHeight == 0) {
            this.exportWidth = this.compWidth;
            this.exportHeight = this.compHeight;
        }

        ExportStateManager.getInstance().pauseAll();

        // Both dimensions pass through MediaUtils.alignSize() before the layers and encoder are
        // set to them.
        this.exportHeight = MediaUtils.alignSize(this.exportHeight);
        this.exportWidth = MediaUtils.alignSize(this.exportWidth);
        this.overlayLayers.deselectAll();
        this.concatLayers.deselectAll();
        this.overlayLayers.applyViewport(true, this.exportWidth, this.exportHeight);
        this.concatLayers.applyViewport(true, this.exportWidth, this.exportHeight);
        // Preview audio is muted; the exported sound comes from the AudioMixer, which is given all
        // layer and audio tracks before prepare().
        this.audioLayers.setMuted(true);
        this.exporter = new AudioMixer();
        this.exporter.setDurationUs(this.durationUs);
        this.attachLayersToExporter();
        this.exporter.prepare();
        VideoEncoder2 encoder = new VideoEncoder2();
        encoder.init();
        this.exportPath3 = FileUtils.createMp4Path();
        // The rate falls back to 25 when frameRate is zero.
        int fps = this.frameRate == 0 ? 25 : this.frameRate;
        if(this.exportBitRate==0){
            // The suggested rate depends on the pixel count, e.g. 1280 x 720 passes 921,600.
            this.exportBitRate=MediaUtils.getSuggestBitRate(this.exportWidth*this.exportHeight);
        }
        // The encoder shares eglCore, so after makeCurrent() the same layers draw into its input
        // surface.
        encoder.setup(this.eglCore, this.exportWidth, this.exportHeight,this.exportBitRate, fps, this.exportPath3);
        encoder.makeCurrent();

        GlViewport.set(this.exportWidth, this.exportHeight);
        GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
        GlUtils.clear(16384);
        LayerShader.init();
        // Export always starts from zero, whatever the preview position was.
        this.currentTimeUs = 0L;////从头开始播放.
        encoder.start();
        long frameIndex = 0L;
        boolean firstFrame=true;//第一帧不检查编码结果
        // Ends when cancelExport() clears the flag, cancel() requests a stop, or the time passes
        // the duration.
        while(this.exporting.get() && !this.stopRequested.get() && this.currentTimeUs <= this.durationUs) {
            // On failure the partial file is deleted and the flag cleared before returning false.
            boolean resultOk = LayerShader.beginFrame(this.backgroundRed, this.backgroundGreen, this.backgroundBlue, this.backgroundAlpha,6);
            if (!resultOk) {
                this.postStateMessage(1204);
                encoder.release();
                FileUtils.deleteFile(exportPath3);
                this.exporting.set(false);
                return false;
            }
            this.postSeekComplete(this.currentTimeUs);
            this.sendBeforeRenderFrame(this.currentTimeUs);
            this.concatLayers.dispatchTime(this.currentTimeUs);
            this.overlayLayers.dispatchTime(this.currentTimeUs);
            // Unlike preview, export refreshes each layer itself and rebuilds its transform only
            // when its display state changed; a stop or cancel breaks out early.
            Iterator layerIterator = this.concatLayers.getLayers().iterator();

            LSOLayer layer;
            while(layerIterator.hasNext()) {
                layer = (LSOLayer)layerIterator.next();
                if (this.stopRequested.get() || !this.exporting.get()) {
                    break;
                }

                if (layer.refreshDisplayState()) {
                    layer.updateTransform();
                }
            }

            layerIterator = this.overlayLayers.getLayers().iterator();

            while(layerIterator.hasNext()) {
                layer = (LSOLayer)layerIterator.next();
                if (this.stopRequested.get() || !this.exporting.get()) {
                    break;
                }

                if (layer.refreshDisplayState()) {
                    layer.updateTransform();
                }
            }

            GlViewport.set(this.exportWidth, this.exportHeight);
            GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
            GlUtils.clear(16384);
            this.concatLayers.drawLayers();
            this.overlayLayers.drawLayers();
            LayerShader.endFrame();
            if (this.currentTimeUs > this.durationUs) {
                this.currentTimeUs = this.durationUs;
            }

            // A result of -2 after the first frame posts an error state; the first frame's result
            // is not checked.
            encoder.encodeFrame(this.currentTimeUs);
            if(!firstFrame && encoder.getEncodeResult()==-2L){
                postStateMessage(1200);
            }
            ++frameIndex;

            int f=this.frameRate;
            if(f==0){
                f=25;
            }
            // Times come from the frame count, not by adding steps, so rounding never builds up:
            // at 25 fps frame 1 is 40,000 µs; at 30 fps it is 33,333 µs. A 1,000,000 µs duration
            // at 25 fps gives frames 0 to 25, 26 in all.
            this.currentTimeUs =(1000000L* frameIndex)/f;
            firstFrame=false;
        }

        // End of stream is signalled only on a complete run; a cancelled export just releases the
        // encoder and deletes its file.
        if (!this.stopRequested.get() && this.exporting.get()) {
            encoder.signalEndOfStream();
        }

        LayerShader.release();
        encoder.release();
        if (!this.stopRequested.get() && this.exporting.get()) {
            // If the mixer produced a file, the audio and video are muxed into a new path and the
            // video-only file is deleted; without audio, or if muxing fails, the video-only path
            // is reported instead.
            String audioOut =this.exporter.exportAudio();
            String out = FileUtils.createOutputMp4Path();
            if(FileUtils.fileExist(audioOut)){
                if (AudioVideoMuxer.mergeAudioVideo(this.exportPath3, audioOut, out)){
                    FileUtils.deleteFile(exportPath3);
                    postExportCompleted(out);
                } else {
                    postExportCompleted(exportPath3);
                }
            }else{
                postExportCompleted(exportPath3);
            }
        } else {
            FileUtils.deleteFile(exportPath3);
        }

        // Clearing the flag lets run() go back to preview.
        this.exporting.set(false);
        LSOLog.d(getClass().getName() + " exit export mode ....");
        return true;
    }

    /**
     * Both layer managers add their own tracks to the mixer, then each audio layer becomes a track
     * at its composition start time.
     */
    private void attachLayersToExporter() {
        this.overlayLayers.updateTracks(this.exporter);
        this.concatLayers.updateTracks(this.exporter);
        Iterator audioIterator = this.audioLayers.layers.iterator();

        while(audioIterator.hasNext()) {
            LSOAudioLayer layer = (LSOAudioLayer)audioIterator.next();
            AudioFileLayer track = this.exporter.addAudioTrack(layer.getPlayerSource(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
            if (track != null) {
                // The track is cut to the layer's display length and given its volume, unmuted,
                // since the preview layers were muted for export.
                track.setRange(0L, layer.getDisplayDurationUs());
                track.setVolume(layer.getAudioVolume());
                track.setMuted(false);
            }
        }

    }


    /**
     * Undoes pause(): a waiting seek time is adopted at once, then the clock, layers and audio
     * resume and selections are cleared. It acts only while paused, and not at all when
     * cacheFirstFrame is set.
     */
    final void clearPauseState() {
        if(this.cacheFirstFrame){
            return;
        }

        if (this.timeline != null && this.pauseRequested.get()) {
            if (this.seekPending.get() && this.seekRequestUs >= 0L) {
                this.currentTimeUs =this.seekRequestUs;
                this.seekRequestUs = -1L;
            }

            this.seekPending.set(false);
            this.pauseRequested.set(false);
            this.timeline.setPaused(false);
            this.concatLayers.setAllActive(false);
            this.overlayLayers.setAllActive(false);
            this.audioLayers.setPaused(false);
            this.overlayLayers.deselectAll();
            this.concatLayers.deselectAll();
        }

    }


    private void waitForReady(){
        // Each wait lasts at most 200 ms, so a change of state is seen even without notifyReady().
        synchronized (waitLock){
            // States used here: 601 idle, 602 thread starting, 603 EGL ready and waiting for
            // startPreview, 604 previewing. 602 means the thread has not finished setup yet; a
            // failed setup falls back to 601, which ends the wait too.
            while (state.get()==602){
                try {
                    waitLock.wait(200);
                }catch (InterruptedException e){ }
            }
        }
    }
    /**
     * Called by run() once the segment layer is built, after the state has already left 602.
     */
    final void notifyReady(){
        synchronized (waitLock){
            waitLock.notify();
        }
    }

    /**
     * Waits, at most 2 s, for the render thread to finish its work and end; the render thread
     * itself does not wait.
     */
    static void waitForWorkAck(){
        // Joining the render thread from itself would never end, hence the identity check.
        Thread t=renderThread;
        if(t!=null && t!=Thread.currentThread()){
            try{
                t.join(2000);
            }catch (InterruptedException e){ }
        }
    }

    final void waitForPauseAck(){
        // Any ack given before this call is discarded, so only an ack from run() ending during the
        // roughly 100 ms wait counts.
        pauseAck=false; //初始值.
        synchronized (waitLock){
            int n=0;
          // At most five waits of 20 ms each; the method returns either way.
          while(!pauseAck && n<5){
                try{
                    waitLock.wait(20);
                    n++;
                }catch (InterruptedException e){}
            }
        }
        pauseAck=false;     //结束后复原.
    }


    private  void  signalPauseAck(){
        // Sets the flag inside the monitor so a waiter cannot miss it between its check and its
        // wait.
        synchronized (waitLock){
            pauseAck=true ;
            waitLock.notify();
        }
    }


    /**
     * The source is opened on the caller's thread; the layer is only queued, and the render thread
     * attaches it through applyPending(). Returns null if the file cannot be prepared or has no
     * audio track.
     */
    public synchronized LSOAudioLayer addAudioLayer(String audioPath, long timeUs) {
        pause();

        LSOAudioLayer ret=null;
        AudioSource2 source = new AudioSource2(audioPath);
        if (source.prepare() && source.hasAudio()) {
            ret = new LSOAudioLayer(source);
            ret.setStartTimeOfComp(timeUs);
            ret.suspend();
            ret.setPaused(false);
            ret.setBaseTimeUs(durationUs);
            this.audioLayers.addPending(ret);
        } else {
            LSOLog.e("addAudioLayer error.path is :"+audioPath);
        }
        return  ret;
    }

    public LSOLayer addBitmapLayer(LSOAsset asset, long timeUs) {
        // The picture is queued for the render thread as an overlay from timeUs to the composition
        // end; playback is not paused here.
        LSOLayer ret=null;
        if (asset == null || !asset.isBitmap()) {
           LSOLog.w("addBitmapLayer error byteBuffer is null");
        } else {
            ThumbnailBitmapLayer layer = new ThumbnailBitmapLayer(asset.imageAsset,3);
            ret=layer;
            layer.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(timeUs);
            this.overlayLayers.queueAddLayer(layer);
            layer.setDisplayEndTimeUs(this.durationUs);
            layer.notifyLayerChanged();
            // concatMode is reset only if no batch is loading, so a concat batch in progress keeps
            // its routing.
            synchronized (this.assetLock) {
                if (!this.assetsLoading.get()) {
                    this.concatMode.set(false);
                }
            }
        }
        return  ret;
    }


    /**
     * 异步添加一组素材到背景(拼接)图层中.
     * @param list 素材集合
     */
    public void addConcatLayerListAsync(List<LSOAsset> list, OnAddAssetProgressListener listener) {
        // Busy loading: the listener hears of failure and nothing is queued. Otherwise the batch
        // is copied; with no insert index set, its first item clears the concat list.
        if (this.assetsLoading.get()) {
            if (listener != null) {
                listener.onAddAssetCompleted(null,false);
            }

            LSOLog.e("addConcatLayerListAsync error. loading busy...");
        } else {
            this.pause();
            this.setOnAddVideoProgressListener(listener);
            synchronized(this.assetLock) {
                this.pendingAssets = new ArrayList();
                this.pendingAssets.addAll(list);
                this.concatMode.set(true);
                this.assetsLoading.set(true);
            }
        }
    }



    public LSOLayer addGifLayer(LSOAsset asset, long timeUs) {
        LSOLayer ret=null;
        // A null or non-GIF asset returns null without logging.
        if (asset == null || !asset.isGif()) {
           return ret;
        } else {
            pause();
            GifLayer2 layer = new GifLayer2(asset.gifAsset);
            ret=layer;
            layer.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(timeUs);
            this.overlayLayers.queueAddLayer(layer);
            layer.setDisplayEndTimeUs(this.durationUs);
            layer.notifyLayerChanged();
        }
        return  ret;
    }


    /**
     * 异步添加视频特效到前景层.
     * 特效的时长和尺寸不能超过LSOMaxValue中的限制, 否则回调失败.
     * 监听为null时不做任何操作.
     * @param asset 视频特效
     * @param timeUs 添加的时间点,单位us
     * @param isPlayAllRange 加载完后是否播放特效所在的时间段
     * @param addListener 添加特效时的进度
     */
    public void addVideoEffectAsync(LSOAsset asset, long timeUs,boolean isPlayAllRange,OnAddAssetProgressListener addListener) {
        // Nothing happens for a null listener, a null asset or a non-effect asset; an effect
        // longer or larger than the LSOMaxValue limits is refused through the listener.
        if (this.assetsLoading.get()) {
            if (addListener != null) {
                addListener.onAddAssetCompleted(null,false);
            }

            LSOLog.e("正在加载其他视频文件, 请再增加完毕后在操作.");
        } else if (asset != null && asset.isMV() && addListener != null) {
            if (asset.getDurationUs() <= LSOMaxValue.maxVideoEffectDuration() && asset.getWidth()*asset.getHeight()<= LSOMaxValue.maxVideoEffect720P()) {
                this.pause();
                this.effectStartTimeUs = timeUs;
                this.playRangeAfterLoad=isPlayAllRange;
                this.setOnAddVideoProgressListener(addListener);
                synchronized(this.assetLock) {
                    this.pendingAssets = new ArrayList();
                    this.pendingAssets.add(asset);
                    this.assetsLoading.set(true);
                }
            } else {
               LSOLog.e("addMVLayerAsync error.  mv layer duration mast <5 seconds size < 720x1280");
                addListener.onAddAssetCompleted(null,false);
            }
        }
    }



    public void cancel(){
        //判断合成引擎的状态,如果在准备已经开始 ,修改停止的标记.
        if(state.get()>= 602){
            stopRequested.set(true);
            cancelThread=new Thread(new PlayerCancelTask2(this));
            cancelThread.start();
        }
    }

    /**
     * 取消导出视频.
     */
    public void cancelExport() {
        // The export loop sees the cleared flag at its next check, deletes its file and returns to
        // preview.
        if (this.exporting.get()) {
            this.exporting.set(false);
        }
    }

    /**
     * 清空背景列表中,所有背景图层.
     * 因为去掉,增加背景或者替换背景,都需要通知到EGL有线程内执行,所以是Async.
     */
    public void clearBackGround() {
        // Only marks the list; the render thread clears it on its next pass.
        if (this.concatLayers != null) {
            this.concatLayers.setClearPending();
        }
    }


    public LSOLayer copySegmentLayer(){
        // Requires a running, non-exporting player; the copy shares the segment video and is
        // queued as an overlay over the full duration.
        if(!isRunning() || isExporting()){
            LSOLog.e("copySegmentLayer error. is Exporting is "+isExporting());
            return null;
        }else{
            pause();
            LSOLayer ret=null;
            SegmentVideoLayer layer=new SegmentVideoLayer(this.segmentVideo);
            ret=layer;
            layer.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
            layer.setStartTimeOfComp(0);
            layer.setDisplayEndTimeUs(this.durationUs);
            this.overlayLayers.queueAddLayer(layer);
            layer.notifyLayerChanged();
            return ret;
        }
    }

    public List<LSOAudioLayer> getAllAudioLayers() {
        // Returns the manager's own list, while the two getters below return copies.
        return this.audioLayers != null ? this.audioLayers.getLayers() : null;
    }

    public List<LSOLayer> getAllConcatLayers() {
        return this.concatLayers != null ? this.concatLayers.copyLayers() : null;
    }

    public List<LSOLayer> getAllOverLayLayers() {
        return this.overlayLayers != null ? this.overlayLayers.copyLayers() : null;
    }

    ///当前播放的时间戳, 单位us
    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    ///动画时长,视频合成后的时长
    public long getDurationUs() {
        return durationUs;
    }


    public LSOAudioLayer getSegmentAudioLayer(){
        return segmentAudioLayer;
    }

    public LSOLayer getSegmentLayer(){
        return segmentLayer;
    }

    /**
     * 获取触摸点所在的图层.
     * 如前景层中有该区域的图层,则获取该层;如没有图层且允许背景触摸,则获取背景层
     */
    public LSOLayer getTouchPointLayer(float x, float y) {
        // Overlays are searched first; the background list only when background touch is enabled
        // and no overlay is hit.
        if (!this.backGroundTouchEnable) {
            return this.overlayLayers.findLayerAt(x, y);
        } else {
            LSOLayer layer = this.overlayLayers.findLayerAt(x, y);
            return layer != null ? layer : this.concatLayers.findLayerAt(x, y);
        }
    }


    public boolean isExporting() {
        return this.exporting.get();
    }

    public boolean isPlaying() {
        // True only after startPreview() reached 604 and while no pause is requested.
        return state.get() > 603 && !pauseRequested.get();
    }


    /**
     * 此方法用于检测playerRun类 是否是正在运行的状态 已经运行了 则返回true,否则返回false;
     */
    public boolean isRunning() {
        // True only from startPreview() (604) onward.
        return state.get() > 603;
    }


    /**
     * 如果是在前台回到后台时状态,让合成引擎暂停.
     * @param paused
     */
    public  void onActivityPaused(boolean paused){
        // The flag takes effect on the next render pass; the wait that follows returns within
        // about 100 ms.
        this.activityPaused.set(paused);
        waitForPauseAck();
    }


    /**
     * 暂停播放.
     */
    public void pause() {
        // Safe to call from either thread in the sense that it only sets flags and pause states;
        // the render thread reacts on its next pass. setAllActive(true) here is undone by
        // setAllActive(false) in clearPauseState().
        this.pauseRequested.set(true);
        this.timeline.setPaused(true);
        this.concatLayers.setAllActive(true);
        this.overlayLayers.setAllActive(true);
        this.audioLayers.setPaused(true);

    }


    /**
     * 播放指定时间段, 该方法会强制暂停播放, 第一次调用后只做记录,不会转到播放状态.
     * 转到播放模式有go继续播放
     * @param startTime  开始播放的时间
     * @param endTime    结束播放的时间.
     */
    public void playTimeRange(long startTime, long endTime) {
        // Ignored while assets load; otherwise playback is paused and the range stored or updated
        // under timeRangeLock.
        if (this.assetsLoading.get()) {
            /////如果正在加载动画中,则不能播放时间段;
        } else {
            if (!this.pauseRequested.get()) {
                this.pause();
            }
            synchronized(this.timeRangeLock) {
                if (this.pendingTimeRange == null) {
                    this.pendingTimeRange = new PlayerTimeSegment(this,startTime, endTime);
                } else {
                    // Updating an existing range sets enabled and clears paused, so the next drawn
                    // frame rewinds to startTime and plays on to endTime.
                    this.pendingTimeRange.startTime = startTime;
                    this.pendingTimeRange.endTime = endTime;
                    this.pendingTimeRange.enabled = true;
                    this.pendingTimeRange.paused=false;
                }
            }
        }
    }


    @Override
    public void release() {
       // cancel() does nothing before setup(); the decode queue is released either way.
       cancel();
        DecodeTaskQueue.getInstance().releaseAll();
    }


    ////清空已所有的音频
    public void removeALLAudioLayer(){
        if(this.audioLayers!=null){
            // The manager only marks the request; the clear is carried out later.
            this.audioLayers.requestClear();
        }
    }


    /**
     * 清除所有overlay layer
     */
    public void removeAllOverlayLayersAsync() {
        // Only marked; the overlays are cleared on the render thread's next pass.
        if (this.overlayLayers != null) {
            this.overlayLayers.markClearPending();
        }

    }


    public void removeAudioLayerAsync(LSOAudioLayer layer) {
        // A null layer is ignored.
        if (layer != null) {
            this.audioLayers.removeLayer(layer);
        }
    }

    public synchronized void removeLayerAsync(LSOLayer layer) {
        // The layer is queued for removal from both lists, since the caller does not say which one
        // holds it.
        if (this.overlayLayers != null) {
            this.overlayLayers.queueRemoveLayer(layer);
        }

        if (this.concatLayers != null) {
            this.concatLayers.queueRemoveLayer(layer);
        }

    }



    @Override
    public void run() {
        // setSurface() must have been called before setup(), otherwise no window surface exists to
        // make current.
        try {
            LoopEndUs.set(-1L);
            MediaUtils.registerThread(this.getClass().getName());
            eglCore = new EglCore(1);
            if(surfaceTexture!=null){
                windowSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture), false);
                if (!this.windowSurface.isValid()) {
                    if (this.eglCore != null) {
                        this.eglCore.release();
                        this.eglCore = null;
                    }
                    LSOLog.e(getClass().getName() + " build window surface error.");
                    throw new Exception(getClass().getName() + " build window surface error.");
                }
            }

            windowSurface.makeCurrent();
            GlViewport.set(surfaceWidth, surfaceHeight);
            GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
            GlUtils.clear(16384);
            LayerShader.init();

            // Set before the segment layer is built; setup() may see 603 on its next poll even
            // before notifyReady().
            this.state.set(603);////预览信号.

            // The segment video becomes an overlay over the whole duration; its audio is queued
            // only if the source has an audio track.
            if(this.segmentVideo!=null){
                segmentLayer =new SegmentVideoLayer(this.segmentVideo);
                segmentLayer.setViewSize(this.compWidth, this.compHeight, this.surfaceWidth, this.surfaceHeight);
                segmentLayer.setStartTimeOfComp(0);
                segmentLayer.setDisplayEndTimeUs(this.durationUs);
                segmentLayer.startRender();
                overlayLayers.addLayer(segmentLayer);

                if(this.segmentVideo.sourceInfo.hasAudio()){
                    segmentAudioLayer=new LSOAudioLayer(this.segmentVideo.sourceInfo);
                    segmentAudioLayer.setStartTimeOfComp(0);
                    segmentAudioLayer.suspend();
                    segmentAudioLayer.setPaused(false);
                    segmentAudioLayer.setBaseTimeUs(durationUs);
                    this.audioLayers.addPending(segmentAudioLayer);
                }
            }
            notifyReady();  ///开始轮询,预览前先更新一次素材
            // Idles until startPreview() sets 604 or a stop is requested, still applying queued
            // changes and loading assets, and clearing the screen every 10 ms.
            while(this.state.get()==603 && !this.stopRequested.get()) {
                    this.concatLayers.renderLayers(this.eglCore);
                    this.overlayLayers.renderLayers(this.eglCore);
                    this.audioLayers.applyPending();
                    this.loadPendingAssets();
                    /////清屏.
                    this.windowSurface.makeCurrent();
                    GlViewport.set(this.surfaceWidth, this.surfaceHeight);
                    GlUtils.clearColor(backgroundRed,backgroundGreen,backgroundBlue,backgroundAlpha);
                    GlUtils.clear(16384);
                    MediaUtils.sleepMs(10);
            }

            MediaUtils.sleepMs(5);
            // One more pass of queued changes so anything added just before startPreview() is in
            // place for the first frame.
            if (!this.stopRequested.get()) {
                this.concatLayers.renderLayers(this.eglCore);
                this.overlayLayers.renderLayers(this.eglCore);
                this.audioLayers.applyPending();
            }
            // Preview returns only on stop or export; after an export the window surface is made
            // current again and shaders rebuilt, since runExportLoop() released them. Playback
            // then restarts paused on one frame.
            while (!this.stopRequested.get()) {
                    this.runPreviewLoop();///预览中暂停后会结束...
                    if (this.exporting.get()) {
                        this.runExportLoop();
                        this.windowSurface.makeCurrent();
                        LayerShader.init();
                    }
                    this.pause();
                    pauseAfterPreview=true;
            }
            // Teardown order: window surface, then layers and audio, then the EGL core, so layers
            // release their resources before the core goes.
            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }


            this.overlayLayers.clearAllLayers();
            this.concatLayers.clearAllLayers();
            this.audioLayers.releaseAll();

            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }

            EffectJsonCache.getInstance().clear();
            // Back at 601 with the flags cleared, the instance can be set up again;
            // signalPauseAck() then wakes any waitForPauseAck() caller.
            this.state.set(601);
            this.stopRequested.set(false);
            this.pauseRequested.set(false);
            this.seekPending.set(false);
            this.state.set(601);
            MediaUtils.unregisterThread(this.getClass().getName());
            signalPauseAck();
        } catch (Exception e) {
            // On any failure the same resources are released, an error state is posted and the
            // state returns to 601, which also ends waitForReady() so setup() returns false.
            LSOLog.e(this.getClass().getName() + " run is error!!!", e);
            LayerShader.release();
            this.overlayLayers.clearAllLayers();
            this.concatLayers.clearAllLayers();
            this.audioLayers.releaseAll();
            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }

            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }

            this.postStateMessage(1200);
            this.state.set(601);
            MediaUtils.sleepMs(10);
        }

    }

    public void seekToTimeUs(long timeUs) {
        // With cacheFirstFrame set, seeking is disabled.
        if(this.cacheFirstFrame){
            return;
        }

        if (null != this.timeline) {
            if (!this.pauseRequested.get()) {
                this.pause();
            }
            this.seekRequestUs = timeUs;
            // The request is clamped to 0..durationUs, e.g. with a 10,000,000 µs duration a seek
            // to 12,000,000 draws 10,000,000; the clock is given timeUs as passed.
            if (this.seekRequestUs <= 0L) {
                this.seekRequestUs = 0L;
            }

            if (this.seekRequestUs > this.durationUs) {
                this.seekRequestUs = this.durationUs;
            }

            // Releasing the layers lets their sources restart from the new time.
            this.concatLayers.releaseLayers();
            this.overlayLayers.releaseLayers();
            this.timeline.seekTo(timeUs);
            this.seekPending.set(true);
        }
    }

    /**
     * 等比例缩放surface.但是画面也会缩放.
     *
     * @param adjust
     */
    public void setAdjustSurface(boolean adjust) {
        // Only honoured while previewing (604).
        if (state.get() == 604) {
            this.adjustSurface.set(adjust);
        }

    }

    public void setBackGroundPath(LSOAsset asset, OnAddAssetProgressListener listener) {
        // Busy loading fails through the listener; otherwise the list is marked for clearing and
        // the single asset queued as a concat batch, whose first item clears the list as well.
        if (this.assetsLoading.get()) {
            if (listener != null) {
                listener.onAddAssetCompleted(null,false);
            }

            LSOLog.e("addConcatLayerListAsync error. loading busy...");
        } else {
            this.pause();
            this.clearBackGround();
            this.setOnAddVideoProgressListener(listener);
            synchronized(this.assetLock) {
                this.pendingAssets = new ArrayList();
                this.pendingAssets.add(asset);
                this.concatMode.set(true);
                this.assetsLoading.set(true);
            }
        }

    }

    public void setBackGroundTouchEnable(boolean enable) {
        this.backGroundTouchEnable = enable;
    }

    /**
     *
     * @param bitrate 导出视频的码率, 必须大于300*1024; 如果不设置, 则按导出尺寸计算码率.
     */
    public void setExportBitRate(int bitrate){
        // Values up to 307,200 (300 x 1024) are refused and the previous rate is kept.
        if(bitrate>307200){
            this.exportBitRate=bitrate;
        }else{
            LSOLog.e("setExportBitRate error. value must >300*1024 :"+bitrate);
        }
    }


    /**
     * 视频的帧率
     * 如果不设置，或者设置错误 默认是25
     * @param framerate 范围是20到60
     */
    public void setFrameRate(int framerate){
        // Out-of-range values are logged and ignored, so the previous rate (25 at first) stays.
        if(framerate>=20 && framerate<=60){
            this.frameRate=framerate;
        }else{
            LSOLog.e("setFrameRate error. value must >=20 and <=60; input is :"+framerate);
        }
    }


    public void setInputSize(int w,int h){
        // Only the base for startExport() scaling; preview does not use it.
        inputWidth=w;
        inputHeight=h;
    }

    public void setLooping(boolean isLoop){
        // Does nothing if the clock is missing.
        if(timeline!=null){
            timeline.setLooping(isLoop);
        }
    }



    //设置可以用来渲染的显示区域,注意:
    //这个是surface的实际尺寸,一般是全屏;而合成分辩率的尺寸, 一般我们会减少其宽度或高度, 以达到裁切内容的效果.
    //所以这里的surface尺寸会比合成分辩率大.
    public void setSurface(SurfaceTexture mSurface, int x, int y) {
        // Must be set before setup(); later changes of surface go through switchCompSurface()
        // instead.
        surfaceTexture=mSurface;
        surfaceWidth=x;
        surfaceHeight=y;
    }


    public boolean setup() {
        // Only an idle player starts a thread; the call blocks until the thread leaves 602 and
        // reports whether EGL became ready. Any other state just reports whether the player has
        // already been started.
        if (state.get() == 601) {
            state.set(602);
            renderThread=new Thread(this);
            renderThread.start();
            waitForReady();
            return state.get()==603;
        } else {
            return state.get() > 601;
        }
    }

    /**
     * 开始导出.
     * @param type 设置导出的类型.比如480p,540p等,按照合成的比例,不失真的放大或缩小比例
     */
    public void startExport(LSOExportType type) {
        // Only while previewing and not yet exporting; the render thread sees the flag and leaves
        // preview for export.
        if (!this.exporting.get()) {
            if (this.state.get() == 604) {
                Vec2 size = new Vec2(this.inputWidth, this.inputHeight);
                if (type == LSOExportType.TYPE_480P) {
                    size = MediaUtils.scaleTo480P(size);
                } else if (type == LSOExportType.TYPE_540P) {
                    size = MediaUtils.scaleTo540P(size);
                } else if (type == LSOExportType.TYPE_720P) {
                    size = MediaUtils.scaleTo720P(size);
                } else if (type == LSOExportType.TYPE_1080P) {
                    size = MediaUtils.scaleTo1080P(size);
                } else if (type==LSOExportType.TYPE_4K) {
                    size = MediaUtils.scaleTo4K(size);
                }

                // Export types not listed keep the input size; a non-positive result falls back to
                // the composition size. runExportLoop() aligns the size later.
                if (size.first > 0.0F && size.second > 0.0F) {
                    this.exportWidth = (int)size.first;
                    this.exportHeight = (int)size.second;
                } else {
                    this.exportWidth = this.compWidth;
                    this.exportHeight = this.compHeight;
                }

                this.exporting.set(true);
            } else {
               LSOLog.e("play error.  code is 20014");
            }
        }

    }

    public void startPreview(boolean pauseAfter) {
        // Without a surface an SDK error is dispatched and nothing else happens.
        if (surfaceTexture == null) {
            dispatchSdkError(1206);
        } else {
            pauseAfterPreview=pauseAfter;
            if (this.exporting.get()) {
                LSOLog.e("startPreview error.  exporting.  code is 20013");
            } else {
                // The first call moves 603 to 604, which ends the idle loop in run(); later calls
                // resume a paused player through clearPauseState().
                if (state.get() == 603) {
                    state.set(604);
                } else {
                    if (!isPlaying()) {
                        clearPauseState();
                    } else {
                        LSOLog.w("call start preview . nothing to do . is playing is true");
                    }

                }
            }
        }
    }


    public void switchCompSurface(int newCompW, int newCompH, SurfaceTexture newSurface, int newW, int newH) {
        // Accepted only while previewing, with positive sizes, a non-null surface and no switch
        // already pending; an invalid request is logged only while previewing.
        if (!this.surfaceSwitchPending.get() && newSurface != null && this.state.get() == 604 && newCompW > 0 && newCompH > 0 && newW > 0 && newH > 0) {
            if (newCompW == this.compWidth && newCompH == this.compHeight && newW == this.surfaceWidth && newH == this.surfaceHeight && newSurface == this.surfaceTexture) {
               LSOLog.d("all value is same  switchCompSurface method not work ");
            } else {
                this.pendingSurfaceTexture = newSurface;
                this.pendingX = newCompW;
                this.pendingY = newCompH;
                this.pendingWidth = newW;
                this.pendingHeight = newH;
                // adjustSurface is raised at once so frames stop drawing layers until the render
                // thread has applied the new sizes.
                this.adjustSurface.set(true);
                this.surfaceSwitchPending.set(true);
                LSOLog.d("switchCompSurface work . newSurface == this.surface is: "+(newSurface == this.surfaceTexture));
            }
        } else {
            if (this.state.get() == 604) {
                LSOLog.e(" XXX switchCompSurface error. comp size :" + newCompW +" x "+ newCompH + " surface:" + newW+" x " + newH);
            }
        }
    }

    public void updateCompositionSize(int w,int h){
        // Waits up to one second for the cancel thread from cancel(), then clears it, before the
        // new composition size is stored.
        if(cancelThread!=null){
            try {
                cancelThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cancelThread=null;
        }
        this.compWidth=w;
        this.compHeight=h;
    }


    ////////////////////拼接列表的插入与替换, 无分段视频的编辑播放器////////////////////
    private int concatInsertIndex = -1;
    /**
     * concatInsertIndex of -1 makes a batch replace the whole concat list; otherwise it is the
     * position for the next item and is advanced per item. concatReplacedLayer, when set, leaves
     * the list as the first new item comes in. updateConcatDuration() resets the index.
     */
    private LSOLayer concatReplacedLayer;

    /** An editing player with no segment video: its duration follows the concat list. */
    public LSOSegmentPlayerRunnable(Context ctx) {
        // durationUs stays 0 until the first concat batch loads; unlike the segment constructor,
        // the concat list also gets an EditRenderListener, and the audio manager learns the
        // duration only from updateConcatDuration().
        context = ctx;
        MediaUtils.context = context;
        timeline = new CompositionTimer();
        concatLayers = new LayerManager2(true);
        overlayLayers = new LayerManager2(false);
        concatLayers.setLayerListeners(new EditPreviewListener(this), new EditRenderListener(this));
        overlayLayers.setLayerListeners(new EditPreviewListener(this), null);
        audioLayers = new AudioLayerManager();
        DecodeTaskQueue.getInstance().start();
    }

    /**
     * A new background batch replaces the list at its first item; an insert or a replacement puts
     * the items at the insert index, in order, and a replaced layer leaves as its successor comes in.
     */
    private void addConcatLayer(LSOLayer layer, int batchIndex) {
        // Example: inserting a batch of three at index 2 places them at 2, 3 and 4. Replacing the
        // layer at 2 inserts the new one at 2, pushing the old one to 3, then removes the old one
        // by reference and releases it.
        if (concatInsertIndex < 0) {
            if (batchIndex == 0) {
                concatLayers.clearLayers();
            }
            concatLayers.addLayer(layer);
        } else {
            concatLayers.insertLayer(layer, concatInsertIndex++);
            if (concatReplacedLayer != null) {
                // Removal holds the manager's monitor, the same one the preview loop takes while
                // walking the list.
                synchronized (concatLayers) {
                    concatLayers.getLayers().remove(concatReplacedLayer);
                }
                concatReplacedLayer.releaseResources();
                concatReplacedLayer = null;
            }
        }
    }

    /**
     * The composition lasts as long as the concat list (less its transitions); the list calls here
     * too when it or a layer's length changed, and it is laid out again (indices, each layer's next
     * duration for its transition, its span on the timeline) and the app hears of the new duration.
     */
    void updateConcatDuration() {
        // The insert index is reset first so the next batch replaces by default; indices are set
        // before the total is computed, and start times only after it.
        concatInsertIndex = -1;
        concatLayers.updateIndices();
        concatLayers.logDisplayTimes();
        durationUs = concatLayers.computeTotalDuration();
        concatLayers.updateStartTimes();
        totalDuration = durationUs;
        timeline.setDurationUs(durationUs);
        audioLayers.updateAll(durationUs);
        postRefreshSignal();
    }

    private boolean queueConcatBatch(List<LSOAsset> list, int insertIndex, OnAddAssetProgressListener listener) {
        // Returns false, after telling the listener of failure, when another batch is loading;
        // otherwise the list is copied and queued with its insert index.
        if (this.assetsLoading.get()) {
            if (listener != null) {
                listener.onAddAssetCompleted(null, false);
            }
            LSOLog.e("queueConcatBatch error. loading busy...");
            return false;
        }
        this.pause();
        this.setOnAddVideoProgressListener(listener);
        synchronized (this.assetLock) {
            this.concatInsertIndex = insertIndex;
            this.pendingAssets = new ArrayList<LSOAsset>(list);
            this.concatMode.set(true);
            this.assetsLoading.set(true);
        }
        return true;
    }

    /** Inserts assets into the concat list where the clip playing at timeUs is. */
    public void insertConcatLayerListAsync(List<LSOAsset> list, long timeUs, OnAddAssetProgressListener listener) {
        // The insert position is the list index at timeUs as the concat manager reports it.
        queueConcatBatch(list, concatLayers.getIndexAtTime(timeUs), listener);
    }

    /** Puts asset in the place of a layer of the concat list. */
    public void replaceConcatLayerAsync(LSOAsset asset, LSOLayer layer, OnAddAssetProgressListener listener) {
        // A layer not in the concat list fails through the listener; the replaced layer is
        // recorded only if the batch was accepted.
        int index = concatLayers.getLayers().indexOf(layer);
        if (index < 0) {
            if (listener != null) {
                listener.onAddAssetCompleted(null, false);
            }
            return;
        }
        List<LSOAsset> list = new ArrayList<LSOAsset>();
        list.add(asset);
        if (queueConcatBatch(list, index, listener)) {
            concatReplacedLayer = layer;
        }
    }

    /** Adds a video over the concat list, from timeUs on. */
    public void addAssetAsync(LSOAsset asset, long timeUs, OnAddAssetProgressListener listener) {
        // A null asset or a batch already loading fails through the listener; otherwise the asset
        // is queued for the overlays, starting at timeUs, with no play range after loading.
        if (this.assetsLoading.get() || asset == null) {
            if (listener != null) {
                listener.onAddAssetCompleted(null, false);
            }
            return;
        }
        this.pause();
        this.effectStartTimeUs = timeUs;
        this.playRangeAfterLoad = false;
        this.setOnAddVideoProgressListener(listener);
        synchronized (this.assetLock) {
            this.pendingAssets = new ArrayList<LSOAsset>();
            this.pendingAssets.add(asset);
            this.concatMode.set(false);
            this.assetsLoading.set(true);
        }
    }
}
