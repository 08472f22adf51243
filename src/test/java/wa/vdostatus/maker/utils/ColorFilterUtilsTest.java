/*
 * Checks two ColorFilterUtils effects on a 2x2 bitmap filled with one colour. It reads single
 * pixels back with a tolerance of 1 per channel for rounding.
 */
package wa.vdostatus.maker.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the filters and getPixel work on real pixel data, which these colour
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFilterUtilsTest {

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Every pixel is the same colour, so any pixel may be read.
        bitmap.eraseColor(Color.rgb(200, 100, 50));
        return bitmap;
    }

    private static void assertPixel(int red, int green, int blue, int pixel) {
        assertEquals(red, Color.red(pixel), 1);
        assertEquals(green, Color.green(pixel), 1);
        assertEquals(blue, Color.blue(pixel), 1);
    }

    @Test
    public void aTintMultipliesEachChannelAndLeavesTheSourceForTheNextEffect() {
        Bitmap source = photo();

        Bitmap tinted = ColorFilterUtils.applyColorFilter(source, Color.parseColor("#D5F5E3"));

        // 200 * 0xD5 / 255, 100 * 0xF5 / 255, 50 * 0xE3 / 255
        assertPixel(167, 96, 45, tinted.getPixel(1, 1));
        // The source keeps its colour, so applyColorFilter returns a new bitmap instead of
        // painting over its input.
        assertPixel(200, 100, 50, source.getPixel(1, 1));
    }

    @Test
    public void theDefaultEffectIsBlackAndWhite() {
        int pixel = ColorFilterUtils.applyGrayscaleFilter(photo()).getPixel(0, 0);

        // Channels equal within 1 mean the result is grey.
        assertEquals(Color.red(pixel), Color.green(pixel), 1);
        assertEquals(Color.green(pixel), Color.blue(pixel), 1);
        // The grey is as bright as the colour was: 0.213 * 200 + 0.715 * 100 + 0.072 * 50.
        assertEquals(118, Color.green(pixel), 2);
    }
}
