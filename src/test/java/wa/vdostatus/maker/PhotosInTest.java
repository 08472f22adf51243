/*
 * Robolectric tests follow a photo from the start screen's camera or gallery into the crop screen,
 * and on from there to the editor. They also cover the editor's own camera and gallery buttons,
 * the arrange grid that orders photos and writes them as frames, and the preview screen. The
 * helpers play the other app's part: they take the intent the activity started for a result,
 * supply the photo, and deliver the answer through the shadow activity. Results are checked
 * through bitmap sizes, centre colours judged with near(), and the static lists
 * AppState.finalFramePaths, AppState.framePaths and MakerApplication.uris. The arrange helper sets
 * AppState.frameMode and seeds MakerApplication.uris before building the screen, so the order of
 * those steps matters.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import wa.vdostatus.maker.adapters.GridAdapter;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.h.ItemTouchCallback;
import wa.vdostatus.maker.utils.MakerApplication;

/**
 * Issue 6: photos come in from the camera or the gallery, are cropped, or arranged into frames,
 * and reach the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosInTest {

    @Before
    public void mountStorage() throws Exception {
        // External storage must be mounted before each test, because every temp file and frame is
        // written there.
        AppRun.mountStorage();
    }

    /** The camera's part: it writes the photo to the Uri in EXTRA_OUTPUT and answers RESULT_OK. */
    private static void takePhoto(Activity from, int width, int height, int color) throws Exception {
        // The camera intent is the next one started for a result; the photo's bytes are written to
        // its EXTRA_OUTPUT Uri, and RESULT_OK comes back with no data, since the app reads the
        // file it named.
        Intent camera = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = from.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(AppRun.photo("shot.jpg", width, height, color).toPath()));
        }
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The gallery's part: it answers the pick with the Uri of a photo. */
    private static void pickPhoto(Activity from, File photo) {
        // The pick must ask for images from the external content Uri; the answer carries a file
        // Uri of the photo as its data.
        Intent gallery = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals("image/*", gallery.getType());
        shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** From the app's start, a photo picked in the gallery, open in the crop screen. */
    private static CropActivity cropPicked(File photo) throws Exception {
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Rel_Gallery).performClick();
        pickPhoto(start, photo);
        return AppRun.next(start, CropActivity.class);
    }

    private static Bitmap shown(Activity activity, int id) {
        // The cast fails unless the view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static boolean near(int expected, Bitmap bitmap, int x, int y) {
        // The summed RGB difference must stay under 40, which allows for JPEG loss; for example,
        // pure red against (250, 20, 5) differs by 30 and passes.
        int actual = bitmap.getPixel(x, y);
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static boolean near(int expected, Bitmap bitmap) {
        return near(expected, bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean near(int expected, String path) {
        return near(expected, BitmapFactory.decodeFile(path));
    }

    @Test
    public void cameraPhotoLandsInTheTempFileAndOpensInCrop() throws Exception {
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Rel_Camera).performClick();
        takePhoto(start, 300, 200, Color.RED);

        // The camera's photo must also land in the temp file under this name.
        File temp = new File(Environment.getExternalStorageDirectory(), "ivTempBackgroung.jpg");
        assertTrue(near(Color.RED, temp.getPath()));
        Bitmap cropping = shown(AppRun.next(start, CropActivity.class), R.id.cropImageView);
        // A 300x200 photo is shown at 750x500: both sides are scaled by 2.5, which keeps the 3:2
        // shape.
        assertEquals(750, cropping.getWidth());
        assertEquals(500, cropping.getHeight());
        assertTrue(near(Color.RED, cropping));
    }

    @Test
    public void galleryPickOpensInCrop() throws Exception {
        // A red temp background already exists, so the blue shown proves the crop screen opened
        // the picked photo rather than that file.
        AppRun.photo("ivTempBackgroung.jpg", 300, 200, Color.RED);

        Bitmap cropping = shown(cropPicked(AppRun.photo("blue.jpg", 300, 200, Color.BLUE)), R.id.cropImageView);
        assertTrue(near(Color.BLUE, cropping));

        // A pick that can't be read closes the crop with a message.
        CropActivity unread = cropPicked(new File(Environment.getExternalStorageDirectory(), "gone.jpg"));
        assertTrue(unread.isFinishing());
        assertTrue(ShadowToast.showedToast(unread.getString(R.string.read_error)));
    }

    @Test
    public void cropDoneEditsTheSquareSkipTheWholePhotoBackReturnsToStart() throws Exception {
        CropActivity crop = cropPicked(AppRun.photo("blue.jpg", 300, 200, Color.BLUE));
        // Done crops to a 500x500 square.
        crop.findViewById(R.id.done).performClick();
        Bitmap editing = shown(AppRun.next(crop, EditorActivity.class), R.id.MainImage_Iv);
        assertEquals(500, editing.getWidth());
        assertEquals(500, editing.getHeight());
        assertTrue(near(Color.BLUE, editing));

        crop = cropPicked(AppRun.photo("green.jpg", 300, 200, Color.GREEN));
        // Skip passes the whole photo at 750 wide.
        crop.findViewById(R.id.skip).performClick();
        editing = shown(AppRun.next(crop, EditorActivity.class), R.id.MainImage_Iv);
        assertEquals(750, editing.getWidth());
        assertTrue(near(Color.GREEN, editing));

        crop = cropPicked(AppRun.photo("green.jpg", 300, 200, Color.GREEN));
        // Back returns to the start and finishes the crop screen.
        crop.findViewById(R.id.back).performClick();
        AppRun.next(crop, StartActivity.class);
        assertTrue(crop.isFinishing());
    }

    /** The editor's result of request 98 from the crop screen it started. */
    private static void cropInEditor(EditorActivity editor, int button) {
        // The editor starts the crop screen with request code 98; the test builds that screen from
        // the same intent, clicks the button, and hands its result code and intent back to the
        // editor.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(98, started.requestCode);
        Intent cropIntent = started.intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(button).performClick();
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits for the editor's strip to show photo `position` in the colour given. */
    private static void stripShows(EditorActivity editor, int position, int color) throws Exception {
        RecyclerView strip = editor.findViewById(R.id.recycleImages);
        // The strip binds rows lazily, so the wait checks that the row exists, that its thumbnail
        // holds a bitmap, and that the bitmap's centre has the expected colour.
        AppRun.waitFor(() -> {
            RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(position);
            ImageView thumbnail = row == null ? null : row.itemView.findViewById(R.id.civRowMyImage);
            return thumbnail != null && thumbnail.getDrawable() instanceof BitmapDrawable
                    && near(color, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        });
    }

    @Test
    public void editorAddsTheCroppedCameraPhotoAndTheWholeGalleryPhoto() throws Exception {
        CropActivity first = cropPicked(AppRun.photo("blue.jpg", 300, 200, Color.BLUE));
        first.findViewById(R.id.done).performClick();
        EditorActivity editor = AppRun.next(first, EditorActivity.class);

        // Add-photo opens the menu that holds the camera and gallery buttons.
        editor.findViewById(R.id.AddPhoto_Linear).performClick();
        editor.findViewById(R.id.AddPhoto).performClick();
        editor.findViewById(R.id.btnECamera).performClick();
        takePhoto(editor, 300, 200, Color.RED);
        // The camera photo is cropped with done, so 500 wide, and the gallery photo is passed with
        // skip, so 750 wide.
        cropInEditor(editor, R.id.done);
        editor.findViewById(R.id.btnEGallary).performClick();
        pickPhoto(editor, AppRun.photo("green.jpg", 300, 200, Color.GREEN));
        cropInEditor(editor, R.id.skip);

        RecyclerView strip = editor.findViewById(R.id.recycleImages);
        // The strip holds three photos: the first from the start, plus the two added here, at
        // positions 1 and 2.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(500, BitmapFactory.decodeFile(AppState.finalFramePaths.get(1)).getWidth());
        assertEquals(750, BitmapFactory.decodeFile(AppState.finalFramePaths.get(2)).getWidth());
        stripShows(editor, 1, Color.RED);
        stripShows(editor, 2, Color.GREEN);
    }

    /** ImageArrange as LibraryActivity and MultiTempBackgroundActivity start it, on photos made here. */
    private static ImageArrangeActivity arrange(String frameMode, int... colors) throws Exception {
        StartActivity start = AppRun.start();
        for (int color : colors) {
            // Each colour becomes a 300x200 photo whose Uri is added to the shared list, in order.
            MakerApplication.uris.add(Uri.fromFile(AppRun.photo("sample" + color + ".jpg", 300, 200, color)));
        }
        // The frame mode is set before the screen is built, since it decides how the frames are
        // named.
        AppState.frameMode = frameMode;
        Intent intent = new Intent(start, ImageArrangeActivity.class);
        intent.putExtra("intVariableName", 1);
        intent.putExtra("fromsample", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ImageArrangeActivity arrange = Robolectric.buildActivity(ImageArrangeActivity.class, intent).setup().get();
        // Idling lets the grid bind its cells before the test touches them.
        ShadowLooper.idleMainLooper();
        return arrange;
    }

    /** The folder the frames go to: <external storage>/<app_folder_name>/edittmp/. */
    private static String edittmp(Activity activity) {
        return Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.app_folder_name) + "/edittmp/";
    }

    /** Taps the remove icon on grid cell `position` and confirms. */
    private static void remove(ImageArrangeActivity arrange, int position) {
        // Idling first makes sure the cell's holder exists; the remove dialog's positive button is
        // then clicked, and the looper is idled again so the grid updates.
        RecyclerView grid = arrange.findViewById(R.id.recyclerSwap);
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivRemove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void arrangeReordersRemovesAndMakesTheFramesTheEditorOpens() throws Exception {
        ImageArrangeActivity arrange = arrange("custom", Color.RED, Color.GREEN, Color.BLUE);
        RecyclerView grid = arrange.findViewById(R.id.recyclerSwap);
        // The three photos appear as three cells.
        assertEquals(3, grid.getChildCount());

        // Dragging 0 over 1 gives green, red, blue; removing cell 2 drops blue, which leaves green
        // then red.
        drag(arrange, 0, 1);
        remove(arrange, 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        arrange.findViewById(R.id.ivBtnNext).performClick();
        // The frames are written before the editor is started, so waiting for the started intent
        // means they exist.
        AppRun.waitFor(() -> shadowOf(arrange).peekNextStartedActivity() != null);

        String frames = edittmp(arrange);
        // In custom mode, the frames are named frame123_00001 onwards, numbered in grid order.
        assertEquals(Arrays.asList(frames + "frame123_00001.jpg", frames + "frame123_00002.jpg"), AppState.finalFramePaths);
        assertTrue(near(Color.GREEN, AppState.finalFramePaths.get(0)));
        assertTrue(near(Color.RED, AppState.finalFramePaths.get(1)));
        EditorActivity editor = AppRun.next(arrange, EditorActivity.class);
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recycleImages)).getAdapter().getItemCount());
    }

    @Test
    public void previewShowsTheFirstPhotoSaveOpensTheEditorBackReturnsToStart() throws Exception {
        StartActivity start = AppRun.start();
        // The preview reads the frame list, so the paths are added before the screen is built.
        AppState.finalFramePaths.add(AppRun.photo("first.jpg", 300, 200, Color.BLUE).getPath());
        AppState.finalFramePaths.add(AppRun.photo("second.jpg", 300, 200, Color.RED).getPath());
        Intent intent = new Intent(start, PreviewCameraActivity.class);
        PreviewCameraActivity preview = Robolectric.buildActivity(PreviewCameraActivity.class, intent).setup().get();
        // The preview must show the first photo, blue.
        assertTrue(near(Color.BLUE, shown(preview, R.id.MainImage_Iv)));

        preview.findViewById(R.id.Save_Iv).performClick();
        EditorActivity editor = AppRun.next(preview, EditorActivity.class);
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recycleImages)).getAdapter().getItemCount());
        assertTrue(near(Color.BLUE, shown(editor, R.id.MainImage_Iv)));

        // A second preview is built from the same intent so Back can be tested on it.
        preview = Robolectric.buildActivity(PreviewCameraActivity.class, intent).setup().get();
        preview.findViewById(R.id.Back_Iv).performClick();
        AppRun.next(preview, StartActivity.class);
    }

    @Test
    public void aTallPhotoIsScaledTo750HighAndCroppedToItsMiddleSquare() throws Exception {
        // A 200x300 red photo has a green band from y 50 to y 250; scaled by 2.5 to 500x750, the
        // band runs from 125 to 625.
        Bitmap tall = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(tall).drawRect(0, 50, 200, 250, green);
        File photo = new File(Environment.getExternalStorageDirectory(), "tall.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            tall.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CropActivity crop = cropPicked(photo);
        crop.findViewById(R.id.done).performClick();

        // The middle 500 square of the 750-high image also spans 125 to 625, so it lies entirely
        // inside the green band; green near both corners shows the red margins were cut off.
        Bitmap square = BitmapFactory.decodeFile(AppState.finalFramePaths.get(0));
        assertEquals(500, square.getWidth());
        assertEquals(500, square.getHeight());
        assertTrue(near(Color.GREEN, square, 30, 30));
        assertTrue(near(Color.GREEN, square, 470, 470));
    }

    /** One step of a long-press drag in the grid: cell `from` passes over cell `to`. */
    private static void drag(ImageArrangeActivity arrange, int from, int to) {
        RecyclerView grid = arrange.findViewById(R.id.recyclerSwap);
        ShadowLooper.idleMainLooper();
        // ItemTouchCallback.onMove is called directly, the way one step of a long-press drag would
        // call it, which moves the dragged cell over the target.
        new ItemTouchCallback((GridAdapter) grid.getAdapter()).onMove(grid,
                grid.findViewHolderForAdapterPosition(from), grid.findViewHolderForAdapterPosition(to));
    }

    @Test
    public void aDragAcrossTwoCellsMovesThePhotoAndEachRemoveIconFollowsItsCell() throws Exception {
        ImageArrangeActivity arrange = arrange("custom", Color.RED, Color.GREEN, Color.BLUE);
        Uri red = MakerApplication.uris.get(0);
        Uri green = MakerApplication.uris.get(1);
        Uri blue = MakerApplication.uris.get(2);

        // 0 over 1 gives green, red, blue; 1 over 2 then gives green, blue, red; removing cell 0
        // leaves blue, red, which shows each remove icon acts on its own cell's current photo.
        drag(arrange, 0, 1);
        drag(arrange, 1, 2);
        assertEquals(Arrays.asList(green, blue, red), MakerApplication.uris);
        remove(arrange, 0);
        assertEquals(Arrays.asList(blue, red), MakerApplication.uris);
    }

    @Test
    public void framesOutsideCustomModeAreNamedFrameAndTheScreenStays() throws Exception {
        // With an empty frame mode, the frames are named frame_0000N and listed in
        // AppState.framePaths instead.
        ImageArrangeActivity arrange = arrange("", Color.RED, Color.GREEN);
        arrange.findViewById(R.id.ivBtnNext).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes once the frames are written.
        AppRun.waitFor(() -> !progress.isShowing());

        String frames = edittmp(arrange);
        assertEquals(Arrays.asList(frames + "frame_00001.jpg", frames + "frame_00002.jpg"), AppState.framePaths);
        assertTrue(near(Color.GREEN, AppState.framePaths.get(1)));
        // No activity is started, so the arrange screen stays open.
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }
}
