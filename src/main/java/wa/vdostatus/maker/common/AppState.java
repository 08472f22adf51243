package wa.vdostatus.maker.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import wa.vdostatus.maker.utils.StatusInfo;

/**
 * The running application object, and the state the screens and CreateVideoService share.
 */
public class AppState extends Application {

    private static AppState instance;

    /** The project's photos, as files, in the order they become videos. */
    public static ArrayList<String> finalFramePaths = new ArrayList<>();
    /** The photos the arranging screen has made into frames. */
    public static ArrayList<String> framePaths = new ArrayList<>();
    /** "custom" once the user picked sample backgrounds. */
    public static String frameMode = "";

    /** The size photos are decoded to for the editor; frames are captured from that view. */
    public static int maxWidth = 720;
    public static int maxHeight = 1280;

    /** The chosen song's length comes from the song (true) or from trackDuration, in ms. */
    public static boolean isFromSdCardAudio;
    public static long trackDuration;

    public static boolean needsRefresh;
    public static boolean saveComplete;
    public static boolean musicSelected;

    /** The frames CreateVideoService encodes into the next video. */
    public ArrayList<String> videoFramePaths = new ArrayList<>();
    public ArrayList<String> selectedTracks = new ArrayList<>();
    public int clipCount;
    public int outputClipCount;

    private StatusInfo music;
    private ClipListener listener;
    /** Seconds of video for one photo (the editor's default length). */
    private float frameDuration = 10f;

    public static AppState getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The song chosen for the video, or null for none. */
    public StatusInfo getMusic() {
        return music;
    }

    public void setMusic(StatusInfo music) {
        this.music = music;
    }

    public ClipListener getListener() {
        return listener;
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    public float getFrameDuration() {
        return frameDuration;
    }

    /**
     * True while a service of this class runs in the app's process.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
