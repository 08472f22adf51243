/*
 * Tests touch handling on StickerImageView: selection, dragging, the corner handle that turns and
 * scales, locking, and the delete handle. Each test starts from an emptied static sticker list and
 * a 400x400 view, adds 100x50 stickers that the view centres, and feeds it MotionEvents through
 * dispatchTouchEvent. A listener records each callback by name into heard, so the tests can check
 * which callbacks fired and in what order.
 */
package wa.vdostatus.maker.imagesticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerImageViewTest {
    private StickerImageView view;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // stickers is static, so stickers from an earlier test would otherwise still be present
        // and could be hit by the touches here.
        StickerImageView.stickers.clear();
        view = new StickerImageView(RuntimeEnvironment.getApplication(), null);
        // The layout gives the view the size it centres new stickers in, with the centre at (200,
        // 200).
        view.layout(0, 0, 400, 400);
        view.setImageStickerListener(new StickerImageView.StickerImageListener() {
            public void onImageStickerSelected(StickerEditListener s) { heard.add("tap"); }
            public void onImageStickerRelease(StickerEditListener s) { heard.add("release"); }
            public void onImageStickerDelete(StickerEditListener s) { heard.add("delete"); }
            public void onImageStickerFlip(StickerEditListener s) { heard.add("flip"); }
            public void onImageStickerMove(StickerEditListener s) { heard.add("move"); }
            public void onImageStickerScale(StickerEditListener s) { heard.add("scale"); }
        });
    }

    /** A 100 x 50 sticker, placed centred: (150, 175) to (250, 225). */
    private TextSticker addSticker() {
        TextSticker sticker = new TextSticker(new BitmapDrawable(view.getResources(),
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        view.addSticker(sticker);
        return sticker;
    }

    private boolean touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The result says whether the view took the event, which the tests use to tell a hit from
        // a miss.
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    private boolean drag(float fromX, float fromY, float toX, float toY) {
        // Only the down event's result is returned, since that is where the view decides whether a
        // sticker was hit.
        boolean taken = touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        return taken;
    }

    @Test
    public void touchSelectsTopmostStickerUnderItAfterTurningAndScaling() {
        TextSticker turned = addSticker();
        // The corner handle from (250, 225) to (150, 300): a quarter turn, twice the size, about
        // the centre (200, 200). The sticker now covers x 150..250, y 100..300.
        drag(250, 225, 150, 300);
        // Added after the turn, this sticker lies over the first one at the centre, from (150,
        // 175) to (250, 225).
        TextSticker onTop = addSticker();

        // (200, 120) lies only inside the turned sticker's larger area, above the second sticker.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 120));
        assertSame(turned, view.selectedSticker);
        // Both stickers cover the centre; the one added last is picked.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
        assertSame(onTop, view.selectedSticker);
        // (300, 120) lies right of both stickers; the miss returns false and clears the selection.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 300, 120));
        assertNull(view.selectedSticker);
    }

    @Test
    public void dragMovesStickerAndLockStopsIt() {
        TextSticker sticker = addSticker();
        drag(200, 200, 260, 230);
        // The drag of (60, 30) shifts every corner by that amount: (150, 175) becomes (210, 205)
        // and (250, 225) becomes (310, 255).
        assertArrayEquals(new float[] {210, 205, 310, 205, 310, 255, 210, 255}, sticker.corners(), 0.01f);
        // One down, one move and one up give exactly one callback each, in that order.
        assertEquals(List.of("tap", "move", "release"), heard);

        view.setLocked(true);
        // Once locked, even a down on the sticker's top-left corner is refused. The corners stay
        // where the first drag left them and no sticker is removed.
        assertFalse(drag(260, 230, 100, 100));
        assertFalse(touch(MotionEvent.ACTION_DOWN, 210, 205));
        assertArrayEquals(new float[] {210, 205, 310, 205, 310, 255, 210, 255}, sticker.corners(), 0.01f);
        assertEquals(1, StickerImageView.stickers.size());
    }

    @Test
    public void deleteHandleRemovesSelectedSticker() {
        addSticker();
        // (150, 175) is the new sticker's top-left corner, where the delete handle sits. A single
        // down there, with no tap first, removes it, and only delete is heard.
        touch(MotionEvent.ACTION_DOWN, 150, 175);
        assertTrue(StickerImageView.stickers.isEmpty());
        assertEquals(List.of("delete"), heard);
    }
}
