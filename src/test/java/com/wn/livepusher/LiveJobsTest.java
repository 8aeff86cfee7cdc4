/*
 * Exercises the green-matting live screen end to end under Robolectric, opened through
 * WnModule.gotoCameralPushPage as the host opens it. startHost copies a sample clip into a
 * temporary folder and serves it from a local catalogue server, whose url goes under
 * TCHttpURLClient's server property. It also registers back and front cameras, a one-second media
 * player and granted permissions, and builds the host. live() builds a screen, gives its preview a
 * surface, and waits for the camera, the background layer and the background popup. The
 * controllers sit in a static list, so closeAll can destroy them after each test and free the
 * camera. The tests then drive menus, sheets, pickers and key events, and check camera layers,
 * stored settings and the results handed to the host.
 */
package com.wn.livepusher;

import static com.bridatix.shoot.CameraRecordJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.bridatix.shoot.util.TCHttpURLClient;
import com.lansosdk.box.LSOPoint;
import com.lansosdk.videoeditor.LSOCameraLive;
import com.warkiz.widget.IndicatorSeekBar;
import com.wn.cutvideo.R;
import com.wn.cutvideo.module.WnModule;
import com.wn.livepusher.model.BgmItem;
import com.wn.livepusher.model.MaterialUseMode;
import com.wn.utils.db.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.feature.weex_switch.SwitchButton;

