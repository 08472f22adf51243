/*
 * Drives the editor's tools through Robolectric with native graphics, and reads results from three
 * places: the static sticker lists (StickerView.stickers for text, StickerImageView.stickers for
 * pictures), the centre pixel of the shown photo, and views drawn into bitmaps. Each test builds
 * its editor through editor(), then calls settle() so layout and posted work are done before a row
 * or view is read. Screens the editor starts are reached with AppRun.next, and their results are
 * handed back with answer(). The sticker lists and AppState.finalFramePaths are static, so they
 * are emptied around every test.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.imagesticker.StickerImageView;
import wa.vdostatus.maker.imagesticker.TextSticker;
import wa.vdostatus.maker.stickers.StickerView;
import wa.vdostatus.maker.stickers.TextStickerItem;
import wa.vdostatus.maker.utils.ColorPalette;

/**
 * The editor's decorating jobs, each from the app's start: a photo picked from the gallery,
 * cropped and opened in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDecorTest {
    /**
     * The three channels differ, so a tint that scales red, green and blue by different amounts
     * leaves a distinct value in each.
     */
    private static final int PHOTO = Color.rgb(40, 90, 200);

    /**
     * Sticker counts asserted below, such as 1 after one text is added, hold only if no stickers
     * are left over from an earlier test.
     */
    @Before
    public void clearStickers() {
        StickerView.stickers.clear();
        StickerImageView.stickers.clear();
    }

    /**
     * Emptied after each test so a later test does not open on this test's photo paths.
     */
    @After
    public void clearPhotos() {
        AppState.finalFramePaths.clear();
    }

    /** Offline, so the editor's lists are the ones the app ships. */
    private static EditorActivity editor() throws Exception {
        // Set before any screen starts, so every screen from the start screen on sees no active
        // network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Rel_Gallery).performClick();
        // The gallery tap starts a pick request; receiveResult answers it with a file Uri, as a
        // gallery app would, and the crop screen comes next.
        Intent gallery = shadowOf(start).getNextStartedActivity();
        Uri picked = Uri.fromFile(AppRun.photo("photo.jpg", 300, 200, PHOTO));
        shadowOf(start).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        CropActivity crop = AppRun.next(start, CropActivity.class);
        crop.findViewById(R.id.done).performClick();
        EditorActivity editor = AppRun.next(crop, EditorActivity.class);
        // Without this, the editor's first layout and posted work may not have run, and the tests
        // would read unlaid views.
        settle();
        return editor;
    }

    /** Runs what is due, and lays out and draws what changed. */
    private static void settle() {
        // idleFor moves the looper's clock on 50 ms and runs every task due within that time,
        // including delayed ones, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so the
     * looper is run first.
     */
    private static View row(Activity activity, int list, int position) {
        settle();
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the editor started last, done with and its result handed back. */
    private static void answer(EditorActivity editor, Activity finished) {
        // This checks that the screen's own button ended it before its result is delivered.
        assertTrue(finished.isFinishing());
        // The request is the finished screen's own intent and no result data is passed; the checks
        // that follow read the static sticker lists.
        shadowOf(editor).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
        settle();
    }

    private static EditTextActivity openText(EditorActivity editor) {
        editor.findViewById(R.id.Text_Linear).performClick();
        return AppRun.next(editor, EditTextActivity.class);
    }

    private static void applyEffect(EditorActivity editor, int button) throws Exception {
        ImageView shown = editor.findViewById(R.id.MainImage_Iv);
        // The old bitmap object is kept so the wait can end on identity: it stops once the
        // drawable holds a different bitmap, so an effect that drew into the same bitmap would
        // time out.
        Object before = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        editor.findViewById(button).performClick();
        AppRun.waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != before);
    }

    /**
     * Multiplies channel by channel with integer division; for example, photo red 40 under a tint
     * red of 128 gives 40 * 128 / 255 = 20.
     */
    private static int tinted(int photo, int tint) {
        return Color.rgb(Color.red(photo) * Color.red(tint) / 255, Color.green(photo) * Color.green(tint) / 255,
                Color.blue(photo) * Color.blue(tint) / 255);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single event whose down time and event time are both now; recycle returns it to the
        // pool once the view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap drawn(View view) {
        // The view must already have a size: createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int shownPixel(EditorActivity editor) {
        // Reads only the main image's bitmap, so stickers and drawing layers on top of it never
        // affect this pixel.
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.MainImage_Iv)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 4; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void textStyledInTheTextEditorComesBackAsATextSticker() throws Exception {
        EditorActivity editor = editor();
        EditTextActivity text = openText(editor);
        ((EditText) text.findViewById(R.id.edit)).setText("Hello");
        text.findViewById(R.id.fonts_2).performClick();
        text.findViewById(R.id.Bold_Iv).performClick();
        Dialog style = ShadowDialog.getLatestDialog();
        ((RadioButton) style.findViewById(R.id.radioBold)).setChecked(true);
        style.findViewById(R.id.Done).performClick();
        text.findViewById(R.id.ivColor).performClick();
        // Row 3 is expected to give palette entry 3 (see the assertion below), so the colour rows
        // follow ColorPalette.buildColorList order.
        row(text, R.id.ColorRecyclerView, 3).findViewById(R.id.ivColor).performClick();
        text.findViewById(R.id.Mutilne_cb).performClick();
        text.findViewById(R.id.img2).performClick();
        row(text, R.id.ColorRecyclerView, 5).findViewById(R.id.ivColor).performClick();
        ((SeekBar) text.findViewById(R.id.UpShadow_seek)).setProgress(35);
        ((SeekBar) text.findViewById(R.id.DownShadow_Seek)).setProgress(6);
        ((SeekBar) text.findViewById(R.id.SizeSeek)).setProgress(30);
        ((SeekBar) text.findViewById(R.id.multine_seek)).setProgress(128);
        text.findViewById(R.id.Correct_Iv).performClick();
        // The sticker exists only once the editor has received this result.
        answer(editor, text);

        assertEquals(1, StickerView.stickers.size());
        TextStickerItem sticker = (TextStickerItem) StickerView.stickers.get(0);
        assertEquals("Hello", sticker.getText());
        assertTrue(sticker.getTypeface().isBold());
        assertEquals((int) ColorPalette.buildColorList().get(3), sticker.getGradientStartColor());
        assertTrue(sticker.isMultiLine());
        assertEquals((int) ColorPalette.buildColorList().get(5), sticker.getGradientEndColor());
        assertEquals(6, sticker.getShadowOffsetX());
        assertEquals(0, sticker.getShadowOffsetY());
        assertEquals(30f, sticker.getTextSize(), 0f);
        assertEquals(128, sticker.getTextAlpha());
    }

    @Test
    public void aTappedQuoteComesBackAsATextSticker() throws Exception {
        EditorActivity editor = editor();
        editor.findViewById(R.id.Quotes_Linear).performClick();
        QuotesActivity quotes = AppRun.next(editor, QuotesActivity.class);
        // The quotes list is filled later, so the wait polls until the list has an adapter.
        AppRun.waitFor(() -> ((RecyclerView) quotes.findViewById(R.id.recycler_Quotes)).getAdapter() != null);
        // Categories sorted by name: Friendship, Love, Motivation. The first is shown first.
        assertTrue(QuotesActivity.quoteItems.get(0).getValue().startsWith("A friend"));
        RecyclerView list = quotes.findViewById(R.id.recycler_Quotes);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Given the name order noted above, row 2 is Motivation.
        row(quotes, R.id.recycleCategory, 2).findViewById(R.id.llLatest).performClick();
        // The wait needs a new adapter as well as a count of 2, so the first category's list,
        // still attached, cannot end it early.
        AppRun.waitFor(() -> list.getAdapter() != shown && list.getAdapter().getItemCount() == 2);
        assertTrue(QuotesActivity.quoteItems.get(0).getValue().startsWith("Start"));
        // Tapping a quote ends the quotes screen; answer then checks that it is finishing.
        row(quotes, R.id.recycler_Quotes, 0).findViewById(R.id.llQuotes).performClick();
        answer(editor, quotes);

        assertEquals(1, StickerView.stickers.size());
        assertEquals("Start where you are. Use what you have. Do what you can.",
                ((TextStickerItem) StickerView.stickers.get(0)).getText());
    }

    @Test
    public void anAssetStickerIsAddedMovedFadedCopiedAndDeleted() throws Exception {
        EditorActivity editor = editor();
        editor.findViewById(R.id.Sticker_Linear).performClick();
        // Tapping row 0 of the sticker list adds that sticker at once, as the count of 1 shows.
        row(editor, R.id.recyclerviewStickers, 0).performClick();
        StickerImageView view = editor.findViewById(R.id.sticker_Imageview);
        assertEquals(1, StickerImageView.stickers.size());
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;

        // A down, move and up drags the sticker 40 right and 30 down.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(view, MotionEvent.ACTION_UP, x + 40, y + 30);
        // 96 pixels wide: from the middle to 40 right and 30 down.
        Bitmap moved = drawn(view);
        // After the move the sticker is centred at x + 40 and, with half its width 48, spans x - 8
        // to x + 88; x - 30 is left of it and shows no colour, while x + 70 is inside it.
        assertEquals(Color.TRANSPARENT, moved.getPixel((int) x - 30, (int) y - 30));
        assertColor(Color.rgb(46, 160, 67), moved.getPixel((int) x + 70, (int) y + 30));

        // The opacity bar is only checked after the looper has run, once the sticker's selection
        // has been handled.
        settle();
        View opacity = editor.findViewById(R.id.RelTransparencySeek);
        assertTrue(opacity.isShown());
        SeekBar bar = editor.findViewById(R.id.TransparencySeek);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        TextSticker sticker = (TextSticker) StickerImageView.stickers.get(0);
        assertEquals(bar.getProgress(), sticker.getDrawable().getAlpha());
        // Only a loose range is checked, because the progress a tap at the bar's middle gives
        // depends on the bar's padding; the exact value is compared with the sticker's alpha
        // above.
        assertTrue(bar.getProgress() > 50 && bar.getProgress() < 200);

        editor.findViewById(R.id.copy_Iv).performClick();
        assertEquals(2, StickerImageView.stickers.size());
        // The copy sits in the middle of the view (smaller now the opacity bar shows), selected:
        // its delete handle is its top left corner.
        int size = sticker.getDrawable().getIntrinsicWidth();
        // One tap on that corner deletes the copy and leaves the original, as the two checks below
        // show.
        touch(view, MotionEvent.ACTION_DOWN, (view.getWidth() - size) / 2f, (view.getHeight() - size) / 2f);
        assertEquals(1, StickerImageView.stickers.size());
        assertTrue(StickerImageView.stickers.contains(sticker));

        editor.findViewById(R.id.Lock_Iv).performClick();
        // Lock leaves the photo view disabled.
        assertFalse(editor.findViewById(R.id.MainImage_Iv).isEnabled());
    }

    @Test
    public void aChosenBrushDrawsOnItsOwnLayerInTheChosenSizeUntilCleared() throws Exception {
        EditorActivity editor = editor();
        editor.findViewById(R.id.Brush_Linear).performClick();
        // brush/dot.png, brush/square.png
        row(editor, R.id.recycleBrush, 1).findViewById(R.id.ivRowBushList).performClick();
        ViewGroup layer = editor.findViewById(R.id.llDraw);
        settle();
        // The first stamp uses the brush's starting size; the bar is moved only afterwards.
        touch(layer.getChildAt(0), MotionEvent.ACTION_DOWN, 40, 40);
        ((SeekBar) editor.findViewById(R.id.SBBrushsize)).setProgress(70);
        settle();
        touch(layer.getChildAt(0), MotionEvent.ACTION_DOWN, 200, 100);

        // The first stamp, 30 wide, stays under the second, 100 wide; the photo is not in the layer.
        Bitmap drawn = drawn(layer);
        int blue = Color.rgb(30, 60, 200);
        // Half of 30 is 15, so 13 pixels from the first stamp's centre is inside it and 18 is
        // outside; the same test with a half width of 50 (48 inside, 53 outside) applies to the
        // second.
        assertColor(blue, drawn.getPixel(40 + 13, 40));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(40 + 18, 40));
        assertColor(blue, drawn.getPixel(200 + 48, 100));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(200 + 53, 100));

        // Reset empties the layer: both stamp centres read as transparent afterwards.
        editor.findViewById(R.id.btnreset).performClick();
        settle();
        drawn = drawn(layer);
        assertEquals(Color.TRANSPARENT, drawn.getPixel(40, 40));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(200, 100));
    }

    @Test
    public void eachEffectTintsThePhotoWithItsButtonsColour() throws Exception {
        EditorActivity editor = editor();
        int photo = shownPixel(editor);
        editor.findViewById(R.id.Effect_Linear).performClick();
        int[] buttons = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8,
                R.id.img9, R.id.img10, R.id.img11, R.id.img12, R.id.img13, R.id.img14, R.id.img15, R.id.img16,
                R.id.img17, R.id.img18};
        // The expected colour always starts from the untouched photo pixel, so each effect must
        // replace the previous one rather than tint on top of it.
        for (int id : buttons) {
            assertTrue(editor.findViewById(R.id.EffectScroll).isShown());
            applyEffect(editor, id);
            // The expected tint is read from the button's own background colour, so the buttons
            // and their effects must stay matched.
            int tint = ((ColorDrawable) editor.findViewById(id).getBackground()).getColor();
            int pixel = shownPixel(editor);
            // img6 is checked only for grey: red and blue within 2 of each other.
            if (id == R.id.img6) {
                // Black and white
                assertEquals(Color.red(pixel), Color.blue(pixel), 2);
            } else {
                assertColor(tinted(photo, tint), pixel);
            }
            // The tool is tapped again before the next button, and the next pass checks that the
            // panel is showing at that point.
            editor.findViewById(R.id.Effect_Linear).performClick();
        }
    }

    @Test
    public void effectsTintThePhotoAfterTheOpacityBarFadedAPictureSticker() throws Exception {
        EditorActivity editor = editor();
        int photo = shownPixel(editor);
        editor.findViewById(R.id.Sticker_Linear).performClick();
        // Row 1 of the sticker list adds a picture sticker; the tap below selects it so the
        // opacity bar can be used.
        row(editor, R.id.recyclerviewStickers, 1).performClick();
        View stickers = editor.findViewById(R.id.sticker_Imageview);
        touch(stickers, MotionEvent.ACTION_DOWN, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        touch(stickers, MotionEvent.ACTION_UP, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        settle();
        SeekBar bar = editor.findViewById(R.id.TransparencySeek);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);

        editor.findViewById(R.id.Effect_Linear).performClick();
        applyEffect(editor, R.id.img2);
        // The sticker sits in its own view, so the photo pixel shows only the effect's tint.
        assertColor(tinted(photo, Color.parseColor("#D5F5E3")), shownPixel(editor));
    }

    @Test
    public void aDoubleTapOnATextStickerEditsItInTheTextEditor() throws Exception {
        EditorActivity editor = editor();
        EditTextActivity text = openText(editor);
        ((EditText) text.findViewById(R.id.edit)).setText("Hello");
        text.findViewById(R.id.ivColor).performClick();
        text.findViewById(R.id.Mutilne_cb).performClick();
        text.findViewById(R.id.Correct_Iv).performClick();
        answer(editor, text);

        View stickers = editor.findViewById(R.id.sticker_view);
        // Two taps in a row at the same spot make the double tap on the text sticker.
        for (int i = 0; i < 2; i++) {
            touch(stickers, MotionEvent.ACTION_DOWN, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
            touch(stickers, MotionEvent.ACTION_UP, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        }
        EditTextActivity edit = AppRun.next(editor, EditTextActivity.class);
        assertEquals("Hello", edit.getIntent().getStringExtra("Msg"));
        // The extras carry the sticker's state back into the text screen: its text, the multi-line
        // choice made above, and a line count of 1 for the single-line "Hello".
        assertTrue(edit.getIntent().getBooleanExtra("isfrommulti", false));
        assertEquals(1, edit.getIntent().getIntExtra("lineCount", 0));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img2).getVisibility());
        EditText field = edit.findViewById(R.id.edit);
        assertEquals("Hello", field.getText().toString());
        field.setText("Hello again");
        edit.findViewById(R.id.Correct_Iv).performClick();
        answer(editor, edit);

        // The edited text replaces the sticker's text; no second sticker is added.
        assertEquals(1, StickerView.stickers.size());
        assertEquals("Hello again", ((TextStickerItem) StickerView.stickers.get(0)).getText());
    }

    @Test
    public void cancelAddsNoTextAndTheEditorsColourButtonRestylesTheSelectedText() throws Exception {
        EditorActivity editor = editor();
        EditTextActivity text = openText(editor);
        ((EditText) text.findViewById(R.id.edit)).setText("Hello");
        // Added with no colour chosen, so the sticker starts black, as checked after the cancel.
        text.findViewById(R.id.Correct_Iv).performClick();
        answer(editor, text);
        TextStickerItem sticker = (TextStickerItem) StickerView.stickers.get(0);

        text = openText(editor);
        text.findViewById(R.id.fonts_3).performClick();
        text.findViewById(R.id.ivColor).performClick();
        row(text, R.id.ColorRecyclerView, 4).findViewById(R.id.ivColor).performClick();
        // Cancel adds nothing and leaves the existing sticker's colour as it was.
        text.findViewById(R.id.Cancel_Iv).performClick();
        answer(editor, text);
        assertEquals(List.of(sticker), StickerView.stickers);
        assertEquals(Color.BLACK, sticker.getGradientStartColor());

        // The choices made before Cancel are not lost: the editor's Color button gives the
        // selected sticker row 4's colour and the typeface left in
        // EditTextActivity.currentTypeface.
        editor.findViewById(R.id.Color).performClick();
        assertEquals((int) ColorPalette.buildColorList().get(4), sticker.getGradientStartColor());
        assertNotEquals(Typeface.DEFAULT, sticker.getTypeface());
        assertEquals(EditTextActivity.currentTypeface, sticker.getTypeface());
    }

    @Test
    public void anAssetBackgroundReplacesThePhotoAndAssetAnimationsPlayUntilDeleted() throws Exception {
        EditorActivity editor = editor();
        editor.findViewById(R.id.Background_Linear).performClick();
        // background/green.png, background/orange.png
        row(editor, R.id.recyclerviewBackground, 0).performClick();
        // Row 0 of the backgrounds replaces the shown photo, so the centre pixel becomes that
        // picture's colour.
        assertColor(Color.rgb(46, 160, 67), shownPixel(editor));

        editor.findViewById(R.id.Animation_Linear).performClick();
        row(editor, R.id.recyclerviewAnimation, 0).findViewById(R.id.ivRowDynamic).performClick();
        row(editor, R.id.recyclerviewAnimation, 1).findViewById(R.id.ivRowDynamic).performClick();
        RelativeLayout animations = editor.findViewById(R.id.Rel_Dynamic);
        assertEquals(2, animations.getChildCount());
        AnimationDrawable first = (AnimationDrawable) ((ImageView) animations.getChildAt(0)).getDrawable();
        assertEquals(3, first.getNumberOfFrames());
        assertTrue(first.isRunning());
        Set<Drawable> shown = new HashSet<>();
        // Eight samples half a first-frame duration apart cover four such durations, enough to see
        // all three frames when the frames are of equal length.
        for (int i = 0; i < 8; i++) {
            shown.add(first.getCurrent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first.getDuration(0) / 2));
        }
        assertEquals(3, shown.size());
        // Only the most recently added animation's row, row 1, shows a delete mark.
        assertTrue(row(editor, R.id.recyclerviewAnimation, 1).findViewById(R.id.ivDelete).isShown());

        // Delete removes the last added animation; the one still shown is tagged for row 0.
        editor.findViewById(R.id.DeleteSticker_Iv).performClick();
        assertEquals(1, animations.getChildCount());
        assertEquals("dynamic0", animations.getChildAt(0).getTag());
    }

    @Test
    public void resetClearsEverythingAfterAskingBackAsksBeforeLeavingAndTheNextEditHasNoSticker() throws Exception {
        EditorActivity editor = editor();
        int photo = shownPixel(editor);
        editor.findViewById(R.id.Sticker_Linear).performClick();
        row(editor, R.id.recyclerviewStickers, 1).performClick();
        editor.findViewById(R.id.Background_Linear).performClick();
        row(editor, R.id.recyclerviewBackground, 0).performClick();
        editor.findViewById(R.id.Animation_Linear).performClick();
        row(editor, R.id.recyclerviewAnimation, 0).findViewById(R.id.ivRowDynamic).performClick();

        editor.findViewById(R.id.Reset_Linear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(StickerImageView.stickers.isEmpty());
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.Rel_Dynamic)).getChildCount());
        // After reset the shown picture is the original photo again, not the background chosen
        // above.
        assertColor(photo, shownPixel(editor));
        editor.findViewById(R.id.Animation_Linear).performClick();
        // With no animation left, row 0 no longer shows a delete mark.
        assertFalse(row(editor, R.id.recyclerviewAnimation, 0).findViewById(R.id.ivDelete).isShown());

        // Back with a sticker: the next edit starts with none.
        editor.findViewById(R.id.Sticker_Linear).performClick();
        row(editor, R.id.recyclerviewStickers, 1).performClick();
        editor.findViewById(R.id.Back_Iv).performClick();
        // Back does not leave straight away; the editor only finishes once the dialog's positive
        // button is pressed.
        assertFalse(editor.isFinishing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.isFinishing());
        // Leaving does not empty the static list; only opening the next editor does, as the last
        // check shows, since clearStickers runs only before each test.
        assertEquals(1, StickerImageView.stickers.size());
        editor();
        assertTrue(StickerImageView.stickers.isEmpty());
    }
}
