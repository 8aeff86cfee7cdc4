/*
 * Tests CameraStopRecordRunnable on an LSOCameraRunnable whose recordFiles and recordDurationUs
 * are set directly. The runnable is run, and the main looper is idled before the listener's value
 * is checked. With a single segment and no audio, the listener gets a new path holding the same
 * bytes. The segment file is deleted, and both the list and the duration return to empty and 0.
 * With no segments, the listener receives null.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stopping a camera recording hands the recorded segment out as the result and starts over. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordStopTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theSegmentBecomesTheReportedFileAndTheListEmpties() throws Exception {
        LSOCameraRunnable camera = new LSOCameraRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        File segment = dir.newFile("seg1.mp4");
        byte[] data = new byte[]{1, 2, 3, 4, 5};
        Files.write(segment.toPath(), data);
        // One 1.5 s segment, with recordDurationUs set to match it as recording would leave it.
        camera.recordFiles.add(new LSORecordFile(1_500_000, segment.getPath()));
        camera.recordDurationUs = 1_500_000;
        // A one-element array lets the lambda store the reported path.
        final String[] reported = new String[1];
        camera.setOnRecordCompletedListener(path -> reported[0] = path);

        new CameraStopRecordRunnable(camera).run();
        // Runs whatever the runnable posted to the main looper, so the listener has been called
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Without audio the single segment is copied to the output, and the segment goes.
        assertNotEquals(segment.getPath(), reported[0]);
        assertArrayEquals(data, Files.readAllBytes(new File(reported[0]).toPath()));
        assertFalse(segment.exists());
        assertTrue(camera.recordFiles.isEmpty());
        assertEquals(0, camera.recordDurationUs);
    }

    @Test
    public void withoutSegmentsNothingIsReported() {
        LSOCameraRunnable camera = new LSOCameraRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        // The "unset" marker tells a null report apart from no call at all.
        final String[] reported = {"unset"};
        camera.setOnRecordCompletedListener(path -> reported[0] = path);
        new CameraStopRecordRunnable(camera).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means the listener was called and given null.
        assertEquals(null, reported[0]);
    }
}
