package wa.vdostatus.maker.f;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import image.decode.BitmapDecoder;

/**
 * Decodes photos at a reduced size and turns them upright. Decoding never rotates; the callers
 * turn file decodes with applyExifRotation, and decodeUri turns its result itself.
 */
public class BitmapUtils {

    /**
     * The power of two to decode with, so that neither side falls below the request. Example:
     * 4000x3000 with 400x400 gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return BitmapDecoder.calculateSampleSize(options, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes a picked image with both sides at least maxSize where it is larger, upright.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxSize) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = calculateInSampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        in = resolver.openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        in = resolver.openInputStream(uri);
        try {
            return BitmapDecoder.rotateBitmap(bitmap, new ExifInterface(in).getRotationDegrees());
        } finally {
            in.close();
        }
    }

    /**
     * Turns a bitmap decoded from the file the way the file's EXIF orientation says. The bitmap
     * passed in may be recycled; keep only the one returned.
     */
    public static Bitmap applyExifRotation(File file, Bitmap bitmap) {
        try {
            return BitmapDecoder.rotateBitmap(bitmap, new ExifInterface(file.getAbsolutePath()).getRotationDegrees());
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /** Scales the bitmap to cover width x height and cuts off what overhangs, keeping the middle. */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}
