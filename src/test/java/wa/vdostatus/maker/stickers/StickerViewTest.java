/*
 * Tests StickerView with one TextStickerItem reading Hello, covering a double tap that leads to
 * text editing and the sticker's delete handle. Touches carry explicit times, so the view can tell
 * a double tap by the gap between taps. A listener records each callback by name in heard.
 */
package wa.vdostatus.maker.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private StickerView view;
    private TextStickerItem sticker;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // The static list is emptied so each test starts with only the sticker added below.
        StickerView.stickers.clear();
        Context context = RuntimeEnvironment.getApplication();
        view = new StickerView(context, null);
        view.layout(0, 0, 400, 400);
        view.setStickerListener(new StickerView.StickerListener() {
            public void onStickerSelected(Sticker s) { heard.add("selected"); }
            // Deletion of any other sticker is recorded differently, so the test can tell it was
            // this sticker that went.
            public void onStickerDeleted(Sticker s) { heard.add(s == sticker ? "deleted" : "other deleted"); }
            public void onStickerDoubleTap(Sticker s) { heard.add("double tap"); }
            public void onStickerFlipped(Sticker s) { heard.add("flipped"); }
            public void onStickerTouchUp(Sticker s) { heard.add("up"); }
            public void onStickerTextEdit(StickerGroup group) { heard.add("edit text"); }
        });
        sticker = new TextStickerItem(context);
        sticker.setText("Hello");
        // The layout is updated after the text is set, so the sticker has its size before it is
        // added and its corners are read.
        sticker.updateLayout();
        view.addSticker(sticker);
    }

    private void touch(int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(long time) {
        float[] c = sticker.corners();
        // c[0], c[1] is the first corner and c[4], c[5] the opposite one; their midpoint is the
        // sticker's centre.
        touch(MotionEvent.ACTION_DOWN, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2, time);
        touch(MotionEvent.ACTION_UP, (c[0] + c[4]) / 2, (c[1] + c[5]) / 2, time + 50);
    }

    @Test
    public void doubleTapOnTextStickerOpensTextEditingUnlessEditorJustReturned() {
        tap(1000);
        // This down comes 200 ms after the first, close enough to count as a double tap; each up
        // comes 50 ms after its down.
        tap(1200);
        // The double tap is reported after the second selection and is followed by the text-edit
        // callback, both before that tap's up.
        assertEquals(List.of("selected", "up", "selected", "double tap", "edit text", "up"), heard);

        heard.clear();
        // 5000 is far from 1200, so the earlier taps cannot pair with this one.
        tap(5000);
        // Setting forgetLastTap between the two taps makes the second count as a first tap, so
        // neither double tap nor edit text is heard.
        StickerView.forgetLastTap = true;
        tap(5200);
        assertEquals(List.of("selected", "up", "selected", "up"), heard);
    }

    @Test
    public void deleteHandleRemovesSelectedSticker() {
        float[] c = sticker.corners();
        // c[0], c[1] is the top-left corner, where the delete handle sits; a single down there
        // removes the sticker.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1], 0);
        assertTrue(StickerView.stickers.isEmpty());
        assertEquals(List.of("deleted"), heard);
    }
}
