/*
 * Runs a camera preview and segmented recording loop on its own GL thread. start() launches the
 * thread and blocks, for up to 3 seconds, until run() has built the EGL context, the window
 * surface over displayTexture, the camera layer and the compositing renderer. Each available
 * camera frame is drawn as background layers, then camera, then foreground layers, first to the
 * window surface and, while recording is true, again into the segment recorder. When recording
 * turns false, the loop hands that recorder to a save thread through pendingRecorder.
 * Caller-thread methods reach the loop only through atomic flags, pending surface fields and the
 * layer groups' pending add, remove and clear requests; recordFiles and recordDurationUs gather
 * the finished segments that concatRecordFiles and createAudioMixer combine.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.ViewGroup;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分段录制的摄像头线程:
 * LSOSegmentCameraRunnable类,可以录制多个Segment,并且可以删除最后一个segment,也可以设置一段audio.
 */
public  class LSOSegmentCameraRunnable extends LSOCameraRunnableCallback implements Runnable
{
    private Context appContext;
    private boolean frontCamera=true;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Texture the current window surface wraps; compared by reference with pendingTexture to
     * decide whether a new EGL window surface must be built.
     */
    private SurfaceTexture displayTexture;
    private EglCore eglCore;
    private LayerGroup foreLayerGroup;
    private LayerGroup backLayerGroup;
    // 上一次的时间
    private long lastFrameUs = -1;
    /**
     * 全局调用,thread中运行
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Value returned by start(); run() sets it from the window surface's validity before waking
     * the waiting caller.
     */
    private boolean started = false;
    /**
     * frameLock and frameReady form the start handshake: waitForStart blocks on the lock and
     * notifyStarted wakes it.
     */
    private final Object frameLock = new Object();
    private volatile boolean frameReady = false;
    private EglWindowSurface windowSurface;
    private CompRenderer compRender;

    /**
     * Audio tracks added before the first segment; they are suspended and resumed with recording
     * and mixed by createAudioMixer.
     */
    List<LSOCamAudioLayer> audioLayers=new ArrayList<LSOCamAudioLayer>();
    /**
     * Finished segments in recording order; deleteLastRecord rebuilds recordDurationUs as the sum
     * of their durationUs.
     */
    List<LSORecordFile> recordFiles=new ArrayList<LSORecordFile>();

    Object recordLock=new Object();
    long recordDurationUs=0;//当前总的录制时长
    /**
     * Cap on the total recorded time, also used as the end time of every background and foreground
     * layer.
     */
    private long maxRecordDurationUs=Long.MAX_VALUE;//最大录制时间

    /**
     * Set by setSurface on the caller thread and cleared by applySurfaceChange on the GL thread;
     * while it is true, further setSurface calls are ignored.
     */
    private AtomicBoolean surfaceChangePending = new AtomicBoolean(false);
    private AtomicBoolean surfaceSwitching = new AtomicBoolean(false);
    /**
     * Surface values requested by setSurface; they are copied into the live fields only when the
     * GL thread applies the change.
     */
    private SurfaceTexture pendingTexture;
    private int pendingWidth;
    private int pendingHeight;
    private int pendingViewWidth;
    private int pendingViewHeight;

    private int viewWidth;//SurfaceView view's  width
    private int viewHeight;//SurfaceView view's height

    private AtomicBoolean pausedByActivity = new AtomicBoolean(false);
    private AtomicBoolean recording = new AtomicBoolean(false);
    /**
     * Encoder of the current segment: non-null from startRecord until the loop hands it off after
     * recording goes false.
     */
    private CameraRecorder segmentRecorder=null;
    // 停止录制后, 交给保存线程处理的录制器
    CameraRecorder pendingRecorder;
    /**
     * Gates per-frame work in the loop; changeCamera clears it while adjusting the camera layer.
     */
    private AtomicBoolean cameraReady = new AtomicBoolean(false);
    private boolean micMuted=false;

    /**
     * Set when a stop arrives during a recording; releaseRecordResources clears it.
     */
    boolean stopRequested=false;
    Thread stopThread = null;
    Thread saveThread = null;

    private LSOCamAudioLayer audioLayer;

    private MvAssetCamLayer foreVideoLayer = null;
    private CamBitmapLayer foreBitmapLayer = null;
    private LSOCamLayer backLayer = null;
    private CameraLayer cameraRender;
    /**
     * Duration of the segment being encoded, as returned by encodeFrame each frame.
     */
    long currentSegmentUs=0;// 当前Segment的时长.,

    private PictureEncoder pictureEncoder = null;
    private PixelReader pixelReader = null;

