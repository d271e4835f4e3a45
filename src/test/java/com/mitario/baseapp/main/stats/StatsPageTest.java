/*
 * Exercises the statistics page for the Lotto game. The first test covers each value's times drawn
 * and last date, sorting by column headers, limiting the count to the last N draws, the averages
 * graph with its seek bar, and switching to the set Home generated. The second test backdates the
 * install time and the last generated set so that the free period is over, then checks how the
 * premium graph checkboxes behave and how the rewarded-ad path unlocks them. The third test checks
 * that a game put in use on Home becomes the page's default with its full history.
 */
package com.mitario.baseapp.main.stats;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.mitario.baseapp.util.BuyUtil;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StatsPageTest {

    @Test
    public void statsListEachValueWithTimesAndLastDateSortedByHeaderBasedOnTheLastNDraws() {
        DrawerFragmentActivity activity = openStats();
        assertEquals("Lotto 6/49", ((GameSettings) ((Spinner) App.view(activity, R.id.spinner_games)).getSelectedItem()).getGameName());
        // Until a smaller N is picked, every saved draw is counted.
        assertEquals("Based on the last 19 of 19 draws", text(activity, R.id.based_on_test));

        App.tap(activity, R.id.balls_tab);
        List<String> rows = rows(activity);
        // 49 rows, one for each ball in the game's range, including balls never drawn.
        assertEquals(49, rows.size());
        // Rows start sorted by ball, so index 12 is ball 13 and index 19 is ball 20, which was
        // never drawn and shows "-" as its date.
        assertEquals("13 5 2026 Nov 21", rows.get(12));
        assertEquals("20 0 -", rows.get(19));
        // The first tap on the times header puts the least drawn balls first; the second tap
        // reverses the order, so balls drawn 5 times come first.
        App.tap(activity, R.id.header_times_container);
        assertEquals("20 0 -", rows(activity).get(0));
        App.tap(activity, R.id.header_times_container);
        assertEquals(List.of("13 5 2026 Nov 21", "34 5 2026 Dec 05"), rows(activity).subList(0, 2));

        // "based on": the last 6 draws
        TextView basedOn = App.view(activity, R.id.based_on_test);
        ((Spanned) basedOn.getText()).getSpans(0, basedOn.length(), ClickableSpan.class)[0].onClick(basedOn);
        // Clicking the span opens a number-picker dialog whose maximum equals the number of saved
        // draws.
        AlertDialog pick = (AlertDialog) App.dialog();
        NumberPicker picker = find(pick.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(19, picker.getMaxValue());
        picker.setValue(6);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals("Based on the last 6 of 19 draws", text(activity, R.id.based_on_test));
        // With N set to 6, the counts come only from the last 6 draws, still sorted by times drawn
        // in descending order.
        assertEquals(List.of("15 3 2026 Dec 05", "6 2 2026 Dec 05"), rows(activity).subList(0, 2));

        App.tap(activity, R.id.avg_tab);
        App.tap(activity, R.id.header_ball_container);
        // In the averages tab over 6 draws, six values are drawn once each; the ball header sorts
        // them by value.
        assertEquals(List.of("19 1 2026 Dec 02", "22 1 2026 Nov 21", "25 1 2026 Nov 18", "27 1 2026 Nov 25", "28 1 2026 Dec 05", "31 1 2026 Nov 28"),
                nonZero(rows(activity)));
        assertEquals(View.VISIBLE, App.view(activity, R.id.graph_container).getVisibility());
        ViewGroup seekBar = App.view(activity, R.id.seek_bar_w_header_container);
        // the seek bar: the range of the averages drawn, their share and mean
        assertEquals("19 ÷ 32  100.0% of draws  Average: 25.67", ((TextView) ((ViewGroup) seekBar.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, seekBar.getChildAt(1).getVisibility());

        // the generated numbers: the set Home made
        App.tap(activity, R.id.use_generated);
        App.tap(activity, R.id.balls_tab);
        assertEquals("Based on the last 1 of 1 draws", text(activity, R.id.based_on_test));
        assertEquals(6, nonZero(rows(activity)).size());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void premiumGraphOptionsWaitForTheFreeTimeARewardedAdGives() {
        DrawerFragmentActivity activity = App.startWithGames();
        // two days after install, an hour after the last generated set: the free first day is over
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400000L);
        DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR().execSQL(
                "UPDATE favoriteDrawings SET date_updated = ?", new Object[]{System.currentTimeMillis() - 2 * 3600000L});
        // Precondition: the graph options are neither bought nor in a free trial.
        assertFalse(BuyUtil.hasStatsGraphicEnabled() || BuyUtil.hasStatsGraphTryFree());
        openStats(activity);
        App.tap(activity, R.id.avg_tab);

        // without premium "last 7" and "by date" exclude each other, "last 30" asks
        CheckBox last7 = App.view(activity, R.id.checkbox_last7);
        CheckBox byDate = App.view(activity, R.id.checkbox_date);
        CheckBox last30 = App.view(activity, R.id.checkbox_last30);
        // Makes sure last7 is checked so that the exclusion can be seen when byDate is clicked.
        if (!last7.isChecked()) last7.performClick();
        byDate.performClick();
        assertTrue(byDate.isChecked());
        assertFalse(last7.isChecked());
        // Without premium, last30 stays unchecked and an offer dialog opens; its negative button
        // leads to the free reward.
        last30.performClick();
        assertFalse(last30.isChecked());
        AlertDialog offer = (AlertDialog) App.dialog();
        assertEquals(activity.getString(R.string.free_reward), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog reward = (AlertDialog) App.dialog();
        assertEquals(activity.getString(R.string.reward_watch), reward.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the rewarded ad grants the free trial.
        App.waitFor("the reward", BuyUtil::hasStatsGraphTryFree);
        assertEquals(activity.getString(R.string.reward_received_stats_avg), ShadowToast.getTextOfLatestToast());

        last30.performClick();
        assertTrue(last30.isChecked());
        assertTrue(byDate.isChecked());
        // The GRAPHBX30 preference records that last30 is now chosen.
        assertTrue(PrefUtils.loadFromPrefsBoolean("GRAPHBX30", false));
        assertEquals("Free time left: 0 minutes", ShadowToast.getTextOfLatestToast());
        // The free trial is not counted as a purchase.
        assertFalse("no purchase", BuyUtil.hasStatsGraphicEnabled());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aGameTickedInGamesOptionsAndChosenOnHomeAtOnceGetsItsWholeHistory() {
        DrawerFragmentActivity activity = HomeTest.homeWithEuro();
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("euro52");
        // Waits for the Euro game's full history of 19 draws before opening the page.
        App.waitFor("Euro 5+2's history", () -> DbOpenHelper.getGamesResultsFromDB(euro.getGameId()).size() == 19);
        App.openFromDrawer(activity, R.string.statistics);
        App.waitForState(activity, StatsFragment.PageState.YOUR_STATS);
        assertEquals("Euro 5+2", ((GameSettings) ((Spinner) App.view(activity, R.id.spinner_games)).getSelectedItem()).getGameName());
        assertEquals("Based on the last 19 of 19 draws", text(activity, R.id.based_on_test));
    }

    private static DrawerFragmentActivity openStats() {
        return openStats(App.startWithGames());
    }

    private static DrawerFragmentActivity openStats(DrawerFragmentActivity activity) {
        // The page is opened only once the officialResults table holds all 19 downloaded draws.
        App.waitFor("the official results", () -> DbOpenHelper.getCountRow("officialResults", "") == 19);
        App.openFromDrawer(activity, R.string.statistics);
        App.waitForState(activity, StatsFragment.PageState.YOUR_STATS);
        return activity;
    }

    /** The list's rows: value, times drawn, last date. */
    private static List<String> rows(DrawerFragmentActivity activity) {
        ListView list = App.view(activity, R.id.games_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.stats_value)).getText() + " " + ((TextView) row.findViewById(R.id.stats_times)).getText()
                    + " " + ((TextView) row.findViewById(R.id.stats_date)).getText());
        }
        return rows;
    }

    private static List<String> nonZero(List<String> rows) {
        List<String> drawn = new ArrayList<>(rows);
        // Field 1 of a row is the times drawn, so rows for values never drawn are dropped; the
        // date's own spaces come after that field.
        drawn.removeIf(row -> row.split(" ")[1].equals("0"));
        return drawn;
    }

    private static String text(DrawerFragmentActivity activity, int id) {
        return ((TextView) App.view(activity, id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first through the view tree and returns the first view of the type, or
        // null if none is found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
