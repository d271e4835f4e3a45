/*
 * Page states for opening a single game's results, for example from a notification. The game id
 * comes from preferences under GAME_SELECTED_NOTIF (0 when unset) rather than from fragment state.
 * Every window build reloads up to Constants.LIST_SIZE results for that game. There is no
 * all-games page, so the one-game list and details page get null where ResultsFragment passes
 * ALL_GAMES_LIST_RES.
 */
package com.mitario.baseapp.main.results;

import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class ResultsNotifFragment extends CustomFragment<ResultsNotifFragment.PageState> {
    public static final String GAME_SELECTED = "GAME_SELECTED_NOTIF";
    /**
     * The last of GAME_DETAILS_RES or GAME_STATS built, used as BuyFeaturesView's back state; it
     * is null if the buy page is built before either.
     */
    private PageState backState = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {

        Integer selectedGameId = PrefUtils.loadFromPrefsInt(GAME_SELECTED, 0);
        Logs.logMsg("selectedGameId:" + selectedGameId);
        ArrayList<GamesResultsNY> listResult =
        DbOpenHelper.getGamesResultsFromDB(selectedGameId, Constants.LIST_SIZE);

        // Only the first build stores the settings; later builds keep whatever GAME_SETTINGS is
        // already in state.
        if(getState("GAME_SETTINGS") == null)
            putState("GAME_SETTINGS", MainApplication.getGameSettings(selectedGameId.intValue()));

        switch (state) {
            case ONE_GAME_LIST:
                return new GamesListOneGameView(this, null, PageState.GAME_DETAILS_RES,
                        PageState.BUY_FEATURES, listResult);
            case GAME_DETAILS_RES:
                backState = PageState.GAME_DETAILS_RES;
                return new GamesDetailsView(this, PageState.ONE_GAME_LIST,
                        PageState.GAME_STATS,
                        null);
            case GAME_STATS:
                backState = PageState.GAME_STATS;
                return new MoreStatsView(this, PageState.GAME_DETAILS_RES, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
            default:
                return null;
        }
    }


    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.ONE_GAME_LIST;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState state, PageState buyState) {
    }

    public enum PageState {
        ONE_GAME_LIST,
        GAME_DETAILS_RES,
        GAME_STATS,
        BUY_FEATURES
    }
}
