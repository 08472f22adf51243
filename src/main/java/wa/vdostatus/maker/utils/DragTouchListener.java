/*
 * Lets the user move, pinch-scale and twist-rotate the view it is attached to by changing the
 * view's translation, scale, pivot and rotation. Every touch event goes to a
 * TransformGestureDetector, whose TransformListener builds a TransformState and passes it to
 * applyTransform. Single-pointer moves are handled in onTouch and pan only while no gesture is in
 * progress. The static locked and panEnabled flags, and the static pivot in TransformState, are
 * shared by all instances.
 */
package wa.vdostatus.maker.utils;

import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {
  public static boolean locked = false;
  public static boolean panEnabled = true;

  public boolean rotateEnabled = true;
  public boolean scaleEnabled = true;
  public float minScale = 0.5f;
  public float maxScale = 10f;

  private int pointerId = MotionEvent.INVALID_POINTER_ID;
  private float lastX;
  private float lastY;
  private TransformGestureDetector gestureDetector = new TransformGestureDetector(new TransformListener());

  /**
   * The delta is in the view's local coordinates, so it is mapped through the view's matrix to get
   * the shift in parent space. At scale 2, a 10-pixel local delta becomes a 20-pixel translation,
   * which keeps the view under the finger.
   */
  private static void translateView(View view, float dx, float dy) {
    float[] mappedVector = new float[] { dx, dy };
    view.getMatrix().mapVectors(mappedVector);
    view.setTranslationX(view.getTranslationX() + mappedVector[0]);
    view.setTranslationY(view.getTranslationY() + mappedVector[1]);
  }

  /**
   * Moving the pivot of a scaled or rotated view moves it on screen. This method maps local (0,0)
   * before and after the change and subtracts the difference from the translation, so the view
   * stays where it was.
   */
  private static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
    if (view.getPivotX() == pivotX && view.getPivotY() == pivotY)
      return;

    float[] origin = new float[] { 0f, 0f };
    view.getMatrix().mapPoints(origin);

    view.setPivotX(pivotX);
    view.setPivotY(pivotY);

    float[] newOrigin = new float[] { 0f, 0f };
    view.getMatrix().mapPoints(newOrigin);

    view.setTranslationX(view.getTranslationX() - (newOrigin[0] - origin[0]));
    view.setTranslationY(view.getTranslationY() - (newOrigin[1] - origin[1]));
  }

  /**
   * Applies one 360-degree wrap, so an angle in (-540, 540) lands in [-180, 180]; for example, 190
   * becomes -170.
   */
  private static float normalizeAngle(float angle) {
    if (angle > 180f)
      angle -= 360f;
    else if (angle < -180f)
      angle += 360f;
    return angle;
  }

  /**
   * pivotX and pivotY are static, so every state and every listener reads the last pivot written.
   */
  public static class TransformState {
    public static float pivotX;
    public static float pivotY;

    public float dx;
    public float dy;
    public float scale;
    public float rotation;
    public float minScale;
    public float maxScale;
  }

  private static void applyTransform(View view, TransformState state) {
    // The pivot is set first so the scale and rotation below turn about it; then come pan, scale
    // and rotation, in that order.
    setPivotKeepPosition(view, TransformState.pivotX, TransformState.pivotY);

    translateView(view, state.dx, state.dy);

    float scale = view.getScaleX() * state.scale;
    // The new scale is the current scaleX times the gesture factor, clamped; for example, 8 times
    // 1.5 is 12, held to a maxScale of 10. Both axes get the same value.
    scale = Math.max(state.minScale, Math.min(state.maxScale, scale));
    view.setScaleX(scale);
    view.setScaleY(scale);

    float rotation = normalizeAngle(view.getRotation() + state.rotation);
    view.setRotation(rotation);
  }

  private class TransformListener extends TransformGestureDetector.GestureListener {
    private float startX;
    private float startY;
    private AngleVector startVector = new AngleVector();

    @Override
    public boolean onGestureBegin(View view, TransformGestureDetector detector) {
      startX = detector.getFocusX();
      startY = detector.getFocusY();
      startVector.set(detector.getCurrentSpanVector());
      return true;
    }

    @Override
    public boolean onGestureScale(View view, TransformGestureDetector detector) {
      TransformState state = new TransformState();
      // A disabled scale, rotation or pan falls back to 1 or 0, so applyTransform leaves that
      // property unchanged.
      state.scale = scaleEnabled ? detector.getScale() : 1f;
      state.rotation = rotateEnabled ? AngleVector.getAngle(startVector, detector.getCurrentSpanVector()) : 0f;
      state.dx = panEnabled ? (detector.getFocusX() - startX) : 0f;
      state.dy = panEnabled ? (detector.getFocusY() - startY) : 0f;
      // The pivot is the gesture's focus at its start, not the current focus.
      TransformState.pivotX = startX;
      TransformState.pivotY = startY;
      state.minScale = minScale;
      state.maxScale = maxScale;
      applyTransform(view, state);
      return false;
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // The detector sees every event first, even while locked, so its gesture state stays in step
    // with the pointers.
    gestureDetector.onTouchEvent(view, event);

    // Returning false lets the view's own onTouchEvent handle the event.
    if (locked)
      return false;
    // The event is consumed without panning; the detector above has already handled any scale or
    // rotation.
    if (!panEnabled)
      return true;

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN: {
      lastX = event.getX();
      lastY = event.getY();
      pointerId = event.getPointerId(0);
      break;
    }
    case MotionEvent.ACTION_MOVE: {
      // findPointerIndex gives -1 when the tracked pointer is not in this event, for example after
      // an ACTION_UP set it to INVALID_POINTER_ID.
      int pointerIndex = event.findPointerIndex(pointerId);
      if (pointerIndex != -1) {
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        // lastX and lastY are not updated here. After translateView moves the view by the delta,
        // the finger sits again at the down point in the view's local coordinates, so each move is
        // measured from that point.
        if (!gestureDetector.isInProgress()) {
          float dx = x - lastX;
          float dy = y - lastY;
          translateView(view, dx, dy);
        }
      }
      break;
    }
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP: {
      pointerId = MotionEvent.INVALID_POINTER_ID;
      break;
    }
    case MotionEvent.ACTION_POINTER_UP: {
      int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      int liftedPointerId = event.getPointerId(pointerIndex);
      // When the tracked pointer lifts, tracking moves to another pointer: index 0 hands over to
      // index 1, and any other index to index 0. lastX and lastY restart from that pointer so the
      // next move does not jump.
      if (liftedPointerId == pointerId) {
        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
        lastX = event.getX(newPointerIndex);
        lastY = event.getY(newPointerIndex);
        pointerId = event.getPointerId(newPointerIndex);
      }
      break;
    }
    default:
      break;
    }
    return true;
  }
}
