/*
 * Drives the video and photo preview screens under Robolectric and checks what their next button
 * does for each isVip extra. A VIP save lands in FileUtil.shootPath and the screen finishes with
 * 2001 for video or 2011 for a photo. A non-VIP user gets a toast and no file. waitFor polls the
 * background save while idling the main looper. FileUtil.shootPath is real storage shared by every
 * test, so the photo test compares file counts rather than absolute numbers. The non-VIP video
 * test also follows the 32131 result through a CameraRecordActivity to see it reach the module.
 */
package com.bridatix.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bridatix.common.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Preview and save of the shot video and photo: VIP saves to DCIM/Camera, others are asked to join. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 300 times. Each round runs 20 ms of main-looper time and sleeps 20 ms of real
     * time, so background threads can progress, which gives about 6 s before the final assert
     * fails with "in time".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Runs what has been posted to the main looper, such as work handed back by the
            // background save; without it, callbacks posted there would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    /** The preview as CameraRecordActivity starts it on message 1101. */
    PreviewShootVideoActivity videoPreview(int isVip) throws Exception {
        // The isVip digit keeps the two tests' copies apart, and the save test later looks for
        // this same name (shot1.mp4) under shootPath.
        File video = new File(folder.getRoot(), "shot" + isVip + ".mp4");
        // The relative source path resolves against the test run's working directory. The
        // TemporaryFolder is new for each test, so the target never exists yet and Files.copy does
        // not refuse it.
        Files.copy(Paths.get("src/test/resources/media/video.mp4"), video.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewShootVideoActivity.class);
        intent.putExtra("videoPath", video.getPath());
        intent.putExtra("isVip", isVip);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked.
        return Robolectric.buildActivity(PreviewShootVideoActivity.class, intent).setup().get();
    }

    @Test
    public void vipSavesTheVideoToTheCameraAlbum() throws Exception {
        PreviewShootVideoActivity preview = videoPreview(1);
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.vip_btn).getVisibility());
        preview.findViewById(R.id.next_btn).performClick();
        // The expected length comes from the temp source, so the wait below ends only once every
        // byte has been copied.
        File saved = new File(FileUtil.shootPath, "shot1.mp4");
        long shot = new File(folder.getRoot(), "shot1.mp4").length();
        // The copy runs in the background: the file exists before all its bytes are written.
        waitFor(() -> saved.length() == shot);
        waitFor(preview::isFinishing);
        // Checked only after isFinishing, because the result code is set on the way out.
        assertEquals(2001, shadowOf(preview).getResultCode());
    }

    @Test
    public void nonVipSavesNothingAndTheVipButtonHandsTheRespondBackToTheModule() throws Exception {
        PreviewShootVideoActivity preview = videoPreview(0);
        preview.findViewById(R.id.next_btn).performClick();
        // Two seconds of looper time let the toast and any posted work run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("开通会员后即可保存", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtil.shootPath, "shot0.mp4").exists());

        preview.findViewById(R.id.vip_btn).performClick();
        // No wait here: the VIP button finishes at once on the main thread.
        assertTrue(preview.isFinishing());
        assertEquals(32131, shadowOf(preview).getResultCode());
        Intent respond = shadowOf(preview).getResultIntent();

        // CameraRecordActivity gets it under its request 2000 and hands it back to the module.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The module's launch is captured from the host, so the camera activity below starts with
        // the same extras the real entry point sets.
        CameraRecordActivity.launchActivity(host, 1, 0, 0, null, CameraRecordJobsTest.REQUEST_CODE);
        Intent launch = shadowOf(host).getNextStartedActivityForResult().intent;
        CameraRecordActivity camera = Robolectric.buildActivity(CameraRecordActivity.class, launch).setup().get();
        Intent previewIntent = new Intent(camera, PreviewShootVideoActivity.class);
        camera.startActivityForResult(previewIntent, 2000);   // as message 1101 does
        // Delivers the preview's result under request 2000. The camera then finishes with the
        // module's request code as its result and passes on the respond extra.
        shadowOf(camera).receiveResult(previewIntent, 32131, respond);
        assertTrue(camera.isFinishing());
        assertEquals(CameraRecordJobsTest.REQUEST_CODE, shadowOf(camera).getResultCode());
        assertEquals("我是原生页面", shadowOf(camera).getResultIntent().getStringExtra("respond"));
    }

    PreviewPictureActivity picturePreview(int isVip) {
        // The photo preview reads its picture from this static field, so it has to be set before
        // the activity is built; a 72x128 solid-colour bitmap is enough to save.
        CameraRecordActivity.resultBitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        CameraRecordActivity.resultBitmap.eraseColor(0xFF00FF00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPictureActivity.class);
        intent.putExtra("isVip", isVip);
        return Robolectric.buildActivity(PreviewPictureActivity.class, intent).setup().get();
    }

    /**
     * listFiles returns null when shootPath does not exist yet, which counts as 0 pictures.
     */
    static int pictures() {
        File[] files = new File(FileUtil.shootPath).listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void vipSavesThePhotoAsPngAndNonVipIsAskedToJoin() throws Exception {
        // shootPath may already hold PNGs from earlier runs, so only the change from this count is
        // checked.
        int before = pictures();
        PreviewPictureActivity nonVip = picturePreview(0);
        nonVip.findViewById(R.id.preview_picture_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("开通会员后即可保存", ShadowToast.getTextOfLatestToast());
        assertEquals(before, pictures());
        nonVip.findViewById(R.id.preview_picture_close).performClick();
        // The close button reports 2011 even though nothing was saved.
        assertEquals(2011, shadowOf(nonVip).getResultCode());

        PreviewPictureActivity vip = picturePreview(1);
        vip.findViewById(R.id.preview_picture_next_btn).performClick();
        // Exactly one new PNG is expected; a second file or none keeps the wait going until it
        // fails.
        waitFor(() -> pictures() == before + 1);
        waitFor(vip::isFinishing);
        assertEquals(2011, shadowOf(vip).getResultCode());
    }
}
