package wa.vdostatus.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbers and flags kept in the default shared preferences. A missing number reads as 0.
 */
public class ActivityHelper {

    private final SharedPreferences preferences;

    public ActivityHelper(Context context) {
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
