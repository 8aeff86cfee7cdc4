/*
 * Drives the draft list screen end to end. Drafts are written into the video cache folder as an
 * operations json plus configuration.json, and then the activity is built. The tests check
 * ordering by save time, rename and delete through a row's popup, bulk delete in manage mode, and
 * the entry points into the picker and the editor. settle idles the main looper and lays the list
 * out again until the rows appear. Static fields on the editor are cleared after each test, so a
 * draft opened in one test is not seen by the next.
 */
package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.util.VideoCacheConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditVideoMainActivityTest {

    @Before
    public void setUp() {
        // The screen reads drafts from external storage, so both storage permissions are granted
        // before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A draft folder as the editor saves it: the operations json and configuration.json. */
    private static File draft(String name, long savedAt) {
        // The folder name is derived from the save time, so drafts with different savedAt values
        // get separate folders. The same time also feeds updateTime below.
        String dir = FileUtil.getVideoCachePath(RuntimeEnvironment.getApplication()) + "/" + TimeUtil.formatCurrentTime(savedAt);
        File json = FileUtil.saveJson(dir, "ops.json", "{}");
        VideoCacheConfiguration configuration = new VideoCacheConfiguration();
        configuration.setJsonFileDir(dir);
        configuration.setJsonPath(json.getAbsolutePath());
        configuration.setCustomName(name);
        configuration.setUpdateTime(TimeUtil.formatTime(savedAt));
        configuration.setVideoDuration(2_000_000);
        // Written with fastjson, the same library the rename test uses to parse the file back.
        FileUtil.writeFile(dir + "/configuration.json", JSON.toJSONString(configuration));
        return new File(dir);
    }

    /**
     * Polls up to 300 rounds of about 10 ms until both the adapter count and the laid-out child
     * count equal rows. The fixed 1080x1920 layout gives the list room to bind every row. If the
     * list never settles, the final assert fails the test.
     */
    private static void settle(EditVideoMainActivity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.videoCacheList;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            if (list.getAdapter().getItemCount() == rows && list.getChildCount() == rows) {
                break;
            }
            Thread.sleep(10);
        }
        assertEquals(rows, list.getChildCount());
    }

    private static String name(EditVideoMainActivity activity, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // run settle before using this.
        View item = activity.videoCacheList.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(R.id.video_cache_name_tv)).getText().toString();
    }

    private static void openMenu(EditVideoMainActivity activity, int row) {
        // In normal mode this click leads to the row's popup. In manage mode the tests use the
        // same click to check the row.
        activity.videoCacheList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.video_cache_check).performClick();
    }

    @Test
    public void draftsAreListedNewestFirstThenRenamedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // 30 × 24 × 3,600,000 ms = 2,592,000,000 ms earlier, which gives a distinct folder name
        // and a clearly older update time.
        File older = draft("older", now - 30L * 24 * 3_600_000);
        File newer = draft("newer", now);

        EditVideoMainActivity activity = Robolectric.buildActivity(EditVideoMainActivity.class).setup().get();
        settle(activity, 2);
        assertEquals("newer", name(activity, 0));
        assertEquals("older", name(activity, 1));

        // Row 0 is the newer draft, so the rename should land in the newer folder's
        // configuration.json.
        openMenu(activity, 0);
        activity.videoCachePopupWindow.rename.performClick();
        confirmInput("renamed");
        ShadowLooper.idleMainLooper();
        // The new name is checked on disk first, then in the list once it has reloaded.
        VideoCacheConfiguration saved = JSON.parseObject(
                FileUtil.readVideoCache(newer.getPath() + "/configuration.json"), VideoCacheConfiguration.class);
        assertEquals("renamed", saved.getCustomName());
        settle(activity, 2);
        assertEquals("renamed", name(activity, 0));

        // Renaming does not change the order, so row 1 is still the older draft, and only its
        // folder should disappear.
        openMenu(activity, 1);
        activity.videoCachePopupWindow.delete.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        settle(activity, 1);
        assertEquals("renamed", name(activity, 0));
    }

    /** The rename dialog as the user fills it in. */
    private static void confirmInput(String text) {
        // Takes the most recent dialog, which is the rename input the popup just opened. The
        // asserts require it to be showing before confirm and closed after.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input_text_dialog_et)).setText(text);
        dialog.findViewById(R.id.input_text_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    @After
    public void forgetOpenedDraft() {
        // The editor keeps the opened draft in static fields. Clearing them by reflection stops
        // one test's draft from reaching the next.
        ReflectionHelpers.setStaticField(VideoOperateActivity.class, "recordPlayerOperation", null);
        ReflectionHelpers.setStaticField(VideoOperateActivity.class, "cacheConfiguration", null);
    }

    @Test
    public void plusStartsTheFirstPickAndADraftOpensInTheEditor() throws Exception {
        File saved = draft("mine", System.currentTimeMillis());
        ActivityController<EditVideoMainActivity> controller = Robolectric.buildActivity(EditVideoMainActivity.class).setup();
        EditVideoMainActivity activity = controller.get();
        settle(activity, 1);

        activity.findViewById(R.id.video_edit_entry).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditSelectorResActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("first", false));
        // Pausing and resuming mimics leaving for the picker and coming back before the draft row
        // is tapped.
        controller.pause().resume();

        activity.videoCacheList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_cache_list_item_rl).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoOperateActivity.class.getName(), editor.getComponent().getClassName());
        // The draft handed to the editor is read back from its static field and must point at the
        // folder written above.
        VideoCacheConfiguration opened = ReflectionHelpers.getStaticField(VideoOperateActivity.class, "cacheConfiguration");
        assertEquals(saved.getPath(), opened.getJsonFileDir());
    }

    @Test
    public void managerDeletesEveryCheckedDraft() throws Exception {
        long now = System.currentTimeMillis();
        // Saved 2 h ago, 1 h ago and now, so newest-first rows 0, 1 and 2 are third, second and
        // first.
        File first = draft("first", now - 7_200_000);
        File second = draft("second", now - 3_600_000);
        File third = draft("third", now);
        EditVideoMainActivity activity = Robolectric.buildActivity(EditVideoMainActivity.class).setup().get();
        settle(activity, 3);

        activity.findViewById(R.id.video_cache_manage_ll).performClick();
        settle(activity, 3);
        // Checks rows 0 and 2, that is third and first, and leaves second unchecked as the one
        // survivor.
        openMenu(activity, 0);
        openMenu(activity, 2);
        activity.videoCachePopupWindow.manageDelete.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(third.exists());
        assertFalse(first.exists());
        assertTrue(second.exists());
        settle(activity, 1);
        assertEquals("second", name(activity, 0));
    }
}
