/*
 * Renders the session's frames into an MP4 by running an external command whose first argument
 * comes from f.e(this), optionally with a music track, then registers and announces the file.
 * onHandleIntent takes the AppState instance and calls createVideo. When music is set, createVideo
 * first calls createAudioTrack, which lists the track enough times to cover the video and joins
 * the copies. It then writes video.txt from session.videoFramePaths and runs the encode, while
 * parseProgress turns "time=" lines from the error stream into progress posted on the main thread.
 * Once AppUtils.videoPathList has as many entries as AppState.finalFramePaths, the temporary
 * folders are deleted.
 */
package wa.vdostatus.maker.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import c.e.a.f;
import c.e.a.i;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.FileUtils;

import wa.vdostatus.maker.EditorActivity;
import wa.vdostatus.maker.R;
import wa.vdostatus.maker.common.AppState;
import wa.vdostatus.maker.common.ClipListener;
import wa.vdostatus.maker.utils.AppUtils;

public class CreateVideoService extends IntentService {

    /**
     * Both live in the app folder: audio.txt holds the audio concat list, and audioFile is the
     * joined track. createAudioTrack sets both, and the music command in createVideo reads
     * audioFile.
     */
    private File audioListFile;
    private File audioFile;

    /**
     * Target length in seconds. It is used for -t, for progress percentages and, times 1000, for
     * the stored duration and the audio repeat check.
     */
    public float totalDuration;

