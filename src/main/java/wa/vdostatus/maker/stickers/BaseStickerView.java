package wa.vdostatus.maker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * What StickerView and StickerImageView share. A tap selects the topmost sticker under the finger;
 * one finger moves it, two fingers scale and rotate it, and the selected sticker gets three
 * handles: delete (top left), flip (top right) and scale/rotate (bottom right). Touches that hit no
 * sticker pass on to the views below. A locked view takes no touches. The subclass keeps the
 * stickers and the edit mode in its static fields and tells its listener of each step.
 */
public abstract class BaseStickerView<S extends Sticker> extends View {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    public S selectedSticker;
    private boolean locked;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;
    private final Matrix downMatrix = new Matrix();
    private int mode = NONE;
    private float downX;
    private float downY;
    private float downSpacing;
    private float downAngle;
    private boolean moved;

    public BaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The subclass's static list of stickers, bottom to top. */
    protected abstract List<S> stickers();

    /** The subclass's static isEditMode: border and handles are drawn while true. */
    protected abstract boolean editMode();

    protected abstract void setEditMode(boolean editMode);

    protected abstract void onSelect(S sticker);

    protected abstract void onDelete(S sticker);

    protected abstract void onFlip(S sticker);

    /** The finger is up; sticker is the selected one. */
    protected abstract void onRelease(S sticker);

    /** A touch that selected a sticker and did not move it; null once the sticker left the list. */
    protected void onTap(S sticker, long time) {
    }

    /** A step of a drag. */
    protected void onMove(S sticker) {
    }

    /** A step of a pinch or of the scale/rotate handle. */
    protected void onScale(S sticker) {
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Adds the sticker centred, at most four fifths of the view, and selects it. */
    public void addSticker(S sticker) {
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / width, (float) getHeight() / height));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        stickers().add(sticker);
        selectedSticker = sticker;
        setEditMode(true);
        invalidate();
    }

    /** The selected sticker, or null once it has left the shared list. */
    S selected() {
        return stickers().contains(selectedSticker) ? selectedSticker : null;
    }

    private S findSticker(float x, float y) {
        List<S> stickers = stickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Moves the sticker back so that its centre lies inside the view. */
    protected void keepCentreInside(S sticker) {
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(centre);
        sticker.matrix.postTranslate(clamp(centre[0], getWidth()) - centre[0],
                clamp(centre[1], getHeight()) - centre[1]);
    }

    /** Whether (x, y) is on the handle at corner i (0 top left, 1 top right, 2 bottom right). */
    private boolean onHandle(float[] corners, int i, float x, float y) {
        return Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (S sticker : stickers()) {
            sticker.draw(canvas);
        }
        S selected = selected();
        if (!editMode() || selected == null) {
            return;
        }
        float[] c = selected.corners();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], paint);
        }
        // Delete: red with a cross. Flip: blue with a mirror line. Scale/rotate: green with a slash.
        float r = handleRadius;
        drawHandle(canvas, c[0], c[1], Color.RED);
        canvas.drawLine(c[0] - r / 2, c[1] - r / 2, c[0] + r / 2, c[1] + r / 2, paint);
        canvas.drawLine(c[0] - r / 2, c[1] + r / 2, c[0] + r / 2, c[1] - r / 2, paint);
        drawHandle(canvas, c[2], c[3], Color.BLUE);
        canvas.drawLine(c[2], c[3] - r / 2, c[2], c[3] + r / 2, paint);
        drawHandle(canvas, c[4], c[5], Color.rgb(0, 150, 0));
        canvas.drawLine(c[4] - r / 2, c[5] - r / 2, c[4] + r / 2, c[5] + r / 2, paint);
    }

    /** A filled circle in the handle's colour, leaving the paint white for its mark. */
    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
        paint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        S selected = selected();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                mode = NONE;
                if (selected != null && editMode()) {
                    float[] corners = selected.corners();
                    if (onHandle(corners, 0, x, y)) {
                        stickers().remove(selected);
                        selectedSticker = null;
                        invalidate();
                        onDelete(selected);
                        return true;
                    }
                    if (onHandle(corners, 1, x, y)) {
                        selected.flipped = !selected.flipped;
                        invalidate();
                        onFlip(selected);
                        return true;
                    }
                    if (onHandle(corners, 2, x, y)) {
                        mode = HANDLE;
                        downMatrix.set(selected.matrix);
                        return true;
                    }
                }
                selectedSticker = findSticker(x, y);
                invalidate();
                if (selectedSticker == null) {
                    return false;
                }
                setEditMode(true);
                mode = DRAG;
                downMatrix.set(selectedSticker.matrix);
                onSelect(selectedSticker);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (selected != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    downMatrix.set(selected.matrix);
                    downSpacing = spacing(event);
                    downAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null || mode == NONE) {
                    return true;
                }
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                selected.matrix.set(downMatrix);
                if (mode == DRAG) {
                    selected.matrix.postTranslate(x - downX, y - downY);
                    onMove(selected);
                } else {
                    float[] centre = {selected.getWidth() / 2f, selected.getHeight() / 2f};
                    downMatrix.mapPoints(centre);
                    float scale;
                    float rotation;
                    if (mode == HANDLE) {
                        scale = (float) (Math.hypot(x - centre[0], y - centre[1])
                                / Math.hypot(downX - centre[0], downY - centre[1]));
                        rotation = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                                - Math.atan2(downY - centre[1], downX - centre[0]));
                    } else {
                        scale = spacing(event) / downSpacing;
                        rotation = angle(event) - downAngle;
                    }
                    selected.matrix.postScale(scale, scale, centre[0], centre[1]);
                    selected.matrix.postRotate(rotation, centre[0], centre[1]);
                    onScale(selected);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind does not carry on the pinch as a drag.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG && !moved) {
                    onTap(selected, event.getEventTime());
                }
                mode = NONE;
                if (selected != null) {
                    onRelease(selected);
                }
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    private static float clamp(float value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
