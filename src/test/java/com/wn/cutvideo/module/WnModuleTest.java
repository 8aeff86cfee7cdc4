/*
 * Calls each JS-facing WnModule method over a fresh, bare host activity and checks what comes
 * back: callback data, return values, screens started for result with their extras, permission
 * requests and their outcomes, customer-service state, the stored user id, and global events fired
 * through the instance. setUp builds a new module and instance for every test. opened() finds the
 * next real screen the module started.
 */
package com.wn.cutvideo.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bridatix.editvideo.EditVideoMainActivity;
import com.bridatix.shoot.CameraRecordActivity;
import com.qiyukf.unicorn.api.Unicorn;
import com.wn.cutvideo.R;
import com.wn.livepusher.GreenMattingLiveActivity;
import com.wn.livepusher.InstructionsActivity;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The module's jobs, called as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class WnModuleTest {

    Activity host;
    UniSDKInstance instance;
    WnModule module;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new UniSDKInstance(host);
        module = new WnModule();
        module.setUniSDKInstance(instance);
    }

    /**
     * Permission requests and screens started from the host share one queue. Entries without a
     * component are permission requests and are skipped. The method fails if no screen follows,
     * and it asserts both the screen's class and that the module's request code was used.
     */
    Intent opened(Class<?> type) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null) {   // the permission request
            started = shadowOf(host).getNextStartedActivityForResult();
        }
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(WnModule.REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    @Test
    public void testAsyncFuncHandsSuccessToTheCallback() {
        Object[] handed = new Object[1];
        module.testAsyncFunc(new JSONObject(), data -> handed[0] = data);
        // The callback receives a JSON object that holds only code=success.
        assertEquals("{\"code\":\"success\"}", handed[0].toString());
    }

    @Test
    public void testSyncFuncReturnsSuccess() {
        assertEquals("success", module.testSyncFunc().getString("code"));
    }

    @Test
    public void gotoNativePageOpensTheEditorHome() {
        module.gotoNativePage("1");
        opened(EditVideoMainActivity.class);
    }

    @Test
    public void gotoCameralPushPageShowsInstructionsUntilTheyAreDismissedForGood() {
        // On first use the instructions screen opens and carries is_vip and the green video path
        // as extras.
        module.gotoCameralPushPage(1, "bg.mp4");
        Intent first = opened(InstructionsActivity.class);
        assertEquals(1, first.getIntExtra("is_vip", 0));
        assertEquals("bg.mp4", first.getStringExtra("green_video_path"));

        // left without ticking "don't remind me": shown again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER);
        // Next is pressed without the don't-remind tick, so the stored flag stays unset.
        Robolectric.buildActivity(InstructionsActivity.class, first).setup().get().findViewById(R.id.instructions_next).performClick();
        module.gotoCameralPushPage(1, "bg.mp4");
        Intent second = opened(InstructionsActivity.class);
        // ticked this time: the next open goes straight to the live screen
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, second).setup().get();
        instructions.findViewById(R.id.instructions_kill).performClick();
        instructions.findViewById(R.id.instructions_next).performClick();
        // isVip is 0 this time, which shows the extra is passed on as given in each call.
        module.gotoCameralPushPage(0, "bg.mp4");
        Intent then = opened(GreenMattingLiveActivity.class);
        assertEquals(0, then.getIntExtra("is_vip", 1));
        assertEquals("bg.mp4", then.getStringExtra("green_video_path"));
    }

    @Test
    public void gotoGreenVideoOpensTheVideoTabOnceThePermissionsAreGranted() {
        // Without the permissions, the module asks for them with code 100 and opens nothing yet;
        // the one started entry is the permission request, which has no component.
        module.gotoGreenVideo(0, "bg.mp4");
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(WnModule.PERMISSION_TAKE_LIVE_PUSHER, asked.requestedPermissions);
        assertNull(shadowOf(host).getNextStartedActivityForResult().intent.getComponent());

        // new int[5] is all zeros, and 0 is PERMISSION_GRANTED, so all five permissions count as
        // granted and the recorder opens.
        module.onRequestPermissionsResult(100, asked.requestedPermissions, new int[5]);
        Intent intent = opened(CameraRecordActivity.class);
        // The video entry point sets shootType 1 and photoType 0; isVip and the path come from the
        // call.
        assertEquals(1, intent.getIntExtra("shootType", 0));
        assertEquals(0, intent.getIntExtra("photoType", -1));
        assertEquals(0, intent.getIntExtra("isVip", -1));
        assertEquals("bg.mp4", intent.getStringExtra("greenVideoPath"));
    }

    @Test
    public void gotoGreenPhotoOpensThePhotoTabWithItsOwnPath() {
        // Granting the permissions up front lets both calls open the recorder at once.
        shadowOf(host.getApplication()).grantPermissions(WnModule.PERMISSION_TAKE_LIVE_PUSHER);
        module.gotoGreenVideo(0, "bg.mp4");
        opened(CameraRecordActivity.class);
        // The photo entry point uses photoType 1 and takes its own isVip and path, not those of
        // the earlier video call.
        module.gotoGreenPhoto(1, "other.mp4");
        Intent intent = opened(CameraRecordActivity.class);
        assertEquals(1, intent.getIntExtra("photoType", -1));
        assertEquals(1, intent.getIntExtra("isVip", -1));
        assertEquals("other.mp4", intent.getStringExtra("greenVideoPath"));
    }

    @Test
    public void aDeniedPermissionAsksToGrantAndOpensNothing() {
        module.gotoGreenPhoto(0, "");
        // The photo call's result comes back with code 101 here. One denied permission out of five
        // is enough to refuse.
        module.onRequestPermissionsResult(101, WnModule.PERMISSION_TAKE_LIVE_PUSHER,
                new int[] {0, 0, PackageManager.PERMISSION_DENIED, 0, 0});
        // Idling the main looper lets any posted toast appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请授权后使用", ShadowToast.getTextOfLatestToast());
        // The permission request's entry is dropped first; no screen may follow it.
        shadowOf(host).getNextStartedActivityForResult();   // the permission request
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // a cancelled request (no results) is no grant either
        module.gotoGreenVideo(0, "bg.mp4");
        module.onRequestPermissionsResult(100, new String[0], new int[0]);
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
            assertNull(started.intent.getComponent());   // permission requests only
        }
    }

    @Test
    public void openServiceOpensTheOnlineService() {
        // Unicorn records what was opened, so the title and the source uri are read back from it.
        module.openService("");
        assertEquals("在线客服", Unicorn.getOpenedTitle());
        assertEquals("doujia", Unicorn.getOpenedSource().uri);
    }

    @Test
    public void serviceLoginStoresTheUserAndServiceLogoutDropsIt() {
        // Login sets the user id from the first argument and the data from the second, and it also
        // stores the id under USER_ID in the wn_user preferences.
        module.serviceLogin("open-1", "union-1");
        assertEquals("open-1", Unicorn.getUserInfo().userId);
        assertEquals("union-1", Unicorn.getUserInfo().data);
        assertEquals("open-1", host.getSharedPreferences("wn_user", Context.MODE_PRIVATE).getString("USER_ID", null));
        // Logout clears the user info; the stored USER_ID is not checked here.
        module.serviceLogout("");
        assertNull(Unicorn.getUserInfo());
    }

    @Test
    public void onlyARespondResultBecomesTheVipEvent() {
        // Three results that fire nothing: a missing respond extra, a different request code, and
        // a null intent.
        module.onActivityResult(WnModule.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        module.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("respond", "x"));
        module.onActivityResult(WnModule.REQUEST_CODE, Activity.RESULT_OK, null);
        assertTrue(instance.getFiredEvents().isEmpty());

        // Both the request code and the result code equal REQUEST_CODE here, as the live screen
        // sets them when it sends the user to buy VIP. Together with a respond extra, this fires
        // vipEvent with key=value.
        module.onActivityResult(WnModule.REQUEST_CODE, WnModule.REQUEST_CODE, new Intent().putExtra("respond", "x"));
        assertEquals(1, instance.getFiredEvents().size());
        assertEquals("vipEvent", instance.getFiredEvents().get(0).name);
        assertEquals("value", instance.getFiredEvents().get(0).params.get("key"));
    }
}
