/*
 * Base activity that wires up billing, push topics, remote config, full-screen mode and
 * interstitial ads, plus a "remove ads" purchase prompt. onCreate sets the static instance and
 * foreground flag, then adds the state fragment, connects billing, subscribes messaging topics and
 * initialises ad SDKs, and finally loads the first interstitial. showInterstitial shows a loaded
 * AdMob interstitial and falls back to a Unity interstitial when none is ready; its callbacks
 * reload the next ad and may open the purchase dialog. Much of the state lives in PrefUtils keys
 * rather than fields, so timers and load flags carry across instances and launches. onResume and
 * onPause toggle a static foreground flag that other code reads through isAppInForeground.
 */
package com.mitario.baseapp.drawer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.AppSettings;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import java.util.List;
import java.util.Locale;

/**
 * Subclasses inherit the ad, billing and config helpers; the protected constructor means only
 * subclasses or same-package code can create it.
 */
public class MyActivity extends FragmentActivity {

    /**
     * Intent extra key read in onCreate; when true, back presses send the user to the home screen
     * instead of finishing this activity.
     */
    public static final String ACT_AS_ROOT = "act_as_root";
    /**
     * Static, so it is shared by every instance; set true in onCreate and onResume, false in
     * onPause and onDestroy.
     */
    private static boolean appIsInForeground = false;
    /**
     * Created lazily by getBillingClient; onResume checks the raw field first so it never forces
     * creation there.
     */
    private BillingClient billingClient;
    /**
     * Captured in onCreate and used as a prefix in interstitial event logs, so the show callbacks
     * rely on onCreate having run first.
     */
    private Locale locale;
    private boolean actAsRootActivity;
    /**
     * Last instance to run onCreate, returned by getActivityOnScreen; with several instances alive
     * it can point to a different one than this.
     */
    private static MyActivity mActivity;
    protected MyActivity(){};

    public static boolean isAppInForeground() {
        return appIsInForeground;
    }

