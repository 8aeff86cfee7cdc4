package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A layer animation's place in the composition (head, end, a time given, kept inside the layer)
 * and its progress through the json's key frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LSOAnimationTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** 25 fps, frames 0..50 (2 s), opacity 0 -> 100 over frames 0..25, scale fixed at 150%. */
    private String fadeIn() throws Exception {
        // Frames 0..50 at 25 fps give a 2 s display duration.
        String json = "{\"fr\":25,\"ip\":0,\"op\":50,\"w\":100,\"h\":100,\"layers\":[{\"ks\":{"
                + "\"o\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":25,\"s\":[100]}]},"
                + "\"s\":{\"a\":0,\"k\":[150,150,100]}}}]}";
        File f = dir.newFile("fade.json");
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void placementStaysInsideTheLayer() throws Exception {
        String path = fadeIn();
        // Layer from 1 s to 6 s.
        LSOAnimation head = new LSOAnimation(path, 1_000_000, 5_000_000, 1);
        head.setDefaultStartTime(1_000_000);
        assertEquals(1_000_000, head.getStartTimeOfComp());
        assertEquals(2_000_000, head.getDisplayDurationUs());

        LSOAnimation end = new LSOAnimation(path, 1_000_000, 5_000_000, 2);
        // Placing at the end means the layer end minus the animation length: 6 s - 2 s = 4 s.
        end.setDefaultStartTime(1_000_000 + 5_000_000 - end.getDisplayDurationUs());
        assertEquals(4_000_000, end.getStartTimeOfComp());
        assertEquals(2_000_000, end.getDisplayDurationUs());

        // A layer shorter than the animation: the animation is cut to the layer.
        LSOAnimation shortLayer = new LSOAnimation(path, 0, 1_500_000, 2);
        // The 2 s animation is cut to the 1.5 s layer, so the end placement is 1.5 s - 1.5 s = 0.
        shortLayer.setDefaultStartTime(1_500_000 - shortLayer.getDisplayDurationUs());
        assertEquals(0, shortLayer.getStartTimeOfComp());
        assertEquals(1_500_000, shortLayer.getDisplayDurationUs());

        // At a time near the layer's end only what is left of the layer shows; past the end it
        // falls back to the layer's start, with its whole length again.
        LSOAnimation at = new LSOAnimation(path, 1_000_000, 5_000_000, 3);
        at.setStartTimeOfComp(5_500_000);
        // A start at 5.5 s in a layer ending at 6 s leaves 0.5 s.
        assertEquals(500_000, at.getDisplayDurationUs());
        // A start of 9 s lies past the 6 s layer end.
        at.setStartTimeOfComp(9_000_000);
        assertEquals(1_000_000, at.getStartTimeOfComp());
        assertEquals(2_000_000, at.getDisplayDurationUs());
        // A duration longer than the layer is capped at the layer's 5 s.
        at.setDisplayDurationUs(10_000_000);
        assertEquals(5_000_000, at.getDisplayDurationUs());
    }

    @Test
    public void progressFollowsTheKeyFrames() throws Exception {
        LSOAnimation a = new LSOAnimation(fadeIn(), 0, 10_000_000, 1);
        a.setStartTimeOfComp(2_000_000);
        // Progress is -1 outside the window [2 s, 4 s). The end is exclusive, so 4 s also gives
        // -1.
        assertEquals(-1f, a.getProgress(1_999_999), 0f);
        // 0.5 s into the 2 s window gives 0.25.
        assertEquals(0.25f, a.getProgress(2_500_000), 1e-6f);
        assertEquals(-1f, a.getProgress(4_000_000), 0f);

        // Frame 12.5 is half way through the fade; after frame 25 it holds at 100.
        assertEquals(50f, a.valueAt("o", 12.5f)[0], 1e-4f);
        assertEquals(100f, a.valueAt("o", 40f)[0], 1e-4f);
        // A static value ("a":0) comes back as is at any frame.
        assertArrayEquals(new float[]{150f, 150f, 100f}, a.valueAt("s", 30f), 0f);
        // A property the layer lacks gives null.
        assertNull(a.valueAt("r", 10f));
    }

    @Test
    public void aJsonWithoutFramesIsRefused() throws Exception {
        File f = dir.newFile("empty.json");
        // op equal to ip means no frames.
        Files.write(f.toPath(), "{\"fr\":25,\"ip\":0,\"op\":0}".getBytes(StandardCharsets.UTF_8));
        try {
            new LSOAnimation(f.getPath(), 0, 1_000_000, 1);
            fail();
        } catch (Exception expected) {
        }
    }
}
