/*
 * Robolectric tests drive the music tab of the start screen and the editor through real clicks,
 * touches and key events, using the bundled songs, songs served by the content server rule and a
 * tone made during the run. Each test first calls AppRun.mediaStore, then opens the editor, either
 * through musicTab or by clicking AddMusic_Linear itself. Every wait goes through settle, which
 * advances the main looper's clock in 100 ms steps until a condition holds. loaded, waitForMusic
 * and recorded then read the result from the waveform and range bar, from the AppState singleton's
 * music entry, or from the media store. The editor writes the chosen music to one clip path,
 * CLIP_MP3 or its WAV twin, and each test checks that path's length.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.audio.SoundFileTest;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.utils.StatusInfo;
import wa.vdostatus.maker.view.WaveformView;

/**
 * The music jobs of the start screen and the editor, on the bundled songs, the content server's
 * and tones made for the run, with AppRun playing the device's media store, players and scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {
    /**
     * A fresh rule is made for each test; the online tab's songs, Bright and Calm, are the files
     * under stubs/contentserver/content/ringtones that the downloads are compared against.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /**
     * The clip file the editor writes the picked or trimmed music to; waitForMusic matches
     * AppState's music path against this path.
     */
    static final File CLIP_MP3 = new File(c.e.a.f.f, "ivTemp.mp3");

    /** Runs the main looper, its clock going on, until the condition holds. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the looper's clock on 100 ms before testing, so delayed callbacks such
        // as player progress and posted UI updates run between checks; AppRun.waitFor repeats the
        // lambda until it returns true.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The screen shows a song of this length: its waveform and its range bar. */
    static void loaded(Activity screen, long millis) throws InterruptedException {
        WaveformView waveform = screen.findViewById(R.id.waveform);
        RangeSeekBar<?> bar = screen.findViewById(R.id.seekbar_snap);
        // Both views must agree with the length within 100 ms: the waveform's last pixel is
        // converted to seconds and then milliseconds, and the range bar's absolute maximum is in
        // minutes, so a 14 s song gives a bar maximum of about 14000 / 60000 = 0.2333.
        settle(() -> waveform.isInitialized()
                && Math.abs(waveform.pixelsToSeconds(waveform.getMaxPos()) * 1000 - millis) < 100
                && Math.abs(bar.getAbsoluteMaxValue().doubleValue() * 60000 - millis) < 100);
    }

    /** Frames of the waveform drawn: each steps the screen's scrolling, playback and markers. */
    static void frames(View waveform, int count) throws InterruptedException {
        // One bitmap sized to the view is reused for every frame, because only the side effects of
        // drawing matter here, not the pixels.
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            waveform.draw(new Canvas(bitmap));
            // A single 100 ms step after each draw lets the callbacks that the draw posted run
            // before the next frame.
            settle(() -> true);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The time label of a waveform pixel. */
    static String time(WaveformView waveform, int pixels) {
        // Two decimals in Locale.US match the editor's start and end labels, for example "14.00"
        // for a 14 s song, so a decimal comma never breaks the comparison.
        return String.format(Locale.US, "%.2f", waveform.pixelsToSeconds(pixels));
    }

    /** The list's row at position, scrolled into view. */
    static TextView row(RecyclerView list, int position) throws InterruptedException {
        // RecyclerView only binds rows that are on screen, so the row is scrolled into view and
        // the loop waits until its holder exists before reading the name view.
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radioMusicName);
    }

    static void touch(View view, int action, float x, long time) {
        // The down time is always 0 and y is fixed at 10, so only x and the event time matter;
        // callers choose the times to control how fast a drag moves.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 10, 0));
    }

    /** A finger takes a thumb of the range bar (the low one or the high one) to a time. */
    static void slide(RangeSeekBar<?> bar, boolean high, double toMillis) throws InterruptedException {
        double max = bar.getAbsoluteMaxValue().doubleValue();
        // The thumb's value, which is in minutes, is divided by the bar's maximum to give a 0..1
        // fraction; for example, a low thumb at 0 gives 0, and a target of 2500 ms on a 15 s song
        // gives 2500 / 60000 / 0.25 ≈ 0.167.
        double from = (high ? bar.getSelectedMaxValue() : bar.getSelectedMinValue()).doubleValue() / max;
        // normalizedToScreen is reached by reflection to turn that fraction into the pixel x the
        // bar itself uses, so the touch lands exactly on the thumb.
        float x = ReflectionHelpers.callInstanceMethod(bar, "normalizedToScreen", ClassParameter.from(double.class, from));
        float to = ReflectionHelpers.callInstanceMethod(bar, "normalizedToScreen",
                ClassParameter.from(double.class, toMillis / 60000 / max));
        // The finger goes down on the thumb, moves halfway and then to the target, and lifts
        // there, 10 ms apart, so the bar sees an ordinary drag rather than a tap.
        touch(bar, MotionEvent.ACTION_DOWN, x, 0);
        touch(bar, MotionEvent.ACTION_MOVE, (x + to) / 2, 10);
        touch(bar, MotionEvent.ACTION_MOVE, to, 20);
        touch(bar, MotionEvent.ACTION_UP, to, 30);
        settle(() -> true);
    }

    static void waitForMusic(String path, long duration) throws InterruptedException {
        settle(() -> {
            StatusInfo music = AppState.getInstance().getMusic();
            // Both the path and the exact duration must match; a trim from 2.5 s to 13.5 s must
            // give exactly 11000.
            return music != null && path.equals(music.path) && music.duration == duration;
        });
    }

    /** The length, in milliseconds, that the media store's latest row for the file gives. */
    static long recorded(File file) {
        // Only the DURATION column is read, filtered on DATA equal to the file's path; rows are
        // sorted by _id descending so that when a rescan added a later row, that row is the one
        // read.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), new String[] {MediaStore.Audio.Media.DURATION},
                MediaStore.MediaColumns.DATA + " = ?", new String[] {file.getAbsolutePath()}, "_id DESC")) {
            // Fails the test when the media store holds no row for the file.
            assertTrue(rows.moveToFirst());
            return rows.getLong(0);
        }
    }

    /** The editor's Done, in its music toolbar. */
    private static void done(EditorActivity editor) throws InterruptedException {
        Toolbar toolbar = editor.findViewById(R.id.toolbar);
        // The Done item exists only once the music toolbar's menu has been inflated, so the loop
        // waits for it before acting.
        settle(() -> toolbar.getMenu().findItem(R.id.menu_done) != null);
        // Runs the same action as tapping the menu item.
        toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
    }

    /** The editor's music tab opened on the bundled songs, the first one loaded. */
    private static EditorActivity musicTab(long firstMillis) throws Exception {
        // The editor is opened and AppRun.scanned is called before the music tab is opened; loaded
        // then waits for the first song's length to appear.
        EditorActivity editor = AppRun.editor();
        AppRun.scanned();
        editor.findViewById(R.id.AddMusic_Linear).performClick();
        loaded(editor, firstMillis);
        return editor;
    }

    @Test
    public void theStartCopiesTheBundledSongsToTheMusicFolderAndScansThem() throws Exception {
        // The media store is set up before the app starts, because the start screen copies the
        // songs and scans them.
        AppRun.mediaStore();
        AppRun.start();

        File music = new File(Environment.getExternalStorageDirectory(), "VDO Status Maker Music/music");
        for (String name : new String[] {"Evening.mp3", "Morning.mp3"}) {
            File song = new File(music, name);
            // Each copy must be byte-for-byte the asset under music/mymusic.
            assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("music/mymusic/" + name).readAllBytes(),
                    Files.readAllBytes(song.toPath()));
            // Each copied path must have been passed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getAbsolutePath()));
        }
    }

    @Test
    public void theMusicTabListsLocalAndOnlineSongsAndLoadsAndPlaysThePick() throws Exception {
        AppRun.mediaStore();
        File bright = new File("stubs/contentserver/content/ringtones/Bright.mp3");
        File download = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VDO Status Maker/Music/Bright0.mp3");
        AppRun.metadata(download, bright);
        EditorActivity editor = musicTab(14000);

        RecyclerView local = editor.findViewById(R.id.rvMusicList);
        // The device lists the two bundled songs, Evening first, and the 14 s song opens with its
        // full range, 0.00 to 14.00.
        assertEquals(2, local.getAdapter().getItemCount());
        assertEquals("Evening.mp3", row(local, 0).getText());
        assertEquals("0.00", text(editor, R.id.starttext));
        assertEquals("14.00", text(editor, R.id.endtext));

        ((View) row(local, 1).getParent()).performClick();
        loaded(editor, 12000);
        // The player is the editor's private mediaPlayer field; it must be playing from near the
        // start, within one second.
        MediaPlayer player = ReflectionHelpers.getField(editor, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);

        // Opening the online tab loads its first song, Bright, which is 15 s long.
        editor.findViewById(R.id.iv_Online).performClick();
        loaded(editor, 15000);
        RecyclerView online = editor.findViewById(R.id.rvOnlineMusicList);
        assertEquals("Bright", row(online, 0).getText());
        assertEquals("Calm", row(online, 1).getText());
        // The download must equal the served file byte for byte, and the media store must record
        // the served file's length for it.
        assertArrayEquals(Files.readAllBytes(bright.toPath()), Files.readAllBytes(download.toPath()));
        assertEquals(AppRun.millis(bright), recorded(download));

        // the song tapped, one fetched on its tap, then back to the first
        File calm = new File("stubs/contentserver/content/ringtones/Calm.mp3");
        // Calm's length is supplied under the next download name, Calm1.mp3, before its row is
        // tapped.
        AppRun.metadata(new File(download.getParentFile(), "Calm1.mp3"), calm);
        ((View) row(online, 0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer are ignored
        ((View) row(online, 1).getParent()).performClick();
        // The second tap downloads Calm and loads it, so the screen shows Calm's own length.
        loaded(editor, AppRun.millis(calm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer are ignored
        ((View) row(online, 0).getParent()).performClick();
        // Tapping the first row again brings back Bright's 15 s.
        loaded(editor, 15000);
    }

    @Test
    public void withNoSongOnTheDeviceTheMusicTabSaysSo() throws Exception {
        AppRun.mediaStore();
        EditorActivity editor = AppRun.editor();
        editor.findViewById(R.id.AddMusic_Linear).performClick();
        // With an empty media store and no scan, opening the music tab ends in the not-found
        // toast.
        settle(() -> ShadowToast.showedToast(editor.getString(R.string.music_not_found_error)));
    }

    @Test
    public void markersKeysScrollAndFlingTrimAndPlayStartsAtTheStartMarker() throws Exception {
        AppRun.mediaStore();
        EditorActivity editor = musicTab(14000);
        WaveformView waveform = editor.findViewById(R.id.waveform);
        View start = editor.findViewById(R.id.startmarker);
        View end = editor.findViewById(R.id.endmarker);
        // One frame lays out the markers before they are dragged.
        frames(waveform, 1);

        // The end marker is dragged 200 px left (300 to 100), then the start marker 50 px right
        // (10 to 60).
        touch(end, MotionEvent.ACTION_DOWN, 300, 0);
        touch(end, MotionEvent.ACTION_MOVE, 100, 10);
        touch(end, MotionEvent.ACTION_UP, 100, 20);
        touch(start, MotionEvent.ACTION_DOWN, 10, 0);
        touch(start, MotionEvent.ACTION_MOVE, 60, 10);
        touch(start, MotionEvent.ACTION_UP, 60, 20);
        start.requestFocus();
        // Three D-pad presses move the focused start marker three more pixels, 50 + 3 = 53, which
        // is the pixel the start label and playback are checked against.
        for (int i = 0; i < 3; i++) {
            start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Forty frames let the waveform and markers reach their final positions before the labels
        // are read.
        frames(waveform, 40);
        int maxPos = waveform.getMaxPos();
        assertEquals(time(waveform, 53), text(editor, R.id.starttext));
        // The end label must read the time of pixel maxPos − 200 + 53; for a maxPos of 700, that
        // is the time of pixel 553.
        assertEquals(time(waveform, maxPos - 200 + 53), text(editor, R.id.endtext));

        // The end marker's x is recorded before scrolling, so the slow 100 px drag can be checked
        // as shifting it exactly 100 px left.
        int endX = ((AbsoluteLayout.LayoutParams) end.getLayoutParams()).x;
        touch(waveform, MotionEvent.ACTION_DOWN, 200, 0);
        touch(waveform, MotionEvent.ACTION_MOVE, 150, 400);
        touch(waveform, MotionEvent.ACTION_MOVE, 100, 800);
        Thread.sleep(300); // longer than the tap the app times in real milliseconds
        touch(waveform, MotionEvent.ACTION_UP, 100, 1200);
        frames(waveform, 5);
        assertEquals(endX - 100, ((AbsoluteLayout.LayoutParams) end.getLayoutParams()).x);
        // This swipe moves 30 px in 30 ms, fast enough to count as a fling: after one frame x is
        // recorded, and ten more frames must keep moving the marker left.
        touch(waveform, MotionEvent.ACTION_DOWN, 200, 2000);
        touch(waveform, MotionEvent.ACTION_MOVE, 185, 2015);
        touch(waveform, MotionEvent.ACTION_MOVE, 170, 2030);
        touch(waveform, MotionEvent.ACTION_UP, 170, 2030);
        frames(waveform, 1);
        int flungX = ((AbsoluteLayout.LayoutParams) end.getLayoutParams()).x;
        frames(waveform, 10);
        assertTrue(((AbsoluteLayout.LayoutParams) end.getLayoutParams()).x < flungX);

        // Play must start the player at the start marker's time, pixel 53, within 50 ms, and the
        // button's description must change to stop.
        editor.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(editor, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(waveform.pixelsToSeconds(53) * 1000, player.getCurrentPosition(), 50);
        assertEquals(editor.getString(R.string.stop), editor.findViewById(R.id.play).getContentDescription());
    }

    @Test
    public void aPickIsSavedAtOnceAndDoneSavesTheTrimmedRangeAsTheVideosMusic() throws Exception {
        AppRun.mediaStore();
        // Bright's length is supplied under the path of its first download before the online tab
        // is opened.
        AppRun.metadata(new File(RuntimeEnvironment.getApplication().getFilesDir(), "VDO Status Maker/Music/Bright0.mp3"),
                new File("stubs/contentserver/content/ringtones/Bright.mp3"));
        EditorActivity editor = musicTab(14000);
        editor.findViewById(R.id.iv_Online).performClick();
        loaded(editor, 15000);
        // Picking an online song writes the clip right away, with the song's full 15 s.
        waitForMusic(CLIP_MP3.getPath(), 15000);
        assertEquals(15000, AppRun.millis(CLIP_MP3), 100);

        RangeSeekBar<?> bar = editor.findViewById(R.id.seekbar_snap);
        // The range is trimmed to 2.5 to 13.5 s, so 11 s.
        slide(bar, false, 2500);
        slide(bar, true, 13500);
        // Playback is started and then stopped over three frames, before Done.
        editor.findViewById(R.id.play).performClick();
        frames(editor.findViewById(R.id.waveform), 3);
        editor.findViewById(R.id.play).performClick();
        done(editor);
        // Done rewrites the clip with the trimmed 11 s, and the media store records the new
        // length.
        waitForMusic(CLIP_MP3.getPath(), 11000);
        assertEquals(11000, AppRun.millis(CLIP_MP3), 100);
        assertEquals(11000, recorded(CLIP_MP3));
    }

    @Test
    public void theClipKeepsTheSongsExtensionAndMustLastTenSeconds() throws Exception {
        AppRun.mediaStore();
        EditorActivity editor = AppRun.editor();
        // The only listed song is a WAV tone made in external storage; loaded then expects 12 s.
        AppRun.listed(SoundFileTest.tone(Environment.getExternalStorageDirectory(), "Tone.wav", 6));
        editor.findViewById(R.id.AddMusic_Linear).performClick();
        loaded(editor, 12000);
        RangeSeekBar<?> bar = editor.findViewById(R.id.seekbar_snap);

        // A range from 0.5 to 10.5 s is exactly 10 s, which is accepted, and the clip keeps the
        // .wav extension of its source.
        slide(bar, false, 500);
        slide(bar, true, 10500);
        done(editor);
        File clip = new File(c.e.a.f.f, "ivTemp.wav");
        waitForMusic(clip.getPath(), 10000);
        assertEquals(10000, AppRun.millis(clip), 100);

        // Moving the low thumb to 1.5 s leaves 9 s, under the ten-second minimum, so Done shows
        // the too-small toast instead.
        slide(bar, false, 1500);
        done(editor);
        settle(() -> ShadowToast.showedToast(editor.getString(R.string.too_small_error)));
    }
}
