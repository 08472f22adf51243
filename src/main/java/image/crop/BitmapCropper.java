/*
 * Maps a crop rectangle given in on-screen view coordinates back onto the pixels of a bitmap and
 * cuts that region out. The constructor takes all view measurements, and cropBitmap converts them
 * by one factor. cropFile first decodes a file near 400x400, rotated per EXIF, then crops it.
 */
package image.crop;

import android.graphics.Bitmap;

import image.decode.BitmapDecoder;

public class BitmapCropper {

    private float scale;
    private float viewWidth;
    private float touchY;
    private float touchX;
    private float originY;
    private float originX;
    private float cropWidth;
    private float cropHeight;

    public BitmapCropper(float scale, float viewWidth, float touchY, float touchX, float originY, float originX, float cropWidth, float cropHeight){

        this.scale = scale;
        this.viewWidth = viewWidth;
        this.touchY = touchY;
        this.touchX = touchX;
        this.originY = originY;
        this.originX = originX;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    public Bitmap cropBitmap(Bitmap bitmap) {

        // This is view pixels per bitmap pixel: the view-to-bitmap width ratio times the zoom.
        // E.g. view 1000, bitmap 500, scale 2 gives 4, so a 200-pixel touch offset becomes offX
        // 50.
        float origScale = (viewWidth / bitmap.getWidth()) * this.scale;
        float offX = Math.abs(this.touchX - this.originX) / origScale;
        float offY = Math.abs(this.touchY - this.originY) / origScale;
        float cropW = this.cropWidth / origScale;
        float cropH = this.cropHeight / origScale;

        if (offX < 0) offX = 0;
        if (offY < 0) offY = 0;
        // The crop shrinks so the rectangle stays inside the bitmap, which createBitmap requires.
        if (offY + cropH > bitmap.getHeight()) cropH = bitmap.getHeight() - offY;
        if (offX + cropW > bitmap.getWidth()) cropW = bitmap.getWidth() - offX;

        try {
            return Bitmap.createBitmap(bitmap, (int) offX, (int) offY, (int) cropW, (int) cropH);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap cropFile(String path){
        Bitmap bitmap = BitmapDecoder.decodeSampled(path,400,400);
        return bitmap == null ? null : cropBitmap(bitmap);
    }
}
