/*
 * Tests AudioMixer and a video layer's extracted sound. Robolectric's shadow extractor serves raw
 * 16-bit stereo PCM, and the shadow AAC codecs copy each buffer unchanged. As a result, the
 * mixer's output file holds plain PCM, and a sample can be read back at any time offset. Each test
 * builds constant-value tracks with audio(), places them with start offsets, volume, cut, loop or
 * mute, and prepares the mixer. It then checks sample values at chosen seconds.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioMixerTest {

    /**
     * 44100 frames per second times 2 channels times 2 bytes gives 176400 bytes.
     */
    private static final int BYTES_PER_SECOND = 44100 * 4;

    /** Codecs that hand their input on unchanged: the "decoded" and "encoded" data are the PCM itself. */
    @Before
    public void passThroughCodecs() {
        // 1 MiB input and output buffers; the lambda copies each input buffer into the output, so
        // decoding and encoding change nothing.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    /** An audio file of 44100 Hz stereo samples that all have the given value. */
    private static String audio(String name, int value, long durationUs) {
        // Worked size: 500000 us gives 500000 * 176400 / 1000000 = 88200 bytes. The product is
        // computed in long before the cast.
        ByteBuffer pcm = ByteBuffer.allocate((int) (durationUs * BYTES_PER_SECOND / 1000000)).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            // Both channels of every frame get the same little-endian value; the buffer length is
            // a multiple of 4 for these durations, so the loop ends on a whole frame.
            pcm.putShort((short) value);
        }
        String path = "/sdcard/" + name;
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), pcm.array());
        return path;
    }

    private static int sampleAt(byte[] pcm, double seconds) {
        // Masking with ~3 rounds down to the start of a 4-byte frame, so the left sample is read;
        // 0.1 s gives 17640, already aligned.
        int i = (int) (seconds * BYTES_PER_SECOND) & ~3;
        // The low byte is masked unsigned, while the high byte keeps its sign through the shift,
        // which rebuilds a signed little-endian short.
        return (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
    }

    @Test
    public void mixesEachTrackFromItsStartIntoOneEncodedFile() throws Exception {
        AudioMixer mixer = new AudioMixer();
        mixer.setDurationUs(1000000);
        assertNotNull(mixer.addTrack(audio("a.m4a", 1000, 500000), 500000, 0));
        AudioFileLayer second = mixer.addTrack(audio("b.m4a", 300, 500000), 500000, 250000);
        second.setVolume(2.0f);
        mixer.prepare();

        String out = mixer.mixToFile();
        assertNotNull(out);
        byte[] mixed = Files.readAllBytes(new File(out).toPath());
        // The one-second output may differ from 176400 bytes by up to 4096, which allows for codec
        // buffer boundaries.
        assertEquals(BYTES_PER_SECOND, mixed.length, 4096);
        // Worked mix: track a holds 1000 from 0 to 0.5 s, and track b holds 300 at volume 2 (600)
        // from 0.25 to 0.75 s. That gives 1000 at 0.1 s, 1600 at 0.4 s, 600 at 0.6 s and silence
        // at 0.9 s.
        assertEquals(1000, sampleAt(mixed, 0.1));
        assertEquals(1000 + 600, sampleAt(mixed, 0.4));
        assertEquals(600, sampleAt(mixed, 0.6));
        assertEquals(0, sampleAt(mixed, 0.9));
    }

    @Test
    public void loopsACutTrackAndLeavesAMutedOneOut() throws Exception {
        AudioMixer mixer = new AudioMixer();
        mixer.setDurationUs(1000000);
        AudioFileLayer looped = mixer.addAudioTrack(audio("c.m4a", 70, 300000), 300000, 0);
        // Only the first 0.2 s of the 0.3 s track is used and repeated to fill the full second, so
        // 70 is still heard at 0.95 s. The muted 5 would otherwise make it 75.
        looped.setCutRange(0, 200000);
        looped.setLooping(true);
        mixer.addAudio(audio("d.m4a", 5, 1000000), 1000000, 0).setMuted(true);
        mixer.prepare();

        // The mixed file is read right after prepare(), without a mixToFile call.
        byte[] mixed = Files.readAllBytes(new File(mixer.getMixedPath()).toPath());
        assertEquals(70, sampleAt(mixed, 0.1));
        assertEquals(70, sampleAt(mixed, 0.5));
        assertEquals(70, sampleAt(mixed, 0.95));
    }

    /** A video of the composition hands its decoded sound on to the export's mix. */
    @Test
    public void aCompositionVideoGivesItsSoundToTheExport() throws Exception {
        // A real resource path is used so the file exists on disk; the shadow extractor then gives
        // it one second of zero samples as its audio track.
        String path = new File(AudioMixerTest.class.getResource("/media/video.mp4").getFile()).getAbsolutePath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[BYTES_PER_SECOND]);
        AudioSource2 info = new AudioSource2(path);
        assertTrue(info.prepare());
        VideoLayer2 clip = new VideoLayer2(new RenderSource(info), 1);
        // The layer's extra path must name a non-empty file holding the sound taken from the clip.
        File sound = new File(clip.getExtraPath());
        assertTrue(sound.isFile() && sound.length() > 0);
        clip.releaseResources();
    }
}
