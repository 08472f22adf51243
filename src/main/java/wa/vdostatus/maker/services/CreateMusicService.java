/*
 * Downloads each URL in StartActivity.itemPaths into the app cache as an MP3 and registers it in
 * the MediaStore audio table. onHandleIntent sets the folder name from the app_name string, then
 * downloadTracks walks the list starting at the "startpoint" preference; buildRingtonePath gives
 * each file's path. After each registered track, the next index is saved, so a later run resumes
 * from there. A track that throws is logged and skipped, and "startpoint" is written only after a
 * track succeeds.
 */
package wa.vdostatus.maker.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.StartActivity;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.utils.ActivityHelper;

public class CreateMusicService extends IntentService {
    /**
     * Preference wrapper created in downloadTracks. It shares the "startpoint" and "ringtonesize"
     * keys with MyFirebaseMessagingService.
     */
    ActivityHelper preferences;

    /**
     * Set in onHandleIntent before downloadTracks runs; buildRingtonePath builds every path from
     * it.
     */
    private String appFolderName;

    public CreateMusicService() {
        this(CreateMusicService.class.getName());
    }

    public CreateMusicService(String name) {
        super(name);
    }

    private void downloadTracks() {
         preferences = new ActivityHelper(CreateMusicService.this);
        int start = preferences.getInt("startpoint");
        Log.e("Size", "" + StartActivity.itemPaths.size());
        Log.e("start", "" + preferences.getInt("startpoint"));
        // Example: with startpoint 3 and 5 paths, only indices 3 and 4 are downloaded. If
        // startpoint is at or past the list size, the loop body never runs.
        for (int i = start; i < StartActivity.itemPaths.size(); i++) {
            Log.e("pos ", "" + i);
            try {
                URL url = new URL(StartActivity.itemPaths.get(i));
                // This connection is used only to log the content length. The bytes are read
                // through url.openStream, which opens a new connection.
                URLConnection connection = url.openConnection();
                connection.connect();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + connection.getContentLength());
                String outputPath = buildRingtonePath(i);
                File file = new File(outputPath);
                // try-with-resources closes both streams even if a read or write throws. The copy
                // runs in blocks of up to 1024 bytes.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(outputPath)) {
                    byte data[] = new byte[1024];
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                long outputFileSize = file.length();
                String artist = "" + getResources().getText(R.string.artist_name);

                MediaMetadataRetriever retriever= new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.fromFile(file));

                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                retriever.release();
                // If the file has no duration metadata, durationText is null and parseLong throws.
                // That sends this track to the catch before it is registered or counted.
                long  duration= Long.parseLong(durationText);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.TITLE, "Ringtone_" + i);
                values.put(MediaStore.Audio.Media.SIZE, outputFileSize);
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                values.put(MediaStore.Audio.Media.ARTIST, artist);

                // Duration as returned by MediaMetadataRetriever, in milliseconds.
                values.put(MediaStore.Audio.Media.DURATION, duration);

                values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Log.e("audio",
                        "duration is " +duration);

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                        .getAbsolutePath());
                Uri newUri = this.getContentResolver().insert(uri, values);



                // Saved only after the insert. If the work fails or the process dies earlier, the
                // index still points at this track and the next run retries it.
                preferences.putInt("startpoint", i + 1);

                MediaScannerConnection.scanFile(CreateMusicService.this,
                        new String[] { file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set once the loop ends, regardless of how many tracks failed.
        preferences.putBoolean("ringtonesize", true);
        stopSelf();
    }

    private String buildRingtonePath(int position) {
        // Path layout is cacheDir/<app_name>/Music/Ringtone_<index>.mp3; for example, index 2 ends
        // in Music/Ringtone_2.mp3.
        File folder = new File(getCacheDir() + "/" + appFolderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File musicFolder = new File(getCacheDir() + "/" + appFolderName + "/Music");
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }
        return getCacheDir() + "/" + appFolderName
                + "/Music/Ringtone_" + position + ".mp3";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppState.getInstance();
        appFolderName = getResources().getString(R.string.app_name);
        downloadTracks();
    }
}
