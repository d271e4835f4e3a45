/*
 * Robolectric tests, run with AppTestRunner, drive DrawerFragmentActivity through the App helper
 * from the first start onward: the tutorial leading to Home, offline game selection from the
 * bundled catalogue, a restart, every drawer entry with the exit dialog, and the banner layout on
 * the results page. Each test reads the app's state through App.state, App.view and App.page
 * rather than through the fragments' fields. Steps within a test share MainApplication's list of
 * games in use and preferences written through PrefUtils. Most tests end by requiring that
 * App.errors() reports nothing.
 */
package com.mitario.baseapp.drawer;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mitario.baseapp.R;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.main.results.ResultsFragment;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstStartStepsTheTutorialThenHomeShowsTheCountrysGame() {
        // With no games saved yet, App.start() lands on the landing page, whose tutorial state is
        // asserted before any game is chosen.
        DrawerFragmentActivity activity = App.start();
        // the catalogue, the country (USA - NY) and the country list come from the local server
        App.waitFor("the country's game", () -> MainApplication.getUserGamesSets().size() == 1);
        assertEquals("Lotto 6/49", MainApplication.getUserGamesSets().get(0).getGameName());
        assertEquals(LandingFragment.PageState.HELP_TUTORIAL, App.state(activity));
        TextView header = App.view(activity, R.id.tutorial_header);
        String first = header.getText().toString();
        // Next must change the header and back must restore the first text, so both directions of
        // the tutorial are checked against the same TextView.
        App.tap(activity, R.id.next);
        assertNotEquals(first, header.getText().toString());
        App.tap(activity, R.id.back);
        assertEquals(first, header.getText().toString());
        App.tap(activity, R.id.skip);

        // Home's MAIN state is awaited, not asserted at once, because leaving the tutorial and
        // generating the first set may finish after the tap returns.
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        // Lotto 6/49 gives six balls, and each must fall in 1 to 49.
        App.waitFor("a generated set", () -> App.numbers(App.view(activity, R.id.ballsContainer)).size() == 6);
        for (int ball : App.numbers(App.view(activity, R.id.ballsContainer))) {
            assertTrue(ball >= 1 && ball <= 49);
        }
        assertTrue(App.errors().isEmpty());
    }

    @Test
    public void firstStartOfflineSelectsGamesFromTheBundledCatalogue() {
        // Setting the active network info to null makes ConnectivityManager report no connection,
        // so the two games listed can only come from the catalogue bundled with the app.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        DrawerFragmentActivity activity = App.start();
        App.waitFor("the catalogue", () -> App.state(activity) == LandingFragment.PageState.SELECT_GAMES
                && ((ListView) App.view(activity, R.id.games_listview)).getCount() == 2);
        Spinner country = App.view(activity, R.id.spinner_country);
        // indexOf fails the test with the country's name if the spinner lacks it, instead of
        // selecting a bad position.
        country.setSelection(indexOf(country, "United Kingdom"));
        App.waitFor("the country filter", () -> ((ListView) App.view(activity, R.id.games_listview)).getCount() == 1);
        ListView games = App.view(activity, R.id.games_listview);
        // The row is built straight from the adapter with a null convertView, so its data can be
        // read even if the ListView has not laid that row out yet.
        TextView name = games.getAdapter().getView(0, null, games).findViewById(R.id.game_name_list);
        assertEquals("Euro 5+2", name.getText().toString());

        App.tap(activity, R.id.select_games);
        // With no game ticked, select_games must leave the page in SELECT_GAMES.
        assertEquals("nothing ticked: no way on", LandingFragment.PageState.SELECT_GAMES, App.state(activity));
        // The click reaches the check box listener the adapter attached to the freshly built row.
        games.getAdapter().getView(0, null, games).findViewById(R.id.check_use_game).performClick();
        App.tap(activity, R.id.select_games);

        App.waitForState(activity, HomeFragment.PageState.MAIN);
        // Euro 5+2 shows seven balls: five main and two bonus.
        App.waitFor("a 5 + 2 set", () -> App.numbers(App.view(activity, R.id.ballsContainer)).size() == 7);
    }

    @Test
    public void secondStartOpensTheSavedPage() {
        App.startWithGames();
        // After startWithGames has saved games, a restart must open Home directly, with no
        // tutorial or game selection in between.
        DrawerFragmentActivity activity = App.restart();
        App.waitForState(activity, HomeFragment.PageState.MAIN);
    }

    @Test
    public void everyDrawerEntryOpensItsPageAndExitAsks() {
        DrawerFragmentActivity activity = App.startWithGames();
        // Each item of nav_drawer_items is a string resource id that serves as the menu id, and
        // its decimal form must equal the tag of the page fragment it opens.
        TypedArray items = activity.getResources().obtainTypedArray(R.array.nav_drawer_items);
        for (int i = 0; i < items.length(); i++) {
            int menuId = items.getResourceId(i, 0);
            // Exit opens a dialog rather than a page, so it is left out of the loop and tested
            // after it.
            if (menuId == R.string.exit) continue;
            App.openFromDrawer(activity, menuId);
            App.waitFor(activity.getString(menuId), () -> App.page(activity) != null
                    && String.valueOf(menuId).equals(App.page(activity).getTag()) && App.state(activity) != null);
            // The pause lets the action bar title settle before it is compared with the page's own
            // title, ignoring case.
            App.run(300);
            assertTrue(App.page(activity).getActionBarTitle().equalsIgnoreCase(App.title(activity)));
            assertFalse(App.title(activity).isEmpty());
            // The menu string is the assertion message, so a failure names the drawer entry that
            // produced errors.
            assertEquals(activity.getString(menuId), List.of(), App.errors());
        }
        // The TypedArray is recycled only after the loop has read every id.
        items.recycle();

        App.openFromDrawer(activity, R.string.exit);
        Dialog exit = App.dialog();
        assertTrue(exit.isShowing());
        // Showing the exit dialog alone must not finish the activity; only its positive button
        // does.
        assertFalse(activity.isFinishing());
        ((android.app.AlertDialog) exit).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageOpenedOnceBannersShowKeepsItsRowsAboveTheBanner() {
        DrawerFragmentActivity activity = App.startWithGames();
        // Backdating the install time by TimeUtil.HOUR_MS puts the app past the point where the
        // page is expected to hold an AdView banner.
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - TimeUtil.HOUR_MS);
        App.openFromDrawer(activity, R.string.game_results);
        App.waitForState(activity, ResultsFragment.PageState.ALL_GAMES_LIST_RES);
        App.run(300);
        View page = App.page(activity).getView();
        View banner = ((ViewGroup) page.findViewById(R.id.ads_container)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The banner must be 50 dp tall in pixels; at a density of 2.0 that is 100 px.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), banner.getHeight());
        View content = page.findViewById(R.id.main_container);
        assertTrue(content.getHeight() > banner.getHeight());
        // A first row with a positive height shows the list rows were laid out, not squeezed out
        // by the banner.
        assertTrue(((ListView) App.view(activity, R.id.games_listview)).getChildAt(0).getHeight() > 0);
        int[] contentAt = new int[2];
        int[] bannerAt = new int[2];
        content.getLocationInWindow(contentAt);
        banner.getLocationInWindow(bannerAt);
        // Index 1 holds the y coordinate, so the content's bottom edge must sit at or above the
        // banner's top edge in window coordinates.
        assertTrue(contentAt[1] + content.getHeight() <= bannerAt[1]);
    }

    /**
     * Compares each spinner item with equals and returns the first matching position, throwing an
     * AssertionError that names the item when none matches.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) return i;
        }
        throw new AssertionError(item);
    }
}
