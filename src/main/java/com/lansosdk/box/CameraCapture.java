/*
 * Feeds the camera's preview into one external OES texture for GL drawing. open picks the camera
 * and its preview size. prepare, run on the GL thread, creates the texture and its SurfaceTexture
 * and starts the preview. Each frame the GL thread calls updateFrame, which latches the newest
 * image only after onFrameAvailable has flagged one. The camera object lives in CameraHelper's
 * single static slot, so release and changeCamera close it through there.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.util.List;

/**
 * 相机预览到一个OES纹理: open()打开相机并选预览尺寸, prepare()开始预览(在GL线程),
 * updateFrame()把新的一帧更新到纹理.
 */
public class CameraCapture implements SurfaceTexture.OnFrameAvailableListener {

    public int previewWidth;
    public int previewHeight;

    private Camera camera;
    private boolean front;
    private int wantWidth;
    private int wantHeight;
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private volatile boolean frameAvailable;
    private volatile boolean ready;
    private boolean previewing;
    private OnEXTCameraOutDrawListener outDrawListener;

    public void open(Context context, int width, int height, boolean front) {
        this.front = front;
        // Preview sizes are listed long side first, so the wanted size is turned that way too:
        // 720x1280 becomes 1280x720.
        this.wantWidth = Math.max(width, height);
        this.wantHeight = Math.min(width, height);
        openCamera();
    }

    private void openCamera() {
        camera = CameraHelper.openCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Picks the supported size whose pixel count is closest to the wanted one. For
                // 1280x720 (921600), 1280x960 (off by 307200) beats 1920x1080 (off by 1152000). On
                // a tie the earlier size in the list stays.
                if (best == null || Math.abs(size.width * size.height - wantWidth * wantHeight)
                        < Math.abs(best.width * best.height - wantWidth * wantHeight)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            p.setPreviewSize(best.width, best.height);
            previewWidth = best.width;
            previewHeight = best.height;
        } else if (p.getPreviewSize() != null) {
            previewWidth = p.getPreviewSize().width;
            previewHeight = p.getPreviewSize().height;
        }
        List<String> focusModes = p.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            camera.setParameters(p);
        } catch (RuntimeException ignored) {
            // the camera keeps its own preview size
        }
    }

    /** 在GL线程: 建纹理, 开始预览. */
    public void prepare() {
        // The texture is made only once, so after changeCamera the new camera previews into the
        // same texture id.
        if (textureId < 0) {
            textureId = QuadProgram.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
        }
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                previewing = false;
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        frameAvailable = true;
        ready = true;
    }

    /** 有新的一帧时更新到纹理. */
    public void updateFrame() {
        if (frameAvailable && surfaceTexture != null) {
            frameAvailable = false;
            // updateTexImage must run on the GL thread that owns the texture. The flag is cleared
            // before the update, so a frame arriving meanwhile sets it again and is picked up on
            // the next call.
            surfaceTexture.updateTexImage();
        }
    }

    /** 切换前后摄像头, 预览到同一个纹理. */
    public void changeCamera() {
        CameraHelper.releaseCamera();
        previewing = false;
        // ready stays false until the newly opened camera delivers its first frame.
        ready = false;
        front = !front;
        openCamera();
        prepare();
    }

    public void setOnEXTCameraOutDrawListener(OnEXTCameraOutDrawListener listener) {
        this.outDrawListener = listener;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isFront() {
        return front;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void release() {
        CameraHelper.releaseCamera();
        camera = null;
        previewing = false;
        ready = false;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId >= 0) {
            // Deleting the texture needs a current GL context, so release belongs on the GL
            // thread.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
