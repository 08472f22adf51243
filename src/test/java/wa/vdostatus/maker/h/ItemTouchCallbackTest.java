/*
 * Drives ItemTouchCallback directly, with no ItemTouchHelper attached, on a laid-out two-column
 * RecyclerView. The view's GridAdapter shows the shared MakerApplication.uris list. onMove gets
 * two view holders found by adapter position, and the test reads the shared list to see the swap.
 * It then checks the movement flags and the long-press and swipe switches the callback reports.
 */
package wa.vdostatus.maker.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wa.vdostatus.maker.adapters.GridAdapter;
import wa.vdostatus.maker.utils.MakerApplication;

@RunWith(RobolectricTestRunner.class)
public class ItemTouchCallbackTest {

    @Test
    public void draggingAPhotoOntoAnotherSwapsThemInTheChosenList() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Uri a = Uri.parse("file:///a.jpg");
        Uri b = Uri.parse("file:///b.jpg");
        Uri c = Uri.parse("file:///c.jpg");
        // MakerApplication.uris is static and shared, so it is emptied first; entries left from
        // another test would shift the positions used below.
        MakerApplication.uris.clear();
        MakerApplication.uris.addAll(Arrays.asList(a, b, c));
        GridAdapter adapter = new GridAdapter(activity, MakerApplication.uris);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Measuring and laying out the view creates its view holders; without this,
        // findViewHolderForAdapterPosition would find none.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 3000);
        ItemTouchCallback callback = new ItemTouchCallback(adapter);

        // A photo dragged up a row lands on the one above it: the two change places.
        assertTrue(callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(2),
                recyclerView.findViewHolderForAdapterPosition(0)));

        // a and c trade places and b stays put, so the callback swaps the two positions. A move of
        // c to the front with the others shifting down would give c, a, b instead.
        assertEquals(Arrays.asList(c, b, a), MakerApplication.uris);
        // Drags go every way after a long press; a swipe removes nothing.
        int flags = callback.getMovementFlags(recyclerView, recyclerView.findViewHolderForAdapterPosition(0));
        // All four directions for dragging, and 0 for swiping.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0), flags);
        assertTrue(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
    }
}
