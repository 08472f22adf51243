package wa.vdostatus.maker.utils;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Whether this device's MediaPlayer can play a byte range of a song as if it were a song of its
 * own, which is how the trim screens start playback inside the selection.
 */
public class PreferenceHelper {

    private static final String SEEK_TEST_RESULT = "seek_test_result_";

    /**
     * The result kept for this system build. With none kept the answer is no, and playback seeks
     * in the whole file instead.
     */
    public static boolean isSeekSupported(SharedPreferences preferences) {
        return preferences.getBoolean(SEEK_TEST_RESULT + Build.FINGERPRINT, false);
    }
}
