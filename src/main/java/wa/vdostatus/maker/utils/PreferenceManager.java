/*
 * Keeps app settings in the private "vdostatus" shared preferences. onCreate opens them, keeps the
 * preferences and one editor in static fields, and initializes the Audience Network SDK. The
 * static accessors use those fields, so calling one before onCreate has run throws
 * NullPointerException.
 */
package wa.vdostatus.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.facebook.ads.AudienceNetworkAds;

import wa.vdostatus.maker.common.AppState;

public class PreferenceManager extends AppState {

    static SharedPreferences.Editor editor;
    static SharedPreferences preferences;
    public static int getBackgroundColor() {

        // Returns Color.BLACK when no colour has been stored; nothing in this class writes this
        // key.
        return preferences.getInt("backgrondcolor", Color.BLACK);

    }
    public static int getVersionCode() {

        // Returns 19 until setVersionCode stores a value.
        return preferences.getInt("versioncode", 19);

    }
    public static void setVersionCode(int versionNumber) {

        // commit writes to storage synchronously before returning.
        editor.putInt("versioncode",versionNumber);
        editor.commit();
    }
    public static void setMusicEnabled(Boolean isMusic) {

        editor.putBoolean("ismusic",isMusic);
        editor.commit();
    }


    @Override
    public void onCreate() {

        super.onCreate();

        preferences = getSharedPreferences("vdostatus", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();

        AudienceNetworkAds.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
