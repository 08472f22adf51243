/*
 * Drives the song screen under Robolectric while the content server rule is up. Before each test,
 * theDevice prepares the media store and registers two songs in the app's music folder. The first
 * test starts the screen from the editor's music tab. It picks an online song, trims it with the
 * range bar, previews it and saves it, then hands the result back to the editor and checks the
 * saved clip's length. The second test starts the screen on its own and checks the no-music toast
 * and the read-error dialog. Both tests use MusicTest helpers to wait for and drive the
 * asynchronous screen.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wa.vdostatus.maker.MusicTest.CLIP_MP3;
import static wa.vdostatus.maker.MusicTest.frames;
import static wa.vdostatus.maker.MusicTest.loaded;
import static wa.vdostatus.maker.MusicTest.row;
import static wa.vdostatus.maker.MusicTest.settle;
import static wa.vdostatus.maker.MusicTest.slide;
import static wa.vdostatus.maker.MusicTest.text;
import static wa.vdostatus.maker.MusicTest.waitForMusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServerRule;

/**
 * The song screen: pick, trim, preview and save on a screen of its own, started by the editor's
 * music tab and answering its request 101; and what it says when there is no music or a song
 * can't be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongEditActivityTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @Before
    public void theDevice() {
        AppRun.mediaStore();
        // Both songs are registered under the app's private files dir, in the app's music folder,
        // and each is backed by a ringtone file from the content server stubs.
        File music = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VDO Status Maker/Music");
        AppRun.metadata(new File(music, "Bright0.mp3"), new File("stubs/contentserver/content/ringtones/Bright.mp3"));
        AppRun.metadata(new File(music, "Calm1.mp3"), new File("stubs/contentserver/content/ringtones/Calm.mp3"));
    }

    @Test
    public void theSongScreenPicksTrimsPreviewsAndSavesAndTheEditorTakesTheSongBy101() throws Exception {
        EditorActivity editor = AppRun.editor();
        AppRun.scanned();
        editor.findViewById(R.id.AddMusic_Linear).performClick();
        // The music tab must start the song screen for a result with request code 101;
        // receiveResult below finds that request again by the same started intent.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        // The screen is built from the very intent the editor sent, so whatever extras the editor
        // put on it reach the screen.
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class, started.intent).setup().get();
        loaded(songs, 15000);

        // On this path the online list is visible and the local list is gone.
        RecyclerView online = songs.findViewById(R.id.rvOnlineMusicList);
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals(View.GONE, songs.findViewById(R.id.rvMusicList).getVisibility());
        // Row 1 is picked, and the editor later shows "Calm.mp3", so that row holds the Calm
        // ringtone.
        row(online, 1).performClick();
        loaded(songs, 12000);
        RangeSeekBar<?> bar = songs.findViewById(R.id.seekbar_snap);
        // The lower thumb goes to 500 and the upper to 11500, a span of 11500 − 500 = 11000, which
        // is the clip length asserted at the end.
        slide(bar, false, 500);
        slide(bar, true, 11500);
        // Play is pressed, three waveform frames are drawn, then play is pressed again, so the
        // preview runs and stops before saving.
        songs.findViewById(R.id.play).performClick();
        frames(songs.findViewById(R.id.waveform), 3);
        songs.findViewById(R.id.play).performClick();
        songs.findViewById(R.id.ivBtnNext).performClick();
        // settle keeps waiting until the screen is finishing, because saving is not done by the
        // time the click returns.
        settle(songs::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        // The editor gets the result the way the system would deliver it, carrying the song
        // screen's own result intent.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(songs).getResultIntent());
        assertEquals("Calm.mp3", text(editor, R.id.song_name));
        assertTrue(editor.findViewById(R.id.fragment_container).isShown());
        // The clip is awaited until it reaches 11000, then its measured length must match the
        // trimmed span within 100.
        waitForMusic(CLIP_MP3.getPath(), 11000);
        assertEquals(11000, AppRun.millis(CLIP_MP3), 100);
    }

    @Test
    public void theSongScreenSaysWhenTheDeviceHasNoMusicAndWhenASongCannotBeRead() throws Exception {
        // Started with a plain intent rather than through the editor, so no request code or result
        // is involved.
        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SongEditActivity.class)).setup().get();
        loaded(songs, 15000);

        songs.findViewById(R.id.iv_Offline).performClick();
        // Before any file is listed, tapping the offline button only shows the music-not-found
        // toast.
        settle(() -> ShadowToast.showedToast(songs.getString(R.string.music_not_found_error)));

        // A text file with an mp3 name is written to external storage and listed, so the offline
        // list now holds one song that cannot be decoded.
        File broken = new File(Environment.getExternalStorageDirectory(), "Broken.mp3");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a song");
        }
        AppRun.listed(broken);
        songs.findViewById(R.id.iv_Offline).performClick();
        // The read error comes as an alert dialog; its CharSequence message is turned into a
        // String before comparing.
        settle(() -> songs.getString(R.string.read_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the read-error dialog must close the song screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(songs::isFinishing);
    }
}
