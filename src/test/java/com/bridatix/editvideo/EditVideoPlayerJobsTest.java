/*
 * Opens the export preview screen the way the editor does, through DemoUtil.startPreviewVideo, and
 * checks its two jobs. The first is looping playback of the file, plus a save that copies it into
 * the shoot folder, reports the copy to the media scanner and shows a toast. The second is a share
 * icon: it toasts a message while its target package is absent, and launches that package's
 * launcher activity once the package manager knows it.
 */
package com.bridatix.editvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;

import com.bridatix.common.util.FileUtil;
import com.bridatix.editvideo.util.DemoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditVideoPlayerJobsTest {

    /** The player as the editor opens it after an export. */
    private static EditVideoPlayerActivity open(File video) {
        // A bare host activity is enough to capture the intent startPreviewVideo fires. That
        // intent then builds the player screen.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        DemoUtil.startPreviewVideo(editor, video.getPath());
        Intent started = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(EditVideoPlayerActivity.class, started).setup().get();
    }

    @Test
    public void playsTheFileAndSavesItToTheCameraAlbum() throws Exception {
        File video = VideoEditSelectorResActivityTest.copy("media/video.mp4", "export_1.mp4");
        // Registers a 1000 ms duration for this path with the media player shadow, so the player
        // can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        EditVideoPlayerActivity activity = open(video);

        TextureView surface = activity.findViewById(R.id.surface1);
        // A TextureView gets no real surface under the test runner, so the availability callback
        // is called by hand to start playback.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(activity, "mediaPlayer");
        ShadowMediaPlayer player = shadowOf(mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(video.getPath()), player.getDataSource());
        assertTrue(mediaPlayer.isLooping());

        activity.findViewById(R.id.video_edit_video_preview_complete).performClick();
        // The copy is expected under FileUtil.shootPath with the same file name as the export.
        File saved = new File(FileUtil.shootPath, "export_1.mp4");
        // The save completes later, so this waits up to 300 rounds of 10 ms for the toast while
        // draining the main looper.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(activity.getString(com.bridatix.common.R.string.save_local), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatIconOpensWechatOrSaysItIsMissing() throws Exception {
        File video = VideoEditSelectorResActivityTest.copy("media/video.mp4", "export_2.mp4");
        // With checkActivities on, starting an activity that nothing resolves fails, so the first
        // click sees the target package as absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        EditVideoPlayerActivity activity = open(video);

        activity.findViewById(R.id.iv_wechat_share).performClick();
        assertEquals("检查到您的手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registering the component with a MAIN/LAUNCHER intent filter lets the second click
        // resolve and start it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        activity.findViewById(R.id.iv_wechat_share).performClick();
        assertEquals(wechat, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
