/*
 * Drives the app from the start screen through the library into the editor against a stub content
 * server, then opens each online tab in turn: animations, backgrounds, stickers and brushes. Every
 * step clicks a row and then polls with AppRun.waitFor until a view or a static field shows the
 * downloaded item. Results are checked by comparing the centre colour of what the editor shows
 * with the centre colour of the stub file it came from. The library's pick is left in the static
 * AppState.finalFramePaths, which is cleared after the test.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import contentserver.ContentServerRule;
import wa.vdostatus.maker.adapters.BackgroundListAdapter;
import wa.vdostatus.maker.adapters.BrushListAdapter;
import wa.vdostatus.maker.adapters.EmojiAdapter;
import wa.vdostatus.maker.adapters.ImageListAdapter;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.imagesticker.TextSticker;

/** The editor's online parts: animations, backgrounds, stickers and brushes from the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorOnlineTest {
    /**
     * Each test gets the stub server, whose files under stubs/contentserver/content are the ones
     * the editor downloads.
     */
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @After
    public void clearPhotos() {
        // The library's Done stores the picked sample in this static list, so it must be emptied
        // or the next test in the same process would start with an extra photo.
        AppState.finalFramePaths.clear();
    }

    private static int centre(String contentFile) {
        // The path is relative to the process's working directory; the result is compared with the
        // bitmap the editor shows, so both sides go through the same AppRun.centre.
        return AppRun.centre(BitmapFactory.decodeFile("stubs/contentserver/content/" + contentFile));
    }

    private static AnimationDrawable animationAt(ViewGroup overlay, int index) {
        // The overlay child at index must be an ImageView holding an AnimationDrawable, or the
        // casts throw ClassCastException.
        return (AnimationDrawable) ((ImageView) overlay.getChildAt(index)).getDrawable();
    }

    @Test
    public void animationBackgroundStickerAndBrushComeFromTheService() throws Exception {
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Iv_Sample).performClick();
        LibraryActivity library = AppRun.next(start, LibraryActivity.class);
        RecyclerView samples = library.findViewById(R.id.recyclerviewSample);
        // The sample list fills asynchronously from the server, so rows exist only once an adapter
        // is set.
        AppRun.waitFor(() -> samples.getAdapter() != null);
        AppRun.row(samples, 0, R.id.ImgSample).performClick();
        library.findViewById(R.id.Done_Iv).performClick();
        // Done downloads the chosen sample before starting the editor, so the start is polled for
        // rather than read at once.
        AppRun.waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        EditorActivity editor = AppRun.next(library, EditorActivity.class);
        RecyclerView categories = editor.findViewById(R.id.recycleCategory);

        // the editor opens on its animation tab; the frames download step by step
        RecyclerView animations = editor.findViewById(R.id.recyclerviewAnimation);
        AppRun.waitFor(() -> animations.getAdapter() instanceof ImageListAdapter);
        // On the animation tab the category strip holds a single entry; the other tabs show two.
        assertEquals(1, categories.getAdapter().getItemCount());
        AppRun.row(animations, 0, R.id.ivRowAnimation).performClick();
        // The row click shows a ProgressDialog for the frame download, taken here as the latest
        // dialog.
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks on the main looper run one at a time so the loop stops at the first nonzero
        // progress rather than at the end; while the looper is idle it sleeps 5 ms so the
        // background download can post. The 20 s deadline keeps a stalled download from hanging
        // the run.
        for (long end = System.currentTimeMillis() + 20000; download.getProgress() == 0 && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // Thirty-three fits one of the animation's three frames done, in whole percent: 100 × 1 /
        // 3 rounds down to 33.
        assertEquals(33, download.getProgress());
        ViewGroup overlay = editor.findViewById(R.id.Rel_Dynamic);
        // The finished animation is added as one child of the overlay.
        AppRun.waitFor(() -> overlay.getChildCount() == 1);
        // played again from the frames kept on the device
        AppRun.row(animations, 0, R.id.ivRowAnimation).performClick();
        // Each click adds its own view, so the second play makes two children.
        AppRun.waitFor(() -> overlay.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals(3, animationAt(overlay, i).getNumberOfFrames());
            // Frame index 2 is the last of the three, and its duration must be the server's
            // FRAME_MILLIS.
            assertEquals(ContentServer.FRAME_MILLIS, animationAt(overlay, i).getDuration(2));
            assertTrue(animationAt(overlay, i).isRunning());
        }

        editor.findViewById(R.id.Background_Linear).performClick();
        RecyclerView backgrounds = editor.findViewById(R.id.recyclerviewBackground);
        AppRun.waitFor(() -> backgrounds.getAdapter() instanceof BackgroundListAdapter);
        assertEquals(2, categories.getAdapter().getItemCount());
        // The second category holds the two backgrounds; the second of them is the sky.
        AppRun.row(categories, 1, R.id.llLatest).performClick();
        AppRun.waitFor(() -> backgrounds.getAdapter().getItemCount() == 2);
        AppRun.row(backgrounds, 1, R.id.ivRowBackground).performClick();
        ImageView photo = editor.findViewById(R.id.MainImage_Iv);
        int sky = centre("background/Nature/sky.png");
        // The main photo's drawable is replaced by the chosen background, so its centre colour is
        // polled until it matches the stub sky.
        AppRun.waitFor(() -> AppRun.centre(((BitmapDrawable) photo.getDrawable()).getBitmap()) == sky);

        editor.findViewById(R.id.Sticker_Linear).performClick();
        RecyclerView stickers = editor.findViewById(R.id.recyclerviewStickers);
        AppRun.waitFor(() -> stickers.getAdapter() instanceof EmojiAdapter);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(2, categories.getAdapter().getItemCount());
        // StickerImageView.stickers is static and may already hold stickers from earlier tests, so
        // the expected size is counted from the current one.
        int added = StickerImageView.stickers.size() + 1;
        AppRun.row(stickers, 0, R.id.ImgSticker).performClick();
        AppRun.waitFor(() -> StickerImageView.stickers.size() == added);
        // The sticker just added is the last in the list.
        Bitmap sticker = ((BitmapDrawable) ((TextSticker) StickerImageView.stickers.get(added - 1)).getDrawable()).getBitmap();
        assertEquals(centre("sticker/Emoji/smile.png"), AppRun.centre(sticker));

        editor.findViewById(R.id.Brush_Linear).performClick();
        RecyclerView brushes = editor.findViewById(R.id.recycleBrush);
        AppRun.waitFor(() -> brushes.getAdapter() instanceof BrushListAdapter);
        assertEquals(2, brushes.getAdapter().getItemCount());
        // brushDrawable is static; keeping the current object lets the wait below detect the
        // change by identity.
        Drawable drawn = EditorActivity.brushDrawable;
        AppRun.row(brushes, 1, R.id.ivBrush).performClick();
        AppRun.waitFor(() -> EditorActivity.brushDrawable != drawn);
        // The second brush row is the square brush from the server.
        assertEquals(centre("brush/square.png"), AppRun.centre(((BitmapDrawable) EditorActivity.brushDrawable).getBitmap()));
    }
}
