/*
 * Covers the media picker screen over three pictures that setUp inserts into the test media
 * provider. The tests cover the selection limit, the result code handed back, cropping through
 * uCrop, the first-pick hand-off to the editor, the numbered selection strip, the preview popup
 * and video seeking. open builds the screen and waits for the picture grid through fill. check and
 * tap click a row's child view and then idle the main looper. Results are read from the loader's
 * selects list, which setUp clears before each test.
 */
package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.LocalMediaLoaderTest;
import com.bridatix.editvideo.popup.ResPreviewPopupWindow;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditSelectorResActivityTest {

    /**
     * The same getInstance loader the screen uses. The tests read the selection and the picture
     * order from it.
     */
    private LocalMediaLoader loader;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        loader = LocalMediaLoader.getInstance(RuntimeEnvironment.getApplication());
        // Clears any selection left by an earlier test, since the assertions count selects
        // exactly.
        loader.cancelAllSelectedOrAdded();
        for (int i = 1; i <= 3; i++) {
            // Pictures 1 to 3 get modified dates 1 to 3. The tests index pictures through
            // loader.getPictures() rather than assume an order.
            insertPicture(copy("media/pic.png", "pic" + i + ".png"), i);
        }
    }

    /** A test resource copied into the app's files, as the gallery would hold it. */
    static File copy(String resource, String name) throws Exception {
        // Copies with REPLACE_EXISTING, so a second copy under the same name overwrites the first.
        // The audio and player tests reuse this helper.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = VideoEditSelectorResActivityTest.class.getClassLoader().getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static void insertPicture(File file, long date) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("date_modified", date);
        // The crop test derives its expected 20x20 output from this recorded 40x30 size.
        values.put("width", 40);
        values.put("height", 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ActivityController<VideoEditSelectorResActivity> open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), VideoEditSelectorResActivity.class);
        ActivityController<VideoEditSelectorResActivity> controller = Robolectric.buildActivity(VideoEditSelectorResActivity.class, intent).setup();
        // Returns only after all three inserted pictures are bound as rows of the picture grid.
        fill(controller.get().findViewById(R.id.video_edit_selector_rv_pic), 3);
        return controller;
    }

    /** Waits for a grid or strip to hold its rows: the grids fill from a background load. */
    static void fill(RecyclerView list, int rows) throws InterruptedException {
        // Up to 200 rounds of 10 ms. Each round drains the main looper and lays the list out at
        // 1080x1920, so rows that have been bound become children. The loop stops when both counts
        // match, and the assert reports any shortfall.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() != rows || list.getChildCount() != rows); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        assertEquals(rows, list.getChildCount());
    }

    private static void check(Activity activity, int position) {
        // Taps the selection circle of a row in the picture grid.
        tap(activity, R.id.video_edit_selector_rv_pic, position, R.id.selected_circle_view);
    }

    private static void tap(Activity activity, int list, int position, int view) {
        RecyclerView grid = activity.findViewById(list);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        // Idling lets work posted by the click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static int badge(VideoEditSelectorResActivity activity, int position) {
        MediaEntityBean bean = activity.picAdapter.getDatas().get(position);
        // Gives the 1-based selection number of a row, or -1 if it is not selected. For example,
        // checking rows 2, 0 and 1 in that order numbers them 1, 2 and 3.
        return bean.selected ? bean.selectedPosition : -1;
    }

    @Test
    public void returnsTheCheckedPicturesWithTheAskedCodeAndRefusesPastTheMaximum() throws Exception {
        // max_count 2 with three taps means the third tap is refused and the limit toast appears.
        Intent intent = new Intent().putExtra("max_count", 2).putExtra("result_code", 2002);
        VideoEditSelectorResActivity activity = open(intent).get();

        check(activity, 0);
        check(activity, 1);
        check(activity, 2);
        assertEquals("最多选择2个素材哦.", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.video_edit_selector_tv_next).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(2002, shadow.getResultCode());
        List<MediaEntityBean> selects = loader.getSelects();
        assertEquals(2, selects.size());
        // The two picks come back in the order they were checked, which is picture order 0 then 1.
        assertEquals(loader.getPictures().get(0).path, selects.get(0).path);
        assertEquals(loader.getPictures().get(1).path, selects.get(1).path);
    }

    @Test
    public void cropModeReturnsThePictureCutToTheAskedShape() throws Exception {
        // With a maximum of 1 and a 20x20 crop bound, checking a picture starts the crop screen at
        // once.
        Intent intent = new Intent().putExtra("max_count", 1).putExtra("result_code", 2006)
                .putExtra("crop_max_width", 20).putExtra("crop_max_height", 20);
        VideoEditSelectorResActivity activity = open(intent).get();

        check(activity, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 2007 is the request code the crop answer must come back under.
        assertEquals(2007, started.requestCode);
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());

        // the crop screen does its work and answers as it would
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).create().get();
        ShadowActivity cropShadow = shadowOf(crop);
        // Just creating the crop activity already yields RESULT_OK, so its result can be forwarded
        // unchanged.
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        shadowOf(activity).receiveResult(started.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());

        // The outer code 2006 comes from result_code, not from the crop's RESULT_OK.
        assertEquals(2006, shadowOf(activity).getResultCode());
        List<MediaEntityBean> selects = loader.getSelects();
        assertEquals(1, selects.size());
        Bitmap cropped = BitmapFactory.decodeFile(selects.get(0).path);
        assertNotNull(cropped);
        // 40x30 cut to a square (30x30), then scaled within 20x20
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void firstPickOfVideoAndPictureIsHandedToTheEditor() throws Exception {
        File video = copy("media/video.mp4", "clip.mp4");
        ContentValues values = new ContentValues();
        values.put("_data", video.getPath());
        values.put("_display_name", video.getName());
        values.put("_size", video.length());
        values.put("date_modified", 10);
        values.put("duration", 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // first=true makes the next button start the editor instead of returning a result.
        VideoEditSelectorResActivity activity = open(new Intent().putExtra("first", true)).get();
        fill(activity.findViewById(R.id.video_edit_selector_rv_video), 1);

        tap(activity, R.id.video_edit_selector_rv_video, 0, R.id.selected_circle_view);
        // The video is picked first and then picture 2, so selects holds the video at index 0 and
        // the picture at index 1.
        check(activity, 2);
        activity.findViewById(R.id.video_edit_selector_tv_next).performClick();

        assertEquals(VideoOperateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<MediaEntityBean> selects = loader.getSelects();
        assertEquals(2, selects.size());
        assertEquals(video.getPath(), selects.get(0).path);
        assertEquals("video", selects.get(0).type);
        assertEquals(loader.getPictures().get(2).path, selects.get(1).path);
    }

    @Test
    public void stripNumbersTheSelectionAndRenumbersAfterARemoval() throws Exception {
        VideoEditSelectorResActivity activity = open(new Intent().putExtra("result_code", 2000)).get();
        check(activity, 2);
        check(activity, 0);
        check(activity, 1);
        // Rows checked in the order 2, 0, 1 get numbers 1, 2, 3, so reading rows 0 to 2 gives 2,
        // 3, 1.
        assertEquals(List.of(2, 3, 1), List.of(badge(activity, 0), badge(activity, 1), badge(activity, 2)));
        RecyclerView strip = activity.findViewById(R.id.video_edit_selector_rv_material);
        fill(strip, 3);

        // Strip item 0 is the first pick, row 2. Removing it renumbers rows 0 and 1 to 1 and 2 and
        // leaves row 2 unselected.
        tap(activity, R.id.video_edit_selector_rv_material, 0, R.id.selected_delete_img);

        assertEquals(List.of(1, 2, -1), List.of(badge(activity, 0), badge(activity, 1), badge(activity, 2)));
        fill(strip, 2);
        // The next button's label now carries the count 2.
        assertEquals("下一步 (2)", ((TextView) activity.findViewById(R.id.video_edit_selector_tv_next)).getText().toString());
    }

    @Test
    public void previewOpensOnlyWhenEnabledAndPicksFromThere() throws Exception {
        // With preview_enable false, tapping the cover must not create the popup, so the field
        // stays null.
        VideoEditSelectorResActivity quiet = open(new Intent().putExtra("result_code", 2000).putExtra("preview_enable", false)).get();
        tap(quiet, R.id.video_edit_selector_rv_pic, 0, R.id.res_cover_pic);
        assertNull(quiet.resPreviewPopupWindow);

        VideoEditSelectorResActivity activity = open(new Intent().putExtra("result_code", 2000)).get();
        tap(activity, R.id.video_edit_selector_rv_pic, 1, R.id.res_cover_pic);
        ResPreviewPopupWindow preview = activity.resPreviewPopupWindow;
        assertTrue(preview.isShowing());
        // Checking from inside the preview makes row 1 the only selection, with number 1.
        preview.checkView.performClick();
        assertEquals(1, badge(activity, 1));
        preview.next.performClick();

        assertEquals(2000, shadowOf(activity).getResultCode());
        assertEquals(loader.getPictures().get(1).path, loader.getSelects().get(0).path);
    }

    @Test
    public void videoPreviewPlaysAndSeeksWhereTheBarIsLetGo() throws Exception {
        File video = copy("media/video.mp4", "preview.mp4");
        ContentValues values = new ContentValues();
        values.put("_data", video.getPath());
        values.put("_size", video.length());
        values.put("duration", 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The 1000 ms duration matches the row, so a touch at the middle of the bar maps to 500
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorResActivity.class).putExtra("result_code", 1999);
        VideoEditSelectorResActivity activity = Robolectric.buildActivity(VideoEditSelectorResActivity.class, intent).setup().get();
        fill(activity.findViewById(R.id.video_edit_selector_rv_video), 1);

        tap(activity, R.id.video_edit_selector_rv_video, 0, R.id.res_cover_pic);
        View popup = activity.resPreviewPopupWindow.getContentView();
        ((TextureView) popup.findViewById(R.id.res_preview_texture_render_view)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(activity.resPreviewPopupWindow, "mediaPlayer");
        assertTrue(player.isPlaying());

        View bar = popup.findViewById(R.id.res_preview_video_progress_seek_bar);
        // A 1000 px bar with x = 500 over a 1000 ms clip is expected to land at 500 ms.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        // Down and up are sent at the same point, and the position is checked after release.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 20, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(500, player.getCurrentPosition());
        // Playback must continue after the seek, not pause.
        assertTrue(player.isPlaying());
    }
}
