/*
 * Loads and shows banner and interstitial ads from Facebook Audience Network and StartApp, all
 * through static methods and static fields. parseConfig fills the StartApp limits from a JSON
 * message. The StartApp methods parse those strings on every call and compare them with counters
 * that PrefUtils keeps as strings in the default shared preferences. Each received StartApp ad
 * raises one load counter shared by banners and interstitials, and clicks raise separate banner
 * and interstitial counters, so ads stop once a limit is reached. Interstitials are first loaded
 * into the static startAppAd or interstitialAd field, then shown later by the matching show
 * method.
 */
package wa.vdostatus.maker.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHelper {

    /**
     * Placement ids passed to the Facebook constructors; parseConfig never changes them.
     */
    public static String facebookInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String facebookBannerId = "YOUR_FB_BANNER_PLACEMENT_ID";

    /* Start App Details*/
    public static String startAppAdId = "";
    /**
     * Limits are kept as strings and parsed with Integer.parseInt where they are used. A
     * non-numeric value makes the StartApp methods throw NumberFormatException, which they catch,
     * and then nothing is shown.
     */
    public static String interstitialClickLimit = "10";
    public static String bannerClickLimit = "10";
    public static String minimumSdk = "16";
    /**
     * clickCount is set by parseConfig but is only logged in this class.
     */
    public static String clickCount = "0";
    /**
     * With the default "0", the check loadCount < 0 fails for any stored count of zero or more. No
     * StartApp ad loads until parseConfig supplies a larger load_limit.
     */
    public static String loadLimit = "0";
    /**
     * Hold the last interstitial created by loadStartAppAd or loadFacebookInterstitial; a new load
     * replaces the earlier object.
     */
    public static StartAppAd startAppAd;
    public static InterstitialAd interstitialAd;

    /**
     * A JSONException from bad JSON or a missing key is caught and printed. Fields assigned before
     * the failing key keep their new values, and the rest keep their old ones.
     */
    public static void parseConfig(String message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            // If "StartApp" is missing, getJSONObject throws and no field changes. The ad_id check
            // below means an empty id keeps every earlier value, limits included.
            JSONObject startAppJson = jsonObject.getJSONObject("StartApp");

            // start app json
            if(!startAppJson.getString("ad_id").equals("")) {
                startAppAdId = startAppJson.getString("ad_id");
                interstitialClickLimit = startAppJson.getString("interstitial_click_limit");
                bannerClickLimit = startAppJson.getString("banner_click_limit");
                minimumSdk = startAppJson.getString("minimum_sdk");
                clickCount = startAppJson.getString("click_count");
                loadLimit = startAppJson.getString("load_limit");
                Log.e("StartApp_click_count=>",""+clickCount);
            }

            Log.e("API Response", "onSuccess" + message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a Facebook banner of the 50-high size to the end of bannerLayout and requests an ad.
     * Any exception from the SDK or the layout is caught and printed, so the caller never sees a
     * failure.
     */
    public static void loadFacebookBanner(Context context, LinearLayout bannerLayout) {
        try {
            AdView adView = new AdView(context, facebookBannerId, AdSize.BANNER_HEIGHT_50);

            // Add the ad view to your activity layout
            bannerLayout.addView(adView);

            // Request an ad
            adView.loadAd();

            // Build a load config with a listener for the ad's lifecycle events
            adView.buildLoadAdConfig().withAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new Facebook interstitial, stores it in interstitialAd and starts loading. Every
     * callback of its listener is empty, so readiness is checked later through isAdLoaded in
     * showFacebookInterstitial.
     */
    public static void loadFacebookInterstitial(Context context) {
        try {
            // Create the interstitial unit with a placement ID
            interstitialAd = new InterstitialAd(context, facebookInterstitialId);

            // Set listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the Facebook interstitial, if one was made; call it when the screen that loaded it
     * goes away.
     */
    public static void releaseAds() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Nulling the field makes showFacebookInterstitial skip until loadFacebookInterstitial
            // runs again.
            interstitialAd = null;
        }
    }

    /**
     * Adds a StartApp banner only when three checks pass: the API level is at least minimumSdk,
     * the shared load counter is below loadLimit, and the banner click counter is below
     * bannerClickLimit. Example: with load_limit "5" and banner_click_limit "10", stored counts of
     * 3 loads and 10 clicks fail the last check (10 < 10 is false), and no banner is added.
     */
    public static void showStartAppBanner(final Context context, RelativeLayout bannerLayout) {
        try {
            int bannerTodayClick =
                    Integer.parseInt(PrefUtils.getPreference(context, "sBANNER_TODAYS_CLICK", "0"));
            int loadCount = Integer.parseInt(PrefUtils.getPreference(context, "sLOAD_LIMIT", "0"));
            Log.e("todaysClick", bannerTodayClick + "");

            if (Build.VERSION.SDK_INT >= Integer.parseInt(minimumSdk)
                    && loadCount < Integer.parseInt(loadLimit)
                    && bannerTodayClick < Integer.parseInt(bannerClickLimit)) {
                Log.e("StartApp_ad_id", startAppAdId);
                Banner banner = new Banner(context, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        // The counter is re-read when the ad arrives rather than reusing loadCount,
                        // because other loads may have raised it in between.
                        int currentLoadCount =
                                Integer.parseInt(PrefUtils.getPreference(context, "sLOAD_LIMIT", "0"));
                        // Each received banner adds one to the same sLOAD_LIMIT counter that
                        // loadStartAppAd raises, so banners and interstitials draw on one load
                        // budget.
                        currentLoadCount = currentLoadCount + 1;
                        PrefUtils.setPreference(context, "sLOAD_LIMIT", currentLoadCount + "");
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                    }

                    @Override
                    public void onImpression(View view) {
                    }

                    @Override
                    public void onClick(View view) {
                        // Banner clicks count against bannerClickLimit on later calls; nothing in
                        // this class resets this counter.
                        int bannerClick = Integer.parseInt(
                                PrefUtils.getPreference(context, "sBANNER_TODAYS_CLICK", "0"));
                        bannerClick = bannerClick + 1;

                        PrefUtils.setPreference(context, "sBANNER_TODAYS_CLICK", bannerClick + "");
                    }
                });
                RelativeLayout.LayoutParams bannerParameters =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These rules pin the banner to the horizontal centre and bottom edge of the
                // RelativeLayout.
                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerLayout.addView(banner, bannerParameters);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The minimumSdk check runs first, then the load counter is compared with loadLimit and the
     * interstitial click counter sTODAYS_CLICK with interstitialClickLimit. When any check fails,
     * startAppAd keeps its earlier value.
     */
    public static void loadStartAppAd(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Integer.parseInt(minimumSdk)) {
                String todaysClicks = PrefUtils.getPreference(context, "sTODAYS_CLICK", "0");
                int loadCount =
                        Integer.parseInt(PrefUtils.getPreference(context, "sLOAD_LIMIT", "0"));
                if (loadCount < Integer.parseInt(loadLimit)
                        && Integer.parseInt(todaysClicks) < Integer.parseInt(interstitialClickLimit)) {

                    Log.e("Load limit =>", loadLimit);
                    startAppAd = new StartAppAd(context);
                    startAppAd.loadAd(new AdEventListener() {
                        @Override
                        public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                            // As in the banner listener, the counter is read again when the ad
                            // arrives and raised by one.
                            int currentLoadCount =
                                    Integer.parseInt(PrefUtils.getPreference(context, "sLOAD_LIMIT", "0"));
                            currentLoadCount = currentLoadCount + 1;
                            PrefUtils.setPreference(context, "sLOAD_LIMIT", currentLoadCount + "");
                        }

                        @Override
                        public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                            Log.d("onFailedToReceiveAd", "onFailedToReceiveAd");
                        }
                    });
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the Facebook interstitial only when one exists, has finished loading and has not been
     * invalidated. Otherwise the call does nothing, so it may be made before a load completes.
     */
    public static void showFacebookInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the StartApp interstitial only when startAppAd exists and reports ready. A click
     * raises sTODAYS_CLICK, which loadStartAppAd compares with interstitialClickLimit. With limit
     * "10", the tenth click stores "10", and later loads stop.
     */
    public static void showStartAppInterstitial(final Context context) {
        try {
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
                        Log.d("adHidden", "adHidden");
                    }

                    @Override
                    public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                        Log.d("adDisplayed", "adDisplayed");
                    }

                    @Override
                    public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
                        int interstitialClicks =
                                Integer.parseInt(PrefUtils.getPreference(context, "sTODAYS_CLICK", "0"));
                        interstitialClicks = interstitialClicks + 1;
                        PrefUtils.setPreference(context, "sTODAYS_CLICK", interstitialClicks + "");
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                        Log.d("adNotDisplayed", "adNotDisplayed");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
