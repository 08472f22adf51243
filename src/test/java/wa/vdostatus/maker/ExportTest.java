/*
 * Runs the whole export with the real ffmpeg and ffprobe found on this machine's path: the
 * editor's Save dialog, the CreateVideoService it starts, and the FinalVideoActivity that plays,
 * shares and deletes what was made. Most tests save through the helpers, run the service on the
 * test thread until it stops itself, then read the resulting mp4 with ffprobe, one frame's colours
 * with ffmpeg, and the rows the stub media store holds. AppUtils.videoPathList and
 * AppUtils.finalVideoFolderPath are static and carried across saves, so they are reset before each
 * test. The small screen qualifier keeps the editing area, and so the frames and videos, small.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.services.CreateMusicService;
import wa.vdostatus.maker.services.CreateVideoService;
import wa.vdostatus.maker.utils.AppUtils;

/**
 * Issue 10: the editor's Save draws the editing area into frames, CreateVideoService makes them
 * an mp4 with this machine's ffmpeg, and FinalVideoActivity plays, shares and deletes the videos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w180dp-h360dp-mdpi")
public class ExportTest {
    /**
     * Provides the stub content server, which also answers the song download the start screen
     * begins.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    /** The device's media part, and the app's videos as a new process has them: none. */
    @Before
    public void device() {
        AppRun.mediaStore();
        // Both fields are static, so without this reset a test would see videos and a folder left
        // by an earlier test.
        AppUtils.videoPathList.clear();
        AppUtils.finalVideoFolderPath = "";
    }

    /** Save in the editor, the length at position choice (10, 20, 30 s) and Done. */
    private static void save(EditorActivity editor, int choice) {
        editor.findViewById(R.id.Save_Iv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list position and id are both the choice: 0 is 10 s, 1 is 20 s, 2 is 30 s.
        dialog.getListView().performItemClick(null, choice, choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the service the editor starts once its frames are written, passing over the start's song download. */
    private static void awaitVideoService(EditorActivity editor) throws InterruptedException {
        // A CreateMusicService start may be queued first; it is taken off the queue and the wait
        // goes on. Any other start ends the wait but stays queued so export can take it.
        AppRun.waitFor(() -> {
            Intent next = shadowOf(editor).peekNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(CreateMusicService.class.getName())) {
                shadowOf(editor).getNextStartedService();
                return false;
            }
            return next != null;
        });
    }

    /** The service the editor started once its frames are written, run until it stops. */
    private static void export(EditorActivity editor) throws InterruptedException {
        awaitVideoService(editor);
        // The service is built from the editor's own start intent and started with flags 0 and
        // start id 1.
        ServiceController<CreateVideoService> service = Robolectric.buildService(CreateVideoService.class,
                shadowOf(editor).getNextStartedService()).create().startCommand(0, 1);
        // Robolectric does not stop a service by itself, so the work is done only once the service
        // calls stopSelf.
        AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Progress and finished-video callbacks are posted to the main thread; idling runs them
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What ffprobe reads of a file: the entries asked for, one value a line. */
    private static String probe(String path, String entries) throws Exception {
        // csv=p=0 drops the section names, so asking for width,height and duration gives output
        // like "180,360\n20.000000"; reading stdout to its end waits for ffprobe to finish.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path).start();
        return new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** The colour in the middle of a video's first frame. */
    private static int middle(String path) throws Exception {
        // A 2×2 crop at the centre of the first frame is written as raw RGB, so the first three
        // bytes are the red, green and blue of one centre pixel.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1",
                "-vf", "crop=2:2:iw/2:ih/2", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        // Java bytes are signed; & 0xff turns each one into 0 to 255, so 0xcc reads as 204 and not
        // -52.
        return Color.rgb(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
    }

    /** The paths the media store lists in a table. */
    private static String listed(Uri table) {
        StringBuilder paths = new StringBuilder();
        // Rows are sorted by path, so the result is in path order; an empty table gives "".
        try (android.database.Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATA)) {
            while (rows.moveToNext()) {
                paths.append(rows.getString(0)).append('\n');
            }
        }
        return paths.toString().trim();
    }

    /** A second photo, picked in the gallery from the editor and added whole. */
    private static void addPhoto(EditorActivity editor, int color) throws Exception {
        editor.findViewById(R.id.AddPhoto_Linear).performClick();
        editor.findViewById(R.id.AddPhoto).performClick();
        editor.findViewById(R.id.btnEGallary).performClick();
        // The gallery request is answered with a file Uri of a new 64×48 photo in the given
        // colour.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(AppRun.photo("second.jpg", 64, 48, color))));
        // Once the photo is picked the editor asks for a crop; that activity is built from the
        // same intent, skipped, and its result handed back to the editor.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity cropping = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropping.findViewById(R.id.skip).performClick();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
    }

    /** The editor on two photos (blue, then red), each saved as a video of the length chosen. */
    private static EditorActivity twoVideos(int first, int second) throws Exception {
        // AppRun.editor gives the editor on its first photo; the second one added is red.
        EditorActivity editor = AppRun.editor();
        addPhoto(editor, Color.RED);
        save(editor, first);
        export(editor);
        // After the first video, the second photo's file must still exist so the next Save can
        // draw it.
        assertTrue("the next photo is kept", new File(AppState.finalFramePaths.get(1)).exists());
        // Videos are named to the second: the next Save comes in a later one, as a user's tap would.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        save(editor, second);
        export(editor);
        return editor;
    }

    @Test
    public void saveMakesAVideoOfEachPhotoInTurnThenOpensTheVideos() throws Exception {
        // Choice 1 makes the first video 20 s long and choice 0 makes the second 10 s.
        EditorActivity editor = twoVideos(1, 0);

        assertEquals(2, AppUtils.videoPathList.size());
        String first = AppUtils.videoPathList.get(0);
        String second = AppUtils.videoPathList.get(1);
        File folder = new File(first).getParentFile();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VDO Status Maker/FinalVideos"), folder.getParentFile());
        assertEquals(folder, new File(second).getParentFile());
        assertEquals(2, folder.list().length);
        // Date and time in the name are to the second, which is why twoVideos waits between saves.
        assertTrue(new File(second).getName().matches("video_\\d{4}_[A-Z][a-z]{2}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        View area = editor.findViewById(R.id.MainLinear);
        // The expected size is the area's rounded down to even numbers, for example a width of 181
        // gives 180.
        assertEquals(area.getWidth() / 2 * 2 + "," + area.getHeight() / 2 * 2 + "\n20.000000", probe(first, "stream=width,height:format=duration"));
        assertEquals(area.getWidth() / 2 * 2 + "," + area.getHeight() / 2 * 2 + "\n10.000000", probe(second, "stream=width,height:format=duration"));
        // The first photo comes from AppRun.editor; only its centre colour is checked, loosely
        // through AppRun.sameColour since the video is compressed.
        assertTrue(AppRun.sameColour(0xff3366cc, middle(first)));
        assertTrue(AppRun.sameColour(Color.RED, middle(second)));
        // Both videos are in the media store's video table, sorted by path.
        assertEquals(first + "\n" + second, listed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        // The editor's export dialog is read by reflection because the field is private; it must
        // end at 100.
        assertEquals(100, ((ProgressDialog) ReflectionHelpers.getField(editor, "exportDialog")).getProgress());

        Intent shown = shadowOf(editor).peekNextStartedActivity();
        // The screen is opened with the newest video's path as its text extra.
        assertEquals(second, shown.getStringExtra(Intent.EXTRA_TEXT));
        AppRun.next(editor, FinalVideoActivity.class);
        assertTrue(editor.isFinishing());

        // Opened anew after the process was recreated, the shared list empty: the named video plays.
        AppUtils.videoPathList.clear();
        // A new FinalVideoActivity from the same intent must find its video through the extra
        // alone, since the shared list was cleared.
        FinalVideoActivity recreated = Robolectric.buildActivity(FinalVideoActivity.class, shown).setup().get();
        assertEquals(Uri.parse(second), ((EasyVideoPlayer) recreated.findViewById(R.id.player)).getSource());
    }

    /** A taller screen: the music panel stays open over the editing area, which keeps its size. */
    @Test
    @Config(qualifiers = "w180dp-h641dp-mdpi")
    public void aChosenSongRepeatsUntilItCoversTheVideo() throws Exception {
        EditorActivity editor = AppRun.editor();
        View area = editor.findViewById(R.id.MainLinear);
        // The size is taken before the music panel opens; the asserts below show the video keeps
        // it.
        String size = area.getWidth() / 2 * 2 + "," + area.getHeight() / 2 * 2;
        AppRun.scanned();
        editor.findViewById(R.id.AddMusic_Linear).performClick();
        ((View) MusicTest.row(editor.findViewById(R.id.rvMusicList), 0).getParent()).performClick();
        // The first song, 14000 ms long, must be set before saving.
        MusicTest.waitForMusic(MusicTest.CLIP_MP3.getPath(), 14000);
        // Choice 2 makes a 30 s video.
        save(editor, 2);
        export(editor);

        String video = AppUtils.videoPathList.get(0);
        // One video stream, then one audio stream.
        assertEquals("video\naudio", probe(video, "stream=codec_type"));
        assertEquals(size, probe(video, "stream=width,height").split("\n")[0]);
        assertEquals(30, Double.parseDouble(probe(video, "format=duration")), 0.1);
        // The 14 s song is listed until the copies before the last one cover the 30 s.
        File list = new File(Environment.getExternalStorageDirectory(), "VDO Status Maker/audio.txt");
        // 14 s copies: with three, the two before the last give 28 s, short of 30; with four, the
        // three before the last give 42 s, so four lines.
        assertEquals(4, Files.readAllLines(list.toPath()).size());
        // The second line is the audio stream, cut to the 30 s of the video.
        assertEquals(30, Double.parseDouble(probe(video, "stream=duration").split("\n")[1]), 0.1);
    }

    @Test
    public void theVideosPlayOneAfterAnotherAndAreSharedOrDeleted() throws Exception {
        // Both videos are 10 s long.
        EditorActivity editor = twoVideos(0, 0);
        List<String> videos = new ArrayList<>(AppUtils.videoPathList);
        Intent opening = shadowOf(editor).peekNextStartedActivity();
        FinalVideoActivity screen = AppRun.next(editor, FinalVideoActivity.class);
        // The screen once more on the same videos, for My creations after the delete.
        FinalVideoActivity again = Robolectric.buildActivity(FinalVideoActivity.class, opening).setup().get();
        EasyVideoPlayer player = screen.findViewById(R.id.player);
        // The first video starts playing as soon as the screen opens.
        AppRun.waitFor(player::isPlaying);
        assertEquals(Uri.parse(videos.get(0)), player.getSource());

        // The strip steps among the videos (the player's step buttons stay hidden without "videourl").
        for (int i : new int[] {1, 0}) {
            AppRun.row(screen.findViewById(R.id.recycleImages), i, R.id.civRowMyImage).performClick();
            AppRun.waitFor(() -> player.isPlaying() && player.getSource().equals(Uri.parse(videos.get(i))));
        }

        screen.findViewById(R.id.ivBtnSave).performClick();
        Intent share = AppRun.sent(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        // The receiving app must be allowed to read the content Uris.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("content", streams.get(i).getScheme());
            try (InputStream in = screen.getContentResolver().openInputStream(streams.get(i))) {
                // Each shared stream holds the whole video file, byte for byte in length.
                assertEquals(new File(videos.get(i)).length(), in.readAllBytes().length);
            }
        }

        // Deleted in landscape, the screen leaves all the same.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, screen.getResources().getConfiguration().orientation);
        screen.findViewById(R.id.imgDeleteVideo).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(screen::isFinishing);
        // The whole folder of the save goes, and with it every row in the media store's files
        // table.
        assertFalse(new File(videos.get(0)).getParentFile().exists());
        assertEquals("", listed(MediaStore.Files.getContentUri("external")));
        // After the delete the screen moves on to the start screen.
        AppRun.next(screen, StartActivity.class);

        // Back to portrait before using the second screen.
        RuntimeEnvironment.setQualifiers("+port");
        again.findViewById(R.id.MyCreation_Iv).performClick();
        // My creations opens MyCreationActivity and closes this screen.
        assertEquals(MyCreationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theFrameFoldersAreRemovedOnceTheVideoIsMade() throws Exception {
        EditorActivity editor = AppRun.editor();
        save(editor, 0);
        // Waiting only for the service's start, without running it, leaves the frames on disk to
        // count.
        awaitVideoService(editor);
        File frames = new File(Environment.getExternalStorageDirectory(), "VDO Status Maker/tmp");
        // A 10 s video has 100 frame files in its first folder.
        assertEquals(100, new File(frames, "IMG_000").list().length);

        export(editor);
        assertTrue(new File(AppUtils.videoPathList.get(0)).length() > 0);
        // Once the video is made, the frame folder and everything in it are gone.
        assertFalse(frames.exists());
    }

    @Test
    public void progressIsFfmpegsTimeOverTheLengthChosen() throws Exception {
        AppRun.editor(); // the service reads the editor's window
        List<Float> heard = new ArrayList<>();
        // Records every progress value the service reports, in order.
        AppState.getInstance().setListener(new ClipListener() {
            public void onProgress(float percent) {
                heard.add(percent);
            }

            public void onVideoCreated(String path) {
            }

            public void onClipsCleared() {
            }
        });
        // Frames for 5 s of a 10 s video: ffmpeg's time= ends about halfway.
        EditorActivity.maxSeconds = 10;
        File frame = AppRun.photo("frame.jpg", 16, 16, Color.GREEN);
        // Fifty entries of the same 16×16 frame give the service its frames without the editor
        // drawing any.
        for (int i = 0; i < 50; i++) {
            AppState.getInstance().videoFramePaths.add(frame.getPath());
        }
        // Started with no intent: the service reads the static frame list and length.
        ServiceController<CreateVideoService> service = Robolectric.buildService(CreateVideoService.class).create().startCommand(0, 1);
        AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();

        // The value before last comes from ffmpeg's own time and is allowed within 5 of 50; the
        // last is exactly 100.
        assertEquals(50, heard.get(heard.size() - 2), 5);
        assertEquals(100, heard.get(heard.size() - 1), 0);
    }

    @Test
    public void eachSaveKeepsItsVideosInAFolderOfItsOwn() throws Exception {
        for (int save = 0; save < 2; save++) {
            // Each save uses a new editor.
            EditorActivity editor = AppRun.editor();
            save(editor, 0);
            export(editor);
        }
        assertEquals(2, AppUtils.videoPathList.size());
        File first = new File(AppUtils.videoPathList.get(0)).getParentFile();
        File second = new File(AppUtils.videoPathList.get(1)).getParentFile();
        // The two saves' videos are in different folders under the same parent.
        assertFalse(first.equals(second));
        assertEquals(first.getParentFile(), second.getParentFile());
        assertTrue(second.getName().matches("video_\\d+"));
    }
}
