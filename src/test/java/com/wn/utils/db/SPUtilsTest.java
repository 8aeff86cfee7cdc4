package com.wn.utils.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wn.cutvideo.R;
import com.wn.livepusher.model.BgmItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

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
