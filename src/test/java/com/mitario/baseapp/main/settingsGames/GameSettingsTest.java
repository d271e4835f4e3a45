/*
 * Checks that game settings edited in two places reach Home's number generator. Starting from Home
 * with the Euro game, the test edits that game's ball counts from Home and changes Lotto's ball
 * range in the games options. It then adds a new game there and generates on Home, checking each
 * set's size, uniqueness and range. Helpers type into fields, save through the menu, and find a
 * list row by its game name.
 */
package com.mitario.baseapp.main.settingsGames;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.main.generate.HomeFragment;
import com.mitario.baseapp.main.generate.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class GameSettingsTest {

    @Test
    public void editedAndAddedGamesAreSavedAndGeneratedFor() {
        DrawerFragmentActivity activity = HomeTest.homeWithEuro();

        // the pencil on Home edits Euro 5+2: 6 main balls, bonus of 1-4
        App.tap(activity, R.id.imgVadd);
        // The pencil first asks for confirmation, and pressing positive opens the edit page.
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        App.waitForState(activity, HomeFragment.PageState.EDIT_GAME);
        type(activity, R.id.edit_balls, "6");
        type(activity, R.id.edit_max_bonus, "4");
        save(activity);
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        App.tap(activity, R.id.imgRefresh);
        HomeTest.press(App.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Runs the app for 1000 ms so that generation has finished before the shown set is read.
        App.run(1000);
        List<Integer> set = HomeTest.shown(activity);
        // 8 balls: the 6 main balls plus the two bonus balls checked below.
        assertEquals(set.toString(), 8, set.size());
        // Only the main balls must be distinct; the bonus balls are checked for range alone.
        assertEquals(6, new HashSet<>(set.subList(0, 6)).size());
        for (int bonus : set.subList(6, 8)) assertTrue(set.toString(), bonus >= 1 && bonus <= 4);

        // Games options: Lotto 6/49 now draws from 1-20
        App.openFromDrawer(activity, R.string.games_options);
        App.waitForState(activity, SettingsGameFragment.PageState.ALL_GAMES_LIST_SET);
        // The row is found by its game name rather than its position.
        row(activity, "Lotto 6/49").performClick();
        App.waitForState(activity, SettingsGameFragment.PageState.GAME_DETAILS_SET);
        type(activity, R.id.edit_max_ball, "20");
        save(activity);
        App.waitForState(activity, SettingsGameFragment.PageState.ALL_GAMES_LIST_SET);

        // a new game of 4 digits (0-9, repeats allowed)
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_id));
        App.waitForState(activity, SettingsGameFragment.PageState.GAME_DETAILS_SET);
        type(activity, R.id.edit_game_name, "Pick 4");
        type(activity, R.id.edit_balls, "4");
        type(activity, R.id.edit_min_ball, "0");
        type(activity, R.id.edit_max_ball, "9");
        save(activity);
        App.waitForState(activity, SettingsGameFragment.PageState.ALL_GAMES_LIST_SET);

        App.openFromDrawer(activity, R.string.home);
        App.waitForState(activity, HomeFragment.PageState.MAIN);
        HomeTest.select(activity, "Lotto 6/49");
        set = HomeTest.shown(activity);
        // Six distinct balls, all within the new range of 1-20.
        assertEquals(6, new HashSet<>(set).size());
        for (int ball : set) assertTrue(set.toString(), ball >= 1 && ball <= 20);
        HomeTest.select(activity, "Pick 4");
        set = HomeTest.shown(activity);
        // Only the count is checked, not distinctness, since this game allows repeats.
        assertEquals(4, set.size());
        for (int ball : set) assertTrue(set.toString(), ball >= 0 && ball <= 9);
        assertEquals(List.of(), App.errors());
    }

    private static void type(DrawerFragmentActivity activity, int id, String text) {
        ((EditText) App.view(activity, id)).setText(text);
    }

    private static void save(DrawerFragmentActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_menu_id));
        App.idle();
    }

    private static View row(DrawerFragmentActivity activity, String game) {
        ListView games = App.view(activity, R.id.games_listview);
        for (int i = 0; i < games.getCount(); i++) {
            View row = games.getAdapter().getView(i, null, games);
            if (game.equals(((TextView) row.findViewById(R.id.game_name_list)).getText().toString())) return row;
        }
        // Fails the test with the game's name when no row matches.
        throw new AssertionError(game);
    }
}