    private AppState session;

    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }
    int concatCount=0;
    /**
     * Matches progress text such as time=00:01:23.45 in the command's error output.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    private void createVideo() {

        totalDuration = (session.getFrameDuration() * AppState.finalFramePaths.size()) - (1);

        // The value used is EditorActivity.maxSeconds. For example, 30 becomes 30.0, and
        // totalDuration + "" passes "30.0" to -t.
        totalDuration = EditorActivity.maxSeconds;
        Log.e("Total Sec"," "+totalDuration);

        if(session.getMusic()!=null){
            // Must run before the command is built, because the music branch reads audioFile and
            // only createAudioTrack sets it.
            createAudioTrack();
        }
        Log.e("createVideo", "video create start");
        // Folder on external storage named by app_folder_name. mkdir creates only this last level.
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        final File file = new File(folder, "video.txt");
        // Deleted first because appendVideoLine only appends; otherwise lines from an earlier run
        // would be joined into this video too.
        file.delete();
        // Generate file list
        concatCount++;
        for (int i = 0; i < session.videoFramePaths.size(); i++) {
            // Each frame path becomes one line, file '<path>', in list order; the -f concat input
            // reads this list.
            appendVideoLine(String.format("file '%s'", session.videoFramePaths.get(i)));
        }
        File finalVideoFile = new File(folderPath + "/FinalVideos");
        if (!finalVideoFile.exists()) {
            finalVideoFile.mkdir();
        }
        // The run folder name is chosen once and kept in AppUtils. While finalVideoFolderPath is
        // non-empty, later calls write into the same video_<millis> folder.
        if(AppUtils.finalVideoFolderPath.length() == 0) {
            AppUtils.finalVideoFolderName = "video_" + System.currentTimeMillis();
            AppUtils.finalVideoFolderPath = folderPath + "/FinalVideos/"+AppUtils.finalVideoFolderName;
        }
        File videoFolder = new File(AppUtils.finalVideoFolderPath);
        if (!videoFolder.exists()) {
            videoFolder.mkdir();
        }
        // Named after the current time to the second with English month abbreviations. Two videos
        // made in the same second get the same name.
        final File outputFile = new File(videoFolder, newVideoFileName());
        final String videoPath = outputFile.getAbsolutePath();

        Log.d("video122_path", videoPath);

        DisplayMetrics metrics = new DisplayMetrics();
        // EditorActivity.instance must be non-null here, or this line throws.
        Display display =  EditorActivity.instance.getWindowManager().getDefaultDisplay();

        int realWidth;
        int realHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // includes window decorations (statusbar/menu bar)
            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;

            Log.e("realWidth=>", realWidth+"");
            Log.e("realHeight=>", realHeight+"");

        }


        String[] command;
        if (session.getMusic() != null) {
            // -r 10 comes before the concat input and -r 5 after the inputs, so the frame list is
            // read at one rate and written at another. -t ends the output at totalDuration
            // seconds, and -ac 2 asks for two audio channels.
            command = new String[]{
                    f.e(this),
                    "-safe", "0",
                    "-r", "10",
                    "-f", "concat",
                    "-safe", "0",
                    "-i", file.getAbsolutePath(),
                    "-i", audioFile.getAbsolutePath(),

                    "-strict", "experimental",
                    "-r", "5",

                    "-t", totalDuration + "",
                    // libx264's yuv420p needs an even width and height: an odd edge loses a pixel
                    "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    "-ac","2",
                    videoPath
            };
        } else {
            // Without music, the same video options apply, with the frame list as the only input
            // and no audio options.
            command = new String[]{
                    f.e(this),
                    "-safe", "0",
                    "-r", "10",
                    "-f", "concat",
                    "-i", file.getAbsolutePath(),
                    "-r", "5",


                    "-t", totalDuration + "",
                    // libx264's yuv420p needs an even width and height: an odd edge loses a pixel
                    "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2",
                    "-c:v", "libx264",
                    "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    videoPath
            };
        }
        // Added before the encode runs, so the count checked below includes this video even if
        // encoding fails.
        AppUtils.videoPathList.add(videoPath);
        System.gc();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // The inner loop drains the error stream to its end and passes each line to
            // parseProgress. The outer loop repeats while i.e(process) returns false.
            while (!i.e(process)) {

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    Log.e("process123",line);

                    parseProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not exec or reading threw. process is still null if exec itself
            // failed.
            i.c(process);
        }

        try {
            // The row uses MediaStore.Audio.Media column names (_data, _size, mime_type,
            // duration), which the video table shares.
            long outputFileSize = new File(videoPath).length();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, videoPath);
            values.put(MediaStore.Audio.Media.SIZE, outputFileSize);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
            // Stored in milliseconds: 30.0 seconds gives 30000.0.
            values.put(MediaStore.Audio.Media.DURATION, totalDuration * 1000);
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Uri newUri = this.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Asks the media scanner to index the new file; any failure is only printed.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted to the main thread so the listener runs there, not on this service's worker
        // thread. onProgress(100) comes before onVideoCreated.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ClipListener listener = session.getListener();
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onVideoCreated(videoPath);
                }

            }
        });

        // The photos still to be made into videos are kept until the video of the last one.
        if (AppUtils.videoPathList.size() >= AppState.finalFramePaths.size()) {
            // Example: with three entries in finalFramePaths, these folders are removed only when
            // the third video path has been added.
            deleteFolderContents("edittmp");
            deleteFolderContents("tmp");
            deleteFolderContents("ivTempfiles");
            deleteFolderContents(".ivTemp");
            deleteFolderContents(".ivTemp_audio");
        }
        stopSelf();
    }

    /**
     * Percent from the last line that contained "time="; lines without it return this value.
     */
    int lastProgress = 0;
    private int parseProgress(String line) {
        int percent = 0;
        Pattern pattern = Pattern.compile(timeRegex);
        Matcher matcher = pattern.matcher(line);
        // Lines without "time=" leave lastProgress unchanged.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            float totalSecond = 0;
            while (matcher.find()) {
                String time = matcher.group();
                int index = time.lastIndexOf('=') + 1;
                String[] values = time.substring(index).split(":");
                // Example: time=00:01:30.50 gives 0*3600 + 1*60 + 30.5 = 90.5 seconds; with
                // totalDuration 181 that is 50 percent.
                totalSecond = Float.valueOf(values[0]) * 60 * 60 + Float.valueOf(values[1]) * 60 + Float.valueOf(values[2]);
                Log.e("time","totalSecond:"+totalSecond);
                // If totalDuration is 0, the float division gives Infinity, or NaN at 0 seconds,
                // and the int cast turns these into Integer.MAX_VALUE or 0.
                float progress =  100 * totalSecond / totalDuration;
                percent = (int) progress;
                // Each match is published as seconds; publishProgress computes its own percentage
                // from them.
                publishProgress(totalSecond);
            }
            lastProgress = percent;
            return percent;
        } else {
            Log.e("time","not contain time "+line);
            return lastProgress;
        }
    }

    private String newVideoFileName() {
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    private void createAudioTrack() {
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        audioListFile = new File(folder, "audio.txt");

        // The output extension follows the source, since the join uses -c copy without
        // re-encoding; for example, song.m4a gives audio.m4a. A path with no dot makes lastIndexOf
        // return -1, and substring then throws.
        if (session.getMusic().path.endsWith(".mp3")) {
            audioFile = new File(folder, "audio.mp3");
        } else if (session.getMusic().path.endsWith(".wav")) {
            audioFile = new File(folder, "audio.wav");

        } else if (session.getMusic().path.endsWith(".amr")) {
            audioFile = new File(folder, "audio.amr");

        } else if (session.getMusic().path.endsWith(".aac")) {
            audioFile = new File(folder, "audio.aac");

        } else {
            audioFile = new File(folder, "audio" + session.getMusic().path.substring(session.getMusic().path.lastIndexOf('.')));
        }


        // Both files are deleted first: appendAudioLine appends to audio.txt, and the join writes
        // audioFile afresh.
        audioFile.delete();

        audioListFile.delete();
        // Example: a 30 s video with a 12000 ms track fails the check at repeatCount 0, 1 and 2
        // and passes at 3. By then the list holds four lines (48 s), and -t in the encode cuts it
        // to 30 s.
        int repeatCount = 0;
        // Repeat the track in the list until it covers the whole video
        do {
            // In the concat list a quote inside the quoted path is written '\''
            appendAudioLine(String.format("file '%s'", session.getMusic().path.replace("'", "'\\''")));
            Log.d("audio1234", repeatCount + " is D  " + totalDuration * 1000 + "___" + (session.getMusic().duration * repeatCount));
            Log.d("12312_isFromSdCardAudio", String.valueOf(AppState.isFromSdCardAudio));
            Log.d("12312_track_duration", String.valueOf(AppState.trackDuration));

            // The flag selects which duration in ms is compared with totalDuration * 1000: the
            // music entry's own duration, or AppState.trackDuration.
            if (AppState.isFromSdCardAudio) {
                // A duration of 0 or less passes at once, so the track is listed only once and the
                // loop cannot run forever.
                if (totalDuration * 1000 <= (session.getMusic().duration * repeatCount) || session.getMusic().duration <= 0) {
                    // Joins the listed copies into audioFile with -c copy, without re-encoding.
                    String[] command = {f.e(this),
                            "-f", "concat",
                            "-safe", "0",
                            "-i", audioListFile.getAbsolutePath(),
                            "-c", "copy",
                            "-preset", "ultrafast",
                            "-ac","2",
                            audioFile.getAbsolutePath()};

                    Process process = null;
                    try {
                        process = Runtime.getRuntime().exec(command);

                        while (!i.e(process)) {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(process.getErrorStream()));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                Log.i("audio", line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("audio", "io", e);
                    } finally {
                        i.c(process);
                    }
                    // Returning is the only way out of the do-while(true) loop.
                    return;
                }
            } else {
                // Same check as above, using AppState.trackDuration for audio that is not from the
                // SD card.
                if (totalDuration * 1000 <= (AppState.trackDuration * repeatCount) || AppState.trackDuration <= 0) {
                    String[] command = {f.e(this),
                            "-f", "concat",
                            "-safe", "0",
                            "-i", audioListFile.getAbsolutePath(),
                            "-c", "copy",
                            "-preset", "ultrafast",
                            "-ac","2",
                            audioFile.getAbsolutePath()};

                    Process process = null;
                    try {
                        process = Runtime.getRuntime().exec(command);

                        while (!i.e(process)) {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(process.getErrorStream()));
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                Log.i("audio", line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("audio", "io", e);
                    } finally {
                        i.c(process);
                    }
                    return;
                }
            }
            repeatCount++;
        }
        while (true);
    }

    private void publishProgress(final float seconds) {
        // Example: 45 seconds of a 90-second video gives 50.0.
        final double progress = (double) seconds * 100.0 / (double) totalDuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ClipListener listener = session.getListener();

                if (listener != null) {

                Log.e("timeTotal", "progress __"+progress);

                    listener.onProgress((float) progress);
                }
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // session must be set before createVideo, because every helper in this class reads it.
        session = AppState.getInstance();
        createVideo();
    }

    /**
     * Opens the file, appends one line and closes it on every call, creating the folder and file
     * if needed. To start a fresh list, the caller must delete audio.txt first.
     */
    public void appendAudioLine(String line) {
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file = new File(folder, "audio.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(line);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as appendAudioLine but for video.txt, which createVideo deletes before writing the
     * frame list.
     */
    public void appendVideoLine(String line) {
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file = new File(folder, "video.txt");
        Log.d("FFMPEG", "File append "+line);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.append(line);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each direct child's MediaStore entry before deleting the folder tree. For a missing
     * folder, listFiles returns null and the exception is caught and printed, so that folder is
     * skipped.
     */
    public void deleteFolderContents(String folderName){
        try {
            String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name)+"/"+folderName;

            File dir = new File(folderPath);

            for (File file : dir.listFiles()) {
                AppUtils.removeFromMediaStore(getContentResolver(), file);
            }
            FileUtils.deleteDirectory(dir);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
