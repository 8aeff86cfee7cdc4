package com.bridatix.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lansosdk.videoeditor.LSOCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera jobs, from CameraRecordActivity.launchActivity as the module calls it. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordJobsTest {

    static final int REQUEST_CODE = 1000;   // WnModule.REQUEST_CODE

    ActivityController<CameraRecordActivity> controller;
    CameraRecordActivity activity;
    LSOCamera camera;

    CameraRecordActivity open(int photoType, int isVip, String greenVideoPath) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordActivity.launchActivity(host, 1, photoType, isVip, greenVideoPath, REQUEST_CODE);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(CameraRecordActivity.class, intent).setup();
        activity = controller.get();
        camera = activity.lsoCamera;
        TextureView texture = find(camera, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        idle();
        return activity;
    }

    static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    @Test
    public void opensWithGreenMattingAndTabs() {
        open(0, 0, null);
        assertTrue(camera.isRunning());
        assertTrue(camera.isGreenMatting());
        assertNotNull(camera.getBackGroundLayer());
    }
}
