package wa.vdostatus.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    /**
     * Every value is stored as a string, and callers parse numbers themselves. A missing key
     * returns defaultValue.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getString(key, defaultValue);

    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

}
