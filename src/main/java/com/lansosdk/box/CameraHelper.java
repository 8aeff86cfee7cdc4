/*
 * Keeps at most one opened camera, in a static field shared by every caller. Opening a camera
 * releases the previous one first, and the synchronized methods serialize access to it.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

/**
 * 相机的打开和释放; 同一时间只打开一个相机.
 */
public final class CameraHelper {

    private static Camera camera;

    private CameraHelper() {
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK 或 CAMERA_FACING_FRONT
     * @return 这个朝向的第一个相机的ID, 没有时返回0
     */
    public static int getCameraId(Context context, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        // With no camera of the wanted facing, id 0 is returned, so openCamera then opens the
        // first camera, whichever way it faces.
        return 0;
    }

    /** 打开这个朝向的相机(先释放已打开的), 失败时返回null. */
    public static synchronized Camera openCamera(int facing) {
        releaseCamera();
        try {
            camera = Camera.open(getCameraId(null, facing));
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera;
    }

    public static synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public static synchronized void releaseCamera() {
        // Clearing the static slot afterwards means later calls see no camera and the next
        // openCamera starts afresh.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
