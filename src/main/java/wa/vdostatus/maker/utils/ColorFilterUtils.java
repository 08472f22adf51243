package wa.vdostatus.maker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

/**
 * The editor's colour effects. Each returns a new bitmap and leaves the one passed in as it was,
 * so the next effect starts from the same picture.
 */
public class ColorFilterUtils {

    /**
     * Tints the picture: each channel is multiplied by the colour's, so white becomes the colour
     * and black stays black. Example: red 200 under #D5F5E3 (red 213) becomes 200 * 213 / 255 = 167.
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int color) {
        return draw(bitmap, new LightingColorFilter(color, 0));
    }

    /** Black and white. */
    public static Bitmap applyGrayscaleFilter(Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return draw(bitmap, new ColorMatrixColorFilter(matrix));
    }

    private static Bitmap draw(Bitmap bitmap, ColorFilter filter) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }
}
