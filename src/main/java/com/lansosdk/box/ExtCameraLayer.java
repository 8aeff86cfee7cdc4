/*
 * Layer that shows the live camera preview, lets callers change exposure, zoom, flash and focus,
 * and draws a group of sub layers over the camera image. The constructor only stores settings.
 * onSetup opens the camera through CameraCapture, builds a CameraControl for it, sets an
 * orthographic projection in pad pixels and signals previewLock so onWaitFrame can return. On each
 * frame, onPreDraw pulls the newest camera image, onDraw feeds its texture to the layer and the
 * sub layers, and onUpdate renders the result with the projection. The public camera controls go
 * through controlLock and do nothing, or return 0 or false, while no CameraControl exists, such as
 * before setup or after release.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 相机图层, 显示相机画面.
 * <p>
 * 1.有美颜接口
 * setBeautyBrightness(brightness)
 * adjustBeautyHigh()
 * adjustBeautyLow()
 * <p>
 * 2.有前后摄像头的功能调用.<br/>
 * changeCamera();<br/>
 * isFront();<br/>
 * <p>
 * 3.有闪光灯功能<br/>
 * changeFlash();<br/>
 * isFlashEnable();<br/>
 * flashEnable();
 * <p>
 * 4.曝光度功能<br/>
 * getMinExposure();<br/>
 * getMaxExposure();<br/>
 * setExposureValue(value);<br/>
 * adjustExposureHigh();<br/>
 * adjustExposureLow();<br/>
 * resetExposureValue();<br/>
 * <p>
 * 5.Camera放大功能, 有方法调用于判断是否支持:<br/>
 * isZoomSupported(); <br/>
 * getZoom();<br/>
 * setZoom(value);<br/>
 * <p>
 * 6.有放大对焦功能<br/>
 * supportFocus();<br/>
 * doFocus(x,y);<br/>
 */
public class ExtCameraLayer extends Layer {
    private final Context context;//上下文
    private CameraCapture cameraCapture; //获取相机数据的类.
    /**
     * Paired with frameReady: onSetup sets the flag and notifies, and onWaitFrame waits on this
     * lock.
     */
    private Object previewLock = new Object();
    private boolean frontCamera; //是否是前置摄像头
    private final GlVertexBuffer mainShader = new GlVertexBuffer(GlConstants.CAMERA);
    /**
     * Volatile because onWaitFrame reads it again outside the lock after waiting.
     */
    private volatile boolean frameReady = false;

    /**
     * Sub layers drawn onto the camera texture; created in the constructor and released in
     * onRelease.
     */
    private LayerGroup layerGroup;

    private int frameCount = 0;

    /**
     * Filter passed to the constructor; it is applied in onSetup after the camera has been
     * prepared.
     */
    private LanSongFilter filter = null;

    /**
     * Rebuilt whenever the camera is opened or switched, because it is constructed for one Camera
     * object and its facing.
     */
    private CameraControl cameraControl = null; //Camera支持的功能管理类.

    /**
     * Guards cameraControl and cameraCapture across the control methods, camera switching and
     * release.
     */
    private Object controlLock = new Object(); //操作camera对象的操作锁.

    private boolean useHighResPreview = false;  //是否采用1280x720的高清预览尺寸.默认否.

    /**
     * Orthographic projection over 0..padWidth and 0..padHeight, filled in onSetup and used by
     * onUpdate.
     */
    private float[] projectionMatrix = new float[16];

    private boolean drawing = false;
    /**
     * 后置摄像头是否支持
     *
     * @return
     */
    public static boolean isSupportBackCamera() {
        // Scans every camera the platform reports; any exception is printed and the answer falls
        // back to false.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 判断手机是否支持前置摄像头
     *
     * @return true(支持前置摄像头), false(不支持)
     */
    public static boolean isSupportFrontCamera() {

        // Same scan as isSupportBackCamera but for a front-facing camera; when the device reports
        // no cameras the loop is skipped and false is returned.
        int cameraCount = 0;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置相机是否采用高分辨率. 要在构造函数后,layer.start()之前设置.
     * 默认关闭.
     *
     * @param enable
     */
    protected final void setUseHighResPreview(boolean enable) {
        // Read only in onSetup, so changing it after setup does not change the preview size.
        this.useHighResPreview = enable;
    }

    /**
     * 相机是否就绪.
     *
     * @return
     */
    protected final boolean isCameraReady() {
        return cameraCapture.isReady();
    }

    /**
     * 高度美颜
     */
    public void adjustBeautyHigh() {
        // The beauty and exposure adjusters below forward to CameraControl under controlLock and
        // are skipped while it is null.
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.adjustBeautyHigh();
            }
        }
    }

