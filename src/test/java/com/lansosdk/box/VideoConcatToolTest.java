/*
 * Registers two single-track segments with ShadowMediaExtractor and checks that VideoConcatTool
 * joins them into one file. The file's bytes must be the segments' samples in list order. An empty
 * list must be refused with false.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoConcatToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A recorded segment: one video track whose samples are the given bytes. */
    private static String segment(String name, byte[] samples) {
        // The path need not exist on disk; the extractor knows it only through addTrack.
        String path = "/sdcard/" + name;
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), samples);
        return path;
    }

    @Test
    public void joinsTheRecordedSegmentsInOrderAndRefusesAnEmptyList() throws Exception {
        byte[] first = {1, 2, 3, 4, 5, 6};
        byte[] second = {7, 8, 9};
        File out = new File(folder.getRoot(), "all.mp4");
        // The list order sets the join order: s1 before s2.
        assertTrue(new VideoConcatTool().executeConcatMP4(
                Arrays.asList(segment("s1.mp4", first), segment("s2.mp4", second)), out.getAbsolutePath()));
        // Six bytes come from the first segment, then three from the second.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, Files.readAllBytes(out.toPath()));
        assertFalse(new VideoConcatTool().executeConcatMP4(Arrays.asList(), out.getAbsolutePath()));
    }
}
