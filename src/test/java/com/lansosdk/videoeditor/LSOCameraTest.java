/*
 * Drives the camera view under Robolectric. A shared helper registers cameras, attaches a 360x640
 * surface, waits for asynchronous creation and starts the front camera. Each test then records or
 * takes a picture and waits on listener callbacks that can arrive on other threads, so results
 * pass through atomic holders. Each test destroys the camera in a finally block, so the next test
 * can open it.
 */
package com.lansosdk.videoeditor;

import static com.lansosdk.videoeditor.FacadeTestSupport.addCameras;
import static com.lansosdk.videoeditor.FacadeTestSupport.await;
import static com.lansosdk.videoeditor.FacadeTestSupport.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LSOCameraTest {

    /**
     * Order matters here: the creation callback is registered before the surface is shown, and
     * start is tried only after creation has reported. The helper fails unless the camera ends up
     * running.
     */
    private LSOCamera startedCamera() throws Exception {
        addCameras();
        LSOCamera camera = new LSOCamera(RuntimeEnvironment.getApplication());
        AtomicBoolean created = new AtomicBoolean();
        camera.onCreateAsync(() -> created.set(true));
        showSurface(camera, 360, 640);
        await(created::get, 5000);
        camera.setFrontCamera(true);
        // A camera closed by the test before may still be releasing: start waits for it.
        await(camera::start, 5000);
        assertTrue(camera.isRunning());
        return camera;
    }

    @Test
    public void recordStartStopReportsAFileAndItsDuration() throws Exception {
        LSOCamera camera = startedCamera();
        try {
            AtomicReference<String> recorded = new AtomicReference<>();
            AtomicLong progressUs = new AtomicLong();
            camera.setOnRecordProgressListener((totalUs, presentUs) -> progressUs.set(presentUs));
            camera.setOnRecordCompletedListener(recorded::set);
            camera.startRecord();
            // Pausing only after 300000 µs of progress makes the paused segment long enough for
            // the duration check that follows.
            await(() -> progressUs.get() >= 300000, 10000);
            camera.pauseRecord();
            // The paused segment joins the record files, and the duration with it.
            await(() -> camera.getRecordDurationUs() >= 300000, 10000);
            // One start followed by one pause makes exactly one segment.
            assertEquals(1, camera.getRecordFiles().size());
            camera.stopRecordAsync();
            await(() -> recorded.get() != null, 20000);
            // The host's codecs encode nothing here: the file is there, empty.
            assertTrue(recorded.get().endsWith(".mp4") && new File(recorded.get()).exists());
        } finally {
            camera.onDestroy();
        }
    }

    @Test
    public void takePictureReportsAPortraitBitmap() throws Exception {
        LSOCamera camera = startedCamera();
        try {
            AtomicReference<Bitmap> picture = new AtomicReference<>();
            camera.takePictureAsync(picture::set);
            await(() -> picture.get() != null, 10000);
            // A portrait 360x640 surface with the front camera must give a bitmap that is taller
            // than it is wide.
            assertTrue(picture.get().getHeight() > picture.get().getWidth());
        } finally {
            camera.onDestroy();
        }
    }
}
