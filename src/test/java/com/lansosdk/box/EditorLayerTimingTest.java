/*
 * Tests LayerManager2 built with true, where layers are laid end to end. Each layer starts where
 * the previous one ends, less that layer's transitionDurationUs. The tests call
 * computeTotalDuration before reading start times, which come from that pass. Lookups by time
 * prefer the earlier of two overlapping layers. An insert shifts later layers and their animations
 * by its length. canRemoveLayer answers differently once a second layer joins, and the listeners
 * report preview ranges and changes.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's layer list: concatenated layers laid end to end (less their transitions), found
 * by time, moved together with their animations, and the last one kept.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayerTimingTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static ThumbnailBitmapLayer picture(long durationUs) {
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ThumbnailBitmapLayer layer = new ThumbnailBitmapLayer(new BitmapSource(bmp, false), 2);
        layer.setDisplayDurationUs(durationUs);
        return layer;
    }

    @Test
    public void concatLayersFollowEachOtherLessTheirTransitions() {
        LayerManager2 list = new LayerManager2(true);
        ThumbnailBitmapLayer a = picture(3_000_000);
        ThumbnailBitmapLayer b = picture(4_000_000);
        ThumbnailBitmapLayer c = picture(2_000_000);
        a.transitionDurationUs = 1_000_000;
        list.addLayer(a);
        list.addLayer(b);
        list.addLayer(c);

        // Worked: a is 3 s with a 1 s transition, so b starts at 3 - 1 = 2 s and c at 2 + 4 = 6 s,
        // giving a total of 6 + 2 = 8 s.
        assertEquals(8_000_000, list.computeTotalDuration());
        assertEquals(0, a.getStartTimeOfComp());
        assertEquals(2_000_000, b.getStartTimeOfComp());
        assertEquals(6_000_000, c.getStartTimeOfComp());

        // Where two layers overlap (the transition), the earlier one is found.
        assertSame(a, list.getLayerAtTime(2_500_000));
        assertSame(b, list.getLayerAtTime(3_500_000));
        assertSame(c, list.getLayerAtTime(6_000_000));
        // Past the middle of the second layer, a new layer goes after it.
        assertEquals(2, list.getIndexAtTime(5_000_000));
        assertEquals(1, list.getIndexAtTime(3_000_000));

        // A layer inserted first pushes the others back.
        ThumbnailBitmapLayer first = picture(1_000_000);
        // Worked: the new 1 s layer starts at 0, a moves to 1 s, b to 1 + 3 - 1 = 3 s and c to 7
        // s, giving a total of 9 s.
        list.insertLayer(first, 0);
        assertEquals(9_000_000, list.computeTotalDuration());
        assertEquals(1_000_000, a.getStartTimeOfComp());
        assertEquals(7_000_000, c.getStartTimeOfComp());
    }

    @Test
    public void aLayersAnimationMovesWithIt() throws Exception {
        File json = dir.newFile("in.json");
        Files.write(json.toPath(), "{\"fr\":25,\"ip\":0,\"op\":25,\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
        LayerManager2 list = new LayerManager2(true);
        ThumbnailBitmapLayer a = picture(3_000_000);
        ThumbnailBitmapLayer b = picture(4_000_000);
        list.addLayer(a);
        list.addLayer(b);
        list.computeTotalDuration();

        // With no transition on a, b starts at 3 s, so 4 s of composition time falls inside b and
        // becomes the animation's start.
        LSOAnimation in = b.addAnimationAtCompTimeUs(json.getPath(), 4_000_000);
        assertNotNull(in);
        assertEquals(4_000_000, in.getStartTimeOfComp());
        // b ends at 3 + 4 = 7 s, and the end animation starts 1 s before that, at 6 s.
        LSOAnimation out = b.setAnimationAtLayerEnd(json.getPath());
        assertEquals(6_000_000, out.getStartTimeOfComp());

        // The 2 s layer put first moves b from 3 to 5 s, and both animations move by the same 2 s.
        list.insertLayer(picture(2_000_000), 0);
        list.computeTotalDuration();
        assertEquals(5_000_000, b.getStartTimeOfComp());
        assertEquals(6_000_000, in.getStartTimeOfComp());
        assertEquals(8_000_000, out.getStartTimeOfComp());

        // Outside the layer no animation is added.
        assertEquals(null, b.addAnimationAtCompTimeUs(json.getPath(), 1_000_000));
    }

    @Test
    public void theLastConcatLayerStays() {
        LayerManager2 list = new LayerManager2(true);
        ThumbnailBitmapLayer only = picture(3_000_000);
        list.addLayer(only);
        list.queueRemoveLayer(only);
        assertTrue(list.canRemoveLayer(only));

        ThumbnailBitmapLayer second = picture(3_000_000);
        list.addLayer(second);
        list.queueRemoveLayer(only);
        assertFalse(list.canRemoveLayer(only));
        assertTrue(list.canRemoveLayer(second));
    }

    @Test
    public void aListedLayerAsksForPreviewAndReportsItsLength() throws Exception {
        File json = dir.newFile("in.json");
        Files.write(json.toPath(), "{\"fr\":25,\"ip\":0,\"op\":25,\"layers\":[]}".getBytes(StandardCharsets.UTF_8));
        LayerManager2 list = new LayerManager2(true);
        final long[] preview = new long[2];
        final int[] changes = new int[1];
        // The first listener records the preview range it is asked for; the second counts change
        // reports.
        list.setLayerListeners((start, end) -> {
            preview[0] = start;
            preview[1] = end;
        }, () -> changes[0]++);
        ThumbnailBitmapLayer a = picture(3_000_000);
        ThumbnailBitmapLayer b = picture(4_000_000);
        list.addLayer(a);
        // Index 1 places b right after a, so b starts at 3 s.
        list.insertLayer(b, 1);
        list.computeTotalDuration();

        b.setDisplayDurationUs(2_000_000);
        // Changing b's duration sends exactly one change report.
        assertEquals(1, changes[0]);
        LSOAnimation in = b.setAnimationAtLayerHead(json.getPath());
        b.playAnimation(in);
        // The head animation on b previews from b's 3 s start to 1 s later.
        assertArrayEquals(new long[]{3_000_000, 4_000_000}, preview);
    }
}
