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

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text stickers and lets the user arrange them. A tap selects the topmost sticker under
 * the finger; one finger moves it, two fingers scale and rotate it, and the selected sticker gets
 * three handles: delete (top left), flip (top right) and scale/rotate (bottom right). A double tap
 * on a text sticker asks the listener to edit its text. Touches that hit no sticker pass on to the
 * views below. A locked view takes no touches.
 */
public class StickerView extends View {

    public interface StickerListener {
        void onStickerSelected(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTap(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerTouchUp(Sticker sticker);

        void onStickerTextEdit(StickerGroup group);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    /** Every text sticker, bottom to top. Static: the editor reads and clears it. */
    public static List<Sticker> stickers = new ArrayList<>();
    /** Border and handles are drawn while true; the editor clears it before capturing frames. */
    public static boolean isEditMode = false;
    /** Set when the editor is back from editing text: the next tap cannot finish a double tap. */
    public static boolean skipNextUpdate = false;

    public Sticker selectedSticker;
    private StickerListener listener;
    private boolean locked;
    private boolean editable = true;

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
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** While false, a double tap does not open text editing. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Adds the sticker centred, at most four fifths of the view, and selects it. */
    public void addSticker(Sticker sticker) {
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

    /** Puts the sticker in the selected sticker's place, keeping its position, size and flip. */
    public void replaceSticker(Sticker sticker) {
        Sticker selected = selected();
        if (selected == null) {
            return;
        }
        if (sticker != selected) {
            sticker.matrix.set(selected.matrix);
            sticker.flipped = selected.flipped;
            stickers.set(stickers.indexOf(selected), sticker);
        }
        selectedSticker = sticker;
        invalidate();
    }

    /** The selected sticker, or null once it has left the shared list. */
    private Sticker selected() {
        return stickers.contains(selectedSticker) ? selectedSticker : null;
    }

    private Sticker findSticker(float x, float y) {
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
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        Sticker selected = selected();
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
        Sticker selected = selected();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (skipNextUpdate) {
                    lastTapTime = 0;
                    skipNextUpdate = false;
                }
                downX = x;
                downY = y;
                moved = false;
                mode = NONE;
                if (selected != null && isEditMode) {
                    float[] corners = selected.corners();
                    if (onHandle(corners, 0, x, y)) {
                        stickers.remove(selected);
                        selectedSticker = null;
                        invalidate();
                        if (listener != null) {
                            listener.onStickerDeleted(selected);
                        }
                        return true;
                    }
                    if (onHandle(corners, 1, x, y)) {
                        selected.flipped = !selected.flipped;
                        invalidate();
                        if (listener != null) {
                            listener.onStickerFlipped(selected);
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
                    listener.onStickerSelected(selectedSticker);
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
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                selected.matrix.set(downMatrix);
                if (mode == DRAG) {
                    selected.matrix.postTranslate(x - downX, y - downY);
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
                if (selected != null && listener != null) {
                    listener.onStickerTouchUp(selected);
                }
                return true;
            default:
                mode = NONE;
                return true;
        }
    }

    /** A second tap on the same sticker within the double-tap time is a double tap. */
    private void onTap(Sticker sticker, long time) {
        if (sticker != lastTapSticker || time - lastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
            lastTapSticker = sticker;
            lastTapTime = time;
            return;
        }
        lastTapTime = 0;
        if (listener == null) {
            return;
        }
        listener.onStickerDoubleTap(sticker);
        if (editable && sticker instanceof TextStickerItem) {
            StickerGroup group = new StickerGroup();
            group.setView(this);
            group.setActive(Boolean.TRUE);
            listener.onStickerTextEdit(group);
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
