/*
 * Wraps one open Camera's Parameters for focus, torch, zoom, exposure and scene mode. Each setter
 * reads a fresh Parameters object, changes one value, checks or clamps it against what the camera
 * reports, and writes it back through apply, which ignores a refusal. Touch focus needs
 * setDrawPadSize first, so that view coordinates can be mapped into the camera's area space.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * 相机功能的设置: 对焦, 闪光灯, 缩放, 曝光, 美颜(人像场景).
 */
public class CameraControl {

    private final Context context;
    private final Camera camera;
    private final boolean front;
    private int padWidth;
    private int padHeight;
    private boolean flashOn;

    public CameraControl(Context context, Camera camera, boolean front) {
        this.context = context;
        this.camera = camera;
        this.front = front;
    }

    public void setDrawPadSize(int width, int height) {
        this.padWidth = width;
        this.padHeight = height;
    }

    /**
     * Returns null when there is no camera or reading the parameters throws; callers then do
     * nothing.
     */
    private Camera.Parameters parameters() {
        try {
            return camera == null ? null : camera.getParameters();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void apply(Camera.Parameters p) {
        try {
            camera.setParameters(p);
        } catch (RuntimeException ignored) {
            // a value the camera refuses leaves its settings as they were
        }
    }

    /**
     * Touch focus is offered only when the camera accepts at least one focus area and supports
     * auto focus mode.
     */
    public boolean supportFocus() {
        Camera.Parameters p = parameters();
        return p != null && p.getMaxNumFocusAreas() > 0
                && p.getSupportedFocusModes() != null
                && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * 对焦到画面上的(x, y)点(画面的坐标, 左上为原点).
     */
    public void doFocus(int x, int y) {
        Camera.Parameters p = parameters();
        if (p == null || !supportFocus() || padWidth <= 0 || padHeight <= 0) {
            return;
        }
        // 1000 is the highest weight Camera.Area allows. The same area also drives metering when
        // the camera supports metering areas.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(focusRect(x, y), 1000));
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        p.setFocusAreas(areas);
        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(areas);
        }
        apply(p);
        try {
            // Any running focus is cancelled so that autoFocus starts a new pass on the new area.
            // No callback is passed, so the result is not reported.
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        } catch (RuntimeException ignored) {
            // not previewing: no focus
        }
    }

    /** 以(x, y)为中心, 画面十分之一大小的区域, 换算到相机的-1000到1000坐标. */
    private Rect focusRect(int x, int y) {
        RectF view = new RectF(0, 0, padWidth, padHeight);
        FocusMapper mapper = new FocusMapper(front, 90, view);
        // half is a tenth of the pad's shorter side, at least 1. On a 720x1280 pad it is 72,
        // giving a 144x144 box around the touch before mapping.
        int half = Math.max(1, Math.min(padWidth, padHeight) / 10);
        RectF area = mapper.mapRect(new RectF(x - half, y - half, x + half, y + half));
        // Camera areas must lie within -1000..1000, so each mapped edge is rounded and clamped;
        // 1234.6 becomes 1000.
        return new Rect(clamp(area.left), clamp(area.top), clamp(area.right), clamp(area.bottom));
    }

    private static int clamp(float v) {
        return Math.max(-1000, Math.min(1000, Math.round(v)));
    }

    public boolean isFlashEnable() {
        Camera.Parameters p = parameters();
        return p != null && p.getSupportedFlashModes() != null
                && p.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** 打开或关闭闪光灯(常亮). */
    public void changeFlash() {
        Camera.Parameters p = parameters();
        if (p != null && isFlashEnable()) {
            // The torch state is kept in this object, not read back from the camera, so a new
            // CameraControl starts from off.
            flashOn = !flashOn;
            p.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            apply(p);
        }
    }

    public boolean isZoomSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.isZoomSupported();
    }

    public int getZoom() {
        Camera.Parameters p = parameters();
        return p != null ? p.getZoom() : 0;
    }

    public void setZoom(int zoom) {
        Camera.Parameters p = parameters();
        if (p != null && p.isZoomSupported()) {
            // Zoom is clamped to 0..getMaxZoom; with a maximum of 30, setZoom(50) sets 30.
            p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
            apply(p);
        }
    }

    public int getMaxExposure() {
        Camera.Parameters p = parameters();
        return p != null ? p.getMaxExposureCompensation() : 0;
    }

    public int getMinExposure() {
        Camera.Parameters p = parameters();
        return p != null ? p.getMinExposureCompensation() : 0;
    }

    public void setExposureValue(int value) {
        Camera.Parameters p = parameters();
        if (p != null) {
            // The value is clamped to the camera's range; with a range of -3..3, 5 becomes 3.
            p.setExposureCompensation(Math.max(p.getMinExposureCompensation(),
                    Math.min(value, p.getMaxExposureCompensation())));
            apply(p);
        }
    }

    public void resetExposureValue() {
        // 0 means no exposure compensation.
        setExposureValue(0);
    }

    public void adjustExposureHigh() {
        Camera.Parameters p = parameters();
        if (p != null) {
            // Steps one from the camera's current value; at the maximum the clamp keeps it there.
            setExposureValue(p.getExposureCompensation() + 1);
        }
    }

    public void adjustExposureLow() {
        Camera.Parameters p = parameters();
        if (p != null) {
            setExposureValue(p.getExposureCompensation() - 1);
        }
    }

    /** 美颜高: 相机支持时用人像场景. */
    public void adjustBeautyHigh() {
        setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
    }

    /** 美颜低: 回到自动场景. */
    public void adjustBeautyLow() {
        setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
    }

    private void setSceneMode(String mode) {
        Camera.Parameters p = parameters();
        // A scene mode the camera does not list is not set, so on such cameras both beauty calls
        // do nothing.
        if (p != null && p.getSupportedSceneModes() != null && p.getSupportedSceneModes().contains(mode)) {
            p.setSceneMode(mode);
            apply(p);
        }
    }
}
