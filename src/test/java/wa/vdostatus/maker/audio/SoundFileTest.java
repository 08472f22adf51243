/*
 * Checks SoundFile against real audio made by ffmpeg, which must be on the PATH. tone writes
 * silence followed by an equal length of 1 kHz tone. The tests check the decoded sample rate,
 * frame size, count and gains, the progress callback, MP3 frame byte offsets, writing a frame
 * range, and early stopping. They also check which files are refused, and how.
 */
package wa.vdostatus.maker.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Makes a 44.1 kHz mono song: silence, then as long again a 1 kHz tone. */
    public static File tone(File dir, String name, double halfSeconds) throws Exception {
        File file = new File(dir, name);
        // Locale.US keeps the decimal point a dot so that ffmpeg can parse it; halfSeconds 1
        // becomes "1.000".
        String d = String.format(Locale.US, "%.3f", halfSeconds);
        // Two lavfi sources, silence then a sine, each halfSeconds long, are joined into one audio
        // stream; the file's extension picks the output format.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono:d=" + d,
                "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=44100:duration=" + d,
                "-filter_complex", "[0][1]concat=n=2:v=0:a=1", file.getPath())
                .redirectErrorStream(true).start();
        // ffmpeg's merged output becomes the assertion message, so a failed run shows why; the
        // exit code must be 0.
        assertEquals(new String(p.getInputStream().readAllBytes()), 0, p.waitFor());
        return file;
    }

    @Test
    public void decodesFramesGainsProgressAndMp3Offsets() throws Exception {
        File mp3 = tone(folder.getRoot(), "tone.mp3", 1);
        List<Double> progress = new ArrayList<>();
        SoundFile sound = SoundFile.create(mp3.getPath(), f -> progress.add(f));

        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        // At 1152 samples per frame and 44100 Hz each frame lasts about 26.1 ms, so the 2 s file
        // has about 76.6 frames.
        assertEquals(2.0, sound.getNumFrames() * 1152 / 44100.0, 0.03);
        // Frames 5 to 29 end by about 0.78 s, inside the silence; frames 45 to 69 span about 1.18
        // to 1.83 s, inside the tone.
        for (int f = 5; f < 30; f++) {
            assertTrue("silent frame " + f, sound.getFrameGains()[f] <= 2);
        }
        for (int f = 45; f < 70; f++) {
            assertTrue("tone frame " + f, sound.getFrameGains()[f] >= 40);
        }
        assertTrue(progress.get(progress.size() - 1) > 0.95);

        try (RandomAccessFile in = new RandomAccessFile(mp3, "r")) {
            // Offsets must rise strictly, and each must land on a 0xff byte, the first byte of an
            // MP3 frame sync word.
            int previous = sound.frameToByteOffset(0);
            assertEquals(0, previous);
            for (int f = 1; f < 60; f++) {
                int offset = sound.frameToByteOffset(f);
                assertTrue(offset > previous);
                in.seek(offset);
                assertEquals("sync word at frame " + f, 0xff, in.read());
                previous = offset;
            }
            // A frame far past the end, 1000 against about 77, maps to the file length.
            assertEquals(in.length(), sound.frameToByteOffset(1000));
        }
    }

    @Test
    public void writesTheAskedFrames() throws Exception {
        SoundFile sound = SoundFile.create(tone(folder.getRoot(), "tone.mp3", 1).getPath(), f -> true);
        File segment = new File(folder.getRoot(), "segment.mp3");

        // Writes 30 frames starting at frame 40, about 1.04 to 1.83 s, all within the tone.
        sound.writeFile(segment, 40, 30);

        SoundFile written = SoundFile.create(segment.getPath(), f -> true);
        // The rewritten file may be off by one frame from 30.
        assertEquals(30, written.getNumFrames(), 1);
        // Frames 2 to 26 leave out the segment's edges when checking that the tone is there.
        for (int f = 2; f < 27; f++) {
            assertTrue("tone frame " + f, written.getFrameGains()[f] >= 40);
        }
    }

    @Test
    public void stopsWhenTheCallbackSaysSo() throws Exception {
        // A callback that returns false stops decoding after the first frame, so only one frame is
        // kept.
        SoundFile sound = SoundFile.create(tone(folder.getRoot(), "tone.wav", 1).getPath(), f -> false);

        assertEquals(1, sound.getNumFrames());
    }

    @Test
    public void handlesOnlyTheAppsFormats() throws Exception {
        File text = folder.newFile("notes.txt");
        // A file whose extension is not an audio format gives null rather than an exception.
        assertNull(SoundFile.create(text.getPath(), f -> true));

        SoundFile wav = SoundFile.create(tone(folder.getRoot(), "tone.wav", 1).getPath(), f -> true);
        // WAV decodes in 1024-sample frames and has no byte offsets, so any frame gives -1.
        assertEquals(1024, wav.getSamplesPerFrame());
        assertEquals(-1, wav.frameToByteOffset(10));

        File bad = folder.newFile("bad.mp3");
        try (FileWriter w = new FileWriter(bad)) {
            w.write("not a song");
        }
        // A .mp3 file holding text throws an IOException with a message, unlike the null for an
        // unknown extension.
        try {
            SoundFile.create(bad.getPath(), f -> true);
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
    }
}