    /**
     * Holds the AdMob interstitial between a successful load and its dismissal; null means
     * loadInterstitial may start a new load.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Lazily obtained through getFirebaseRemoteConfig; updateRemoteConfigCache reads this field
     * directly inside its callback, after the getter has already filled it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String ACTIVITY_STATE_FRAGMENT = "activity_state";
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * result API requires. On denial it stores the time under NOTIF_LAST and asks again with
     * request code 48732, whose answer arrives in onRequestPermissionsResult.
     */
    public ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            Logs.logE("isGranted permission for POST_NOTIFICATIONS!!!!!!");
        } else {
            Logs.logE("User didn't Granted permission for POST_NOTIFICATIONS!!!!!!");
            PrefUtils.saveToPrefsLong("NOTIF_LAST", System.currentTimeMillis());
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 48732);
        }
    });

    /**
     * Shows the loaded interstitial and installs callbacks that log each stage with the current
     * screen name, record ad timestamps in prefs and load the next ad. With no ad loaded it starts
     * a load and tries a Unity interstitial instead.
     */
    public void showInterstitial() {
        if (mInterstitialAd != null) {
            String screenName;
            // The screen name comes from the state fragment; any failure there falls back to
            // "MY_ACT" so the event labels always get a value.
            try {
                screenName = getActivityStateFragment().getState();
            } catch (Exception e) {
                e.printStackTrace();
                screenName = "MY_ACT";
            }
            // Copied to a final local because the anonymous callback below can only capture
            // effectively final variables.
            final String finalScreenName = screenName;

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Logs.pushClickedEvents("Rclm_I", "adError_I", locale.toString() + "_", (finalScreenName + "_" + Logs.getTimeFromInstall()));
                    Logs.logE(" AdERROR:" + adError);
                    // An error code of 1 drops the held ad; otherwise the reference stays and the
                    // loadInterstitial call below just logs that an ad is already loaded.
                    if (adError.getCode() == 1) {
                        mInterstitialAd = null;
                    }
                    /* There was an error during the show phase, so we will try again. */
                    loadInterstitial();
                    if (AdsUtil.showUnityIntr(MyActivity.this, "ERROR_LOAD_AD", true)) {
                        Logs.logE(" Show ADS UNITY INTERSTITIAL ADMOB ERROR!" + adError);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // AdsLoadIntrst and AdsClick are stamped with the current time on show,
                    // dismiss and click, and AdsClick also on impression.
                    PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                    Logs.pushClickedEvents("Rclm_I", "onAdShowedFullScr_I", locale.toString() + "_", (finalScreenName + "_" + Logs.getTimeFromInstall()));
                    PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                    Logs.pushClickedEvents("Rclm_I", "onAdDismissedFullScr_I", locale.toString() + "_", (finalScreenName + "_" + Logs.getTimeFromInstall()));
                    PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    // Clearing the reference before loadInterstitial is what lets a new load
                    // start, since loadInterstitial skips while an ad is held.
                    mInterstitialAd = null;
                    loadInterstitial();
                    // After each dismissal the purchase prompt is considered;
                    // showDialogRemoveAdsWithTimer decides whether it actually appears.
                    showDialogRemoveAdsWithTimer();
                    super.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdImpression() {
                    Logs.pushClickedEvents("Rclm_I", "onAdImpression_I", locale.toString() + "_", (finalScreenName + "_" + Logs.getTimeFromInstall()));
                    PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    super.onAdImpression();
                }

                @Override
                public void onAdClicked() {
                    PrefUtils.saveToPrefsLong("AdsLoadIntrst", System.currentTimeMillis());
                    Logs.pushClickedEvents("Rclm_I", "onAdClicked_I", locale.toString() + "_", (finalScreenName + "_" + Logs.getTimeFromInstall()));
                    PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis());
                    loadInterstitial();
                    super.onAdClicked();
                }
            });

            // Shown on this instance; the callbacks above must be set before show so no event is
            // missed.
            mInterstitialAd.show(MyActivity.this);

        } else {
            loadInterstitial();
            Logs.logE(" mInterstitialAd is null.");

            if (AdsUtil.showUnityIntr(MyActivity.this, "ERROR_LOAD_AD", true)) {
                Logs.logE(" Show ADS UNITY INTERSTITIAL ADMOB ERROR! NOT INIT");
            }
        }

    }


    /**
     * Shows the purchase dialog at most once per calendar day, and only when the install is over
     * 24 hours old and the app start time is over two minutes old. Example: installed two days
     * ago, started five minutes ago, last shown yesterday, so all three checks pass, today is
     * stored and the dialog opens.
     */
    public void showDialogRemoveAdsWithTimer() {
        // A missing start time defaults to now, which fails the two-minute check; a missing
        // install time is -1, which passes the 24-hour check.
        long timerStart = PrefUtils.loadFromPrefsLong("app_start_time", System.currentTimeMillis());
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);
        // The default of 86,400,000 ms falls on a date that is never today, so a device that has
        // never shown the dialog is eligible.
        long isDialogShowToday = PrefUtils.loadFromPrefsLong("ADS_DIALOG_TIMER", 86400000L);
        Logs.logMsg("timerStart:" + timerStart + " installTime:" + installTime + " isDialogShowToday:" + isDialogShowToday);
        if (installTime < System.currentTimeMillis() - 24 * 60 * 60 * 1000
                && timerStart < System.currentTimeMillis() - 2 * 60 * 1000
                && !TimeUtil.getDateAsString(isDialogShowToday).equals(TimeUtil.getDateAsString(System.currentTimeMillis()))
        ) {
            // Stored before showing so that a second call on the same day fails the date check.
            PrefUtils.saveToPrefsLong("ADS_DIALOG_TIMER", System.currentTimeMillis());
            showDialogRemoveAds();
        } else if (MainApplication.isDebug()) {
            // In debug builds a failed check rewinds both timers, start time by three minutes and
            // last-shown by 48 hours, so the next call passes those checks.
            PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis() - 3 * 60 * 1000L);
            PrefUtils.saveToPrefsLong("ADS_DIALOG_TIMER", System.currentTimeMillis() - 48L * 60 * 60 * 1000);
        }

    }


    /**
     * Builds the promo dialog from dialog_msg_ads with a promo banner and buy/cancel buttons; both
     * buttons log an event tagged with the user country and device id.
     */
    public void showDialogRemoveAds() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyActivity.this);
        // The inflater comes from the static on-screen instance, while the builder uses this
        // instance.
        LayoutInflater inflater = (LayoutInflater) getActivityOnScreen().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_msg_ads, null);
        AdsUtil.addPromoBanner(MyActivity.this, dialogView, false);
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_msg);
        dialogMessage.setText(R.string.ads_dialog);

        dialogBuilder.setView(dialogView)
                .setCancelable(true)
                .setTitle(R.string.ads_ttl)
                .setPositiveButton(getString(R.string.buy), (dialog, id) -> {
                    Logs.pushClickedEvents("DLG", "Click_BUY",
                            "maDevAds",
                            "Y_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());

                    // Starts the purchase of the product whose id is the sku_ads_unl string
                    // resource.
                    BuyUtil.buyItem(MyActivity.this, getString(R.string.sku_ads_unl));
                    dialog.dismiss();

                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                    Logs.pushClickedEvents("DLG", "Click_N_BUY",
                            "maDevAds",
                            "N_" + PrefUtils.loadFromPrefs("COUNTRY_USER", Resources.getSystem().getConfiguration().locale.getCountry()) + "_" + MainApplication.getDeviceIdStr());
                    dialog.dismiss();
                });
        AlertDialog dialog = dialogBuilder.create();
        // Showing on a finishing activity would fail, so the dialog is built but shown only while
        // the drawer activity reports foreground and the screen instance is not finishing.
        if (DrawerFragmentActivity.isAppInForeground() && !getActivityOnScreen().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * True once onAdLoaded has stored an ad and until a dismissal or a load or show failure clears
     * it.
     */
    public boolean isAdsIsLoadedInterstitial() {
        return mInterstitialAd != null;
    }

    /**
     * Starts a single AdMob interstitial load, using the persisted START_LOAD_I_NEW flag to block
     * a second load while one is in flight. The flag is cleared in both load callbacks, so each
     * attempt ends with the flag false.
     */
    public void loadInterstitial() {
        // Because the flag lives in prefs rather than a field, it is shared by every instance of
        // this activity.
        boolean isStartLoad = PrefUtils.loadFromPrefsBoolean("START_LOAD_I_NEW", false);
        Logs.logMsg("isStartLoad:" + isStartLoad);
        if (!isStartLoad && !isAdsIsLoadedInterstitial()) {
            PrefUtils.saveToPrefsBoolean("START_LOAD_I_NEW", true);
            Logs.logMsg("LOAD_I_NEW_INTERST");
            // The ad unit id comes from AdsUtil.getAdsId with false as its flag.
            InterstitialAd.load(this, AdsUtil.getAdsId(this, false), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            PrefUtils.saveToPrefsBoolean("START_LOAD_I_NEW", false);
                            // The event value is whole days since install: 3.5 days elapsed gives
                            // "3"; a missing install time defaults to now and gives "0".
                            Logs.pushClickedEvents("RCLI_A", "Rclm_Load", "LOAD_I", "" + (System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("installTime", System.currentTimeMillis())) / (24L * 60 * 60 * 1000));

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Logs.pushClickedEvents("RCLI_A", "Rclm_fail", "Error_I", "ERROR_" + loadAdError);
                            PrefUtils.saveToPrefsBoolean("START_LOAD_I_NEW", false);
                            mInterstitialAd = null;
                            // A failed AdMob load immediately tries a Unity interstitial so a slot
                            // still gets an ad if one is available.
                            if (AdsUtil.showUnityIntr(MyActivity.this, "ERROR_LOAD_I_AD", true)) {
                                Logs.logE(" Show ADS UNITY INTERSTITIAL ADMOB ERROR: Fail to load");
                            }
                        }
                    });
        } else {
            Logs.logMsg("RCLI_A The ads Inter is already loaded.");
        }
    }


    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens,
     * and any exception is only printed.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getCurrentFocus() != null && imm != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static variant that needs only a view: it gets the input manager and window token from that
     * view, so it works from fragments or adapters.
     */
    public static void closeKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy getter; every remote-config call here goes through it except the activate call nested
     * in updateRemoteConfigCache.
     */
    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
        return mFirebaseRemoteConfig;
    }

    /**
     * Calls fetchAndActivate and, when new values were activated, stamps CONFIG_UPDATE and
     * CONFIG_TIME with now.
     */
    public void updateRemoteConfig() {
        try {
            // Continues only when MainApplication.isNetworkAvailable returns an empty or null
            // string.
            if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                return;
            }
            getFirebaseRemoteConfig().fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                // The Boolean result is true only when fetched values were newly
                                // activated; an unchanged config leaves both timestamps untouched.
                                boolean updated = task.getResult();
                                if (updated) {
                                    PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis());
                                    PrefUtils.saveToPrefsLong("CONFIG_TIME", System.currentTimeMillis());
                                }
                                Logs.logMsg("Fetch and activate succeeded. Config params updated: " + updated);
                                if (MainApplication.isDebug()) {
                                    Toast.makeText(MyActivity.this, "Fetch and activate succeeded. updated: " + updated,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Logs.logMsg("task is NOT Successful. Fetch failed!");
                                // A failed fetch stores a time 55 minutes in the past under
                                // CONFIG_UPDATE rather than now, leaving CONFIG_TIME as it was.
                                PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis() - 55 * 60 * 1000);
                                if (MainApplication.isDebug()) {
                                    Toast.makeText(MyActivity.this, "Fetch failed",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // A missing key defaults to now in this log line, so it never prints
                            // the epoch.
                            Logs.logMsg("CONFIG_UPDATE:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", System.currentTimeMillis())) + "\n" + "CONFIG_TIME:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_TIME", System.currentTimeMillis())));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches with the given cache age in seconds, then activates as a separate step; the listener
     * is called with null only after activation finishes, never when the fetch itself fails.
     */
    public void updateRemoteConfigCache(long cacheExpiration, Listeners.OnDataReceived listener) {
        try {

            getFirebaseRemoteConfig().fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Logs.logMsg("Fetch succeeded. ");
                        // Activation is chained inside the fetch callback because activating
                        // before the fetch completes would apply stale values.
                        mFirebaseRemoteConfig.activate()
                                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> task) {
                                        Logs.logMsg("Activated succeeded: " + (task.isSuccessful() && task.getResult()));
                                        // Timestamps are updated only when activation succeeded
                                        // and reported changed values, the same rule as in
                                        // updateRemoteConfig.
                                        if (task.isSuccessful() && task.getResult()) {
                                            PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis());
                                            PrefUtils.saveToPrefsLong("CONFIG_TIME", System.currentTimeMillis());
                                        } else if (task.getException() != null) {
                                            try {
                                                Logs.logMsg("Activated NOT succeeded: " + task.getException().getMessage());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (MainApplication.isDebug())
                                            Toast.makeText(MyActivity.this, "Fetch and activate succeeded. Activated:" + (task.isSuccessful() && task.getResult()),
                                                    Toast.LENGTH_SHORT).show();
                                        if (listener != null) {
                                            listener.onInfoUpdated(null);
                                        }
                                    }
                                });

                    } else {
                        Logs.logMsg("task is NOT Successful. Fetch failed!");
                        // Same 55-minute rewind as in updateRemoteConfig, so both fetch paths
                        // record failures the same way.
                        PrefUtils.saveToPrefsLong("CONFIG_UPDATE", System.currentTimeMillis() - 55 * 60 * 1000);
                        if (MainApplication.isDebug()) {
                            Toast.makeText(MyActivity.this, "Fetch failed",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    Logs.logMsg("CONFIG_UPDATE:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_UPDATE", System.currentTimeMillis())) + "\n" + "CONFIG_TIME:" + TimeUtil.getDateTimeAsString(PrefUtils.loadFromPrefsLong("CONFIG_TIME", System.currentTimeMillis())));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Order matters here: the static instance and foreground flag are set before
     * getActivityStateFragment, which adds the fragment only while the flag is true. locale is
     * read before loadInterstitial, whose show callbacks use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.logE("************** App start time: " + System.currentTimeMillis() + " ****************");
        mActivity = this;
        appIsInForeground = true;
        actAsRootActivity = getIntent().getBooleanExtra(ACT_AS_ROOT, false);
        // Passes this activity to MainApplication as its context, and below registers it as the
        // current activity.
        MainApplication.setAppContext(this);

        MainApplication application = (MainApplication) getApplication();
        application.setCurrentActivity(MyActivity.this);
        getActivityStateFragment();

        FirebaseApp.initializeApp(this);
        // Connects billing asynchronously; the product and purchase queries run only after setup
        // reports OK, and a disconnect is only logged.
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Logs.pushClickedEvents("INIT_INV", "INIT", "BILLING", "bilRes:" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    List<QueryProductDetailsParams.Product> productsInappList = BuyUtil.getProductListInapp(MyActivity.this);
                    // In-app and subscription products are queried separately, followed by a query
                    // of existing purchases.
                    BuyUtil.queryProducts(MyActivity.this, productsInappList, null);
                    List<QueryProductDetailsParams.Product> productsSubscrList = BuyUtil.getProductListSubscr(MyActivity.this);
                    BuyUtil.queryProducts(MyActivity.this, productsSubscrList, null);
                    BuyUtil.queryPurchases(MyActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logs.logMsg("onBillingServiceDisconnected");
            }
        });

        locale = getResources().getConfiguration().locale;
        String lng = locale.getLanguage();
        // Subscribes to a per-language topic such as "lng_en"; an empty language code skips it.
        if (lng != null && !lng.isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic("lng_" + lng);
        }

        FirebaseMessaging.getInstance().subscribeToTopic("FLV_prod_new");
        FirebaseMessaging.getInstance().subscribeToTopic("GT_2857ec97");
        FirebaseMessaging.getInstance().subscribeToTopic("v193");
        FirebaseMessaging.getInstance().subscribeToTopic("VN_5.16.193n");
        try {
            // Ad SDK setup runs only while ads are still visible for this user; the whole block
            // sits in a try so a failure here does not stop the rest of onCreate.
            if (BuyUtil.hasAdsVisible()) {
                AppSettings appSet = GetGamesResultsFromServers.getAppSettings();
                if (appSet != null && appSet.getAdsTimer() != null) {
                    // The ads timer from the server settings is cached under Adstimer only when
                    // settings and the value are both present.
                    PrefUtils.saveToPrefsLong("Adstimer", appSet.getAdsTimer());
                }
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Logs latency, state and description for each mediation adapter; a null
                        // status or an exception affects only that adapter's log lines.
                        for (String adapterClass : initializationStatus.getAdapterStatusMap().keySet()) {
                            try {
                                if (initializationStatus.getAdapterStatusMap().get(adapterClass) != null) {
                                    Logs.logMsg("MobileAds initializationLatency:" + adapterClass + "   " + initializationStatus.getAdapterStatusMap().get(adapterClass).getLatency());
                                    Logs.logMsg("MobileAds initializationState:" + initializationStatus.getAdapterStatusMap().get(adapterClass).getInitializationState());
                                    Logs.logMsg("MobileAds initialization Description:" + initializationStatus.getAdapterStatusMap().get(adapterClass).getDescription());
                                } else {
                                    Logs.logMsg("MobileAds initializationStatus: is null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // Runs regardless of ad visibility; loadUnityAds applies its own country and support
            // checks.
            loadUnityAds();

            Long timerStart = PrefUtils.loadFromPrefsLong("APP_CREATE_TIME", System.currentTimeMillis());
            Long minute = System.currentTimeMillis() - 30 * 1000L;
            Logs.logE("timerStart:" + timerStart + "    Now - minute:" + minute + "   DIF:" + (minute - timerStart));
            // The app-open ad is shown only when the previous onCreate ran more than 30 seconds
            // ago. Example: last create 40 s ago, so timerStart is earlier than now minus 30 s and
            // the ad is requested; a re-create 10 s later skips it.
            if (BuyUtil.hasAdsVisible() && timerStart < minute) {
                Logs.logE("SHOW AD START!!!!!!");
                application.showAdIfAvailable(MyActivity.this, new MainApplication.OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {
                    }
                });

            }
            // Stored after the check so the comparison above always uses the previous create time.
            PrefUtils.saveToPrefsLong("APP_CREATE_TIME", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
        FirebaseMessaging.getInstance().subscribeToTopic("all_nw");
        // The country lookup runs in debug, when no country is saved, or when the saved one is
        // over 7 days (604,800,000 ms) old.
        if (MainApplication.isDebug() || PrefUtils.loadFromPrefs("COUNTRY_USER", "").isEmpty() || System.currentTimeMillis() - PrefUtils.loadFromPrefsLong("COUNTRY_USERtime", 0L) > 7 * 24 * 60 * 60 * 1000) {
            GetGamesResultsFromServers.updateCountryAndSaveIt(new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                    try {
                        if (responseOrError != null && !TextUtils.isEmpty((String) responseOrError.getResponse())) {

                            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                            // Non-alphanumeric characters are stripped before the prefix is added:
                            // a response of "U.S.A." becomes "cntr_USA".
                            String topicCountry = "cntr_" + ((String) responseOrError.getResponse()).replaceAll("[^0-9a-zA-Z]", "");
                            Logs.logMsg("Subscribe to: " + topicCountry.toUpperCase());
                            // The refresh time is saved only when a non-empty country arrived, so
                            // an empty reply leads to another lookup on the next create.
                            PrefUtils.saveToPrefsLong("COUNTRY_USERtime", System.currentTimeMillis());

                            // Any topic beginning "cntr_USA" collapses to the single topic
                            // CNTR_USA; other countries subscribe to their upper-cased topic, for
                            // example "ru" becomes CNTR_RU.
                            if (topicCountry.startsWith("cntr_USA")) {
                                Logs.logMsg("Subsribe to:cntr_USA");
                                firebaseMessaging.subscribeToTopic("CNTR_USA");
                            } else {
                                firebaseMessaging.subscribeToTopic(topicCountry.toUpperCase());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
        }

        // The first interstitial load starts during creation so an ad can be ready by the first
        // showInterstitial call.
        loadInterstitial();

        this.makeFullScreen();

        // Remote config fetches use a minimum interval of 3600 seconds by default, while onResume
        // passes its own explicit cache age of 600 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        getFirebaseRemoteConfig().setConfigSettingsAsync(configSettings);

        // Subscribes to a topic made of "AP_" and the last eight characters of the literal;
        // Math.max keeps the start index at zero for shorter strings.
        FirebaseMessaging.getInstance().subscribeToTopic("AP_" + "com.example.lottogen".substring(Math.max("com.example.lottogen".length() - 8, 0)));
        Logs.logMsg("Test app:" + (12 / (PrefUtils.loadFromPrefsInt("test_app", 6))));

    }

    /**
     * Initialises Unity Ads and loads one placement, but only when the device is supported and the
     * server's rclm setting contains "ALL" or the user's country code.
     */
    public void loadUnityAds() {
        try {
            if (!UnityAds.isSupported()) {
                Logs.logMsg("UnityAds is NOT Supported!");
                return;
            }
            AppSettings appSet = GetGamesResultsFromServers.getAppSettings();
            // With no saved country the code "UZ" is used for the rclm match.
            String countryUnity = PrefUtils.loadFromPrefs("COUNTRY_USER", "UZ");

            if (appSet != null && !TextUtils.isEmpty(appSet.getRclm())
                    && (appSet.getRclm().toUpperCase().contains("ALL")
                    || appSet.getRclm().toUpperCase().contains(countryUnity.toUpperCase()))) {
                // Initialisation is done with the application context, so it is not tied to this
                // activity's lifetime.
                UnityAds.initialize(getApplicationContext(), getString(R.string.unity_app_id), false);

                // The placement is chosen by the app settings; the last argument is true when the
                // install is more than 7 days old, and a missing install time of -1 also gives
                // true.
                UnityAds.load(appSet.getAdsUnity(this, false ,
                        PrefUtils.loadFromPrefsLong("installTime", -1L) < System.currentTimeMillis() - (7L * 24 * 60 * 60 * 1000)), new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        Logs.logMsg("onUnityAdsAdLoaded:" + placementId);
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                        Logs.logMsg("onUnityAdsFailedToLoad s:" + s + "  unityAdsLoadError:" + unityAdsLoadError + " s1:" + s1);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily builds the single billing client for this instance, with pending purchases enabled
     * and purchase updates routed to the BuyUtil listener.
     */
    public BillingClient getBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(MyActivity.this)
                    .enablePendingPurchases()
                    .setListener(BuyUtil.getListenerInventory(this))
                    .build();
        }
        return billingClient;
    }

    /**
     * Turns on immersive full screen when the FULL_SCREEN pref is true, or, when unset, when the
     * app was installed within the last two hours. Once applied the pref is saved as true, so
     * later launches stay full screen.
     */
    public void makeFullScreen() {
        //Go to full screen - start
        final boolean isAppNew = PrefUtils.loadFromPrefsLong("installTime", -1L) > System.currentTimeMillis() - (2L * 60 * 60 * 1000);
        if (PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", isAppNew)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            // The listener puts the flags back whenever the status bar reappears, since some
            // system interactions clear these flags.
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-apply full screen once the status bar becomes visible again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
            //Go to full screen - end
            if (!PrefUtils.loadFromPrefsBoolean("FULL_SCREEN", false))
                PrefUtils.saveToPrefsBoolean("FULL_SCREEN", true);
        }
    }

    /**
     * Refreshes purchases only for an existing, ready client and logs either outcome, then
     * requests a remote-config fetch accepting cached values up to 600 seconds old.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appIsInForeground = true;
        if (billingClient != null && getBillingClient().isReady()) {
            Logs.logMsg("onResume: Billing queries");
            BuyUtil.queryPurchases(MyActivity.this);
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING ready", "bilRes ready");

        } else {
            Logs.pushClickedEvents("OnResume", "Blng", "BILLING not ready", "bilRes not ready");
        }
        this.updateRemoteConfigCache(600L, null);
    }


    /**
     * Logs every result; the 48732 branch answers the request made by the notification permission
     * launcher and only logs whether the first result was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logs.logE("onRequestPermissionsResult requestCode:" + requestCode);
        Logs.logMsg(permissions);
        for (int grantRes : grantResults) {
            Logs.logMsg("" + grantRes);
        }

        if (requestCode == 48732) {
            Logs.logE("onRequestPermissionsResult permission for POST_NOTIFICATIONS!!!!!!");

            // An empty result array, as when the request is cancelled, is treated as not granted.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logs.logE("Permission is granted. permission for POST_NOTIFICATIONS!!!!!!");
            } else {
                Logs.logE("Permission is NOT granted. permission for POST_NOTIFICATIONS!!!!!!");
            }
        }
    }

    /**
     * The foreground flag goes false on pause, so isAppInForeground reports foreground only
     * between onResume and onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        appIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appIsInForeground = false;
    }


    /**
     * Finds the headless state fragment by tag and adds it when absent, but only while in the
     * foreground. Outside the foreground it returns a new, unattached fragment instead of null, so
     * callers never get null back.
     */
    public InitialFragment getActivityStateFragment() {
        FragmentManager fm = getSupportFragmentManager();
        InitialFragment activityStateFragment = (InitialFragment) fm.findFragmentByTag(ACTIVITY_STATE_FRAGMENT);
        if (activityStateFragment == null && appIsInForeground) {
            activityStateFragment = new InitialFragment();
            // New fragment -- commit it
            fm.beginTransaction().add(activityStateFragment, ACTIVITY_STATE_FRAGMENT).commit();
            // Executing the pending add right away makes the fragment findable by tag on the next
            // call instead of adding a second one.
            fm.executePendingTransactions();
        }
        return activityStateFragment == null ? new InitialFragment() : activityStateFragment;
    }


    /**
     * The keyboard is closed first so it does not linger over the next screen.
     */
    @Override
    public void onBackPressed() {
        MyActivity.this.closeKeyboard();
        if (actAsRootActivity) {
            goToHomeScreen(MyActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Launches the home screen as a new task, leaving this activity's task in the background
     * rather than finishing it.
     */
    public static void goToHomeScreen(final FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Empty hook for subclasses to refresh their action bar.
     */
    protected void updateActionBar() {
    }


    /**
     * Returns the static instance from the latest onCreate rather than this, so it can differ when
     * more than one instance exists.
     */
    public MyActivity getActivityOnScreen() {
        return mActivity;
    }

}
