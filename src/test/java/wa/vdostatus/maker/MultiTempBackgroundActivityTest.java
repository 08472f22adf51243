/*
 * Starts MultiTempBackgroundActivity and SampleSwipeActivity straight from intents, with the stub
 * content server supplying samples next to the app's bundled ones. One path picks a bundled and a
 * server sample and follows them to ImageArrangeActivity through the static
 * AppState.finalFramePaths and MakerApplication.uris, then pages the swipe screen and shares an
 * image. The other checks that Done with nothing picked only shows a toast. Both statics are
 * cleared after each test.
 */
package wa.vdostatus.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServerRule;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.utils.MakerApplication;

/**
 * Nothing in the app starts MultiTempBackgroundActivity, and SampleSwipeActivity only from item
 * handlers no list registers: both start here by the intents their callers would build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiTempBackgroundActivityTest {
    @Rule
    public ContentServerRule contentServer = new ContentServerRule();

    @After
    public void clearPhotos() {
        // Both lists are static and filled by Done, so they are emptied for the next test.
        AppState.finalFramePaths.clear();
        MakerApplication.uris.clear();
    }

    private static MultiTempBackgroundActivity samplesWithServer() throws Exception {
        StartActivity start = AppRun.start();
        // StartActivity is started first, and the sample screen is built from an intent that uses
        // it as the context.
        MultiTempBackgroundActivity samples = Robolectric.buildActivity(MultiTempBackgroundActivity.class,
                new Intent(start, MultiTempBackgroundActivity.class)).setup().get();
        RecyclerView grid = samples.findViewById(R.id.recyclerviewSample);
        // The grid is ready only once all four samples, bundled and from the server, are listed.
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        return samples;
    }

    @Test
    public void anAssetAndAServerSampleGoToTheArrangeScreenAndTheSamplesPageWithShare() throws Exception {
        MultiTempBackgroundActivity samples = samplesWithServer();
        RecyclerView grid = samples.findViewById(R.id.recyclerviewSample);
        // Row 0 is a bundled sample and row 3 is from the server, as the colour checks below show.
        AppRun.row(grid, 0, R.id.ImgSample).performClick();
        AppRun.row(grid, 3, R.id.ImgSample).performClick();
        samples.findViewById(R.id.Done_Iv).performClick();
        AppRun.waitFor(() -> AppState.finalFramePaths.size() == 2);
        // Lets the delayed work after the downloads run, including the start of the arrange
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        AppRun.next(samples, ImageArrangeActivity.class);
        int orange = BitmapFactory.decodeStream(samples.getAssets().open("stickers/sample/sample_orange.png")).getPixel(160, 160);
        int indigo = BitmapFactory.decodeFile("stubs/contentserver/content/sample/sample2.png").getPixel(160, 160);
        int first = BitmapFactory.decodeFile(MakerApplication.uris.get(0).getPath()).getPixel(160, 160);
        int second = BitmapFactory.decodeFile(MakerApplication.uris.get(1).getPath()).getPixel(160, 160);
        // The order of the two pictures is not fixed, so each colour may be either one.
        assertTrue(AppRun.sameColour(orange, first) || AppRun.sameColour(orange, second));
        assertTrue(AppRun.sameColour(indigo, first) || AppRun.sameColour(indigo, second));

        SampleSwipeActivity swipe = Robolectric.buildActivity(SampleSwipeActivity.class, new Intent(samples, SampleSwipeActivity.class)
                .putExtra("ImagePath", MultiTempBackgroundActivity.sampleItems.get(2).getPath()).putExtra("position", 2)).setup().get();
        ViewPager pager = swipe.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        swipe.findViewById(R.id.Iv_Right).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Page 3 is the last, so the right arrow is hidden there.
        assertEquals(View.GONE, swipe.findViewById(R.id.Iv_Right).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> pagesShown(pager));
        swipe.findViewById(R.id.Share_Iv).performClick();
        // Share starts a chooser, with the send intent inside its EXTRA_INTENT.
        Intent send = shadowOf(swipe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Read at the centre of the pager, the shared image must exactly match the server sample.
        int centre = BitmapFactory.decodeStream(swipe.getContentResolver().openInputStream(shared))
                .getPixel(pager.getWidth() / 2, pager.getHeight() / 2);
        assertEquals(indigo, centre);
    }

    private static boolean pagesShown(ViewPager pager) {
        // True only when every page view the pager holds has a drawable; a pager with no children
        // also gives true.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void doneWithNothingChosenAsksForAnImageAndStays() throws Exception {
        MultiTempBackgroundActivity samples = samplesWithServer();
        samples.findViewById(R.id.Done_Iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The message is the app's please_select_image string, and no other activity is started.
        assertEquals(samples.getString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(samples).getNextStartedActivity());
    }
}