    /**
     * 低度美颜
     */
    public void adjustBeautyLow() {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.adjustBeautyLow();
            }
        }
    }

    /**
     * 曝光度加1档.
     */
    public void adjustExposureHigh() {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.adjustExposureHigh();
            }
        }
    }

    /**
     * 曝光度减1档.
     */
    public void adjustExposureLow() {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.adjustExposureLow();
            }
        }
    }

    @Override
    protected final int onSetup() {
        super.onSetup();

        cameraCapture = new CameraCapture(); //新建对象.
        // Opens the requested facing at the pad size, then prepares it; CameraControl is built
        // only afterwards because it needs the opened Camera.
        cameraCapture.open(context, padWidth, padHeight, frontCamera);// 执行开启操作

        cameraCapture.prepare();

        applyFilter(filter);       //支持滤镜设定.
        synchronized (controlLock) {
            cameraControl = new CameraControl(context, cameraCapture.getCamera(), cameraCapture.isFront());
            cameraControl.setDrawPadSize(padWidth, padHeight);
        }

        // The layer is half the pad in each dimension and centered in it; a 720x1280 pad gives a
        // 360x640 layer at (360, 640).
        MatrixUtils.ortho(projectionMatrix, 0.0f, padWidth, 0.0f, padHeight);
        renderer.setPosition(padWidth / 2.0f, padHeight / 2.0f);
        layerWidth = padWidth / 2;
        layerHeight = padHeight / 2;
        renderer.setSize(layerWidth, layerHeight);
        updateLayout();

        // Both axes are flipped when the camera texture is rendered.
        renderer.setFlip(true, true);
        layerGroup.setLayerSize(layerWidth, layerHeight);

        // The input size defaults to the half-pad layer size; with high resolution enabled it is
        // 1280x720 whatever the pad size.
        int prePreviewWidth = padWidth / 2;
        int prePreviewHeight = padHeight / 2;

        // 获取高清尺寸
        if (useHighResPreview) {
            prePreviewWidth = 1280;
            prePreviewHeight = 720;
        }

        setInputSize(prePreviewWidth, prePreviewHeight);

        // Signalled after all setup work, so onWaitFrame returns true only once the camera and the
        // renderer are set up.
        synchronized (previewLock) {
            frameReady = true;
            previewLock.notify();
        }
        return 0;
    }

    @Override
    protected final void onDraw() {

        // The camera texture id is read again each frame and is also the source the sub layers
        // draw into this layer's texture.
        int texId = cameraCapture.getTextureId();
        setInputTexture(texId);
        layerGroup.drawSubLayers(texId, getLayerTexture());
    }

    /**
     * 切换前后摄像头
     */
    public void changeCamera() {
        // The old control is dropped before switching so no call reaches it with the previous
        // camera; a new one is built for the new camera and the pad size.
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl = null;
            }
            if (cameraCapture != null) {
                cameraCapture.changeCamera();

                cameraControl = new CameraControl(context, cameraCapture.getCamera(), cameraCapture.isFront());
                cameraControl.setDrawPadSize(padWidth, padHeight);
            }
        }
    }

    /**
     * 闪光灯处理:切换
     */
    public void changeFlash() {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.changeFlash();
            }
        }
    }

    @Override
    protected final void onUpdate() {
        // A hidden layer skips its own draw, but its sub layers are still updated.
        if (isVisible()) {
            renderer.draw(drawFilter, layerTexture, projectionMatrix);
        }
        layerGroup.updateSubLayers();
    }

    /**
     * 手动指定在某处对焦.
     *
     * @param x
     * @param y
     */
    public void doFocus(int x, int y) {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.doFocus(x, y);
            }
        }
    }

    @Override
    protected final void onRelease() {
        super.onRelease();
        // Release runs under controlLock, so control methods on other threads see null fields
        // rather than a released capture.
        synchronized (controlLock) {
            if (cameraCapture != null) {
                cameraCapture.release();
                cameraCapture = null;
            }
            if (cameraControl != null) {
                cameraControl = null;
            }
            if (layerGroup != null) {
                layerGroup.release();
                layerGroup = null;
            }
        }
        LSOLog.d("ExtCameraLayer  released...");
    }

    @Override
    protected final boolean onWaitFrame() {
        // Waits at most once, for up to 1000 ms; if setup has not run by then the method returns
        // false. An interrupt just ends the wait.
        synchronized (previewLock) {
            if (!frameReady) {
                try {
                    previewLock.wait(1000);
                } catch (InterruptedException ie) {
                    // discard
                }
            }
        }
        return frameReady;
    }

    /**
     * 闪光灯可用不.
     *
     * @return
     */
    public boolean flashEnable() {
        synchronized (controlLock) {
            // Gives the same result as isFlashEnable.
            return cameraControl != null ? cameraControl.isFlashEnable() : false;
        }
    }

    public ExtCameraLayer(Context context, boolean isFrontCamera, int width, int height, LanSongFilter filter, DrawPadUpdateMode mode) {
        // The layer has no source path; the renderer uses the camera vertex layout and the sub
        // layer group starts at the pad size.
        super(width, height, null, mode);
        this.filter = filter;

        this.context = context;
        frontCamera = isFrontCamera;

        renderer = new GlFilterRenderer(mainShader); // 用于输出当前滤镜,

        layerGroup = new LayerGroup(width, height, 2);
    }

    @Override
    protected final void onPreDraw() {
        // Does nothing before onSetup has created the capture or after release.
        if (cameraCapture != null) {
            cameraCapture.updateFrame();
        }
    }

    /**
     * 返回:有关系当前的Camera对象.
     *
     * @return
     */
    public Camera getCamera() {
        synchronized (controlLock) {
            // Returns null before setup or after release.
            if (cameraCapture != null) {
                return cameraCapture.getCamera();
            } else {
                return null;
            }
        }
    }


    /**
     * 获取当前相机几档曝光
     *
     * @return
     */
    public int getMaxExposure() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.getMaxExposure() : 0;
        }
    }


    /**
     * 返回摄像头最小档位曝光.
     *
     * @return
     */
    public int getMinExposure() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.getMinExposure() : 0;
        }
    }

    public int getPreviewHeight() {
        // Read without controlLock; 0 before setup or after release.
        return cameraCapture != null ? cameraCapture.previewHeight : 0;
    }

    public int getPreviewWidth() {
        return cameraCapture != null ? cameraCapture.previewWidth : 0;
    }

    /**
     * 返回:有关系当前相机缩放的倍率值.
     *
     * @return
     */
    public int getZoom() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.getZoom() : 0;
        }
    }

    /**
     * Fixed answers queried by the layer framework: this layer renders offscreen and asks for no
     * flush.
     */
    @Override
    protected final boolean isOffscreen() {
        return true;
    }

    @Override
    protected final boolean needsFlush() {
        return false;
    }

    /**
     * 闪光灯是否可用.
     *
     * @return
     */
    public boolean isFlashEnable() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.isFlashEnable() : false;
        }
    }

    /**
     * 是否是前置摄像头?
     *
     * @return
     */
    public boolean isFront() {
        // False both for a back camera and when no capture exists.
        if (cameraCapture != null) {
            return cameraCapture.isFront();
        }
        return false;
    }

    /**
     * 返回相机是否在预览中?
     *
     * @return
     */
    public boolean isPreviewing() {
        if (cameraCapture != null) {
            return cameraCapture.isPreviewing();
        }
        return false;
    }

    /**
     * 判断是否支持变焦。
     *
     * @return
     */
    public boolean isZoomSupported() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.isZoomSupported() : false;
        }
    }


    @Override
    protected final void onPause() {
        drawing = true;
    }

    @Override
    protected final void onResume() {
        drawing = false;
    }

    /**
     * 画面停止时,停止子图层.
     */
    @Override
    protected final void onStop() {
        super.onStop();
        if (layerGroup != null) {
            layerGroup.stop();
        }
    }

    /**
     * 重置,曝光度为0.
     */
    public void resetExposureValue() {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.resetExposureValue();
            }
        }
    }

    /**
     * 设置美颜等级(亮度)
     *
     * @param brightness
     */
    public void setBeautyBrightness(int brightness) {
        // Forwards the value to CameraControl.setExposureValue, so it acts exactly like
        // setExposureValue.
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.setExposureValue(brightness);
            }
        }
    }

    /**
     * 设定曝光度, 记意曝光度先要用getMaxExposure()获取.
     *
     * @param value
     */
    public void setExposureValue(int value) {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.setExposureValue(value);
            }
        }
    }

    /**
     * 当cameraCapture输出frame时 set回调.
     *
     * @param listener
     */
    public void setOnEXTCameraOutDrawListener(OnEXTCameraOutDrawListener listener) {
        // Only takes effect once onSetup has created the capture; a listener set earlier is
        // ignored.
        if (cameraCapture != null) {
            cameraCapture.setOnEXTCameraOutDrawListener(listener);
        }
    }

    @Override
    public void setScale(float scale) {
        // Scales relative to the layer size set in onSetup; with a 360x640 layer, scale 2 gives
        // 720x1280.
        if (renderer != null) {
            float newWidth = layerWidth * scale;
            float newHeight = layerHeight * scale;
            setScaledValue(newWidth, newHeight);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        if (renderer != null) {
            float newWidth = layerWidth * scaleX;
            float newHeight = layerHeight * scaleY;
            setScaledValue(newWidth, newHeight);
        }
    }

    /**
     * 设置camera放大的等级.
     *
     * @param value
     */
    public void setZoom(int value) {
        synchronized (controlLock) {
            if (cameraControl != null) {
                cameraControl.setZoom(value);
            }
        }
    }


    /**
     * 是否支持对某点放大.
     *
     * @return
     */
    public boolean supportFocus() {
        synchronized (controlLock) {
            return cameraControl != null ? cameraControl.supportFocus() : false;
        }
    }
}
