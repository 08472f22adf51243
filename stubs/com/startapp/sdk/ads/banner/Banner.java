// Stand-in for the StartApp ad SDK (not served on Maven Central): an empty view that shows no ad;
// once attached, its listener hears that none was received.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    private final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onFailedToReceiveAd(this);
    }
}
