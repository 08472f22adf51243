/*
 * Feeds a MarkerView touch and key events and checks the callbacks its listener hears, in order.
 * The recorder listener turns each callback of interest into a string in events and ignores the
 * focus and draw callbacks.
 */
package wa.vdostatus.maker.view;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkerViewTest {

    private final List<String> events = new ArrayList<>();

    private final MarkerView.MarkerListener recorder = new MarkerView.MarkerListener() {
        public void onMarkerDragStart(MarkerView marker, float x) { events.add("start " + x); }
        public void onMarkerDrag(MarkerView marker, float x) { events.add("drag " + x); }
        public void onMarkerDragEnd(MarkerView marker) { events.add("end"); }
        public void onMarkerFocus(MarkerView marker) { }
        public void onMarkerNudge(MarkerView marker, int delta) { events.add("later " + delta); }
        public void onMarkerNudgeBack(MarkerView marker, int delta) { events.add("earlier " + delta); }
        public void onMarkerEnter(MarkerView marker) { events.add("enter"); }
        public void onMarkerKeyUp() { events.add("release"); }
        public void onMarkerDraw() { }
    };

    @Test
    public void reportsDragsAndArrowKeysAsTheirCallbacks() {
        MarkerView marker = new MarkerView(RuntimeEnvironment.getApplication(), null);
        marker.setListener(recorder);

        // The down at x 10 starts a drag, the move to 25 reports the new x, and the up ends it.
        // The listener gets raw x positions, not distances.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 25, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 25, 5, 0));
        // Six right-arrow presses: the first five nudge by 1 and the sixth by 2, so the step grows
        // once the key has been pressed repeatedly.
        for (int i = 0; i < 6; i++) {
            marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // Releasing the key is reported as release.
        marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // After the release the step starts again at 1, so one left arrow moves 1 earlier.
        marker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));

        assertEquals(List.of("start 10.0", "drag 25.0", "end",
                "later 1", "later 1", "later 1", "later 1", "later 1", "later 2", "release",
                "earlier 1"), events);
    }
}
