// Stand-in for the FFmpeg helper library (its served package carries ffmpeg binaries for Android
// devices only): it hands on to the ffmpeg of the machine the app runs on, whose path is the
// system property "ffmpeg.path" (default "ffmpeg", found on the PATH).
package c.e.a;

import android.content.Context;

import java.io.File;

public class f {
    /** Folder for files the app makes with ffmpeg (the process's temp folder). */
    public static File f = new File(System.getProperty("java.io.tmpdir"), "ffmpeg");

    /** The ffmpeg command to run. */
    public static String e(Context context) {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** Deletes a file made earlier. */
    public static boolean d(File file) {
        return file.delete();
    }
}
