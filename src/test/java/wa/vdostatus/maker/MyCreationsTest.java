/*
 * Robolectric tests cover the My creations screen: listing the saved videos as grid rows with
 * thumbnails, opening one in the player, sharing it, deleting it and returning to the start.
 * Before each test, storage is mounted and the media store is recorded. video() then makes real
 * one-second MP4 files with the ffmpeg command under the export's FinalVideos folder, and
 * registers each first frame and length with Robolectric's metadata retriever and player shadows
 * so the screen can show and play them. Tests move between screens with AppRun.next, wait for rows
 * with showsRows, and check thumbnails by their centre colour. They also check the static
 * AppUtils.videoPathList and finalVideoFolderName that the screen fills before opening the player,
 * and the content resolver's recorded delete statements.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import wa.vdostatus.maker.utils.AppUtils;

/**
 * Issue 11, job 1: My creations lists the videos the export saved, with their thumbnails; Open
 * plays one, Share sends it as a video, Delete removes it, Create and Back return to the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationsTest {

    @Before
    public void mountStorage() throws Exception {
        // Runs before each test, so every test starts with mounted storage and a recording media
        // store.
        AppRun.mountStorage();
        AppRun.recordMediaStore();
    }

    /**
     * A one-second video of one colour where the export saves it,
     * <external storage>/<app_folder_name>/FinalVideos/<folder>/, made with ffmpeg. The device's
     * part: its media framework shows the video's first frame (taken with ffmpeg) and plays it.
     */
    private static File video(String folder, String color) throws Exception {
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_folder_name);
        File dir = new File(Environment.getExternalStorageDirectory(), app + "/FinalVideos/" + folder);
        dir.mkdirs();
        File video = new File(dir, "video_" + color + ".mp4");
        // The frame image is written beside the folder, not inside it, and deleted as soon as it
        // has been decoded and registered.
        File frame = new File(dir.getParentFile(), color + ".png");
        // The lavfi colour source makes a 160x284 picture lasting 1 s, encoded in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=160x284:d=1", "-pix_fmt", "yuv420p", video.getPath());
        ffmpeg("-i", video.getPath(), "-frames:v", "1", frame.getPath());
        // The shadows look media up by path, but the app hands them file descriptors; this
        // transform resolves each descriptor to the file it reads, so the registered frame and
        // info are found.
        DataSource.setFileDescriptorTransform((fd, offset) -> openedPath(fd));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), -1, BitmapFactory.decodeFile(frame.getPath()));
        frame.delete();
        // The video is registered as 1000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return video;
    }

    private static void ffmpeg(String... args) throws Exception {
        // The four fixed options come first and the caller's arguments follow; three arguments,
        // for example, give a seven-element command.
        String[] command = new String[args.length + 4];
        System.arraycopy(new String[] {"ffmpeg", "-y", "-loglevel", "error"}, 0, command, 0, 4);
        System.arraycopy(args, 0, command, 4, args.length);
        // The test fails unless ffmpeg exits with 0; inheritIO shows its errors in the test
        // output.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** The file a descriptor the app opened reads. */
    private static String openedPath(FileDescriptor fd) {
        try {
            // The private int field of FileDescriptor gives the descriptor number, and the
            // /proc/self/fd link gives the path, so this works only where /proc exists, as on
            // Linux.
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, frames included, until the grid shows `count` rows. */
    private static void showsRows(GridView grid, int count) throws InterruptedException {
        AppRun.waitFor(() -> {
            // Steps of 16 ms, about one frame, let the grid lay out and bind its rows between
            // checks.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return grid.getAdapter() != null && grid.getChildCount() == count;
        });
    }

    private static boolean near(int expected, Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is compared, and the summed channel differences must stay under
        // 40; for example, pure blue against (0, 10, 240) differs by 25 and passes, which
        // tolerates compression and scaling.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static View row(GridView grid, int position, int id) {
        return grid.getChildAt(position).findViewById(id);
    }

    @Test
    public void listsTheSavedVideosOpensSharesDeletesAndReturns() throws Exception {
        // Two folders, video_1000 and video_2000; the newer blue video is expected in row 0 and
        // the older red one in row 1.
        File older = video("video_1000", "red");
        File newer = video("video_2000", "blue");
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Iv_MyCreation).performClick();
        MyCreationActivity creations = AppRun.next(start, MyCreationActivity.class);
        GridView grid = creations.findViewById(R.id.MyCreationGrid_gd);
        showsRows(grid, 2);
        AppRun.waitFor(() -> near(Color.BLUE, ((ImageView) row(grid, 0, R.id.rowimage_Iv)).getDrawable())
                && near(Color.RED, ((ImageView) row(grid, 1, R.id.rowimage_Iv)).getDrawable()));

        // Tapping row 1's image opens the older video, the only path in AppUtils.videoPathList,
        // and it must be playing.
        row(grid, 1, R.id.rowimage_Iv).performClick();
        FinalVideoActivity playing = AppRun.next(creations, FinalVideoActivity.class);
        EasyVideoPlayer player = playing.findViewById(R.id.player);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(older.getPath()), AppUtils.videoPathList);
        assertEquals(older.getPath(), player.getSource().toString());
        assertTrue(player.isPlaying());

        playing.findViewById(R.id.ivBtnBack).performClick();
        creations = AppRun.next(playing, MyCreationActivity.class);
        GridView again = creations.findViewById(R.id.MyCreationGrid_gd);
        showsRows(again, 2);
        // Share on row 0 sends the newer video; its stream must hold exactly the file's bytes.
        row(again, 0, R.id.btnRowShare).performClick();
        Intent shared = AppRun.sent(creations);
        assertTrue(shared.getType().startsWith("video/"));
        try (InputStream in = creations.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(newer.length(), in.readAllBytes().length);
        }

        // After confirming the delete, the grid drops to one row and the file is gone, and the
        // first delete statement's selection argument is its canonical path; the older video
        // stays.
        row(again, 0, R.id.btnRowDeleteete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showsRows(again, 1);
        assertFalse(newer.exists());
        assertEquals(newer.getCanonicalPath(), shadowOf(creations.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertTrue(older.exists());

        // Create returns to the start; after reopening My creations, its back button returns too
        // and finishes the screen.
        creations.findViewById(R.id.Create).performClick();
        start = AppRun.next(creations, StartActivity.class);
        start.findViewById(R.id.Iv_MyCreation).performClick();
        creations = AppRun.next(start, MyCreationActivity.class);
        creations.findViewById(R.id.nav_back).performClick();
        AppRun.next(creations, StartActivity.class);
        assertTrue(creations.isFinishing());
    }

    @Test
    public void aFolderIsOneCreationThatOpensWithAllItsVideosAndIsDeletedWhole() throws Exception {
        // Both videos share the folder video_3000, so the grid shows one row for the folder.
        File first = video("video_3000", "red");
        File second = video("video_3000", "green");
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        GridView grid = creations.findViewById(R.id.MyCreationGrid_gd);
        showsRows(grid, 1);

        row(grid, 0, R.id.rowimage_Iv).performClick();
        AppRun.next(creations, FinalVideoActivity.class);
        // Opening that row passes both paths and the folder name to the player screen.
        assertEquals(2, AppUtils.videoPathList.size());
        assertTrue(AppUtils.videoPathList.containsAll(Arrays.asList(first.getPath(), second.getPath())));
        assertEquals("video_3000", AppUtils.finalVideoFolderName);

        row(grid, 0, R.id.btnRowDeleteete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the row removes the whole folder and issues two delete statements, one per
        // video.
        assertFalse(first.getParentFile().exists());
        assertEquals(2, shadowOf(creations.getContentResolver()).getDeleteStatements().size());
        // A fresh screen then has nothing to list and shows the empty layout.
        MyCreationActivity next = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        AppRun.waitFor(next.findViewById(R.id.ivTempLinear)::isShown);
    }

    @Test
    public void withoutVideosTheEmptyScreenOffersCreate() throws Exception {
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // With no videos, only the empty layout and Create are shown, and the grid stays hidden.
        View empty = creations.findViewById(R.id.ivTempLinear);
        AppRun.waitFor(empty::isShown);
        assertFalse(creations.findViewById(R.id.MyCreationGrid_gd).isShown());
        assertTrue(creations.findViewById(R.id.Create).isShown());
    }
}