    /**
     * Only stores sizes and the context, including into static fields of CameraPreviewLayer and
     * MediaUtils; no GL work happens until run().
     */
    public LSOSegmentCameraRunnable(Context ctx,int w, int h)
    {
        this.appContext =ctx;
        this.viewWidth = w;
        this.viewHeight = h;
        foreLayerGroup = new LayerGroup();
        backLayerGroup = new LayerGroup();
        CameraPreviewLayer.appContext =ctx;
        MediaUtils.context=ctx;

    }

    /**
     * 得到录制后的视频路径: 只有一段时, useRecordFile为true直接返回这一段的路径, 否则复制到新文件;
     * 多段时, 把大于10K的各段拼接成一个mp4文件.
     */
    String concatRecordFiles(boolean useRecordFile) {
        // A fresh name is made first; in the single-segment case with useRecordFile it is replaced
        // by the segment's own path and left unused.
        String dstPath = FileUtils.createMp4FileName();
        if (this.recordFiles.size() == 1) {
            LSORecordFile file = this.recordFiles.get(0);
            if (useRecordFile) {
                dstPath = file.path;
            } else {
                MediaUtils.copyFile(file.path, dstPath);
            }
        } else {
            VideoConcatTool concatTool = new VideoConcatTool();
            List<String> paths = new ArrayList<>();
            for (LSORecordFile file : this.recordFiles) {
                String path = file.path;
                // A missing file counts as length 0, so missing segments and those of 10240 bytes
                // or less are left out; e.g. a 9 KB segment is skipped while a 2 MB one is joined.
                if ((!FileUtils.fileExist(path) ? 0L : new File(path).length()) > 10240L) {
                    paths.add(file.path);
                }
            }
            concatTool.executeConcatMP4(paths, dstPath);
        }
        return dstPath;
    }

    /**
     * Runs on the GL thread before each frame and does nothing unless a complete change with a
     * texture and positive sizes is pending.
     */
    private void applySurfaceChange() throws Exception{
        if(surfaceChangePending.get()
                && pendingTexture!=null
                && pendingHeight>0
                &&pendingWidth>0){//新的surface不为空.
            // A size-only change reuses the existing window surface; only a different texture
            // object makes a new one.
            if(pendingTexture!= this.displayTexture){
                if(this.windowSurface !=null) {
                    this.windowSurface.release();
                    this.windowSurface = null;
                }
                this.windowSurface = new EglWindowSurface(this.eglCore, new Surface(pendingTexture));
                String str = "build window surface error.";
                // On an invalid surface the EGL core is released and the exception leaves the
                // render loop, ending run() through its catch block.
                if (! this.windowSurface.isValid()) {
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    LSOLog.e(this.getClass().getName()+ " "+str);
                    throw new Exception("LSOCameraRender "+str);
                }
                this.displayTexture = pendingTexture;
            }

            this.viewWidth=pendingViewWidth;
            this.viewHeight=pendingViewHeight;

            this.surfaceWidth=pendingWidth;
            this.surfaceHeight=pendingHeight;

            this.windowSurface.makeCurrent();
            GlViewport.set(surfaceWidth, surfaceHeight);
            GlUtils.clearColor(0f, 0f, 0f, 0f);
            GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
            // Each group is locked while its layers are iterated, and every layer plus the camera
            // layer gets the new view and surface sizes.
            synchronized (foreLayerGroup) {
                for (LSOCamLayer v : foreLayerGroup.getLayers()) {
                    v.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
                }
            }
            synchronized (backLayerGroup) {
                for (LSOCamLayer v : backLayerGroup.getLayers()) {
                    v.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
                }
            }
            if (cameraRender != null) {
                cameraRender.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
            }
            // Flags are cleared last, so setSurface accepts no new change until this one is fully
            // applied.
            surfaceChangePending.set(false);
            surfaceSwitching.set(false);
        }

    }

