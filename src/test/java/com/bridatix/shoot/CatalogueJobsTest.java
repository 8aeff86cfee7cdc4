/*
 * Runs the background-video catalogue and the material download against a local CatalogueServer
 * that serves a temporary media folder. The server's URL reaches the client through the
 * TCHttpURLClient.SERVER_PROPERTY system property. setUp copies a video and a picture in as
 * clip.mp4 and clip.png, so the catalogue gains a clip entry. The test loads the list through
 * ShootSpecialPopupWindow and checks that entry's URLs. It then downloads a file the server lacks
 * and expects the failure message and no file on disk.
 */
package com.bridatix.shoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.bridatix.common.bean.SpecailBean;
import com.bridatix.shoot.download.DownloadListener;
import com.bridatix.shoot.download.MaterialDownloader;
import com.bridatix.shoot.popup.ShootSpecialPopupWindow;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.bridatix.shoot.util.TCHttpURLClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;

/**
 * The catalogue jobs (background videos, their download) against the
 * catalogue stand-in on 127.0.0.1, reached through the catalogue.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private CatalogueServer server;

    @Before
    public void startCatalogue() throws Exception {
        Files.copy(Paths.get("src/test/resources/media/video.mp4"), media.getRoot().toPath().resolve("clip.mp4"));
        Files.copy(Paths.get("src/test/resources/media/pic.png"), media.getRoot().toPath().resolve("clip.png"));
        server = new CatalogueServer(media.getRoot(), 0);
        server.start();
        // The property is set before any screen is built, since the client finds the server
        // through it.
        System.setProperty(TCHttpURLClient.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopCatalogue() {
        // The property is cleared before the server stops, so no later test reaches a stopped
        // server.
        System.clearProperty(TCHttpURLClient.SERVER_PROPERTY);
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each advancing the main looper clock by 20 ms and sleeping 20 ms of
        // real time, so both posted and delayed callbacks run. That comes to about 10 s at most.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    private static File download(ShootSelectorAudioResActivity context, String name, String url, String suffix,
                                 String[] failure) throws InterruptedException {
        // Success and failure both release the latch, so the 20 s await only proves that the
        // download ended. failure[0] says which way it went.
        CountDownLatch end = new CountDownLatch(1);
        String[] saved = new String[1];
        new MaterialDownloader(context, name, url, suffix).start(new DownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                saved[0] = path;
                end.countDown();
            }

            @Override
            public void onDownloadFail(String errorMessage) {
                failure[0] = errorMessage;
                end.countDown();
            }

            @Override
            public void onDownloadProgress(int p) {
            }
        });
        assertTrue(end.await(20, TimeUnit.SECONDS));
        // The expected target path is built from the folder constant, the name and the suffix, so
        // its absence can be checked even when no path was reported.
        return new File(context.getExternalFilesDir(null), MaterialDownloader.ONLINE_MATERIAL_FOLDER + "/" + name + suffix);
    }

    @Test
    public void backgroundVideosComeFromTheCatalogueAndAMissingOneFailsItsDownload() throws Exception {
        ShootSelectorAudioResActivity activity = Robolectric.buildActivity(ShootSelectorAudioResActivity.class).setup().get();
        ShootSpecialPopupWindow window = new ShootSpecialPopupWindow(
                activity.getLayoutInflater().inflate(R.layout.popupwindow_shoot_special, null),
                ViewGroup.LayoutParams.MATCH_PARENT, 400, activity);
        window.setOnlyShoot(1);
        boolean[] loaded = new boolean[1];
        window.prepare(new ShootSpecialPopupWindow.OnResourceLoadListener() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> loaded[0]);

        List<SpecailBean> videos = ShootResourceUtil.getInstance(activity).getBg_mvs();
        // Index 2 is the entry built from the media folder. Its URLs are the server URL plus
        // /media/ and the file name.
        assertEquals(3, videos.size());
        assertEquals("clip", videos.get(2).title);
        assertEquals(server.url() + "/media/clip.mp4", videos.get(2).mvPath);
        assertEquals(server.url() + "/media/clip.png", videos.get(2).previewPath);

        String[] failure = new String[1];
        File file = download(activity, "gone", server.url() + "/media/gone.mp4", ".mp4", failure);
        // A missing file must end in the failure callback with this message, and the target path
        // must stay absent.
        assertEquals("下载失败", failure[0]);
        assertFalse(file.exists());
    }
}
