// Stand-in for the FFmpeg helper library (its served package carries ffmpeg binaries for Android
// devices only): it hands on to the ffmpeg of the machine the app runs on, whose path is the
// system property "ffmpeg.path" (default "ffmpeg", found on the PATH).
package c.e.a;

public class i {
    /** Whether the process has ended. */
    public static boolean e(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    /** Ends the process if it still runs. */
    public static void c(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
