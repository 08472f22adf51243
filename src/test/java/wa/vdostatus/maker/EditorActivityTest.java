/*
 * Checks that the editor, opened directly on two photo paths placed in the shared
 * AppState.finalFramePaths list, shows one strip row per path and that tapping a row swaps the
 * main picture. AppRun.photo writes each photo as a single-colour JPEG, so which picture is
 * showing can be told from its centre colour alone.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.Robolectric;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import wa.vdostatus.maker.adapters.ImageListAdapter2;
import wa.vdostatus.maker.common.AppState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * The list is static, so paths added here would still be in it for the next test unless it is
     * emptied.
     */
    @After
    public void clearPhotos() {
        AppState.finalFramePaths.clear();
    }

    @Test
    public void theEditorOpensOnTwoPhotosAndATapInItsStripSwitchesBetweenThem() throws Exception {
        String blue = AppRun.photo("one.jpg", 60, 40, Color.BLUE).getPath();
        String red = AppRun.photo("two.jpg", 60, 40, Color.RED).getPath();
        AppState.finalFramePaths.add(blue);
        AppState.finalFramePaths.add(red);

        // The activity is built with no extras; the two paths reach it only through the static
        // list filled above, which the count of 2 below confirms.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();

        RecyclerView strip = editor.findViewById(R.id.recycleImages);
        assertTrue(strip.getAdapter() instanceof ImageListAdapter2);
        assertEquals(2, strip.getAdapter().getItemCount());

        // Each tap saves the photo left and shows the one tapped; each keeps its own picture.
        ImageView shown = editor.findViewById(R.id.MainImage_Iv);
        AppRun.row(strip, 1, R.id.civRowMyImage).performClick();
        // The picture may be set only after work the main looper runs, so the check polls until
        // red is at the centre, failing after 20 seconds.
        AppRun.waitFor(() -> AppRun.sameColour(Color.RED, AppRun.centre(((BitmapDrawable) shown.getDrawable()).getBitmap())));
        AppRun.row(strip, 0, R.id.civRowMyImage).performClick();
        AppRun.waitFor(() -> AppRun.sameColour(Color.BLUE, AppRun.centre(((BitmapDrawable) shown.getDrawable()).getBitmap())));
        // Decoding both files again shows the saves wrote each picture back to its own path: blue
        // stays in one.jpg and red in two.jpg.
        assertTrue(AppRun.sameColour(Color.BLUE, AppRun.centre(BitmapFactory.decodeFile(blue))));
        assertTrue(AppRun.sameColour(Color.RED, AppRun.centre(BitmapFactory.decodeFile(red))));
    }
}
