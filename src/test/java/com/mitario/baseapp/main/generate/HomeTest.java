/*
 * Robolectric tests of the Home page generate, save, filter, edit, star and share Euro 5+2 sets,
 * count magic wand uses with the offers that follow, take sets picked by hand or from a list, and
 * compare a set against past results. The database read through DbOpenHelper is the reference for
 * what was saved: after each change the newest history row, split by balls(), must equal the set
 * shown, as read by shown(). The public static helpers drive views the same way in every test:
 * spinners are set without animation, dialogs are pressed and then idled, and views are found by
 * walking the view tree. Tests build on homeWithEuro or App.startWithGames and end with
 * App.errors() empty.
 */
package com.mitario.baseapp.main.generate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.SeekBarHeaders;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeTest {
    /**
     * The five filter bars, in the order in which the filter loop turns each one on alone.
     */
    private static final int[] BARS = {R.id.seek_bar_sum, R.id.seek_bar_min, R.id.seek_bar_max, R.id.seek_bar_odds, R.id.seek_bar_even};

    /** Starts with Lotto 6/49 and Euro 5+2 in use and Euro 5+2 chosen on Home. */
    public static DrawerFragmentActivity homeWithEuro() {
        // useGame puts Euro 5+2 in use before select can find it in the Home spinner.
        DrawerFragmentActivity activity = App.startWithGames();
        App.useGame(activity, "Euro 5+2");
        select(activity, "Euro 5+2");
        return activity;
    }

    /** Spinners are set with (position, false): Robolectric's setSelection(position) tells the listener twice. */
    public static void select(DrawerFragmentActivity activity, String game) {
        Spinner spinner = App.view(activity, R.id.spinner1);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching position is selected, so with duplicate names the last one wins, and
            // with no match the selection stays as it was.
            if (game.equals(((GameSettings) spinner.getItemAtPosition(i)).getGameName())) spinner.setSelection(i, false);
        }
        // Selecting a game generates its first set, which the pause lets finish.
        App.run(1500);
    }

    public static List<Integer> shown(DrawerFragmentActivity activity) {
        return App.numbers(App.view(activity, R.id.ballsContainer));
    }

    public static GamesResultsNY newest(GameSettings game) {
        // Asks for history up to just after now with a count of 1 and takes the first row, so it
        // throws IndexOutOfBoundsException when no row comes back.
        return DbOpenHelper.getGamesHistoryFromDB(game.getGameId(), System.currentTimeMillis() + 1, 1, false).get(0);
    }

    public static List<Integer> balls(GamesResultsNY row) {
        // Main numbers come first and bonus numbers from the mega ball column follow, matching the
        // order of the balls on screen.
        List<Integer> balls = new ArrayList<>(UtilityFn.getAllItemsSplitted(row.getWinning_numbers()));
        balls.addAll(UtilityFn.getAllItemsSplitted(row.getMega_ball()));
        return balls;
    }

    /** Presses a dialog's button and lets the app act on it. */
    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        App.idle();
    }

    public static void assertEuroShape(List<Integer> set) {
        // The five main balls must be distinct within 1 to 50 and the two bonus balls distinct
        // within 1 to 12; a bonus ball may repeat a main ball.
        assertEquals(set.toString(), 7, set.size());
        assertEquals(5, new HashSet<>(set.subList(0, 5)).size());
        assertEquals(2, new HashSet<>(set.subList(5, 7)).size());
        for (int ball : set.subList(0, 5)) assertTrue(set.toString(), ball >= 1 && ball <= 50);
        for (int ball : set.subList(5, 7)) assertTrue(set.toString(), ball >= 1 && ball <= 12);
    }

    @Test
    public void homeGeneratesSavesFiltersEditsStarsAndShares() {
        DrawerFragmentActivity activity = homeWithEuro();
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("euro52");
        List<Integer> first = shown(activity);
        assertEuroShape(first);
        // The first set is already saved when it appears.
        assertEquals(first, balls(newest(euro)));
        // the whole set, its last bonus ball too, is laid out inside the screen's width
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) App.view(activity, R.id.ballsContainer)).getChildAt(0)).getChildAt(0);
        View last = row.getChildAt(row.getChildCount() - 1);
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        assertTrue(at[0] + last.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);

        // refresh: the first tap explains, its OK generates
        App.tap(activity, R.id.imgRefresh);
        // The first refresh only explains; its OK generates, and the history is counted after that
        // so the next tap must add exactly one row.
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.run(1500);
        int saved = DbOpenHelper.getGamesHistoryFromDB(euro.getGameId(), null, 0, false).size();
        App.tap(activity, R.id.imgRefresh);
        App.run(1500);
        assertEuroShape(shown(activity));
        assertEquals(saved + 1, DbOpenHelper.getGamesHistoryFromDB(euro.getGameId(), null, 0, false).size());
        assertEquals(shown(activity), balls(newest(euro)));

        // each filter alone (the first hour all five may be on), its range narrowed on its bar,
        // bounds the next sets; the lowest ball is bounded from above, the highest from below
        for (int bar : BARS) {
            for (int other : BARS) {
                // A check box is clicked only when its state differs from the wanted one, leaving
                // exactly the current bar's filter on.
                if (checkBox(activity, other).isChecked() != (other == bar)) checkBox(activity, other).performClick();
            }
            App.run(300);
            // A tap at 70 % of the bar's width narrows its range.
            touch(activity, bar, 0.7f);
            // The header's range comes before a double space, with bounds split by " ÷ "; a header
            // starting "20 ÷ 35" gives min 20 and max 35.
            String[] range = header(activity, bar).split("  ")[0].split(" ÷ ");
            float min = Float.parseFloat(range[0]), max = Float.parseFloat(range[1]);
            for (int i = 0; i < 3; i++) {
                App.tap(activity, R.id.imgRefresh);
                App.run(1000);
                // Only the first five balls are measured, since the filters apply to the main
                // balls alone.
                ArrayList<Integer> main = new ArrayList<>(shown(activity).subList(0, 5));
                float value = bar == R.id.seek_bar_sum ? UtilityFn.getAvgOfBalls(main)
                        : bar == R.id.seek_bar_min ? UtilityFn.getMinBalls(main)
                        : bar == R.id.seek_bar_max ? UtilityFn.getMaxBalls(main)
                        : bar == R.id.seek_bar_odds ? UtilityFn.getOddBalls(main) : UtilityFn.getEvenBalls(main);
                // For the lowest-ball bar only max applies and for the highest-ball bar only min;
                // with range 5 ÷ 12, main balls 3, 9, 20, 31, 44 pass the lowest-ball filter
                // because 3 is at most 12.
                boolean inRange = bar == R.id.seek_bar_min ? value <= max : bar == R.id.seek_bar_max ? value >= min : value >= min && value <= max;
                assertTrue(header(activity, bar) + " " + main, inRange);
            }
        }

        // a tapped ball is changed in the picker; the set shown and saved follow
        List<Integer> before = shown(activity);
        // 50 is used unless the set already holds it, so the new value does not duplicate 50.
        int changed = before.contains(50) ? 49 : 50;
        // findBall returns the first numbered TextView in depth-first order, the first ball, which
        // is why index 0 is checked afterwards.
        findBall(App.view(activity, R.id.ballsContainer)).performClick();
        AlertDialog picker = (AlertDialog) App.dialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(changed);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        App.run(500);
        assertEquals(changed, (int) shown(activity).get(0));
        // The other six balls must be unchanged.
        assertEquals(before.subList(1, 7), shown(activity).subList(1, 7));
        assertEquals(shown(activity), balls(newest(euro)));

        // the star saves the set as a favourite (its first tap also explains)
        App.tap(activity, R.id.imgFav);
        // The explaining dialog is dismissed without pressing, and the set is expected to be
        // starred already.
        App.dialog().dismiss();
        assertTrue(newest(euro).isFavorite());
        // The favourites query must return the same set as its first row.
        assertEquals(shown(activity), balls(DbOpenHelper.getGamesHistoryFromDB(euro.getGameId(), null, 0, true).get(0)));

        // share: the first use explains, then the set goes out as text
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_id));
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_id));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the game name and the newest saved row written as main numbers, " +
        // ", then the bonus numbers.
        assertTrue(text, text.contains("Euro 5+2") && text.contains(newest(euro).getWinning_numbers() + " + " + newest(euro).getMega_ball()));
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void magicWandSetsItsRangesCountsItsUsesAndTheRewardAddsOne() {
        DrawerFragmentActivity activity = homeWithEuro();
        // Waiting for " 19 draws" ensures the wand has the game's full history to work from.
        App.waitFor("Euro 5+2's history on Home", () -> ((TextView) App.view(activity, R.id.based_on_test)).getText().toString().endsWith(" 19 draws"));
        // the first day the wand is free: the user is on the app's third day
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400_000L);
        wand(activity);
        // The wand's dialog is confirmed, and the long run lets it generate and show its toast.
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.run(3500);
        // After one use 49 are left, so the counter starts at 50.
        assertEquals("Magic wands left: 49", ShadowToast.getTextOfLatestToast());
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("euro52");
        // The wand turns on all five filters.
        assertTrue(euro.useSum() && euro.useMinBall() && euro.useMaxBall() && euro.useOdds() && euro.useEven());
        // the bars show the wand's ranges as far as the drawn values reach
        MinMaxAvg sum = ((SeekBarHeaders) App.view(activity, R.id.seek_bar_sum)).getMinMaxAvg();
        MinMaxAvg odds = ((SeekBarHeaders) App.view(activity, R.id.seek_bar_odds)).getMinMaxAvg();
        // Each bar's range must lie within the bounds the wand stored in the game's settings.
        assertTrue(sum.getMin() >= Integer.parseInt(euro.getMinAvg()) && sum.getMax() <= Integer.parseInt(euro.getMaxAvg()));
        assertTrue(odds.getMin() >= Integer.parseInt(euro.getOddsNumbersMin()) && odds.getMax() <= Integer.parseInt(euro.getOddsNumbers()));
        ArrayList<Integer> main = new ArrayList<>(shown(activity).subList(0, 5));
        float avg = UtilityFn.getAvgOfBalls(main);
        // The generated main balls must meet every stored bound, with the lowest ball bounded from
        // above and the highest from below, as in the filter loop.
        assertTrue(main.toString(), avg >= Float.parseFloat(euro.getMinAvg()) && avg <= Float.parseFloat(euro.getMaxAvg())
                && UtilityFn.getMinBalls(main) <= Integer.parseInt(euro.getMinBallVal())
                && UtilityFn.getMaxBalls(main) >= Integer.parseInt(euro.getMaxBallVal())
                && UtilityFn.getOddBalls(main) >= Integer.parseInt(euro.getOddsNumbersMin())
                && UtilityFn.getOddBalls(main) <= Integer.parseInt(euro.getOddsNumbers())
                && UtilityFn.getEvenBalls(main) >= Integer.parseInt(euro.getEvenNumbersMin())
                && UtilityFn.getEvenBalls(main) <= Integer.parseInt(euro.getEvenNumbers()));
        assertEquals(shown(activity), balls(newest(euro)));

        // These 49 uses and the first one spend all 50.
        for (int i = 0; i < 49; i++) wand(activity);
        App.run(3500);
        assertEquals("Magic wands left: 0", ShadowToast.getTextOfLatestToast());

        // none left: the share and rate offers first, then the buy dialog
        wand(activity);
        assertEquals("Share the app, get Magic wand", shadowOf(App.dialog()).getTitle());
        App.dialog().dismiss();
        wand(activity);
        assertEquals("Rate the app, get Magic wand", shadowOf(App.dialog()).getTitle());
        App.dialog().dismiss();
        wand(activity);
        assertEquals("Premium feature", shadowOf(App.dialog()).getTitle());
        // Buying with the store unavailable leaves the counter at zero.
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.run(500);
        // the store is unavailable: buying unlocks nothing
        List<Integer> before = shown(activity);
        wand(activity);
        assertEquals("Premium feature", shadowOf(App.dialog()).getTitle());
        // Declining the purchase leads to the Free reward dialog, whose OK grants one wand.
        press(App.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Free reward", shadowOf(App.dialog()).getTitle());
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("You received a free magic wand.", ShadowToast.getTextOfLatestToast());
        wand(activity);
        App.run(3500);
        assertEquals("Magic wands left: 0", ShadowToast.getTextOfLatestToast());
        // The granted wand generates a new set and spends itself, so the toast shows 0 again.
        assertNotEquals(before, shown(activity));
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void setsPickedByHandAndFromAListBecomeTheShownSet() {
        DrawerFragmentActivity activity = homeWithEuro();
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("euro52");
        App.tap(activity, R.id.imgGameManual);
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, HomeFragment.PageState.BALL_PICKER);
        // Balls are tapped out of order; the shown and saved set is sorted within each group, main
        // then bonus.
        for (int ball : new int[]{42, 3, 15, 50, 8}) App.numbered(App.view(activity, R.id.picker_balls_container), ball).performClick();
        for (int ball : new int[]{11, 2}) App.numbered(App.view(activity, R.id.picker_bonus_container), ball).performClick();
        App.tap(activity, R.id.picker_save);
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        App.run(500);
        assertEquals(List.of(3, 8, 15, 42, 50, 2, 11), shown(activity));
        assertEquals(List.of(3, 8, 15, 42, 50, 2, 11), balls(newest(euro)));

        App.tap(activity, R.id.imgGameList);
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, HomeFragment.PageState.BALL_LIST);
        ListView sets = App.view(activity, R.id.pick_listview);
        // The third listed set is built straight from the adapter, and its overlay click chooses
        // it.
        View row = sets.getAdapter().getView(2, null, sets);
        List<Integer> picked = App.numbers(row.findViewById(R.id.ballsContainer));
        assertEuroShape(picked);
        row.findViewById(R.id.clickable_overlay).performClick();
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        App.run(500);
        assertEquals(picked, shown(activity));
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void compareFiltersPastResultsByMatchesAndMarksThem() {
        DrawerFragmentActivity activity = App.startWithGames();
        GameSettings lotto = DbOpenHelper.getGameSettingsByExtraFromDB("lotto649");
        // All 19 Lotto 6/49 results must be stored before comparing.
        App.waitFor("Lotto 6/49 results", () -> DbOpenHelper.getGamesResultsFromDB(lotto.getGameId()).size() == 19);
        // the numbers of the 2026-10-07 draw
        pickByHand(activity, new int[]{7, 12, 26, 29, 37, 41}, new int[0]);
        App.tap(activity, R.id.imgGameCompare);
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, HomeFragment.PageState.COMPARE_PAST);
        Spinner filter = App.view(activity, R.id.spinner_filter);
        ListView list = App.view(activity, R.id.games_listview);
        assertEquals(19, list.getCount());
        // 0 all, 1 none, then "exactly i" at 2i and "at least i" at 2i + 1
        int[][] expected = {{1, 8}, {2, 9}, {5, 2}, {12, 1}};
        for (int[] filterCount : expected) {
            filter.setSelection(filterCount[0], false);
            App.idle();
            assertEquals(filter.getSelectedItem().toString(), filterCount[1], list.getCount());
        }
        // The loop ends on "exactly 6", so the single row matches all six balls, each drawn as a
        // hit.
        View row = row(list, 0);
        assertEquals("6 balls matched", ((TextView) row.findViewById(R.id.match_count)).getText().toString());
        assertEquals(List.of(7, 12, 26, 29, 37, 41), marked(row.findViewById(R.id.ballsContainer)));
        // Position 4 is "exactly 2", whose first row marks only 7 and 37.
        filter.setSelection(4, false);
        App.idle();
        assertEquals(List.of(7, 37), marked(row(list, 0).findViewById(R.id.ballsContainer)));

        // days on, hours after the first set: the premium filters spend a counter of 5 uses
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - 2 * 86400_000L);
        // Moving date_updated back 7 200 000 ms, two hours, makes the set count as hours old.
        DbOpenHelper.DatabaseManager.getInstance().openDatabaseWR().execSQL(
                "UPDATE favoriteDrawings SET date_updated = date_updated - ?", new Object[]{7200_000L});
        DbOpenHelper.DatabaseManager.getInstance().closeDatabase();
        activity.onBackPressed();
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        // No explaining dialog follows this second compare tap, so none is pressed.
        App.tap(activity, R.id.imgGameCompare);
        App.waitForState(activity, HomeFragment.PageState.COMPARE_PAST);
        Spinner premium = App.view(activity, R.id.spinner_filter);
        ListView results = App.view(activity, R.id.games_listview);
        // Five uses alternate between positions 1 and 2, giving 8 and 9 rows.
        for (int use = 0; use < 5; use++) {
            premium.setSelection(1 + use % 2, false);
            App.idle();
            assertEquals(use % 2 == 0 ? 8 : 9, results.getCount());
        }
        // Going back to position 0 and then to 1 asks for the filter a sixth time; with the uses
        // spent the list stays at all 19 and the Premium feature dialog appears.
        premium.setSelection(0, false);
        App.idle();
        premium.setSelection(1, false);
        App.idle();
        assertEquals(19, results.getCount());
        assertEquals("Premium feature", shadowOf(App.dialog()).getTitle());
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.run(300);
        // With the store unavailable, the purchase leaves the page in COMPARE_PAST.
        assertEquals("the store is unavailable", HomeFragment.PageState.COMPARE_PAST, App.state(activity));
        assertEquals(List.of(), App.errors());
    }

    /**
     * Builds the row from the adapter with a null convertView, independent of what is laid out on
     * screen.
     */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The numbers drawn as hits. */
    public static List<Integer> marked(View view) {
        // Walks the tree depth first, collecting the numbers of TextViews whose background was
        // created from ball_matched, in view order; non-numeric text there would throw
        // NumberFormatException.
        List<Integer> marked = new ArrayList<>();
        if (view instanceof TextView && view.getBackground() != null
                && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.ball_matched) {
            marked.add(Integer.valueOf(((TextView) view).getText().toString()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marked.addAll(marked(((ViewGroup) view).getChildAt(i)));
        }
        return marked;
    }

    /**
     * Repeats the manual-pick steps: confirm the explanation, tap the main balls and then the
     * bonus balls, save, and wait for MAIN.
     */
    static void pickByHand(DrawerFragmentActivity activity, int[] balls, int[] bonus) {
        App.tap(activity, R.id.imgGameManual);
        press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, HomeFragment.PageState.BALL_PICKER);
        for (int ball : balls) App.numbered(App.view(activity, R.id.picker_balls_container), ball).performClick();
        for (int ball : bonus) App.numbered(App.view(activity, R.id.picker_bonus_container), ball).performClick();
        App.tap(activity, R.id.picker_save);
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        App.run(500);
    }


    public static void wand(DrawerFragmentActivity activity) {
        // The magic wand is the generate_id menu item, and idling lets its dialog or toast appear.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate_id));
        App.idle();
    }

    public static TextView findBall(View view) {
        // "\\d+" requires at least one digit, so empty TextViews are skipped; the search is depth
        // first and returns null when no ball is found.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+")) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView ball = findBall(((ViewGroup) view).getChildAt(i));
            if (ball != null) return ball;
        }
        return null;
    }

    public static CheckBox checkBox(DrawerFragmentActivity activity, int bar) {
        // SeekBarHeaders' first child is a header row holding the CheckBox first and the header
        // TextView second.
        return (CheckBox) ((ViewGroup) ((SeekBarHeaders) App.view(activity, bar)).getChildAt(0)).getChildAt(0);
    }

    public static String header(DrawerFragmentActivity activity, int bar) {
        return ((TextView) ((ViewGroup) ((SeekBarHeaders) App.view(activity, bar)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** A touch on the bar at the given share of its width. */
    public static void touch(DrawerFragmentActivity activity, int bar, float at) {
        // SeekBarHeaders' second child is the range bar itself.
        View rangeBar = ((SeekBarHeaders) App.view(activity, bar)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // x is a share of the width: width 400 at 0.7 gives 280.
        float x = rangeBar.getWidth() * at;
        // Down and up at the same time and point make a tap, not a drag.
        rangeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        rangeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        App.idle();
    }
}
