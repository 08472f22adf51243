package wa.vdostatus.maker.imagesticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture stickers and lets the user arrange them. A tap selects the topmost sticker
 * under the finger; one finger moves it, two fingers scale and rotate it, and the selected sticker
 * gets three handles: delete (top left), flip (top right) and scale/rotate (bottom right).
 * Touches that hit no sticker pass on to the views below. A locked view takes no touches; a
 * constrained one keeps each sticker's centre inside the view.
 */
public class StickerImageView extends View {

    public interface StickerImageListener {
        void onImageStickerTap(StickerEditListener sticker);

        void onImageStickerRelease(StickerEditListener sticker);

        void onImageStickerDelete(StickerEditListener sticker);

        void onImageStickerFlip(StickerEditListener sticker);

        void onImageStickerMove(StickerEditListener sticker);

        void onImageStickerScale(StickerEditListener sticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    /** Every picture sticker, bottom to top. Static: the editor reads and clears it. */
    public static List<StickerEditListener> stickers = new ArrayList<>();
    /** Border and handles are drawn while true; the editor clears it before capturing frames. */
    public static boolean isEditMode = false;

    public StickerEditListener selectedSticker;
    private StickerImageListener listener;
    private boolean locked;
    private boolean constrained;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final Matrix downMatrix = new Matrix();
    private int mode = NONE;
    private float downX;
    private float downY;
    private float downSpacing;
    private float downAngle;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageStickerListener(StickerImageListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        invalidate();
    }

    /** Adds the sticker centred, at most four fifths of the view, and selects it. */
    public void addSticker(StickerEditListener sticker) {
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1f, 0.8f * Math.min((float) getWidth() / width, (float) getHeight() / height));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        stickers.add(sticker);
        selectedSticker = sticker;
        isEditMode = true;
        invalidate();
    }

    /** The selected sticker, or null once it has left the shared list. */
    private StickerEditListener selected() {
        return stickers.contains(selectedSticker) ? selectedSticker : null;
    }

    private StickerEditListener findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** Whether (x, y) is on the handle at corner i (0 top left, 1 top right, 2 bottom right). */
    private boolean onHandle(float[] corners, int i, float x, float y) {
        return Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerEditListener sticker : stickers) {
            sticker.draw(canvas);
        }
        StickerEditListener selected = selected();
        if (!isEditMode || selected == null) {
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
        StickerEditListener selected = selected();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                mode = NONE;
                if (selected != null && isEditMode) {
                    float[] corners = selected.corners();
                    if (onHandle(corners, 0, x, y)) {
                        stickers.remove(selected);
                        selectedSticker = null;
                        invalidate();
                        if (listener != null) {
                            listener.onImageStickerDelete(selected);
                        }
                        return true;
                    }
                    if (onHandle(corners, 1, x, y)) {
                        selected.flipped = !selected.flipped;
                        invalidate();
                        if (listener != null) {
                            listener.onImageStickerFlip(selected);
                        }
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
                isEditMode = true;
                mode = DRAG;
                downMatrix.set(selectedSticker.matrix);
                if (listener != null) {
                    listener.onImageStickerTap(selectedSticker);
                }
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
                selected.matrix.set(downMatrix);
                if (mode == DRAG) {
                    selected.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        float[] centre = {selected.getWidth() / 2f, selected.getHeight() / 2f};
                        selected.matrix.mapPoints(centre);
                        selected.matrix.postTranslate(clamp(centre[0], getWidth()) - centre[0],
                                clamp(centre[1], getHeight()) - centre[1]);
                    }
                    if (listener != null) {
                        listener.onImageStickerMove(selected);
                    }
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
                    if (listener != null) {
                        listener.onImageStickerScale(selected);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind does not carry on the pinch as a drag.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                if (selected != null && listener != null) {
                    listener.onImageStickerRelease(selected);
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
