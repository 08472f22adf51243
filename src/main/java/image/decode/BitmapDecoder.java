/*
 * Decodes an image file into a bitmap sized for a request and turns it upright from its EXIF
 * orientation. decodeScaled reads only the bounds first and picks a power-of-two sample factor
 * with calculateSampleSize, optionally also bounded by the GL maximum texture size. It then
 * decodes, reads the orientation tag and rotates through rotateBitmap.
 */
package image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapDecoder {

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,
                                           boolean apply_gl_restrictions) {

        final int inHeight = options.outHeight;
        final int inWidth = options.outWidth;
        int sample = 1;

        if (inHeight > reqHeight || inWidth > reqWidth)
        {
            final int halfHeight = inHeight / 2;
            final int halfWidth = inWidth / 2;

            // The factor doubles while both halved sides still exceed the request, so neither side
            // drops below it. E.g. 4000x3000 to 400x400: halves 2000x1500 give 2, then 4, then 375
            // is not above 400, so 4 stays, decoding 1000x750.
            while ((halfHeight / sample) > reqHeight && (halfWidth / sample) > reqWidth)
                sample *= 2;

            if (apply_gl_restrictions)
            {
                final int max_tex_size = GlTextureLimit.queryMaxTextureSize();

                // Doubling continues until neither side exceeds the GPU limit, even past the size
                // request.
                while ((inHeight / sample) > max_tex_size || (inWidth / sample) > max_tex_size)
                    sample *= 2;
            }
        }

        return sample;
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight)
    {
        return decodeScaled(path, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeScaled(String path, int reqWidth, int reqHeight, boolean apply_gl_restrictions)
    {
        if (path == null)
            return null;

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight,
                apply_gl_restrictions);
        options.inJustDecodeBounds = false;

        Bitmap result = null;

        boolean decoded = false;
        // Each OutOfMemoryError doubles inSampleSize and retries. An undecodable file yields null
        // rather than an error, which ends the loop with a null result.
        while (!decoded)
        {
            try
            {
                result = BitmapFactory.decodeFile(path, options);
                decoded = true;
            }
            catch (OutOfMemoryError e)
            {
                Log.w("BitmapLoadUtils", "BitmapLoadUtils decode OutOfMemoryError");
                /* In case of OutOfMemory, retry with a larger sample size */
                options.inSampleSize *= 2;
            }
        }
        // Account for rotated images
        ExifInterface exif = readExif(path);
        if (exif == null)
            return result;

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        return rotateBitmap(result, orientationToDegrees(orientation));
    }

    private static ExifInterface readExif(String path)
    {
        try
        {
            return new ExifInterface(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bmp, int degrees)
    {
        // A null bitmap, which decodeScaled passes on when decoding failed, comes back unchanged.
        if (degrees == 0 || bmp == null)
            return bmp;

        Matrix m = new Matrix();

        m.setRotate(degrees, (float)bmp.getWidth() / 2, (float)bmp.getHeight() / 2);

        try
        {
            Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            if (bmp != rotated)
            {
                // The source is recycled only when createBitmap returned a new object, so callers
                // must use the returned bitmap.
                bmp.recycle();
                bmp = rotated;
            }
        }
        catch (OutOfMemoryError ex)
        {
            /* Keep the unrotated bitmap */
        }

        return bmp;
    }

    private static int orientationToDegrees(int orientation)
    {
        // Only the three pure rotations map to angles; flipped, transposed and unknown
        // orientations give 0 and stay unrotated.
        switch(orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_180: return 180;
            case ExifInterface.ORIENTATION_ROTATE_90: return 90;
            case ExifInterface.ORIENTATION_ROTATE_270: return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            default: return 0;
        }
    }
}
