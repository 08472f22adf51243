package wa.vdostatus.maker.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.common.AppState;

/**
 * Static helpers, and the values the screens hand each other.
 */
public class AppUtils {

    /** The image CropActivity crops; null means the camera's temp file. */
    public static Uri cropUri;
    /** The quote chosen in QuotesActivity. */
    public static String selectedQuote;
    /** The videos FinalVideoActivity shows: the ones just made, or a saved creation's. */
    public static ArrayList<String> videoPathList = new ArrayList<>();
    /** The FinalVideos folder of those videos, by name and by path. */
    public static String finalVideoFolderName = "";
    public static String finalVideoFolderPath = "";
    public static String selectedVideoPath = "";

    public static String selectedText = "";
    public static String selectedPath = "";
    public static int selectedPosition;
    public static ArrayList<String> selectedList = new ArrayList<>();
    public static float imageRotation;
    public static Object selectedSample;

    public static Bitmap filterBitmap;
    public static Bitmap currentBitmap;
    public static Bitmap sharedBitmap;
    public static Bitmap selectedBitmap;
    public static Bitmap assetBitmap;

    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Called by each screen before it sets its content: keeps the screen's size for
     * getScreenWidth and getScreenHeight.
     */
    public static void prepareActivity(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Today in the given pattern; "dd MM yyyy" gives, for example, "05 03 2024". */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The range bars count in minutes: 90,000 ms is 1.5.
     */
    public static double msToRangeValue(int ms) {
        return ms / 60000.0;
    }

    /** Back from a range bar value to milliseconds: 1.5 is 90,000 ms. */
    public static int rangeValueToMs(double value) {
        return (int) Math.round(value * 60000.0);
    }

    /**
     * Keeps the aspect ratio, with the longer side set to newDimension. Example: 1500x1000 has
     * ratio 1.5 and becomes 750x500. Square and portrait images get height = newDimension. The
     * other side is truncated by the int cast.
     */
    public static Bitmap resizeBitmap(Bitmap bitmapToScale, int newDimension) {

        //get and save the width and height of the supplied bitmap
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        float ratio = width / (float)height;
        int scaleW, scaleH; // new width and height
        if(ratio > 1){
            scaleH = (int) (newDimension/ratio);
            scaleW = newDimension;
        }else{
            scaleH = newDimension;
            scaleW = (int) (newDimension * ratio);
        }

        return Bitmap.createScaledBitmap(bitmapToScale, scaleW, scaleH, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy on a white background, so see-through parts do not turn black where the shared
     * image loses its alpha.
     */
    public static Bitmap prepareForShare(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        return result;
    }

    /**
     * Writes the bitmap as a PNG in the app's files and returns the content Uri other apps may
     * read it through.
     */
    public static Uri saveBitmapForShare(Bitmap bitmap) throws IOException {
        Context context = AppState.getInstance();
        File file = new File(context.getFilesDir(), "share_image.png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return FileProvider.getUriForFile(context, "wa.vdostatus.maker.provider", file);
    }

    /**
     * Writes the bitmap as a JPEG under the app folder's ivTempfiles, which CreateVideoService
     * empties after the video of the last photo. Returns the file, or null if it cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap) {
        File folder = new File(getAppFolder(AppState.getInstance()), "ivTempfiles");
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /** Asks the media scanner to add the file to the gallery. */
    public static void refreshGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    @TargetApi(11)
    public static void removeFromMediaStore(ContentResolver cr, File f) {
        String canonicalPath;
        try {
            canonicalPath = f.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = f.getAbsolutePath();
        }
        Uri uri= MediaStore.Files.getContentUri("external");
        int result=cr.delete(uri, MediaStore.Files.FileColumns.DATA+"=?", new String[] {canonicalPath});
        if (result==0) {
            String absolutePath=f.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri, MediaStore.Files.FileColumns.DATA+"=?", new String[] {absolutePath});
            }
        }
    }

    /**
     * Deletes the named folder under the app folder, first taking its files out of the media
     * store. A missing folder is left alone.
     */
    public static void deleteFolder(Context context, String name) {
        File dir = new File(getAppFolder(context), name);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            removeFromMediaStore(context.getContentResolver(), file);
        }
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getAppFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_name));
    }
}
