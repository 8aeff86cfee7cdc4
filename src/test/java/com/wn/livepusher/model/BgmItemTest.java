package com.wn.livepusher.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BgmItemTest {

    /** BgmDialogFragment hands "my music" to BgmLibActivity as the Intent's "key_bgm_data". */
    @Test
    public void myMusicSurvivesTheIntentToTheLibrary() {
        BgmItem bundled = new BgmItem();
        bundled.setId(1);
        bundled.setName("轻快");
        bundled.setPath("bgm_1.mp3");
        BgmItem own = new BgmItem();
        own.setId(1700000000000000L);
        own.setName("/sdcard/Music/a.mp3");
        own.setPath("/sdcard/Music/a.mp3");
        ArrayList<BgmItem> items = new ArrayList<>();
        items.add(bundled);
        items.add(own);

        Parcel parcel = Parcel.obtain();
        new Intent().putParcelableArrayListExtra("key_bgm_data", items).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<BgmItem> received = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("key_bgm_data");
        parcel.recycle();

        assertEquals(items, received);
        assertEquals("轻快", received.get(0).getName());
        assertEquals("bgm_1.mp3", received.get(0).getPath());
        assertEquals("/sdcard/Music/a.mp3", received.get(1).getPath());
    }
}
