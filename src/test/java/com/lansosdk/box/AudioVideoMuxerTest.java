/*
 * Checks AudioVideoMuxer.merge. The shadow extractor gives the recorded video one three-byte
 * sample and the music one two-byte sample, and the output file must hold the video bytes followed
 * by the music bytes. The music must also be a real file the probe can read; a text file renamed
 * .m4a makes merge return false.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertArrayEquals;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMuxerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void putsTheRecordedVideoAndTheAacMusicInOneFile() throws Exception {
        String video = "/sdcard/record.mp4";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[]{1, 2, 3});
        // the music is a real AAC file (the probe reads it); its samples come from the extractor
        String music = AudioSource2Test.media("video.mp4");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1), new byte[]{9, 8});

        File out = new File(folder.getRoot(), "out.mp4");
        assertTrue(AudioVideoMuxer.merge(video, 1.0f, music, out.getAbsolutePath()));
        // The video sample comes first, then the music sample, with nothing else in the file.
        assertArrayEquals(new byte[]{1, 2, 3, 9, 8}, Files.readAllBytes(out.toPath()));

        // music the probe can't read is not muxed
        File notes = folder.newFile("notes.m4a");
        Files.write(notes.toPath(), "not audio".getBytes("UTF-8"));
        // The same video and output path are reused, so the false result is due only to the
        // unreadable music.
        assertFalse(AudioVideoMuxer.merge(video, 1.0f, notes.getAbsolutePath(), out.getAbsolutePath()));
    }
}
