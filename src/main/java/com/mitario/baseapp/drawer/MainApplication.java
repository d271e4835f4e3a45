/*
 * Serves as the app's Application object and a static store of process-wide state: a current
 * Context, cached game settings, billing products and purchases, news and two id maps. onCreate
 * applies the saved language to a localized context, reads the version name, starts the mobile ads
 * SDK and registers this object for activity and process lifecycle events. Those callbacks keep
 * the static context and currentActivity pointing at the started activity. When the process
 * returns to the foreground, the inner AppOpenAdManager shows a cached app open ad or starts
 * loading one. Most helpers lazily create their cached collections on first access, so reading
 * through the getters avoids null lists.
 */
package com.mitario.baseapp.drawer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainApplication
        extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {
    private static boolean hasAds;
    /**
     * Shared context returned by getAppContext; the lifecycle callbacks reassign it, so it may
     * hold an Activity rather than the application context.
     */
    private static Context context;
    private static String appName;
    private static ConnectivityManager connectivityMgr;
    private static String VERSION_NAME;
    /**
     * Last started MyActivity, recorded only while no app open ad is showing; onStateChanged shows
     * ads over it.
     */
    private MyActivity currentActivity;
    private static ArrayList<GameSettings> allGames;
    private static ArrayList<Purchase> allPurchases;
    private static ArrayList<ProductDetails> allBuyItems;
    private static boolean isDebugMockup = true;
    private static HashMap<String, String> fileIds;
    private static HashMap<String, String> prcsIds;
    private static ArrayList<News> news;
    private static ArrayList<GameSettings> usersGames;
    /**
     * A null news list yields a fresh empty list on each call that is not stored, so items added
     * to that result are lost.
     */
    public static ArrayList<News> getNews() {
        return news == null ? new ArrayList<>() : news;
    }
    public static String getNewsStr() {
        // Builds a JSON array by joining each item's toJson text, e.g. two items give "[A,\nB]"
        // and no items give "[]"; the length check skips the separator while only "[" has been
        // written.
        String allNews = "[";
        for (News n : getNews()) allNews +=
                (allNews.length() < 2 ? "" : ",\n")
                        + n.toJson();
        return allNews + "]";
    }
    public static void setNews(ArrayList<News> newsParam) {
        news = newsParam;
    }

    public static HashMap<String, String> getFileIds() {
        if (fileIds == null)  initFileIds();
        return fileIds;
    }
    /**
     * Replaces the map with a new empty one; callers still holding the old map keep their entries.
     */
    public static void initFileIds() {
        fileIds = new HashMap<>();
    }

    public static HashMap<String, String> getPrcsIds() {
        if (prcsIds == null)  initPrcsIds();
        return prcsIds;
    }
    public static void initPrcsIds() {
        prcsIds = new HashMap<>();
    }

    /**
     * Returns an empty string when the active network is connected, otherwise a localized error
     * message ready to show to the user.
     */
    public static String isNetworkAvailable() {

        try {
            // The ConnectivityManager is looked up once and cached in a static field; a failed
            // lookup is swallowed and leaves it null, which is then handled like having no
            // network.
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {e.printStackTrace();}

        NetworkInfo activeNetwork = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
        if(activeNetwork == null) {
            return getAppContext().getResources().getString(R.string.error_connection);
        } else if (!activeNetwork.isConnected()) {
            return getAppContext().getResources().getString(R.string.error_not_connected);
        } else { // everything is working
            return "";
        }
    }

    /**
     * check internet connection - needs check ACCESS_NETWORK_STATE permission
     * @return pos int, if active network
     */
    public static int getNetworkType() {
        try {
            if (connectivityMgr == null) {
                connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {e.printStackTrace();}

        NetworkInfo activeNetwork = connectivityMgr == null ? null : connectivityMgr.getActiveNetworkInfo();
        if(activeNetwork == null) {
            return -1; // no active network
        } else if (!activeNetwork.isConnected()) {
            return -2; // not connected
        } else { // everything is working
            // Returns the ConnectivityManager type constant of the connected network, so callers
            // must tell it apart from the negative codes -1 and -2.
            return activeNetwork.getType(); // Wifi == 1;
        }
    }

    public static Boolean isMobileNetworkAvailable() {

        try {
        if (connectivityMgr == null) {
            connectivityMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        } catch (Exception e) {e.printStackTrace();}

        // Reports whether a mobile data network is available, even if it is not the active one;
        // false when the manager could not be obtained.
        NetworkInfo networkInfo = connectivityMgr == null? null : connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Both width helpers return widthPixels in portrait or landscape: for 1080x2340 in portrait,
     * screenWidth is 1080; in landscape the metrics are 2340x1080, so screenHeight becomes 2340
     * and is returned. For any other orientation value they return heightPixels.
     */
    public static int getScreenWith() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        boolean isPortrait = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        int screenWidth = isPortrait ? displayWidth : displayHeight;
        int screenHeight = isPortrait ? displayHeight : displayWidth;

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                screenHeight : screenWidth;
    }
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        boolean isPortrait = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        int screenWidth = isPortrait ? displayWidth : displayHeight;
        int screenHeight = isPortrait ? displayHeight : displayWidth;

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                screenHeight : screenWidth;
    }


    public static ArrayList<GameSettings> getUserGamesSets() {
        return getUserGamesSets(false);
    }
    /**
     * Loads the user game list from the database once and caches it; the unfiltered call returns
     * the cached list itself, so changes to it affect every caller. isOfficial is unboxed and must
     * not be null.
     */
    public static ArrayList<GameSettings> getUserGamesSets(Boolean isOfficial) {
        if(usersGames == null) {
            usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
        }
        // The official filter copies the matching entries into a new list and leaves the cache
        // unchanged.
        if (isOfficial){
            ArrayList<GameSettings> officialGames = new ArrayList<>();
            for (GameSettings gs: usersGames) if (gs.isOfficialGame()) officialGames.add(gs);
            return officialGames;
        }
        return usersGames;
    }
    /**
     * Linear search over all game settings, which may first load them from the database; the first
     * entry whose extra data equals the argument wins, and null is returned when none matches.
     */
    public static GameSettings getGameSettings(String extraData) {
        for (GameSettings gs : getAllGamesSets()){
            if (gs.getExtraData() != null && gs.getExtraData().equals(extraData)){
                return gs;
            }
        }
        return null;
    }
    public static GameSettings getGameSettings(int gameId) {
        for (GameSettings gs : getAllGamesSets()){
            if (gs.getGameId() != null && gs.getGameId().equals(gameId)){
                return gs;
            }
        }
        return null;
    }

    public static void resetAllBuyItems() {
        allBuyItems = new ArrayList<>();
    }
    /**
     * Deduplicates by product id, keeping the first copy; the getProduct lookup also creates
     * allBuyItems if it is still null before the add.
     */
    public static void addSkuDetails(ProductDetails skuDetails){
        if (getProduct(skuDetails.getProductId()) == null) {
            allBuyItems.add(skuDetails);
        } else Logs.logMsg("BUY Item is in the list."
                + skuDetails.getProductId()
                + " descr:" + skuDetails.getDescription());
    }
    public static void addAllSkuDetails(List<ProductDetails> skuDetails) {
        for (ProductDetails skuD : skuDetails) addSkuDetails(skuD);
    }
    public static ArrayList<ProductDetails> getAllBuyItems() {
        if (allBuyItems == null) resetAllBuyItems();
        return allBuyItems;
    }
    /**
     * A null SKU returns null without touching the list.
     */
    public static ProductDetails getProduct(String sku){
        if (sku == null) return null;
        for (ProductDetails skuD : getAllBuyItems()){
            if (sku.equals(skuD.getProductId())){
                return skuD;
            }
        }
        return null;
    }
    /**
     * Searches the requested SKUs in order, returning the first stored purchase whose product list
     * contains one of them, so earlier SKUs take priority.
     */
    public static Purchase getPurchase(ArrayList<String> skus) {
        if (skus == null || skus.size() < 1) {
            Logs.logMsg("no SKU to SAVE.");
            return null;
        }

        for (String skuNext : skus) {
            for (Purchase purch : getAllPurchases()) {
                for (String skuAll : purch.getProducts()) {
                    if (skuNext != null && skuNext.equals(skuAll)) {
                        return purch;
                    }
                }
            }
        }
        return null;
    }
    public static void resetAllPurchases(){
        allPurchases = new ArrayList<>();
    }
    /**
     * A purchase matching any stored purchase by SKU is logged instead of added; a purchase
     * without SKUs never counts as a duplicate.
     */
    public static void addPurchases(Purchase purchase) {
        if (getPurchase(purchase.getSkus()) == null)
            allPurchases.add(purchase);
        else try {
            Logs.logMsg("Purchase Item is in the list."
                    + Arrays.toString(purchase.getSkus().toArray())
                    + " time:" + purchase.getPurchaseTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static ArrayList<Purchase> getAllPurchases() {
        if (allPurchases == null) resetAllPurchases();
        return allPurchases;
    }

    /**
     * Merges game settings parsed from stored text into the cache, skipping entries already
     * contained by equals; it shares the class lock with getAllGamesSets.
     */
    public static synchronized void setAllGamesSetsFromPrefs(){
        if (allGames == null) allGames = new ArrayList<>();
        for (GameSettings gs : UtilityFn.getGamesSettingsFromText()){
            if (!allGames.contains(gs)) allGames.add(gs);
        }
    }

    public static synchronized ArrayList<GameSettings> getAllGamesSets() {
        return getAllGamesSets(false);
    }

    /**
     * Reloads from the database when nothing is cached or reload is true, and falls back to the
     * stored text when the result is empty.
     */
    public static synchronized ArrayList<GameSettings> getAllGamesSets(boolean reload) {
        try {
        if (allGames == null || reload) {
            allGames = DbOpenHelper.getGamesSettingsFromDB(null, false, null);
        }
        if (allGames.size() < 1) setAllGamesSetsFromPrefs();
        return allGames;
        } catch (Exception e) {
            e.printStackTrace();
            TextUtil.saveLogUpdateLottery("synchronizedSetsMain", e.getMessage());
            return DbOpenHelper.getGamesSettingsFromDB(null, false, null);
        }
    }
    public static void updateUserGamesSets() {
        usersGames = DbOpenHelper.getGamesSettingsFromDB(null, true, true);
    }
    /**
     * Returns 0 when no update time has been saved.
     */
    public static long getLastGameSetUpdate(){
        return PrefUtils.loadFromPrefsLong("games_UPDATE_TIME", 0L);
    }
    /**
     * 86400000 ms is 24 hours; if installTime was saved ten hours ago, it is later than now minus
     * a day, so the result is true. A missing value defaults to now, so it also counts as the
     * first day.
     */
    public static boolean isFirstDay() {
        return PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis())
                > System.currentTimeMillis() - 86400000L;
    }
    public static long daysSinceInstall() {
        long timeInstall = PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis());
        // Integer division rounds down, so 47 hours since install gives 1 day; a missing install
        // time gives 0.
        return (System.currentTimeMillis() - timeInstall) / 86400000L;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs right after super so classes in secondary dex files can load; the
        // base context is stored so static helpers work before onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(base);
        context = base;
    }

    public static Context getAppContext(){
        return context;
    }

    public static void setContext(Context cont) {
        context = cont;
    }

    private Locale locale;
    private Context localizedContext;

    /**
     * Falls back to a fixed package-style name the first time it is asked for.
     */
    public static String getAppName() {
        if (appName == null){
            appName = "com.mitario.lottogen";
        }
        return appName;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through whichever context is currently stored.
     */
    public static String getDeviceIdStr() {
        return Settings.Secure.getString(getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Stays null when ads are not visible at startup, which turns every ad display path into a
     * no-op.
     */
    private AppOpenAdManager appOpenAdManager;
    // To keep track of activity lifecycle and show app open ads.
    public void setCurrentActivity(MyActivity activity) {
        this.currentActivity = activity;
    }
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        context = activity;
    }
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Each started activity becomes the shared context, and the ads SDK initialization is
        // requested again on every start.
        context = activity;

        startInitAds(this);

        // While an app open ad is on screen, its own activity is not recorded, so currentActivity
        // keeps pointing at the app screen underneath.
        if (appOpenAdManager == null || !appOpenAdManager.isShowingAd) {
            if (activity instanceof MyActivity) {
                currentActivity = (MyActivity) activity;
            } else {
                context = activity;
            }
        }

    }
    @Override
    public void onActivityStopped(@NonNull Activity activity) {}
    @Override
    public void onActivityResumed(@NonNull Activity activity) {}
    @Override
    public void onActivityPaused(@NonNull Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // When the activity held as the shared context is destroyed, the localized application
        // context replaces it, so no destroyed activity stays referenced.
        if (context == activity) context = localizedContext;
    }

    /**
     * Check if Google play services is available.
     */
    public static boolean isGooglePlayServicesAvailable(final Context activity) {
        // Only ConnectionResult.SUCCESS counts as available; every other status, including ones
        // that would need an update, returns false.
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return status == ConnectionResult.SUCCESS;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is stored first so the PrefUtils and TextUtil calls below can
        // reach resources and preferences.
        context = getApplicationContext();
        Logs.logE("AppName before:" + context.getResources().getString(R.string.app_name));
        Locale defaultLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Logs.logE("lang before:" + defaultLocale.getLanguage());

        // The saved language code takes precedence over the first system locale, which is only the
        // default when nothing has been saved.
        String activeLanguage = PrefUtils.loadFromPrefs("defaultLimba", defaultLocale.getLanguage());
        Locale myLocale = new Locale(activeLanguage);

        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        // The context returned by TextUtil.setLocale becomes both the shared context and
        // localizedContext, the fallback used by onActivityDestroyed.
        context = TextUtil.setLocale(getApplicationContext(), activeLanguage);
        localizedContext = context;
        Logs.logE("lang after:"
                + context
                .getResources()
                .getConfiguration().getLocales().get(0)
                .getLanguage());
        // Locale of the application's own resources; the ad manager adds it to every analytics
        // event label.
        locale = getResources().getConfiguration().getLocales().get(0);
        Logs.logE("AppName AFTER change:" + context.getResources().getString(R.string.app_name));

        // Read the app version name.
        try {
            VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure in ad setup is logged so the lifecycle registration below still runs.
        try {
            startInitAds(this);

           if (BuyUtil.hasAdsVisible()) {
            // Create the app open ad manager only when ads may be shown.
            appOpenAdManager = new AppOpenAdManager();
            } else Logs.logMsg("Ads not visible. Bought NO ADS!");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration comes last, so activity callbacks and process ON_START events only arrive
        // once the locale, version and ad manager are set up.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void startInitAds(Context activity) {
        // Skips SDK initialization when Google Play services is unavailable; the completion
        // callback only logs each adapter's latency, state and description.
        if (isGooglePlayServicesAvailable(activity)) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, initializationStatus -> {
                Logs.logMsg("MobileAds initializationStatus:" + initializationStatus);
                // Iterate over the map to see the initialization status
                // for each adapter.
                for (String key : initializationStatus
                        .getAdapterStatusMap().keySet()) {
                    try {
                        // Each adapter entry is null-checked and wrapped in its own try so one bad
                        // entry does not stop logging the rest.
                        if (initializationStatus.getAdapterStatusMap().get(key) != null) {
                            Logs.logMsg("MobileAds initializationLatency:"
                                    + key
                                    + "   "
                                    + initializationStatus
                                    .getAdapterStatusMap().get(key).getLatency());
                            Logs.logMsg("MobileAds initializationState:"
                                    + initializationStatus
                                    .getAdapterStatusMap().get(key).getInitializationState());
                            Logs.logMsg("MobileAds initialization Description:"
                                    + initializationStatus
                                    .getAdapterStatusMap().get(key).getDescription());
                        } else {
                            Logs.logMsg("MobileAds initializationStatus: is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable(
            @NonNull final Activity activity,
            @NonNull OnShowAdCompleteListener onShowAdCompleteListener) {
        // When no ad manager exists, nothing happens and the listener is not called.
        if (appOpenAdManager != null) {
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
        }
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }


    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {

        private static final String LOG_TAG = "AppOpenAdManager";
        private final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        /**
         * A loaded ad waiting to be shown; it is cleared after it is dismissed or fails to show,
         * so each ad is shown at most once.
         */
        private AppOpenAd appOpenAd = null;
        /**
         * Set before a load starts and reset in both load callbacks and on a thrown exception; if
         * it stayed true, loadAd would return early forever.
         */
        private boolean isLoadingAd = false;
        /**
         * Read by onActivityStarted as well, so the ad activity is not recorded as the current
         * activity.
         */
        private boolean isShowingAd = false;

        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
        private long loadTime = 0;

        public AppOpenAdManager() {}

        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable(context)) {
                return;
            }
            // Requests a portrait app open ad only while ads are visible and a context exists; the
            // outcome arrives asynchronously in the callback below.
            if (context != null && BuyUtil.hasAdsVisible()) {
                Logs.pushClickedEvents("Rclm_AO",
                        "load_AO",
                        locale.toString() + "_",
                        Logs.getTimeFromInstall());

                isLoadingAd = true;
                AdRequest request = new AdRequest.Builder().build();
                try {
                    AppOpenAd.load(
                            context, AD_UNIT_ID, request,
                            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                            new AppOpenAd.AppOpenAdLoadCallback() {
                                @Override
                                public void onAdLoaded(AppOpenAd ad) {
                                    // Called when an app open ad has loaded.
                                    appOpenAd = ad;
                                    isLoadingAd = false;
                                    // The timestamp starts the four-hour freshness window checked
                                    // by isAdAvailable.
                                    loadTime = (new Date()).getTime();

                                    Logs.logMsg(LOG_TAG, "onAdLoaded.");
                                    Logs.pushClickedEvents("Rclm_AO",
                                            "loaded_AO",
                                            locale.toString() + "_",
                                            Logs.getTimeFromInstall());
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // Called when an app open ad has failed to load.
                                    isLoadingAd = false;
                                    Logs.logMsg(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                                    Logs.pushClickedEvents("Rclm_AO",
                                            "fail_AO",
                                            locale.toString() + "_"
                                                    + "err" + loadAdError.getMessage(),
                                            loadAdError + "_" + Logs.getTimeFromInstall());
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoadingAd = false;
                }
            }
        }

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable(Context context) {
            // An ad counts as available only if ads are still visible for this context, one is
            // cached, and it was loaded less than four hours ago.
            return BuyUtil.hasAdsVisible(context)
                    && appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Check if ad was loaded less than n hours ago.
         *
         * @param numHours the number of hours that should have passed before an ad is considered as expired
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // With 4 hours the limit is 14,400,000 ms; an ad loaded three hours ago differs by
            // 10,800,000 ms, so it is still fresh. A loadTime of 0 always makes it stale.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Show the ad if one is available and the activity is still usable.
         */
        private void showAdIfAvailable(Activity activity) {
            // The process ON_START path gives up without loading when there is no activity or it
            // is finishing.
            if (activity == null) {
                Logs.logMsg(LOG_TAG, "Activity is NULL.");
                return;
            } else if (activity.isFinishing()) {
                    Logs.logMsg(LOG_TAG, "The app is finishing or not in the foreground.");
                return;
            }

            // The listener sends a show event whenever the inner call completes, which includes
            // the case where no ad was ready and only a load was started.
            showAdIfAvailable(activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                            try {
                                Logs.pushClickedEvents("Rclm_AO",
                                        "show_AO",
                                        (locale == null ? "loc" : locale.toString())
                                                + "_show",
                                        "AOshow_" + Logs.getTimeFromInstall());
                            } catch (Exception e) {e.printStackTrace();}
                        }
                    });
        }

        /**
         * Show the ad if one isn't already showing, otherwise load a new one.
         */
        private void showAdIfAvailable(
                final Activity activity,
                @NonNull final OnShowAdCompleteListener onShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Logs.logMsg( LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // The activity becomes the shared context before any ad work starts.
            setAppContext(activity);
            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable(activity)) {
                Logs.logMsg( LOG_TAG, "The app open ad is not ready yet.");
                // The listener fires at once when no ad is ready, so the caller can continue
                // without waiting for the load started next.
                onShowAdCompleteListener.onShowAdComplete();
                try {
                    loadAd(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            Logs.logMsg( LOG_TAG, "Will show ad.");
            // Callbacks are attached before show so that dismissal or failure is seen; each clears
            // the ad, resets the showing flag, notifies the listener and preloads the next ad.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            Logs.logMsg(LOG_TAG, "onAdDismissedFullScreenContent.");
                            Logs.pushClickedEvents("Rclm_AO",
                                    "dism_AO",
                                    locale.toString()
                                            + "_dism",
                                    "AOdism_" + Logs.getTimeFromInstall());

                            onShowAdCompleteListener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            Logs.logMsg(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            Logs.pushClickedEvents("Rclm_AO",
                                    "fail_AO",
                                    locale.toString()
                                            + "_fail",
                                    "AOfail_" + Logs.getTimeFromInstall());

                            onShowAdCompleteListener.onShowAdComplete();
                            AppOpenAdManager.this.loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Logs.logMsg(LOG_TAG, "onAdShowedFullScreenContent.");
                            Logs.pushClickedEvents("Rclm_AO",
                                    "swFul_AO",
                                    locale.toString()
                                            + "_swFul",
                                    "swFul_" + Logs.getTimeFromInstall());
                        }
                    });
            // The flag is set before show, so a new ON_START that arrives while the ad is on
            // screen returns early instead of showing a second ad.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only the process-wide ON_START, sent when the app comes to the foreground, triggers an
        // ad over the last recorded MyActivity.
        if (Lifecycle.Event.ON_START.equals(event)) {
            if (currentActivity != null) {
                setAppContext(currentActivity);
                if (appOpenAdManager != null) {
                    appOpenAdManager.showAdIfAvailable(currentActivity);
                }
            }
        }
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * Static setter used by the ad manager and onStateChanged; it writes the same field the
     * lifecycle callbacks update.
     */
    public static void setAppContext(Context context) {
        MainApplication.context = context;
    }

    public static String getNamePackage() {
        return context.getPackageName();
    }
}
