/*
 * Drives the favourite and excluded numbers page under Robolectric. The helpers type a number into
 * one of the two containers, press its button, and read back the saved preference strings and the
 * "used" counter. The first test fills the allowance and walks the offer, buy and reward dialogs
 * that appear once it is spent. It then checks that sets generated on the home page hold every
 * favourite and no excluded number, and removes entries. The second test checks the toasts for
 * empty input and rejects a number that is already a favourite from the excluded list.
 */
package com.mitario.baseapp.main.hist;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.generate.HomeTest;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouritesAndExclusionsAreKeptWithinTheAllowanceAndGenerationHonoursThem() {
        DrawerFragmentActivity activity = HomeTest.homeWithEuro();
        // past the first minute after install, when every feature is open
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400_000L);
        App.openFromDrawer(activity, R.string.fav_exc);
        App.waitForState(activity, FavFragment.PageState.FAVORITE_BALLS);
        assertEquals("Numbers used: 0 of 7", used(activity));

        add(activity, R.id.fav_container, "7");
        add(activity, R.id.fav_container, "13");
        // Two favourites plus five exclusions make 7 numbers, exactly the allowance, which the
        // counter then shows as 7 of 7.
        for (String excluded : new String[]{"20", "21", "22", "23", "24"}) add(activity, R.id.exc_container, excluded);
        assertEquals(List.of(7, 13), App.numbers(part(activity, R.id.fav_container, R.id.fav_exc_ball_container)));
        assertEquals("Numbers used: 7 of 7", used(activity));

        // the allowance is spent: the share and rate offers, then the buy dialog, whose other
        // button leads to the rewarded ad that adds one
        for (String title : new String[]{"Share the app, get Favorite and excluded numbers", "Rate the app, get Favorite and excluded numbers"}) {
            // In these two passes 25 is never stored; each attempt only raises the next offer
            // dialog, and it is dismissed so the following attempt shows the next one.
            add(activity, R.id.exc_container, "25");
            assertEquals(title, shadowOf(App.dialog()).getTitle());
            App.dialog().dismiss();
        }
        add(activity, R.id.exc_container, "25");
        assertEquals("Premium feature", shadowOf(App.dialog()).getTitle());
        // The negative button of the buy dialog leads on to the reward dialog instead of ending
        // the flow.
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Free reward", shadowOf(App.dialog()).getTitle());
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The reward raises the allowance from 7 to 8, so the retried 25 now fits and the counter
        // reads 8 of 8.
        assertEquals("You received 1 more favorite and excluded numbers.", ShadowToast.getTextOfLatestToast());
        add(activity, R.id.exc_container, "25");
        assertEquals("Numbers used: 8 of 8", used(activity));
        // Favourites are stored as one comma-joined string under the Numere key, in the order they
        // were added.
        assertEquals("7,13", pref("Numere"));

        App.openFromDrawer(activity, R.string.home);
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        // Refreshing asks for confirmation first, and its positive button starts generation.
        App.tap(activity, R.id.imgRefresh);
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Three generated sets are checked, each after 500 ms of run time. Only the first five
        // shown numbers form the main set, which must hold 7 and 13 and none of 20 to 25.
        for (int i = 0; i < 3; i++) {
            App.run(500);
            List<Integer> main = HomeTest.shown(activity).subList(0, 5);
            assertTrue(main.toString(), main.contains(7) && main.contains(13));
            for (int excluded = 20; excluded <= 25; excluded++) assertFalse(main.toString(), main.contains(excluded));
            App.tap(activity, R.id.imgRefresh);
        }

        // a tapped favourite goes to the field, whose button then removes it; then remove all
        App.openFromDrawer(activity, R.string.fav_exc);
        App.waitForState(activity, FavFragment.PageState.FAVORITE_BALLS);
        // Clicking a favourite ball puts its number into the field, so the same add/remove button
        // then removes it instead of adding. Only 13 remains afterwards, so the ball taken is 7.
        HomeTest.findBall(part(activity, R.id.fav_container, R.id.fav_exc_ball_container)).performClick();
        part(activity, R.id.fav_container, R.id.button_add_remove_ball).performClick();
        assertEquals(List.of(13), App.numbers(part(activity, R.id.fav_container, R.id.fav_exc_ball_container)));
        // Remove all asks first; after confirming, the Excluse preference is an empty string and
        // only the favourite 13 is counted, hence 1 of 8.
        part(activity, R.id.exc_container, R.id.button_remove_all).performClick();
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", pref("Excluse"));
        assertEquals("Numbers used: 1 of 8", used(activity));
        // The whole run must have recorded no errors.
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void whatTheUserTypesIsChecked() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.fav_exc);
        App.waitForState(activity, FavFragment.PageState.FAVORITE_BALLS);
        // With nothing stored, remove all does not ask for confirmation; it only shows a toast.
        part(activity, R.id.fav_container, R.id.button_remove_all).performClick();
        assertEquals("There is no such favorite number.", ShadowToast.getTextOfLatestToast());
        part(activity, R.id.exc_container, R.id.button_remove_all).performClick();
        assertEquals("There is no such excluded number.", ShadowToast.getTextOfLatestToast());
        // A single space counts as no input, the same as the empty string below.
        add(activity, R.id.fav_container, " ");
        assertEquals("Type a favorite number first.", ShadowToast.getTextOfLatestToast());
        add(activity, R.id.exc_container, "");
        assertEquals("Type a number to exclude first.", ShadowToast.getTextOfLatestToast());
        // a number can't be both a favourite and excluded
        add(activity, R.id.fav_container, "9");
        add(activity, R.id.exc_container, "9");
        // The excluded 9 is rejected: the excluded list stays empty and the favourites preference
        // still holds 9 alone.
        assertEquals(List.of(), App.numbers(part(activity, R.id.exc_container, R.id.fav_exc_ball_container)));
        assertEquals("9", pref("Numere"));
    }

    /**
     * Both containers hold children with the same ids, so each lookup is scoped to the given
     * container.
     */
    private static View part(DrawerFragmentActivity activity, int container, int id) {
        return App.view(activity, container).findViewById(id);
    }

    /**
     * Lets queued work finish after the click so that any dialog or toast it raises is visible to
     * the caller.
     */
    private static void add(DrawerFragmentActivity activity, int container, String number) {
        ((EditText) part(activity, container, R.id.fav_exc_edit)).setText(number);
        part(activity, container, R.id.button_add_remove_ball).performClick();
        App.idle();
    }

    /**
     * Reads a raw string from the Pref preferences file, or null when the key was never written.
     */
    private static String pref(String key) {
        return UtilityFn.getFilePreferences("Pref").getString(key, null);
    }

    /**
     * Returns the counter text in the form "Numbers used: n of m".
     */
    private static String used(DrawerFragmentActivity activity) {
        return ((TextView) App.view(activity, R.id.tv_fav_exc_used)).getText().toString();
    }
}
