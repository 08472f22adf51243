/*
 * Exercises BitmapUtils' decoding of a JPEG whose EXIF header asks for a turn. sidewaysPhoto
 * writes a 400x200 image to the app cache and tags it ORIENTATION_ROTATE_90. One test decodes it
 * with decodeSampledFile and then applies applyExifRotation as a separate step; the other expects
 * decodeUri to do both in one call.
 */
package wa.vdostatus.maker.f;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** A 400x200 JPEG that a phone held upright took: EXIF says turn it 90 degrees. */
    private static File sidewaysPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is written after compress because ExifInterface rewrites the header of a JPEG
        // file that must already exist.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void aFileDecodesSampledAndTurnsUprightOnlyOnce() throws Exception {
        File file = sidewaysPhoto();

        // Halving once keeps both sides above 50x50; halving again would not.
        Bitmap decoded = BitmapUtils.decodeSampledFile(file, 50, 50);
        // Sample size 2 turns 400x200 into 200x100; the picture is still landscape because
        // decoding alone leaves the EXIF turn unapplied.
        assertEquals(200, decoded.getWidth());
        assertEquals(100, decoded.getHeight());

        Bitmap upright = BitmapUtils.applyExifRotation(file, decoded);
        // The quarter turn swaps width and height, so 200x100 becomes 100x200.
        assertEquals(100, upright.getWidth());
        assertEquals(200, upright.getHeight());
    }

    @Test
    public void aPickedImageDecodesSampledAndUpright() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // Given a single limit of 50, decodeUri must give the same halved and turned result,
        // 100x200, as the two-step path in the other test.
        Bitmap bitmap = BitmapUtils.decodeUri(context, Uri.fromFile(sidewaysPhoto()), 50);

        assertEquals(100, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
