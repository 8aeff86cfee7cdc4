package com.bridatix.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.LocalMediaLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditSelectorAudioResActivityTest {

    @Test
    public void confirmingABundledSongReturnsItWithTheAskedCode() {
        Robolectric.buildContentProvider(LocalMediaLoaderTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditSelectorAudioResActivity.class).putExtra("result_code", 2004);
        VideoEditSelectorAudioResActivity activity = Robolectric.buildActivity(VideoEditSelectorAudioResActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_edit_selector_rv_audio);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selector_tv_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2004, shadowOf(activity).getResultCode());
        List<MediaEntityBean> selects = LocalMediaLoader.getInstance(activity).getSelects();
        assertEquals(1, selects.size());
        assertTrue(new File(selects.get(0).path).length() > 0);
    }
}
