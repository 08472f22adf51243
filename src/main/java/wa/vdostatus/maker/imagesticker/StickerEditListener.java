package wa.vdostatus.maker.imagesticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A picture sticker on a StickerImageView, the object its listener hears about. The drawable fills
 * the sticker's own box, (0, 0) to its intrinsic size, which the matrix moves, scales and rotates
 * onto the view.
 */
public abstract class StickerEditListener {
    final Matrix matrix = new Matrix();
    /** Mirrored left to right inside its box; the box and its handles stay where they are. */
    boolean flipped;

    public abstract Drawable getDrawable();

    int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        canvas.restore();
    }

    /** The box's corners on the view: top-left, top-right, bottom-right, bottom-left (x, y each). */
    float[] corners() {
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
