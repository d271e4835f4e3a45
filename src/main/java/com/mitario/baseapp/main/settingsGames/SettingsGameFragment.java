/*
 * Maps each page state of the game-settings section to the window that draws it, starting on the
 * full games list. The list and details windows each name the other as their next state. backState
 * remembers which of the two was built last, so the buy-features window can return to it.
 */
package com.mitario.baseapp.main.settingsGames;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class SettingsGameFragment extends CustomFragment<SettingsGameFragment.PageState> {
    public enum PageState {
        ALL_GAMES_LIST_SET,
        GAME_DETAILS_SET,
        GAME_STATS,
        BUY_FEATURES
    }

    /**
     * Stays null until the list or details window has been created.
     */
    private PageState backState = null;

    public SettingsGameFragment() {
        super();
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case ALL_GAMES_LIST_SET:
                backState = PageState.ALL_GAMES_LIST_SET;
                return new GamesPrefsListView(this, PageState.GAME_DETAILS_SET);
            case GAME_DETAILS_SET:
                backState = PageState.GAME_DETAILS_SET;
                return new GameSettingsEditView(this, PageState.ALL_GAMES_LIST_SET);

            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
        }

        return null;
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.ALL_GAMES_LIST_SET;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }
    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

}
