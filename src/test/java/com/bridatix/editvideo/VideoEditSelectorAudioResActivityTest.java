/*
 * Checks that the audio picker puts the chosen track in LocalMediaLoader's selection and finishes
 * with the code given in the result_code extra. Three sources are covered: a bundled song in the
 * first tab, a local MP3 inserted into the media provider, and a video picked in the nested video
 * picker for extraction. Each test first registers the test media provider under the MediaStore
 * authority, so the loader's queries only see rows the test inserts.
 */
package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.LocalMediaLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoEditSelectorAudioResActivityTest {

    @Test
    public void confirmingABundledSongReturnsItWithTheAskedCode() {
        // No rows are inserted here, so only the bundled songs can fill the list, and row 0 is one
        // of them.
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorAudioResActivity.class).putExtra("result_code", 2004);
        VideoEditSelectorAudioResActivity activity = Robolectric.buildActivity(VideoEditSelectorAudioResActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_edit_selector_rv_audio);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();

        // Confirming row 0 should finish the screen with 2004. The length check below shows that
        // the selected path points at a non-empty file.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selector_tv_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2004, shadowOf(activity).getResultCode());
        List<MediaEntityBean> selects = LocalMediaLoader.getInstance(activity).getSelects();
        assertEquals(1, selects.size());
        assertTrue(new File(selects.get(0).path).length() > 0);
    }

    /**
     * Copies the resource into the app's files and inserts a row for it into the given MediaStore
     * table: path, display name, size, a modified date of 1, a duration of 1000 and a title. It
     * returns the copy so its path can be compared with the selection.
     */
    private static File insert(android.net.Uri table, String resource, String name) throws Exception {
        File file = VideoEditSelectorResActivityTest.copy(resource, name);
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_modified", 1);
        values.put("duration", 1000);
        values.put("title", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return file;
    }

    @Test
    public void localMusicIsReturnedWithTheAskedCode() throws Exception {
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File tone = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "media/tone.mp3", "tone.mp3");
        VideoEditSelectorAudioResActivity activity = Robolectric.buildActivity(VideoEditSelectorAudioResActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorAudioResActivity.class).putExtra("result_code", 2004)).setup().get();
        // the loader reports on its one worker thread: a load queued after the screen's has seen it done
        CountDownLatch loaded = new CountDownLatch(1);
        // Either callback releases the latch, so the await returning true only proves that the
        // load ended, not that it succeeded.
        LocalMediaLoader.getInstance(activity).loadMusic(new LocalMediaLoader.OnLoadMediaListener() {
            public void onComplete() { loaded.countDown(); }
            public void onError() { loaded.countDown(); }
        });
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        // Switches to the second tab, where the local music entry and the extract button tapped
        // below live.
        activity.tabLayout.getTabAt(1).select();
        activity.findViewById(R.id.video_edit_selector_local_music_ll).performClick();
        RecyclerView list = activity.findViewById(R.id.video_edit_selector_rv_audio);
        // Exactly one row is expected: the tone inserted above.
        VideoEditSelectorResActivityTest.fill(list, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selector_tv_confirm).performClick();

        assertEquals(2004, shadowOf(activity).getResultCode());
        assertEquals(tone.getPath(), LocalMediaLoader.getInstance(activity).getSelects().get(0).path);
    }

    @Test
    public void extractingPicksOneVideoAndReturnsItWithTheAskedCode() throws Exception {
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File video = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "media/video.mp4", "song.mp4");
        VideoEditSelectorAudioResActivity activity = Robolectric.buildActivity(VideoEditSelectorAudioResActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorAudioResActivity.class).putExtra("result_code", 2004)).setup().get();

        activity.tabLayout.getTabAt(1).select();
        activity.findViewById(R.id.video_edit_extract_music_btn_tv).performClick();
        // The extract button starts the video picker for a result with request code 1666.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1666, started.requestCode);
        VideoEditSelectorResActivity picker = Robolectric.buildActivity(VideoEditSelectorResActivity.class, started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.video_edit_selector_rv_video);
        VideoEditSelectorResActivityTest.fill(grid, 1);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_circle_view).performClick();
        picker.findViewById(R.id.video_edit_selector_tv_next).performClick();
        // The picker's code is fed back with no data intent, so the asserted path can only come
        // from the loader's shared selection.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), null);

        assertTrue(activity.isFinishing());
        assertEquals(2004, shadowOf(activity).getResultCode());
        assertEquals(video.getPath(), LocalMediaLoader.getInstance(activity).getSelects().get(0).path);
    }
}
