/*
 * Tests two things on raw 16-bit PCM in temp files: the ffmpeg-style commands run through
 * executeVideoEditor, and reversePcm. A mono-to-stereo command must return 0 and duplicate each
 * sample into both channels. An unknown filter or a missing input must return 1. Reversal must
 * move whole 4-byte frames without swapping or splitting channels.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
        // Worked bytes: frame 300 stores left 0x2C,0x01 and right -300 = 0xFED4 as 0xD4,0xFE, so
        // left and right always differ apart from frame 0.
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
    public void runsThePcmChannelCommandAndRefusesWhatItDoesNotKnow() throws Exception {
        // the command AudioSource runs to turn mono 16-bit PCM into stereo
        byte[] mono = {1, 0, 2, 0, 3, 0};
        File in = folder.newFile("mono.pcm");
        Files.write(in.toPath(), mono);
        File out = new File(folder.getRoot(), "stereo.pcm");
        String[] command = {"-f", "s16le", "-ac", "1", "-ar", "22050", "-i", in.getAbsolutePath(), "-y",
                "-f", "s16le", "-ac", "2", "-ar", "22050", out.getAbsolutePath()};
        // 0 means success. Each 2-byte mono sample appears twice, once for each stereo channel.
        assertEquals(0, new AudioTempoProcessor().executeVideoEditor(command));
        assertArrayEquals(new byte[]{1, 0, 1, 0, 2, 0, 2, 0, 3, 0, 3, 0}, Files.readAllBytes(out.toPath()));

        String[] unknown = {"-i", in.getAbsolutePath(), "-af", "atempo=2", out.getAbsolutePath()};
        // An atempo filter is not a command this code handles, so it returns 1 and no output is
        // expected.
        assertEquals(1, new AudioTrackExtractor().executeVideoEditor(unknown));
        // The input file does not exist, which also yields 1.
        String[] missing = {"-i", new File(folder.getRoot(), "none.mp3").getAbsolutePath(), out.getAbsolutePath()};
        assertEquals(1, new AudioTrackExtractor().executeVideoEditor(missing));
    }

    @Test
    public void reversesWholeFramesKeepingTheirChannels() throws Exception {
        File pcm = stereoPcm(5000);
        byte[] in = Files.readAllBytes(pcm.toPath());
        // The arguments are 2 channels at 44100 Hz; the returned path names the reversed file.
        byte[] out = Files.readAllBytes(new File(new AudioTrackExtractor().reversePcm(pcm.getAbsolutePath(), 2, 44100)).toPath());
        assertEquals(in.length, out.length);
        // Output frame i must equal input frame 4999 - i byte for byte. Because the right sample
        // is the left one negated, a channel swap or a half-frame shift would fail here.
        for (int i = 0; i < 5000; i++) {
            int j = 4999 - i;
            assertArrayEquals(new byte[]{in[4 * j], in[4 * j + 1], in[4 * j + 2], in[4 * j + 3]},
                    new byte[]{out[4 * i], out[4 * i + 1], out[4 * i + 2], out[4 * i + 3]});
        }
    }
}
