package wa.vdostatus.maker.utils;

import android.os.Handler;

public class DelayFlag {

    private static boolean delayActive = false;
    /**
     * A previous reset is not cancelled here. Overlapping delays end when the earliest pending
     * reset runs.
     */
    private static Handler handler = new Handler();

    public static boolean isDelayActive() {
        return delayActive;
    }

    // Call this to start a delay
    public static void startDelay(long delayInMillis) {
        delayActive = true;
        handler.postDelayed(resetRunnable, delayInMillis);
    }

    // Runnable that resets the delay flag
    static Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            delayActive = false;
        }
    };
}
