package wa.vdostatus.maker.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a two-finger gesture on a view: where the fingers' midpoint is, the line between them,
 * and how far they spread. The spread is measured against the event the listener last accepted
 * (onGestureScale returning true); a listener that returns false measures against the start.
 */
public class TransformGestureDetector {

    public static class GestureListener {

        public boolean onGestureBegin(View view, TransformGestureDetector detector) {
            return true;
        }

        public boolean onGestureScale(View view, TransformGestureDetector detector) {
            return true;
        }
    }

    private final GestureListener listener;
    private final AngleVector currentSpanVector = new AngleVector();
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private float currentSpan;
    private float previousSpan;

    public TransformGestureDetector(GestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            if (!inProgress && event.getPointerCount() >= 2) {
                measure(event);
                previousSpan = currentSpan;
                inProgress = listener.onGestureBegin(view, this);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (inProgress && event.getPointerCount() >= 2) {
                measure(event);
                if (listener.onGestureScale(view, this)) {
                    previousSpan = currentSpan;
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            inProgress = false;
            break;
        default:
            break;
        }
        return true;
    }

    private void measure(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
        currentSpanVector.set(x1 - x0, y1 - y0);
        currentSpan = currentSpanVector.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public AngleVector getCurrentSpanVector() {
        return currentSpanVector;
    }

    /** Current spread over the measured one: 1.5 when the fingers are half as far apart again. */
    public float getScale() {
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }
}
