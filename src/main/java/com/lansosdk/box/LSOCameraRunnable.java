/*
 * Runs one render thread that owns an EGL context and, about every 30 ms, draws a camera preview
 * layer and three layer groups (background, above-background, foreground) onto a display
 * SurfaceTexture. While recording, the same thread draws every layer a second time into a
 * CameraRecorder and encodes the frame. Public methods called from other threads only stage
 * changes: pending surfaces, pending layers and atomic flags. The loop applies these at frame
 * boundaries. start() launches the thread and blocks until signalReady(). Finished segments are
 * handed to CameraRecordSegmentRunnable through recordWriter and recordThread, and
 * stopRecordAsync() runs CameraStopRecordRunnable, which can merge segments and audio with the two
 * static helpers.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.ViewGroup;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOCameraRunnable extends LSOCameraRunnableCallback implements Runnable {
    /**
     * Handshake between start() and the render thread: start() waits on this lock and run()
     * notifies it once setup has succeeded or failed.
     */
    private final Object waitLock = new Object();
    private volatile boolean signaled = false;
    private Context context;

    private int compWidth;
    private int compHeight;
    private SurfaceTexture displaySurfaceTexture;
    private int displayWidth;        // 显示的宽度(控件的宽度)
    private int displayHeight;

    private boolean frontCamera = false;

    /**
     * Static, so it is shared by every instance: it is false while any render thread is alive, and
     * start() waits on it so that only one thread runs at a time.
     */
    private static AtomicBoolean threadIdle = new AtomicBoolean(true);
    /**
     * Loop condition of run(): it is set true only after setup succeeds, and cancel(), a failed
     * shader pass and the finally block set it false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    private boolean started = false;
    private EglCore eglCore;
    private EglWindowSurface eglWindow;

    private CameraPreviewLayer cameraLayer;

    private List<LSOCamLayer> cameraLayers;

    private LayerGroup foreGroundGroup;
    /**
     * Audio added before the first segment. The lists and recordLock are package-visible so the
     * helper runnables and the static methods can reach them.
     */
    List<LSOCamAudioLayer> audioLayers = new ArrayList<>();
    List<LSORecordFile>  recordFiles = new ArrayList<>();
    Object recordLock =new Object();
    /**
     * Sum of the durations of the committed segments, in microseconds. The segment being recorded
     * adds recordOffsetUs on top.
     */
    long recordDurationUs=0;

    /**
     * Total recording cap. Once committed plus current duration reaches it, the loop ends
     * recording. It also becomes the end time of layers added later.
     */
    private long maxRecordDurationUs=Long.MAX_VALUE;

    /**
     * surfaceChanging blocks a new setSurface() call until applyPendingSurface() has consumed the
     * staged values, and surfaceDirty marks the same pending state.
     */
    private AtomicBoolean surfaceChanging= new AtomicBoolean(false);
    private AtomicBoolean surfaceDirty =new AtomicBoolean(false);

    private AtomicBoolean paused = new AtomicBoolean(false);
    private boolean allLayerTouchEnable = false;

    private AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * The recorder that the loop is currently encoding into. It is created by startRecord() and
     * detached by the loop once recording turns false.
     */
    private CameraRecorder currentRecordSession=null;
    /**
     * Hand-off slot that passes a finished recorder to the segment thread. commitRecordSegment()
     * empties it again.
     */
    CameraRecorder recordWriter;

    private CompRenderer compRenderer;
    private AtomicBoolean cameraReady = new AtomicBoolean(false);
    private boolean micMute=false;

    /**
     * Values staged by setSurface() on the caller's thread and copied into the live fields only by
     * applyPendingSurface() on the render thread.
     */
    private SurfaceTexture pendingSurfaceTexture;
    private int pendingCompWidth;
    private int pendingCompHeight;
    private int pendingDisplayWidth;
    private int pendingDisplayHeight;

    /**
     * Set by stopRecordAsync() while a recording is ended and cleared in releaseRecordResources().
     */
    boolean stoppingRecord=false;


    /**
     * Live stop thread and live segment hand-off thread. While either is non-null, startRecord,
     * pauseRecord, deleteLastRecord and the hand-off itself wait or refuse.
     */
    Thread stopThread=null;
    Thread recordThread=null;

    /**
     * When true, drawFrame() also draws compRenderer into the preview. Recording frames draw it
     * whenever it exists.
     */
    private AtomicBoolean boundToView = new AtomicBoolean(false);

    /**
     * Sizes are only stored here, and no GL or camera work happens until run(). The context is
     * written into static fields of CameraPreviewLayer and MediaUtils, so the last instance built
     * sets it for all of them.
     */
    public LSOCameraRunnable(Context context, int newCompWidth, int newCompHeight) {
        this.context = context;
        compWidth = newCompWidth;
        compHeight = newCompHeight;
        cameraLayers = new ArrayList<>();

        foreGroundGroup = new LayerGroup();
        backGroundGroup = new LayerGroup();
        aboveBackGroundGroup = new LayerGroup();
        CameraPreviewLayer.appContext =context;
        MediaUtils.context=context;
    }

    /**
     * 合并录制的片段; 只有一个片段时, 直接使用或复制该文件.
     */
    static String concatRecordFiles(LSOCameraRunnable runnable, boolean useOriginal) {
        // A fresh output path is made up front, but with one segment and useOriginal true the
        // segment's own path is returned instead. That is why releaseRecordResources() spares a
        // file equal to outputPath.
        String dstPath = FileUtils.newMp4Path();
        if (runnable.recordFiles.size() == 1) {
            LSORecordFile file = runnable.recordFiles.get(0);
            if (useOriginal) {
                dstPath = file.path;
            } else {
                MediaUtils.copyFile(file.path, dstPath);
            }
        } else {
            // With zero segments this branch also runs, with an empty path list.
            VideoConcatTool editor = new VideoConcatTool();
            List<String> paths = new ArrayList<>();
            for (LSORecordFile file : runnable.recordFiles) {
                String path = file.path;
                // 忽略过小的片段
                if ((!FileUtils.fileExist(path) ? 0L : new File(path).length()) > 10240L) {
                    paths.add(file.path);
                }
            }
            editor.executeConcatMP4(paths, dstPath);
        }
        return dstPath;
    }

    /**
     * 把添加的音频放到混音器中, 没有音频时返回null.
     */
    static AudioMixer createAudioMixer(LSOCameraRunnable runnable) {
        // A null or empty list gives null, so callers must handle the no-audio case.
        List<LSOCamAudioLayer> layers = runnable.audioLayers;
        if (layers != null && layers.size() > 0) {
            AudioMixer mixer = new AudioMixer();
            // The mix is as long as the committed recording, and each track starts at the
            // composition time stored when its layer was added.
            mixer.setTotalDurationUs(runnable.recordDurationUs);
            for (LSOCamAudioLayer layer : runnable.audioLayers) {
                // Live playback of the layer is stopped here, because its sound now comes from the
                // mixer track.
                layer.setPaused(true);
                AudioFileLayer track = mixer.addAudioTrack(layer.getPlayerSource(), layer.getOriginalDurationUs(), layer.getStartTimeOfComp());
                // A track that could not be added is skipped silently, and the other layers are
                // still mixed.
                if (track != null) {
                    track.setCutRange(0L, layer.getDisplayDurationUs());
                    track.setVolume(layer.getAudioVolume());
                    track.setLooping(layer.isLooping());
                }
            }
            mixer.prepare();
            return mixer;
        }
        return null;
    }
    
    /**
     * Scans with the legacy Camera API. Any exception during the scan is printed and treated as
     * having no front camera.
     */
    public static boolean isSupportFrontCamera() {
        try {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();

            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, camInfo);

                if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Blocks the caller for at most 3000 ms. It returns on notify or on timeout without checking
     * signaled, so the caller reads started afterwards to learn the outcome.
     */
    final void waitForSignal() {
        signaled = false;
        synchronized (waitLock) {
            try {
                waitLock.wait(3000);
            } catch (InterruptedException e) {
                LSOLog.e("Camera Runnable wait out.", e);
            }
        }
    }
    /** The finished segment has been taken over: the hand-off slot is free again. */
    final void commitRecordSegment() {
        recordWriter = null;
    }

    /** Reports the recorded total once a segment has been added. */
    final void notifyRecordProgress() {
        postRecordProgress(0, recordDurationUs);
    }

    /** The hand-off thread is done, so the next finished segment can be handed off. */
    final void startNextSegment() {
        recordThread = null;
    }

    /**
     * After a stop the segments are used up: each is deleted unless it is itself the reported
     * output, and the next recording starts from zero.
     */
    final void releaseRecordResources() {
        // Holds recordLock while deleting and clearing so that code synchronizing on it never sees
        // a half-emptied list.
        synchronized (recordLock) {
            for (LSORecordFile file : recordFiles) {
                if (!file.path.equals(outputPath)) {
                    FileUtils.deleteFile(file.path);
                }
            }
            recordFiles.clear();
        }
        recordDurationUs = 0;
        stoppingRecord = false;
    }

    /**
     * Called on success, on setup failure, in the catch and in the finally, so a waiting start()
     * is released however run() ends.
     */
    final void signalReady() {
        synchronized (waitLock) {
            signaled = true;
            waitLock.notify();
        }
    }

    /**
     * If the object is collected while the loop is alive, this makes the loop stop at its next
     * check.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        running.set(false);
    }

    @Override
    public void release() {
        // Only stops the loop. The render thread itself releases GL, camera and layers in run()'s
        // finally block.
        cancel();
    }

    public boolean start() {
        // If a previous render thread (from any instance) is still tearing down, this waits 30 ms
        // and then up to 100 more 1 ms sleeps, about 130 ms in total, before giving up silently.
        if (threadIdle.get() == false) {
            LSOLog.e(this.getClass().getName() + "start. but  is not released.");
            MediaUtils.sleep(30);
        }
        if (threadIdle.get() == false) {
            LSOLog.e(this.getClass().getName() + " is not released.");
        }
        
        for (int i = 0; threadIdle.get() == false && i < 100; i++) {
            MediaUtils.sleep(1);
        }

        // A thread is started only when the previous one has finished and this instance is not
        // already running. Otherwise the old value of started is returned.
        if (threadIdle.get() && running.get() == false) {
            new Thread(this).start();
            waitForSignal();
        }
        return started;
    }

    public void cancel() {
        // Takes effect at the top of the next loop iteration, so the current frame is finished
        // first.
        running.set(false);
    }


    /**
     * 增加一个Surface图层;
     * @param width  宽度
     * @param height 高度
     */
    public LSOCamLayer addSurfaceLayer(int width, int height){
        // Each side must be between 1 and 1919. For example, 1920×1080 is rejected and returns
        // null.
        if(width>0 && height>0 && width < 1920 && height < 1920 ){
            CameraSurfaceLayer layer = new CameraSurfaceLayer(width, height,null);
            layer.setViewSize(compWidth, compHeight,displayWidth,displayHeight);
            layer.setScaleType(LSOScaleType.ORIGINAL);
            // The layer is pending and becomes visible only after the render loop's foreground
            // applyPendingChanges() call.
            foreGroundGroup.addPendingLayer(layer);
            layer.shouldRender();
            return layer;
        }else {
            LSOLog.e("addSurfaceLayer error. width height is "+width+" x "+height);
        }
        return null;
    }

    /**
     * 设置显示到surface的大小,
     * 在渲染线程中切换到新的surface.
     *
     * @param compWidth        合成的宽度
     * @param compHeight       合成的高度
     * @param surfaceTexture   SurfaceTexture对象
     * @param newWidth         Surface的宽度
     * @param newHeight        Surface的高度
     */
    public void setSurface(final int compWidth, final int compHeight,final SurfaceTexture surfaceTexture, final int newWidth, final int newHeight) {
        String info = " switchCompSurface method not work  is Running is:" + running.get();
        // Ignored when not running, when a previous switch has not been applied yet, or when any
        // argument is null or not positive.
        if (surfaceChanging.get() == false && running.get() && surfaceTexture != null &&
                compWidth > 0 && compHeight>0&&newWidth > 0 &&newHeight > 0) {
            // Identical sizes and the same texture object mean nothing to do, so no switch is
            // staged.
            if (compWidth == this.compWidth && compHeight == this.compHeight && newWidth == this.displayWidth && newHeight == this.displayHeight
                    && surfaceTexture == this.displaySurfaceTexture) {
                info = "all value is same  switchCompSurface method not work ";
            } else {
                pendingSurfaceTexture = surfaceTexture;
                pendingCompWidth = compWidth;
                pendingCompHeight = compHeight;
                pendingDisplayWidth = newWidth;
                pendingDisplayHeight = newHeight;
                // Both flags are raised after all pending fields are written, because
                // applyPendingSurface() reads the fields once it sees surfaceChanging.
                surfaceDirty.set(true);
                surfaceChanging.set(true);
                info = "switchCompSurface work . newSurface != this.surface is: " + (pendingSurfaceTexture != this.displaySurfaceTexture);
            }
        }
        LSOLog.d(info);
    }

    /**
     * Writes the live fields directly. run() builds its first window from displaySurfaceTexture,
     * so this has to happen before start(). Clearing surfaceChanging also makes
     * applyPendingSurface() skip any switch still staged by setSurface().
     */
    public void setDisplaySurface(SurfaceTexture surfaceTexture, int width, int height){
        displaySurfaceTexture = surfaceTexture;
        displayWidth = width;
        displayHeight = height;
        surfaceChanging.set(false);
    }

    /**
     * 暂停录制时切换摄像头;
     */
    public void changeCamera() {
        // Refused while recording and on devices without a front camera.
        if (cameraLayer != null && isRecording()==false) {
            if(isSupportFrontCamera()){
                // With cameraReady false the render loop skips drawing and encoding while the
                // camera layer switches. The groups get the same flag that onActivityPaused(true)
                // gives them, and false again afterwards.
                cameraReady.set(false);
                backGroundGroup.setLayersPlaying(true);
                foreGroundGroup.setLayersPlaying(true);
                aboveBackGroundGroup.setLayersPlaying(true);

                cameraLayer.switchCamera();

                cameraReady.set(true);

                foreGroundGroup.setLayersPlaying(false);
                backGroundGroup.setLayersPlaying(false);
                aboveBackGroundGroup.setLayersPlaying(false);
            }
        }
    }


    /**
     * 设置视频美化级别
     *
     * @param level  级别
     */
    public void setBeautyLevel(float level) {
        if (cameraLayer != null) {
            cameraLayer.setBeautyLevel(level);
        }
    }

    public void setFilter(final LanSongFilter filter) {
        if (cameraLayer != null) {
            cameraLayer.setFilter(filter);
        }
    }
    /**
     * 增加一个音频到视频中,
     *
     * @param audioFile 音频文件路径
     * @param looping   true音频循环播放, false不循环播放
     * @return 表示添加是否成功, 成功返回对象, 失败返回null.
     */
    public LSOCamAudioLayer addAudio(String audioFile, boolean looping) {
        String info="not support add audio after record video...";
        // Audio can only be added before the first segment exists. Once any segment has been
        // recorded, this returns null.
        if (isRecording()==false) {
            if(!recordFiles.isEmpty()){
                LSOLog.e(info);
                return null;
            }
            AudioSource2 audioSource = new AudioSource2(audioFile);
            if (!(audioSource.prepare() && audioSource.hasAudio())) {
                LSOLog.e("addAudioLayer error.path is :" + audioFile);
                return null;
            } else {
                // Only the most recently added layer is remembered in audioLayer, so removeAudio()
                // can undo just that one.
                audioLayer = new LSOCamAudioLayer(audioSource);
                // The start time in the composition is the committed duration, which startRecord()
                // resets to 0 when no segments exist.
                audioLayer.setStartTimeOfComp(recordDurationUs);
                // The layer stays suspended until startRecord() resumes it and syncs it to the
                // recording position. Its playback end is unbounded, and its length is cut later
                // in createAudioMixer().
                audioLayer.suspend();
                audioLayer.setPaused(false);
                audioLayer.setPlaybackEndUs(Long.MAX_VALUE);
                audioLayers.add(audioLayer);
                audioLayer.setLooping(looping);
                return audioLayer;
            }
        }
        info="add audio layer error. is recording..." ;
        LSOLog.e(info);
        return null;
    }

    private LSOCamAudioLayer audioLayer;
    /**
     * Does nothing while recording or when the last added layer was already removed. Earlier
     * layers in audioLayers stay.
     */
    public void removeAudio() {
        if(isRecording()==false){
            if(audioLayer !=null&&audioLayers.contains(audioLayer)){
               audioLayer.release();
               audioLayers.remove(audioLayer);
                audioLayer=null;
            }
        }
    }

    /**
     * 开始录制视频;
     *
     */
    public void startRecord(){
        // Starts only when not already recording and when the committed duration is still under
        // the cap.
        if (recording.get()==false && recordDurationUs < maxRecordDurationUs) {

            // Waits up to 2 s for a previous stop to finish, so the new segment does not mix with
            // files that are being merged or deleted.
            if(stopThread!=null){
                try {
                    stopThread.join(2000);
                    stopThread=null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // With no segments left, this is a fresh recording, so the totals start from 0.
            if(recordFiles.isEmpty()){
                recordDurationUs=0;
                recordOffsetUs=0;
            }
            // Each audio layer is resumed at the position where the new segment will begin in the
            // composition. For example, with 4,000,000 µs committed and offset 0, playback is
            // synced to 4 s.
            for(LSOCamAudioLayer layer: audioLayers){
                layer.setPaused(false);
                layer.resume();
                layer.syncPlayback(recordDurationUs+ recordOffsetUs);
            }
            // micMute is read only here, so changing it affects the next segment only. The loop
            // begins encoding into this recorder on its next iteration.
            currentRecordSession = new CameraRecorder(compWidth, compHeight,micMute);
            recording.set(true);
        }else{
            LSOLog.d("startRecord error. recording is :"+recording.get()+" bigger then max:"+(recordDurationUs >=maxRecordDurationUs));
        }
    }
    /**
     * 暂停录制视频,
     * 当前录制的进度,也会暂停.
     */
    public void pauseRecord(){
        // Ignored while a stop thread is alive. stopRecordAsync() calls it before creating that
        // thread, so its own pause still runs.
        if(stopThread !=null){
            return;
        }
        // The loop sees recording false and then hands currentRecordSession to a segment thread.
        recording.set(false);
        for(LSOCamAudioLayer audio: audioLayers){
            audio.suspend();
        }
    }

    long recordOffsetUs=0;
    private long startTimeNs = -1;
    /**
     * The first call anchors the clock and returns 0. Later calls return microseconds since then,
     * built from a millisecond clock multiplied by 1000, so values move in steps of 1000.
     */
    private long elapsedUs() {
        if (startTimeNs == -1) {
            startTimeNs = MediaUtils.currentTimeMs() * 1000;
            return 0;
        } else {
            return MediaUtils.currentTimeMs() * 1000 - startTimeNs;
        }
    }
    private OffscreenTarget readbackTarget=null;
    private PixelReader pictureReader=null;
    private AtomicBoolean takingPicture = new AtomicBoolean(false);
    /**
     * Runs only on the render thread before each draw, and only when a switch is staged with a
     * positive display size.
     */
    private void applyPendingSurface() throws Exception {
        if (surfaceChanging.get() == false || pendingSurfaceTexture == null || pendingDisplayHeight <= 0 || pendingDisplayWidth <= 0) {
            return;
        }
        // The same texture with new sizes keeps the current window and only updates sizes and
        // viewports.
        if (pendingSurfaceTexture != displaySurfaceTexture) {
            // surface不相同;所以需要重建window,并且改变show时的尺寸
            if (eglWindow != null) {
                eglWindow.release();
                eglWindow = null;
            }

            eglWindow = new EglWindowSurface(eglCore, new Surface(pendingSurfaceTexture));
            // If the new window fails, the EGL core is released and the exception leaves the loop,
            // which sends run() to its catch with state 1200.
            if (eglWindow.init() == false) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                LSOLog.e(this.getClass().getName() + " build window surface error.");
                throw new Exception("LSOCameraRender build window surface error.");
            }
        }
        compWidth = pendingCompWidth;
        compHeight = pendingCompHeight;
        displayWidth = pendingDisplayWidth;
        displayHeight = pendingDisplayHeight;
        eglWindow.makeCurrent();
        GlViewport.setSize(displayWidth,displayHeight);
        GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);
        GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
        // Every layer is re-sized to the new composition and display, holding each group's lock
        // while iterating over its layer list.
        synchronized (foreGroundGroup){
            List<LSOCamLayer> layers = foreGroundGroup.getLayers();
            for(LSOCamLayer lyaer : layers){
                lyaer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
            }
        }
        if(cameraLayer!=null){
            cameraLayer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
        }
        for(LayerGroup group : new LayerGroup[]{backGroundGroup, aboveBackGroundGroup}){
            synchronized (group){
                for(LSOCamLayer layer : group.getLayers()){
                    layer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
                }
            }
        }
        // The flags are cleared last, so setSurface() accepts a new switch only after this one is
        // fully applied.
        surfaceChanging.set(false);
        surfaceDirty.set(false);

    }

    /**
     * Called from run()'s finally block. File removal and audio release happen on TaskExecutor
     * rather than on the render thread.
     */
    private void scheduleRecordCleanup() {
        if (recordFiles != null) {
            TaskExecutor.getInstance().submit(new CameraDeleteFilesRunnable(this));
        }
    }

    private void scheduleAudioCleanup() {
        if (audioLayers != null) {
            TaskExecutor.getInstance().submit(new CameraReleaseLayersRunnable(this));
        }
    }

    private LayerGroup backGroundGroup;
    private LayerGroup aboveBackGroundGroup;

    /**
     * Draws one preview frame. Layer times, group initialization and camera frame preparation
     * happen before the shader pass, and the groups are then drawn back, above-back, camera, fore,
     * and then compRenderer.
     */
    private void drawFrame() {
        if (eglWindow != null) {
            eglWindow.makeCurrent();
            // 设置各图层的当前时间
            for (LSOCamLayer layer : cameraLayers) {
                // elapsedUs() is read again for each call, so layers in one frame can get times
                // that differ by a millisecond step.
                layer.setCurrentTimeUs(elapsedUs());
            }
            backGroundGroup.setLayersTime(elapsedUs());
            backGroundGroup.initLayers();
            aboveBackGroundGroup.setLayersTime(elapsedUs());
            aboveBackGroundGroup.initLayers();

            for (LSOCamLayer layer : cameraLayers) {
                if (layer.checkActive()) {
                    layer.prepareFrame();
                }
            }
            if(compRenderer!=null){
                compRenderer.updateFrame();
            }
            foreGroundGroup.setLayersTime(elapsedUs());
            foreGroundGroup.initLayers();

			GlViewport.setSize(displayWidth,displayHeight);

			GlViewport.restore();

			GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);

			// If the shader pass cannot be set up, state 1204 is posted and the loop is stopped
			// before anything is drawn.
			if(!LayerShader.setupPass(0,0,0,0,1)) {
			    this.postStateMessage(1204);
                cancel();
                running.set(false);
                return;
            }

            backGroundGroup.drawLayers();
            aboveBackGroundGroup.drawLayers();
            for (LSOCamLayer layer : cameraLayers) {
                if (layer.checkActive()) {
                    layer.updateFrameBuffer();
                }
            }
            foreGroundGroup.drawLayers();

            // The view renderer is drawn into the preview only while a layout is bound with
            // isBound true.
            if(compRenderer !=null && boundToView.get()){
                compRenderer.drawFrame();
            }

            LayerShader.endPass();

            // Set the presentation time to window
            eglWindow.setPresentationTime(elapsedUs());
            eglWindow.swapBuffers();

            // A picture request renders the composition again into an offscreen target after the
            // preview swap.
            if(takingPicture.get()){
                int width = MediaUtils.alignSize(compWidth);
                int height = MediaUtils.alignSize(compHeight);

                // 如果太小,那么使用1088*1920 来切换;
                int pixels = width * height;
                if(pixels<(1088*1920)){
                    width=1088;
                    height=1920;
                }
                
                if(readbackTarget==null){
                    readbackTarget=new OffscreenTarget(width,height);
                }
                readbackTarget.bindAndClear();

                // Pass mode 7 is used for the offscreen render. The camera layers are wrapped in
                // beginFrame and endFrame here, unlike the preview path.
                LayerShader.setupPass(0,0,0,0,7);

                backGroundGroup.processLayers();
                aboveBackGroundGroup.processLayers();
                for (LSOCamLayer layer : cameraLayers) {
                    layer.beginFrame();
                    layer.updateFrameBuffer();
                    layer.endFrame();
                }
                foreGroundGroup.processLayers();

                LayerShader.endPass();

                if(pictureReader==null){
                    pictureReader=new PixelReader(width,height);
                    LSOLog.d("take picture out  size is :"+width+" x "+height);
                }
                pictureReader.read();
                ByteBuffer buffer =pictureReader.read();
                // With a null buffer, takingPicture stays true, and the same reader and target are
                // reused to retry on the next frame.
                if(buffer!=null){
                    postFrameBuffer(width,height,buffer);
                    pictureReader=null;
                    takingPicture.set(false);
                }

                // Rebinds the default framebuffer so the next frame draws to the window again. The
                // target is released only once the capture has been delivered.
                GlUtils.bindFramebuffer(0);
                if(takingPicture.get()==false){
                    readbackTarget.release();
                    readbackTarget=null;
                }
            }
        }
    }

    @Override
    public void run() {
        // Marks the shared slot busy before any setup, so a start() call from another instance
        // waits for this thread.
        threadIdle.set(false);

        try {
            eglCore = new EglCore(1);
            eglWindow = new EglWindowSurface(eglCore, new Surface(displaySurfaceTexture));
            // A failed window means started stays false, and start() returns false after the
            // signal.
            started = eglWindow.init();
            if (started == false) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                signalReady();
            } else {
                eglWindow.makeCurrent();

                GlViewport.setSize(displayWidth,displayHeight);
                GlViewport.restore();
                GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);

                cameraLayer = new CameraPreviewLayer(this.context,null,frontCamera,compWidth,compHeight);

                cameraLayer.ensureColorAdjust();
                cameraLayer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
                cameraLayer.initialize();
                cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);

                // ensureColorAdjust() false after initialize() is treated as a failed camera open,
                // which goes to the catch with state 1200.
                if(!cameraLayer.ensureColorAdjust()){
                    throw new Exception("camera open error.");
                }
                cameraLayers.add(cameraLayer);

                started = true;
                // running is set before signalReady(), so start() returns with isRunning() already
                // true.
                running.set(true);

                // The view renderer is sized to the display, not the composition.
                compRenderer = new CompRenderer(displayWidth,displayHeight);
                compRenderer.setup();

                signalReady();

                LayerShader.init();
                LSOLog.d(this.getClass().getName() + " gles context setup. then start init Layer... comp size : " + compWidth + " x " + compHeight);
                // The groups receive the cap that was set before start(). Layers added later get
                // it through setEndTimeUs.
                backGroundGroup.updateLayersTime(maxRecordDurationUs);
                foreGroundGroup.updateLayersTime(maxRecordDurationUs);

                cameraReady.set(true);

                while (running.get()) {
                    long startMs = MediaUtils.currentTimeMs();

                    // While paused, the camera is paused and the loop polls every 10 ms without
                    // drawing or applying pending layer changes.
                    if (paused.get() == true) {
                        if(cameraLayer !=null){
                            cameraLayer.pauseCamera();
                        }
                        MediaUtils.sleep(10);
                        continue;
                    } else {
                        if (cameraLayer != null && cameraLayer.isCameraPaused()) {
                            // A failed resume posts a stop signal, and the loop continues.
                            if (!cameraLayer.resumeCamera()) {
                                postStopSignal();
                                LSOLog.e("camera resume error. ");
                            }else {
                                LSOLog.d("camera has been resumed...");
                            }
                        }
                    }
                    // Frames are drawn and encoded only when the camera layer reports ready and no
                    // camera switch is in progress.
                    if (cameraLayer != null && cameraLayer.ensureColorAdjust() && cameraReady.get()) {
                        applyPendingSurface();
                        drawFrame();
                        if (recording.get()) {
                            if(currentRecordSession!=null){
                                // The recorder receives the EGL core each frame, and then all
                                // layers are drawn again in the preview order for the encoder.
                                currentRecordSession.startRecording(eglCore);

                                backGroundGroup.drawLayers();
                                aboveBackGroundGroup.drawLayers();
                                for (LSOCamLayer layer : cameraLayers) {
                                    if (layer.checkActive()) {
                                        layer.updateFrameBuffer();
                                    }
                                }
                                foreGroundGroup.drawLayers();

                                if(compRenderer!=null){
                                    compRenderer.drawFrame();
                                }

                                // encodeFrame() returns the current segment's length in
                                // microseconds.
                                recordOffsetUs= currentRecordSession.encodeFrame();

                                // For example, with a cap of 15,000,000, a committed 10,000,000
                                // and an offset reaching 5,000,000, recording turns off. The next
                                // iteration then hands the session off.
                                if(recordOffsetUs+recordDurationUs >= maxRecordDurationUs){
                                    recording.set(false);
                                }
                                postRecordProgress(recordOffsetUs,recordOffsetUs+recordDurationUs);
                            }
                            // All three groups are recycled after each recording frame.
                            backGroundGroup.recycleLayers();
                            foreGroundGroup.recycleLayers();
                            aboveBackGroundGroup.recycleLayers();
                        } else {
                            if (currentRecordSession != null) {
                                CameraRecorder session = currentRecordSession;
                                // Only one hand-off runs at a time. If a previous segment thread
                                // is still alive, the session stays and this is retried on the
                                // next iteration.
                                if (recordThread == null) {
                                    recordWriter = session;
                                    recordThread = new Thread(new CameraRecordSegmentRunnable(this));
                                    recordThread.start();
                                    currentRecordSession = null;
                                }
                            }
                        }
                    }

                    // 创建and加载 video background;
                    if (backGroundVideoLayer !=null) {
                        // A staged background video is sized and initialized here on the GL thread
                        // until ensureColorAdjust() reports true.
                        if (backGroundVideoLayer.ensureColorAdjust() == false) {
                            backGroundVideoLayer.setViewSize(compWidth, compHeight,displayWidth,displayHeight);
                            backGroundVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                            backGroundVideoLayer.setEndTimeUs(maxRecordDurationUs);
                            backGroundVideoLayer.initialize();
                        }
                        // Once its player is ready, the video replaces every background layer,
                        // receives the stored volume and becomes backGroundLayer. The staging
                        // field is then emptied.
                        if (backGroundVideoLayer.isPlayerReady()) {
                            backGroundGroup.clearLayers();
                            backGroundGroup.addLayer(backGroundVideoLayer);
                            if (backGroundVideoLayer.getMediaPlayer() != null) {
                                backGroundVideoLayer.setAudioVolume(backGroundVolume);
                            }
                            backGroundLayer=backGroundVideoLayer;
                            backGroundVideoLayer=null;
                        }
                    }else {
                        // Pending background bitmap changes are applied only while no background
                        // video is staged.
                        backGroundGroup.applyPendingChanges();
                    }

                    foreGroundGroup.applyPendingChanges();
                    aboveBackGroundGroup.applyPendingChanges();

                    long endMs = MediaUtils.currentTimeMs();
                    // This paces the loop to about 30 ms. For example, a 12 ms iteration leaves 18
                    // ms and sleeps 13 ms, while a 22 ms iteration leaves 8 ms, which is not above
                    // 10, so it does not sleep.
                    long extraMs = 30 - (endMs - startMs);

                    if (extraMs > 10) {
                        MediaUtils.sleep((int) extraMs - 5);
                    }
                }
            }

        } catch (Exception e) {
            // Releases a start() that is still waiting, so it does not sit out the full 3 s when
            // setup throws.
            signalReady();

            e.printStackTrace();
            this.postStateMessage(1200);
            LSOLog.e("camera runnable is error!!!", e);
        } finally {
            // Cleanup order is tasks, shader, layer groups, camera, renderer, capture target,
            // window and EGL core. The GL objects are released before the context that owns them.
            scheduleRecordCleanup();
            scheduleAudioCleanup();
            LayerShader.release();
            running.set(false);
            backGroundGroup.flushLayers();
            aboveBackGroundGroup.flushLayers();
            foreGroundGroup.flushLayers();
            if (cameraLayer != null) {
                cameraLayer.releaseResources();
            }

            if(compRenderer !=null){
                compRenderer.release();
                compRenderer=null;
            }
            if(readbackTarget!=null){
                readbackTarget.release();
                readbackTarget=null;
            }
            if (eglWindow != null) {
                eglWindow.release();
                eglWindow = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            displaySurfaceTexture = null;
            cameraLayer = null;
            signalReady();
        }
        LSOLog.d(this.getClass().getName() + " released... ");
        // Cleared only at the very end, after all GL and camera resources are gone. The next
        // start() from any instance waits for this.
        threadIdle.set(true);
    }

    /**
     * Non-positive values are ignored. Layers already added keep their old end time.
     */
    public void setRecordDurationUs(long newDuration){
        if(newDuration > 0){
            maxRecordDurationUs = newDuration;
        }
    }
    /**
     * 设置用来显示到view中的LSOCamRelativeLayout;
     * @param layout  布局
     * @param isBound 是否绑定合成的图层
     */
    public void setRelativeLayout(LSOCamRelativeLayout layout,boolean isBound){
        // With isBound true the layout gets the current compRenderer, which is null before a
        // successful start(), and the loop draws it into the preview. With false the layout gets
        // null.
        if(layout != null){
            CompRenderer newOne = null;
            if(isBound){
                boundToView.set(true);
                newOne = compRenderer;
            }else {
                boundToView.set(false);
            }
            layout.bindViewLayer(newOne);
            layout.invalidate();

            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The layout is resized to the display size only when it differs. This changes view
            // layout parameters, so it belongs on the thread that owns the view.
            if(params.height!=displayHeight || params.width != displayWidth){
                params.height =displayHeight;
                params.width = displayWidth;
                layout.setLayoutParams(params);
            }
        }
    }

    public void setAllLayerTouchEnable(boolean enable){
        allLayerTouchEnable =enable;
    }

    public ILayerInterface  getTouchPointLayer(float x, float y){
        // The camera layer wins when the point falls inside its current rectangle in view
        // coordinates and it is active and touch-enabled.
        if (cameraLayer != null) {
            LSORect cameraRect = cameraLayer.getCurrentRectInView();
            if (x >= cameraRect.x && x <= cameraRect.x + cameraRect.width && y >= cameraRect.y && y <= cameraRect.y + cameraRect.height) {
                if (cameraLayer.checkActive() &&cameraLayer.getTouchEnable()) {
                    return cameraLayer;
                }
            }
        }
        // Other layers are hit-tested only when setAllLayerTouchEnable(true) was called.
        if(allLayerTouchEnable){
            LSOCamLayer layer =null;
            layer = foreGroundGroup.findLayerAt(x,y);
            if(layer!=null){
                return layer;
            }
            layer = aboveBackGroundGroup.findLayerAt(x,y);
            if(layer!=null){
                return layer;
            }
            layer = foreGroundGroup.findLayerAt(x,y);
            if(layer!=null){
                return layer;
            }
        }
        return null;
    }

    /**
     * Returns the committed background first, and otherwise a video that is still staged and may
     * not be playing yet.
     */
    public LSOCamLayer getBackGroundLayer(){
        if(backGroundLayer!=null){
            return backGroundLayer;
        }else {
            return backGroundVideoLayer;
        }
    }
    public MediaPlayer getMediaPlayer(){
        // A staged video takes priority here, the reverse of getBackGroundLayer(). A committed
        // bitmap background gives null.
        if(backGroundVideoLayer!=null){
            return backGroundVideoLayer.getMediaPlayer();
        }else {
           if(backGroundLayer!=null){
               if(backGroundLayer instanceof VideoPlayerLayer){
                   VideoPlayerLayer layer =(VideoPlayerLayer)backGroundLayer;
                   return layer.getMediaPlayer();
               }
           }
        }
        return null;
    }

    public boolean isGreenMatting(){
        boolean ret=false;

        if(cameraLayer!=null){
            ret =cameraLayer.isGreenMatting();
        }
        return ret;
    }
    /**
     * 设置当前预览界面的尺寸,
     * @param sizeType 尺寸类型
     */
    public void setPreviewSize(LSOCameraSizeType sizeType){
        // Writes a static field of CameraLayer2, so the size type is shared by every instance.
        CameraLayer2.sizeType = sizeType;
    }

    public void setZoom(int rate){
        if (cameraLayer != null) {
            cameraLayer.renderFrame(rate);
        }
    }
    /**
     * Returns 1 when no camera layer exists.
     */
    public int getZoom(){
        if (cameraLayer != null) {
            return cameraLayer.getTextureId();
        }
        return 1;
    }

    public void cancelGreenMatting(){
        if(cameraLayer!=null){
            cameraLayer.cancelGreenMatting();
        }
    }
    public void setGreenMatting(){
        if(cameraLayer !=null){
            cameraLayer.setGreenMatting();
        }else {
            LSOLog.e("setGreenMatting error. camera  layer is null");
        }
    }

    public void changeFlash(){
        if(cameraLayer !=null){
            cameraLayer.refresh();
        }
    }

    public LSOCamLayer getCameraLayer(){
        return  cameraLayer;
    }
    /**
     * 当前预览和录制是否是前置摄像头:
     *
     * @param isFront 是否前置
     */
    public void setFrontCamera(boolean isFront) {
        frontCamera = isFront;
    }

    public void setMicMute(boolean isMute){
        micMute = isMute;
    }

    public boolean isRecording(){
        // Both the flag and a live recorder are needed. Right after pauseRecord() this is false
        // even though the recorder may not have been handed off yet.
        return (recording.get() && currentRecordSession!=null);
    }

    public boolean isRunning(){
        return running.get();
    }

    public void doFocus(int x,int y){
        if(cameraLayer!=null){
            cameraLayer.setFrameSize(x,y);
        }
    }
    /**
     * The render loop reads paused to stop drawing and pause the camera, and the groups get the
     * same flag.
     */
    public void onActivityPaused(boolean bPause) {
        paused.set(bPause);
        backGroundGroup.setLayersPlaying(bPause);
        foreGroundGroup.setLayersPlaying(bPause);
        aboveBackGroundGroup.setLayersPlaying(bPause);
    }
    public void setBackGroundBitmapPath(String path) {
        // Ignored unless running. The current background layer is removed first, so a path that is
        // not a bitmap leaves the background empty.
        if(running.get()){
            if (backGroundLayer != null) {
                backGroundGroup.removePendingLayer(backGroundLayer);
                backGroundLayer = null;
            }
            try {
                LSOAsset asset = new LSOAsset(path);
                if(asset.isBitmap()){
                    CamBitmapLayer layer = new CamBitmapLayer(asset.imageAsset);
                    backGroundLayer = (LSOCamLayer) layer;
                    layer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
                    layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    layer.setEndTimeUs(maxRecordDurationUs);
                    backGroundGroup.addPendingLayer(backGroundLayer);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private VideoPlayerLayer backGroundVideoLayer ;
    private MvAssetCamLayer foreVideoLayer=null;
    private CamBitmapLayer foreBitmapLayer=null;
    // 背景图片和动态背景调用的是一个接口,切换过来切换过去时.清除上一个.
    private LSOCamLayer backGroundLayer=null;
    /**
     * Only non-negative volumes are stored, and this is the value applied when a background video
     * becomes ready.
     */
    private float backGroundVolume = 1; // 当前背景声音是多少;
    public void setBackGroundVideoPath(String path,float volume) {
        // Requires a preparable source with a video track and an mp4 or mov suffix (any case). The
        // layer is only staged, and the render loop initializes it and swaps it in.
        if(running.get()){
            AudioSource2 videoSource = new AudioSource2(path);
            boolean videoright = videoSource.prepare();

            String fileSuffix =MediaUtils.getFileSuffix(path);
            boolean fileType ="mp4".equalsIgnoreCase(fileSuffix)  || "mov".equalsIgnoreCase(fileSuffix);
            if(videoright && videoSource.hasVideo() && fileType){
                backGroundVideoLayer =new VideoPlayerLayer(videoSource,null,volume);
                if(volume>=0){
                    backGroundVolume = volume;
                }
            }
        }
    }
    public void removeBackGroundLayer(){
        if(backGroundGroup!=null){
            // Asks the group to clear on the render thread, so the layers disappear at a later
            // frame boundary.
            backGroundGroup.requestClear();
        }
    }
    public void setForeGroundVideoPath(String movPath,String maskPath) {
        try {
            // The frame provider is built even when not running, where it only feeds the error
            // log.
            FrameProvider asset = new FrameProvider(movPath,maskPath);
            if(running.get()){
                // The same path as the current foreground video is a no-op. A different path
                // replaces it, and any foreground bitmap is removed as well, so only one of the
                // two exists.
                if (foreVideoLayer != null) {// 已经设置过了.
                    if(foreVideoLayer.path.equals(movPath)){
                        LSOLog.d("setForeGroundVideoPath error. same path.");
                        return;
                    }
                    foreGroundGroup.removePendingLayer(foreVideoLayer);
                    foreVideoLayer = null;
                }
                if(foreBitmapLayer!=null){
                    foreGroundGroup.removePendingLayer(foreBitmapLayer);
                    foreBitmapLayer=null;
                }
                foreVideoLayer = new MvAssetCamLayer(asset);
                foreVideoLayer.setViewSize(compWidth, compHeight,displayWidth,displayHeight);
                foreVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                foreVideoLayer.setEndTimeUs(maxRecordDurationUs);
                foreGroundGroup.addPendingLayer(foreVideoLayer);
            }else {
                LSOLog.e("setForeGroundVideoPath error!"+asset.getPath()+" size:"+asset.width+" x "+asset.height);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LSOLog.e("setForeGroundVideoPath error!",e);
        }
    }
     /**
      * The mirror of setForeGroundVideoPath: both current foreground video and bitmap are removed
      * before a bitmap is staged. A null or non-bitmap asset leaves neither.
      */
     public void setForeGroundBitmap(LSOAsset asset){
         if(running.get()){
            if(foreBitmapLayer!=null){
                foreGroundGroup.removePendingLayer(foreBitmapLayer);
                foreBitmapLayer=null;
            }
            if(foreVideoLayer!=null){
                foreGroundGroup.removePendingLayer(foreVideoLayer);
                foreVideoLayer=null;
            }
            if(asset!=null &&asset.isBitmap()){
                try {
                    foreBitmapLayer =new CamBitmapLayer(asset.imageAsset);
                    foreBitmapLayer.setViewSize(compWidth,compHeight,displayWidth,displayHeight);
                    foreBitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    foreBitmapLayer.setEndTimeUs(maxRecordDurationUs);
                    foreGroundGroup.addPendingLayer(foreBitmapLayer);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeForeGroundLayer(){
        if(foreGroundGroup!=null){
            // Clears the whole foreground group, including layers added with addBitmapLayer and
            // addSurfaceLayer.
            foreGroundGroup.requestClear();
            foreVideoLayer=null;
        }
    }

    /**
     * 添加一张Bitmap到前景图层中;
     *
     * @param bitmap 图片
     */
    public LSOCamLayer addBitmapLayer(Bitmap bitmap) {
        // Returns null when not running, when the bitmap does not form a bitmap asset, or on an
        // exception. The returned layer is only pending until the next loop iteration.
        if (running.get()) {
            try {
                LSOAsset imageAsset = new LSOAsset(bitmap);

                if (imageAsset.isBitmap()) {
                    CamBitmapLayer bitmapLayer = new CamBitmapLayer(imageAsset.imageAsset);
                    bitmapLayer.setViewSize(compWidth, compHeight,displayWidth,displayHeight);
                    bitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    bitmapLayer.setEndTimeUs(maxRecordDurationUs);

                    foreGroundGroup.addPendingLayer(bitmapLayer);
                    bitmapLayer.shouldRender();
                    return bitmapLayer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Same as addBitmapLayer, but into the group drawn after the background and before the camera
     * layers.
     */
    public LSOCamLayer addBitmapLayerAboveBackGround(Bitmap bitmap){
        if (running.get()) {
            try {
                LSOAsset imageAsset = new LSOAsset(bitmap);
                if (imageAsset.isBitmap()) {
                    CamBitmapLayer bitmapLayer = new CamBitmapLayer(imageAsset.imageAsset);
                    bitmapLayer.setViewSize(compWidth, compHeight,displayWidth,displayHeight);
                    bitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    bitmapLayer.setEndTimeUs(maxRecordDurationUs);
                    aboveBackGroundGroup.addPendingLayer(bitmapLayer);
                    bitmapLayer.shouldRender();
                    return bitmapLayer;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Only foreground and above-background layers can be removed this way, and only while running.
     * The removal is staged for the render loop.
     */
    public void removeLayer(LSOCamLayer layer){
        if (running.get()) {
            if(foreGroundGroup.containsActiveLayer(layer)){
                foreGroundGroup.removePendingLayer(layer);
            }else if(aboveBackGroundGroup.containsActiveLayer(layer)){
                aboveBackGroundGroup.removePendingLayer(layer);
            }
        }
    }

    /**
     * 视频暂停录制后,删除刚才录制的视频;
     * @return 是否删除
     */
    public boolean deleteLastRecord(){
        // Refused while recording, while a recorder is still waiting for hand-off, or while a
        // segment thread is alive, because the segment list may still change.
        if (recording.get() || currentRecordSession!=null || recordThread!=null){
            LSOLog.e("deleteLastRecord error. is recording...");
            return false;
        }
        if(recordFiles.size()>0){
            FileUtils.delete(recordFiles.get(recordFiles.size()-1).path);
            recordFiles.remove(recordFiles.size()-1);
            // The total is rebuilt from the remaining segments. For example, deleting the last of
            // 3 s, 2 s and 4 s segments leaves 5,000,000 µs.
            recordDurationUs=0;
            if(recordFiles.size()>0){
                for(LSORecordFile info:recordFiles){
                    recordDurationUs+= info.durationUs;
                }
            }
            recordOffsetUs=0;
            LSOLog.d("delete last record .segment size"+recordFiles.size()+" duration is : "+recordDurationUs);
            return true;
        }else{
            return false;
        }
    }
    public long getRecordDurationUs(){
        return  recordDurationUs;
    }

    public List<LSORecordFile> getRecordFiles(){
        // Returns null while recording. Otherwise it returns a new list holding the same segment
        // objects.
        if (recording.get() || currentRecordSession!=null){
            LSOLog.e("getRecordFiles error. is recording...");
            return null;
        }else {
            List<LSORecordFile> ret =new ArrayList<LSORecordFile>();
            ret.addAll(recordFiles);
            return  ret;
        }
    }

    public void stopRecordAsync(){
        // A second call while a stop is in progress does nothing.
        if(stopThread!=null){
            return;
        }
        // An active or not yet handed-off recording is paused first, so the loop finishes that
        // segment while the stop thread runs.
        if(recording.get() || currentRecordSession!=null){
            stoppingRecord=true;
            pauseRecord();
        }
        if(stopThread==null){
            stopThread =new Thread(new CameraStopRecordRunnable(this));
            stopThread.start();
        }
    }

    /**
     * 异步拍照;
     * @param listener 拍照结果的回调
     */
    public void takePictureAsync(OnTakePictureListener listener){
        // Ignored while a capture is pending, and the listener is replaced only when the request
        // is accepted. The result arrives through postFrameBuffer on the render thread during a
        // following frame.
        if(takingPicture.get()==false){
            setOnTakePictureListener(listener);
            takingPicture.set(true);
        }
    }
}
