/*
 * Drives the video editor end to end under Robolectric and checks what each screen action does to
 * the edited project. setUp copies a one-second 64x48 video and a 40x30 picture into place and
 * registers both in a MediaStore provider, so the picker screen lists them. openEditor goes from
 * the picker into the editor, hands the player a surface and waits until the clips and their
 * thumbnail strips are loaded. Tests then open menu rows through row(), move seek bars through
 * drag() and poll with await(), which idles the main looper so work posted back from other threads
 * can land. The shared `opened` controller lets tearDown destroy whichever editor is open.
 */
package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.TextInfo;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.LocalMediaLoaderTest;
import com.alibaba.fastjson.JSON;
import com.bridatix.editvideo.manager.ConnectLayer;
import com.bridatix.editvideo.manager.RecordPlayerOperation;
import com.bridatix.editvideo.util.VideoCacheConfiguration;
import com.bridatix.editvideo.manager.TotalLayer;
import com.bridatix.editvideo.presenter.EditVideoPresenter;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Every test runs on Robolectric's runner with native graphics mode, so Android's real drawing
 * code runs instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoOperateActivityTest {

    /**
     * The copied video; tests compare clip paths against its path.
     */
    private File video;
    /**
     * The copied picture; with no video picked it is the only clip, and the tests treat it as
     * three seconds long.
     */
    private File picture;
    /**
     * Controller of the editor currently open: openEditor sets it, the draft test swaps in the
     * reopened editor, and tearDown ends it.
     */
    private org.robolectric.android.controller.ActivityController<VideoOperateActivity> opened;

    /** Stops the editor's player thread, which would go on into the next test. */
    @org.junit.After
    public void tearDown() {
        // Stays null when a test never opens an editor, as in the recorder test, so teardown has
        // nothing to end.
        if (opened != null) {
            // Goes through pause, stop and destroy in the order Android would use to close the
            // screen.
            opened.pause().stop().destroy();
        }
    }

    /**
     * Runs before each test, so every test starts with a fresh provider and freshly copied media.
     */
    @Before
    public void setUp() throws Exception {
        // Without these grants the picker's media query would be refused and its grids would stay
        // empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the test provider under MediaStore's authority, so the inserts below and the
        // picker's queries both reach it.
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        // Clears any items the loader still counts as selected or added, so picks from an earlier
        // test do not carry into this one.
        LocalMediaLoader.getInstance(RuntimeEnvironment.getApplication()).cancelAllSelectedOrAdded();
        video = VideoEditSelectorResActivityTest.copy("media/video.mp4", "video.mp4");
        picture = VideoEditSelectorResActivityTest.copy("media/pic.png", "pic.png");
        // Duration is in milliseconds: 1000 here is the one second that the first test expects
        // back as about 1_000_000 µs.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 64, 48, 1000);
        // A picture gets duration 0; the editor decides a picture clip's length itself.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture, 40, 30, 0);
    }

    /**
     * Builds one MediaStore row from the file and the given size and duration, then inserts it
     * through the content resolver.
     */
    private static void insert(Uri table, File file, int width, int height, long duration) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        // A fixed modification time keeps the row's content the same on every run.
        values.put("date_modified", 1);
        values.put("width", width);
        values.put("height", height);
        values.put("duration", duration);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * Polls the condition up to 1000 times with 10 ms sleeps, about ten seconds in all, and fails
     * the test if it never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checked once before any sleep, so a condition that already holds returns at once without
        // idling the looper.
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            // Runs the main-thread tasks queued while sleeping, such as results the editor's
            // worker threads post back.
            ShadowLooper.idleMainLooper();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * Returns the item view at the adapter position once the list has bound one, laying the list
     * out at a 1080x1920 screen size.
     */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        await(() -> {
            // Measured and laid out again on every poll because the adapter may only get its data
            // after a worker finishes, and a RecyclerView binds view holders only during a layout
            // pass.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Cannot be null here, since await only returns once this lookup succeeded.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** New project: the picker (first=true) hands the checked items to the editor, which loads them. */
    private VideoOperateActivity openEditor(boolean withVideo) throws Exception {
        // first=true starts a new project, so the picker's next button opens the editor rather
        // than answering a caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorResActivity.class).putExtra("first", true);
        // setup() takes the picker through create, start and resume, so its grids load.
        VideoEditSelectorResActivity picker = Robolectric.buildActivity(VideoEditSelectorResActivity.class, intent).setup().get();
        if (withVideo) {
            // Checked first so the video becomes clip 0 and the picture clip 1.
            row(picker.findViewById(R.id.video_edit_selector_rv_video), 0).findViewById(R.id.selected_circle_view).performClick();
        }
        row(picker.findViewById(R.id.video_edit_selector_rv_pic), 0).findViewById(R.id.selected_circle_view).performClick();
        // The next button hands the checked items to the editor in the intent it starts.
        picker.findViewById(R.id.video_edit_selector_tv_next).performClick();
        // Takes the started intent off the shadow's queue so it can be used to build the editor.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoOperateActivity.class.getName(), next.getComponent().getClassName());

        // Kept in the field so tearDown can close this editor.
        opened = Robolectric.buildActivity(VideoOperateActivity.class, next).setup();
        VideoOperateActivity editor = opened.get();
        // The player's first child is expected to be its TextureView; the cast fails otherwise.
        TextureView surface = (TextureView) editor.editPlayer.getChildAt(0);
        // Calls the surface listener by hand with a 720x1280 surface texture, as the view would
        // when its surface appears.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // A fixed second of real time passes before polling begins.
        Thread.sleep(1000);
        int clips = withVideo ? 2 : 1;
        // Waits for both the presenter's clips and the thumbnail strips, because later taps on
        // strips and handles need the strips to exist; two with the video, one without.
        await(() -> editor.getPresenter().getConnectLayersSize() == clips && editor.thumbnailsManager.getThumbnailStrips().size() == clips);
        return editor;
    }

    /**
     * Polls until an activity of the given class has been started and returns the last such intent
     * found.
     */
    private static Intent nextStarted(VideoOperateActivity editor, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent started;
            // Each call removes the intent it returns, so the loop drains the queue and other
            // screens' intents are dropped.
            while ((started = shadowOf(editor).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are skipped rather than dereferenced.
                if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lays the bar out 1000 px wide, so an x position reads as thousandths of its length, and
     * sends down, move and up at the vertical middle.
     */
    private static void drag(IndicatorSeekBar bar, float fromX, float toX) {
        bar.layout(0, 0, 1000, 60);
        long t = SystemClock.uptimeMillis();
        // Events are 10 ms apart and share one down time, so the bar sees them as one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 30, 0));
    }

    @Test
    public void newProjectLoadsTheVideoAndThePictureAsClips() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        EditVideoPresenter presenter = editor.getPresenter();
        assertEquals(video.getPath(), presenter.getConnectLayerByIndex(0).getPath());
        assertEquals(picture.getPath(), presenter.getConnectLayerByIndex(1).getPath());
        // Presenter durations are in microseconds; the one-second video may come back up to 50 ms
        // off.
        assertEquals(1_000_000, presenter.getDuration(0), 50_000);
        // The picture clip's length is exact, with no delta allowed.
        assertEquals(3_000_000, presenter.getDuration(1));
    }

    @Test
    public void filterAndAdjustOfTheClipMenuReachTheClip() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        // Row 0 of the main menu opens the clip menu, whose row 2 opens the filter dialog.
        row(editor.rvVideoOperate, 0).performClick();
        row(editor.rvClip, 2).performClick();
        row(editor.filterDialog.findViewById(R.id.filter_dialog_rv), 3).performClick();
        editor.filterDialog.findViewById(R.id.iv_confirm).performClick();
        // Confirming keeps the chosen row's position, here 3, on the clip.
        assertEquals(3, clip.getFilterPosition());

        // Row 3 of the clip menu opens the adjust dialog; dragging its bar from near the left to
        // 900 must move brightness by more than 0.01.
        row(editor.rvClip, 3).performClick();
        float before = clip.getLsoConcatVideoLayer().getBrightnessPercent2X();
        drag(editor.videoAdjustDialog.findViewById(R.id.seek_bar_filter), 10, 900);
        assertNotEquals(before, clip.getLsoConcatVideoLayer().getBrightnessPercent2X(), 0.01f);
    }

    @Test
    public void exportCompletesAndOpensThePlayerOnTheFile() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        editor.exportTv.performClick();
        // Choosing 720 starts the export; the player screen is only started once it completes.
        editor.exportPopupWindow.btn720.performClick();
        Intent player = nextStarted(editor, EditVideoPlayerActivity.class);
        // under Robolectric the codec gives no input surface and the muxer writes raw samples, so the
        // engine's file is checked where it puts it; the draft is saved on completion
        File exported = new File(player.getStringExtra("videopath"));
        // The player screen gets the exported file's path under the extra "videopath".
        assertTrue(exported.isFile() && exported.getName().endsWith(".mp4"));
        // The file is looked for in the engine's box_temp folder.
        assertEquals("box_temp", exported.getParentFile().getName());
        File drafts = new File(FileUtil.getVideoCachePath(editor));
        // Saving the draft happens on completion, so the drafts folder is polled until it holds
        // exactly one entry.
        await(() -> drafts.listFiles() != null && drafts.listFiles().length == 1);
    }

    @Test
    public void quittingSavesADraftOfTheProject() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // The finish icon opens the quit popup; its confirm button saves and closes.
        editor.finishIv.performClick();
        editor.quitEditPopupWindow.quit_confirm.performClick();
        File drafts = new File(FileUtil.getVideoCachePath(editor));
        // Waits for the screen to finish and for the single draft folder to hold its
        // configuration.json.
        await(() -> editor.isFinishing() && drafts.listFiles() != null && drafts.listFiles().length == 1
                && new File(drafts.listFiles()[0], "configuration.json").exists());
        // The draft's configuration points through its json path to a second file that holds the
        // recorded operations.
        VideoCacheConfiguration draft = JSON.parseObject(FileUtil.readVideoCache(
                new File(drafts.listFiles()[0], "configuration.json").getPath()), VideoCacheConfiguration.class);
        RecordPlayerOperation saved = JSON.parseObject(FileUtil.readVideoCache(draft.getJsonPath()), RecordPlayerOperation.class);
        // Only the picture was loaded, so the saved operations hold one layer, with the picture's
        // path.
        assertEquals(1, saved.getLayerOperations().size());
        assertEquals(picture.getPath(), saved.getLayerOperations().get(0).getPath());
    }

    @Test
    public void subtitleAddsATextLayerThatTheStylePanelRecolours() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 1 of the main menu opens the subtitle popup.
        row(editor.rvVideoOperate, 1).performClick();
        editor.subtitlePopupWindow.getContentView().findViewById(R.id.create_subtitle_ll).performClick();
        // The text input shows as a dialog, so it is the latest dialog Robolectric saw.
        Dialog input = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) input.findViewById(android.R.id.content);
        // The first EditText found under the dialog's content takes the text.
        EditText text = find(content, EditText.class, null);
        text.setText("你好");
        // The confirm button is found by its label from the app's strings.
        find(content, Button.class, editor.getString(R.string.jianying_confirm)).performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);

        TotalLayer layer = editor.getPresenter().getAddedLayersByIndex(0);
        // The text layer keeps its TextInfo as the engine layer's user object; the colour check
        // below reads the same object.
        TextInfo info = (TextInfo) layer.getLsoLayer().getUserObject();
        assertEquals("你好", info.getContent());
        // The colour title switches the style panel to its colour swatches.
        editor.textColorTitle.performClick();
        row(editor.fontColorsList, 3).findViewById(R.id.text_style_recyclerview_item_color).performClick();
        // row 0 is the "none" swatch, so row 3 is the third colour
        assertEquals(LocalMediaLoader.colors[2], info.getTextColor());
    }

    @Test
    public void draggingTheClipsRightHandleTrimsItsEnd() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        // The picture clip starts uncut at three seconds: 3_000_000 µs.
        assertEquals(3_000_000, clip.getCutEndTimeUs());
        row(editor.rvVideoOperate, 0).performClick();
        // the handle sits just right of the selected strip; a second is PERBITMAP_SIZE (192) px
        RectF strip = editor.thumbnailsManager.getThumbnailStripByIndex(0).getThumbnailDstRectF();
        // Two pixels right of the strip's right edge lands on the end handle.
        float x = strip.right + 2;
        long t = SystemClock.uptimeMillis();
        editor.thumbnailsView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, strip.centerY(), 0));
        // Moving 192 px left takes one second off the end: 3_000_000 − 1_000_000 = 2_000_000 µs.
        editor.thumbnailsView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 192, strip.centerY(), 0));
        editor.thumbnailsView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 192, strip.centerY(), 0));
        // The start is untouched by an end-handle drag.
        assertEquals(0, clip.getCutStarTimeUs());
        assertEquals(2_000_000, clip.getCutEndTimeUs());
    }

    @Test
    public void backgroundBlurFollowsTheBarAndAddingAPictureOpensThePicker() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        // Row 9 of the main menu opens the background dialog.
        row(editor.rvVideoOperate, 9).performClick();
        drag(editor.backgroundDialog.indicatorSeekBar, 10, 500);
        // Dragging to x=500 of the 1000 px bar reads as blur level 0.5.
        assertEquals(0.5f, clip.getBackgroundBlurLevel(), 0.01f);
        // Row 1 of the background list starts the picker for a result instead of changing the
        // clip.
        row(editor.backgroundDialog.findViewById(R.id.background_dialog_rv), 1).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker is asked for one item and told the result code 2002 through its extras.
        assertEquals(2002, picker.getIntExtra("result_code", 0));
        assertEquals(1, picker.getIntExtra("max_count", 0));
    }

    @Test
    public void croppingToASquareKeepsTheCentredSquareOfTheClip() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 10 of the clip menu opens the crop popup.
        row(editor.rvClip, 10).performClick();
        View crop = editor.cropPopupWindow.getContentView();
        crop.findViewById(R.id.crop_ratio_1_1).performClick();
        crop.findViewById(R.id.crop_iv_confirm).performClick();
        // the 40x30 picture: a 30x30 square, 5 px in from the left
        assertTrue(clip.isHasCropped());
        // 5 px off 40 px is 0.125 of the width; the crop values are fractions of the picture.
        assertEquals(0.125f, clip.getCropLeft(), 1e-4f);
        assertEquals(0f, clip.getCropTop(), 1e-4f);
        // 30 of 40 px is 0.75 of the width, and the full height is kept, hence 1 for height.
        assertEquals(0.75f, clip.getCropWidth(), 1e-4f);
        assertEquals(1f, clip.getCropHeight(), 1e-4f);
    }

    @Test
    public void clipMenuRotatesMirrorsAndMattesTheClip() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        com.lansosdk.box.LSOLayer layer = editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer();
        row(editor.rvVideoOperate, 0).performClick();
        // Row 12 of the clip menu turns the clip by 90 degrees.
        row(editor.rvClip, 12).performClick();
        assertEquals(90f, layer.getRotation(), 0.01f);
        // Row 13 flips mirroring on each tap, so two taps restore it.
        row(editor.rvClip, 13).performClick();
        assertTrue(layer.isMirrorX());
        row(editor.rvClip, 13).performClick();
        assertFalse(layer.isMirrorX());
        // Row 0 flips green matting the same way.
        row(editor.rvClip, 0).performClick();
        assertTrue(layer.isGreenMatting());
        row(editor.rvClip, 0).performClick();
        assertFalse(layer.isGreenMatting());
    }

    @Test
    public void opacityBarSetsTheClipsOpacity() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 7 of the clip menu opens the opacity dialog; x=500 of 1000 reads as 0.5.
        row(editor.rvClip, 7).performClick();
        drag(editor.videoNoTransparentDialog.seekBarSpeed, 10, 500);
        assertEquals(0.5f, clip.getLsoConcatVideoLayer().getOpacityPercent(), 0.01f);
    }

    @Test
    public void saveFrameKeysTheClipAtThePlayhead() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        row(editor.rvVideoOperate, 0).performClick();
        // Saving a frame adds one key frame time point to the selected clip.
        editor.saveFrame.performClick();
        assertEquals(1, clip.getKeyFrameTimePoints().size());
        // the playhead stands on it: "删除帧" shows and takes it away
        await(() -> editor.deleteFrame.getVisibility() == View.VISIBLE);
        editor.deleteFrame.performClick();
        assertEquals(0, clip.getKeyFrameTimePoints().size());
    }

    /** Answers the picker the editor started with the first row of the given grid checked. */
    private static void pick(VideoOperateActivity editor, int grid) throws Exception {
        // Takes the for-result request the editor made, runs a picker built from that intent,
        // ticks the first row of the grid and feeds the picker's result back to the editor as if
        // it had finished.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        VideoEditSelectorResActivity picker = Robolectric.buildActivity(VideoEditSelectorResActivity.class, asked.intent).setup().get();
        row(picker.findViewById(grid), 0).findViewById(R.id.selected_circle_view).performClick();
        picker.findViewById(R.id.video_edit_selector_tv_next).performClick();
        // receiveResult needs the original intent so the editor gets the request it asked with.
        shadowOf(editor).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void watermarkAddsTheChosenPictureAsALayer() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 5 of the main menu asks the picker for a watermark image.
        row(editor.rvVideoOperate, 5).performClick();
        pick(editor, R.id.video_edit_selector_rv_pic);
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertEquals(picture.getPath(), editor.getPresenter().getAddedLayersByIndex(0).getPath());
    }

    @Test
    public void stickerAddsALayer() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 3 opens the sticker dialog; tapping the first sticker's image adds it as a layer.
        row(editor.rvVideoOperate, 3).performClick();
        row(editor.stickerDialog.findViewById(R.id.rv_content), 0).findViewById(R.id.show_img).performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
    }

    @Test
    public void ratioSquareMakesTheCompositionSquare() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 8 opens the ratio dialog; after 1:1 the composition is polled until its width and
        // height match.
        row(editor.rvVideoOperate, 8).performClick();
        editor.videoSizeRatioDialog.findViewById(R.id.video_size_1_1).performClick();
        await(() -> editor.editPlayer.getCompWidth() == editor.editPlayer.getCompHeight());
    }

    /**
     * Depth-first search under the group for the first view of the type whose text equals the
     * given text, or the first of the type when the text is null; returns null when nothing
     * matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The TextView cast is only reached when text is non-null, so types that are not
            // TextViews can only be searched for with a null text.
            if (type.isInstance(child) && (text == null || text.equals(((TextView) child).getText().toString()))) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void beautyBarSetsTheClipsBeautyLevel() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 6 of the clip menu opens the beauty dialog; dragging to 900 must take the level
        // above 0.5.
        row(editor.rvClip, 6).performClick();
        drag(editor.videoBeautyDialog.seekBarSpeed, 10, 900);
        assertTrue(editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer().getBeautyLevel() > 0.5f);
    }

    @Test
    public void addingAPictureAppendsAClip() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // The add icon asks the picker for media, and the picked picture joins as a second clip.
        editor.addVideoIcon.performClick();
        pick(editor, R.id.video_edit_selector_rv_pic);
        await(() -> editor.getPresenter().getConnectLayersSize() == 2);
        assertEquals(picture.getPath(), editor.getPresenter().getConnectLayerByIndex(1).getPath());
    }

    @Test
    public void specialEffectIsKeptOnConfirm() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 4 opens special effects; the first effect is kept as a layer whose path ends in
        // .json.
        row(editor.rvVideoOperate, 4).performClick();
        row(editor.specialEffectsDialog.findViewById(R.id.special_effect_content), 0).findViewById(R.id.animation_icon).performClick();
        editor.specialEffectsDialog.findViewById(R.id.special_effect_iv_confirm).performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertTrue(editor.getPresenter().getAddedLayersByIndex(0).getPath().endsWith(".json"));
    }

    @Test
    public void soundEffectAddsAnAudioLayer() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 2 opens the audio menu, whose sound effects list adds the first sound as an audio
        // layer.
        row(editor.rvVideoOperate, 2).performClick();
        editor.soundEffectsLL.performClick();
        row(editor.soundEffectsPopupWindow.getContentView().findViewById(R.id.sound_effect_content), 0).findViewById(R.id.sound_effect_item_add).performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertTrue(editor.getPresenter().getAddedLayersByIndex(0).getLsoAudioLayer() != null);
    }

    @Test
    public void transitionJoinsTheClipToTheNext() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // A second clip is added first so there is a join after clip 0 to put a transition on.
        editor.addVideoIcon.performClick();
        pick(editor, R.id.video_edit_selector_rv_pic);
        await(() -> editor.getPresenter().getConnectLayersSize() == 2 && editor.thumbnailsManager.getThumbnailStrips().size() == 2);
        editor.thumbnailsManager.clickTransition(0);
        View window = editor.transitionPopupWindow.getContentView();
        // The duration bar is set before a transition is chosen; any length above zero passes.
        drag(window.findViewById(R.id.transition_duration_seekbar), 10, 500);
        row(window.findViewById(R.id.rv_trans_anim), 1).findViewById(R.id.transition_dialog_item_rl).performClick();
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        // Tapping row 1 of the transition list stores index 1 on the clip before the join.
        assertEquals(1, clip.getTransitionPathIndex());
        assertTrue(clip.getTransitionDurationUs() > 0);
        // the engine keeps the transition, and the next clip's span on the timeline gives way to it
        com.lansosdk.box.LSOLayer first = clip.getLsoConcatVideoLayer();
        // The transition starts inside the first clip's shown span.
        assertTrue(first.getTransitionStartTimeOfComp() < first.getDisplayDurationUs());
        // The second picture clip's span on the timeline becomes shorter than its full three
        // seconds.
        await(() -> editor.getPresenter().getDuration(1) < 3_000_000);
    }

    @Test
    public void clipAnimationsGoInOutAndAsAGroup() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        ConnectLayer clip = editor.getPresenter().getConnectLayerByIndex(0);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 11 of the clip menu opens the animation popup, which offers in, out and group
        // animations.
        row(editor.rvClip, 11).performClick();
        View[] kinds = {editor.animationPopupwindow.animation_in, editor.animationPopupwindow.animation_out, editor.animationPopupwindow.animation_group};
        for (View kind : kinds) {
            kind.performClick();
            // Each kind opens the add list, where row 1 is taken; the in and out slots hold one
            // animation each and the group collects a list.
            row(editor.animationAddPopupWindow.getContentView().findViewById(R.id.animation_add_reyclerview), 1).findViewById(R.id.animation_icon).performClick();
        }
        assertTrue(clip.getLsoAnimationIn() != null && clip.getLsoAnimationOut() != null);
        assertEquals(1, clip.getLsoAnimationGroup().size());
    }

    @Test
    public void musicFromTheAudioPickerAddsAnAudioLayer() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 2).performClick();
        editor.musicLL.performClick();
        // The music entry starts the audio picker for a result; its first row's confirm button
        // answers it.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        VideoEditSelectorAudioResActivity songs = Robolectric.buildActivity(VideoEditSelectorAudioResActivity.class, asked.intent).setup().get();
        row(songs.findViewById(R.id.video_edit_selector_rv_audio), 0).findViewById(R.id.selector_tv_confirm).performClick();
        // The result is sent with no intent, so the editor has only the result code to go on.
        shadowOf(editor).receiveResult(asked.intent, shadowOf(songs).getResultCode(), null);
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertTrue(editor.getPresenter().getAddedLayersByIndex(0).getLsoAudioLayer() != null);
    }

    @Test
    public void replacingTheClipPutsTheChosenVideoInItsPlace() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 1 of the clip menu replaces the selected clip with the picked video; the clip count
        // stays at one.
        row(editor.rvClip, 1).performClick();
        pick(editor, R.id.video_edit_selector_rv_video);
        await(() -> video.getPath().equals(editor.getPresenter().getConnectLayerByIndex(0).getPath()));
        assertEquals(1, editor.getPresenter().getConnectLayersSize());
    }

    @Test
    public void voiceOverRecordedWhileHeldIsAddedAsAnAudioLayer() throws Exception {
        // The recorder needs this permission in addition to the storage grants made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 2).performClick();
        editor.soundRecordingLL.performClick();
        View window = editor.voiceRecordingPopupWindow.getContentView();
        View hold = window.findViewById(R.id.voice_recording_start_im);
        // A long click starts recording; the ACTION_UP after half a second stops it.
        hold.performLongClick();
        Thread.sleep(500);
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        window.findViewById(R.id.voice_recording_iv_confirm).performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertTrue(editor.getPresenter().getAddedLayersByIndex(0).getLsoAudioLayer() != null);
    }

    @Test
    public void aSecondRecordingOnTheSameRecorderGetsItsOwnFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recorder is used directly here, with no editor opened.
        com.lansosdk.box.LSOAudioRecorder recorder = new com.lansosdk.box.LSOAudioRecorder();
        recorder.start();
        String first = recorder.stop();
        recorder.start();
        // Each start and stop pair must leave its own file, so the second path must differ from
        // the first.
        String second = recorder.stop();
        assertTrue(new File(first).exists() && new File(second).exists());
        assertNotEquals(first, second);
    }

    @Test
    public void mosaicPanelLocksTheLayersUntilItIsConfirmed() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        com.lansosdk.box.LSOLayer layer = editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer();
        // Row 6 opens the mosaic panel, which turns off touch on the clip layer and shows the
        // mosaic view until it is confirmed.
        row(editor.rvVideoOperate, 6).performClick();
        assertFalse(layer.getTouchEnable());
        assertEquals(View.VISIBLE, editor.mosaicView.getVisibility());
        editor.mosaicPopupWindow.getContentView().findViewById(R.id.iv_confirm).performClick();
        assertTrue(layer.getTouchEnable());
        assertEquals(View.GONE, editor.mosaicView.getVisibility());
    }

    @Test
    public void normalSpeedConfirmedSpeedsUpTheVideoClip() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 4 of the clip menu opens the speed popup; "normal" then opens an adjust popup, the
        // latest one Robolectric saw.
        row(editor.rvClip, 4).performClick();
        editor.variableSpeedPopupwindow.variableSpeedNormal.performClick();
        View adjust = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drag(adjust.findViewById(R.id.variable_speed_adjust_seek_bar), 10, 500);
        adjust.findViewById(R.id.variable_speed_adjust_iv_confirm).performClick();
        // x=500 on the bar reads as speed 2, which halves the one-second video: 1_000_000 / 2 =
        // 500_000 µs, within 25 ms.
        assertEquals(2f, editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer().getVideoSpeed(), 0.01f);
        assertEquals(500_000, editor.getPresenter().getDuration(0), 25_000);
    }

    @Test
    public void volumeBarSetsTheClipsVolumeAndCloseRestoresIt() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        com.lansosdk.box.LSOLayer layer = editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer();
        row(editor.rvVideoOperate, 0).performClick();
        // Row 5 opens the volume dialog; a drag to x=250 of the 1000 px bar reads as volume 0.5.
        row(editor.rvClip, 5).performClick();
        drag(editor.volumeDialog.seekBarSpeed, 10, 250);
        assertEquals(0.5f, layer.getAudioVolume(), 0.01f);
        // Closing with the X puts the volume back to 1 instead of keeping the bar's value.
        editor.volumeDialog.iv_close.performClick();
        assertEquals(1f, layer.getAudioVolume(), 0.01f);
    }

    @Test
    public void reverseTogglesTheVideoClip() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        com.lansosdk.box.LSOLayer layer = editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer();
        row(editor.rvVideoOperate, 0).performClick();
        // Row 9 flips reverse; the flag is polled because it may change only after the engine has
        // done its work.
        row(editor.rvClip, 9).performClick();
        await(layer::isVideoReverse);
        row(editor.rvClip, 9).performClick();
        await(() -> !layer.isVideoReverse());
    }

    @Test
    public void pictureInPictureAddsTheChosenVideoOverTheClips() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // Row 7 adds the picked video as a layer over the clips, tagged "pip" on its engine layer.
        row(editor.rvVideoOperate, 7).performClick();
        pick(editor, R.id.video_edit_selector_rv_video);
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        assertEquals(video.getPath(), editor.getPresenter().getAddedLayersByIndex(0).getPath());
        assertEquals("pip", editor.getPresenter().getAddedLayersByIndex(0).getLsoLayer().getTag());
    }

    @Test
    public void playPausesOnTheSecondTapAndScrollingTheTimelineSeeks() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        // The play button flips between playing and paused; each state is polled.
        editor.vPlay.performClick();
        await(editor.editPlayer::isPlaying);
        editor.vPlay.performClick();
        await(() -> !editor.editPlayer.isPlaying());
        com.bridatix.editvideo.timeview.CustomHorizontalScrollView line = editor.customHorizontalScrollView;
        View screen = editor.getWindow().getDecorView();
        // The whole window is laid out at 1080x1920 so the timeline's scroll range is known.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // Scrolling halfway between the least and greatest scroll distance seeks to the middle of
        // the three-second picture project: 1_500_000 µs, within 0.1 s.
        line.setScrollX((int) ((line.getMinScrollDistance() + line.getMaxScrollDistance()) / 2));
        await(() -> Math.abs(editor.editPlayer.getCurrentTimeUs() - 1_500_000) < 100_000);
    }

    @Test
    public void deleteRemovesTheClipButNotTheLastOne() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 8 of the clip menu deletes the selected clip, the video, leaving the picture.
        row(editor.rvClip, 8).performClick();
        await(() -> editor.getPresenter().getConnectLayersSize() == 1 && editor.thumbnailsManager.getThumbnailStrips().size() == 1);
        assertEquals(picture.getPath(), editor.getPresenter().getConnectLayerByIndex(0).getPath());
        // the project is as long as the clip left
        long left = editor.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer().getDisplayDurationUs();
        // The player's total length is polled until it equals the display duration of the only
        // clip left.
        await(() -> editor.editPlayer.getDurationUs() == left);
        row(editor.rvVideoOperate, 0).performClick();
        row(editor.rvClip, 8).performClick();
        // A second delete is refused while only one clip remains.
        assertEquals(1, editor.getPresenter().getConnectLayersSize());
    }

    /** A draft of a project that starts with a video reopens with what was done to the video. */
    @Test
    public void aVideoProjectsDraftReopensWithItsOperations() throws Exception {
        VideoOperateActivity editor = openEditor(true);
        row(editor.rvVideoOperate, 0).performClick();
        // Row 12 turns the video clip by 90 degrees, which the reopened draft must still show.
        row(editor.rvClip, 12).performClick();
        // the video's strip gets its thumbnail, one a second it shows; the draft's cover is the first
        await(() -> editor.thumbnailsManager.getThumbnailStrips().get(0).getThumbnail().size() == 1);
        editor.finishIv.performClick();
        editor.quitEditPopupWindow.quit_confirm.performClick();
        File drafts = new File(FileUtil.getVideoCachePath(editor));
        await(() -> drafts.listFiles() != null && drafts.listFiles().length == 1
                && new File(drafts.listFiles()[0], "configuration.json").exists());
        // The first editor is ended before the draft is reopened; the field is then pointed at the
        // new controller for tearDown.
        opened.pause().stop().destroy();

        // Starting from the draft's configuration, loadRecordedVideo starts the editor screen,
        // whose intent the shadow then gives back.
        VideoOperateActivity.loadRecordedVideo(editor, JSON.parseObject(FileUtil.readVideoCache(
                new File(drafts.listFiles()[0], "configuration.json").getPath()), VideoCacheConfiguration.class));
        opened = Robolectric.buildActivity(VideoOperateActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        VideoOperateActivity reopened = opened.get();
        ((TextureView) reopened.editPlayer.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        await(() -> reopened.getPresenter().getConnectLayersSize() == 2
                && reopened.getPresenter().getConnectLayerByIndex(0).getLsoConcatVideoLayer().getRotation() == 90f);
        assertEquals(video.getPath(), reopened.getPresenter().getConnectLayerByIndex(0).getPath());
    }

    /** An added layer's line opens its menu: flip the watermark, then delete it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void anAddedLayersLineOpensItsMenuToFlipAndDelete() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 5).performClick();
        pick(editor, R.id.video_edit_selector_rv_pic);
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        com.lansosdk.box.LSOLayer mark = editor.getPresenter().getAddedLayersByIndex(0).getLsoLayer();
        // the new watermark is selected with its menu open; a tap on its line closes it, the next opens it
        assertTrue(editor.submenuPopupWindow.isShowing());
        // The first time line's body is where the watermark's line sits; its centre is tapped
        // below.
        RectF line = editor.timeLinesManager.getTimeLine(0).getBody();
        // The first tap closes the open menu and the second opens it again, so the expected state
        // alternates false then true.
        for (boolean open : new boolean[] {false, true}) {
            long t = SystemClock.uptimeMillis();
            editor.timeLineView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, line.centerX(), line.centerY(), 0));
            editor.timeLineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, line.centerX(), line.centerY(), 0));
            assertEquals(open, editor.submenuPopupWindow.isShowing());
        }

        editor.submenuPopupWindow.getContentView().findViewById(R.id.setting_pop_video_overturn).performClick();
        // The overturn entry flips the watermark vertically only.
        assertTrue(mark.isMirrorY() && !mark.isMirrorX());
        editor.submenuPopupWindow.getContentView().findViewById(R.id.setting_pop_delete).performClick();
        // Deleting from the menu takes the layer away; the list is polled until empty.
        await(() -> editor.getPresenter().getAddedLayers().isEmpty());
    }

    /** A sound's line opens its menu, whose volume bar sets the sound's volume; X puts it back. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void aSoundsLineOpensItsVolume() throws Exception {
        VideoOperateActivity editor = openEditor(false);
        row(editor.rvVideoOperate, 2).performClick();
        editor.soundEffectsLL.performClick();
        View add = row(editor.soundEffectsPopupWindow.getContentView().findViewById(R.id.sound_effect_content), 0).findViewById(R.id.sound_effect_item_add);
        // the sound's track as the engine's decoder reads it: 0.6 s
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 600_000);
        String path = editor.soundEffectsPopupWindow.soundEffectAdapter.getData().get(0).path;
        // Registers the track for the sound's own path with 44100 × 4 bytes of sample data, so the
        // extractor finds it there.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[44100 * 4]);
        // The decoder copies each input buffer straight to its output, with 1 MiB buffers either
        // way.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        add.performClick();
        await(() -> editor.getPresenter().getAddedLayers().size() == 1);
        com.lansosdk.box.LSOAudioLayer sound = editor.getPresenter().getAddedLayersByIndex(0).getLsoAudioLayer();
        RectF line = editor.timeLinesManager.getTimeLine(0).getBody();
        long t = SystemClock.uptimeMillis();
        editor.timeLineView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, line.centerX(), line.centerY(), 0));
        editor.timeLineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, line.centerX(), line.centerY(), 0));
        assertTrue(editor.submenuPopupWindow.isShowing());

        editor.submenuPopupWindow.getContentView().findViewById(R.id.setting_pop_audio_volume).performClick();
        View volume = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A drag to x=250 of the 1000 px bar reads as volume 0.5; the close button puts it back to
        // 1.
        drag(volume.findViewById(R.id.lock_attribute_seek_bar), 10, 250);
        assertEquals(0.5f, sound.getAudioVolume(), 0.01f);
        volume.findViewById(R.id.lock_attribute_iv_close).performClick();
        assertEquals(1f, sound.getAudioVolume(), 0.01f);
    }
}
