/*
 * Maps each page state of the home section to the window that renders it, passing each window the
 * states it may navigate to. The last state that is not BUY_FEATURES is remembered so the buy page
 * returns there. The official results page loads stored results only when settings and a usable
 * game id are present.
 */
package com.mitario.baseapp.main.generate;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.help.HelpStatsView;
import com.mitario.baseapp.main.help.IconsHelpView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.results.GamesListOneGameView;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class HomeFragment extends CustomFragment<HomeFragment.PageState> {

    public static final String GAME_SET_TO_EDIT = "GAME_SET_TO_EDIT";
    /**
     * Holds the last non-buy page so BuyFeaturesView can navigate back to it.
     */
    private PageState backState = null;

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.MAIN;
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState pageState) {
        // Skipping BUY_FEATURES keeps the return target pointing at the page that opened the buy
        // page.
        if (pageState != PageState.BUY_FEATURES) {
            backState = pageState;
        }

        switch (pageState) {
            case MAIN:
                return new MainView(this, PageState.GAME_PLAYED, PageState.EDIT_GAME, PageState.GAME_STATS, PageState.BUY_FEATURES);
            case EDIT_GAME:
                return new GameSettingsEditView(this, PageState.MAIN);
            case GAME_PLAYED:
                return new AddGameView(this, PageState.MAIN);
            case BALL_PICKER:
                return new BallsPickerView(this, PageState.MAIN);
            case OFFICIAL_RESULTS:
                GameSettings game = (GameSettings) getState("GAME_SETTINGS");
                // Without stored game settings the main page is shown instead.
                if (game == null) {
                    return new MainView(this, PageState.GAME_PLAYED, PageState.EDIT_GAME, PageState.GAME_STATS, PageState.BUY_FEATURES);
                } else {
                    Logs.logMsg("selectedGameId:" + game.getGameId());
                    ArrayList<GamesResultsNY> items = null;
                    // A null or negative id leaves the item list null.
                    if (game.getGameId() != null && game.getGameId() >= 0) {
                        items = DbOpenHelper.getGamesResultsFromDB(game.getGameId(), Constants.LIST_SIZE);
                    }
                    return new GamesListOneGameView(this, PageState.MAIN, null, PageState.BUY_FEATURES, items);
                }
            case HELP_ICONS:
                return new IconsHelpView(this, PageState.MAIN);
            case HELP_STATS:
                return new HelpStatsView(this, PageState.MAIN, PageState.HELP_STATS);
            case BALL_LIST:
                return new PickFromListView(this, PageState.MAIN);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.MAIN, PageState.BUY_FEATURES);

            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);

            case COMPARE_PAST:
                return new CompareListView(this, PageState.MAIN, PageState.BUY_FEATURES);
        }
        // States with no case above, SAVE_GAME among the listed constants, end here with an
        // exception.
        throw new RuntimeException("page state not found");
    }

    @Override
    protected boolean clearSelectedWindowAfterConfigure(PageState pageState) {
        // Only MAIN answers true.
        return pageState == PageState.MAIN;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState from, PageState to) {
    }

    public enum PageState {
        MAIN,  // the home page
        EDIT_GAME,
        GAME_PLAYED,
        SAVE_GAME,
        GAME_STATS,
        BALL_PICKER,
        OFFICIAL_RESULTS, //official results
        HELP_ICONS,
        HELP_STATS,
        BALL_LIST, // a list with pick up
        BUY_FEATURES, //contains all features to buy
        COMPARE_PAST //compare with past results
    }
}
