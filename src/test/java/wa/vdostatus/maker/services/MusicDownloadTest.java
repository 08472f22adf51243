/*
 * Runs the app's start against the content server, then runs by hand the CreateMusicService intent
 * it starts. It checks the downloaded files, the media-store rows and a preference. Before each
 * test, every song's length is measured with ffprobe and registered with Robolectric's
 * MediaMetadataRetriever shadow under the path the file will be downloaded to. The three tests
 * differ in how often run() is called and whether a push message comes between two runs;
 * recorded() reads every insert the start's content resolver has seen.
 */
package wa.vdostatus.maker.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.AppRun;
import wa.vdostatus.maker.R;
import wa.vdostatus.maker.StartActivity;
import wa.vdostatus.maker.reciever.MyFirebaseMessagingService;
import wa.vdostatus.maker.reciever.PushTest;

/**
 * Issue 11, job 4, joined to the app's start in issue 20: the start posts the content server's
 * ringtone list, fills StartActivity.itemPaths from it and starts CreateMusicService, which
 * downloads those songs into the music folder and records them in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDownloadTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /**
     * Order matters: song i is expected at Ringtone_i.mp3 and as the i-th media-store insert.
     */
    private static final String[] SONGS = {"Bright.mp3", "Calm.mp3"};

    private StartActivity start;
    private File music;

    @Before
    public void songsOnTheServer() throws Exception {
        AppRun.recordMediaStore();
        Context app = RuntimeEnvironment.getApplication();
        // The folder the service is expected to write into: a folder named after the app in the
        // cache directory, then Music.
        music = new File(app.getCacheDir(), app.getString(R.string.app_name) + "/Music");
        for (int i = 0; i < SONGS.length; i++) {
            // The device's part: the media framework reads the song's length (ffprobe here).
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                    served(i).getPath()).start();
            // ffprobe prints the length in seconds, such as 2.5; times 1000 and rounded, that
            // gives 2500, the milliseconds METADATA_KEY_DURATION is read in. The shadow answers
            // only for a data source it was given, so the key is the downloaded file's Uri, not
            // the served file's.
            String seconds = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(downloaded(i))),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
        }
    }

    private static File served(int i) {
        // The relative path is resolved from the working directory the tests run in.
        return new File("stubs/contentserver/content/ringtones/" + SONGS[i]);
    }

    private File downloaded(int i) {
        return new File(music, "Ringtone_" + i + ".mp3");
    }

    /** The app's start, and the download service it starts once the song list has come, run to its end. */
    private void run() throws Exception {
        start = AppRun.start();
        // The service is started only once the song list has arrived, which happens off the test
        // thread, so the test polls for it.
        AppRun.waitFor(() -> shadowOf(start).peekNextStartedService() != null);
        Intent intent = shadowOf(start).getNextStartedService();
        assertEquals(CreateMusicService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent runs on the test thread, so the whole download has finished when run()
        // returns.
        Robolectric.buildService(CreateMusicService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<ShadowContentResolver.InsertStatement> recorded() {
        return shadowOf(start.getContentResolver()).getInsertStatements();
    }

    @Test
    public void downloadsTheSongsIntoTheMusicFolderAndRecordsThem() throws Exception {
        run();

        // One insert per song.
        assertEquals(SONGS.length, recorded().size());
        for (int i = 0; i < SONGS.length; i++) {
            // The downloaded file must be byte for byte the served one.
            assertArrayEquals(Files.readAllBytes(served(i).toPath()), Files.readAllBytes(downloaded(i).toPath()));
            ContentValues row = recorded().get(i).getContentValues();
            assertEquals(downloaded(i).getAbsolutePath(), row.getAsString(MediaStore.Audio.Media.DATA));
            assertEquals("Ringtone_" + i, row.getAsString(MediaStore.Audio.Media.TITLE));
            // Above zero only if the duration registered in songsOnTheServer was found under the
            // downloaded path.
            assertTrue(row.getAsLong(MediaStore.Audio.Media.DURATION) > 0);
            assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
        }
        // The download also leaves the ringtonesize preference set to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(start).getBoolean("ringtonesize", false));
    }

    @Test
    public void aSecondStartFetchesNoSongTwice() throws Exception {
        run();
        run();

        // The second start adds no insert, so the count stays at two.
        assertEquals(SONGS.length, recorded().size());
    }

    @Test
    public void afterAPushMessageTheNextStartFetchesAllAgain() throws Exception {
        run();
        // A push message between the starts makes the next start download every song again.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(PushTest.message(
                "{\"title\":\"New songs\",\"message\":\"Try them!\",\"image\":\"http://localhost:8765/content/sample/sample1.png\"}"));
        run();

        // Two runs of two songs give four inserts. The third insert, at index 2, is the first song
        // again, written to the same Ringtone_0.mp3 path.
        assertEquals(2 * SONGS.length, recorded().size());
        assertEquals(downloaded(0).getAbsolutePath(), recorded().get(SONGS.length).getContentValues().getAsString(MediaStore.Audio.Media.DATA));
    }
}
