// Stand-in for the Facebook Audience Network SDK (its served AAR runs only as dex on a device):
// no ad is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
