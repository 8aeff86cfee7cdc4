/*
 * Runs MediaUtils' size arithmetic on fixed numbers. It covers export sizes scaled by the shorter
 * side, fit and cover sizes for a target box, and 16-aligned encoder sizes. It also covers reads
 * from a cached frame file and mime-type checks from file suffixes.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The size, alignment and cache-read rules the engine's export, layers and frame caches rest on. */
public class MediaUtilsTest {

    @Test
    public void exportSizesKeepTheRatioWithTheShorterSideAtTheTarget() {
        // 1080x1920 has 1080 as its shorter side; 720/1080 = 2/3, and 1920 x 2/3 = 1280.
        Vec2 portrait = MediaUtils.scaleTo720P(new Vec2(1080, 1920));
        assertEquals(720, portrait.first, 0);
        assertEquals(1280, portrait.second, 0);
        Vec2 wide = MediaUtils.scaleTo480P(new Vec2(1920, 1080));
        assertEquals(852, wide.first, 0); // 853.3 made even
        assertEquals(480, wide.second, 0);
        // Scaling goes up as well as down: a 300 square becomes 540.
        assertEquals(540, MediaUtils.scaleTo540P(new Vec2(300, 300)).first, 0);
        assertEquals(2160, MediaUtils.scaleTo4K(new Vec2(1280, 720)).second, 0);
        // an unknown input size gives 0 x 0, so the export falls back to the composition size
        assertEquals(0, MediaUtils.scaleTo1080P(new Vec2(0, 0)).first, 0);
    }

    @Test
    public void fitStaysInsideTheBoxAndCropFillCoversIt() {
        // Fit scales by min(720/1920, 1280/1080) = 0.375, giving 720x405; cover scales by the max,
        // 1280/1080 ≈ 1.185, giving about 2275.55x1280.
        Vec2 fit = MediaUtils.getFitSize(1920, 1080, 720, 1280);
        assertEquals(720, fit.first, 0.01);
        assertEquals(405, fit.second, 0.01);
        Vec2 cover = MediaUtils.getCropFillSize(1920, 1080, 720, 1280);
        assertEquals(2275.55, cover.first, 0.01);
        assertEquals(1280, cover.second, 0.01);
    }

    @Test
    public void encoderSizesAreAlignedTo16() {
        // 1080 rounds up to the next multiple of 16, 68 x 16 = 1088; 720 is already 45 x 16.
        assertEquals(1088, MediaUtils.alignSize(1080));
        assertEquals(720, MediaUtils.alignSize(720));
        assertTrue(MediaUtils.isSupportedSize(1280, 720));
        // Of these four sides only 1080 is not a multiple of 16.
        assertFalse(MediaUtils.isSupportedSize(1920, 1080));
        // 3840x2160 comes back at half size, 1920x1080, with the height aligned up to 1088.
        Vec2 size = MediaUtils.fitSize(3840, 2160);
        assertEquals(1920, size.first, 0);
        assertEquals(1088, size.second, 0);
    }

    @Test
    public void cachedFramesAreReadByIndexAndAShortReadIsReported() throws Exception {
        File file = File.createTempFile("frames", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {1, 1, 2, 2, 3});
        byte[] frame = new byte[2];
        MediaUtils.readFrame(file.getPath(), frame, 1, 1, 1);
        assertArrayEquals(new byte[] {2, 2}, frame);
        // The file has five bytes: starting at 4 leaves one, so 1 is returned; starting at 5
        // leaves none and -1 is returned.
        assertEquals(1, MediaUtils.readFile(file.getPath(), frame, 4));
        assertEquals(-1, MediaUtils.readFile(file.getPath(), frame, 5));
    }

    @Test
    public void aGifIsNotAStillImage() {
        assertTrue(MediaUtils.isGif(MediaUtils.getMimeType("/a/b.GIF")));
        assertFalse(MediaUtils.isImage(MediaUtils.getMimeType("/a/b.gif")));
        assertTrue(MediaUtils.isImage(MediaUtils.getMimeType("/a/b.jpg")));
        assertTrue(MediaUtils.isVideo(MediaUtils.getMimeType("/a.b/c.mp4")));
        // The dot in the directory /a.b is not taken as a suffix.
        assertEquals("", MediaUtils.getFileSuffix("/a.b/c"));
    }
}
