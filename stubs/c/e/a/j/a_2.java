// Stand-in for the FFmpeg helper library (its served package carries ffmpeg binaries for Android
// devices only): it hands on to the ffmpeg of the machine the app runs on, whose path is the
// system property "ffmpeg.path" (default "ffmpeg", found on the PATH).
// Thrown when ffmpeg can't be used here.
package c.e.a.j;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
