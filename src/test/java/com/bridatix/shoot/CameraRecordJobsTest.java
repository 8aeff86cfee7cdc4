/*
 * Tests drive CameraRecordActivity under Robolectric. Each test calls launchActivity from a plain
 * host activity, takes the intent it started, and builds the screen from that intent. It then
 * fires the camera texture's surface callback by hand so the LSOCamera starts. Helpers search view
 * trees, read private fields by reflection, poll conditions while advancing the main looper, and
 * click list rows or dialog buttons. Some tests start a CatalogueServer on this machine and point
 * TCHttpURLClient at it through a system property. Tests share the fields that open sets, and
 * shootType must be assigned before open reads it.
 */
package com.bridatix.shoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lansosdk.videoeditor.LSOCamera;

import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;
import com.bridatix.common.view.StartShootView;
import com.bridatix.shoot.dialog.ShootStickerDialog;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.box.FilterNode;
import com.lansosdk.box.LSOCamLayer;
import com.lansosdk.box.LayerGroup;
import com.lansosdk.box.LSOCameraRunnable;
import com.warkiz.widget.IndicatorSeekBar;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.ArrayList;
import java.util.List;
import com.bridatix.shoot.util.ShootResourceUtil;
import catalogue.CatalogueServer;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.shoot.download.MaterialDownloader;
import com.bridatix.shoot.util.TCHttpURLClient;
import org.robolectric.shadows.ShadowToast;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The camera jobs, from CameraRecordActivity.launchActivity as the module calls it. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordJobsTest {

    static final int REQUEST_CODE = 1000;   // WnModule.REQUEST_CODE

    /**
     * Set by open; closeCamera treats a null controller as a test that never opened the screen,
     * and skips teardown for it.
     */
    ActivityController<CameraRecordActivity> controller;
    CameraRecordActivity activity;
    LSOCamera camera;

    /**
     * Passed to launchActivity as the shoot type. The default 1 gives the green-matting camera
     * that the first test checks; other tests assign 0 or 2 before calling open.
     */
    int shootType = 1;

    /**
     * Builds the screen as a caller would: it prepares shadow permissions, cameras and media,
     * launches through launchActivity, and starts the camera surface. Sets controller, activity
     * and camera, so tests must call it before touching any of them.
     */
    CameraRecordActivity open(int photoType, int isVip, String greenVideoPath) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Grants the listed permissions on the shadow application before the screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registers two shadow cameras whose facing equals their id, 0 for back and 1 for front.
        // The flip test relies on this, since it expects id 1 first and then id 0.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The shadow media player can only prepare sources it has MediaInfo for. This registers
        // the green video with a 2000 ms duration and no preparation delay.
        if (greenVideoPath != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(greenVideoPath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordActivity.launchActivity(host, shootType, photoType, isVip, greenVideoPath, REQUEST_CODE);
        // Under Robolectric the launch is only recorded, so the recorded intent is taken here and
        // carries the extras exactly as launchActivity wrote them.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(CameraRecordActivity.class, intent).setup();
        activity = controller.get();
        camera = activity.lsoCamera;
        // Robolectric never creates a real surface, so the listener on the camera view's
        // TextureView is called directly with a 360 by 640 surface. Without this call the camera
        // would not start running.
        TextureView texture = find(camera, TextureView.class);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        // Advances one second of main-looper time so that posted start-up work can run before the
        // test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Searches depth first, checking each view before its children, and returns the first view of
     * the type or null. A match on the root itself is returned at once.
     */
    public static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock forward.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one starts for a result (the permission requests aside). */
    static ShadowActivity.IntentForResult waitForStarted(Activity from) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found from one poll to the next,
        // because it can only capture effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            if (next[0] != null) {
                return true;
            }
            ShadowActivity.IntentForResult r;
            // Each call consumes one recorded start. Intents without a component are drained by
            // the empty loop body. Whatever remains, null when the queue is empty, ends this poll.
            while ((r = shadowOf(from).getNextStartedActivityForResult()) != null && r.intent.getComponent() == null) {
            }
            next[0] = r;
            return r != null;
        });
        return next[0];
    }

    /**
     * Set only by catalogue(); closeCamera stops the server and clears the property when this is
     * non-null.
     */
    CatalogueServer server;

    /** The catalogue stand-in on this machine, serving tone.mp3, with the app pointed at it. */
    File catalogue() throws Exception {
        // A fresh temporary directory serves as the media root. It is returned so that tests can
        // add more files, such as clip.mp4 or a category folder.
        File media = java.nio.file.Files.createTempDirectory("catalogue").toFile();
        java.nio.file.Files.copy(new File("src/test/resources/media/tone.mp3").toPath(), new File(media, "tone.mp3").toPath());
        // Port 0 lets the operating system choose a free port, and server.url() then reports the
        // address that was chosen.
        server = new CatalogueServer(media, 0);
        server.start();
        System.setProperty(TCHttpURLClient.SERVER_PROPERTY, server.url());
        return media;
    }

    /**
     * Runs after each test. It clears the property and stops the server first, then takes the
     * activity through pause, stop and destroy. Finally it waits for the static threadIdle flag in
     * LSOCameraRunnable, so the engine thread is idle before the next test opens a camera.
     */
    @After
    public void closeCamera() throws Exception {
        if (server != null) {
            System.clearProperty(TCHttpURLClient.SERVER_PROPERTY);
            server.stop();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
            // threadIdle is read with get(null), which means it is a static field of the engine
            // class rather than a field of any instance.
            Field idle = LSOCameraRunnable.class.getDeclaredField("threadIdle");
            idle.setAccessible(true);
            waitFor(() -> {
                try {
                    return ((AtomicBoolean) idle.get(null)).get();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    /**
     * Checks the condition once and returns at once if it already holds. Otherwise it runs up to
     * 500 rounds, each advancing 20 ms of looper time and sleeping 20 ms of real time so that
     * engine and download threads can progress. The cap is about 10 s of each, after which the
     * assertion fails with "in time".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            met = done.getAsBoolean();
        }
        assertTrue("in time", met);
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the value of the first
     * declared field with that name. A field in a subclass therefore hides one of the same name
     * above it. If no class declares the name, it throws an AssertionError carrying the name.
     */
    public static Object field(Object owner, String name) {
        try {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(name);
    }

    /**
     * Read again on every call rather than cached, so callers always see the runnable the camera
     * currently holds.
     */
    LSOCameraRunnable runnable() {
        return (LSOCameraRunnable) field(camera, "runnable");
    }

    /** Binds row pos of the list's adapter and clicks the row's clickable view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void clickRow(RecyclerView list, int pos) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created and bound outside the list's own layout, so the list needs no
        // measuring. The click reaches whatever listener the adapter set while binding that row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        View clickable = findClickable(holder.itemView);
        assertNotNull(clickable);
        clickable.performClick();
        idle();
    }

    /**
     * Returns the first view with a click listener, checking the root itself before searching its
     * children depth first, or null if none has one.
     */
    static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap in the middle of the shutter. */
    void tapShutter() {
        StartShootView shutter = activity.startShootView;
        // Draws the shutter once onto a bitmap of its own size before any touch arrives.
        // Bitmap.createBitmap throws for a zero width or height, so the shutter must already be
        // laid out.
        shutter.draw(new Canvas(Bitmap.createBitmap(shutter.getWidth(), shutter.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = shutter.getWidth() / 2f;
        float y = shutter.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same centre point make a single tap.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the shutter's response 600 ms of looper time to run before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * count is the total number of record files expected once this segment ends. The first call
     * passes 1, the second passes 2, and so on.
     */
    void recordSegment(int count) throws InterruptedException {
        tapShutter();
        waitFor(() -> camera.isRecording());
        // Lets the recording run for 300 ms of real time before it is stopped.
        Thread.sleep(300);
        // The shutter's second tap pauses only while its ring animation runs, which Robolectric's
        // animator shadow ends at once: the segment is paused the other way the screen does it,
        // by leaving it.
        controller.pause();
        controller.resume();
        // The segment counts as done only when recording has stopped and the file list holds
        // exactly count entries.
        waitFor(() -> !camera.isRecording() && camera.getRecordFiles() != null && camera.getRecordFiles().size() == count);
    }

    @Test
    public void opensTheCameraWithGreenMattingOverTheGivenVideo() throws Exception {
        // Uses the default shootType 1 and a green video path, so green matting should be on and
        // that video should become the background.
        open(0, 0, new File("src/test/resources/media/video.mp4").getAbsolutePath());
        assertTrue(camera.isRunning());
        assertTrue(camera.isGreenMatting());
        assertEquals("背景", activity.specialText.getText().toString());
        assertEquals(View.VISIBLE, activity.videoMatting_ll.getVisibility());
        assertEquals(StartShootView.MODE_SHOOT_15, activity.startShootView.getCurrentType());
        // The background layer appears asynchronously, so the test polls for it before comparing
        // its path.
        waitFor(() -> camera.getBackGroundLayer() != null);
        assertEquals(new File("src/test/resources/media/video.mp4").getAbsolutePath(),
                camera.getBackGroundLayer().getOriginalPath());
    }

    @Test
    public void photoEntryStartsOnThePhotoTabAndTheShutterOpensThePicturePreview() throws Exception {
        // photoType 1 puts the shutter on the photo tab, and isVip 1 must pass through to the
        // preview's extras unchanged.
        open(1, 1, null);
        assertEquals(StartShootView.MODE_PHOTOGRAPH, activity.startShootView.getCurrentType());
        tapShutter();
        ShadowActivity.IntentForResult started = waitForStarted(activity);
        assertEquals(PreviewPictureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2010, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("isVip", 0));
        // The captured frame travels through a static field rather than through the intent.
        assertNotNull(CameraRecordActivity.resultBitmap);
    }

    @Test
    public void recordsSegmentsDeletesTheLastAndFinishesIntoThePreview() throws Exception {
        open(0, 1, null);
        recordSegment(1);
        recordSegment(2);
        assertEquals(2, camera.getRecordFiles().size());
        // Delete opens a confirmation dialog, and the last segment is removed only after the
        // confirm button is clicked, which takes the count from 2 to 1.
        activity.recorder_delete.performClick();
        idle();
        clickDialogButton(R.string.jianying_confirm);
        assertEquals(1, camera.getRecordFiles().size());

        activity.recorder_complete.performClick();
        ShadowActivity.IntentForResult started = waitForStarted(activity);
        assertEquals(PreviewShootVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2000, started.requestCode);
        // The preview receives the file path of the finished video, and that file must exist on
        // disk.
        String path = started.intent.getStringExtra("videoPath");
        assertTrue(path, new File(path).exists());
    }

    /**
     * Looks up the resource string, then finds the TextView whose full text equals it in the most
     * recent dialog's window. Buttons are TextViews, so they match as well. The assertion message
     * names the text when nothing matches.
     */
    void clickDialogButton(int textId) {
        String text = activity.getString(textId);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View button = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        idle();
    }

    /**
     * Matches only the whole text, not part of it, and returns the first match in depth-first
     * order, or null.
     */
    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void countdownStartsTheRecordingAfterThreeSeconds() throws Exception {
        open(0, 0, null);
        activity.videoCountDown_ll.performClick();
        // After 1500 ms the countdown is showing and recording has not begun. A further 1600 ms
        // brings the total to 3100 ms, past the three seconds, after which recording starts and
        // the countdown hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, activity.count_down_tv.getVisibility());
        assertFalse(camera.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> camera.isRecording());
        assertEquals(View.GONE, activity.count_down_tv.getVisibility());
    }

    @Test
    public void flipSwitchesToTheBackCameraAndMattingTurnsOffAndOn() throws Exception {
        open(0, 0, null);
        // The screen opens the front camera, id 1, and the flip then opens id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.videoOverTurn_ll.performClick();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);

        // backGroundGroup holds one layer while matting is on. Turning matting off empties it, and
        // turning it on again restores that single layer.
        LayerGroup background = (LayerGroup) field(runnable(), "backGroundGroup");
        waitFor(() -> background.getLayers().size() == 1);
        activity.videoMatting_ll.performClick();
        assertFalse(camera.isGreenMatting());
        waitFor(() -> background.getLayers().isEmpty());
        activity.videoMatting_ll.performClick();
        assertTrue(camera.isGreenMatting());
        waitFor(() -> background.getLayers().size() == 1);
    }

    @Test
    public void beautySeekSetsTheCameraLevelAndTheEighteenFiltersApply() throws Exception {
        open(0, 0, null);
        activity.videoBeauty_ll.performClick();
        IndicatorSeekBar seek = activity.shootAttributePopupWindow.seekBar;
        // The bar is laid out 400 pixels wide, so a touch at x = 300 lands three quarters of the
        // way along and must give a beauty level above zero. The activity's copy of the level must
        // match the camera layer's within 0.01.
        seek.layout(0, 0, 400, 40);
        long now = android.os.SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 20, 0));
        float level = runnable().getCameraLayer().getBeautyLevel();
        assertTrue(level > 0);
        assertEquals(level, activity.lastBeautyLevel, 0.01f);

        activity.videoFilter_ll.performClick();
        RecyclerView list = activity.filterWindow.getContentView().findViewById(R.id.filter_list);
        assertEquals(18, list.getAdapter().getItemCount());
        LSOCamLayer layer = runnable().getCameraLayer();
        // Rows 1 to 17 are clicked in turn. Each row's filter, taken from ShootResourceUtil at the
        // same index, must become the last filter node on the camera layer.
        for (int i = 1; i < 18; i++) {
            clickRow(list, i);
            LanSongFilter chosen = ShootResourceUtil.getInstance(activity).getFilters().get(i).getFilter();
            waitFor(() -> {
                // Both lists are copied while holding the layer's lock object so the engine thread
                // cannot change them mid-copy. The pending filtersToAdd go after the applied
                // filters, so a filter that is queued but not yet applied still counts as the last
                // one.
                synchronized (field(layer, "lock")) {
                    List<FilterNode> nodes = new ArrayList<>((List<FilterNode>) field(layer, "filters"));
                    nodes.addAll((List<FilterNode>) field(layer, "filtersToAdd"));
                    return nodes.size() > 0 && nodes.get(nodes.size() - 1).filter == chosen;
                }
            });
        }
    }

    @Test
    public void flashTogglesItsIconAndAStickerGoesOnTheOverlay() throws Exception {
        open(0, 0, null);
        activity.videoFlashLight_ll.performClick();
        assertTrue(activity.flashLight);
        activity.videoFlashLight_ll.performClick();
        assertFalse(activity.flashLight);

        activity.videoSticker_ll.performClick();
        // The sticker dialog fills its content asynchronously, so the test waits for at least one
        // item before clicking the first row. That click must add exactly one sticker to the
        // overlay.
        waitFor(() -> ((ShootStickerDialog) field(activity, "stickerDialog")).mAdapterContent.getItemCount() > 0);
        RecyclerView list = ((ShootStickerDialog) field(activity, "stickerDialog")).findViewById(R.id.rv_content);
        clickRow(list, 0);
        assertEquals(1, ((List<?>) field(activity.stickerView, "stickers")).size());
    }

    @Test
    public void recommendedMusicFromTheCatalogueIsDownloadedIntoTheRecording() throws Exception {
        File media = catalogue();
        {
            // Opens the default green-matting camera and waits for its background layer before
            // choosing music.
            open(0, 0, null);
            waitFor(() -> camera.getBackGroundLayer() != null);
            activity.selectMusic.performClick();
            ShadowActivity.IntentForResult pick = waitForStarted(activity);
            assertEquals(ShootSelectorAudioResActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(1666, pick.requestCode);

            ShootSelectorAudioResActivity music = Robolectric.buildActivity(ShootSelectorAudioResActivity.class, pick.intent).setup().get();
            RecyclerView list = music.findViewById(R.id.shoot_selector_rv_audio);
            // The server offers only tone.mp3, so exactly one row is expected. Laying the list out
            // at 720 by 1280 creates its first row as a real child view, so that row's confirm
            // button can be clicked.
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            list.getChildAt(0).findViewById(R.id.selector_tv_confirm).performClick();
            assertEquals(2004, shadowOf(music).getResultCode());
            // Confirming leaves the song's address on the server in LocalMediaLoader's selections
            // and finishes the music screen with result 2004.
            assertEquals(server.url() + "/media/tone.mp3", LocalMediaLoader.getInstance(activity).getSelects().get(0).path);

            // Hands that result back to the camera screen. The download runs asynchronously, so
            // the test polls for the toast before checking the file.
            shadowOf(activity).receiveResult(pick.intent, 2004, null);
            waitFor(() -> "设置音乐成功".equals(ShadowToast.getTextOfLatestToast()));
            File mp3 = new File(activity.getExternalFilesDir(null), MaterialDownloader.ONLINE_MATERIAL_FOLDER + "/tone.mp3");
            // The copy saved under the external files folder must match the served file byte for
            // byte, and the WN log must report progress reaching 100.
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(media, "tone.mp3").toPath()), java.nio.file.Files.readAllBytes(mp3.toPath()));
            assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("WN").stream().anyMatch(l -> l.msg.endsWith("progress = 100")));
            assertEquals(1, ((List<?>) field(runnable(), "audioLayers")).size());

            // a second choice, a local video's sound, takes the song's place
            MediaEntityBean video = new MediaEntityBean();
            video.path = new File("src/test/resources/media/video.mp4").getAbsolutePath();
            LocalMediaLoader.getInstance(activity).setSelects(new ArrayList<>(java.util.Collections.singletonList(video)));
            // A second result with a local video selected still leaves one audio layer, now
            // holding the video's path.
            shadowOf(activity).receiveResult(pick.intent, 2004, null);
            List<?> layers = (List<?>) field(runnable(), "audioLayers");
            assertEquals(1, layers.size());
            assertEquals(video.path, field(layers.get(0), "filePath"));
        }
    }

    @Test
    public void musicChosenOnThePlainCameraGoesIntoTheRecording() throws Exception {
        // With shootType 0 the screen opens without green matting, so there is no background layer
        // to wait for.
        shootType = 0;   // the plain camera: no green matting, so no background
        open(0, 0, null);
        assertFalse(camera.isGreenMatting());
        activity.selectMusic.performClick();
        ShadowActivity.IntentForResult pick = waitForStarted(activity);
        MediaEntityBean video = new MediaEntityBean();
        video.path = new File("src/test/resources/media/video.mp4").getAbsolutePath();
        LocalMediaLoader.getInstance(activity).setSelects(new ArrayList<>(java.util.Collections.singletonList(video)));
        // A local file needs no download, so the toast and the audio layer are checked straight
        // after the result is handed back, without polling.
        shadowOf(activity).receiveResult(pick.intent, 2004, null);
        assertEquals("设置音乐成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) field(runnable(), "audioLayers")).size());
    }

    @Test
    public void musicExtractedFromAVideoGoesStraightIntoTheRecording() throws Exception {
        catalogue();
        open(0, 0, null);
        waitFor(() -> camera.getBackGroundLayer() != null);
        activity.selectMusic.performClick();
        ShadowActivity.IntentForResult pick = waitForStarted(activity);
        ShootSelectorAudioResActivity music = Robolectric.buildActivity(ShootSelectorAudioResActivity.class, pick.intent).setup().get();
        // The extract button starts ShootSelectorResActivity with 2003 in its result_code extra.
        music.extractMusicBtnTv.performClick();
        ShadowActivity.IntentForResult extract = waitForStarted(music);
        assertEquals(ShootSelectorResActivity.class.getName(), extract.intent.getComponent().getClassName());
        assertEquals(2003, extract.intent.getIntExtra("result_code", 0));

        // The video grid's choice (MediaStore is empty here) as ShootSelectorResActivity leaves it.
        MediaEntityBean video = new MediaEntityBean();
        video.path = new File("src/test/resources/media/video.mp4").getAbsolutePath();
        video.type = "video/mp4";
        LocalMediaLoader.getInstance(activity).setSelects(new ArrayList<>(java.util.Collections.singletonList(video)));
        // The music screen is given the 2003 result with a local video already selected. It must
        // finish with result 2004, and the camera must then add one audio layer and empty the
        // selections.
        shadowOf(music).receiveResult(extract.intent, 2003, null);
        assertTrue(music.isFinishing());
        assertEquals(2004, shadowOf(music).getResultCode());

        shadowOf(activity).receiveResult(pick.intent, 2004, null);
        assertEquals("设置音乐成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((List<?>) field(runnable(), "audioLayers")).size());
        assertTrue(LocalMediaLoader.getInstance(activity).getSelects().isEmpty());
    }

    @Test
    public void backgroundVideoFromTheCatalogueIsDownloadedAndALocalPictureIsPicked() throws Exception {
        File media = catalogue();
        // Adds clip.mp4 and clip.png to the media root so the catalogue can list the clip.
        java.nio.file.Files.copy(new File("src/test/resources/media/video.mp4").toPath(), new File(media, "clip.mp4").toPath());
        java.nio.file.Files.copy(new File("src/test/resources/media/pic.png").toPath(), new File(media, "clip.png").toPath());
        open(0, 0, null);
        File local = new File(activity.getExternalFilesDir(null), MaterialDownloader.ONLINE_MATERIAL_FOLDER + "/clip.mp4");
        // Registers the path the download will be saved to, so the shadow player can prepare the
        // local copy when the engine opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        LayerGroup background = (LayerGroup) field(runnable(), "backGroundGroup");

        activity.videoSpecial_ll.performClick();
        RecyclerView list = activity.specialWindow.getContentView().findViewById(R.id.special_list);
        // The special list is expected to hold three rows, and row 2 is the catalogue clip.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        clickRow(list, 2);
        // The engine takes the downloaded copy as its background video (its player is the host's).
        waitFor(() -> field(runnable(), "backGroundVideoLayer") != null
                && local.getPath().equals(((LSOCamLayer) field(runnable(), "backGroundVideoLayer")).getOriginalPath()));
        // Checks that the downloaded copy is the same length as the file the server sent.
        assertEquals(new File(media, "clip.mp4").length(), local.length());

        // "local" opens the gallery picker; its choice becomes the background.
        clickRow(list, 1);
        ShadowActivity.IntentForResult pick = waitForStarted(activity);
        assertEquals(VideoEditSelectorResActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker opens with request code 60000. Handing back -1, Activity.RESULT_OK, with a
        // PNG selected must replace the background with a bitmap layer and empty the selections.
        assertEquals(60000, pick.requestCode);
        MediaEntityBean picture = new MediaEntityBean();
        picture.path = new File("src/test/resources/media/pic.png").getAbsolutePath();
        picture.type = "image/png";
        LocalMediaLoader.getInstance(activity).setSelects(new ArrayList<>(java.util.Collections.singletonList(picture)));
        LSOCamLayer before = camera.getBackGroundLayer();
        shadowOf(activity).receiveResult(pick.intent, -1, null);
        assertNotSame(before, camera.getBackGroundLayer());
        assertEquals("CamBitmapLayer", camera.getBackGroundLayer().getClass().getSimpleName());
        assertTrue(LocalMediaLoader.getInstance(activity).getSelects().isEmpty());
    }

    @Test
    public void aCategoryPickedOnThePictureBackgroundCameraShowsItsVideos() throws Exception {
        File media = catalogue();
        // The server's folder named 15 holds the one video that the loaded category is expected to
        // show.
        File category = new File(media, "15");
        category.mkdir();
        java.nio.file.Files.copy(new File("src/test/resources/media/video.mp4").toPath(), new File(category, "clip.mp4").toPath());
        shootType = 2;   // pictures as background, with the background video tab beside them
        open(0, 0, null);
        activity.videoSpecial_ll.performClick();
        RecyclerView list = activity.specialWindow.getContentView().findViewById(R.id.special_list);
        // shootType 2 starts the list with a single row. Switching to the background video tab and
        // choosing a category raises the count to three.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        activity.specialWindow.getContentView().findViewById(R.id.background_mv_tv).performClick();
        activity.specialWindow.getContentView().findViewById(R.id.tv_c2).performClick();
        // cancel, local, and the category's one video
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // back on the pictures tab, the background videos' category row is hidden
        activity.specialWindow.getContentView().findViewById(R.id.background_tv).performClick();
        assertEquals(View.INVISIBLE, activity.specialWindow.getContentView().findViewById(R.id.sv_category).getVisibility());
    }

    @Test
    public void aCatalogueThatCannotBeReachedEndsTheLoadingAndTellsTheListener() throws Exception {
        catalogue();
        open(0, 0, null);
        activity.videoSpecial_ll.performClick();
        RecyclerView list = activity.specialWindow.getContentView().findViewById(R.id.special_list);
        waitFor(() -> list.getAdapter() != null);
        // Binds a free port and then closes the socket, so the address points at a port where
        // nothing is listening any more.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty(TCHttpURLClient.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();

        activity.specialWindow.getContentView().findViewById(R.id.tv_c2).performClick();
        // The loading dialog shows as soon as the category is tapped. It must close once the
        // request fails.
        android.app.Dialog loading = (android.app.Dialog) field(activity.specialWindow, "loadingUtil");
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());

        AtomicBoolean failed = new AtomicBoolean();
        // A new prepare call with the server unreachable must report the failure through the
        // listener's onError. closeCamera still stops the server that catalogue() started and
        // clears the property.
        activity.specialWindow.prepare(new com.bridatix.shoot.popup.ShootSpecialPopupWindow.OnResourceLoadListener() {
            public void onSuccess() {
            }

            public void onError() {
                failed.set(true);
            }
        });
        waitFor(failed::get);
    }
}