/**
 * The live screen's jobs, started as the host starts them (WnModule.gotoCameralPushPage), with the
 * material catalogue served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * A fresh folder for each test holds the clip the catalogue serves; the rule deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private CatalogueServer server;
    Activity host;
    WnModule module;
    UniSDKInstance instance;

    @Before
    public void startHost() throws Exception {
        Files.copy(Paths.get("src/test/resources/media/video.mp4"), media.getRoot().toPath().resolve("clip.mp4"));
        // The server's address is taken from url() after start(), not built from the port passed
        // in.
        server = new CatalogueServer(media.getRoot(), 0);
        server.start();
        System.setProperty(TCHttpURLClient.SERVER_PROPERTY, server.url());
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 faces back and camera 1 faces front, so a flip changes the last opened id.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The permissions are granted up front so no permission dialog comes between the host's
        // call and the live screen; the first-run test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new WnModule();
        instance = new UniSDKInstance(host);
        module.setUniSDKInstance(instance);
    }

    /**
     * Static so that the static live() can register screens; it is shared by all tests in the
     * class and emptied by closeAll.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() throws InterruptedException {
        // Screens are closed first, while the server is still running.
        closeAll();
        // Clearing the property keeps this test's server address from reaching a later test.
        System.clearProperty(TCHttpURLClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Closes the live screens, so that the camera is free for the next. */
    static void closeAll() throws InterruptedException {
        for (ActivityController<?> c : opened) {
            // Pause, stop and destroy run in lifecycle order, so each screen lets go of the camera
            // as on a real close.
            c.pause().stop().destroy();
        }
        // the window manager removes a closed screen's popups
        if (popup() != null) {
            popup().dismiss();
        }
        opened.clear();
        // The sleep gives the camera's release time to finish before the next screen opens it.
        Thread.sleep(200);
    }

    /**
     * Polls up to 500 times. Each round advances the main looper by 20 ms and sleeps 10 ms of real
     * time, so both delayed main-thread work and other threads make progress. That allows about 5
     * s of real time and 10 s of looper time before the assertion fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("in time", done.getAsBoolean());
    }

    /** The live screen as the host opens it once the instructions are switched off. */
    GreenMattingLiveActivity openLive(int isVip, String videoPath) throws InterruptedException {
        // Storing the flag first sends gotoCameralPushPage straight to the live screen instead of
        // the instructions.
        SPUtils.put("key_live_pusher_instructions", true);
        module.gotoCameralPushPage(isVip, videoPath);
        // The permissions are already granted in startHost, so the next started entry is the live
        // screen itself.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(GreenMattingLiveActivity.class.getName(), intent.getComponent().getClassName());
        return live(intent);
    }

    /** Builds the live screen from the intent its starter sent, and gives its preview a surface. */
    static GreenMattingLiveActivity live(Intent intent) throws InterruptedException {
        ActivityController<GreenMattingLiveActivity> c = Robolectric.buildActivity(GreenMattingLiveActivity.class, intent).setup();
        opened.add(c);
        GreenMattingLiveActivity activity = c.get();
        LSOCameraLive camera = camera(activity);
        // The camera view's first child is its TextureView; giving it a 720x1280 surface plays the
        // display's part.
        TextureView texture = (TextureView) camera.getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Both the running camera and its background layer must exist before any test touches
        // them.
        waitFor(() -> camera.isRunning() && camera.getBackGroundLayer() != null);
        // the background popup opens by itself once the catalogue has answered
        waitFor(() -> popup() != null && popup().isShowing());
        return activity;
    }

    /**
     * Robolectric tracks popups per application, so this is the most recent one even if its screen
     * has closed; that is why closeAll dismisses it.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static LSOCameraLive camera(Activity activity) {
        return activity.findViewById(R.id.shoot_video_camera);
    }

    /**
     * A fixed 720x1280 layout makes a RecyclerView create its item views, so getChildAt can reach
     * them.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Hands the picker's choice back as VideoEditSelectorResActivity does. */
    static void pick(Activity activity, String type, String path, int resultCode) {
        // The screen must already have started the picker. The selection goes where the picker
        // leaves it, in LocalMediaLoader, and only the result code comes back, with no intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoEditSelectorResActivity.class.getName(), picker.getComponent().getClassName());
        MediaEntityBean bean = new MediaEntityBean();
        bean.type = type;
        bean.path = path;
        LocalMediaLoader.getInstance(activity).setSelects(Collections.singletonList(bean));
        shadowOf(activity).receiveResult(picker, resultCode, null);
    }

    @Test
    public void firstRunShowsTheInstructionsThenTheLivePreviewWithItsDefaultBackground() throws Exception {
        // Undoes startHost's grant, so that Next on the instructions screen has to ask for the
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER);
        module.gotoCameralPushPage(0, "");
        Intent first = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(InstructionsActivity.class.getName(), first.getComponent().getClassName());
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, first).setup().get();

        instructions.findViewById(R.id.tv_link).performClick();
        // The course link opens the web screen as a plain start, not for a result.
        assertEquals(InstructionWebActivity.class.getName(), shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) instructions.findViewById(R.id.instructions_kill)).setChecked(true);
        instructions.findViewById(R.id.instructions_next).performClick();
        // With the permissions still denied, Next only asks for them, and the don't-remind flag is
        // not stored yet.
        assertFalse(SPUtils.get("key_live_pusher_instructions", false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER);
        // Request code 1 and five zero results (all granted) complete what Next began: the flag is
        // stored and the live screen opens.
        instructions.onRequestPermissionsResult(1, InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER, new int[]{0, 0, 0, 0, 0});
        assertTrue(SPUtils.get("key_live_pusher_instructions", false));

        // The instructions screen starts the live screen, not the host, so the live screen's
        // result reaches the instructions first.
        Intent liveIntent = shadowOf(instructions).getNextStartedActivityForResult().intent;
        assertEquals(0, liveIntent.getIntExtra("is_vip", -1));
        GreenMattingLiveActivity activity = live(liveIntent);
        // With no green video path, the default background is a still picture layer.
        assertTrue(camera(activity).isGreenMatting());
        assertTrue(camera(activity).getBackGroundLayer().isBitmapLayer());

        // the live screen's buy-VIP result goes back through the instructions to the host
        Intent respond = new Intent().putExtra("respond", "我是原生页面");
        // The instructions screen finishes with the same REQUEST_CODE, which the host then takes
        // as the module's VIP result.
        shadowOf(instructions).receiveResult(liveIntent, WnModule.REQUEST_CODE, respond);
        assertTrue(instructions.isFinishing());
        assertEquals(WnModule.REQUEST_CODE, shadowOf(instructions).getResultCode());
    }

    @Test
    public void theHostsGreenVideoIsTheDefaultBackground() throws Exception {
        // A real clip path from the served folder, so the default background becomes a video layer
        // with a media player.
        String video = media.getRoot() + "/clip.mp4";
        LSOCameraLive camera = camera(openLive(1, video));
        waitFor(() -> camera.getMediaPlayer() != null);
        assertFalse(camera.getBackGroundLayer().isBitmapLayer());
    }

    @Test
    public void flipLockScaleAndResetThePerson() throws Exception {
        GreenMattingLiveActivity activity = openLive(1, "");
        LSOCameraLive camera = camera(activity);
        // A flip opens the other registered camera, so the last opened id changes from 0 to 1 or
        // back.
        int before = ShadowCamera.getLastOpenedCameraId();
        activity.findViewById(R.id.shoot_video_overturn_ll).performClick();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() != before);

        View reset = activity.findViewById(R.id.shoot_video_reset_position_ll);
        assertEquals(View.GONE, reset.getVisibility());
        activity.findViewById(R.id.shoot_video_lock_touch_ll).performClick();
        // After one press the label reads the scale text and the key moves below take effect; a
        // second press at the end brings up the lock toast.
        assertEquals(activity.getString(R.string.scale), ((TextView) activity.findViewById(R.id.shoot_video_lock_touch_text)).getText());
        LSOPoint start = camera.getCameraLayer().getCenterPositionInView();
        float x = start.x;
        float scale = camera.getCameraLayer().getScaleWidth();
        // With NumLock on, numpad keys act as the screen's controls: 6 moves the person 10 px
        // right, and 1 scales it by 1.03.
        KeyEvent numLock = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_NUMPAD_6, 0, KeyEvent.META_NUM_LOCK_ON);
        activity.onKeyDown(KeyEvent.KEYCODE_NUMPAD_6, numLock);
        assertEquals(x + 10, camera.getCameraLayer().getCenterPositionInView().x, 0.5f);
        activity.onKeyDown(KeyEvent.KEYCODE_NUMPAD_1, numLock);
        assertEquals(scale * 1.03f, camera.getCameraLayer().getScaleWidth(), 0.5f);

        // The reset button is made visible by hand before the click; afterwards it hides again and
        // the person is back at the starting x.
        reset.setVisibility(View.VISIBLE);
        reset.performClick();
        assertEquals(View.GONE, reset.getVisibility());
        assertEquals(x, camera.getCameraLayer().getCenterPositionInView().x, 0.5f);

        activity.findViewById(R.id.shoot_video_lock_touch_ll).performClick();
        assertEquals("已禁止画面缩放、移动、旋转", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideAndRestoreTheMenuThenClose() throws Exception {
        GreenMattingLiveActivity activity = openLive(1, "");
        View menu = activity.findViewById(R.id.shoot_video_operate_ll);
        // Hiding makes the menu unclickable and slides it 200 px to the right; a second of looper
        // time lets the slide finish.
        activity.findViewById(R.id.shoot_video_hide_menu_ll).performClick();
        assertEquals(" 双击屏幕可以恢复显示菜单哦 ", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(200f, menu.getTranslationX(), 0.5f);

        // KEYCODE_DEL brings the menu back: it is clickable again and slides back to 0.
        activity.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isClickable());
        assertEquals(0f, menu.getTranslationX(), 0.5f);

        // Closing without a purchase finishes the screen with no result intent.
        activity.findViewById(R.id.shoot_video_close).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void theBackgroundPopupListsTheCatalogueDownloadsAndPicksLocalMedia() throws Exception {
        GreenMattingLiveActivity activity = openLive(1, "");
        PopupWindow popup = popup();
        RecyclerView list = popup.getContentView().findViewById(R.id.special_list);
        // The popup's list has three entries. As the steps below show, the first returns to the
        // default picture, the second picks local media, and the third is the served catalogue
        // video.
        assertEquals(3, list.getAdapter().getItemCount());
        layout(list);
        LSOCameraLive camera = camera(activity);

        // a local picture as background (60000)
        Object defaultBackground = camera.getBackGroundLayer();
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.special_img).performClick();
        // Result code 1998 carries the picked picture back, and the background must change to a
        // new bitmap layer.
        pick(activity, "image/png", new File("src/test/resources/media/pic.png").getAbsolutePath(), 1998);
        waitFor(() -> camera.getBackGroundLayer() != defaultBackground && camera.getBackGroundLayer().isBitmapLayer());
        // The screen empties the loader's selection after reading it, so a later pick starts
        // clean.
        assertTrue(LocalMediaLoader.getInstance(activity).getSelects().isEmpty());

        // cancel: back to the default picture
        Object picked = camera.getBackGroundLayer();
        ((ViewGroup) list.getChildAt(0)).findViewById(R.id.special_img).performClick();
        waitFor(() -> camera.getBackGroundLayer() != picked && camera.getBackGroundLayer().isBitmapLayer());

        // a catalogue video: downloaded, then handed to the background player
        ((ViewGroup) list.getChildAt(2)).findViewById(R.id.special_img).performClick();
        // Catalogue videos are downloaded into the app's external files under cameraVideoAnimal,
        // keeping the served file name.
        File downloaded = new File(activity.getExternalFilesDir(null), "cameraVideoAnimal/clip.mp4");
        // Both the downloaded file and the player arrive some time after the click, so both are
        // waited for.
        waitFor(() -> downloaded.length() > 0 && camera.getMediaPlayer() != null);

        // the foreground tab: a local video as foreground (60001)
        popup.getContentView().findViewById(R.id.foreground_mv_tv).performClick();
        // Laid out again, because switching tabs changes the list's items.
        layout(list);
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.special_img).performClick();
        pick(activity, "video/mp4", downloaded.getPath(), 1998);
        assertTrue(LocalMediaLoader.getInstance(activity).getSelects().isEmpty());
    }

    /**
     * Lays the bar out 1000 px wide and taps the 980 px track between 10 px margins at 10 +
     * 980*fraction: 0.5 gives x=500, and 0.2 gives x=206.
     */
    static void seek(IndicatorSeekBar bar, float fraction) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        float x = 10 + 980 * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 20, 0));
    }

    /**
     * Clicks the menu entry, idles so the fragment transaction commits, and finds the sheet by its
     * tag. The cast is unchecked, so a wrong type fails only where the result is used.
     */
    static <T extends Fragment> T openSheet(GreenMattingLiveActivity activity, int menu, String tag) {
        activity.findViewById(menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        return fragment;
    }

    /** The settings page that holds a view: each page is a child of the settings pager. */
    static View page(View view) {
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void settingsApplyToThePreviewAndSurviveAReopen() throws Exception {
        String video = media.getRoot() + "/clip.mp4";
        GreenMattingLiveActivity activity = openLive(1, video);
        // With VIP, the marquee's close button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close_marquee).getVisibility());
        SettingDialogFragment settings = openSheet(activity, R.id.shoot_setting_ll, "pusher_common_setting_fragment");
        View root = settings.getView();
        ((ViewPager) root.findViewById(R.id.livepusher_view_pager)).setCurrentItem(4);
        ((ViewPager) root.findViewById(R.id.livepusher_view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        LSOCameraLive camera = camera(activity);
        TextView marquee = activity.findViewById(R.id.mt_welcome);

        View edit = root.findViewById(R.id.et_marqueue);
        // Touching the text field with VIP must not finish the screen, unlike the non-VIP touch in
        // a later test.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(activity.isFinishing());
        ((EditText) edit).setText("今日特价");
        assertEquals("今日特价", marquee.getText().toString());
        ((AppCompatSeekBar) root.findViewById(R.id.sb_alpha)).setProgress(40);
        // 102 is 40% of 255, so a progress of 40 becomes that share of full opacity.
        assertEquals(102, marquee.getBackground().getAlpha(), 1);
        ((RadioGroup) root.findViewById(R.id.rg_maqueue_color)).check(R.id.rb_blue);
        assertEquals(activity.getColor(R.color.blue), marquee.getCurrentTextColor());
        ((SwitchButton) root.findViewById(R.id.sb_btn_show_marquee)).setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.marqueue_layout).getVisibility());

        RecyclerView filters = root.findViewById(R.id.filter_list);
        layout(filters);
        // The second filter is selected before the beauty seek; a seek of 0.5 gives beauty level
        // 0.5.
        filters.getChildAt(1).findViewById(R.id.filter_rl).performClick();
        seek(root.findViewById(R.id.beauty_popup_seek_bar), 0.5f);
        assertEquals(0.5f, camera.getCameraLayer().getBeautyLevel(), 0.05f);
        View green = page(root.findViewById(R.id.sb_green_matting));
        // The green matting level follows the bar in percent, so 0.4 gives 40.
        seek(green.findViewById(R.id.shoot_video_matting_level_seek_bar), 0.4f);
        assertEquals(40, camera.getCameraLayer().getGreenMattingLevel(), 1);
        ((SwitchButton) green.findViewById(R.id.sb_round)).setChecked(true);
        // Background volume is set to 0.2 here and checked in storage after the dismiss.
        seek(root.findViewById(R.id.voice_popup_seek_bar), 0.2f);
        ((SwitchButton) root.findViewById(R.id.sb_other_btn)).setChecked(true);
        // The other switch mirrors the camera layer horizontally.
        assertTrue(camera.getCameraLayer().isMirrorX());
        ((AppCompatSeekBar) root.findViewById(R.id.sb_fen_play_duration)).setProgress(5);
        // A progress of 5 means 5 s, which is returned in milliseconds.
        assertEquals(5000, settings.playFrontMediaDuration());

        settings.dismiss();
        // Once the sheet is dismissed the menu becomes clickable again; only then is the stored
        // volume read.
        waitFor(() -> activity.findViewById(R.id.shoot_video_operate_ll).isClickable());
        // The 0.7 default applies only if nothing was stored under the key.
        assertEquals(0.2f, SPUtils.get("sp_key_audio_key", 0.7f), 0.05f);
        // Closes this screen so the reopened one can take the camera.
        closeAll();

        // Everything set above must come back after a reopen, read back from storage.
        GreenMattingLiveActivity reopened = openLive(1, video);
        TextView marquee2 = reopened.findViewById(R.id.mt_welcome);
        assertEquals("今日特价", marquee2.getText().toString());
        assertEquals(activity.getColor(R.color.blue), marquee2.getCurrentTextColor());
        assertEquals(View.GONE, reopened.findViewById(R.id.marqueue_layout).getVisibility());
        assertEquals(0.5f, camera(reopened).getCameraLayer().getBeautyLevel(), 0.05f);
        assertEquals(40, camera(reopened).getCameraLayer().getGreenMattingLevel(), 1);
        assertTrue(camera(reopened).getCameraLayer().isMirrorX());
        assertEquals(0.2f, backgroundVolume(reopened), 0.05f);
        SettingDialogFragment again = openSheet(reopened, R.id.shoot_setting_ll, "pusher_common_setting_fragment");
        assertEquals("今日特价", ((EditText) again.getView().findViewById(R.id.et_marqueue)).getText().toString());

        // saved muted, the background video opens silent
        ((ViewPager) again.getView().findViewById(R.id.livepusher_view_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchButton) again.getView().findViewById(R.id.sb_audio_mic_mute)).setChecked(true);
        // After the mute switch and a dismiss, the next opening's background video plays at volume
        // 0.
        again.dismiss();
        closeAll();
        assertEquals(0f, backgroundVolume(openLive(1, video)), 0f);
    }

    /** The background video's volume once its first frame has put it in the background's place. */
    static float backgroundVolume(Activity activity) throws InterruptedException {
        LSOCameraLive camera = camera(activity);
        // Reaches private fields by reflection. It fires the pending player's first-frame callback
        // with a null texture, waits until backGroundVideoLayer is cleared and the player reports
        // playing, and then reads the left channel volume of the camera's media player.
        Object runnable = field(camera, "runnable");
        Object player = field(field(runnable, "backGroundVideoLayer"), "player");
        ((SurfaceTexture.OnFrameAvailableListener) player).onFrameAvailable(null);
        waitFor(() -> field(runnable, "backGroundVideoLayer") == null && (Boolean) field(player, "playing"));
        return shadowOf(camera.getMediaPlayer()).getLeftVolume();
    }

    @Test
    public void withoutVipTheMarqueeSendsTheUserToBuyVipButItsColourIsFree() throws Exception {
        GreenMattingLiveActivity activity = openLive(0, "");
        // Without VIP, the marquee's close button shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close_marquee).getVisibility());
        SettingDialogFragment settings = openSheet(activity, R.id.shoot_setting_ll, "pusher_common_setting_fragment");
        View root = settings.getView();
        ((RadioGroup) root.findViewById(R.id.rg_maqueue_color)).check(R.id.rb_green);
        assertEquals(activity.getColor(R.color.green), ((TextView) activity.findViewById(R.id.mt_welcome)).getCurrentTextColor());
        // Changing the colour is free, so the screen stays open.
        assertFalse(activity.isFinishing());

        // Without VIP, touching the show-marquee switch toasts the VIP notice, leaves the marquee
        // shown, and finishes with REQUEST_CODE. Handing that result to the module fires vipEvent.
        root.findViewById(R.id.sb_btn_show_marquee).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(activity.getString(R.string.vip_need), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.marqueue_layout).getVisibility());
        assertTrue(activity.isFinishing());
        assertEquals(WnModule.REQUEST_CODE, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        module.onActivityResult(WnModule.REQUEST_CODE, WnModule.REQUEST_CODE, result);
        UniSDKInstance.GlobalEvent event = instance.getFiredEvents().get(0);
        assertEquals("vipEvent", event.name);
    }

    @Test
    public void theMarqueeCloseButtonBuysVip() throws Exception {
        GreenMattingLiveActivity activity = openLive(0, "");
        // The close button finishes the screen at once with the respond extra that the module
        // turns into vipEvent.
        activity.findViewById(R.id.iv_close_marquee).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("我是原生页面", shadowOf(activity).getResultIntent().getStringExtra("respond"));
    }

    @Test
    public void productsAddedFromTheGalleryRenamedRelatedAndAppliedSwitchToProMode() throws Exception {
        GreenMattingLiveActivity activity = openLive(1, "");
        ProductDialogFragment products = openSheet(activity, R.id.shoot_pro_ll, "pusher_bg_front_fragment");
        ViewPager pager = products.getView().findViewById(R.id.livepusher_view_pager);
        RecyclerView greenVideos = (RecyclerView) pager.getChildAt(0);
        layout(greenVideos);
        // A single row exists before anything is added, and its add button is clicked next.
        assertEquals(1, greenVideos.getAdapter().getItemCount());
        greenVideos.getChildAt(0).findViewById(R.id.rl_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is asked to answer with 1999, and the same code comes back with the
        // selection.
        assertEquals(1999, picker.getIntExtra("result_code", 0));
        MediaEntityBean video = new MediaEntityBean();
        video.type = "video/mp4";
        video.path = media.getRoot() + "/clip.mp4";
        LocalMediaLoader.getInstance(activity).setSelects(new ArrayList<>(Collections.singletonList(video)));
        shadowOf(activity).receiveResult(picker, 1999, null);
        // The picked clip adds one row, making two.
        assertEquals(2, greenVideos.getAdapter().getItemCount());
        layout(greenVideos);

        // The first row is renamed and linked to the first relation entry; iv_finish then closes
        // the relation list.
        View row = greenVideos.getChildAt(0);
        ((EditText) row.findViewById(R.id.et_title)).setText("新品");
        row.findViewById(R.id.tv_relation).performClick();
        RecyclerView relate = products.getView().findViewById(R.id.rv_link);
        layout(relate);
        assertTrue(relate.getAdapter().getItemCount() > 0);
        ((CheckBox) relate.getChildAt(0).findViewById(R.id.cb_link)).setChecked(true);
        products.getView().findViewById(R.id.iv_finish).performClick();

        // Applying switches to PRO mode, stores the products including the renamed title, and
        // shows the front pager.
        products.getView().findViewById(R.id.tv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已为您切换带货模式", ShadowToast.getTextOfLatestToast());
        assertEquals(MaterialUseMode.PRO, activity.materialUseMode());
        assertTrue(SPUtils.get(ProductDialogFragment.SP_KEY_PRODUCT_BG_VIDEO, "").contains("新品"));
        ViewPager front = activity.findViewById(R.id.vp_front);
        assertEquals(View.VISIBLE, front.getVisibility());

        Object before = front.getAdapter();
        // Numpad 4 gives the front pager a new adapter.
        activity.onKeyDown(KeyEvent.KEYCODE_NUMPAD_4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_4));
        assertNotEquals(before, front.getAdapter());
    }

    @Test
    public void theBgmGridPlaysAndTheLibrarySavesMyMusic() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media player created is collected, so the grid's player can be found by creation
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GreenMattingLiveActivity activity = openLive(1, "");
        BgmDialogFragment bgm = openSheet(activity, R.id.shoot_audio_effect_ll, "pusher_audio_fragment");
        RecyclerView grid = bgm.getView().findViewById(R.id.rv_grid_bgm);
        layout(grid);
        // Players created before the click are skipped; the first one created after it must be
        // playing.
        int created = players.size();
        grid.getChildAt(0).findViewById(R.id.btn_item_nine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(created).isPlaying());

        bgm.getView().findViewById(R.id.tv_library_audio).performClick();
        Intent libIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        BgmLibActivity library = Robolectric.buildActivity(BgmLibActivity.class, libIntent).setup().get();
        RecyclerView libList = library.findViewById(R.id.rv_bgm_lib);
        layout(libList);
        // The library starts with four entries and the fourth is the add row; the seven picked
        // clips make eleven.
        assertEquals(4, libList.getAdapter().getItemCount());
        libList.getChildAt(3).findViewById(R.id.rl_add).performClick();
        Intent picker = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(2003, picker.getIntExtra("result_code", 0));
        List<MediaEntityBean> picked = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            MediaEntityBean bean = new MediaEntityBean();
            bean.type = "video/mp4";
            bean.path = "/sdcard/Movies/clip" + i + ".mp4";
            picked.add(bean);
        }
        LocalMediaLoader.getInstance(library).setSelects(picked);
        shadowOf(library).receiveResult(picker, 2003, null);
        // A 5000 px tall layout lets all eleven rows be created, so children up to index 10 exist.
        libList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        libList.layout(0, 0, 720, 5000);
        assertEquals(11, libList.getAdapter().getItemCount());
        // Ten rows are ticked, but the tenth is refused with the warning toast.
        for (int i = 0; i < 10; i++) {
            ((CheckBox) libList.getChildAt(i).findViewById(R.id.cb_item)).setChecked(true);
        }
        assertFalse(((CheckBox) libList.getChildAt(9).findViewById(R.id.cb_item)).isChecked());
        assertEquals(library.getString(R.string.livepusher_add_bgm_warn), ShadowToast.getTextOfLatestToast());

        // The fourth row is renamed through the dialog's text field and its positive button.
        libList.getChildAt(3).findViewById(R.id.tv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("开场曲");
        ((AlertDialog) rename).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        libList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        libList.layout(0, 0, 720, 5000);
        // The tenth row is deleted and the library saved; the screen finishes with result code
        // 200.
        libList.getChildAt(9).findViewById(R.id.tv_delete).performClick();
        library.findViewById(R.id.tv_bgm_lib_save).performClick();
        assertTrue(library.isFinishing());
        assertEquals(200, shadowOf(library).getResultCode());

        shadowOf(activity).receiveResult(libIntent, 200, null);
        // After the result, both the sheet's list and the stored list hold nine entries, and the
        // fourth carries the new name.
        assertEquals(9, bgm.getBgmItemList().size());
        assertEquals("开场曲", bgm.getBgmItemList().get(3).getName());
        assertEquals(9, SPUtils.get("key_live_pusher_bgm_data_list", new BgmItem[]{}).length);
    }

    /**
     * Searches depth-first for the first EditText and returns null if there is none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
