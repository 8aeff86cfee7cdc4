/*
 * Drives LSOEditPlayer through a whole session: create it from a video and a picture, join both as
 * concat clips, lay a second picture over them, and export. Each step registers a callback and
 * then waits on it with await before going on, because the player reports its results
 * asynchronously. The probe from registerVideo supplies the video's own duration, which the
 * composition and the export progress must both exceed.
 */
package com.lansosdk.videoeditor;

import static com.lansosdk.videoeditor.FacadeTestSupport.await;
import static com.lansosdk.videoeditor.FacadeTestSupport.media;
import static com.lansosdk.videoeditor.FacadeTestSupport.registerVideo;
import static com.lansosdk.videoeditor.FacadeTestSupport.showSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansosdk.box.AudioSource2;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnAddAssetProgressListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LSOEditPlayerTest {

    @Test
    public void createFromVideoAndPictureThenExportReportsItsFile() throws Exception {
        String video = media("video.mp4");
        AudioSource2 probe = registerVideo(video);
        LSOEditPlayer player = new LSOEditPlayer(RuntimeEnvironment.getApplication());
        try {
            AtomicBoolean created = new AtomicBoolean();
            // The creation callback is only awaited after showSurface has given the player a
            // 320×180 surface.
            player.onCreateAsync(Arrays.asList(new LSOAsset(video), new LSOAsset(media("pic.png"))), () -> created.set(true));
            showSurface(player, 320, 180);
            await(created::get, 5000);

            AtomicLong duration = new AtomicLong();
            // The listener keeps the latest duration it was sent, which must match getDurationUs
            // once the clips are in.
            player.setOnDurationChangedListener(duration::set);
            List<LSOLayer> clips = new ArrayList<>();
            player.prepareConcatAssets(new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int index, int count, int percent) {
                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                    clips.addAll(layers);
                }
            });
            // Both the video and the picture must come back as layers within 10 s.
            await(() -> clips.size() == 2, 10000);
            // Both clips stay in the concat list, so the composition lasts longer than the video.
            assertTrue(player.getDurationUs() > probe.getDurationUs());
            assertEquals(player.getDurationUs(), duration.get());

            // A picture added over the clips is an overlay: both clips stay in the concat list.
            List<LSOLayer> over = new ArrayList<>();
            // The picture is added at time 0, over the clips already joined.
            player.addAssetAsync(new LSOAsset(media("pic.png")), 0, new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int index, int count, int percent) {
                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> layers, boolean success) {
                    over.addAll(layers);
                }
            });
            await(() -> over.size() == 1, 10000);
            assertFalse(over.get(0).isConcatLayer());
            // These private fields are read through reflection: the player's runnable and its
            // concatLayers list.
            java.lang.reflect.Field runnable = LSOEditPlayer.class.getDeclaredField("runnable");
            runnable.setAccessible(true);
            java.lang.reflect.Field concat = runnable.get(player).getClass().getDeclaredField("concatLayers");
            concat.setAccessible(true);
            // The list must still equal the two clips in the same order, which shows that the
            // overlay did not join the concat list.
            assertEquals(clips, ((com.lansosdk.box.LayerManager2) concat.get(runnable.get(player))).getLayers());

            AtomicReference<String> exported = new AtomicReference<>();
            AtomicLong lastProgressUs = new AtomicLong();
            // Only the latest progress time is kept; it must end past the video's duration, which
            // shows the export went beyond the first clip.
            player.setOnExportProgressListener((timeUs, percent) -> lastProgressUs.set(timeUs));
            player.setOnExportCompletedListener(exported::set);
            // Preview is started with false before the export begins.
            player.startPreview(false);
            player.startExport(LSOExportType.TYPE_480P);
            await(() -> exported.get() != null, 60000);
            // The host's codecs encode nothing here: the file is there, empty.
            assertTrue(exported.get().endsWith(".mp4") && new File(exported.get()).exists());
            assertTrue(lastProgressUs.get() > probe.getDurationUs());
        } finally {
            // The player is destroyed in finally, so it is released even when an assertion or a
            // timeout fails.
            player.onDestroy();
        }
    }
}
