/*
 * Picks AdMob ad unit IDs and builds banner views, and throttles full-screen ads, falling back
 * from Unity Ads to an AdMob interstitial. Timing rests on values kept through PrefUtils: the
 * install time, the time of the last shown ad ("AdsClick"), the app start time, a banner load
 * counter and a server-tunable gap. showInterstitial decides whether enough time has passed and
 * tries showUnityIntr first. Only when that returns false does it hand over to showGglInterst.
 * Event labels carry the locale captured once when the class loads, so later locale changes are
 * not reflected.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;
import com.mitario.baseapp.main.hist.FavFragment;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.security.MessageDigest;
import java.util.Locale;

public class AdsUtil {

    private static AdListener listenerAdsInter;
    private static Locale locale = MainApplication.getAppContext().getResources().getConfiguration().locale;

    /**
     * Returns a banner ID when isBanner is true and an interstitial ID otherwise, chosen by how
     * long ago the app was installed. The age checks run from longest to shortest, so the first
     * match wins. For example, an install 10 days ago fails the year and month checks and passes
     * the week check. With no stored install time the default of -1 is older than a year, so the
     * year IDs are used. Installs under a day old keep the "_all" IDs.
     */
    public static String getAdsId(Context context, boolean isBanner) {
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);
        String result;
        if (isBanner) {
            result = context.getString(R.string.admob_id_all);
        } else {
            result = context.getString(R.string.admob_inter_all);
        }

        if (installTime < System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 365)) {
            result = isBanner ? context.getString(R.string.admob_b_y) : context.getString(R.string.admob_i_y);
            Logs.logE("ads for more than a year:");
        } else if (installTime < System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30)) {
            result = isBanner ? context.getString(R.string.admob_b_m) : context.getString(R.string.admob_i_m);
            Logs.logE("ads for more than a month:");
        } else if (installTime < System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 7)) {
            result = isBanner ? context.getString(R.string.admob_b_w) : context.getString(R.string.admob_i_w);
            Logs.logE("ads for more than a week:");
        } else if (installTime < System.currentTimeMillis() - (1000L * 60 * 60 * 24)) {
            result = isBanner ? context.getString(R.string.admob_b_z) : context.getString(R.string.admob_i_z);
            Logs.logE("ads for more than a day:");
        }

        return result;
    }

    /**
     * Converts the screen width from pixels to dp, because the adaptive banner API expects dp. For
     * example, 1080 px at density 2.75 gives 392 dp after the int cast truncates 392.7.
     */
    public static AdSize getFullWidthAdaptiveSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    /**
     * Replaces whatever adsContainer holds with a new AdView. A medium rectangle is used on the
     * favorite-balls and add-game pages and a full-width adaptive banner elsewhere. loadingLayout
     * is hidden right after loadAd is called, not when the ad finishes loading. layoutPopup may be
     * null, which only skips the popup.
     */
    public static void setAdsBanner(final Activity context, final LinearLayout adsContainer, final LinearLayout loadingLayout, String pageName, RelativeLayout layoutPopup) {
        if (isMinutesFromInstall(4)) {
            return;
        }
        AdView mAdView = new AdView(context);
        boolean isMediumRect = (pageName.equals(FavFragment.PageState.FAVORITE_BALLS.name()) || pageName.equals(PlayedGamesFragment.PageState.ADD_GAME.name()));
        mAdView.setAdSize(isMediumRect ? AdSize.MEDIUM_RECTANGLE : getFullWidthAdaptiveSize(context));

        mAdView.setAdUnitId(AdsUtil.getAdsId(context, true));
        adsContainer.removeAllViews();
        adsContainer.addView(mAdView);

        mAdView.setAdListener(new AdListener() {
            // Read once when the listener is created, so every callback except onAdLoaded tags its
            // events with this same ADS_OPENED value.
            Integer count = PrefUtils.loadFromPrefsInt(AdsUtil.ADS_OPENED, 1);

            @Override
            public void onAdClosed() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClosedBnr", locale.toString() + "_" + pageName + count);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Logs.pushClickedEvents("RCLMA_F", "Rclm" + adError.getMessage(), "failToLoadBnr" + count + adError.getCode(), locale.toString() + "_" + pageName + count);

                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdOpened() {
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdOpenedBnr", locale.toString() + "_" + pageName + count);
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                // This local hides the listener's count field and reads the separate ADS_COUNT
                // counter, which is saved back plus one after each successful load.
                Integer count = PrefUtils.loadFromPrefsInt(ADS_COUNT, 1);
                // show the popup on every fifth loaded banner
                if (layoutPopup != null && count % 5 == 1) {
                    layoutPopup.setVisibility(View.VISIBLE);
                    Logs.pushClickedEvents("RCLMA", "FEATURE", "Show_POP_RECL", "RECL:" + count);
                }
                PrefUtils.saveToPrefsInt(ADS_COUNT, count + 1);
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdLoadedBnr", locale.toString() + "_" + pageName + count.toString());
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdClikedBnr", locale.toString() + "_" + pageName + count.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logs.pushClickedEvents("RCLMA", "Rclm", "onAdImprsedBnr", locale.toString() + "_" + pageName + count.toString());
                // Code to be executed when an impression is recorded
                // for an ad.
            }

        });

        try {
            // Defaults to now when no install time is stored, so a missing value counts as a fresh
            // install in the request choice below.
            long installTimeMillis = PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());

            Bundle extras = new Bundle();
            // Milliseconds elapsed within the current wall-clock minute, from 0 to 59999.
            long minuteMillis = System.currentTimeMillis() % 60000;

            // collapsible banner only during the first 8 seconds of each minute
            if (!isMediumRect && minuteMillis < 8 * 1000) {
                extras.putString("collapsible", "bottom");
            }

            // A medium rectangle on an install less than a day old gets a plain request. Every
            // other case attaches the extras bundle, which holds the collapsible flag only when it
            // was set above and is empty otherwise.
            AdRequest adRequest = (isMediumRect && installTimeMillis >= System.currentTimeMillis() - (1000 * 60 * 60 * 24)) ? new AdRequest.Builder().build() : new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            mAdView.loadAd(adRequest);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Logs.logException(e);
        }
    }

    /**
     * Preference key for the count of loaded banners that drives the popup cadence in
     * setAdsBanner.
     */
    public static final String ADS_COUNT = "ADS_COUNT";
    /**
     * Preference key read with a default of 1 by the banner listener for the count suffix in its
     * event labels.
     */
    public static final String ADS_OPENED = "ADS_OPENED";

    /**
     * Returns the 32-character uppercase hex MD5 of the string's bytes, which come from the
     * platform default charset. It returns null if hashing throws.
     */
    public static String getMD5(String s1) {
        try {
            byte[] bytesOfMessage = s1.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashCode = md.digest(bytesOfMessage);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hashCode.length; i++) {
                // OR-ing 0x100 forces three hex digits, and substring(1, 3) keeps the last two,
                // which keeps leading zeros. For example, byte 0x0A becomes "10a" and then "0a".
                sb.append(Integer.toHexString((hashCode[i] & 0xFF) | 0x100).substring(1, 3));
            }

            Logs.logMsg("Device MD5 test: " + sb.toString().toUpperCase());
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every callback only writes a log line and pushes an analytics event tagged with the
     * placement ID; none of them changes ad state.
     */
    public static IUnityAdsShowListener getUnityListener(MyActivity ctx) {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                Logs.logMsg("UnitAds onUnityAdsShowFailure for placementId:" + placementId);
                Logs.pushClickedEvents("RCLM_UNI", "Unty", "isFAIL", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                Logs.logMsg("UnitAds onUnityAdsShowStart for placementId:" + placementId);
                Logs.pushClickedEvents("RCLM_UNI", "Unty", "isStrt", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                Logs.logMsg("UnitAds onUnityAdsShowClick for placementId:" + placementId);
                Logs.pushClickedEvents("RCLM_UNI", "Unty", "isClck", "s:" + placementId);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                Logs.logMsg("UnitAds onUnityAdsShowComplete for s:" + placementId);
                Logs.pushClickedEvents("RCLM_UNI", "Unty", "isDNE", "s:" + placementId);
            }


        };
    }

    /**
     * Enabled when the server's rclm setting contains "ALL" or the stored user country code, which
     * defaults to "RU", as a plain substring match.
     */
    public static boolean hasUnityEnabled() {

        String cc = PrefUtils.loadFromPrefs("COUNTRY_USER", "RU");
        AppSettings settings = GetGamesResultsFromServers.getAppSettings();
        boolean unity = settings.getRclm().contains("ALL") || settings.getRclm().contains(cc);
        return unity;
    }

    /**
     * Returns true either when ads are turned off or when a Unity ad was shown, and the caller
     * takes true as meaning the screen is handled. Every other path returns false so that
     * showInterstitial can go on to AdMob.
     */
    public static boolean showUnityIntr(MyActivity ctx, String scren, boolean force) {
        boolean isAdsAvailable = BuyUtil.hasAdsVisible();
        if (!isAdsAvailable) {
            Logs.logMsg("ADS are OFF!!");
            return true;
        }
        long tm = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);
        Long appStartTime = PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis());
        // Requires more than 45 s since the last shown ad, an app start more than 15 s ago and an
        // install more than a minute old. A missing install time (-1) passes the install check.
        boolean isTime = tm > 45000L && appStartTime < System.currentTimeMillis() - 15000L && installTime < System.currentTimeMillis() - 60 * 1000;
        Logs.logMsg(force + "_isTime:" + isTime + " isAdsAvailable:" + isAdsAvailable + " country:" + PrefUtils.loadFromPrefs("COUNTRY_USER", "UZ"));

        AppSettings appSettings = GetGamesResultsFromServers.getAppSettings();
        // The last argument tells getAdsUnity whether the install is more than a week old. The
        // resulting id is later cut with substring(0, 2), so it needs at least two characters.
        String id = appSettings.getAdsUnity(ctx, false, installTime < System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 7));

        if (isTime && (force || isAdsAvailable)) {
            Logs.logMsg("Unity isInitialized.");

            if (isAdsAvailable && UnityAds.isInitialized()) {
                Logs.logMsg("Unity isReady.");
                if (appSettings != null && !TextUtils.isEmpty(appSettings.getRclm()) && hasUnityEnabled()) {
                    Logs.logMsg("show placementId:" + id);
                    UnityAds.show(ctx, id, getUnityListener(ctx));

                    // Stamping AdsClick restarts the gap measured by both this method and
                    // showInterstitial.
                    PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    Logs.pushClickedEvents("RCLM_UNI", "Unty", "Show_" + id.substring(0, 2), locale.getCountry() + "_" + scren + "_" + tm);
                    return true;
                }
            } else {
                if (hasUnityEnabled() || force) {
                    Logs.logMsg("Unity is NOT Ready.");
                    Logs.pushClickedEvents("RCLMA_F", "Unty", "RdyU:" + UnityAds.getVersion() + "_IU_NOT_" + id.substring(0, 2), locale.getCountry() + "_" + scren + "_" + tm);
                    try {
                        // When the SDK is not initialized, this starts initialization with the
                        // Unity app ID and asks the activity to load Unity ads. This attempt shows
                        // nothing and still returns false.
                        UnityAds.initialize(ctx.getApplicationContext(), ctx.getString(R.string.unity_app_id));
                        ctx.loadUnityAds();
                    } catch (Exception e) {
                        Logs.logException(e);
                    }

                }
            }
        } else {
            Logs.logMsg("Unity is NOT Initialized.");
            Logs.pushClickedEvents("RCLMA_F", "Unty", "ShowU_NOT_INIT_" + id.substring(0, 2), locale.getCountry() + "_" + scren + "_" + tm);

        }
        return false;
    }

    /**
     * Starts an interstitial load first if none is ready, so that a later call can show one even
     * when this call is throttled.
     */
    public static void showInterstitial(MyActivity ctx, String scren) {
        Logs.logMsg("SHOW_INT" + scren);
        if (!BuyUtil.hasAdsVisible()) {
            Logs.logMsg("Ads NOT visible!!!!!!!!!!!!");
        }
        if (!ctx.isAdsIsLoadedInterstitial()) {
            Logs.logMsg("LOAD_I new interstitial for screen: " + scren);
            ctx.loadInterstitial();
        }

        boolean isAds = BuyUtil.hasAdsVisible();

        long tm = System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("AdsClick", 0L);

        Long appStartTime = PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis());
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);

        // Takes the stored gap, capped at 200000 ms, or 55000 ms when none is stored.
        long distance = Math.min(200000L, PrefUtils.loadFromPrefsLong("Adstimer", 55000L));
        boolean timerSet = GetGamesResultsFromServers.getAppSettings().getAdsTimer() != null;

        // longer pause between interstitials during the first days after install
        if (!timerSet && installTime > System.currentTimeMillis() - 1000L * 60 * 60 * 24) {
            // Applies only without a server timer. For example, an install 30 hours ago skips the
            // 24-hour branch and gets 120000 ms from the 48-hour branch. A missing install time
            // (-1) matches neither branch.
            distance = 1000 * 60 * 3;
        } else if (!timerSet && installTime > System.currentTimeMillis() - 1000L * 60 * 60 * 48) {
            distance = 1000 * 60 * 2;
        }

        Logs.logMsg("distance:" + distance);

        // Besides the gap since the last ad, the app must have started more than 55 s ago.
        boolean isTime = tm > distance && appStartTime < System.currentTimeMillis() - 55000L;
        if (!isTime) {
            Logs.logMsg("is NOT Time " + isTime);
            return;
        }
        // A true result means Unity showed an ad or ads are off, so AdMob is skipped.
        boolean b = showUnityIntr(ctx, scren, false);
        if (b) {
            Logs.logMsg("is NOT Time " + isTime + " showUnityIntr:" + b);
            return;
        }

        Logs.logMsg("showI", "tm:" + tm + " a is: " + isAds + " i is " + (ctx.isAdsIsLoadedInterstitial() ? " LOADED" : "NOT LOADED"));

        if (isAds && isTime) {
            showGglInterst(ctx);
            Logs.pushClickedEvents("RCLM_A", "Rclm", "Show_I", locale.getCountry() + "_" + scren + "_" + tm);
        }
    }

    /**
     * Creates an "ADS_OFF" deal at most once per two hours, and only when no other offer is
     * available. It shows the interstitial only when the activity is not finishing and the app is
     * in the foreground.
     */
    private static void showGglInterst(MyActivity ctx) {
        Logs.logMsg("showInter", "should see AdIstr");

        if (!FeaturesUtil.isAnyOfferAvailable() && PrefUtils.loadFromPrefsLong("LAST_ADS_OFFER", 0L) < System.currentTimeMillis() - (2 * 1000 * 60 * 60)) {
            BuyUtil.createDeal("ADS_OFF");
            PrefUtils.saveToPrefsLong("LAST_ADS_OFFER", System.currentTimeMillis());
        }

        if (!ctx.isFinishing() && MyActivity.isAppInForeground()) {
            ctx.showInterstitial();
            PrefUtils.saveToPrefsBoolean("AdsLoad", true);
        }
    }

    /**
     * The view must contain R.id.ads_cont. That container gets a new banner when ads are visible
     * and ctx is non-null, and it is hidden otherwise. The small variant uses the standard banner
     * size and the large one uses a medium rectangle, each with its own dialog ID.
     */
    public static void addPromoBanner(Activity ctx, View view, boolean smallBanner) {
        if (BuyUtil.hasAdsVisible() && ctx != null) {
            AdView mAdView = new AdView(ctx);
            mAdView.setAdSize(smallBanner ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(ctx.getResources().getString(smallBanner ? R.string.admob_b_dlg_s : R.string.admob_b_dlg_bg));
            if (!smallBanner) {
                // Showing a large banner counts as an ad shown, so the interstitial gap restarts
                // from now.
                PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
            }
            LinearLayout adsCont = view.findViewById(R.id.ads_cont);
            adsCont.removeAllViews();
            adsCont.addView(mAdView);

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                Logs.logException(e);
            }
        }  else {
            view.findViewById(R.id.ads_cont).setVisibility(View.GONE);
        }

    }

    /**
     * Returns false for any minutes value, so the guard in setAdsBanner lets every call through.
     */
    public static boolean isMinutesFromInstall(long minutes) {
        return false;
    }
}
