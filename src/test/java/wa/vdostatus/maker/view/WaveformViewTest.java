/*
 * Checks WaveformView's conversions between pixels, seconds, milliseconds and frames for a short
 * and a long tone made by SoundFileTest.tone. waveformOf loads the file with SoundFile.create and
 * hands it to the view. It first checks that the last pixel position maps back to the sound's
 * frame count within one frame.
 */
package wa.vdostatus.maker.view;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wa.vdostatus.maker.audio.SoundFile;
import wa.vdostatus.maker.audio.SoundFileTest;

@RunWith(RobolectricTestRunner.class)
public class WaveformViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WaveformView waveformOf(String name, double halfSeconds) throws Exception {
        String path = SoundFileTest.tone(folder.getRoot(), name, halfSeconds).getPath();
        WaveformView view = new WaveformView(RuntimeEnvironment.getApplication(), null);
        SoundFile sound = SoundFile.create(path, f -> true);
        view.setSoundFile(sound);
        assertEquals(sound.getNumFrames(), view.secondsToFrames(view.pixelsToSeconds(view.getMaxPos())), 1);
        return view;
    }

    @Test
    public void shortSongTakesTwoPixelsAFrameAndConvertsBothWays() throws Exception {
        WaveformView view = waveformOf("short.mp3", 1);

        // The short tone lasts about 2 seconds, and the view's full width maps to that.
        assertEquals(2.0, view.pixelsToSeconds(view.getMaxPos()), 0.03);
        for (int pixels : new int[] {0, 50, 150}) {
            double seconds = view.pixelsToSeconds(pixels);
            // Each round trip returns the same pixel count, so neither conversion loses a pixel.
            assertEquals(pixels, view.secondsToPixels(seconds));
            // Two pixels a frame: 150 pixels are 75 frames.
            assertEquals(pixels / 2, view.secondsToFrames(seconds));
            assertEquals(pixels, view.millisecondsToPixels(view.pixelsToMillisecs(pixels)));
        }
    }

    @Test
    public void longSongTakesHalfAPixelAFrame() throws Exception {
        WaveformView view = waveformOf("long.wav", 15);

        // The long tone lasts about 30 seconds across the view's full width.
        assertEquals(30.0, view.pixelsToSeconds(view.getMaxPos()), 0.05);
        // Half a pixel a frame: 150 pixels are 300 frames, within one frame.
        assertEquals(300, view.secondsToFrames(view.pixelsToSeconds(150)), 1);
    }
}
