/*
 * Maps each history page state to the window that shows it, and gives every window the states it
 * may move to next, so navigation inside the history tab is a graph of enum states. The base
 * CustomFragment asks getCustomWindowForState for a window on each state change, starting from
 * HISTORY. backState keeps the last page that was not the purchase page, so BuyFeaturesView can
 * send the user back to where they came from.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.generate.CompareListView;
import com.mitario.baseapp.main.played.AddGameView;
import com.mitario.baseapp.main.played.GamePlayedDetailsView;
import com.mitario.baseapp.main.stats.MoreStatsView;

public class HistoryFragment extends CustomFragment<HistoryFragment.PageState> {

    /**
     * Last state shown other than BUY_FEATURES; null until the first window is built.
     */
    private PageState backState = null;

    public enum PageState {
        HISTORY,
        GAME_PLAYED_DETAILS,
        GAME_DETAILS_HIST,
        GAME_PLAYED_ADD_FORM_DETAILS,
        COMPARE_HIST,
        GAME_PLAYED_ADD_FORM_LIST,
        GAME_PLAYED_FORM_DETAILS,
        GAME_STATS,
        BUY_FEATURES

    }

    /**
     * backState is updated before the switch, so the BUY_FEATURES case still reads the earlier
     * page. Example: going from GAME_STATS to BUY_FEATURES leaves backState at GAME_STATS, and the
     * purchase view returns there.
     */
    protected CustomWindow getCustomWindowForState(PageState newState) {
        if (newState != PageState.BUY_FEATURES) {
            backState = newState;
        }
        switch (newState) {
            case HISTORY:
                return new HistoryYourGamesView(this, PageState.GAME_DETAILS_HIST,
                        PageState.GAME_PLAYED_DETAILS, PageState.GAME_PLAYED_ADD_FORM_LIST);
            case GAME_DETAILS_HIST:
                return new GameGenDetailsView(this, PageState.HISTORY,
                        PageState.GAME_PLAYED_ADD_FORM_DETAILS, PageState.GAME_PLAYED_FORM_DETAILS,
                        PageState.GAME_STATS, PageState.COMPARE_HIST);
            case GAME_PLAYED_DETAILS:
                return new GamePlayedDetailsView(this, PageState.HISTORY);
            // Same details view as GAME_PLAYED_DETAILS, but its back target is the generated-game
            // details instead of the list; the two AddGameView cases below differ in the same way.
            case GAME_PLAYED_FORM_DETAILS:
                return new GamePlayedDetailsView(this, PageState.GAME_DETAILS_HIST);
            case GAME_PLAYED_ADD_FORM_DETAILS:
                return new AddGameView(this, PageState.GAME_DETAILS_HIST);
            case GAME_PLAYED_ADD_FORM_LIST:
                return new AddGameView(this, PageState.HISTORY);
            case COMPARE_HIST:
                return new CompareListView(this, PageState.GAME_DETAILS_HIST, PageState.BUY_FEATURES);
            case GAME_STATS:
                return new MoreStatsView(this, PageState.GAME_DETAILS_HIST, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
            default:
                return null;
        }
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {

    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.HISTORY;
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }
}
