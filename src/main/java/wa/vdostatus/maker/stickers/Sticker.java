package wa.vdostatus.maker.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A sticker on a StickerView or a StickerImageView. It is drawn in its own box, (0, 0) to (width,
 * height), which the matrix moves, scales and rotates onto the view.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    /** Mirrored left to right inside its box; the box and its handles stay where they are. */
    boolean flipped;

    protected abstract int getWidth();

    protected abstract int getHeight();

    /** Draws the content in the sticker's own box. */
    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /** The box's corners on the view: top-left, top-right, bottom-right, bottom-left (x, y each). */
    public float[] corners() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** True when the view point lies inside the box, however the sticker is moved, scaled or turned. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
