/*
 * Checks the media probe AudioSource2 against small files bundled under /media on the test
 * classpath, and also checks AudioSource, LSOAudioAsset and GifFrameCache, which take their input
 * from it or from the same files. Each probe test builds an AudioSource2 from a path, calls
 * prepare() first, and only then reads its public fields and getters. The mp3 trim test instead
 * registers a shadow decoder and extractor track before probing, so the conversion runs on known
 * bytes.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

// real picture decoding: the legacy graphics shadows invent a size for any file
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AudioSource2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A resource that is not on the classpath makes getResource return null, so this call throws a
     * NullPointerException rather than returning a bad path.
     */
    static String media(String name) {
        return new File(AudioSource2Test.class.getResource("/media/" + name).getFile()).getAbsolutePath();
    }

    @Test
    public void readsVideoAndAudioTracksOfAnMp4() {
        AudioSource2 info = new AudioSource2(media("video.mp4"));
        assertTrue(info.prepare());
        assertTrue(info.hasVideo());
        assertTrue(info.hasAudio());
        assertEquals("mp4", info.fileSuffix);
        assertEquals("h264", info.vCodecName);
        assertEquals(64, info.vWidth);
        assertEquals(48, info.vHeight);
        // A 90 degree rotation swaps the stored size: vWidth 64 and vHeight 48 come back from
        // getWidth and getHeight as 48 and 64.
        assertEquals(90, (int) info.vRotateAngle);
        // turned by 90 degrees, the picture shows 48 wide and 64 high
        assertEquals(48, info.getWidth());
        assertEquals(64, info.getHeight());
        assertEquals(10, info.vFrameRate, 0.5f);
        // At about 10 frames per second, one frame lasts 1,000,000 / 10 = 100,000 µs.
        assertEquals(100000, info.getFrameIntervalUs(), 5000);
        assertEquals(1.0f, info.vDuration, 0.05f);
        // vDuration is in seconds and getDurationUs is in microseconds, so 1.0 s matches 1,000,000
        // µs.
        assertEquals(1000000, info.getDurationUs(), 50000);
        assertTrue(info.vBitRate > 0);
        assertEquals("aac", info.aCodecName);
        assertEquals(22050, info.aSampleRate);
        assertEquals(1, info.aChannels);
        assertEquals(1.0f, info.aDuration, 0.1f);
    }

    @Test
    public void anEndTimeAloneTrimsTheSoundFromItsBeginning() {
        // the mp3's header says 22050 Hz mono; what it decodes to here is one second of silence
        String mp3 = media("tone.mp3");
        // The decoder copies each input buffer unchanged to its output, and both buffers hold 1 <<
        // 20 = 1,048,576 bytes, so the whole track fits in one pass.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // At 22050 Hz mono with 2 bytes per sample, 44100 bytes make one second.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 22050, 1), new byte[44100]);
        AudioSource source = new AudioSource(mp3);
        assertTrue(source.probe());
        // The end time is set after probe() and before convertToPcm(); with no start time set, the
        // cut runs from 0 to 500 ms.
        source.endTimeMs = 500;
        // 0.5 s × 44100 samples × 2 channels × 2 bytes = 88200 bytes.
        source.convertToPcm();
        // half a second of 44100 Hz stereo 16-bit pcm
        assertEquals(88200, new File(source.pcmPath).length());
    }

    @Test
    public void readsTheFrameHeadersOfAnMp3() {
        AudioSource2 info = new AudioSource2(media("tone.mp3"));
        assertTrue(info.prepare());
        assertFalse(info.hasVideo());
        assertTrue(info.hasAudio());
        assertEquals("mp3", info.aCodecName);
        assertEquals(22050, info.aSampleRate);
        assertEquals(1, info.aChannels);
        assertEquals(32000, info.aBitRate, 1000);
        assertEquals(1.0f, info.aDuration, 0.1f);
        // With no video track, the overall duration falls back to the audio duration.
        assertEquals(info.getAudioDurationUs(), info.getDurationUs());
    }

    @Test
    public void readsThePictureSizeOfAPngAndTheFramesOfAGif() {
        // A still picture has neither track, but prepare() still succeeds and reports its size.
        AudioSource2 png = new AudioSource2(media("pic.png"));
        assertTrue(png.prepare());
        assertEquals(40, png.getWidth());
        assertEquals(30, png.getHeight());
        assertFalse(png.hasVideo());
        assertFalse(png.hasAudio());

        AudioSource2 gif = new AudioSource2(media("anim.gif"));
        assertTrue(gif.prepare());
        assertEquals("gif", gif.vCodecName);
        assertEquals(16, gif.vWidth);
        assertEquals(12, gif.vHeight);
        assertEquals(0.6f, gif.vDuration, 0.05f);
        assertTrue(gif.vFrameRate > 0);
    }

    @Test
    public void failsOnAFileItCannotRead() throws Exception {
        // The .mp4 suffix alone must not make prepare() succeed on text.
        File text = folder.newFile("notes.mp4");
        Files.write(text.toPath(), "this is not a media file at all".getBytes("UTF-8"));
        assertFalse(new AudioSource2(text.getAbsolutePath()).prepare());

        File cut = folder.newFile("cut.mp4");
        byte[] whole = Files.readAllBytes(new File(media("video.mp4")).toPath());
        // Only the first 40 bytes of a real mp4 are kept; after the failed prepare(), hasVideo
        // stays false.
        Files.write(cut.toPath(), java.util.Arrays.copyOf(whole, 40));
        AudioSource2 broken = new AudioSource2(cut.getAbsolutePath());
        assertFalse(broken.prepare());
        assertFalse(broken.hasVideo());

        // A path that does not exist must also fail, without throwing.
        assertFalse(new AudioSource2(new File(folder.getRoot(), "missing.mp3").getAbsolutePath()).prepare());
    }

    @Test
    public void anAudioAssetTakesAnMp3AndRefusesAPicture() throws Exception {
        LSOAudioAsset asset = new LSOAudioAsset(media("tone.mp3"));
        assertEquals(1000000, asset.getDurationUs(), 100000);
        asset.release();
        // Only FileNotFoundException passes; any other exception fails the test, and so does
        // constructing without an exception.
        try {
            new LSOAudioAsset(media("pic.png"));
            org.junit.Assert.fail("a picture has no audio");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void theGifCacheDecodesEveryFrameToRgba() throws Exception {
        AudioSource2 info = new AudioSource2(media("anim.gif"));
        assertTrue(info.prepare());
        // The cache is sized and timed from the probe, so prepare() must run before it.
        GifFrameCache cache = new GifFrameCache(info.filePath, info.vWidth, info.vHeight, info.getFrameIntervalUs());
        cache.start2();
        // Decoding runs in the background; this polls for up to 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && !cache.isFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(cache.isFinished());
        // 16 × 12 pixels × 4 bytes of RGBA = 768 bytes.
        byte[] rgba = new byte[info.vWidth * info.vHeight * 4];
        assertTrue(cache.readFrame(rgba, 0));
        // the GIF is solid green (its palette's green), opaque
        assertEquals(0, rgba[0] & 0xFF);
        assertTrue((rgba[1] & 0xFF) > 100);
        assertEquals(0, rgba[2] & 0xFF);
        assertEquals(255, rgba[3] & 0xFF);
        // stop() ends the cache after the frame has been read.
        cache.stop();
    }
}
