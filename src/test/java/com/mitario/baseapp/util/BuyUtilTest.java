/*
 * Checks that purchases never unlock anything in this test setup. Just after App.start the free
 * period already grants all features while every bought-flag is false. Once the saved install time
 * is moved two days back, buying each listed SKU and then querying purchases still leaves every
 * flag false, magic limited and ads visible.
 */
package com.mitario.baseapp.util;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class BuyUtilTest {

    @Test
    public void withTheStoreUnavailableEveryPurchaseCheckStaysLockedWhateverTheUserBuys() {
        DrawerFragmentActivity activity = App.start();
        // hasAllFeaturesForever counts the free period, unlike the ...Bought checks, so it is true
        // here while they are all false.
        assertTrue("the first minute after install is free", BuyUtil.hasAllFeaturesForever());
        assertNothingBought();

        // two days on, the user tries to buy everything the app sells and to restore purchases
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400000L);
        for (int sku : new int[]{R.string.sku_all_unl, R.string.sku_all_y, R.string.sku_all_sub, R.string.sku_ads_unl,
                R.string.sku_ads_y, R.string.sku_stats_unl, R.string.sku_stats_sub, R.string.sku_stats_graf,
                R.string.sku_res_graf, R.string.sku_magic_unl, R.string.sku_fav_unl, R.string.sku_ever_matched}) {
            BuyUtil.buyItem(activity, activity.getString(sku));
            App.idle();
        }
        BuyUtil.queryPurchases(activity);
        // The pause after queryPurchases gives any answer it posts time to arrive before the
        // checks run.
        App.run(500);

        assertNothingBought();
        // With the install time two days old the free period no longer applies, so without a
        // purchase all features are off.
        assertFalse(BuyUtil.hasAllFeaturesForever());
        assertFalse(BuyUtil.isMagicUnlimited());
        assertTrue(BuyUtil.hasAdsVisible());
    }

    /**
     * Checks only the bought-flags, which exclude the free period, so it holds both before and
     * after the install time moves.
     */
    private static void assertNothingBought() {
        assertFalse(BuyUtil.hasAllFeaturesForeverBought());
        assertFalse(BuyUtil.hasAllSubscription());
        assertFalse(BuyUtil.hasAdsForeverBought());
        assertFalse(BuyUtil.hasStatsUnlBought());
        assertFalse(BuyUtil.hasStatsGraphUnlBought());
        assertFalse(BuyUtil.hasResultsGraphUnlBought());
        assertFalse(BuyUtil.isMagicUnlimitedBought());
    }
}
