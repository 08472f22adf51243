/*
 * Stops the content server replacement before any screen starts. It then walks the library, the
 * sample backgrounds, and the editor reached through gallery and crop. Each must show the
 * something-went-wrong toast with its waiting dialog closed. start and said both reset
 * ShadowToast, so each check only sees toasts raised after the previous one. The static
 * AppState.finalFramePaths is cleared after each test so that no chosen photo carries into the
 * next.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.common.AppState;

/** With the content server replacement stopped, each screen that asks it says it went wrong. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnreachableServiceTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @After
    public void clearPhotos() {
        AppState.finalFramePaths.clear();
    }

    /** The start screen, once its own request (the ad settings) has ended, with no toast left. */
    private static StartActivity start() throws Exception {
        StartActivity start = AppRun.start();
        // The start screen's own request shows a dialog; waiting until it closes keeps its toast
        // from being mistaken for a later screen's.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        return start;
    }

    /** The screen's waiting dialog has gone and its toast said `text`. */
    private static void said(String text) throws Exception {
        // Waits for any toast, checks the text of the latest, and confirms the waiting dialog is
        // gone; the reset makes the next call start from zero.
        AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    @Test
    public void eachScreenSaysSomethingWentWrongAndNothingCrashes() throws Exception {
        // Stopping the server before the start screen means every request in this test fails,
        // including the start screen's own.
        contentServer.server().stop();
        StartActivity start = start();
        String wrong = start.getString(R.string.something_went_wrong_message);
        start.findViewById(R.id.Iv_Sample).performClick();
        LibraryActivity library = AppRun.next(start, LibraryActivity.class);
        said(wrong);
        // Done with no image picked gives the please_select_image toast and starts no activity.
        library.findViewById(R.id.Done_Iv).performClick();
        said(start.getString(R.string.please_select_image));
        assertNull(shadowOf(library).getNextStartedActivity());

        MultiTempBackgroundActivity samples = Robolectric.buildActivity(MultiTempBackgroundActivity.class,
                new Intent(start, MultiTempBackgroundActivity.class)).setup().get();
        said(wrong);
        // Even after the failed request, the sample list still holds two items.
        assertEquals(2, ((RecyclerView) samples.findViewById(R.id.recyclerviewSample)).getAdapter().getItemCount());

        // A fresh start screen is opened for the gallery path, again waiting out its own request
        // and clearing toasts.
        StartActivity home = start();
        home.findViewById(R.id.Rel_Gallery).performClick();
        Uri photo = Uri.fromFile(AppRun.photo("offline.jpg", 300, 300, Color.RED));
        // The gallery pick is answered directly with a file URI to a 300 by 300 red photo.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        CropActivity crop = AppRun.next(home, CropActivity.class);
        crop.findViewById(R.id.done).performClick();
        EditorActivity editor = AppRun.next(crop, EditorActivity.class);
        said(wrong);
        // The background, sticker and brush tabs each make a request, so each must show the toast
        // in turn.
        for (int tab : new int[]{R.id.Background_Linear, R.id.Sticker_Linear, R.id.Brush_Linear}) {
            editor.findViewById(tab).performClick();
            said(wrong);
        }
    }
}
