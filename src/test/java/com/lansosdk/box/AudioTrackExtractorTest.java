package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Stereo 16-bit frames whose left sample is the frame number and right its negative. */
    private File stereoPcm(int frames) throws Exception {
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            pcm[4 * i] = (byte) i;
            pcm[4 * i + 1] = (byte) (i >> 8);
            pcm[4 * i + 2] = (byte) -i;
            pcm[4 * i + 3] = (byte) (-i >> 8);
        }
        File file = folder.newFile("in.pcm");
        Files.write(file.toPath(), pcm);
        return file;
    }

    @Test
    public void encodesPcmToAnAacFileThroughTheMuxer() throws Exception {
        File pcm = stereoPcm(44100);
        String out = new AudioTrackExtractor().encodePcm(pcm.getAbsolutePath(), 2, 44100);
        assertNotNull(out);
        assertTrue(new File(out).length() > 0);
        assertNull(new AudioTrackExtractor().encodePcm(new File(folder.getRoot(), "none.pcm").getAbsolutePath(), 2, 44100));
    }

    @Test
    public void reversesWholeFramesKeepingTheirChannels() throws Exception {
        File pcm = stereoPcm(5000);
        byte[] in = Files.readAllBytes(pcm.toPath());
        byte[] out = Files.readAllBytes(new File(new AudioTrackExtractor().reversePcm(pcm.getAbsolutePath(), 2, 44100)).toPath());
        assertEquals(in.length, out.length);
        for (int i = 0; i < 5000; i++) {
            int j = 4999 - i;
            assertArrayEquals(new byte[]{in[4 * j], in[4 * j + 1], in[4 * j + 2], in[4 * j + 3]},
                    new byte[]{out[4 * i], out[4 * i + 1], out[4 * i + 2], out[4 * i + 3]});
        }
    }
}
