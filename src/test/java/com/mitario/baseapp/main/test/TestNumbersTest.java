/*
 * Walks the test-numbers page for the Lotto game with the Euro game also in use. It generates 20
 * sets, checks that each is 6 distinct balls in 1-49 and that no two sets repeat, then deselects
 * five and saves the 15 left. The saved sets are compared with the newest result: the test checks
 * the marked hits in each row, the ordering by hits, and the report's totals. Finally it removes
 * the test and checks that the database holds no saved test.
 */
package com.mitario.baseapp.main.test;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.generate.HomeTest;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TestNumbersTest {

    @Test
    public void uniqueSetsAreSelectedSavedComparedWithAResultAndRemoved() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.useGame(activity, "Euro 5+2");
        GameSettings lotto = DbOpenHelper.getGameSettingsByExtraFromDB("lotto649");
        App.waitFor("Lotto 6/49 results", () -> DbOpenHelper.getGamesResultsFromDB(lotto.getGameId()).size() == 19);

        App.openFromDrawer(activity, R.string.test_numbers);
        App.waitForState(activity, TestNumbersFragment.PageState.TEST_ADD_GEN);
        Spinner games = App.view(activity, R.id.games_to_choose);
        for (int i = 0; i < games.getCount(); i++) {
            // The loop picks the Lotto game by name; false sets the selection without animating
            // it.
            if ("Lotto 6/49".equals(((GameSettings) games.getItemAtPosition(i)).getGameName())) games.setSelection(i, false);
        }
        App.run(500);
        ((Spinner) App.view(activity, R.id.gen_count)).setSelection(1, false);
        ListView sets = App.view(activity, R.id.games_listview);
        // Also waits for the touch-blocking overlay to hide, which shows that generation is done.
        App.waitFor("20 sets", () -> sets.getCount() == 20 && App.view(activity, R.id.block_all_touches_layout).getVisibility() == View.GONE);
        Set<List<Integer>> unique = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            List<Integer> set = App.numbers(row(sets, i).findViewById(R.id.ballsContainer));
            assertEquals(6, new HashSet<>(set).size());
            for (int ball : set) assertTrue(set.toString(), ball >= 1 && ball <= 49);
            // Sorting through a TreeSet makes sets with the same numbers in a different order
            // count as one.
            unique.add(new ArrayList<>(new java.util.TreeSet<>(set)));
        }
        assertEquals(20, unique.size());

        // every set starts selected; five are deselected, and a row drawn again tells which
        assertEquals("Deselect", label(row(sets, 0)));
        // Each click toggles one row's selection; rows are built fresh from the adapter, so row
        // 0's label then reads "Select".
        for (int i = 0; i < 5; i++) row(sets, i).findViewById(R.id.sel_num).performClick();
        assertEquals("Select", label(row(sets, 0)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        App.waitForState(activity, TestNumbersFragment.PageState.TEST_NUM_SHOW);

        // the test against the newest result: each set's hits are marked, the report counts them
        Spinner results = App.view(activity, R.id.spinner_results);
        // 19 results are offered in the spinner, and 15 sets are compared: 20 generated minus the
        // 5 deselected.
        App.waitFor("the comparison", () -> results.getCount() == 19
                && ((ListView) App.view(activity, R.id.games_listview)).getCount() == 15);
        GamesResultsNY result = (GamesResultsNY) results.getSelectedItem();
        assertEquals(UtilityFn.getAllItemsSplitted(result.getWinning_numbers()), App.numbers(App.view(activity, R.id.balls_container)));
        ListView compared = App.view(activity, R.id.games_listview);
        int previous = 6;
        for (int i = 0; i < compared.getCount(); i++) {
            View row = row(compared, i);
            List<Integer> set = App.numbers(row.findViewById(R.id.ballsContainer));
            List<Integer> hits = new ArrayList<>(set);
            // retainAll keeps the set's own order, which must match the order of the marked balls.
            hits.retainAll(UtilityFn.getAllItemsSplitted(result.getWinning_numbers()));
            assertEquals(hits, HomeTest.marked(row.findViewById(R.id.ballsContainer)));
            // previous starts at 6, the most hits a set can have, so the hit counts must never
            // rise down the list.
            assertTrue("most hits first", hits.size() <= previous);
            previous = hits.size();
        }
        App.tap(activity, R.id.img_report);
        ViewGroup report = App.view(activity, R.id.data_container);
        int counted = 0;
        for (int i = 0; i < report.getChildCount(); i++) {
            // the sum row counts the sets with the result's sum, not a kind of match
            if (((TextView) report.getChildAt(i).findViewById(R.id.test_report_type)).getText().toString()
                    .startsWith(activity.getString(R.string.sum_balls))) continue;
            // The counts of the other rows add up to 15, one for each saved set.
            counted += Integer.parseInt(((TextView) report.getChildAt(i).findViewById(R.id.test_report_times)).getText().toString());
        }
        assertEquals(15, counted);

        App.tap(activity, R.id.button_remove);
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, TestNumbersFragment.PageState.TEST_ADD_GEN);
        // Removing the test also deletes it from the database.
        assertEquals(0, DbOpenHelper.getAllTestsFromDB().size());
        assertEquals(List.of(), App.errors());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.sel_num)).getText().toString();
    }
}