    /**
     * 把各段的音频图层放到一个混音器中, 没有音频图层时返回null.
     */
    AudioMixer createAudioMixer() {
        // The mixer length is the total recorded time; each layer is paused and added at its start
        // time in the composition, and a layer the mixer refuses (null track) is skipped.
        List<LSOCamAudioLayer> layers = this.audioLayers;
        if (layers != null && layers.size() > 0) {
            AudioMixer mixer = new AudioMixer();
            mixer.setDurationUs(this.recordDurationUs);
            for (LSOCamAudioLayer layer : this.audioLayers) {
                layer.setPaused(true);
                AudioFileLayer track = mixer.addAudio(layer.getPlayerSource(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
                if (track != null) {
                    track.setCutDurationUs(0L, layer.getDisplayDurationUs());
                    track.setVolume(layer.getAudioVolume());
                    track.setLooping(layer.isLooping());
                }
            }
            mixer.prepare();
            return mixer;
        }
        return null;
    }

    /** 本次显示,距离上一次显示的时间戳
     * 单位us ,*/
    private long getFrameDeltaUs(){

        // Milliseconds are turned into microseconds. The base is stored only on the first call, so
        // later calls return time since that call: first call at 5000 ms stores 5,000,000 and
        // returns 0, a call at 5033 ms returns 33,000.
        long presentationTimeNsec=0;
        long uTm=0;
        uTm =(long) (MediaUtils.currentTimeMs())*1000;
        if(lastFrameUs ==-1){
            lastFrameUs = uTm;
            presentationTimeNsec=0;
        }else{
            presentationTimeNsec=uTm - lastFrameUs;
        }
        return  presentationTimeNsec;
    }
    /**
     * Waits at most 3000 ms and returns on notify, timeout or interrupt alike without checking
     * frameReady, so start() can return with started still false.
     */
    final void waitForStart()
    {
        frameReady=false;
        synchronized (frameLock)
        {
            try
            {
                frameLock.wait(3000);
            }catch (InterruptedException ie){
                LSOLog.e("Camera Runnable wait out.",ie);
            }
        }
    }

    /** The finished segment has been taken over: the hand-off slot is free again. */
    final void commitRecordSegment() {
        pendingRecorder = null;
    }

    /** Reports the recorded total once a segment has been added. */
    final void notifyRecordProgress() {
        postRecordProgress(0, recordDurationUs);
    }

    /** The save thread is done, so the next finished segment can be saved. */
    final void startNextSegment() {
        saveThread = null;
    }

    /**
     * After a stop the segments are used up: each is deleted unless it is itself the reported
     * output, and the next recording starts from zero.
     */
    final void releaseRecordResources() {
        for (LSORecordFile file : recordFiles) {
            if (!file.path.equals(outputPath)) {
                FileUtils.deleteFile(file.path);
            }
        }
        recordFiles.clear();
        recordDurationUs = 0;
        stopRequested = false;
    }

    /**
     * run() calls this on its failure path, after setup, in the catch block and in finally, so a
     * caller blocked in start() is released in each case.
     */
    final void notifyStarted()
    {
        synchronized (frameLock)
        {
            frameReady=true;
            frameLock.notify();
        }
    }
    /**
     * 拍照的标志位, 初始为false.
     * 当拍照时, 置为true, 读取到画面并调用postFrameBuffer后,恢复为false;
     */
     private AtomicBoolean takePictureRequested = new AtomicBoolean(false);

    /**
     * A request made while another is pending is ignored and its listener is not set; the GL loop
     * clears the flag after posting a frame buffer.
     */
    public void takePictureAsync(OnTakePictureListener listener){

        if (!takePictureRequested.get()) {
            this.setOnTakePictureListener(listener);
            takePictureRequested.set(true);
        }
    }
    /**
     * 设置背景的Asset对象，可以是bitmap或video
     * @param asset Asset对象
     */
    public  void setBackGroundAsset(LSOAsset asset){
                // Works only while the loop runs. The old layer is queued for removal and the new
                // one for addition; both take effect when the loop calls applyPendingChanges.
                if(this.running.get())
                {
                    if (backLayer != null) {
                        backLayerGroup.removePendingLayer(backLayer);
                        backLayer = null;
                    }

                    // A null asset only removes the background; an asset that is neither bitmap
                    // nor video leaves no background layer.
                    if (asset != null)
                    {
                    if (asset.isBitmap())
                    {
                        backLayer = new CamBitmapLayer(asset.imageAsset);
                    }else if(asset.isVideo()){
                        backLayer = new VideoPlayerLayer(asset.videoAsset.mediaInfo,null,1.0f);
                    }
                    if (backLayer != null) {
                        try {
                            backLayer.setViewSize(viewWidth,viewHeight,surfaceWidth,surfaceHeight);

                            backLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                            // End time is the maximum record length, so the layer lasts for the
                            // whole recording.
                            backLayer.setEndTimeUs(maxRecordDurationUs);
                            backLayerGroup.addPendingLayer(backLayer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    }

    /**
     * 把一个bitmap，设置到合成layer中，当作前景
     * 内部使用的ScaleType是CROP_FILL_COMPOSITION
     *
     * @param asset bitmap的Asset对象
     */
    public void setForeGroundBitmap(LSOAsset asset)
    {
        // The foreground holds either a bitmap or a video: both existing layers are removed first,
        // and a null or non-bitmap asset just clears them.
        if(this.running.get()) {
            if (foreBitmapLayer != null) {
                foreLayerGroup.removePendingLayer(foreBitmapLayer);
                foreBitmapLayer = null;
            }
            if (foreVideoLayer != null) {
                foreLayerGroup.removePendingLayer(foreVideoLayer);
                foreVideoLayer = null;
            }
            if (asset != null && asset.isBitmap()) {
                try {
                    foreBitmapLayer = new CamBitmapLayer(asset.imageAsset);
                    foreBitmapLayer.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
                    foreBitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    foreBitmapLayer.setEndTimeUs(this.maxRecordDurationUs);
                    foreLayerGroup.addPendingLayer(foreBitmapLayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 添加一段视频做为前景。
     * 可以设置一次，也可以多次设置。多次设置的时候，新的会把旧的前景给抹掉。
     */
    public void setForeGroundVideoPath(String videoPath,String audioPath) {

        try {

            // The provider is built before the running check; when not running it serves only the
            // error log.
            FrameProvider asset = new FrameProvider(videoPath,audioPath);

            if(this.running.get())
            {
                if (foreVideoLayer != null) {
                    // The same video path again returns early and keeps the current layer.
                    if (foreVideoLayer.path.equals(videoPath)) {
                        LSOLog.d("setForeGroundVideoPath error. same path.");
                        return;
                    }
                    foreLayerGroup.removePendingLayer(foreVideoLayer);
                    foreVideoLayer = null;
                }
                if (foreBitmapLayer != null) {
                    foreLayerGroup.removePendingLayer(foreBitmapLayer);
                    foreBitmapLayer = null;
                }

               foreVideoLayer = new MvAssetCamLayer(asset);

                foreVideoLayer.setViewSize(viewWidth, viewHeight, surfaceWidth, surfaceHeight);
                foreVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                foreVideoLayer.setEndTimeUs(this.maxRecordDurationUs);
                foreLayerGroup.addPendingLayer(foreVideoLayer);
            }else {
            	LSOLog.e("setForeGroundVideoPath error!"+asset.getPath()+" size:"+asset.width+" x "+asset.height);
            }
        }catch(Exception e){
            e.printStackTrace();
            LSOLog.e("setForeGroundVideoPath error!",e);
        }
    }
    /**
     * 设置录制视频时,是否使用前置摄像头.默认是前置摄像头.
     * @param isFront
     */
    public void setFrontCamera(boolean isFront){
        // Read only when run() creates the camera layer, so it takes effect for the next start().
        this.frontCamera=isFront;
    }

    /**
     * 删除所有的前端的Layer
     */
    public void removeForeGroundLayer() {
       if(foreLayerGroup !=null)
           foreLayerGroup.requestClear();
    }

    public void removeBackGroundLayer() {
        if(backLayerGroup !=null)
            backLayerGroup.requestClear();
    }

    /**
     * When already running no thread is started and the previous started value is returned;
     * otherwise the caller blocks up to 3 seconds for setup.
     */
    public boolean start()
    {
        if(this.running.get()==false) {
            new Thread(this).start();
            //等待Thread初始化完毕
            waitForStart();
        }
        return started;
    }

    /**
     * Only clears the flag: the loop exits at its next check and run() then tears down on the GL
     * thread.
     */
    public void cancel()
    {
        running.set(false);
    }

    @Override
    public void run()
    {
        // run() wraps the texture given to setDisplaySurface; an invalid window surface releases
        // EGL and returns with started false.
        try {
            eglCore = new EglCore(1);
            windowSurface = new EglWindowSurface(this.eglCore, new Surface(displayTexture));
            started = windowSurface.isValid();
            if (!this.started) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                notifyStarted();
                return;
            }
            windowSurface.makeCurrent();
            GlViewport.set(surfaceWidth, surfaceHeight);
            GlViewport.reset();
            GlUtils.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
            cameraRender = new CameraLayer(appContext,viewWidth, viewHeight, frontCamera);
            cameraRender.setViewSize(this.viewWidth, this.viewHeight, this.surfaceWidth, this.surfaceHeight);
            cameraRender.initialize();

            // running is set before the waiter is woken, so isRunning() is already true when
            // start() returns after a successful setup.
            started = true;
            running.set(true);
            //用于录像时换取每一帧的画面.
            compRender = new CompRenderer(surfaceWidth, surfaceHeight);
            compRender.setup();

            notifyStarted();
            LayerShader.setup();

            this.backLayerGroup.updateLayersTime(this.maxRecordDurationUs);
            this.foreLayerGroup.updateLayersTime(this.maxRecordDurationUs);
            cameraReady.set(true);
            while (this.running.get()) {
                // Drawing and encoding happen only for a new camera frame while cameraReady is
                // set; otherwise the iteration only applies pending layer changes.
                if (cameraRender != null && cameraRender.isFrameAvailable() && cameraReady.get()) {

                    applySurfaceChange();

                    //预览部分
                    //-----------------------------------------------------------------------

                    if (this.windowSurface != null) {

                        this.windowSurface.makeCurrent();

                        // Layers take the time since the first getFrameDeltaUs call as their
                        // current time.
                        backLayerGroup.setLayersTime(getFrameDeltaUs());
                        backLayerGroup.initLayers();
                        cameraRender.prepareFrame();

                        if (compRender != null) {
                            compRender.updateFrame();
                        }

                        this.foreLayerGroup.setLayersTime(getFrameDeltaUs());
                        this.foreLayerGroup.initLayers();

                        GlViewport.set(surfaceWidth, surfaceHeight);

                        GlViewport.reset();
                        GlUtils.clearColor(0.0f, 0.0f, 0.0f, 1.0f);

                        // When the shader cannot begin, state 1204 is posted and the loop ends.
                        if (!LayerShader.begin(0.0f, 0.0f, 0.0f, 0.0f, 1)) {
                            this.postStateMessage(1204);
                            cancel();
                            running.set(false);
                        } else {
                            this.backLayerGroup.drawLayers();
                            cameraRender.updateFrameBuffer();

                            this.foreLayerGroup.drawLayers();

                            //用于录像时换取每一帧的画面.
                            if (compRender != null) {
                                compRender.drawFrame();
                            }
                            LayerShader.end();
                            this.windowSurface.setPresentationTime(getFrameDeltaUs());

                            this.windowSurface.swapBuffers();

                            // 拍照: 把前景各层再渲染到离屏缓冲中, 然后读取像素
                            if (takePictureRequested.get() ) {

                                //增加了对最大编码宽高判断比
                                int pW = MediaUtils.alignSize(viewWidth);
                                int pH = MediaUtils.alignSize(viewHeight);

                                // The aligned view area is compared with 1088×1920 (2088960
                                // pixels): e.g. an aligned 720×1280 area of 921600 is smaller, so
                                // the picture becomes 1088×1920.
                                if ((pW * pH) < 2088960){//如果小于拍照的最大宽度,则用最大的.
                                    pW=1088;
                                    pH=1920;
                                }

                                // The encoder and reader are created lazily and kept while a
                                // request is pending; both are released once a buffer has been
                                // delivered.
                                if (pictureEncoder == null) {
                                    pictureEncoder = new PictureEncoder( pW,pH,viewWidth, viewHeight);
                                }

                                pictureEncoder.bind();
                                LayerShader.begin(0.0f, 0.0f, 0.0f, 0.0f, 7);
                                this.foreLayerGroup.processLayers();
                                LayerShader.end();

                                if (pixelReader == null) {
                                    pixelReader = new PixelReader(pW,pH);

                                    LSOLog.d("take picture out  size is :"+pW+" x "+pH);
                                }
                                pixelReader.readPixels();
                                ByteBuffer buff = pixelReader.readPixels();
                                // With a null buffer the flag stays set and the capture is retried
                                // on the next frame.
                                if (buff != null) {

                                    // 这个ByteBuffer是一帧值，交给使用者处理
                                    this.postFrameBuffer(pW, pH, buff);
                                    pixelReader = null;
                                    takePictureRequested.set(false);
                                }
                                pictureEncoder.unbind();

                                if (!takePictureRequested.get()) {
                                    pictureEncoder.release();
                                    pictureEncoder = null;

                                }
                            }
                        }
                    }
		            //录制部分
                    //-----------------------------------------------------------------------
                    if(this.recording.get())
                    {
                        if (this.segmentRecorder != null) {

                            // The recorder takes the EGL core each frame; the same three layer
                            // groups are drawn again and encodeFrame returns the segment's
                            // duration so far.
                            this.segmentRecorder.startRecording(this.eglCore);
                            this.backLayerGroup.drawLayers();
                            cameraRender.updateFrameBuffer();
                            this.foreLayerGroup.drawLayers();
                            //用于录像时换取每一帧的画面.
                            if (compRender != null) {
                                compRender.drawFrame();
                            }
                            currentSegmentUs=this.segmentRecorder.encodeFrame();
                            // E.g. with a 15 s cap, 10 s already saved and a segment reaching 5 s,
                            // 15 ≥ 15 clears recording and the next frame takes the hand-off
                            // branch.
                            if (currentSegmentUs + recordDurationUs >= maxRecordDurationUs)//录制也结束了,停止录制
                            {
                                recording.set(false);
                            }
                            // Progress carries the segment's duration and the running total.
                            this.postRecordProgress(currentSegmentUs, currentSegmentUs + recordDurationUs);
                        }
                    }else if(this.segmentRecorder !=null){ //停止录制
                        // The segment is finished after recording goes false. Only one save thread
                        // runs at a time; if one already exists, it is waited for before this
                        // recorder is handed off.
                        CameraRecorder mSegmentRecorder=this.segmentRecorder;
                        // Only one save thread runs: the GL thread blocks on join until the
                        // previous save finishes before handing off this recorder.
                        Thread prevSaveThread=this.saveThread;
                        if(prevSaveThread !=null){
                            prevSaveThread.join();
                        }
                        {
                            pendingRecorder=mSegmentRecorder;
                            saveThread = new Thread(new AddSegmentTask(this));
                            saveThread.start();
                        }
                        this.segmentRecorder =null;
                    }
                }

                // Pending layer additions, removals and clears take effect every iteration, even
                // without a new camera frame.
                this.backLayerGroup.applyPendingChanges();
                this.foreLayerGroup.applyPendingChanges();

                // For surfaces above 1920×1080 (2,073,600 pixels), e.g. 2160×3840, each iteration
                // sleeps 10 ms.
                if ((this.surfaceWidth * this.surfaceHeight) > 1920 * 1080) {
                    MediaUtils.sleepMs(10);
                }
            }

            if(recordFiles!=null){
                TaskExecutor.getInstance().submit(new DeleteSegmentFilesTask(this));
            }
            if(this.audioLayers !=null){
                TaskExecutor.getInstance().submit(new ReleaseAudioLayersTask(this));
            }

            LayerShader.release();

            this.running.set(false);

            this.backLayerGroup.flushLayers();
            this.foreLayerGroup.flushLayers();

            cameraRender.releaseResources();
        }catch (Exception e){
            notifyStarted();
            if (cameraRender != null) {
                cameraRender.releaseResources();
            }
            e.printStackTrace();
            postStateMessage(1200);
            LSOLog.e("camera runnable is error!!!",e);
            return;

        }finally {
            // GL objects are released renderer first and EGL core last; displayTexture is cleared,
            // so a later start() needs setDisplaySurface again.
            if (this.compRender != null) {
                this.compRender.release();
                this.compRender = null;
            }
            if (this.pictureEncoder != null) {
                this.pictureEncoder.release();
                this.pictureEncoder = null;
            }
            if (this.windowSurface != null) {
                this.windowSurface.release();
                this.windowSurface = null;
            }
            if (this.eglCore != null) {
                this.eglCore.release();
                this.eglCore = null;
            }
            displayTexture = null;
            cameraRender = null;
            notifyStarted();

        }

    }

    /**
     * Accepted only while running, with no change pending, a non-null texture and positive sizes;
     * a call repeating all current values does nothing.
     */
    public void setSurface( int viewWidth,int viewHeight,SurfaceTexture st,int surfaceWidth,int surfaceHeight){
        String msg;
        if(surfaceChangePending.get()==false && this.running.get() && st!=null
                && viewWidth>0 && viewHeight>0 &&surfaceWidth >0 && surfaceHeight>0){

            if(viewWidth == this.viewWidth  &&
                    viewHeight == this.viewHeight &&
                    surfaceWidth == this.surfaceWidth &&
                    surfaceHeight ==this.surfaceHeight &&
                    st == this.displayTexture){
                msg="all value is same  switchCompSurface method not work ";
            }else {
                // Pending values are written before the flag is set; the AtomicBoolean write makes
                // them visible to the GL thread once it reads the flag as true.
                pendingTexture = st;
                pendingViewWidth=viewWidth;
                pendingViewHeight=viewHeight;
                pendingWidth=surfaceWidth;
                pendingHeight=surfaceHeight;
                surfaceSwitching.set(true);//即将通知切换.

                surfaceChangePending.set(true);
                msg="switchCompSurface work . newSurface != this.surface is: "+(pendingTexture != this.displayTexture);

            }
        }else {
            msg=" switchCompSurface method not work  is Running is:" +this.running.get();
        }

        LSOLog.d(msg);
    }
    /**
     * Sets the live fields directly and drops any pending change; run() builds its first window
     * surface from these values.
     */
    public void setDisplaySurface(SurfaceTexture st, int surfaceWidth, int surfaceHeight){
        this.displayTexture=st;
        this.surfaceWidth=surfaceWidth;
        this.surfaceHeight=surfaceHeight;
        surfaceChangePending.set(false);
    }
    public long getRecordDurationUs(){
          return this.recordDurationUs;
    }

    public boolean deleteLastRecord(){
        // Allowed only when no segment is being encoded, handed off or saved. The total is
        // rebuilt from the remaining files, and an empty list gives 0.
        if(this.recording.get()==false && this.segmentRecorder==null && this.saveThread==null){
            // Example: segments of 3 s, 4 s and 2 s; the 2 s file is deleted and the total becomes
            // 7 s.
            if(this.recordFiles.size()>0){
                FileUtils.deleteFile(this.recordFiles.get(this.recordFiles.size()-1).path);
                this.recordFiles.remove(this.recordFiles.size()-1);
                this.recordDurationUs=0;
                if(this.recordFiles.size()>0){
                    for (LSORecordFile file:this.recordFiles){
                        this.recordDurationUs +=file.durationUs;
                    }
                }
                currentSegmentUs=0;
                LSOLog.d("delete last record .segment size"+this.recordFiles.size() + " duration is : "+this.recordDurationUs);
                return true;
            }
            return false;
        }else{
            LSOLog.e("deleteLastRecord error. is recording...");
            return false;
        }
    }

    /**
     * At most one stop thread: while it exists, later calls return at once.
     */
    public void stopRecordAsync() {
        if(this.stopThread!=null)
            return;

        if(this.recording.get() || this.segmentRecorder != null){
            // pauseRecord must run before stopThread is assigned, because pauseRecord returns
            // early once a stop thread exists.
            this.stopRequested=true;
            pauseRecord();
        }
        if(this.stopThread==null){
            this.stopThread= new Thread(new StopRecordTask(this));
            this.stopThread.start();
        }
    }
    /**
     * Ignored while a stop is in progress. Clearing recording makes the loop hand off the segment
     * on its next camera frame; audio layers are suspended.
     */
    public void pauseRecord(){
        if(stopThread!=null)
            return;
        this.recording.set(false);
        for (LSOCamAudioLayer layer:audioLayers){
            layer.suspend();
        }
    }

    public void startRecord(){
        // Refused while recording or once the total has reached the cap.
        if(this.recording.get() || this.recordDurationUs>=this.maxRecordDurationUs){
            LSOLog.d("startRecord error. recording is :"+this.recording.get()+" bigger then max:"+(this.recordDurationUs>=this.maxRecordDurationUs));
            return ;
        }
        // Waits up to 2 s for a previous stop thread, then forgets it even if it has not finished.
        if(stopThread!=null){
            try {
                stopThread.join(2000);
                stopThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(this.recordFiles.isEmpty()){
            this.recordDurationUs=0;
            this.currentSegmentUs=0;
        }

        // Each audio layer restarts and seeks to recordDurationUs plus currentSegmentUs.
        for (LSOCamAudioLayer layer:audioLayers){
            layer.setPaused(false);
            layer.resume();
            long pts=this.recordDurationUs + this.currentSegmentUs;
            layer.syncPlayback(pts);
        }

        // The recorder is sized to the view and takes the mic flag now, so setMicMute changes only
        // later segments.
        this.segmentRecorder = new CameraRecorder(this.viewWidth,this.viewHeight,this.micMuted);
        this.recording.set(true);
    }

    public boolean isRecording(){
        return (this.recording.get() && this.segmentRecorder!=null);
    }

    /**
     * Returns a copy, or null while a segment is active or awaiting hand-off.
     */
    public List<LSORecordFile> getRecordFiles() {
        if(this.recording.get() || this.segmentRecorder!=null){
            LSOLog.e("getRecordFiles error. is recording...");
            return null;
        }
        List<LSORecordFile> tmpList=new ArrayList<>();
        tmpList.addAll(this.recordFiles);
        return tmpList;
    }

    public void doFocus(int x, int y){
        if(cameraRender !=null){
            cameraRender.setViewSize(x,y);
        }
    }

    public void setMicMute(boolean isMute){
        this.micMuted=isMute;
    }
    /**
     * 设置录制时长,单位us
     * @param micMuted 录制时长, u秒
     */
    public void setRecordDurationUs(long micMuted){
        // The parameter is the maximum total duration in microseconds; zero or negative values are
        // ignored. Layers read it when created and when the loop sets up.
        if(micMuted>0){
            this.maxRecordDurationUs=micMuted;
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.running.set(false);
    }

    @Override
    public void release() {
        cancel();
    }

    /**
     * activity进入后台或恢复时调用, 同时设置前景和背景的各个Layer.
     * @param pause
     */
    public void onActivityPaused(boolean pause){
        // The same pause value goes to setLayersPlaying on both layer groups.
        this.pausedByActivity.set(pause);
        backLayerGroup.setLayersPlaying(pause);
        foreLayerGroup.setLayersPlaying(pause);
    }

    /**
     * 为录像, 设置水印控件.
     * 设置后会调用invalidate, 并把控件的宽高设置为显示Surface的宽高.
     * @param view  要绘制的view单元
     * @param forcrBackGround true表示绑定到录像的画面层上，否则解除绑定
     */
    public void setRelativeLayout(LSOCamRelativeLayout view,boolean forcrBackGround)
    {
        // compRender exists only between the loop's setup and teardown; the view's layout size is
        // forced to the surface size.
        if(view !=null){
            if (forcrBackGround)
                view.bindViewLayer(compRender);
            else
                view.bindViewLayer(null);

            view.invalidate();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp.height != this.surfaceHeight || lp.width != this.surfaceWidth) {
                lp.height = this.surfaceHeight;
                lp.width = this.surfaceWidth;
                view.setLayoutParams(lp);
            }
        }

    }

    /**
     * 添加一段音乐到视频里.要务必在开始录制前调用,录制后添加会失败.
     *
     * @param path     音频的路径
     * @param isLooper 是否要循环
     */
    public LSOCamAudioLayer addAudio(String path, boolean isLooper) {

        // Audio can be added only before the first segment and not while recording; the layer
        // starts at the current total and stays suspended until startRecord.
        String error;
        if (this.isRecording()) {
            error = "add audio layer error. is recording...";
        } else if(!this.recordFiles.isEmpty()){
            error="not support add audio after record video...";
        }else{
            AudioSource2 audioSource=new AudioSource2(path);
           if(audioSource.prepare() && audioSource.hasAudio()){
                this.audioLayer = new LSOCamAudioLayer(audioSource);
                this.audioLayer.setStartTimeOfComp(this.recordDurationUs);
                this.audioLayer.suspend();
                this.audioLayer.setPaused(false);
                this.audioLayer.setPlaybackEndUs(Long.MAX_VALUE);
                // Only the last added layer is kept in audioLayer, so removeAudio removes that one
                // alone.
                audioLayers.add(this.audioLayer);

                this.audioLayer.setLooping(isLooper);

               return this.audioLayer;
              }
             error="addAudioLayer error.path is :"+path;
        }
        LSOLog.e(error);
        return null;
    }
    /**
     * 删除背景音乐
     */
    public void removeAudio() {
        // Does nothing while recording or when the layer is no longer in the list.
        if (this.isRecording() == false && this.audioLayer != null) {
            if(this.audioLayers.contains(this.audioLayer)){
                this.audioLayer.release();
                audioLayers.remove(audioLayer);
                this.audioLayer=null;
            }
        }
    }

    /**
     * 开启摄像头画面的绿幕抠图;
     */
    public void setGreenMatting(){
        if(cameraRender !=null)
            cameraRender.setGreenMatting();
        else{
            LSOLog.e("setGreenMatting error. camera  layer is null");
        }
    }
    /**
     *  停止或关闭绿幕抠图;
     */
    public void cancelGreenMatting(){
        if(cameraRender !=null) {
            cameraRender.cancelGreenMatting();
        }
    }
    /** 是否正在绿幕抠图中
     * @return true正在绿幕抠图中*/
    public boolean isGreenMatting() {

       return (cameraRender !=null && cameraRender.isGreenMatting());
    }

    /**
     * 切换摄像头
     */
    public void changeCamera() {

        // Only when not recording and LSOCameraRunnable reports a front camera; cameraReady is off
        // while the camera layer adjusts, and the layer groups are told to play and then resume.
        if (cameraRender != null && this.isRecording() == false ) {//切换摄像头
            if (LSOCameraRunnable.isSupportFrontCamera() ) {
                cameraReady.set(false);

                backLayerGroup.setLayersPlaying(true);
                foreLayerGroup.setLayersPlaying(true);
                cameraRender.ensureColorAdjust();
                cameraReady.set(true);

                foreLayerGroup.setLayersPlaying(false);
                backLayerGroup.setLayersPlaying(false);
            }
        }
    }
    /**
     * 闪光灯
     */
    public void changeFlash() {

        if (cameraRender != null) {

            cameraRender.stopRecording();
        }
    }

    /**
     * 动态修改广角缩放倍数
     *
     * @param scale 倍数
     */
    public void setZoom(int scale) {

        if (cameraRender != null) {

            cameraRender.renderFrame(scale);
        }
    }
    /**
     * 获取广角缩放倍数
     */
    public int getZoom() {
        if (cameraRender != null) {
            return cameraRender.getRecordedFrameCount();
        } else {
            return 1;
        }
    }

    /**
     * 设置美颜级别
     *
     * @param level 美颜级别
     */
    public void setBeautyLevel(float level) {

        if (cameraRender != null) {
            cameraRender.setBeautyLevel(level);
        }
    }
    /**
     * 设置滤镜
     *
     * @param lutFilter
     */
    public void setFilter(LanSongFilter lutFilter) {

        if (cameraRender != null) {
            cameraRender.setFilter(lutFilter);
        }
    }
}
