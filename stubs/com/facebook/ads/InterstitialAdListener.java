// Stand-in for the Facebook Audience Network SDK (its served AAR runs only as dex on a device):
// no ad is ever loaded or shown.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
