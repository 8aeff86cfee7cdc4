package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.LocalMediaLoaderTest;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditSelectorResActivityTest {

    private LocalMediaLoader loader;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        loader = LocalMediaLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.cancelAllSelectedOrAdded();
        for (int i = 1; i <= 3; i++) {
            insertPicture(copy("media/pic.png", "pic" + i + ".png"), i);
        }
    }

    /** A test resource copied into the app's files, as the gallery would hold it. */
    static File copy(String resource, String name) throws Exception {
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
        values.put("width", 40);
        values.put("height", 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ActivityController<VideoEditSelectorResActivity> open(Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), VideoEditSelectorResActivity.class);
        ActivityController<VideoEditSelectorResActivity> controller = Robolectric.buildActivity(VideoEditSelectorResActivity.class, intent).setup();
        RecyclerView grid = controller.get().findViewById(R.id.video_edit_selector_rv_pic);
        // the grid fills from a background load
        for (int i = 0; i < 200 && (grid.getAdapter().getItemCount() < 3 || grid.getChildCount() < 3); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
        }
        assertEquals(3, grid.getChildCount());
        return controller;
    }

    private static void check(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.video_edit_selector_rv_pic);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selected_circle_view).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void returnsTheCheckedPicturesWithTheAskedCodeAndRefusesPastTheMaximum() throws Exception {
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
        assertEquals(loader.getPictures().get(0).path, selects.get(0).path);
        assertEquals(loader.getPictures().get(1).path, selects.get(1).path);
    }

    @Test
    public void cropModeReturnsThePictureCutToTheAskedShape() throws Exception {
        Intent intent = new Intent().putExtra("max_count", 1).putExtra("result_code", 2006)
                .putExtra("crop_max_width", 20).putExtra("crop_max_height", 20);
        VideoEditSelectorResActivity activity = open(intent).get();

        check(activity, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2007, started.requestCode);
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());

        // the crop screen does its work and answers as it would
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).create().get();
        ShadowActivity cropShadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
        shadowOf(activity).receiveResult(started.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());

        assertEquals(2006, shadowOf(activity).getResultCode());
        List<MediaEntityBean> selects = loader.getSelects();
        assertEquals(1, selects.size());
        Bitmap cropped = BitmapFactory.decodeFile(selects.get(0).path);
        assertNotNull(cropped);
        // 40x30 cut to a square (30x30), then scaled within 20x20
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }
}
