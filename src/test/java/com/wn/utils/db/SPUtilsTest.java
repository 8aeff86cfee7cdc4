package com.wn.utils.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wn.cutvideo.R;
import com.wn.cutvideo.module.WnModule;
import com.wn.livepusher.GreenMattingLiveActivity;
import com.wn.livepusher.InstructionsActivity;
import com.wn.livepusher.model.BgmItem;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    private static Intent open(WnModule module, Activity host) {
        module.gotoCameralPushPage(1, "/green.mp4");
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void instructionsStayAwayOnceTheUserAskedSo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WnModule module = new WnModule();
        module.setUniSDKInstance(new UniSDKInstance(host));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(InstructionsActivity.PERMISSION_TAKE_LIVE_PUSHER);

        // shown, left without ticking "don't remind me": shown again
        Intent first = open(module, host);
        assertEquals(InstructionsActivity.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(InstructionsActivity.class, first).setup().get()
                .findViewById(R.id.instructions_next).performClick();
        Intent second = open(module, host);
        assertEquals(InstructionsActivity.class.getName(), second.getComponent().getClassName());

        // ticked this time: the next open goes straight to the live screen
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, second).setup().get();
        instructions.findViewById(R.id.instructions_kill).performClick();
        instructions.findViewById(R.id.instructions_next).performClick();
        Intent third = open(module, host);
        assertEquals(GreenMattingLiveActivity.class.getName(), third.getComponent().getClassName());
        assertEquals("/green.mp4", third.getStringExtra("green_video_path"));
    }

    @Test
    public void keepsTheLiveSettingsWithTheirTypes() {
        assertEquals(Integer.valueOf(90), SPUtils.get("sp_key_marquee_alpha", 90));

        SPUtils.put("sp_key_marquee_font_color", R.color.white);
        SPUtils.put("sp_key_beauty_strength", 0.25f);
        SPUtils.put("sp_key_marquee_txt", "hello");

        assertEquals(Integer.valueOf(R.color.white), SPUtils.get("sp_key_marquee_font_color", 0));
        assertEquals(Float.valueOf(0.25f), SPUtils.get("sp_key_beauty_strength", 0.7f));
        assertEquals("hello", SPUtils.get("sp_key_marquee_txt", ""));
        // a value that no longer reads as the asked type gives the default
        assertEquals(Integer.valueOf(10), SPUtils.get("sp_key_marquee_txt", 10));
    }

    @Test
    public void aStoredListReadsBackAsAnArray() {
        List<BgmItem> list = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            BgmItem item = new BgmItem();
            item.setId(i);
            item.setName("bgm " + i);
            item.setPath("/music/" + i + ".mp3");
            list.add(item);
        }
        SPUtils.put("key_live_pusher_bgm_data_my", list);

        BgmItem[] read = SPUtils.get("key_live_pusher_bgm_data_my", new BgmItem[]{});

        assertArrayEquals(new String[]{"/music/1.mp3", "/music/2.mp3"}, new String[]{read[0].getPath(), read[1].getPath()});
        assertEquals("bgm 2", read[1].getName());
        assertEquals(2, read[1].getId());
        assertEquals(0, SPUtils.get("key_live_pusher_bgm_data_list", new BgmItem[]{}).length);
    }
}
