/*
 * Builds a VideoLayer2 from the bundled test video and checks how its display duration follows the
 * cut range and the playback speed.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A composition video's cut range and speed set how long it shows. */
@RunWith(RobolectricTestRunner.class)
public class VideoLayerCutTest {

    /**
     * The clip is probed with AudioSource2 first; a failed prepare stops the test here.
     */
    private static VideoLayer2 video(int type) {
        String path = new File(VideoLayerCutTest.class.getResource("/media/video.mp4").getFile()).getAbsolutePath();
        AudioSource2 info = new AudioSource2(path);
        assertTrue(info.prepare());
        return new VideoLayer2(new RenderSource(info), type);
    }

    @Test
    public void cutAndSpeedSetTheShownLength() {
        VideoLayer2 layer = video(1);
        long whole = layer.getOriginalDurationUs();
        assertEquals(whole, layer.getDisplayDurationUs());

        layer.setCutDurationUs(whole / 4, whole / 2);
        assertEquals(whole / 4, layer.getCutStartTimeUs());
        // With whole = 8 s, for example, the cut from 2 s to 4 s shows for 2 s.
        assertEquals(whole / 2 - whole / 4, layer.getDisplayDurationUs());

        layer.setVideoSpeed(2.0f);
        // Speed 2 halves the shown length of the same cut.
        assertEquals((whole / 2 - whole / 4) / 2, layer.getDisplayDurationUs());

        // An end past the clip is cut to the clip; a reversed range is refused.
        layer.setVideoSpeed(1.0f);
        // The end is clamped to whole, so from whole/2 the layer shows whole - whole/2.
        layer.setCutDurationUs(whole / 2, whole * 3);
        assertEquals(whole - whole / 2, layer.getDisplayDurationUs());
        layer.setCutDurationUs(whole / 2, whole / 4);
        // The refused range leaves the cut start from the previous call in place.
        assertEquals(whole / 2, layer.getCutStartTimeUs());
        assertEquals(whole - whole / 2, layer.getDisplayDurationUs());
    }
}
