/*
 * Exercises the played-tickets pages: a ticket is added with a game, picked balls, a start date
 * and a number of draws, then listed, shown against the stored draws and deleted. Two more tests
 * cover a ball edited on a new ticket and a date chosen after the activity is recreated. newTicket
 * opens the add page for a new user. day formats a November day through the app's own TimeUtil, so
 * expected texts match what the app writes.
 */
package com.mitario.baseapp.main.played;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.generate.HomeTest;
import com.mitario.baseapp.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PlayedTicketsTest {

    @Test
    public void aPlayedTicketIsAddedListedShownAgainstItsDrawsAndDeleted() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.useGame(activity, "Euro 5+2");
        GameSettings lotto = DbOpenHelper.getGameSettingsByExtraFromDB("lotto649");
        // The details page compares the ticket with stored results, so the test waits until all 19
        // results of the 6/49 game are loaded.
        App.waitFor("Lotto 6/49 results", () -> DbOpenHelper.getGamesResultsFromDB(lotto.getGameId()).size() == 19);

        App.openFromDrawer(activity, R.string.game_played);
        App.waitForState(activity, PlayedGamesFragment.PageState.ALL_GAMES_LIST_PLY);
        App.tap(activity, R.id.add_game);
        App.waitForState(activity, PlayedGamesFragment.PageState.ADD_GAME);
        Spinner games = App.view(activity, R.id.spinner_games_with_updates);
        // Selects the 6/49 game by name rather than by position.
        for (int i = 0; i < games.getCount(); i++) {
            if ("Lotto 6/49".equals(((GameSettings) games.getItemAtPosition(i)).getGameName())) games.setSelection(i, false);
        }
        App.idle();
        App.tap(activity, R.id.img_edit);
        App.waitForState(activity, PlayedGamesFragment.PageState.BALL_PICKER);
        ViewGroup picker = App.view(activity, R.id.picker_balls_container);
        // Clears any preselected balls first, so only the six chosen below stay selected.
        for (int ball : App.numbers(picker)) {
            View view = App.numbered(picker, ball);
            if (view.isSelected()) view.performClick();
        }
        for (int ball : new int[]{7, 13, 27, 34, 40, 44}) App.numbered(picker, ball).performClick();
        App.tap(activity, R.id.picker_save);
        App.waitForState(activity, PlayedGamesFragment.PageState.ADD_GAME);
        App.run(300);
        assertEquals(List.of(7, 13, 27, 34, 40, 44), App.numbers(App.view(activity, R.id.ball_container)));

        App.tap(activity, R.id.date_selector);
        AlertDialog date = (AlertDialog) App.dialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2026, 10, 1);
        HomeTest.press(date, DialogInterface.BUTTON_POSITIVE);
        ((EditText) App.view(activity, R.id.number_of_games)).setText("4");
        // Saving goes through the options menu item, the same path as the toolbar action.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        App.waitForState(activity, PlayedGamesFragment.PageState.ALL_GAMES_LIST_PLY);

        ListView list = App.view(activity, R.id.games_listview);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(List.of(7, 13, 27, 34, 40, 44), App.numbers(row.findViewById(R.id.ballsContainer)));
        // The row sums up the ticket as its start day and its number of draws.
        assertEquals("From " + day(1) + ", 4 draws", ((TextView) row.findViewById(R.id.match_count)).getText().toString());

        // each draw since the start, latest first, with the hits marked
        row.findViewById(R.id.clickable_overlay).performClick();
        App.waitForState(activity, PlayedGamesFragment.PageState.GAME_DETAILS_PLY);
        ViewGroup draws = App.view(activity, R.id.statistics_of_game_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < draws.getChildCount(); i++) {
            View draw = draws.getChildAt(i);
            // Only the leading part of the draw text, as long as a formatted day, is kept; the
            // marked ball numbers are appended to it.
            shown.add(((TextView) draw.findViewById(R.id.win_balls_date)).getText().toString().substring(0, day(1).length())
                    + " " + HomeTest.marked(draw.findViewById(R.id.win_balls_container)));
        }
        // Four draws from the start day, latest first. Each lists the ticket balls it hit, for
        // example day(4) hit only 40.
        assertEquals(List.of(day(14) + " [13, 40]", day(11) + " [7, 34]", day(7) + " [13, 27]", day(4) + " [40]"), shown);

        // Deleting from the details page asks for confirmation; once confirmed, the list is empty.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.del_id));
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, PlayedGamesFragment.PageState.ALL_GAMES_LIST_PLY);
        assertEquals(0, ((ListView) App.view(activity, R.id.games_listview)).getCount());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aBallChangedOnANewTicketIsTheBallSaved() {
        DrawerFragmentActivity activity = newTicket();
        App.idle();
        // Copied into a mutable list so the first ball can be replaced.
        List<Integer> balls = new ArrayList<>(App.numbers(App.view(activity, R.id.ball_container)));
        // changed becomes the smallest number from 1 up that is not on the ticket; for example,
        // balls 1, 2 and 5 give 3.
        int changed = 1;
        while (balls.contains(changed)) changed++;
        // Clicking a ball opens a number-picker dialog, and its value replaces that ball.
        App.numbered(App.view(activity, R.id.ball_container), balls.get(0)).performClick();
        AlertDialog dialog = (AlertDialog) App.dialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(changed);
        HomeTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
        balls.set(0, changed);
        assertEquals(balls, App.numbers(App.view(activity, R.id.ball_container)));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        App.waitForState(activity, PlayedGamesFragment.PageState.ALL_GAMES_LIST_PLY);
        ListView list = App.view(activity, R.id.games_listview);
        List<Integer> saved = new ArrayList<>(App.numbers(list.getAdapter().getView(0, null, list).findViewById(R.id.ballsContainer)));
        // Both lists are sorted before comparing, because the saved row may show the balls in a
        // different order.
        saved.sort(null);
        balls.sort(null);
        assertEquals(balls, saved);
    }

    @Test
    public void aDateChosenAfterTheScreenIsRebuiltIsTheTicketsDate() {
        DrawerFragmentActivity activity = newTicket();
        // The date dialog is open while the activity is recreated. The dialog found afterwards
        // must set the date on the new activity's view.
        App.tap(activity, R.id.date_selector);
        App.idle();
        activity = App.controller().recreate().get();
        App.idle();
        AlertDialog date = (AlertDialog) App.dialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2026, 10, 1);
        HomeTest.press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day(1), ((TextView) App.view(activity, R.id.date_selector)).getText().toString());
    }

    /** A new user's add page for a played ticket. */
    private static DrawerFragmentActivity newTicket() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.game_played);
        App.waitForState(activity, PlayedGamesFragment.PageState.ALL_GAMES_LIST_PLY);
        App.tap(activity, R.id.add_game);
        App.waitForState(activity, PlayedGamesFragment.PageState.ADD_GAME);
        return activity;
    }

    /** A day of November 2026 as the app writes dates. */
    private static String day(int day) {
        // Month 10 is November in GregorianCalendar; the resulting time is formatted as the app's
        // date text.
        return TimeUtil.getDateAsString(new GregorianCalendar(2026, 10, day).getTimeInMillis());
    }

}
