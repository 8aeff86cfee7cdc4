package com.lansosdk.videoeditor;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;

import com.lansosdk.box.AudioSource2;
import android.view.TextureView;

import com.lansosdk.box.LSOFrameLayout;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** What the facade tests share: media files, the surface the host would give, waiting. */
final class FacadeTestSupport {

    static String media(String name) throws Exception {
        // Going through toURI decodes escaped characters, such as spaces, in the resource path.
        return new File(FacadeTestSupport.class.getResource("/media/" + name).toURI()).getAbsolutePath();
    }

    /**
     * The host's MediaExtractor knows only what it is told: it is told the video track the
     * engine's probe reads from the file.
     */
    static AudioSource2 registerVideo(String path) {
        AudioSource2 probe = new AudioSource2(path);
        assertTrue(probe.prepare());
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", probe.vWidth, probe.vHeight);
        format.setLong(MediaFormat.KEY_DURATION, probe.getDurationUs());
        // The frame rate is stored as an integer, so it is rounded.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(probe.vFrameRate));
        // The track carries 4096 zero bytes as its samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[4096]);
        return probe;
    }

    /** A back and a front camera, as a phone has. */
    static void addCameras() {
        // Camera id 0 faces back and id 1 faces front.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Gives the view's TextureView a surface, as the window would. */
    static void showSurface(LSOFrameLayout view, int width, int height) {
        // The TextureView must be the view's first child, or the cast fails.
        TextureView texture = (TextureView) view.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is checked before each poll, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The short sleep lets work on other threads progress between idles.
            Thread.sleep(5);
        }
    }
}
