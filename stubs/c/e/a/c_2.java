// Stand-in for the FFmpeg helper library (its served package carries ffmpeg binaries for Android
// devices only): it hands on to the ffmpeg of the machine the app runs on, whose path is the
// system property "ffmpeg.path" (default "ffmpeg", found on the PATH).
// Loading checks that ffmpeg runs and reports what it printed to the handler.
package c.e.a;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class c_2 {
    private static c_2 instance;
    private final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2(context.getApplicationContext());
        }
        return instance;
    }

    public void b(d_2 handler) throws c.e.a.j.a_2 {
        handler.b();
        try {
            Process process = new ProcessBuilder(f.e(context), "-version").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                handler.d(line);
            }
            if (process.waitFor() != 0) {
                handler.a("ffmpeg exited with " + process.exitValue());
            } else {
                handler.e();
            }
        } catch (IOException e) {
            handler.a(e.getMessage());
            throw new c.e.a.j.a_2(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            handler.a(e.getMessage());
        } finally {
            handler.c();
        }
    }
}
