/*
 * Converts a rectangle on the preview into the camera's focus-area coordinates, -1000..1000 on
 * both axes. It builds the camera-to-view matrix once and inverts it.
 */
package com.lansosdk.box;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 预览上的坐标到相机对焦区域坐标(-1000到1000)的换算, 考虑镜像和显示方向.
 */
public final class FocusMapper {

    private final Matrix viewToCamera = new Matrix();

    public FocusMapper(boolean mirror, int displayOrientation, RectF previewRect) {
        Matrix cameraToView = new Matrix();
        cameraToView.setScale(mirror ? -1 : 1, 1);
        cameraToView.postRotate(displayOrientation);
        // Mirroring, then the display rotation, then scaling by width/2000 and height/2000 fit the
        // 2000-unit square to the preview.
        cameraToView.postScale(previewRect.width() / 2000f, previewRect.height() / 2000f);
        cameraToView.postTranslate(previewRect.centerX(), previewRect.centerY());
        cameraToView.invert(viewToCamera);
    }

    public RectF mapRect(RectF viewRect) {
        RectF result = new RectF();
        // The result is the axis-aligned bounding box of the mapped corners. For an unmirrored,
        // unrotated 1000x2000 preview at the origin, the view point (500, 1000) maps to (0, 0).
        viewToCamera.mapRect(result, viewRect);
        return result;
    }
}
