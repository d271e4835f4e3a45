/*
 * Drives the app's official results screens under Robolectric, starting each time from a fresh
 * install with the Lotto game in use. It checks what the lists, details, dialogs, toasts and
 * notifications show, and what the database holds afterwards. Every test begins with start(),
 * which waits until the game's 19 draws are saved. Several tests then call deleteNewestLottoDraw()
 * so that a later refresh or background check has a draw to fetch again. Time passing is simulated
 * by backdating the game's last-download preference and idling the main looper; a notification is
 * tapped by replaying its saved intent into the restarted activity.
 */
package com.mitario.baseapp.main.results;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.played.PlayedGamesFragment;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The official results as a new user in New York meets them: Lotto 6/49 is in use and its 19 draws
 * (2026-10-03 to 2026-12-05) come from the local server; Euro 5+2 is not in use.
 */
@RunWith(AppTestRunner.class)
public class OfficialResultsTest {
    /**
     * The game's name as it appears in list rows; the one-game page shows it upper-cased as its
     * title.
     */
    private static final String LOTTO = "Lotto 6/49 - USA - NY";

    @Test
    public void resultsPageListsEachGamesNewestDrawByCountryAndRefreshes() {
        DrawerFragmentActivity activity = start();
        // The database now holds 18 draws, so the refresh at the end of this test has one draw to
        // save, bringing the count back to 19.
        deleteNewestLottoDraw();
        App.openFromDrawer(activity, R.string.game_results);
        App.waitForState(activity, ResultsFragment.PageState.ALL_GAMES_LIST_RES);
        // the games in use; Remote Config's draw is newer than the database's
        assertEquals(List.of(LOTTO + "\n2026 Dec 05"), rows(activity));

        // Choosing all countries also lists games that are not in use, which is why the Euro game
        // only appears from here on.
        select(activity, activity.getString(R.string.allCntr));
        assertEquals(List.of(LOTTO + "\n2026 Dec 05", "Euro 5+2 - United Kingdom\n2026 Dec 04"), rows(activity));
        select(activity, "United Kingdom");
        assertEquals(List.of("Euro 5+2 - United Kingdom\n2026 Dec 04"), rows(activity));

        // Backdates the last download before the refresh; the wait after it passes only once the
        // deleted draw is saved again and the count is back to 19.
        lastCheckAnHourAgo();
        App.page(activity).onOptionsItemSelected(new RoboMenuItem(R.id.refresh_id));
        App.waitFor("the draw saved again", () -> lottoDraws().size() == 19);
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void oneGamesPageListsItsDrawsAndItsRefreshSavesNewOnes() {
        DrawerFragmentActivity activity = start();
        deleteNewestLottoDraw();
        openLotto(activity);
        assertEquals(LOTTO.toUpperCase(), App.title(activity));
        List<String> rows = rows(activity);
        // 18 rows: the 19 saved draws minus the one deleted above, listed newest first.
        assertEquals(18, rows.size());
        assertEquals(List.of("2026 Dec 02", "2026 Nov 28", "2026 Nov 25"), rows.subList(0, 3));
        assertEquals("Jackpot: $5,200,000", ((TextView) App.view(activity, R.id.jackpot)).getText().toString());
        assertEquals(View.VISIBLE, App.view(activity, R.id.graph_container).getVisibility());

        App.page(activity).onOptionsItemSelected(new RoboMenuItem(R.id.refresh_id));
        // The refresh downloads the deleted draw, which returns as the top row.
        App.waitFor("the new draw shown", () -> rows(activity).get(0).equals("2026 Dec 05"));
        assertTrue(lottoDraws().contains("2026-12-05"));
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aDrawsDetailsShowItsBallsDateAndStatsAndOpenTheGamesStatistics() {
        DrawerFragmentActivity activity = start();
        openLotto(activity);
        // Row 0 is the newest draw, since this test did not delete it.
        tapRow(activity, 0);
        App.waitForState(activity, ResultsFragment.PageState.GAME_DETAILS_RES);
        // Balls are read in their shown order; three are odd (15, 33, 43) and three are even (6,
        // 34, 40), which matches the stats rows checked below.
        assertEquals(List.of(6, 15, 33, 34, 40, 43), App.numbers(App.view(activity, R.id.balls_container)));
        assertEquals("2026 Dec 05", ((TextView) App.view(activity, R.id.last_updated)).getText().toString());
        List<String> stats = texts(App.view(activity, R.id.statistics_of_game_container));
        assertEquals(List.of("Jackpot: $5,200,000", "Odd balls: 3", "Even balls: 3", "Statistics"), stats);

        ViewGroup container = App.view(activity, R.id.statistics_of_game_container);
        // The last child of the stats container is the "Statistics" entry, and its click leads to
        // the game's statistics page.
        container.getChildAt(container.getChildCount() - 1).performClick();
        App.waitForState(activity, ResultsFragment.PageState.GAME_STATS);
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aGameNotInUseIsAddedFromItsResultsPageAndThenReceivesUpdates() {
        DrawerFragmentActivity activity = start();
        App.openFromDrawer(activity, R.string.game_results);
        App.waitForState(activity, ResultsFragment.PageState.ALL_GAMES_LIST_RES);
        select(activity, "United Kingdom");
        // With only the United Kingdom shown, row 0 is the Euro game, which is not in use yet.
        tapRow(activity, 0);
        App.waitForState(activity, ResultsFragment.PageState.ONE_GAME_LIST);
        assertEquals("Remote Config's draws", 4, rows(activity).size());

        // Two dialogs follow: the first confirms adding the game, and the second is told apart by
        // its title and asks about notifications. Accepting both turns on isUsed and
        // getReceiveUpdates, which are checked below.
        App.tap(activity, R.id.add_games_btn);
        ((AlertDialog) App.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the notifications question", () -> activity.getString(R.string.rcv_notif_ttl)
                .equals(shadowOf((AlertDialog) App.dialog()).getTitle().toString()));
        ((AlertDialog) App.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the game is added its full history is downloaded, so the list grows from 4 rows to
        // 19.
        App.waitFor("its whole history", () -> rows(activity).size() == 19);
        GameSettings euro = DbOpenHelper.getGameSettingsByExtraFromDB("euro52");
        assertTrue(euro.isUsed() && euro.getReceiveUpdates());
        // Two games are now in use: the Lotto game from the start and the Euro game just added.
        assertEquals(2, MainApplication.getUserGamesSets().size());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aDrawOnTheServersDeletedListDisappearsFromTheGamesResults() {
        DrawerFragmentActivity activity = start();
        // a wrong 2026-11-21 draw, saved as an earlier download would have, that the server now lists as deleted
        DbOpenHelper.saveToDbGameFromServer(new Gson().fromJson(
                "{gameId:'lotto649', date:'2026-11-21', balls:'7,9,13,31,35,38'}", GameDrive.class));
        openLotto(activity);
        // 20 rows: the 19 downloaded draws plus the wrong one, so one date is listed twice.
        assertEquals(20, rows(activity).size());
        App.page(activity).onOptionsItemSelected(new RoboMenuItem(R.id.refresh_id));
        // The refresh removes only the wrong draw of that date, which leaves 19 rows.
        App.waitFor("the deleted draw gone", () -> rows(activity).size() == 19);
        assertTrue("the right draw of that day stays", rows(activity).contains("2026 Nov 21"));
        assertEquals(19, lottoDraws().size());
    }

    @Test
    public void newResultsRefreshTheOpenPageOrAreNotifiedAndTheNotificationOpensTheGame() {
        DrawerFragmentActivity activity = start();
        deleteNewestLottoDraw();
        openLotto(activity);
        assertEquals("2026 Dec 02", rows(activity).get(0));
        // Clears earlier toasts so that showedToast below can only match a toast from this check.
        ShadowToast.reset();
        lastCheckAnHourAgo();
        // With the page in the foreground, the check refreshes the list in place and reports
        // through a toast.
        halfHourlyCheck();
        App.waitFor("the page refreshed", () -> rows(activity).get(0).equals("2026 Dec 05"));
        assertTrue(ShadowToast.showedToast("New results for " + LOTTO + "."));

        // Stopping the activity sends the app to the background, so the same check now has to post
        // a notification instead.
        App.controller().pause().stop();
        deleteNewestLottoDraw();
        lastCheckAnHourAgo();
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - TimeUtil.HOUR_MS);
        halfHourlyCheck();
        // The predicate n -> true accepts the first notification found, whatever its content.
        Notification notification = waitForNotification(n -> true);
        assertEquals("New results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("New results for " + LOTTO));

        // Restarting with the notification's intent opens the results notification page on that
        // game.
        tap(notification);
        App.waitForState(activity, ResultsNotifFragment.PageState.ONE_GAME_LIST);
        assertEquals(LOTTO.toUpperCase(), App.title(activity));
        assertEquals("2026 Dec 05", rows(activity).get(0));
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aPlayedTicketMatchingNewResultsIsReportedAsAWinner() {
        DrawerFragmentActivity activity = start();
        // Index 0 is the Lotto game, the only game in use after start().
        GameSettings lotto = MainApplication.getUserGamesSets().get(0);
        // a ticket for 10 draws from 2026-12-01, saved as AddGameView saves it
        LottoDrawing numbers = new LottoDrawing("1,2,6,15,33,49", lotto.getGameName(), System.currentTimeMillis());
        numbers.setSettingsId(lotto.getGameId());
        // addGameToHistory returns the id of the saved numbers; updateGamePlayed then links that
        // id to the ticket record that addPlayedGameToDB creates.
        Integer drawId = DbOpenHelper.addGameToHistory(numbers);
        GamesPlayed ticket = new GamesPlayed();
        ticket.setStart_date(TimeUtil.getLongFromStringDate("2026-12-01"));
        ticket.setNumber_of_games_played(10);
        DbOpenHelper.updateGamePlayed(drawId, DbOpenHelper.addPlayedGameToDB(ticket));

        deleteNewestLottoDraw();
        App.controller().pause().stop();
        lastCheckAnHourAgo();
        PrefUtils.saveToPrefsLong("installTime", System.currentTimeMillis() - TimeUtil.HOUR_MS);
        halfHourlyCheck();
        // Only the notification whose saved intent carries the PLAYED_WINNER extra is taken, so
        // any other result notification is skipped.
        Notification notification = waitForNotification(n -> shadowOf(n.contentIntent).getSavedIntent().hasExtra("PLAYED_WINNER"));
        // The ticket 1,2,6,15,33,49 and the new draw 6,15,33,34,40,43 share 6, 15 and 33, so three
        // numbers match.
        assertEquals("3 numbers matched", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        tap(notification);
        App.waitForState(activity, PlayedGamesFragment.PageState.GAME_DETAILS_WNR);
        assertEquals(List.of(1, 2, 6, 15, 33, 49), App.numbers(App.view(activity, R.id.balls_container)));
        // Child 0 of the stats container is the newest draw's row, the one the notification
        // reported.
        TextView newest = ((ViewGroup) App.view(activity, R.id.statistics_of_game_container)).getChildAt(0).findViewById(R.id.no_balls_match);
        assertEquals("3 numbers matched", newest.getText().toString());
        assertEquals(List.of(), App.errors());
    }

    /** A new user's start, once Lotto 6/49's history is saved. */
    private static DrawerFragmentActivity start() {
        DrawerFragmentActivity activity = App.startWithGames();
        // 19 is the size of the Lotto history that every test counts from.
        App.waitFor("the history", () -> lottoDraws().size() == 19);
        return activity;
    }

    private static List<String> lottoDraws() {
        List<String> dates = new ArrayList<>();
        // Collects each saved draw's date in dash form, the same format that contains() is checked
        // against.
        for (GamesResultsNY draw : DbOpenHelper.getGamesResultsFromDB(DbOpenHelper.getGameSettingsByExtraFromDB("lotto649").getGameId(), 100)) {
            dates.add(TimeUtil.getDateAsStringDashes(draw.getDrawDateLong()));
        }
        return dates;
    }

    private static void deleteNewestLottoDraw() {
        // Removes the newest draw by matching its game, date and balls, given as a GameDrive
        // parsed from JSON.
        DbOpenHelper.delGameWrong(new Gson().fromJson(
                "{gameId:'lotto649', date:'2026-12-05', balls:'6,15,33,34,40,43'}", GameDrive.class));
    }

    /** Stands for the time passing: the last download of Lotto 6/49 an hour ago. */
    private static void lastCheckAnHourAgo() {
        // The preference key is "time" followed by the game's extra id.
        PrefUtils.saveToPrefsLong("timelotto649", System.currentTimeMillis() - TimeUtil.HOUR_MS);
    }

    /** Lets half an hour pass on the main looper: the app's results check runs once. */
    private static void halfHourlyCheck() {
        // Idling the looper runs every task that is due within the next 30 minutes of virtual
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
    }

    private static void openLotto(DrawerFragmentActivity activity) {
        App.openFromDrawer(activity, R.string.game_results);
        App.waitForState(activity, ResultsFragment.PageState.ALL_GAMES_LIST_RES);
        tapRow(activity, 0);
        App.waitForState(activity, ResultsFragment.PageState.ONE_GAME_LIST);
    }

    /** The first line of each row: game (on the list of all games) and draw date. */
    private static List<String> rows(DrawerFragmentActivity activity) {
        // Reads the game_date text of each row; on the all-games list that text also contains the
        // game name.
        return App.column(activity, R.id.games_listview, R.id.game_date);
    }

    private static void tapRow(DrawerFragmentActivity activity, int position) {
        ListView list = App.view(activity, R.id.games_listview);
        // Builds a fresh row from the adapter and clicks its overlay view rather than using the
        // ListView's item click; App.idle then runs the work that the click posted.
        list.getAdapter().getView(position, null, list).findViewById(R.id.clickable_overlay).performClick();
        App.idle();
    }

    private static void select(DrawerFragmentActivity activity, String country) {
        Spinner spinner = App.view(activity, R.id.spinner_country);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at a match; a country that is not present leaves the
            // selection unchanged.
            if (country.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        App.idle();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so a child of any other type makes the test fail
            // with a ClassCastException.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static Notification waitForNotification(Predicate<Notification> which) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> found = new ArrayList<>();
        App.waitFor("the notification", () -> {
            // Each poll appends every matching notification, so found.get(0) is the first match of
            // the first poll that found one.
            shadowOf(manager).getAllNotifications().stream().filter(which).forEach(found::add);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Taps a notification of the app in the background: Android brings the activity back with its intent. */
    private static void tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The chain restart, newIntent, resume follows Android's path for a stopped activity that
        // an intent brings back to the front.
        App.controller().restart().newIntent(intent).resume();
        App.idle();
    }
}
