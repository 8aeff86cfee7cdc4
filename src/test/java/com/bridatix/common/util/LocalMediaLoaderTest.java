package com.bridatix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.shoot.R;
import com.bridatix.shoot.ShootSelectorResActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaLoaderTest {

    /** The device's media tables: one SQLite table per MediaStore collection. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with a null path, so the database lives in memory and each provider built in
         * setUp starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // All three tables share one column set, so the single insert helper can fill any of
            // them.
            for (String table : new String[]{"video", "images", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, date_modified INTEGER, width INTEGER, height INTEGER, duration INTEGER,"
                        + " title TEXT, artist TEXT)");
            }
            return true;
        }

        /**
         * For a MediaStore uri such as external/video/media the second segment is the collection,
         * video, images or audio, which is also the table name.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments, projection and order are handed straight to SQLite, so the
            // filters and sorting the tests observe are the loader's own.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the row's uri with the id SQLite gave the new row appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private LocalMediaLoader loader;

    @Before
    public void setUp() {
        // A fresh provider per test, so the content resolver routes this test's media queries to
        // empty tables.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        loader = LocalMediaLoader.getInstance(RuntimeEnvironment.getApplication());
        // The loader keeps selected and added items; clearing them here makes each test start with
        // none.
        loader.cancelAllSelectedOrAdded();
    }

    /**
     * Adds one media row: the display name is the path's last segment, width and height are always
     * 1280 by 720, and the artist is built from the title, which the first test's assertions rely
     * on.
     */
    private static void insert(Uri uri, String path, long size, long date, long duration, String title) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        values.put("_size", size);
        values.put("date_modified", date);
        values.put("width", 1280);
        values.put("height", 720);
        values.put("duration", duration);
        values.put("title", title);
        values.put("artist", "artist of " + title);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private interface Load {
        void run(LocalMediaLoader.OnLoadMediaListener listener);
    }

    /**
     * Turns one asynchronous load into a blocking step: the latch opens on completion or on error,
     * and the test fails if neither arrives within ten seconds or if the load reported an error.
     */
    private static void await(Load load) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array so the anonymous listener can set the flag the outer method reads.
        boolean[] ok = new boolean[1];
        load.run(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onError() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(ok[0]);
    }

    private static List<String> paths(List<MediaEntityBean> list) {
        List<String> paths = new ArrayList<>();
        for (MediaEntityBean bean : list) {
            paths.add(bean.path);
        }
        return paths;
    }

    /**
     * A bean with only path and type set, enough for the findResIndex lookups.
     */
    private static MediaEntityBean bean(String path, String type) {
        MediaEntityBean bean = new MediaEntityBean();
        bean.path = path;
        bean.type = type;
        return bean;
    }

    /**
     * Of the four videos, empty.mp4 has size 0 and broken.mp4 duration 0, and neither may appear;
     * the other two must come newest first by date_modified, 30 before 10. The picture with
     * duration 0 still appears, so the duration filter holds for videos only.
     */
    @Test
    public void loadsEachCollectionNewestFirstWithoutEmptyFiles() throws Exception {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        insert(videos, "/dcim/old.mp4", 100, 10, 3000, "old");
        insert(videos, "/dcim/new.mp4", 100, 30, 65000, "new");
        insert(videos, "/dcim/empty.mp4", 0, 40, 3000, "empty");
        insert(videos, "/dcim/broken.mp4", 100, 50, 0, "broken");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/dcim/a.jpg", 100, 20, 0, "a");
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/music/song.mp3", 100, 20, 180000, "Song");

        // Each load finishes before the next starts, so all three lists are full when they are
        // read.
        await(loader::loadVideo);
        await(loader::loadPicture);
        await(loader::loadMusic);

        assertEquals(List.of("/dcim/new.mp4", "/dcim/old.mp4"), paths(loader.getVideos()));
        MediaEntityBean video = loader.getVideos().get(0);
        assertEquals("video", video.type);
        assertEquals(65000, video.duration);
        assertEquals("new.mp4", video.name);
        // Built as width x height from the row, here 1280 and 720.
        assertEquals("1280x720", video.resolution);
        assertEquals(List.of("/dcim/a.jpg"), paths(loader.getPictures()));
        assertEquals("image", loader.getPictures().get(0).type);
        MediaEntityBean music = loader.getMusics().get(0);
        assertEquals("audio", music.type);
        // The music name comes from the title column, not from the display name song.mp3, and its
        // author from artist.
        assertEquals("Song", music.name);
        assertEquals("artist of Song", music.author);
        assertEquals(180000, music.duration);
    }

    @Test
    public void pickerHandsItsSelectionToTheScreenThatOpenedIt() throws Exception {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/dcim/a.mp4", 100, 10, 3000, "a");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/dcim/b.mp4", 100, 20, 4000, "b");
        // The extra's value, 1999, is what the picker must return as its result code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShootSelectorResActivity.class)
                .putExtra("result_code", 1999);
        ActivityController<ShootSelectorResActivity> controller =
                Robolectric.buildActivity(ShootSelectorResActivity.class, intent).setup();
        ShootSelectorResActivity picker = controller.get();
        RecyclerView grid = picker.findViewById(R.id.shoot_selector_rv_video);
        // the loader reports off the main thread; the picker posts the list to its grid
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The grid creates child views only after measure and layout; without them there would be
        // no child to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);

        // The second child is a.mp4, the older video, since b.mp4 with date 20 sorts first; the
        // assertion below checks it is the one taken.
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.shoot_selector_tv_next).performClick();
        // The picker is destroyed before the checks, so the selection must outlive the activity.
        controller.pause().stop().destroy();

        assertEquals(1999, shadowOf(picker).getResultCode());
        List<MediaEntityBean> taken = loader.getSelects();
        assertEquals(List.of("/dcim/a.mp4"), paths(taken));
        // the opener takes the list, then clears the loader for the next pick
        loader.cancelSelected();
        // The list handed out must still hold its item after the loader has been cleared.
        assertEquals(1, taken.size());
        assertTrue(loader.getSelects().isEmpty());
        // Index 1 of the newest-first videos is a.mp4, whose selected flag cancelSelected must
        // reset.
        assertFalse(loader.getVideos().get(1).selected);
    }

    @Test
    public void addedFilesAreMarkedByPathAndFreedAgain() throws Exception {
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/dcim/clip.mp4", 100, 10, 3000, "clip");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/dcim/pic.jpg", 100, 10, 0, "pic");
        await(loader::loadVideo);
        await(loader::loadPicture);
        // The added path differs from the stored one in letter case, yet must still mark clip.mp4.
        loader.getAddedPathList().add("/DCIM/CLIP.mp4");
        loader.findAddedVideo();
        loader.findAddedPicture();
        MediaEntityBean clip = loader.getVideos().get(0);
        assertTrue(clip.added);
        assertFalse(loader.getPictures().get(0).added);
        // findResIndex matches path and type together: the picture is index 0 among pictures,
        // while the same path asked for as a video gives -1.
        assertEquals(0, loader.findResIndex(bean("/dcim/pic.jpg", "image")));
        assertEquals(-1, loader.findResIndex(bean("/dcim/pic.jpg", "video")));

        // Cancelling by the lower-case path clears the flag and also empties the added list, which
        // held the upper-case form; an unknown path returns false.
        assertTrue(loader.cancelSelected("/dcim/clip.mp4"));
        assertFalse(clip.added);
        assertTrue(loader.getAddedPathList().isEmpty());
        assertFalse(loader.cancelSelected("/dcim/gone.mp4"));
    }
}
