/*
 * Keeps the app's purchase entitlements and consumable counters in preferences, and drives the
 * Play Billing client to look up, buy, acknowledge and consume products. Each entitlement lives
 * under a key that is the SHA-256 hex of a product id, and its value is the hash of that id joined
 * with EXTRA and INAPP or SUBSC; the has/is methods rebuild that expected hash and compare it.
 * Purchases reach the store through queryPurchases and the inventory listener, which call
 * saveData, verifyPurchase or consumeItem, while resetData and resetDataSubs overwrite the values
 * with hashes that no longer match. Free trials read the PROMO_*, install-time and game-history
 * values instead, and createDeal with setOfferId writes the OFFER_* preferences for a timed
 * discounted offer.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class used for saving and retrieving the bought products and daily offers.
 */

public class BuyUtil {

    /**
     * Suffixes joined into every hashed value, so one product id hashes differently as a one-time
     * product (INAPP) or as a subscription (SUBSC); changing any of these three strings makes
     * every stored entitlement stop matching its expected hash.
     */
    public static final String INAPP = "hsgfklhkl";
    public static final String SUBSC = "bkkfgjgjh";
    public static final String EXTRA = "adevarat";

    private static final boolean allFeaturesOFF = false;


    /**
     * Overload for callers with no Context; uses the application context from MainApplication and
     * gives the same result as the Context version.
     */
    public static boolean hasAdsVisible() {
        return hasAdsVisible(MainApplication.getAppContext());
    }

    /**
     * Returns false when the stored ads-subscription value or the remove-ads-forever value equals
     * its expected hash; otherwise returns true unless the all-features subscription or
     * all-features-forever check passes.
     */
    public static boolean hasAdsVisible(Context context) {
        boolean hasAds;

        // The default handed to loadFromPrefs is the hash of a different string, with "n" after
        // the id, so a key that was never written compares as not bought rather than as owned.
        String adsHashYear = PrefUtils.loadFromPrefs(pixHash(context.getResources().getString(R.string.sku_ads_y)),
                pixHash(context.getResources().getString(R.string.sku_ads_y) + "n" + EXTRA + SUBSC));


        String removeAdsForever = PrefUtils.loadFromPrefs(pixHash(context.getResources().getString(R.string.sku_ads_unl)),
                pixHash(context.getResources().getString(R.string.sku_ads_unl) + "n" + EXTRA + INAPP));

        // The expected value is rebuilt from the resource id, EXTRA and SUBSC on every call; it
        // must match exactly what saveData writes for the ads subscription.
        if (adsHashYear.equals(pixHash(context.getResources().getString(R.string.sku_ads_y) + EXTRA + SUBSC))) {
            hasAds = false;
            UtilityFn.logMsg("Match YEAR subscription Ads");
        } else if (removeAdsForever.equals(pixHash(context.getResources().getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            hasAds = false;
            UtilityFn.logMsg("Match Ads remove forever");
        } else {
            hasAds = true;
            // Only reached when neither ads product matched; hasAllFeaturesForever is also true
            // during the first minute after install, so ads stay hidden for that minute.
            hasAds = hasAds && !hasAllSubscription() && !hasAllFeaturesForever();
        }

        return hasAds;
    }

    /**
     * Checks only the one-time remove-ads value. Unlike hasAdsVisible it ignores the ads
     * subscription and the all-features checks, and it returns true when the product is owned.
     */
    public static boolean hasAdsForeverBought() {
        boolean hasAds;
        String removeAdsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)),
                pixHash(TextUtil.getString(R.string.sku_ads_unl) + "n" + EXTRA + INAPP));

