package wa.vdostatus.maker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Helpers the job tests share: the app's start, following one screen to the next, photos made
 * for the run, and waiting for background work and server answers.
 */
public final class AppRun {

    private AppRun() {
    }

    /** The start screen, started as the launcher does, with storage mounted and granted, and the camera granted. */
    public static StartActivity start() throws Exception {
        mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
    }

    /** The screen `from` started last, created and shown with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The intent `from` last sent to another app, unwrapped from its chooser, after the checks
     * the device makes as it leaves the app (API 24+ with targetSdk 24+: a file:// Uri in it
     * throws FileUriExposedException).
     */
    public static Intent sent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was sent", intent);
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            intent.migrateExtraStreamToClipData(from);
            intent.prepareToLeaveProcess(from);
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /**
     * External storage mounted as on a device, and the app's FileProvider ready. FileProvider
     * keeps its roots in a static cache, which outlives a test while each test has its own
     * external storage folder: it is emptied.
     */
    public static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(FileProvider.class);
    }

    /**
     * The device's media store as the app uses it, with legacy storage (the manifest asks for
     * it): Robolectric's scoped-storage stand-in gives way to its record of the app's inserts
     * and deletes (shadowOf(contentResolver).getInsertStatements(), getDeleteStatements()).
     */
    public static void recordMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** A JPEG photo of one colour on external storage. */
    public static File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The view `id` of the row at `position` in a list, laid out as a large screen would show it. */
    public static View row(RecyclerView list, int position, int id) {
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The colour in the middle of a picture. */
    public static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Whether two colours match within what JPEG coding changes. */
    public static boolean sameColour(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8;
    }

    /** The editor, reached from the start screen: a gallery photo, cropped as it comes. */
    public static EditorActivity editor() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.Rel_Gallery).performClick();
        Intent pick = shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("picked.jpg", 64, 48, 0xff3366cc))));
        CropActivity crop = next(start, CropActivity.class);
        crop.findViewById(R.id.done).performClick();
        return next(crop, EditorActivity.class);
    }

    /** Songs' lengths known to the device before a player opens them (as fast as a device's). */
    private static final Map<String, Long> LENGTHS = new ConcurrentHashMap<>();

    /**
     * The device's media part for songs: mounted storage, a media store (MediaStoreProvider) and
     * players that know each file's length.
     */
    public static void mediaStore() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        LENGTHS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File song = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
            Long known = LENGTHS.get(song.getPath());
            return new ShadowMediaPlayer.MediaInfo((int) (known != null ? known : millis(song)), 0);
        });
    }

    /** The media scanner's part: a music row for each file the app had scanned. */
    public static void scanned() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            listed(new File(path));
        }
    }

    /** A song the device's media store lists as music, titled by its file name. */
    public static void listed(File song) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, song.getAbsolutePath());
        row.put(MediaStore.MediaColumns.TITLE, song.getName().replaceFirst("\\.[^.]*$", ""));
        LENGTHS.put(song.getPath(), millis(song));
        row.put(MediaStore.Audio.Media.DURATION, LENGTHS.get(song.getPath()));
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** What the device's metadata reader will tell of the file song: the length of lengthOf. */
    public static void metadata(File song, File lengthOf) {
        LENGTHS.put(song.getPath(), millis(lengthOf));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Uri.fromFile(song).toString()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(LENGTHS.get(song.getPath())));
    }

    /** A song's length as ffprobe reads it, in milliseconds; 0 for no song. */
    public static long millis(File song) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", song.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return (long) (Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
