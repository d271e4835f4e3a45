/*
 * Robolectric tests check purchase-related pages and dialogs with the store unavailable: the
 * remove-ads page stays empty and sets none of BuyUtil's purchase flags, and the daily reward and
 * remove-ads prompts open, close and unlock nothing. Preferences such as installTime are backdated
 * through PrefUtils to make the app offer these dialogs. dialogTitled and find locate an
 * AlertDialog by its title among ShadowDialog's shown dialogs. ShadowDialog.reset() is called
 * before each step, so a match comes from that step and not from an earlier dialog with the same
 * title.
 */
package com.mitario.baseapp.main.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StorePageTest {

    @Test
    public void removeAdsPageWithTheStoreUnavailableStaysEmptyAndUnlocksNothing() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.removeAds);
        App.waitForState(activity, RemoveAdsFragment.PageState.BUY_FEATURE);
        // The select_buy text turning into the selectAd string is taken as the store's answer;
        // only after it are the empty container and empty item list checked.
        App.waitFor("the store's answer", () -> activity.getString(R.string.selectAd)
                .equals(((TextView) App.view(activity, R.id.select_buy)).getText().toString()));
        assertEquals(0, ((LinearLayout) App.view(activity, R.id.container_buy)).getChildCount());
        assertTrue(MainApplication.getAllBuyItems().isEmpty());
        assertFalse(BuyUtil.hasAllFeaturesForeverBought() || BuyUtil.hasAllSubscription() || BuyUtil.hasAdsForeverBought());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void theDailyRewardAndTheRemoveAdsPromptOpenAndCloseAndUnlockNothing() {
        App.startWithGames();
        // the user comes back two days after installing
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400000L);
        // Clearing the dialog record here means only dialogs opened by the restart can match.
        ShadowDialog.reset();
        DrawerFragmentActivity activity = App.restart();
        AlertDialog daily = dialogTitled(R.string.daily_title);
        assertEquals(activity.getString(R.string.daily_get), daily.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The reward dialog that follows has the same title, so the record is cleared before
        // pressing to keep the first dialog from being found again.
        ShadowDialog.reset();
        daily.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(daily.isShowing());
        AlertDialog received = dialogTitled(R.string.daily_title);
        assertTrue(((TextView) received.findViewById(R.id.dialog_msg)).getText().toString().startsWith("You received "));
        received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(received.isShowing());

        // a few minutes later an interstitial ad closes and the remove-ads prompt opens
        PrefUtils.saveToPrefsLong("app_start_time", System.currentTimeMillis() - 3 * 60000L);
        // AdsClick is backdated by the same three minutes as the start time.
        PrefUtils.saveToPrefsLong("AdsClick", System.currentTimeMillis() - 3 * 60000L);
        ShadowDialog.reset();
        // Opening the news page is the step expected to bring up the ads_ttl prompt.
        App.openFromDrawer(activity, R.string.news);
        AlertDialog removeAds = dialogTitled(R.string.ads_ttl);
        removeAds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(removeAds.isShowing());
        // Confirming the prompt with the store unavailable must leave ads visible and no
        // forever-purchase recorded.
        assertTrue("ads stay", BuyUtil.hasAdsVisible());
        assertFalse(BuyUtil.hasAdsForeverBought());

        // once a day
        ShadowDialog.reset();
        App.restart();
        // A restart on the same day must not show the daily dialog again, so find returns null.
        assertNull(find(R.string.daily_title));
        assertEquals(List.of(), App.errors());
    }

    /**
     * Waits with the title's id in the label, then calls find once more to return the matching
     * dialog.
     */
    private static AlertDialog dialogTitled(int title) {
        App.waitFor("the dialog " + title, () -> find(title) != null);
        return find(title);
    }

    /**
     * Idles first so pending dialogs are shown, then returns the first showing AlertDialog whose
     * title text equals the resource string, or null; String.valueOf turns a missing title into
     * "null" rather than throwing.
     */
    private static AlertDialog find(int title) {
        App.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && dialog.getContext().getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
