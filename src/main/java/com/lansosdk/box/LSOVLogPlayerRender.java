/*
 * Plays and exports a VLog composition on one background thread that owns the EGL context. The
 * composition is built from a background video layer, template slot layers, an MV layer, layers
 * added through a layer manager, an optional end-text segment and a logo. Public methods called
 * from other threads mostly set atomic flags, staged fields or queued changes, and the render
 * thread in run() picks them up on its next loop pass. An integer state goes from 601 to 602 in
 * setup(), to 605 once GL is initialized, to 606 after prepareAsync(), and to 607 when start(),
 * resume() or a seek begins playback. While the state is 607, playLoop() draws to the surface;
 * startExport() makes run() call exportVideo() next. The expected order is addVLogModule() and
 * setSurface(), then setup(), prepareAsync() and start(), before seeking or exporting.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.VLog.LSOVLogAsset;
import com.lansosdk.VLog.VideoBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class LSOVLogPlayerRender extends PlayerBase implements Runnable {

    /**
     * Monitor shared by setup() and waitUntilFinished() with run(); run() notifies it when GL is
     * ready and when the thread ends.
     */
    final Object lock = new Object();
    private VideoLayer4 mainLayer;   //background layer. can null.
    private MvLayer bodyLayer;       //body layer ; can null.

    volatile boolean finished = false;
    private volatile boolean ready = false;
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Render state code, starting at 601; see run(), setup(), prepareAsync() and start() for the
     * transitions between 601, 602, 605, 606 and 607.
     */
    private AtomicInteger state = new AtomicInteger(601);
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private AtomicBoolean looping = new AtomicBoolean(false);

    /**
     * Minimum gap between preview frames in microseconds; addVLogModule() replaces it with one
     * frame interval of the template, e.g. 25 fps gives 40000.
     */
    private long maxLatencyUs = 40000L;
    private int frameRate = 25;
    private int bitrate = 0;
    private AtomicBoolean pausedByActivity = new AtomicBoolean(false);


    private SurfaceTexture surfaceTexture;
    private int textureWidth;
    private int textureHeight;
    /**
     * surfaceSwitchPending tells playLoop() that the new* fields below hold a complete surface to
     * adopt; switchCompSurface() fills the fields before raising the flag.
     */
    private AtomicBoolean surfaceSwitchPending = new AtomicBoolean(false);
    private AtomicBoolean surfaceSwitchDone = new AtomicBoolean(false);
    private SurfaceTexture newSurfaceTexture;
    private int newSurfaceWidth;
    private int newSurfaceHeight;
    private int newTextureWidth;
    private int newTextureHeight;


    /**
     * Layers built from the template's layer slots in prepareLayers(); they are drawn between the
     * main layer and the body layer.
     */
    private List<ImageLayer> layers = new ArrayList<>();
    private ArrayList<VideoBody> bodies = null;
    private LSOVLogModule module = null;
    private BitmapLayer logoLayer = null;


    private LSOCamAudioLayer audioLayer;  //原生音乐所在的audioLayer.可以停止或播放.
    private float audioVolume = 1.0f;

    private Bitmap logoBitmap = null;
    private LSOLayerPosition logoPosition = null;
    private LSOPoint logoPoint = null;


    /**
     * Composition length in microseconds, module duration plus any end-text duration;
     * setDurationUs() mirrors it into the inherited durationUs.
     */
    private boolean pendingFlag = false;
    private long durationUs2;

    private EglCore eglCore;
    private EglWindowSurface windowSurface;
    private int compWidth, compHeight;
    /**
     * Slot preparation progress in percent, written per slot in prepareLayers(); progressStep is
     * the share of one slot.
     */
    int exportProgress = 0;
    float progressStep = 1.0f;

    private Context context;
    /**
     * Time in microseconds of the last frame drawn or exported; getCurrentTimeUs() reads it and a
     * pending seek overwrites it.
     */
    private long currentTimeUs2 = 0;
    private AtomicBoolean seekPending = new AtomicBoolean(false);
    private AtomicBoolean exporting = new AtomicBoolean(false);
    private int exportWidth = 0;
    private int exportHeight = 0;
    /**
     * Last time passed to notifyDuration from renderFrame(), so the same time is not reported
     * twice; seekToVLogAsset() sets it after reporting directly.
     */
    private long lastSeekUs = -1;

    private LSOVLogAsset currentAsset = null; //当前所在的那个asset
    private LSOVLogAsset firstAsset = null;
    private int currentAssetIndex = 0;  //位置.
    private List<LSOVLogAsset> assetList = null;
    /**
     * Seek target staged by seekToTimeUs() or seekToVLogAsset(); -1 means none. playLoop() or
     * resume() moves it into currentTimeUs2.
     */
    private long pendingSeekUs = -1;


    private CompositionTimer timeline = new CompositionTimer();//主要负责控制暂停,继续播放等

    private AudioLayerManager2 audioLayers = new AudioLayerManager2();//播放的图层.
    private LayerManager3 layerManager = new LayerManager3();

    private VideoFrameLayer3 endTextOverlay;//片尾文字的视频图层;可以是Null;
    private DynamicImageLayer endTextLayer;//片尾文字的Layer;可以是Null.
    private VideoBody endTextBody;


    private AudioMixer audioMixer;
    private String exportPath4;

    /**
     * Bodies waiting to be reset on the render thread; setEndTextVideo() adds to it and
     * releasePendingBodies() drains it, both under the list's own monitor.
     */
    private ArrayList<VideoBody> pendingBodies = new ArrayList<VideoBody>();

    /**
     * Stores the context both here and in the static MediaUtils.context, so the last renderer
     * built sets the shared value.
     */
    public LSOVLogPlayerRender(Context ctx) {
        this.context = ctx;
        MediaUtils.context = ctx;
    }

    /**
     * 等待渲染线程结束;
     */
    void waitUntilFinished() {
        // The flag is reset by setup() before each start, not here, so a thread that already
        // finished still ends this wait.
        synchronized (lock) {
            // The 200 ms timed wait rechecks the flag on its own, so a notify sent before this
            // thread began waiting cannot block it forever.
            while (!finished) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
        finished = false;
    }

    /**
     * 设置一个包含文字的Json结尾文字视频.
     */
    void loadEndTextJson(String templatePath) {


        // The end-text length added to the module duration: the video overlay's display length,
        // replaced by the template body's duration when a template is parsed.
        long endtextVideoTimeUs = 0;
        if (endTextOverlay != null) {
            // The overlay starts exactly where the module ends, so the end text plays after the
            // main content and never on top of it.
            endTextOverlay.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
            layerManager.addLayer(endTextOverlay);
            endTextOverlay.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
            endTextOverlay.setStartTimeUs(module.getDurationUs());
            endtextVideoTimeUs = endTextOverlay.getDisplayDurationUs();
        }

        if (templatePath != null) {

            try {
                // Only the first asset of the template is used; its videoBody becomes the end-text
                // body. Read by path, so the template's pictures are found beside it.
                endTextBody = ((LSOVLogAsset) com.lansosdk.aex.parser.TemplateParser.parse(templatePath)
                        .getAssets().get(0)).videoBody;

                if (endTextBody != null) {
                    endTextLayer = new DynamicImageLayer(endTextBody);
                    endTextLayer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);

                    layerManager.addLayer(endTextLayer);
                    endTextLayer.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
                    endTextLayer.setStartTimeUs(module.getDurationUs());
                    endtextVideoTimeUs = endTextBody.durationUs;
                }
            } catch (Exception e) {
                // A failed parse is only printed; the duration is still updated and completion
                // still reported, with whatever end-text length was found.
                e.printStackTrace();
            }
        }
        // Example: a 30 s module with a 5 s end text gives a total of 35 s, which setDurationUs()
        // spreads to the timeline and layers.
        setDurationUs(module.getDurationUs() + endtextVideoTimeUs);
        notifySetCompleted();
    }


    private void setDurationUs(long durationUs) {

        // Only a real change is applied. The end-text layers then end with the new total, and the
        // timeline and layer manager get the same length so seeking and clamping use it.
        if (durationUs != this.durationUs2) {
            this.durationUs2 = durationUs;
            this.durationUs = this.durationUs2;

            {
                if (endTextLayer != null) {
                    endTextLayer.setEndTimeUs(durationUs);
                }
                if (endTextOverlay != null) {
                    endTextOverlay.setEndTimeUs(durationUs);
                }
                timeline.setDurationUs(durationUs2);
                layerManager.updateTime(durationUs2);
                timeline.setDurationUs(durationUs2);
                layerManager.updateTime(durationUs2);
                LSOLog.e(getClass().getName() + " : update duration is :" + durationUs + " module duration is : " + module.getDurationUs());
            }
        }
    }

    private void renderFrame(long t) {

        // If the shader pass cannot be prepared, error 1204 is reported and the stop flag ends the
        // loops in playLoop() and run().
        if (!LayerShader.ensureReady(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
            notifyError(1204);
            this.stopRequested.set(true);
            return;
        }

        // Audio is positioned to the frame time before the video layers update, so preview sound
        // follows seeks and pauses.
        audioLayers.seekTo(t);

        /**
         * 更新每一层要显示的画面数据;
         */
        if (this.mainLayer != null) {
            // First pass: every layer is moved to time t and decodes or updates its content only
            // if it is active at t; nothing is drawn yet.
            this.mainLayer.updateCurrentTimeUs(t);
            if (this.mainLayer.isActiveAtTime()) {
                this.mainLayer.renderFrame();
            }
        }

        for (LSOVLogLayer layer : this.layers) {
            layer.updateCurrentTimeUs(t);
            if (layer.isActiveAtTime()) {
                layer.renderFrame();
            }

        }
        if (this.bodyLayer != null) {
            this.bodyLayer.updateCurrentTimeUs(t);
            if (this.bodyLayer.isActiveAtTime()) {
                this.bodyLayer.renderFrame();
            }
        }
        layerManager.seekAll(t);
        layerManager.prepareAll();

        if (logoLayer != null) {
            logoLayer.updateCurrentTimeUs(t);
            if (logoLayer.isActiveAtTime()) {
                logoLayer.renderFrame();
            }

        }

        // Second pass on the window surface: the buffer is cleared to the background color, then
        // layers are drawn in order, so later ones cover earlier ones and the logo ends on top.
        this.windowSurface.makeCurrent();
        GlViewport.apply(textureWidth, textureHeight);
        GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

        /**
         * 绘制每一层的画面;
         */
        if (this.mainLayer != null && this.mainLayer.isActiveAtTime()) {
            this.mainLayer.flushMatrix();
        }
        for (LSOVLogLayer layer : layers) {
            if (layer.isActiveAtTime()) {
                layer.flushMatrix();
            }
        }
        if (this.bodyLayer != null && this.bodyLayer.isActiveAtTime()) {
            this.bodyLayer.flushMatrix();
        }
        layerManager.drawAll();


        if (logoLayer != null && logoLayer.isActiveAtTime()) {
            logoLayer.flushMatrix();
        }

        LayerShader.endFrame();
        // The presentation time is given in nanoseconds, hence microseconds times 1000.
        this.windowSurface.setPresentationTime(t * 1000);
        this.windowSurface.swapBuffers();



        //功能;
        //(1)获取当前所在的那个Asset,并通知回调;
        //(2)由于有多个Asset层叠,只会给出在前面的那个Asset;
        float s = MediaUtils.usToSeconds(t);
        // The asset lookup runs only once playback has reached the first asset and the time has
        // left the range of the current asset, so it does not scan on every frame.
        if (!(s < firstAsset.startTimeS) && (currentAsset == null || s > currentAsset.startTimeS + currentAsset.durationS || s < currentAsset.startTimeS)) {


            List<LSOVLogAsset> targetAssets = new ArrayList<LSOVLogAsset>();
            // When assets overlap, the last matching one wins, and the index left by the loop is
            // that asset's index. Example: A covers 0 to 3 s and B covers 2.5 to 6 s; at 2.8 s B
            // is chosen with index 1.
            for (int i = 0; i < assetList.size(); i++) {
                LSOVLogAsset asset = assetList.get(i);
                if (s >= asset.startTimeS && s <= asset.startTimeS + asset.durationS) {
                    this.currentAssetIndex = i;
                    targetAssets.add(asset);
                }
            }
            currentAsset = null;
            if (!targetAssets.isEmpty()) {
                currentAsset = targetAssets.get(targetAssets.size() - 1);
            }
            if (currentAsset != null) {
                notifyAssetChanged(currentAssetIndex, currentAsset);
            }
        }

        // Progress is reported only during normal playback; while seeking or paused, the seek
        // methods and the completion path report instead.
        if (!seekPending.get() && !paused.get()) {
            notifyPlayProgress(t);
        }
        if (lastSeekUs != t) {
            lastSeekUs = t;
            notifyDuration(t);
        }
    }

    /**
     * Runs on the render thread each loop pass, so bodies handed over by other threads are reset
     * where the GL context is current.
     */
    private void releasePendingBodies() {

        synchronized (pendingBodies) {
            if (pendingBodies.size() > 0) {
                Iterator<VideoBody> bodies = pendingBodies.iterator();
                while (bodies.hasNext()) {
                    bodies.next().reset();
                    bodies.remove();
                }
                pendingBodies.clear();
            }
        }
    }

    /**
     * Asks every slot body to redraw if it needs to; the flags are combined with |= so all slots
     * are visited even after one reports a repaint.
     */
    private void applyAssetChanges() {
        List<com.lansosdk.aex.model.layer.LayerSlot> slots = module.template.getLayers();

        if (slots != null && slots.size() > 0) {

            boolean repaint = false;
            for (int i = 0; i < slots.size(); i++) {
                com.lansosdk.aex.model.layer.LayerSlot slot = slots.get(i);
                boolean r = slot.body.renderFrameIfNeeded(eglCore, new PlayerEventCallback(this));
                repaint |= r;
            }
            if (repaint) {
                notifyCompressSuccess();
            }
        }
    }

    /**
     * Runs once on the render thread after prepareAsync(). It sets up the fixed layers, renders
     * each slot's first frame, chooses one preview audio source and reports success.
     */
    private void prepareLayers() throws Exception {

        if (mainLayer != null) {
            mainLayer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
            mainLayer.setEndTimeUs(durationUs2);
            mainLayer.prepareRender();
            mainLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }

        if (bodyLayer != null) {
            bodyLayer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
            bodyLayer.setEndTimeUs(durationUs2);
            bodyLayer.prepareRender();
            bodyLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }


        List<com.lansosdk.aex.model.layer.LayerSlot> slots = module.template.getLayers();
        if (slots != null && slots.size() > 0) {
            // Example with 4 slots: progressStep is 0.25 and exportProgress goes through 0, 25, 50
            // and 75 as each slot is handled.
            progressStep = 1.0f / slots.size();
            exportProgress = 0;
            for (int i = 0; i < slots.size(); i++) {
                com.lansosdk.aex.model.layer.LayerSlot slot = slots.get(i);
                exportProgress = i * 100 / slots.size();
                slot.body.renderFrame(eglCore, new PlayerSeekCallback(this));
                ImageLayer layer = new ImageLayer(slot.body);
                // Each slot layer starts at its body's own start time but stays until the end of
                // the whole composition.
                layer.setStartTimeUs(slot.body.startUs);//设置在合成中开始的时间
                layer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
                layer.setEndTimeUs(durationUs2);
                layer.prepareRender();

                layers.add(layer);
            }
        }

        //-----------初始化合成音频的数据
        if (module == null || module.template == null) {
            throw new Exception("addAeModule error. module json is null");
        }
        // Each audio source below is tried only while audioLayer is still null: first the
        // background video's extracted track, then the MV video's audio, then the music file.
        if (module.backgroundVideo != null && audioLayer == null) {
            if (module.backgroundVideo.hasAudio()) {

                AudioTrackExtractor extor = new AudioTrackExtractor();
                String audioPath = extor.executeGetAudioTrack(module.backgroundVideo.filePath);
                AudioSource2 audioSource = new AudioSource2(audioPath);
                audioSource.prepare();
                audioLayer = new LSOCamAudioLayer(audioSource);
                audioLayer.setStartTimeOfComp(0);
                if (!isPlaying()) {
                    // A layer added while not playing is suspended so it does not sound before
                    // start(); resume() and playback unsuspend it through the layer manager.
                    audioLayer.suspend();
                }
                audioLayer.setPaused(false);
                audioLayers.addLayer(audioLayer);
            }
        }

        if (module.mvVideo != null && audioLayer == null) {
            String audioPath = module.mvVideo.getAudioPath();
            if (audioPath != null) {
                AudioSource2 audioSource = new AudioSource2(audioPath);
                audioSource.prepare();

                audioLayer = new LSOCamAudioLayer(audioSource);
                audioLayer.setStartTimeOfComp(0);
                audioLayer.suspend();
                audioLayer.setPaused(exporting.get());
                audioLayers.addLayer(audioLayer);
            }
        }

        if (module.musicPath != null) {
            if (audioLayer == null) {
                AudioSource2 audioSource = new AudioSource2(module.musicPath);
                if (audioSource.prepare()) {
                    audioLayer = new LSOCamAudioLayer(audioSource);
                    audioLayer.setStartTimeOfComp(0);

                    if (!isPlaying()) {
                        audioLayer.suspend();
                    }
                    audioLayer.setPaused(exporting.get());
                    audioLayers.addLayer(audioLayer);
                }
            }
        }
        notifyPrepareSuccess();
    }

    private boolean playLoop() throws Exception {
        // The inherited duration is refreshed from durationUs2, which end-text loading may have
        // changed since preparation.
        durationUs = durationUs2;

        resume();
        if (surfaceReady.get()) {
            if (windowSurface == null) {
                windowSurface.makeCurrent();
            }
        }
        audioLayers.setMuted(false);

        GlViewport.apply(textureWidth, textureHeight);
        GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);


        // The timeline restarts from zero and is unpaused, and the audio manager gets the same
        // setPlaying(false) call that resume() makes.
        timeline.reset();
        timeline.setPaused(false);
        audioLayers.setPlaying(false);
        boolean forcePaused = false;
        boolean drawNewFrame = false;
        // The loop runs until a stop is requested or startExport() sets exporting; run() then
        // calls exportVideo() next.
        while (!stopRequested.get() && !exporting.get()) {

            // While the host activity is paused nothing is drawn or applied; the thread only polls
            // every 10 ms.
            if (pausedByActivity.get()) {
                MediaUtils.sleepMs(10);
                continue;
            }

            {
                // A window surface is built lazily if a SurfaceTexture arrived after the thread
                // started; a failure releases EGL and aborts the thread through the exception.
                if (windowSurface == null && surfaceTexture != null) {
                    windowSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture), false);
                    if (!windowSurface.isValid()) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        throw new Exception(getClass().getName() + " build window surface error.");
                    }
                }
            }

            if (surfaceSwitchPending.get()) {
                // The switch is adopted only with a texture and positive texture sizes; otherwise
                // the flag stays set and it is checked again next pass. The EGL surface is rebuilt
                // only when the texture object itself changed.
                if (newSurfaceTexture != null && newTextureHeight > 0 && newTextureWidth > 0) {
                    if (newSurfaceTexture != surfaceTexture) {
                        surfaceTexture = newSurfaceTexture;
                        if (windowSurface != null) {
                            windowSurface.release();
                            windowSurface = null;
                        }
                        windowSurface = new EglWindowSurface(eglCore, new Surface(newSurfaceTexture), false);
                        if (!windowSurface.isValid()) {
                            if (eglCore != null) {
                                eglCore.release();
                                eglCore = null;
                            }
                            LSOLog.e(getClass().getName() + " build window surface error.");
                            throw new Exception(getClass().getName() + " build window surface error.");
                        }
                    }
                    compWidth = newSurfaceWidth;
                    compHeight = newSurfaceHeight;
                    textureWidth = newTextureWidth;
                    textureHeight = newTextureHeight;
                    windowSurface.makeCurrent();
                    GlViewport.apply(textureWidth, textureHeight);
                    GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                    GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

                    surfaceSwitchPending.set(false);
                    surfaceSwitchDone.set(false);
                }
            }

            // Queued audio and layer additions or removals, pending body resets and slot redraws
            // are applied here, on the GL thread, before any frame is drawn.
            audioLayers.applyPendingChanges();
            layerManager.applyChanges();

            releasePendingBodies();


            applyAssetChanges();

            // At the end, looping restarts from zero. Otherwise the final progress and completion
            // are reported once, guarded by forcePaused, and later passes just sleep 40 ms until a
            // seek or resume clears completion.
            if ((this.timeline != null && this.timeline.completed.get())) {

                drawNewFrame = false;
                if (looping.get()) {
                    seekToTimeUs(0, false);
                    resume();
                } else {
                    if (!forcePaused) {
                        forcePaused = true;
                        notifyPlayProgress(durationUs2);
                        notifyDuration(durationUs2);
                        notifyPlayCompleted();
                        pause();
                    } else {
                        MediaUtils.sleepMs(40);
                    }
                }
            } else {
                if (this.timeline != null) {
                    long currentTimeUs = this.timeline.getTimeUs();
                    // While paused, a frame is drawn on every 10 ms pass at the timeline time, so
                    // seeks made while paused become visible.
                    if (paused.get()) {
                        this.currentTimeUs2 = currentTimeUs;
                        drawNewFrame = true;
                        MediaUtils.sleepMs(10);
                    } else {
                        // While playing, a new frame is drawn at time zero or once the timeline
                        // has moved more than one frame interval past the last frame, e.g. beyond
                        // 40000 us at 25 fps.
                        if ((currentTimeUs == 0) || (currentTimeUs > this.currentTimeUs2 + this.maxLatencyUs)) {
                            this.currentTimeUs2 = this.timeline.getTimeUs();
                            drawNewFrame = true;
                        }
                    }

                }

                if (drawNewFrame) {
                    renderFrame(this.currentTimeUs2);
                } else {
                    MediaUtils.sleepMs(15);
                }
                forcePaused = false;
                drawNewFrame = false;
            }

            if (seekPending.get() || paused.get()) {
                MediaUtils.sleepMs(6);
            }
            // A pending seek sets the next frame time directly and is cleared only when a target
            // was staged; the pass then restarts.
            if (seekPending.get()) {
                if (pendingSeekUs >= 0) {
                    this.currentTimeUs2 = pendingSeekUs;
                    pendingSeekUs = -1;
                    seekPending.set(false);
                }
                continue;
            }

        }   //while end

        // Leaving playback resets the reported position to zero.
        this.currentTimeUs2 = 0;
        return true;
    }

    /**
     * Renders the composition frame by frame at a fixed frame rate into an encoder surface, mixes
     * the audio separately, then muxes both. The result path goes to notifyExportCompleted.
     */
    private boolean exportVideo() throws Exception {
        // The logo is built here if it was set after run() passed the point where it builds the
        // logo.
        if (logoBitmap != null && logoLayer == null) {
            logoLayer = new BitmapLayer(logoBitmap);
            logoLayer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
            logoLayer.setEndTimeUs(durationUs2);
            logoLayer.prepareRender();
            if (logoPosition != null) {
                logoLayer.setPosition(logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setPosition(logoPoint.x, logoPoint.y);
            }
        }
        // A zero export width or height falls back to the composition size; both are then aligned
        // with MediaUtils.alignSize.
        if (exportWidth == 0 || exportHeight == 0) {
            exportWidth = compWidth;
            exportHeight = compHeight;
        }
        exportWidth = MediaUtils.alignSize(exportWidth);
        exportHeight = MediaUtils.alignSize(exportHeight);

        if (mainLayer != null) {
            // Layers are marked not visible and their matrices resized for the export frame size,
            // which can differ from the preview texture size.
            mainLayer.onLayerVisible(false);
            mainLayer.setMatrixViewport(exportWidth, exportHeight);
        }
        for (LSOVLogLayer layer : layers) {
            layer.onLayerVisible(false);
            layer.setMatrixViewport(exportWidth, exportHeight);
        }
        layerManager.resizeAll(exportWidth, exportHeight);
        if (bodyLayer != null) {
            bodyLayer.onLayerVisible(false);
            bodyLayer.setMatrixViewport(exportWidth, exportHeight);
        }

        // Preview audio is muted, and the AudioMixer renders every audio source for the full
        // duration into a file on its own.
        audioLayers.setMuted(true);//导出视频时要关闭音频合成时的预览,然后使用audiomixer来混合.
        audioMixer = new AudioMixer();
        audioMixer.setDurationUs(durationUs2);
        notifyExportProgress(0);

        for (ImageLayer layer : layers) {
            // Slot layers add their audio only when ensureColorFilter returns a source and their
            // volume is above zero.
            if (layer.ensureColorFilter() != null) {
                if (layer.getAudioVolume() > 0) {
                    long clipDurationUs = layer.getOriginalDurationUs();
                    AudioFileLayer audioFileLayer = audioMixer.addAudio(layer.ensureColorFilter(), clipDurationUs, layer.getStartTimeOfComp());
                    audioFileLayer.setVolume(layer.getAudioVolume());
                }
            }
        }

        for (LSOCamAudioLayer layer : audioLayers.activeLayers) {
            AudioFileLayer audioFileLayer = audioMixer.addAudio(layer.getPlayerSource(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
            if (audioFileLayer != null) {
                // A layer muted to zero stays at zero; any other layer gets the global audioVolume
                // instead of its own volume.
                audioFileLayer.setVolume((layer.getAudioVolume() == 0) ? layer.getAudioVolume() : audioVolume);
                audioFileLayer.setLooping(layer.isLooping());
            }
        }


        audioMixer.start();


        VideoEncoder2 encoder2 = new VideoEncoder2();
        encoder2.init();

        exportPath4 = FileUtils.createVideoPath();
        int framerate = this.frameRate;
        // Zero frame rate or bitrate falls back to 25 fps and to a bitrate suggested from the
        // pixel count.
        if (framerate == 0) {
            framerate = 25;
        }
        if (bitrate == 0) {
            bitrate = MediaUtils.suggestBitrate(exportWidth * exportHeight);
        }
        encoder2.configure(eglCore, exportWidth, exportHeight, bitrate, framerate, exportPath4);
        encoder2.makeCurrent();

        GlViewport.apply(exportWidth, exportHeight);
        GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

        LayerShader.init();
        boolean isFirstFrame = true;
        int frameCount = 0;


        this.currentTimeUs2 = 0;
        encoder2.start();

        // Each pass renders one frame at currentTimeUs2; the loop ends past the duration, on stop,
        // or when exporting is cleared.
        while (exporting.get() && !stopRequested.get()) {
            if (this.currentTimeUs2 > durationUs2) {
                break;
            }
            notifyExportProgress(currentTimeUs2);
            if (this.mainLayer != null) {
                this.mainLayer.updateCurrentTimeUs(this.currentTimeUs2);
            }
            if (this.bodyLayer != null) {
                this.bodyLayer.updateCurrentTimeUs(this.currentTimeUs2);
            }
            for (LSOVLogLayer layer : layers) {
                layer.updateCurrentTimeUs(this.currentTimeUs2);
            }
            if (logoLayer != null) {
                logoLayer.updateCurrentTimeUs(this.currentTimeUs2);
            }
            layerManager.seekAll(this.currentTimeUs2);
            // Unlike preview, the main and body layers render and draw on every frame without
            // checking isActiveAtTime.
            if (this.mainLayer != null) {
                this.mainLayer.renderFrame();
            }
            for (LSOVLogLayer layer : layers) {
                if (layer.isActiveAtTime()) {
                    layer.renderFrame();
                }
            }

            if (this.bodyLayer != null) {
                this.bodyLayer.renderFrame();
            }
            layerManager.prepareAll();
            if (logoLayer != null) {
                logoLayer.renderFrame();
            }

            if (!LayerShader.ensureReady(bgRed, bgGreen, bgBlue, bgAlpha, 3)) {
                notifyError(1204);
                this.stopRequested.set(true);
                return false;

            }
            GlViewport.apply(exportWidth, exportHeight);
            GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);
            if (this.mainLayer != null) {
                this.mainLayer.flushMatrix();
            }
            for (LSOVLogLayer layer : layers) {
                if (layer.isActiveAtTime()) {
                    layer.flushMatrix();
                }
            }

            if (this.bodyLayer != null) {
                this.bodyLayer.flushMatrix();
            }
            layerManager.drawAll();
            if (logoLayer != null) {
                logoLayer.flushMatrix();
            }
            LayerShader.endFrame();


            if (this.currentTimeUs2 > durationUs2) {
                this.currentTimeUs2 = durationUs2;
            }
            encoder2.encodeFrame(this.currentTimeUs2);

            // From the second frame on, a drain result of -2 from the encoder is reported as error
            // 1200 and encoding continues.
            if (!isFirstFrame && encoder2.drainOutput() == -2) {

                notifyError(1200);

            }


            isFirstFrame = false;
            frameCount++;
            // The time comes from the frame count, not from adding an interval, so rounding never
            // builds up: at 30 fps the times are 33333, 66666 and 100000 us.
            this.currentTimeUs2 = (frameCount * 1000000L) / ((this.frameRate == 0) ? 25 : this.frameRate);

        }


        encoder2.stop();
        LayerShader.release();
        encoder2.release();

        exporting.set(false);
        // A stopped export deletes its video file. Otherwise the mixed audio is merged into a temp
        // file, and only on success is the video-only file deleted and the merged path reported.
        if (stopRequested.get()) {
            FileUtils.deleteFile(exportPath4);
        } else {

            String audioPath = audioMixer.getOutputPath();
            String tempOut = FileUtils.createTempPath();
            if (FileUtils.fileExists(audioPath) && AudioVideoMuxer.mergeAudioVideo(exportPath4, audioPath, tempOut)) {
                FileUtils.deleteFile(exportPath4);
                notifyExportCompleted(tempOut);
            } else {
                notifyExportCompleted(exportPath4);
            }
        }

        this.currentTimeUs2 = 0;

        return true;
    }

    /**
     * Blocks the setup() caller until run() has either initialized GL or failed; both paths set
     * ready under the lock.
     */
    private void waitUntilReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * 增加背景音乐控制;
     */
    public LSOCamAudioLayer addAudioLayer(String musicFilePath, long startTimeUs) {
        // Returns null unless the file prepares and has an audio track. The layer is suspended
        // when not playing, paused during export, and cut at the current composition end.
        AudioSource2 source = new AudioSource2(musicFilePath);
        if (source.prepare() && source.hasAudio()) {
            LSOCamAudioLayer layer = new LSOCamAudioLayer(source);
            layer.setStartTimeOfComp(startTimeUs);
            if (!isPlaying()) {
                layer.suspend();
            }
            layer.setPaused(exporting.get());
            layer.setPlaybackEndUs(this.durationUs2);
            audioLayers.addLayer(layer);
            return layer;
        }
        LSOLog.e("addAudioLayer error.path is :" + musicFilePath);
        return null;
    }

    /**
     * Only bitmap assets are accepted. The layer is queued on the layer manager, applied by the
     * render thread, and lasts until the current composition end.
     */
    public LSOVLogLayer addBitmapLayer(LSOAsset asset, long startTimeUs) {
        if (asset == null || !asset.isBitmap()) {
            LSOLog.w("addBitmapLayer error byteBuffer is null");
            return null;
        }

        BitmapLayer layer = new BitmapLayer(asset.imageAsset);
        layer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
        layer.setStartTimeUs(startTimeUs);
        layerManager.addLayer(layer);

        layer.setEndTimeUs(this.durationUs2);

        return layer;
    }

    /**
     * Only stores the bitmap and offset; the logo layer is built in run() after preparation or in
     * exportVideo(). If both overloads were used, the position object takes precedence.
     */
    public void addLogoBitmap(Bitmap bitmap, int xOffset, int yOffset) {
        logoBitmap = bitmap;
        logoPoint = new LSOPoint(xOffset, yOffset);
    }

    public void addLogoBitmap(Bitmap bitmap, LSOLayerPosition pos) {
        logoBitmap = bitmap;
        logoPosition = pos;
    }

    /**
     * Accepts a module only with a template. It creates the background layer, the asset list, the
     * first asset, the frame interval and the duration, and throws if the duration is not
     * positive.
     */
    public void addVLogModule(LSOVLogModule vlogModule) throws Exception {


        if (vlogModule == null || vlogModule.template == null) {
            throw new Exception("addAeModule error. module json is null");
        }
        this.module = vlogModule;

        if (module.backgroundVideo != null) {
            mainLayer = new VideoLayer4(module.backgroundVideo);
        }

        if (vlogModule.template.getAssets() != null) {
            assetList = vlogModule.getVLogAssetList();
            this.bodies = this.module.template.getBodies();
            this.firstAsset = module.getVLogAssetList().get(0);

            maxLatencyUs = (long) (1000000.0f / module.template.getFrameRate());

            setDurationUs(this.module.getDurationUs());
            if (this.durationUs2 <= 0) {
                throw new Exception("addAeModule error.The template did not replace anything(没有替换素材)");
            }


        }
        if (vlogModule.mvVideo != null) {
            // The MV layer spans the module duration, not the total including end text.
            bodyLayer = new MvLayer(vlogModule.mvVideo, vlogModule.getDurationUs());
        }
    }

    /**
     * Works only after setup(): it raises the stop flag, which ends the render loops, and starts a
     * cancel task on the static renderThread that updatePlayerSize() joins.
     */
    public void cancel() {
        if (this.state.get() >= 602) {
            this.stopRequested.set(true);
            this.renderThread = new Thread(new PlayerCancelTask(this));
            this.renderThread.start();
        }
    }

    public void cancelSurface() {
        this.surfaceReady.set(false);
    }

    @Override
    public void finalize() {
        release();
    }


    public float getAudioVolume() {
        return audioVolume;
    }


    /**
     * 得到当前开始播放的位置所对应的Asset;
     */
    public LSOVLogAsset getCurrentAssetInfo() {
        long t = getCurrentTimeUs();
        List<LSOVLogAsset> assetList = this.module.getVLogAssetList();


        float s = MediaUtils.usToSeconds(t);

        Iterator<LSOVLogAsset> it = assetList.iterator();
        while (it.hasNext()) {
            LSOVLogAsset asset = it.next();
            if (s >= asset.startTimeS && s <= (asset.startTimeS + asset.durationS)) {
                return asset;
            }
        }
        LSOLog.e(" getCurrentAssetInfo  error. return null");
        return null;
    }


    public long getCurrentTimeUs() {
        return this.currentTimeUs2;
    }

    public long getDurationUs() {
        return this.durationUs2;
    }

    /**
     * Finds the slot layer whose source is the same object as the asset's videoBody; an asset not
     * in this module's list gives null.
     */
    public LSOVLogLayer getLayerWithAsset(LSOVLogAsset asset) {
        if (asset != null && assetList != null && assetList.contains(asset)) {


            for (ImageLayer layer : layers) {
                if (layer.source == asset.videoBody) {
                    return layer;
                }
            }
        }
        LSOLog.e("getLayerWithAsset error. return null. asset is:" + (asset != null ? asset.videoName : null));
        return null;
    }

    public boolean isPlaying() {
        // Playing means state 607 or above and not paused; isRunning() is true for any state past
        // 602.
        return state.get() >= 607 && !paused.get();
    }

    public boolean isRunning() {
        return state.get() > 602;
    }

    public void onActivityPaused(boolean paused) {
        pausedByActivity.set(paused);
    }

    public void pause() {
        // Repeated calls do nothing. The logo is not hidden because it has no pause handling here;
        // other layers, timeline and audio are paused.
        if (paused.get()) {
            return;
        }
        paused.set(true);
        if (this.mainLayer != null) {
            this.mainLayer.onHide();
        }
        if (this.bodyLayer != null) {
            this.bodyLayer.onHide();
        }

        for (LSOVLogLayer layer : layers) {
            layer.onHide();
        }
        this.layerManager.setPaused(true);
        this.timeline.setPaused(true);
        this.audioLayers.setPlaying(true);
        notifyStateChanged(PlayState.PAUSE);
    }


    /**
     * 异步的调用prepare, 准备好openglThread;
     */
    public void prepareAsync(OnPrepareListener listener) {
        if (surfaceTexture == null) {
            dispatchError(1206);
            return;
        }
        if (exporting.get()) {
            LSOLog.e("prepareAsync error.  exporting.  code is " + 20013);
            return;
        }
        if (state.get() == 605) {
            state.set(606);
            setPrepareListener(listener);
            notifyPrepareProgress(10);
        } else if (state.get() == 607 && listener != null) {
            listener.onSuccess(true);
        } else if (listener != null) {
            LSOLog.e("prepareAsync play error.  code is " + 20013);
            listener.onSuccess(false);
        }
    }

    /**
     * 释放playerRender
     */
    @Override
    public void release() {
        cancel();
    }

    /**
     * 删除所有的背景音乐;如果有
     */
    public void removeALLAudioLayer() {
        if (audioLayers != null) {
            // Clearing is requested here and carried out by applyPendingChanges on the render
            // thread.
            audioLayers.requestClear();//先申请删除,然后让OpenglThread自动删除;
        }
    }

    public void removeAudioLayerAsync(LSOCamAudioLayer layer) {
        if (layer != null)
            audioLayers.removeLayer(layer);
    }


    /**
     * 删除一个子图层
     */
    public void removeLayerAsync(LSOVLogLayer layer) {
        if (layerManager != null) {
            layerManager.removeLayer(layer);
        }
    }

    /**
     * Static, so it is shared by all renderer instances; it holds the last cancel thread started
     * by cancel().
     */
    static Thread renderThread;

    public void resume() {
        // No resume during export or when not paused. The state becomes 607 so run() enters
        // playLoop(), and a staged seek target becomes the current time before the layers are
        // re-attached.
        if (exporting.get()) {
            return;
        }
        if (!paused.get()) {
            return;
        }

        for (LSOVLogLayer l : layers) {
            l.setSelected(false);
        }

        if (timeline != null) {
            state.set(607);
            if (seekPending.get()) {
                if (pendingSeekUs >= 0) {
                    currentTimeUs2 = pendingSeekUs;
                    pendingSeekUs = -1;
                }
            }

            if (this.mainLayer != null) {
                this.mainLayer.onAttached();
            }
            if (this.bodyLayer != null) {
                this.bodyLayer.onAttached();
            }

            for (LSOVLogLayer layer : layers) {
                layer.onAttached();

            }
            seekPending.set(false);
            paused.set(false);
            layerManager.setPaused(false);
            this.timeline.setPaused(false);
            this.audioLayers.setPlaying(false);
        }

        notifyStateChanged(PlayState.PLAYING);
    }

    @Override
    public void run() {
        try {
            // GL setup happens on this thread because the EGL context is current only here.
            // setSurface() must have been called before setup(), or makeCurrent fails and the
            // error path runs.
            MediaUtils.onThreadStart(this.getClass().getName());
            eglCore = new EglCore(1);
            if (surfaceTexture != null && surfaceReady.get()) {
                windowSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture), false);
                if (!windowSurface.isValid()) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e(getClass().getName() + " build window surface error.");
                    throw new Exception(getClass().getName() + " build window surface error.");
                }
            }
            windowSurface.makeCurrent();
            compWidth = MediaUtils.alignSize(compWidth);
            compHeight = MediaUtils.alignSize(compHeight);

            GlViewport.apply(textureWidth, textureHeight);
            GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);
            LayerShader.init();

            // Once GL is ready, state becomes 605 and setup() is released.
            state.set(605);
            synchronized (lock) {
                ready = true;
                lock.notify();
            }

            // Idle until prepareAsync() moves the state on, still applying audio changes and body
            // resets every 10 ms.
            while (state.get() == 605 && !stopRequested.get()) {
                windowSurface.makeCurrent();
                GlViewport.apply(textureWidth, textureHeight);
                GlUtils.clearColor(bgRed, bgGreen, bgBlue, bgAlpha);
                GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);
                audioLayers.applyPendingChanges();
                releasePendingBodies();
                MediaUtils.sleepMs(10);

            }
            this.prepareLayers();
            // After preparation, the thread waits for start(), resume() or a seek to set state
            // 607.
            while (state.get() == 606 && !stopRequested.get()) {
                audioLayers.applyPendingChanges();
                releasePendingBodies();
                MediaUtils.sleepMs(30);
            }


            audioLayers.applyPendingChanges();
            if (logoBitmap != null) {
                logoLayer = new BitmapLayer(logoBitmap);
                logoLayer.setViewAndScreenSize(compWidth, compHeight, textureWidth, textureHeight);
                logoLayer.setEndTimeUs(durationUs2);
                logoLayer.prepareRender();

                if (logoPosition != null) {
                    logoLayer.setPosition(logoPosition);
                } else if (logoPoint != null) {
                    logoLayer.setPosition(logoPoint.x, logoPoint.y);
                }

            }

            // Main cycle: play while the state is 607, export if requested, then fall back to 606
            // and pause. It repeats until cancel() raises the stop flag.
            while (!stopRequested.get()) {
                if (state.get() == 607) {
                    playLoop();
                }
                this.layerManager.applyChanges();

                if (this.exporting.get() && !stopRequested.get()) {
                    this.exportVideo();
                }
                state.set(606);
                if (!paused.get()) {
                    pause();
                } else {
                    MediaUtils.sleepMs(20);
                }

            }
            // Normal teardown releases the layers, resets all template bodies, and frees audio,
            // the surface and EGL. It returns the state and flags to their starting values so
            // setup() can start a new thread.
            if (mainLayer != null) {
                mainLayer.release();
            }
            if (layers != null) {
                for (LSOVLogLayer l : this.layers) {
                    l.release();
                }
            }
            layers.clear();
            for (VideoBody body : bodies) {
                body.reset();
            }

            if (bodyLayer != null) {
                bodyLayer.release();
            }
            layerManager.clearLayers();

            audioLayers.releaseAll();
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            state.set(601);
            stopRequested.set(false);
            paused.set(false);
            seekPending.set(false);
            MediaUtils.onThreadEnd(this.getClass().getName());
            synchronized (lock) {
                finished = true;
                lock.notify();
            }

        } catch (Exception err) {
            // On failure, ready and finished are both set so neither setup() nor
            // waitUntilFinished() is left waiting; the finally block frees GL and audio on either
            // path.
            LSOLog.e("VLog Render run is error!!!", err);
            synchronized (lock) {
                ready = true;
                finished = true;
                lock.notify();
            }
            notifyError(1200);
            LayerShader.release();
            err.printStackTrace();
        } finally {
            audioLayers.releaseAll();

            layerManager.clearLayers();

            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
        }
    }

    public void seekToEndJsonVideo() {

        // If an end text extends the composition, the seek lands 5 ms into it, e.g. 30.005 s after
        // a 30 s module; otherwise it goes to one second before the module's end. Playback then
        // resumes.
        long durationUs = this.durationUs2;
        long moduleDurationUs1 = module.getDurationUs();

        long endTextDurationUs = module.getDurationUs();


        if (durationUs > moduleDurationUs1) {
            seekToTimeUs(endTextDurationUs + 1000 * 5, false);
        } else {
            seekToTimeUs(endTextDurationUs - (1000 * 1000), false);
            LSOLog.e("seekToEndJsonVideo error. durationUs<= module duration.");
        }

        resume();
    }

    /**
     * 跳转到某个时间点播放
     */
    public void seekToTimeUs(long timeUs, boolean isPause) {
        if (this.timeline != null) {

            if (!paused.get() && isPause) {
                pause();
            }

            // The target is clamped to the composition, e.g. -5 becomes 0 and 25 s becomes 20 s
            // for a 20 s composition. State 607 lets run() re-enter playLoop().
            if (timeUs < 0) {
                timeUs = 0;
            }
            if (timeUs > this.durationUs2) {
                timeUs = this.durationUs2;
            }

            state.set(607);
            // The timeline is always given the clamped timeUs, and pendingSeekUs ends up equal to
            // timeUs. The loop applies it on the next pass.
            timeline.seekTo(timeUs);
            this.seekPending.set(true);
            this.pendingSeekUs = timeUs;
        }

    }

    /**
     * 跳转到某个VLogAsset上的中间;
     */
    public void seekToVLogAsset(LSOVLogAsset asset) {

        // Pauses and seeks to the middle of the asset, e.g. start 2.0 s and length 3.0 s gives
        // 3500000 us. The asset change and progress are reported here, because renderFrame() skips
        // progress while paused.
        if (this.timeline != null && this.module.getVLogAssetList().contains(asset)) {
            if (!paused.get()) {
                pause();
            }

            for (LSOVLogLayer l : this.layers) {
                l.setSelected(false);
            }

            long ss = (long) ((asset.startTimeS + asset.durationS / 2.0f) * 1000 * 1000);
            this.timeline.seekTo(ss);

            this.seekPending.set(true);
            this.pendingSeekUs = ss;
            state.set(607);

            currentAsset = asset;
            for (int i = 0; i < this.assetList.size(); i++) {
                LSOVLogAsset l = this.assetList.get(i);
                if (l.equals(currentAsset)) {
                    this.currentAssetIndex = i;
                    break;
                }
            }
            notifyAssetChanged(currentAssetIndex, currentAsset);
            notifyPlayProgress(ss);
            lastSeekUs = ss;
            notifyDuration(ss);

        } else {
            LSOLog.e("--seekToVLogAsset error. asset :" + asset);
        }
    }

    /**
     * 设置音乐声音大小
     */

    public void setAudioVolume(float volume) {
        // Volumes outside 0 to 10 are ignored; the value also sets export volume for audio layers
        // not muted to zero.
        if (volume >= 0 && volume <= 10.0f) {
            this.audioVolume = volume;
            if (audioLayers != null) {
                audioLayers.setVolume(volume);
            }
        }
    }

    /**
     * 替换片尾视频里的文字;
     */
    public void setEndTextVideo(String jsonPath, String videoPath, OnSetCompletedListener l) {
        // The old end-text layers are removed and the old body is queued for reset on the render
        // thread, so nothing from the previous end text stays in use.
        if (endTextOverlay != null) {
            layerManager.removeLayer(endTextOverlay);
            endTextOverlay = null;
        }
        if (endTextLayer != null) {
            layerManager.removeLayer(endTextLayer);
            endTextLayer = null;
        }
        if (endTextBody != null) {
            synchronized (pendingBodies) {
                pendingBodies.add(endTextBody);
            }
            endTextBody = null;
        }
        this.setCompletedListener(l);

        AudioSource2 source = new AudioSource2(videoPath);
        // A playable video path gives an overlay whose queued callback carries the JSON path;
        // otherwise only the JSON template is loaded, right away.
        if (source.prepare()) {
            endTextOverlay = new VideoFrameLayer3(source);
            endTextOverlay.queueFrame(new PlayerFileCallback(this, jsonPath));
        } else {
            this.loadEndTextJson(jsonPath);
        }
    }

    /**
     * Affects only the template slot layers, not layers added through addBitmapLayer().
     */
    public void setFilterForAllVideo(LanSongFilter filterObj) {
        for (ImageLayer layer : this.layers) {
            layer.setFilter(filterObj);
        }
    }

    /**
     * 是否循环播放
     */
    public void setLooping(boolean enable) {
        this.looping.set(enable);
    }

    /**
     * The texture size drives the preview viewport; surfaceReady lets run() build the window
     * surface when the thread starts.
     */
    public void setSurface(SurfaceTexture surface, int textureWidth, int textureHeight) {
        surfaceTexture = surface;
        surfaceReady.set(true);

        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public void setVolumeForAllVideo(float volume) {
        for (ImageLayer layer : this.layers) {
            layer.setAudioVolume(volume);

        }
    }

    /**
     * 同步的准备OpenglThread;
     */
    public boolean setup() {
        // Only an idle renderer starts a thread. The call blocks until GL is ready or has failed,
        // and is true only if the state reached 605; a renderer already started returns true.
        if (state.get() == 601) {
            state.set(602);
            finished = false;
            new Thread(this).start();
            waitUntilReady();
            return state.get() == 605;
        }
        if (state.get() > 601) {
            return true;
        }
        return false;
    }

    /**
     * 开始预览播放;
     */

    public void start() {
        if (surfaceTexture == null) {
            dispatchError(1206);
            return;
        }
        if (exporting.get()) {
            LSOLog.e("startPreview error.  exporting.  code is " + 20013);
            return;
        }
        // From 606 the state becomes 607 and run() enters playLoop(); otherwise a paused player is
        // resumed and a playing one logs an error.
        if (state.get() == 606) {
            state.set(607);
            notifyStateChanged(PlayState.PLAYING);
        } else {
            if (!isPlaying()) {
                resume();
            } else {
                LSOLog.e("startPreview play error.  code is " + 20013);
            }
        }
    }

    /**
     * 开始导出;
     * 当前必须是playing状态才行, 否则会提示错误;
     */

    public void startExport() {
        // Export is only accepted while state is 607. Setting the flag ends playLoop(), and run()
        // then calls exportVideo().
        for (LSOVLogLayer l : this.layers) {
            l.setSelected(false);
        }

        if (exporting.get()) {
            return;
        }

        if (state.get() == 607) {
            exporting.set(true);
        } else {
            LSOLog.e("play error.  code is " + 20014);
        }
    }


    /**
     * 切换显示的SurfaceTexture;
     * 所有参数都与当前相同时不起作用.
     */
    public void switchCompSurface(int compWidth, int compHeight, SurfaceTexture surfaceTexture, int textureWidth, int textureHeight) {
        // Accepted only while playing, with no switch in progress and all sizes positive; the
        // values are staged, and playLoop() adopts them on its next pass.
        if (!surfaceSwitchPending.get() && surfaceTexture != null && state.get() == 607
                && compWidth > 0 && compHeight > 0 && textureWidth > 0 && textureHeight > 0) {
            if (compWidth == this.compWidth && compHeight == this.compHeight && textureWidth == this.textureWidth && textureHeight == this.textureHeight && surfaceTexture == this.surfaceTexture) {
                LSOLog.d("all value is same  switchCompSurface method not work ");
            } else {
                newSurfaceTexture = surfaceTexture;
                newSurfaceWidth = compWidth;
                newSurfaceHeight = compHeight;
                newTextureWidth = textureWidth;
                newTextureHeight = textureHeight;
                surfaceSwitchDone.set(true);
                surfaceSwitchPending.set(true);
                LSOLog.d("switchCompSurface work . newSurface != this.surface is: " + (surfaceTexture != this.surfaceTexture));
            }
            return;
        }
        if (state.get() == 607) {
            LSOLog.e(" switchCompSurface error. comp size :" + compWidth + " x " + compHeight + " surface:" + textureWidth + " x " + textureHeight);
        }
    }

    /**
     * 更新片尾文字
     */
    public void updateEndText(String text) {
        // Changes only the text of the current end-text template body; with no body loaded the
        // call only logs an error.
        if (endTextBody != null) {
            endTextBody.setText(text);
        } else {
            LSOLog.e("updateEndText  error. body is null");
        }
    }

    /**
     * 等待取消线程结束后,更新合成的宽高;
     */

    public void updatePlayerSize(int width, int height) {
        // Waits up to one second for the cancel thread. The new size is aligned when the next
        // render thread starts.
        if (renderThread != null) {
            try {
                renderThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }

        compWidth = width;
        compHeight = height;
    }

}
