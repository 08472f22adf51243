// Stand-in for the FFmpeg helper library (its served package carries ffmpeg binaries for Android
// devices only): it hands on to the ffmpeg of the machine the app runs on, whose path is the
// system property "ffmpeg.path" (default "ffmpeg", found on the PATH).
// The handler of FFmpeg loading: b() start, d(line) each line ffmpeg prints, e() ffmpeg found,
// a(message) ffmpeg missing, c() finish.
package c.e.a;

public abstract class d_2 {
    public abstract void a(String message);

    public abstract void d(String line);

    public abstract void b();

    public abstract void c();

    public abstract void e();
}
