/*
 * Writes 1000 bytes, each holding its own index, cuts them with GlViewport and checks the copy
 * byte for byte. Start and end are first aligned to sample boundaries, then that byte range is
 * copied to a new file.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pcm cut AudioSource makes of a time range: sample-aligned offsets, then the byte range. */
public class GlViewportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cutsTheSampleAlignedByteRangeAndStopsAtTheFileEnd() throws Exception {
        byte[] pcm = new byte[1000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        File in = folder.newFile("in.pcm");
        Files.write(in.toPath(), pcm);

        // Both ends round down: 103 becomes 100 and 602 becomes 600, so the cut is bytes 100 to
        // 599.
        long start = GlViewport.alignToSample(103);
        long end = GlViewport.alignToSample(602);
        assertEquals(100, start);
        assertEquals(600, end);

        File out = new File(folder.getRoot(), "out.pcm");
        GlViewport.cutFile(in.getPath(), start, end, out.getPath());
        assertArrayEquals(Arrays.copyOfRange(pcm, 100, 600), Files.readAllBytes(out.toPath()));

        // An end of 5000 on a 1000-byte file yields bytes 800 to 999, and out then holds only
        // those 200 bytes.
        GlViewport.cutFile(in.getPath(), 800, 5000, out.getPath());
        assertArrayEquals(Arrays.copyOfRange(pcm, 800, 1000), Files.readAllBytes(out.toPath()));
    }
}
