// Stand-in for the StartApp ad SDK (not served on Maven Central): no ad is ever loaded or shown.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId) {
    }

    public static void setTestAdsEnabled(boolean enabled) {
    }
}
