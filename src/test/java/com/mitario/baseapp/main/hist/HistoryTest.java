/*
 * Checks the history page against sets produced on the home page. One set is made while
 * favouriting and another by a confirmed refresh. The page's list is then read row by row with
 * rows. The test asserts newest-first order by draw date and filtering by game through the
 * spinner. It also follows the path from a row to its details, then to the compare, stats and
 * played pages and back.
 */
package com.mitario.baseapp.main.hist;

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

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsSetsNewestFirstByGameAndFavouritesAndOpensTheirDetails() {
        DrawerFragmentActivity activity = HomeTest.homeWithEuro();
        // Tapping the favourite icon opens a dialog that is dismissed. The set shown at that
        // moment is the one that spinner position 1 later lists alone.
        App.tap(activity, R.id.imgFav);
        App.dialog().dismiss();
        List<Integer> favourite = HomeTest.shown(activity);
        App.tap(activity, R.id.imgRefresh);
        HomeTest.press(App.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        App.run(1000);
        List<Integer> newest = HomeTest.shown(activity);

        App.openFromDrawer(activity, R.string.hist);
        App.waitForState(activity, HistoryFragment.PageState.HISTORY);
        Spinner games = App.view(activity, R.id.spinner_country);
        ListView list = App.view(activity, R.id.games_listview);
        List<List<Integer>> all = rows(list);
        assertEquals(newest, all.get(0));
        // With spinner position 0 the list holds as many rows as the unfiltered database query
        // returns.
        assertEquals(all.size(), DbOpenHelper.getGamesHistoryFromDB(null, null, 0, false).size());
        // Starting at Long.MAX_VALUE lets the first row pass. Each later date may equal the one
        // before but must not exceed it.
        long last = Long.MAX_VALUE;
        for (int i = 0; i < list.getCount(); i++) {
            long date = ((GamesResultsNY) list.getItemAtPosition(i)).getDrawDateLong();
            assertTrue(date <= last);
            last = date;
        }

        games.setSelection(1, false);
        App.idle();
        assertEquals(List.of(favourite), rows(list));
        // Positions from 2 on are single games. Every set in them has that game's size: 6 for the
        // 6/49 game and 7 for each other game.
        for (int i = 2; i < games.getCount(); i++) {
            games.setSelection(i, false);
            App.idle();
            boolean lotto = ((GameSettings) games.getSelectedItem()).getGameName().equals("Lotto 6/49");
            for (List<Integer> set : rows(list)) assertEquals(lotto ? 6 : 7, set.size());
        }

        // Back to position 0, whose first row is the newest set.
        games.setSelection(0, false);
        App.idle();
        // The click target is the row's overlay view, taken from a freshly built row view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.clickable_overlay).performClick();
        App.waitForState(activity, HistoryFragment.PageState.GAME_DETAILS_HIST);
        assertEquals(newest, App.numbers(App.view(activity, R.id.balls_container)));
        assertEquals("Euro 5+2", ((TextView) App.view(activity, R.id.game_name_list)).getText().toString());
        App.tap(activity, R.id.btn_gen_compare);
        App.waitForState(activity, HistoryFragment.PageState.COMPARE_HIST);
        assertEquals(newest, App.numbers(App.view(activity, R.id.balls_container)));
        // Back from compare, and later from stats, returns to the details page rather than to the
        // list.
        activity.onBackPressed();
        App.waitForState(activity, HistoryFragment.PageState.GAME_DETAILS_HIST);
        App.tap(activity, R.id.btn_gen_stats);
        App.waitForState(activity, HistoryFragment.PageState.GAME_STATS);
        activity.onBackPressed();
        App.waitForState(activity, HistoryFragment.PageState.GAME_DETAILS_HIST);
        App.tap(activity, R.id.btn_gen_played);
        App.waitForState(activity, HistoryFragment.PageState.GAME_PLAYED_ADD_FORM_DETAILS);
        assertEquals(List.of(), App.errors());
    }

    /**
     * Builds each row view anew from the adapter and reads its ball numbers, in list order.
     */
    private static List<List<Integer>> rows(ListView list) {
        List<List<Integer>> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(App.numbers(list.getAdapter().getView(i, null, list).findViewById(R.id.ballsContainer)));
        }
        return rows;
    }
}
