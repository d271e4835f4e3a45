package com.mitario.baseapp.drawer;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.main.generate.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app for the tests as a user would: starts the activity from the manifest, lets the
 * main looper and the background work (requests to the local server) run, finds and taps views on
 * the page shown.
 */
public final class App {

    private App() {
    }

    private static ActivityController<DrawerFragmentActivity> controller;

    public static DrawerFragmentActivity start() {
        if (System.getenv("APP_LOG") != null) ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(DrawerFragmentActivity.class).setup();
        return controller.get();
    }

    /** Closes the running activity as Android would and starts it again. */
    public static DrawerFragmentActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** The running activity's controller: moves it to the background and back as Android does. */
    public static ActivityController<DrawerFragmentActivity> controller() {
        return controller;
    }

    /**
     * A first start as a new user makes it: the local server places this machine in the USA (NY),
     * whose lottery (Lotto 6/49) the app ticks; skipping the tutorial opens Home.
     */
    public static DrawerFragmentActivity startWithGames() {
        DrawerFragmentActivity activity = start();
        waitFor("the country's game", () -> MainApplication.getUserGamesSets().size() == 1);
        tap(activity, R.id.skip);
        waitForState(activity, HomeFragment.PageState.MAIN);
        return activity;
    }

    /** Ticks the named game in Games options as the user does to play it too, then opens Home. */
    public static void useGame(DrawerFragmentActivity activity, String name) {
        openFromDrawer(activity, R.string.games_options);
        waitFor("the games list", () -> page(activity) != null
                && page(activity).getCurrentState() == com.mitario.baseapp.main.settingsGames.SettingsGameFragment.PageState.ALL_GAMES_LIST_SET
                && ((ListView) view(activity, R.id.games_listview)).getCount() > 1);
        ListView games = view(activity, R.id.games_listview);
        for (int i = 0; i < games.getCount(); i++) {
            View row = games.getAdapter().getView(i, null, games);
            if (name.equals(((TextView) row.findViewById(R.id.game_name_list)).getText().toString())) {
                row.findViewById(R.id.check_use_game).performClick();
            }
        }
        openFromDrawer(activity, R.string.home);
        waitForState(activity, HomeFragment.PageState.MAIN);
    }

    /** The view below the given one that shows the number (a ball), or null. */
    public static View numbered(View view, int number) {
        if (view instanceof TextView && String.valueOf(number).equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = numbered(((ViewGroup) view).getChildAt(i), number);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of one view in each row of a list on the page. */
    public static List<String> column(DrawerFragmentActivity activity, int listId, int textId) {
        ListView list = view(activity, listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The numbers a view shows, in order (balls are numbered views). */
    public static List<Integer> numbers(View view) {
        List<Integer> numbers = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+")) {
            numbers.add(Integer.valueOf(((TextView) view).getText().toString()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                numbers.addAll(numbers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return numbers;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    /** Runs the main looper for the given real time, advancing its clock as much. */
    public static void run(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static CustomFragment page(DrawerFragmentActivity activity) {
        return activity.getCurrentlyDisplayedFragment();
    }

    public static Enum<?> state(DrawerFragmentActivity activity) {
        CustomFragment page = page(activity);
        return page == null ? null : (Enum<?>) page.getCurrentState();
    }

    /** Waits until the page shows the given state, then lets its set-up run. */
    public static void waitForState(DrawerFragmentActivity activity, Enum<?> state) {
        waitFor(state.name(), () -> state(activity) == state);
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(DrawerFragmentActivity activity, int id) {
        T view = page(activity).getActiveContainer().findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    public static void tap(DrawerFragmentActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    public static String title(DrawerFragmentActivity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.actionbar_title))
                .getText().toString();
    }

    /** Taps the drawer row of the given menu string. */
    public static void openFromDrawer(DrawerFragmentActivity activity, int menuId) {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Integer.valueOf(menuId).equals(row.getTag())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + activity.getString(menuId));
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Errors the app only logged (configurePage and others swallow exceptions). */
    public static List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LottoAppEvent")) {
            if (item.msg.startsWith("Error|")) errors.add(item.msg);
        }
        return errors;
    }
}
