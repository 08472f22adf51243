/*
 * Follows the library screen from the start screen: categories and samples load from the stub
 * server, a second category is chosen, and the one-picture limit is enforced. Done downloads the
 * picked sample into AppState.finalFramePaths and opens the editor flagged as coming from a
 * sample. That static list is cleared after the test.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.common.AppState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryActivityTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @After
    public void clearPhotos() {
        // The picked sample stays in this static list; clearing keeps it from later tests.
        AppState.finalFramePaths.clear();
    }

    @Test
    public void theSampleChosenInACategoryIsDownloadedAndOpensTheEditor() throws Exception {
        StartActivity start = AppRun.start();
        start.findViewById(R.id.Iv_Sample).performClick();
        LibraryActivity library = AppRun.next(start, LibraryActivity.class);
        RecyclerView categories = library.findViewById(R.id.recycleCategory);
        RecyclerView samples = library.findViewById(R.id.recyclerviewSample);
        AppRun.waitFor(() -> samples.getAdapter() != null);
        // Two categories, with only the first category's single sample shown at first.
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals(1, samples.getAdapter().getItemCount());

        AppRun.row(categories, 1, R.id.llLatest).performClick();
        // Lets delayed main-thread work from the category click run before polling for the second
        // category's samples.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> samples.getAdapter().getItemCount() == 2);
        // Picking a second sample goes over the limit of one: a toast appears and the count stays
        // at 1/1.
        AppRun.row(samples, 1, R.id.ImgSample).performClick();
        AppRun.row(samples, 0, R.id.ImgSample).performClick();
        assertEquals("Select 1 images only!", ShadowToast.getTextOfLatestToast());
        assertEquals("1/1", ((TextView) library.findViewById(R.id.textCount)).getText().toString());
        library.findViewById(R.id.Done_Iv).performClick();
        AppRun.waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);

        assertTrue(AppRun.next(library, EditorActivity.class).getIntent().getBooleanExtra("fromsample", false));
        assertEquals(1, AppState.finalFramePaths.size());
        // Compared at the same pixel, 160,160, in the stub sky image and in the downloaded frame;
        // AppRun.sameColour gives some leeway.
        int sky = BitmapFactory.decodeFile("stubs/contentserver/content/background/Nature/sky.png").getPixel(160, 160);
        assertTrue(AppRun.sameColour(sky, BitmapFactory.decodeFile(AppState.finalFramePaths.get(0)).getPixel(160, 160)));
    }
}
