package wa.vdostatus.maker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import wa.vdostatus.maker.EditorActivity;

/**
 * A transparent layer over the editing area that stamps the brush chosen last
 * (EditorActivity.brushDrawable) along the finger, brushSize pixels wide, stamps a quarter of
 * that apart. While touch is off, touches pass through to the views below.
 */
public class BrushDrawView extends View {

    private static boolean touchEnabled;

    private int brushSize = 30;
    private Bitmap strokes;
    private Canvas strokeCanvas;
    private float lastX;
    private float lastY;

    public BrushDrawView(Context context) {
        super(context);
    }

    /** Whether touches draw (the brush tab) or go to the stickers below. */
    public static void setTouch(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** Clears what was drawn. */
    public void reset() {
        if (strokes != null) {
            strokes.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokes);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || EditorActivity.brushDrawable == null || strokeCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stamp(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float fromX = lastX;
            float fromY = lastY;
            float distance = (float) Math.hypot(x - fromX, y - fromY);
            float step = Math.max(1, brushSize / 4f);
            for (float d = step; d <= distance; d += step) {
                stamp(fromX + (x - fromX) * d / distance, fromY + (y - fromY) * d / distance);
            }
        }
        invalidate();
        return true;
    }

    /** Draws the brush centred on (x, y) and remembers the point. */
    private void stamp(float x, float y) {
        int half = brushSize / 2;
        Drawable brush = EditorActivity.brushDrawable;
        brush.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        brush.draw(strokeCanvas);
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes != null) {
            canvas.drawBitmap(strokes, 0, 0, null);
        }
    }
}