        if (removeAdsForever.equals(pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP))) {
            hasAds = true;
            UtilityFn.logMsg("Match Ads remove forever");
        } else {
            hasAds = false;
        }

        return hasAds;
    }

    /**
     * True only while PROMO_TYPE is ADS_OFF and PROMO_DATE equals today's dashed date string; any
     * other promo type or any other day gives false.
     */
    public static boolean isAdsOffDay() {
        boolean showAds = false;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        // When no PROMO_DATE is stored, the default is the date 30 days ago, which can never equal
        // today. 30*24*60*60*1000L is 2,592,000,000 ms, which is above the int maximum, so the
        // long factor is needed to avoid overflow.
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L)));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + today);
        //promo for today
        if (promoTypeAvailable.equals("ADS_OFF") && dayUnlimited != null && dayUnlimited.equals(today)) {
            showAds = true;
            UtilityFn.logMsg("Match select Ads OFF for today:" + today);
        }
        return showAds;
    }

    /**
     * A timed ADS_OFF promo counts while now is before PROMO_END_TIME. For example, an end time of
     * now plus 300,000 ms gives true. Otherwise the result falls back to the whole-day check in
     * isAdsOffDay.
     */
    public static boolean hasAdsOffTryFree() {
        boolean freeTry = true;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTimeLong = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);

        Long nowMs = System.currentTimeMillis();
        UtilityFn.logMsg("\nendTime:" + endTimeLong + " nowMs:" + nowMs);

        // A missing PROMO_END_TIME loads as 0, so nowMs < 0 is false and the method goes to the
        // day check.
        if (promoTypeAvailable.equals("ADS_OFF") && nowMs < endTimeLong) {
            freeTry = true;

            UtilityFn.logMsg("Match select Ads OFF for next:" + (endTimeLong - nowMs) + " minutes");
            if ((endTimeLong - nowMs) <= 0) {
                freeTry = false;
            }
        } else {
            //check if is only today
            freeTry = isAdsOffDay();
        }


        return freeTry;
    }


    /**
     * Builds a multi-line diagnostic string with one "id is value" line per tracked feature, then
     * the stored text of every purchase kept in MainApplication's purchase-id map.
     */
    public static String logAllFeatures() {
        String features = "";
        features = features + TextUtil.getString(R.string.sku_all_unl) + " is " + hasAllFeaturesForever() + "\n";
        features = features + TextUtil.getString(R.string.sku_all_y) + " is " + hasAllSubscription() + "\n";
        features = features + TextUtil.getString(R.string.sku_all_sub) + " is " + hasAllSubscription() + "\n";
        // The ads line prints the negated hasAdsVisible, so it reads true when ads are switched
        // off.
        features = features + TextUtil.getString(R.string.sku_ads_y) + " is " + !BuyUtil.hasAdsVisible() + "\n";
        features = features + TextUtil.getString(R.string.sku_magic_ten) + " is " + getMagicCurrentValue() + "\n";
        features = features + TextUtil.getString(R.string.sku_magic_unl) + " is " + BuyUtil.isMagicUnlimited() + "\n";
        features = features + TextUtil.getString(R.string.sku_fav_six) + " is " + BuyUtil.getFavExcCurrentValue() + "\n";
        features = features + TextUtil.getString(R.string.sku_stats_graf) + " is " + BuyUtil.hasStatsGraphUnlBought() + "\n";
        features = features + TextUtil.getString(R.string.sku_stats_sub) + " is " + BuyUtil.hasStatsEnabled() + "\n";

        // With an empty map the string ends in " NO PURCHASES" and the loop below adds nothing.
        if (MainApplication.getPrcsIds().size() < 1) {
            features = features + " NO PURCHASES";
        } else {
            features = features + "\nUSERS purchases: \n";
        }

        for (String sk : MainApplication.getPrcsIds().keySet()) {
            features = features + MainApplication.getPrcsIds().get(sk) + "\n";
        }

        return features;
    }


    /**
     * True when the all-features one-time product is stored as owned. Otherwise it is true only
     * for 60,000 ms after the recorded install time, or always true when no install time was ever
     * stored.
     */
    public static boolean hasAllFeaturesForever() {
        // without the purchase, all features are on only in the first minute after install
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)),
                pixHash(TextUtil.getString(R.string.sku_all_unl) + "n" + EXTRA + INAPP));
        // -1 marks an install time that was never recorded and sends the check into the final else
        // branch.
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);
        boolean hasAll = false;

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            hasAll = true;

            UtilityFn.logMsg("Match Ads remove forever");
        } else if (installTime > 0) {
            // Example: installTime 1,000 and now 50,000 give 61,000 > 50,000, so true; once now
            // passes 61,000 the result becomes false.
            hasAll = installTime + (60 * 1000) > System.currentTimeMillis();
        } else {
            hasAll = true;
        }
        return hasAll;
    }

    /**
     * Same owned check as hasAllFeaturesForever, without the install-time window, so it reports
     * only a real stored purchase.
     */
    public static boolean hasAllFeaturesForeverBought() {
        boolean hasAll = false;
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)),
                pixHash(TextUtil.getString(R.string.sku_all_unl) + "n" + EXTRA + INAPP));

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP))) {
            hasAll = true;

            UtilityFn.logMsg("Match Ads remove forever");
        }

        return hasAll;
    }

    /**
     * Reads the sku_all_y value. saveData writes that same value for sku_all_y, sku_all_5,
     * sku_all_sub and the retired ids, so this method covers all of them.
     */
    public static boolean hasAllSubscription() {
        boolean hasAll = false;
        String subscVisibleAll = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)),
                pixHash(TextUtil.getString(R.string.sku_all_y) + "n" + EXTRA + SUBSC));


        if (subscVisibleAll.equals(pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC))) {
            hasAll = true;

            UtilityFn.logMsg("Match YEAR subscription ALL");
        }
        return hasAll;
    }

    /**
     * Checks in order: the stats subscription, the stats-forever product, then a one-hour window
     * after the draw date of the first history entry, then an empty history, and last the
     * all-features checks.
     */
    public static boolean hasStatsEnabled() {
        boolean hasStats = false;
        // The history is read before the purchase checks and is only used in the final else
        // branch.
        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String subscVisible = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)),
                pixHash(TextUtil.getString(R.string.sku_stats_sub) + "n" + EXTRA + SUBSC));

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)),
                pixHash(TextUtil.getString(R.string.sku_stats_unl) + "n" + EXTRA + INAPP));


        if (subscVisible.equals(pixHash(TextUtil.getString(R.string.sku_stats_sub) + EXTRA + SUBSC))) {
            hasStats = true;
            UtilityFn.logMsg("Match YEAR subscription Stats");
        } else if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            hasStats = true;
            UtilityFn.logMsg("Match select all Stats forever");
        } else {

            if (list.size() > 0) {
                long mStart = list.get(0).getDrawDateLong();
                // 60 * 60000 is 3,600,000 ms. Example: a draw date 30 minutes old plus one hour is
                // still later than now, so the method returns true at once.
                if (mStart + (60 * 60000) > System.currentTimeMillis()) {
                    return true;
                }
            } else if (list.size() == 0) {
                // An empty game history turns stats on, so a user with no saved games always sees
                // them.
                return true;
            }

            hasStats = false;
            // hasStats is false here, so the result depends only on the two all-features checks.
            hasStats = hasStats || hasAllSubscription() || hasAllFeaturesForever();
        }

        return hasStats;
    }

    /**
     * Reports only the stored stats-forever purchase, with no subscription, trial or all-features
     * fallback; the history list it loads takes no part in the result.
     */
    public static boolean hasStatsUnlBought() {
        boolean hasStats = false;
        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)),
                pixHash(TextUtil.getString(R.string.sku_stats_unl) + "n" + EXTRA + INAPP));

        if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP))) {
            hasStats = true;
            UtilityFn.logMsg("Match select all Stats forever");
        }

        return hasStats;
    }

    /**
     * Reports only the stored stats-graph one-time purchase.
     */
    public static boolean hasStatsGraphUnlBought() {
        boolean hasStats = false;
        DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)),
                pixHash(TextUtil.getString(R.string.sku_stats_graf) + "n" + EXTRA + INAPP));

        if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP))) {
            hasStats = true;
            UtilityFn.logMsg("Match select all Stats forever");
        }

        return hasStats;
    }

    /**
     * Reports only the stored results-graph one-time purchase; unlike the other checks it does not
     * read the game history.
     */
    public static boolean hasResultsGraphUnlBought() {
        boolean hasStats = false;

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)),
                pixHash(TextUtil.getString(R.string.sku_res_graf) + "n" + EXTRA + INAPP));

        if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP))) {
            hasStats = true;
            UtilityFn.logMsg("Match select all Stats forever");
        }

        return hasStats;
    }


    /**
     * True for a MULTI_STATS promo dated today; otherwise defers to MainApplication.isFirstDay(),
     * so the first day also counts as a stats day.
     */
    public static boolean isStatsDay() {
        boolean showAds = false;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        // The 30-days-ago default keeps a missing PROMO_DATE from ever matching today.
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L)));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + today);

        //promo for today
        if (promoTypeAvailable.equals("MULTI_STATS") && dayUnlimited != null && dayUnlimited.equals(today)) {
            showAds = true;
            UtilityFn.logMsg("Match select Multi stats for today:" + today);
        } else {
            showAds = MainApplication.isFirstDay();
        }

        return showAds;
    }

    /**
     * Timed MULTI_STATS promo while now is before PROMO_END_TIME; otherwise isStatsDay decides,
     * which also covers the first day.
     */
    public static boolean hasStatsTryFree() {
        boolean freeTry = true;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTimeLong = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);

        Long nowMs = System.currentTimeMillis();
        Logs.logMsg("\nendTime:" + endTimeLong + " nowMs:" + nowMs);

        if (promoTypeAvailable.equals("MULTI_STATS") && nowMs < endTimeLong) {
            freeTry = true;

            Logs.logMsg("Match select Multi Stats for next:" + ((endTimeLong - nowMs)) + " minutes");
            if ((endTimeLong - nowMs) <= 0) {
                freeTry = false;
            }
        } else {
            //check if is only today
            freeTry = isStatsDay();
        }


        return freeTry;
    }

    /**
     * Same order as hasStatsEnabled, but the one-time product checked is the stats graph rather
     * than stats forever; the stats subscription unlocks both.
     */
    public static boolean hasStatsGraphicEnabled() {
        boolean hasStats = false;
        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String subscVisible = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)),
                pixHash(TextUtil.getString(R.string.sku_stats_sub) + "n" + EXTRA + SUBSC));

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)),
                pixHash(TextUtil.getString(R.string.sku_stats_graf) + "n" + EXTRA + INAPP));


        if (subscVisible.equals(pixHash(TextUtil.getString(R.string.sku_stats_sub) + EXTRA + SUBSC))) {
            hasStats = true;
            UtilityFn.logMsg("Match YEAR subscription Stats");
        } else if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature All Stats Graph forever");
            hasStats = true;
        } else {
            if (list.size() > 0) {
                long mStart = list.get(0).getDrawDateLong();
                // Same one-hour window, 3,600,000 ms after the draw date of the first history
                // entry.
                if (mStart + (60 * 60000) > System.currentTimeMillis()) {
                    return true;
                }
            } else if (list.size() == 0) {
                return true;
            }

            hasStats = false;
            hasStats = hasStats || hasAllSubscription() || hasAllFeaturesForever();
        }

        return hasStats;
    }


    /**
     * Uses its own MULTI_STATS_GRAPH end time instead of PROMO_TYPE and PROMO_END_TIME, so this
     * trial runs independently of the promo type; after it ends, isStatsDay decides.
     */
    public static boolean hasStatsGraphTryFree() {
        boolean freeTry = true;
        Long endTimeLong = PrefUtils.loadFromPrefsLong("MULTI_STATS_GRAPH", 0L);

        Long nowMs = System.currentTimeMillis();
        Logs.logMsg("hasStatsGraphTryFree - endTime:" + endTimeLong + " nowMs:" + nowMs);

        if (nowMs < endTimeLong) {
            freeTry = true;

            // Dividing the millisecond gap by 60000F gives minutes for the log; for example,
            // 90,000 ms logs 1.5.
            Logs.logMsg("Match select Stats Graph for next:" + ((float) (endTimeLong - nowMs) / 60000F) + " minutes");
            if ((endTimeLong - nowMs) <= 0) {
                freeTry = false;
            }
        } else {
            //check if is only today
            freeTry = isStatsDay();
        }

        return freeTry;
    }


    /**
     * Same pattern with the RESULTS_GRAPH end time; once it has passed, the stats-day check (promo
     * or first day) still decides.
     */
    public static boolean hasResultsGraphTryFree() {
        boolean freeTry = true;
        Long endTimeLong = PrefUtils.loadFromPrefsLong("RESULTS_GRAPH", 0L);

        Long nowMs = System.currentTimeMillis();
        Logs.logMsg("hasStatsGraphTryFree - endTime:" + endTimeLong + " nowMs:" + nowMs);

        if (nowMs < endTimeLong) {
            freeTry = true;

            Logs.logMsg("Match select Stats Graph for next:" + ((float) (endTimeLong - nowMs) / 60000F) + " minutes");
            if ((endTimeLong - nowMs) <= 0) {
                freeTry = false;
            }
        } else {
            //check if is only today
            freeTry = isStatsDay();
        }

        return freeTry;
    }

    /**
     * Milliseconds left on the results-graph trial. The value is negative once the trial has
     * ended, and about minus the current time when the key was never written, because the default
     * end is 0.
     */
    public static long getResultsGraphTimeLeft() {
        Long endTimeLong = PrefUtils.loadFromPrefsLong("RESULTS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();
        Logs.logMsg("getResultsGraphTimeLeft - endTime:" + endTimeLong + " nowMs:" + nowMs);
        return (endTimeLong - nowMs);
    }

    /**
     * Same calculation for the MULTI_STATS_GRAPH end time, with the same negative results when the
     * trial has expired or was never set.
     */
    public static long getStatsGraphTimeLeft() {
        Long endTimeLong = PrefUtils.loadFromPrefsLong("MULTI_STATS_GRAPH", 0L);
        Long nowMs = System.currentTimeMillis();
        Logs.logMsg("getStatsGraphTimeLeft - endTime:" + endTimeLong + " nowMs:" + nowMs);
        return (endTimeLong - nowMs);
    }

    /**
     * True while now is within 3,600,000 ms of the stored install time. With no stored time the
     * default -1 gives 3,599,999, which is never later than now, so the result is false.
     */
    public static boolean isFirstHourFromInstall() {
        boolean firstHour = false;
        long installTime = PrefUtils.loadFromPrefsLong("installTime", -1L);

        firstHour = installTime + (3600000L) > System.currentTimeMillis();
        return firstHour;
    }


    /**
     * The first hour after install returns true before any database or preference read. After that
     * the order is the bought product, then the one-hour history window or an empty history, then
     * the all-features checks.
     */
    public static boolean hasResultsGraphicEnabled() {
        boolean hasStats = false;

        boolean firstHour = isFirstHourFromInstall();

        if (firstHour) {
            return true;
        }

        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String statsForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)),
                pixHash(TextUtil.getString(R.string.sku_res_graf) + "n" + EXTRA + INAPP));

        if (statsForever.equals(pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature Results Graph forever");
            hasStats = true;
            return true;
        } else {
            if (list.size() > 0) {
                long mStart = list.get(0).getDrawDateLong();
                if (mStart + (60 * 60000) > System.currentTimeMillis()) {
                    Logs.logMsg("Results Graphic match the first hour!");
                    return true;
                }
            } else if (list.size() == 0) {
                return true;
            }

            hasStats = false;
            hasStats = hasStats || hasAllSubscription() || hasAllFeaturesForever();
        }

        return hasStats;
    }


    /**
     * True when ever-matched is stored as bought, and also during the one-hour history window, on
     * an empty history, on the first day, or under the all-features checks.
     */
    public static boolean hasEverMatchedBought() {
        boolean hasEverMatched = false;
        ArrayList<GamesResultsNY> list = DbOpenHelper.getGamesHistoryFromDB(null, -1L, 1, false);

        String everForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)),
                pixHash(TextUtil.getString(R.string.sku_ever_matched) + "n" + EXTRA + INAPP));

        if (everForever.equals(pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Is feature Ever Matched forever");
            hasEverMatched = true;
            return true;
        } else {
            if (list.size() > 0) {
                long mStart = list.get(0).getDrawDateLong();
                if (mStart + (60 * 60000) > System.currentTimeMillis()) {
                    return true;
                }
            } else if (list.size() == 0) {
                return true;
            }

            hasEverMatched = false;
            hasEverMatched = hasEverMatched || MainApplication.isFirstDay() || hasAllSubscription() || hasAllFeaturesForever();
        }

        return hasEverMatched;
    }

    /**
     * Returns the remaining count, which is stored only as the hash of sku_ever_match_val plus the
     * count plus INAPP, so the count is found by trying 0 to 149 in turn. When nothing is stored
     * it saves 5 and returns 25; the next read then finds 5.
     */
    public static int getEverMatchedValue() {
        int current = 25;
        String everCurrent = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_ever_match_val)), "");
        if (everCurrent.length() < 1) {
            current = 5;
            saveEverMatchUse(5);
            return 5 * 5;
        } else {
            // Each pass hashes two candidates, one with the sku_ever_match_val prefix and one with
            // the sku_fav_unl prefix, so a full miss costs 300 SHA-256 runs and ends with 25; a
            // count above 149 can never be found.
            for (int i = 0; i < 150; i++) {
                if (everCurrent.equals(pixHash(TextUtil.getString(R.string.sku_ever_match_val) + i + INAPP)) ||
                        everCurrent.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + i + INAPP))) {
                    current = i;
                    break;
                } else {
                    current = 25;
                }
            }
        }
        return current;
    }

    /**
     * Reads the count and then writes one less. Example: stored 5 becomes 4. On the very first
     * call the read stores 5 but returns 25, so 24 is written.
     */
    public static void useOneEverMatchUse() {
        int everNew = getEverMatchedValue() - 1;
        saveEverMatchUse(everNew);
    }

    /**
     * Negative counts are clamped to 0, so repeated use at zero stays at 0 instead of writing a
     * negative hash that the 0 to 149 scan would never find.
     */
    public static void saveEverMatchUse(int count) {
        if (count < 0) {
            count = 0;
        }
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_match_val)), (pixHash(TextUtil.getString(R.string.sku_ever_match_val) + count + INAPP)));
    }

    /**
     * Returns 99 when the unlimited marker (sku_fav_unl plus "99") is stored under either the
     * sku_fav_unl key or the sku_fav_six key; otherwise returns the current count, raised to 99 by
     * either all-features check.
     */
    public static int getSizeFavExcl() {
        boolean hasAll = false;
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_fav_unl)),
                pixHash(TextUtil.getString(R.string.sku_fav_unl) + "n" + EXTRA + INAPP));

        // saveData writes the unlimited marker under the sku_fav_six key, which is why both keys
        // are read here.
        String removeAllFavAltern = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)),
                pixHash(TextUtil.getString(R.string.sku_fav_six) + "0" + INAPP));

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)) ||
                removeAllFavAltern.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP))) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return 99;
        } else {
            int current = getFavExcCurrentValue();
            return hasAllSubscription() || hasAllFeaturesForever() ? 99 : current;
        }
    }

    /**
     * Checks the sku_fav_unl key first, then treats a count above 98 as full. Example: the
     * unlimited marker stored under sku_fav_six makes getFavExcCurrentValue find 99 in its scan,
     * so this returns true.
     */
    public static boolean hasFavExclFullBought() {
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_fav_unl)),
                pixHash(TextUtil.getString(R.string.sku_fav_unl) + "n" + EXTRA + INAPP));

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP))) {
            UtilityFn.logMsg("Match select all Fav Excl forever");
            return true;
        } else {
            int current = getFavExcCurrentValue();
            //lock after 99
            boolean hasFavAll = current > 98;

            return hasFavAll || hasAllSubscription() || hasAllFeaturesForever();
        }
    }

    /**
     * The default token uses "ne" instead of "n" but has the same purpose: a missing key never
     * equals the owned hash. Without the purchase, the all-features checks decide.
     */
    public static boolean isMagicUnlimited() {
        boolean hasUnl = false;
        String unlimitedToken = pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP);
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), unlimitedToken);

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            hasUnl = true;
        } else {
            hasUnl = hasUnl || hasAllSubscription() || hasAllFeaturesForever();
        }

        return hasUnl;
    }


    /**
     * Reports only the stored unlimited magic-wand purchase, without the all-features fallback.
     */
    public static boolean isMagicUnlimitedBought() {
        boolean hasUnl = false;
        String unlimitedToken = pixHash(TextUtil.getString(R.string.sku_magic_unl) + "ne" + EXTRA + INAPP);
        String removeAllForever = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), unlimitedToken);

        if (removeAllForever.equals(pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP))) {
            UtilityFn.logMsg("Match select Magic Wands forever");
            hasUnl = true;
        }

        return hasUnl;
    }


    /**
     * True for a MAGIC_WAND promo dated today, otherwise on the first day as reported by
     * MainApplication.
     */
    public static boolean isMagicDay() {
        boolean showAds = false;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        String dayUnlimited = PrefUtils.loadFromPrefs("PROMO_DATE", TimeUtil.getDateAsStringDashes(System.currentTimeMillis() - (30 * 24 * 60 * 60 * 1000L)));
        String today = TimeUtil.getDateAsStringDashes(System.currentTimeMillis());
        UtilityFn.logMsg("\ndayUnlimited:" + dayUnlimited + " today:" + today);

        //promo for today
        if (promoTypeAvailable.equals("MAGIC_WAND") && dayUnlimited != null && dayUnlimited.equals(today)) {
            showAds = true;
            UtilityFn.logMsg("Match select Magic Wands for today:" + today);
        } else {
            showAds = MainApplication.isFirstDay();
        }

        return showAds;
    }

    /**
     * Timed MAGIC_WAND promo while now is before PROMO_END_TIME; otherwise the promo-day or
     * first-day check in isMagicDay decides.
     */
    public static boolean isMagicFreeTry() {
        boolean freeTry = true;
        String promoTypeAvailable = PrefUtils.loadFromPrefs("PROMO_TYPE", "");
        Long endTimeLong = PrefUtils.loadFromPrefsLong("PROMO_END_TIME", 0L);

        Long nowMs = System.currentTimeMillis();
        UtilityFn.logMsg("\nendTime:" + endTimeLong + " nowMs:" + nowMs);

        if (promoTypeAvailable.equals("MAGIC_WAND") && nowMs < endTimeLong) {
            freeTry = true;

            UtilityFn.logMsg("Match select Magic Wands for next:" + ((endTimeLong - nowMs)) + " minutes");
            if ((endTimeLong - nowMs) <= 0) {
                freeTry = false;
            }
        } else {
            freeTry = isMagicDay();
        }


        return freeTry;
    }


    /**
     * Caps the count at 99 and writes only the hashed value, not the plain int, so
     * getFavExcCurrentValue finds it by scanning unless the stored int happens to equal it.
     * Example: saveFav(120) stores 99.
     */
    public static void saveFav(int count) {
        if (count > 99) {
            count = 99;
        }
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), (pixHash(TextUtil.getString(R.string.sku_fav_six) + count + INAPP)));
    }

    /**
     * Clamps at 0 and writes both the hash and the plain int under the same resource id, which
     * lets getMagicCurrentValue take its fast path without a scan.
     */
    public static void saveMagicUse(int count) {
        if (count < 0) {
            count = 0;
        }
        PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)),
                (pixHash(TextUtil.getString(R.string.sku_magic_ten) + count + INAPP)));

        PrefUtils.saveToPrefsInt(TextUtil.getString(R.string.sku_magic_ten), count);
    }


    /**
     * SHA-256 of the string, as lowercase hex; this is used both for preference keys and for their
     * values.
     */
    public static String pixHash(String tt) {
        byte[] as = hash(tt);
        return bin2hex(as);
    }

    /**
     * BigInteger(1, data) reads the bytes as a positive number, and a width of twice the byte
     * count zero-pads the output. Example: a 32-byte digest is formatted with "%064x", so a digest
     * with a leading zero byte still gives 64 characters.
     */
    public static String bin2hex(byte[] data) {
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }

    /**
     * getBytes uses the platform default charset, so a stored hash only matches when it is rebuilt
     * from the same characters under that same charset.
     */
    private static byte[] hash(String tt) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reset clears any earlier input so that the digest covers only tt.
        digester.reset();
        byte[] bytes = tt.getBytes();
        return digester.digest(bytes);
    }


    /**
     * Trims the string and returns null for null or blank input. Example: "  ab " becomes "ab",
     * and "   " becomes null.
     */
    public static String getCanonicalString(String str) {
        if (str == null) {
            return null;
        }

        str = str.trim();
        if (str.length() == 0) {
            return null;
        }

        return str;
    }

    /**
     * True for any string that still has characters after trimming.
     */
    public static boolean isValidString(String str) {
        return (getCanonicalString(str) != null);
    }

    /**
     * Returns the favourites-exclusion count, which defaults to 7. The fast path compares the
     * stored hash with the plain int stored beside it, under both the sku_fav_six and sku_fav_unl
     * prefixes; otherwise it scans 0 to 149 and falls back to 7.
     */
    public static int getFavExcCurrentValue() {
        int favExc = 0;
        int favExcNew = 7;
        String favExcCur = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), "");
        favExc = PrefUtils.loadFromPrefsInt(TextUtil.getString(R.string.sku_fav_six), 0);

        // Nothing stored gives the starting count of 7.
        if (favExcCur.length() < 1) {
            favExcNew = 7;
        } else if (favExcCur.equals(pixHash(TextUtil.getString(R.string.sku_fav_six) + favExc + INAPP)) ||
                favExcCur.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + favExc + INAPP))) {
            favExcNew = favExc;
        } else {
            // The plain int can differ from the hash, for example after saveFav, which writes only
            // the hash, or after saveData writes the unlimited marker; the scan then recovers the
            // count, such as 99 for that marker.
            for (int i = 0; i < 150; i++) {
                if (favExcCur.equals(pixHash(TextUtil.getString(R.string.sku_fav_six) + i + INAPP)) ||
                        favExcCur.equals(pixHash(TextUtil.getString(R.string.sku_fav_unl) + i + INAPP))) {
                    favExcNew = i;
                    break;
                } else {
                    favExcNew = 7;
                }
            }
        }

        return favExcNew;
    }

    /**
     * Magic-wand count with a default of 50. The fast path uses the plain int that saveMagicUse
     * and saveData store; otherwise it scans 0 to 1500 inclusive, up to 1,501 hashes, and a count
     * above 1500 reads back as 50.
     */
    public static int getMagicCurrentValue() {
        int magic = PrefUtils.loadFromPrefsInt(TextUtil.getString(R.string.sku_magic_ten), 0);

        int magicNew = 50;
        String magicCur = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)), "");
        if (magicCur.length() < 1) {
            magicNew = 50;
        } else if (magicCur.equals(pixHash(TextUtil.getString(R.string.sku_magic_ten) + magic + INAPP))) {
            magicNew = magic;
        } else {
            for (int i = 0; i <= 1500; i++) {
                if (magicCur.equals(pixHash(TextUtil.getString(R.string.sku_magic_ten) + i + INAPP))) {
                    magicNew = i;
                    break;
                } else {
                    magicNew = 50;
                }
            }
        }

        return magicNew;
    }


    /**
     * Handles a single purchase. A PURCHASED one is logged with the hours since purchase; an
     * acknowledged one is saved at once, and any other goes to verifyPurchase, which saves only
     * after acknowledgement.
     */
    public static void saveData(MyActivity myActivity, Purchase purchase) {
        if (purchase != null) {
            long delay = (System.currentTimeMillis() - purchase.getPurchaseTime());
            // Integer division by 3,600,000 gives whole hours; for example, 7,200,000 ms since
            // purchase logs "2h".
            long delayH = delay / 3600000;
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                try {

                    Logs.pushClickedEvents("OWNED", purchase.toString(), "SV_itm:" + Arrays.toString(purchase.getProducts().toArray()),
                            "SaVe_PURCH:" + Arrays.toString(purchase.getProducts().toArray()) + "_" + delayH + "h");
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
            if (purchase.isAcknowledged()) {
                Logs.logMsg("isAck sku size:" + (purchase.getProducts() == null ? " empty" : purchase.getProducts().size()));

                for (String sku : purchase.getProducts()) {
                    Logs.pushClickedEvents("OWNED", sku, "SV_itm:" + sku, "SV_sk:" + sku + "_" + delayH + "h");
                }
                saveData(purchase.getProducts(), purchase.getPurchaseTime());
            } else {

                // verifyPurchase only acts on PURCHASED purchases, so a pending, unacknowledged
                // purchase is not saved here.
                verifyPurchase(myActivity, purchase);
            }
        } else {
            UtilityFn.logE("purchase is null");
        }
    }


    /**
     * Maps each product id to its entitlement key. Discounted and alternative ids write the base
     * product's key, because the check methods know only base ids. Consumables add to their
     * counts, and ids that match no branch are ignored.
     */
    public static void saveData(List<String> skusInApp, Long purchaseTime) {

        if (skusInApp == null || skusInApp.size() < 1) {
            Logs.logMsg("no SKU to SAVE.");
            return;
        }

        for (String sku : skusInApp) {
            if (sku.equals(TextUtil.getString(R.string.sku_ads_y))) {
                // Subscriptions also store the purchase time under the hashed key plus SUBSC,
                // which checkPurchaseData reads later for the ads subscription.
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), (pixHash(sku + EXTRA + SUBSC)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_ads_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_1)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), (pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_fav_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_80))) {
                // Unlimited favourites write the sku_fav_unl "99" marker into the sku_fav_six key,
                // so getFavExcCurrentValue reports 99.
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), (pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_fav_six))) {
                // Each purchase adds 7. Example: a current count of 7 stores the hash of
                // sku_fav_six plus "14" plus INAPP, and the int 14.
                int current = getFavExcCurrentValue();
                int intAdded = current + 7;

                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), (pixHash(sku + intAdded + INAPP)));
                PrefUtils.saveToPrefsInt(TextUtil.getString(R.string.sku_fav_six), intAdded);
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), (pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), (pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_res_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), (pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_ever_matched)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), (pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), (pixHash(sku + EXTRA + SUBSC)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_magic_ten))) {
                int current = getMagicCurrentValue();
                // Each purchase adds 20. Example: the default 50 becomes 70, stored both as a hash
                // and as the plain int.
                int intAdded = current + 20;

                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)), (pixHash(sku + intAdded + INAPP)));
                PrefUtils.saveToPrefsInt(TextUtil.getString(R.string.sku_magic_ten), intAdded);
            } else if (sku.equals(TextUtil.getString(R.string.sku_magic_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_80))) {
                String magicUnlUN = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), magicUnlUN);
            } else if (sku.equals(TextUtil.getString(R.string.sku_all_y)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_5)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_sub)) ||
                    TextUtil.getString(R.string.sku_retired).contains(sku)) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), (pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_all_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_400)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_100)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_20)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_10)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), (pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP)));
            }
        }
    }

    /**
     * Returns true only for the ads subscription, and only when its stored time equals
     * purchaseTime or its stored value already matches. For every other known id it writes the
     * same values as saveData, consumable counts included, and the method ends with false.
     */
    public static boolean checkPurchaseData(List<String> skusInApp, Long purchaseTime) {
        if (skusInApp == null || skusInApp.size() < 1) {
            Logs.logMsg("no SKU to check.");
            return false;
        }

        for (String sku : skusInApp) {
            if (sku.equals(TextUtil.getString(R.string.sku_ads_y))) {
                long adsYTime = PrefUtils.loadFromPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, 0L);
                String adsPrefsExist = PrefUtils.loadFromPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), "");
                // The double negation reduces to adsYTime == purchaseTime || stored value matches,
                // so the result is false only when both differ. Returning here skips any ids that
                // come later in the list.
                return !(!(adsYTime == purchaseTime) && !adsPrefsExist.equals((pixHash(sku + EXTRA + SUBSC))));
            } else if (sku.equals(TextUtil.getString(R.string.sku_ads_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_1)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ads_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), (pixHash(TextUtil.getString(R.string.sku_ads_unl) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_fav_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_fav_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), (pixHash(TextUtil.getString(R.string.sku_fav_unl) + "99" + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_fav_six))) {
                int current = getFavExcCurrentValue();
                // Each call that reaches this branch adds 7 again, as saveData does.
                int intAdded = current + 7;

                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_six)), (pixHash(sku + intAdded + INAPP)));
                PrefUtils.saveToPrefsInt(TextUtil.getString(R.string.sku_fav_six), intAdded);
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), (pixHash(TextUtil.getString(R.string.sku_stats_unl) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_stats_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), (pixHash(TextUtil.getString(R.string.sku_stats_graf) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_res_graf)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_res_graf_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), (pixHash(TextUtil.getString(R.string.sku_res_graf) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_ever_matched)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_ever_matched_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), (pixHash(TextUtil.getString(R.string.sku_ever_matched) + EXTRA + INAPP)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_stats_sub))) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), (pixHash(sku + EXTRA + SUBSC)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_magic_ten))) {
                int current = getMagicCurrentValue();
                int intAdded = current + 20;

                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_ten)), (pixHash(sku + intAdded + INAPP)));
                PrefUtils.saveToPrefsInt(TextUtil.getString(R.string.sku_magic_ten), intAdded);
            } else if (sku.equals(TextUtil.getString(R.string.sku_magic_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_magic_unl_80))) {
                String magicUnlUN = pixHash(TextUtil.getString(R.string.sku_magic_unl) + EXTRA + INAPP);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), magicUnlUN);
            } else if (sku.equals(TextUtil.getString(R.string.sku_all_y)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_5)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_sub)) ||
                    TextUtil.getString(R.string.sku_retired).contains(sku)) {
                PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, purchaseTime);
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), (pixHash(TextUtil.getString(R.string.sku_all_y) + EXTRA + SUBSC)));
            } else if (sku.equals(TextUtil.getString(R.string.sku_all_unl)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_400)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_100)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_50)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_20)) ||
                    sku.equals(TextUtil.getString(R.string.sku_give_10)) ||
                    sku.equals(TextUtil.getString(R.string.sku_all_unl_80))) {
                PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), (pixHash(TextUtil.getString(R.string.sku_all_unl) + EXTRA + INAPP)));
            }
        }

        return false;
    }

    /**
     * Overwrites one-time entitlements with a hash that includes "n" (or "0" for favourites),
     * which no check accepts. allSKU resets them all; otherwise only the key whose base id equals
     * remSKU is reset. Consumable counts and the sku_fav_six key are left as they are.
     */
    public static void resetData(String remSKU, boolean allSKU) {


        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_ads_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_unl)), (pixHash(remSKU + "n" + EXTRA + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_fav_unl))) {
            // This writes the sku_fav_unl key only; the unlimited marker that saveData puts under
            // sku_fav_six remains.
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_fav_unl)), (pixHash(remSKU + "0" + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_stats_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_unl)), (pixHash(remSKU + "n" + EXTRA + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_stats_graf))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_graf)), (pixHash(remSKU + "n" + EXTRA + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_res_graf))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_res_graf)), (pixHash(remSKU + "n" + EXTRA + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_ever_matched))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ever_matched)), (pixHash(remSKU + "n" + EXTRA + INAPP)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_magic_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_magic_unl)), pixHash(remSKU + "n" + EXTRA + INAPP));
        }

        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_all_unl))) {
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_unl)), pixHash(remSKU + "n" + EXTRA + INAPP));
        }

    }

    /**
     * Clears subscription entitlements by zeroing the stored time and writing a hash that no check
     * accepts.
     */
    public static void resetDataSubs(String remSKU, boolean allSKU) {
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_ads_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_ads_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_ads_y)), (pixHash(remSKU + "n" + EXTRA + SUBSC)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_stats_sub))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_stats_sub)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_stats_sub)), (pixHash(remSKU + "n" + EXTRA + SUBSC)));
        }
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_all_y))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), (pixHash(remSKU + "n" + EXTRA + SUBSC)));
        }
        // sku_all_sub resets the sku_all_y key, because saveData stores that subscription under
        // sku_all_y.
        if (allSKU || remSKU.equals(TextUtil.getString(R.string.sku_all_sub))) {
            PrefUtils.saveToPrefsLong(pixHash(TextUtil.getString(R.string.sku_all_y)) + SUBSC, 0L);
            PrefUtils.saveToPrefs(pixHash(TextUtil.getString(R.string.sku_all_y)), (pixHash(remSKU + "n" + EXTRA + SUBSC)));
        }
    }


    /**
     * Plain ids of all one-time products, used by queryPurchases as the set of ids to reset;
     * subscription ids are not in it.
     */
    private static List<String> getSkuListInapp(MyActivity myActivity) {
        List<String> list = new ArrayList<>();

        list.add(myActivity.getResources().getString(R.string.sku_ads_unl));
        list.add(myActivity.getResources().getString(R.string.sku_ads_unl_50));
        list.add(myActivity.getResources().getString(R.string.sku_ads_unl_80));
        list.add(myActivity.getResources().getString(R.string.sku_magic_ten));
        list.add(myActivity.getResources().getString(R.string.sku_magic_unl));
        list.add(myActivity.getResources().getString(R.string.sku_magic_unl_50));
        list.add(myActivity.getResources().getString(R.string.sku_magic_unl_80));
        list.add(myActivity.getResources().getString(R.string.sku_fav_unl));
        list.add(myActivity.getResources().getString(R.string.sku_fav_unl_50));
        list.add(myActivity.getResources().getString(R.string.sku_fav_unl_80));
        list.add(myActivity.getResources().getString(R.string.sku_fav_six));
        list.add(myActivity.getResources().getString(R.string.sku_stats_unl));
        list.add(myActivity.getResources().getString(R.string.sku_stats_unl_50));
        list.add(myActivity.getResources().getString(R.string.sku_stats_unl_80));
        list.add(myActivity.getResources().getString(R.string.sku_stats_graf));
        list.add(myActivity.getResources().getString(R.string.sku_stats_graf_50));
        list.add(myActivity.getResources().getString(R.string.sku_stats_graf_80));
        list.add(myActivity.getResources().getString(R.string.sku_res_graf));
        list.add(myActivity.getResources().getString(R.string.sku_res_graf_50));
        list.add(myActivity.getResources().getString(R.string.sku_res_graf_80));
        list.add(myActivity.getResources().getString(R.string.sku_ever_matched));
        list.add(myActivity.getResources().getString(R.string.sku_ever_matched_50));
        list.add(myActivity.getResources().getString(R.string.sku_ever_matched_80));
        list.add(myActivity.getResources().getString(R.string.sku_all_unl));
        list.add(myActivity.getResources().getString(R.string.sku_all_unl_50));
        list.add(myActivity.getResources().getString(R.string.sku_all_unl_80));

        list.add(myActivity.getResources().getString(R.string.sku_give_10));
        list.add(myActivity.getResources().getString(R.string.sku_give_20));
        list.add(myActivity.getResources().getString(R.string.sku_give_50));
        list.add(myActivity.getResources().getString(R.string.sku_give_100));
        list.add(myActivity.getResources().getString(R.string.sku_give_400));

        return list;
    }


    /**
     * One-time products sent to queryProductDetailsAsync. buyItemInApp can only start a purchase
     * for an id that comes back from this list, so a new one-time product has to be added here as
     * well as in saveData.
     */
    public static List<QueryProductDetailsParams.Product> getProductListInapp(MyActivity myActivity) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<QueryProductDetailsParams.Product>();

        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ads_unl))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ads_unl_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ads_unl_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_magic_ten))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_magic_unl))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_magic_unl_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_magic_unl_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_fav_unl))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_fav_unl_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_fav_unl_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_fav_six))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_unl))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_unl_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_unl_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_graf))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_graf_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_graf_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_res_graf))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_res_graf_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_res_graf_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ever_matched))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ever_matched_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ever_matched_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_unl))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_unl_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_unl_80))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_10))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_20))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_100))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_400))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());


        return list;
    }


    /**
     * The five subscription products that buyItemSubs asks for. A subscription id missing here
     * cannot be bought through that path.
     */
    public static List<QueryProductDetailsParams.Product> getProductListSubscr(MyActivity myActivity) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<QueryProductDetailsParams.Product>();

        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_ads_y))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_5))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_y))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_stats_sub))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_all_sub))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        return list;
    }

    /**
     * Only the give products, typed INAPP, for queryItemsGive.
     */
    private static List<QueryProductDetailsParams.Product> getSkuListGive(MyActivity myActivity) {
        List<QueryProductDetailsParams.Product> list = new ArrayList<QueryProductDetailsParams.Product>();

        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_10))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_20))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_50))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_100))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        list.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(myActivity.getResources().getString(R.string.sku_give_400))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        return list;
    }

    /**
     * Looks up only the give products; their details end up in MainApplication's cache and in the
     * listener.
     */
    public static void queryItemsGive(MyActivity myActivity, Listeners.OnFinishPruductsQuery listener) {
        queryProducts(myActivity, getSkuListGive(myActivity), listener);
    }

    /**
     * Asynchronous lookup. The callback saves the number of results under "Products_list", caches
     * a non-empty list in MainApplication, and logs each item through checkItems with an empty id,
     * so nothing is bought. The listener, if there is one, gets the list in both cases.
     */
    public static void queryProducts(MyActivity myActivity, List<QueryProductDetailsParams.Product> productList,
                                     Listeners.OnFinishPruductsQuery listener) {


        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(productList);
        myActivity.getBillingClient().queryProductDetailsAsync(queryProductDetailsParams.build(),
                (billingResult, skuDetailsList) -> {
                    Logs.logMsg(skuDetailsList.size() + " items query and the billing Result:" + String.valueOf(billingResult));
                    PrefUtils.saveToPrefsInt("Products_list", skuDetailsList.size());
                    if (skuDetailsList.size() < 1) {
                        if (listener != null) {
                            listener.onFinish(skuDetailsList);
                        }
                        Logs.logMsg("ProductDetails List for InApp is empty.");
                        return;
                    } else {
                        MainApplication.addAllSkuDetails(skuDetailsList);
                        // An empty itemId makes checkItems only log each product, without starting
                        // a purchase flow.
                        checkItems(myActivity, skuDetailsList, "", null);
                        if (listener != null) {
                            listener.onFinish(skuDetailsList);
                        }
                    }
                });
    }


    /**
     * Acknowledges a PURCHASED, unacknowledged purchase. The callback logs the hours since
     * purchase and saves the products whatever response code it receives; an already acknowledged
     * purchase is only logged.
     */
    public static void verifyPurchase(MyActivity myActivity, Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // The product list is turned into text before the asynchronous call, so the lambda
                // logs the same value.
                String products = Arrays.toString(purchase.getProducts().toArray());
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                myActivity.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    Logs.logE("onAcknowledgePurchaseResponse - billingResult:" + billingResult.getResponseCode());
                    long delay = (System.currentTimeMillis() - purchase.getPurchaseTime());
                    long delayH = delay / 3600000;

                    Logs.pushClickedEvents("PURCHASE", "Ack" + products,
                            "itm:" + products,
                            "sk:" + products + "_" + delayH + "h");

                    saveData(purchase.getProducts(), purchase.getPurchaseTime());

                });
            } else {
                Logs.logMsg("purchase is Acknowledged for:" + purchase.toString());
            }
        }
    }

    /**
     * Starts two independent asynchronous queries, INAPP first and SUBS second, whose callbacks
     * may arrive in either order. A non-OK response leaves stored data as it is, and an empty OK
     * result resets all one-time or all subscription entitlements.
     */
    public static void queryPurchases(MyActivity myActivity) {
        final PurchasesResponseListener listener = (billingResult, purchases) -> {
            Logs.logMsg("PURCHASES INAPP QUERY finished size:" + purchases.size());

            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases.size() > 0) {
                        // The inner loop does not compare the purchase with sku, so every
                        // PURCHASED purchase goes through checkPurchaseData, and through saveData
                        // when that returns false, once for each id in the list.
                        for (String sku : getSkuListInapp(myActivity)) {
                            boolean skuOwned = false;
                            boolean skuError = false;
                            for (Purchase purchase : purchases) {
                                // Pending and other non-PURCHASED purchases are skipped and leave
                                // skuOwned unchanged.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                try {
                                    skuOwned = checkPurchaseData(purchase.getProducts(), purchase.getPurchaseTime());
                                    if (skuOwned) {
                                        Logs.logE("the purchase is already saved.");
                                        break;
                                    } else {
                                        // saveData either saves at once or acknowledges first; the
                                        // purchase is also recorded in MainApplication for
                                        // logAllFeatures.
                                        saveData(myActivity, purchase);
                                        MainApplication.addPurchases(purchase);
                                        for (String skd : purchase.getProducts()) {
                                            MainApplication.getPrcsIds().put(skd, purchase.toString());
                                        }
                                    }
                                } catch (Exception exp) {
                                    Logs.logException(exp);
                                    skuError = true;
                                }
                                // any handled purchase marks the sku as owned
                                skuOwned = true;
                            }

                            // skuOwned ends true whenever at least one purchase was PURCHASED, so
                            // the reset only happens when every returned purchase is in another
                            // state, unless an exception occurred.
                            if (!skuOwned && !skuError) {
                                resetData(sku, false);
                            }
                        }
                    } else {
                        // An OK result with no purchases clears every one-time entitlement.
                        resetData("", true);
                    }
                } else {
                    Logs.logE("Billing Purchases response CODE:" + billingResult.getResponseCode());
                }
            }
        };
        myActivity.getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), listener);

        // Subscription callback with the same loop; it iterates the one-time id list and its
        // per-id reset calls resetData, while an empty result calls resetDataSubs.
        final PurchasesResponseListener listenerSubsc = (billingResult, purchases) -> {
            Logs.logMsg("PURCHASES SUBS QUERY finished size:" + purchases.size());

            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases.size() > 0) {
                        for (String sku : getSkuListInapp(myActivity)) {
                            boolean skuOwned = false;
                            boolean skuError = false;
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                try {
                                    skuOwned = checkPurchaseData(purchase.getProducts(), purchase.getPurchaseTime());
                                    if (skuOwned) {
                                        Logs.logE("the purchase is already saved.");
                                        break;
                                    } else {
                                        saveData(myActivity, purchase);
                                        MainApplication.addPurchases(purchase);
                                        for (String skd : purchase.getProducts()) {
                                            MainApplication.getPrcsIds().put(skd, purchase.toString());
                                        }
                                    }
                                } catch (Exception exp) {
                                    Logs.logException(exp);
                                    skuError = true;
                                }
                                // any handled purchase marks the sku as owned
                                skuOwned = true;
                            }

                            if (!skuOwned && !skuError) {
                                resetData(sku, false);
                            }
                        }

                    } else {
                        // An OK response with no subscriptions clears every subscription
                        // entitlement and zeroes the stored subscription times.
                        resetDataSubs("", true);
                    }
                } else {
                    Logs.logE("Billing Purchases response CODE:" + billingResult.getResponseCode());
                }
            }
        };
        myActivity.getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), listenerSubsc);
    }


    /**
     * Listener for purchase updates from the billing client. Errors and empty results are only
     * logged. Otherwise each product of each purchase is either saved, which acknowledges it when
     * needed, or consumed if it is one of the two consumables, and a summary event is logged at
     * the end.
     */
    public static PurchasesUpdatedListener getListenerInventory(MyActivity myActivity) {
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                Log.d("QueryInventory", "Query inventory finished.");

                // Is it a failure?
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Logs.logE("Failed to query INVENTORY: " + String.valueOf(billingResult));
                    Logs.pushClickedEvents("OWNED", "ERROR" + billingResult.getDebugMessage(),
                            "Code:" + billingResult.getResponseCode(),
                            "resp:" + billingResult.getResponseCode());
                    return;
                }
                Log.d("QueryInventory", "Query inventory was successful.");

                // A null list and an empty list both end here after one log event; no entitlement
                // changes.
                if (purchases == null || purchases.size() < 1) {
                    Logs.pushClickedEvents("OWNED", "Inv",
                            "BOUGHT_" + (purchases == null ? "nul" : purchases.size()), "OWNED_" + 0);
                    return;
                }

                int purchaseSize = purchases.size();
                String all = "";
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        // Joins the purchase texts with "|"; for example, two purchases A and B
                        // give "A|B".
                        all = all + (all.length() < 1 ? "" : "|") + purchase;
                        UtilityFn.logMsg("INVENTORY purchased item:" + purchase);
                        // saveData runs once for each non-consumable product, so a purchase with
                        // two such products is handled twice.
                        for (String item : purchase.getProducts()) {
                            // consumable items are consumed and counted, the rest are saved as owned
                            if (!myActivity.getResources().getString(R.string.sku_magic_ten).equals(item) &&
                                    !myActivity.getResources().getString(R.string.sku_fav_six).equals(item)) {
                                saveData(myActivity, purchase);
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Consumables are credited only in the consume callback, and only
                                // when consumption succeeds, because creditOnSuccess is true here.
                                consumeItem(myActivity, purchase, true);
                            }
                        }
                    }
                }
                String aidRaw = MainApplication.getDeviceIdStr();

                Logs.pushClickedEvents("OWNED",
                        "Inv" + purchaseSize,
                        "BOUGHT_" + purchases.size(),
                        "OWNED_" + all + "_" + aidRaw);

            }
        };
    }


    /**
     * Logs the attempt, stores the product id under BUY_START, and launches the billing flow. The
     * result is only logged; the purchase itself arrives later through the
     * PurchasesUpdatedListener.
     */
    private static void buyProduct(MyActivity myActivity, ProductDetails skuDetail, String token) {

        String msg = "Styp:" + skuDetail.getProductType() +
                "P:" + (skuDetail.getOneTimePurchaseOfferDetails() == null ? "NoPrice" : skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice()) +
                "Al:" + skuDetail.toString();

        Logs.pushClickedEvents("BUY", skuDetail.getProductId(), skuDetail.getName(), msg);
        PrefUtils.saveToPrefs("BUY_START", skuDetail.getProductId());

        BillingFlowParams.ProductDetailsParams productDetailsParams = null;
        // A subscription with offer details needs the offer token passed in; one-time products and
        // subscriptions without offers are built without it.
        if (BillingClient.ProductType.SUBS.equals(skuDetail.getProductType())) {
            if (skuDetail.getSubscriptionOfferDetails() != null) {
                productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail).setOfferToken(token)
                                .build();
            } else {
                productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetail)
                                .build();
            }

        } else {
            productDetailsParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(skuDetail)
                            .build();
        }

        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(productDetailsParams);

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(params)
                .build();

        // launchBillingFlow returns only whether the flow started, not whether the user paid.
        BillingResult responseCode = myActivity.getBillingClient().launchBillingFlow(myActivity, flowParams);

        Logs.pushClickedEvents("BUY", "baiRes:", skuDetail.getProductId(),
                "Res:" + responseCode.getResponseCode() + "_sk:" + skuDetail.getProductId() + "_P:" + skuDetail.getProductType());

        Logs.logMsg("billingResult:" + responseCode.getResponseCode() + " debg:" + responseCode.getDebugMessage());
    }

    /**
     * Zeroes UPDATE_PURCHASE, loads all one-time product details, and starts the flow for itemId
     * when it is among the results. A failed lookup is logged and nothing is bought.
     */
    public static void buyItemInApp(MyActivity myActivity, final String itemId) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0L);

        // loads the in-app products, then starts the buy flow for the requested one
        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(getProductListInapp(myActivity));
        myActivity.getBillingClient().queryProductDetailsAsync(queryProductDetailsParams.build(),
                (billingResult, skuDetailsList) -> {

                    // A null result is treated as a failure, the same as a non-OK code.
                    boolean result = billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (result) {
                        checkItems(myActivity, skuDetailsList, itemId, null);
                    } else {
                        Logs.logE("billingResult Buy Item Inapp: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                    }
                });

    }

    /**
     * Subscription version of buyItemInApp; the offer token is passed through to buyProduct.
     */
    public static void buyItemSubs(MyActivity myActivity, final String itemId, String token) {
        PrefUtils.saveToPrefsLong("UPDATE_PURCHASE", 0L);
        // loads the subscriptions, then starts the buy flow for the requested one
        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(getProductListSubscr(myActivity));
        myActivity.getBillingClient().queryProductDetailsAsync(queryProductDetailsParams.build(),
                (billingResult, skuDetailsList) -> {

                    boolean result = billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (result) {
                        checkItems(myActivity, skuDetailsList, itemId, token);
                    } else {
                        Logs.logE("billingResult Buy Item Subs: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
                    }
                });

    }


    /**
     * Logs every product, with its one-time price when it has one, and starts a purchase only for
     * the product whose id equals a non-empty itemId. Exceptions are printed and dropped, so the
     * caller gets no failure signal.
     */
    private static void checkItems(MyActivity myActivity, List<ProductDetails> skuDetailList, String itemId, String token) {

        try {
            if (skuDetailList == null || skuDetailList.size() < 1) {
                Logs.logMsg("skuDetailList is: " + "null");
                return;
            }

            for (ProductDetails sd : skuDetailList) {
                String id = sd.getProductId();

                Logs.logMsg("sku:" + id + "| price:" + (sd.getOneTimePurchaseOfferDetails() == null ? "noPrice" :
                        sd.getOneTimePurchaseOfferDetails().getFormattedPrice()) + " all:" + sd.toString());
                if (!TextUtils.isEmpty(itemId) && itemId.equals(id)) {
                    buyProduct(myActivity, sd, token);
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * No offer token, which is enough for one-time products and subscriptions without offer
     * details.
     */
    public static void buyItem(MyActivity myActivity, String item) {
        buyItem(myActivity, item, null);
    }

    /**
     * Sends the four listed subscription ids down the subscription path and every other id down
     * the one-time path.
     */
    public static void buyItem(MyActivity myActivity, String item, String token) {
        boolean inApp = !(item.equals(myActivity.getResources().getString(R.string.sku_all_y))
                || item.equals(myActivity.getResources().getString(R.string.sku_ads_y))
                || item.equals(myActivity.getResources().getString(R.string.sku_all_sub))
                || item.equals(myActivity.getResources().getString(R.string.sku_stats_sub)));
        buyItem(myActivity, item, inApp, token);
    }


    /**
     * Shows the not-connected dialog and stops when isNetworkAvailable returns a non-empty string.
     * Otherwise it sets BUY_STARTED and buys a one-time product from cached details when they are
     * available, or looks them up first.
     */
    public static void buyItem(MyActivity myActivity, String item, boolean inApp, String token) {
        String online = MainApplication.isNetworkAvailable();
        if (!TextUtils.isEmpty(online)) {
            DialogUtil.showErrorDialog(myActivity.getActivityStateFragment(), 213432, myActivity.getResources().getString(android.R.string.dialog_alert_title),
                    myActivity.getResources().getString(R.string.error_not_connected));
            return;
        }

        PrefUtils.saveToPrefsBoolean("BUY_STARTED", true);

        if (inApp) {
            // Details cached by queryProducts let the purchase start without a new lookup.
            ProductDetails product = MainApplication.getProduct(item);

            if (product != null) {
                buyProduct(myActivity, product, token);
            } else {
                buyItemInApp(myActivity, item);
            }
        } else {
            buyItemSubs(myActivity, item, token);
        }
    }


    /**
     * Creates a discounted offer matched to the kind of product in sku, unless an offer is already
     * available or sku is a discounted id.
     */
    public static void createDealFromSku(String sku) {
        if (FeaturesUtil.isAnyOfferAvailable()) {
            Logs.logMsg("offer already on!");
            return;
        }

        // discounted products don't create a new deal
        if (!sku.contains("give") && (sku.contains("50") || sku.contains("20"))) {
            return;
        }


        // Matching is by substring and the first branch that matches wins, so an id that contains
        // several base ids gets the earliest type; an id that matches nothing gets ALL_FEATURES.
        if (sku.contains(TextUtil.getString(R.string.sku_ads_unl)) || sku.contains(TextUtil.getString(R.string.sku_ads_y))) {
            createDeal("ADS_OFF");
        } else if (sku.contains(TextUtil.getString(R.string.sku_magic_unl)) ||
                sku.contains(TextUtil.getString(R.string.sku_magic_ten))) {
            createDeal("MAGIC_WAND");
        } else if (sku.contains(TextUtil.getString(R.string.sku_stats_sub)) ||
                sku.contains(TextUtil.getString(R.string.sku_stats_unl))) {
            createDeal("MULTI_STATS");
        } else if (sku.contains(TextUtil.getString(R.string.sku_stats_graf))) {
            createDeal("MULTI_STATS_GRAPH");
        } else if (sku.contains(TextUtil.getString(R.string.sku_res_graf))) {
            createDeal("RESULTS_GRAPH");
        } else if (sku.contains(TextUtil.getString(R.string.sku_ever_match_val))) {
            createDeal("EVER_MATCHED");
        } else if (sku.contains(TextUtil.getString(R.string.sku_fav_unl)) ||
                sku.contains(TextUtil.getString(R.string.sku_fav_six))) {
            createDeal("FAV_EXC");
        } else {
            createDeal("ALL_FEATURES");
        }
    }


    /**
     * Runs only when getAvailableOfferTitle returns false. It stores the type, a duration of "6",
     * and an end time in minutes taken from getStringAsInt; a value of 6 gives now plus 360,000
     * ms.
     */
    public static void createDeal(String type) {
        if (!FeaturesUtil.getAvailableOfferTitle()) {
            PrefUtils.saveToPrefs("OFFER_TYPE", type);
            PrefUtils.saveToPrefs("OFFER_DURATION", "6");
            PrefUtils.saveToPrefsLong("OFFER_END_TIME", System.currentTimeMillis() + (UtilityFn.getStringAsInt("6", 11) * 60000L));

            // The stored flag alternates the discount: with the default true the first offer uses
            // "20" and saves false, the next uses "50" and saves true, and so on.
            boolean isFifty = PrefUtils.loadFromPrefsBoolean("Discount" + type, true);

            String disc = isFifty ? "20" : "50";

            //alternate for next turn if happen
            PrefUtils.saveToPrefsBoolean("Discount" + type, disc.contains("50"));

            // setOfferId picks the _50 product for "50" and the _80 product for any other value,
            // including "20".
            setOfferId(MainApplication.getAppContext().getResources(), type, disc);

            PrefUtils.saveToPrefsLong("OFFER_DISMISS_MS", 0L);
            // OFFER_INITIAL is set one hour, 3,600,000 ms, before now, and any earlier dismissal
            // time is cleared.
            PrefUtils.saveToPrefsLong("OFFER_INITIAL", System.currentTimeMillis() - (1 * 60 * 60000L));
        }
    }


    /**
     * Maps an offer type to its title resource and discounted product id, then saves OFFER_ID and
     * OFFER_DISC. A null or unknown type saves an empty id and returns an empty title.
     */
    public static String setOfferId(Resources res, String offerType, String disc) {
        String offerTitle = "";
        String offerId = "";
        if (offerType != null && offerType.equals("ALL_FEATURES")) {
            offerTitle = res.getString(R.string.pay_ten);
            offerId = res.getString("50".equals(disc) ? R.string.sku_all_unl_50 : R.string.sku_all_unl_80);
        } else if (offerType != null && offerType.equals("ADS_OFF")) {
            offerTitle = res.getString(R.string.pay_ads_forever);
            offerId = res.getString("50".equals(disc) ? R.string.sku_ads_unl_50 : R.string.sku_ads_unl_80);
        } else if (offerType != null && offerType.equals("MAGIC_WAND")) {
            offerTitle = res.getString(R.string.pay_optimal);
            offerId = res.getString("50".equals(disc) ? R.string.sku_magic_unl_50 : R.string.sku_magic_unl_80);
        } else if (offerType != null && offerType.equals("MULTI_STATS")) {
            offerTitle = res.getString(R.string.pay_stats_unl);
            offerId = res.getString("50".equals(disc) ? R.string.sku_stats_unl_50 : R.string.sku_stats_unl_80);
        } else if (offerType != null && offerType.equals("MULTI_STATS_GRAPH")) {
            offerTitle = res.getString(R.string.pay_stats_graf_unl);
            offerId = res.getString("50".equals(disc) ? R.string.sku_stats_graf_50 : R.string.sku_stats_graf_80);
        } else if (offerType != null && offerType.equals("RESULTS_GRAPH")) {
            offerTitle = res.getString(R.string.pay_res_graf_unl);
            offerId = res.getString("50".equals(disc) ? R.string.sku_res_graf_50 : R.string.sku_res_graf_80);
        } else if (offerType != null && offerType.equals("EVER_MATCHED")) {
            offerTitle = res.getString(R.string.pay_ever_matched_unl);
            offerId = res.getString("50".equals(disc) ? R.string.sku_ever_matched_50 : R.string.sku_ever_matched_80);
        } else if (offerType != null && offerType.equals("FAV_EXC")) {
            offerTitle = res.getString(R.string.pay_excluded_unl);
            offerId = res.getString("50".equals(disc) ? R.string.sku_fav_unl_50 : R.string.sku_fav_unl_80);
        }
        PrefUtils.saveToPrefs("OFFER_ID", offerId);
        PrefUtils.saveToPrefs("OFFER_DISC", disc);

        return offerTitle;
    }


    /**
     * Exact match of sku against the purchase's products; a null sku or purchase, or an empty
     * product list, gives false.
     */
    public static boolean hasSKUPurchased(Purchase purchase, String sku) {

        if (sku != null && purchase != null && purchase.getProducts().size() > 0) {
            for (String sk : purchase.getProducts()) {
                if (sku.equals(sk)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Consumes the purchased item and reports the current count of the consumable.
     */
    public static void consumeItem(MyActivity myActivity, Purchase purchase) {
        // The public overload never credits the count; the consume callback only logs the count as
        // it was before consuming.
        consumeItem(myActivity, purchase, false);
    }

    /**
     * Reads the current count of whichever consumable the purchase holds (magic first, then
     * favourites), consumes the purchase by its token, and credits it through saveData only when
     * creditOnSuccess is true and the result is OK.
     */
    private static void consumeItem(MyActivity myActivity, Purchase purchase, boolean creditOnSuccess) {

        if (purchase == null) {
            Logs.pushClickedEvents("CONSUMED", "purchaseNull"
                    , "purchaseNull", "purchaseNull");
            return;
        }

        int criteria = 0;
        String sk = "none";
        if (hasSKUPurchased(purchase, myActivity.getResources().getString(R.string.sku_magic_ten))) {
            criteria = getMagicCurrentValue();
            sk = myActivity.getResources().getString(R.string.sku_magic_ten);
        } else if (hasSKUPurchased(purchase, myActivity.getResources().getString(R.string.sku_fav_six))) {
            criteria = getFavExcCurrentValue();
            sk = myActivity.getResources().getString(R.string.sku_fav_six);
        }

        // Copies into final locals so the lambda can use them; favExcVal holds the count before
        // any credit.
        String favExcVal = criteria + "";
        String adx = sk;
        ConsumeResponseListener consumeListener = (billingResult, consumeToken) -> {
            Logs.pushClickedEvents("CONSUMED", adx
                    , favExcVal, "S:" + adx + "_i:" + favExcVal);
            Logs.logE("billingResult consume Item: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
            if (creditOnSuccess && billingResult != null
                    && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // saveData adds 20 for magic or 7 for favourites, so this runs once per successful
                // consume to avoid double crediting.
                saveData(purchase.getProducts(), purchase.getPurchaseTime());
            }

        };

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        myActivity.getBillingClient().consumeAsync(consumeParams, consumeListener);
    }


}
