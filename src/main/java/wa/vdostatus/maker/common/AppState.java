package wa.vdostatus.maker.common;

import android.app.Application;

/**
 * The running application object, and the state the screens and CreateVideoService share.
 */
public class AppState extends Application {

    private static AppState instance;

    public static AppState getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
