/*
 * Builds the windows of the landing flow from its page states. It starts at the onboarding
 * tutorial and sends the loading, help and add-game pages back to the game selection list. Unlike
 * the history fragment, an unknown state throws instead of yielding null.
 */
package com.mitario.baseapp.main.landing;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.help.HelpView;
import com.mitario.baseapp.main.settingsGames.GameSettingsEditView;

public class LandingFragment extends CustomFragment<LandingFragment.PageState> {

    public enum PageState {
        LOADING,
        SELECT_GAMES,
        ADD_GAME,
        HELP,
        BUY_FEATURES,
        HELP_TUTORIAL,
    }

    private PageState backState = null;

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.HELP_TUTORIAL;
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState newState) {
        // The reset to SELECT_GAMES is overwritten for every state except BUY_FEATURES, so the
        // purchase page here always returns to SELECT_GAMES, not to the previous page. In the
        // SELECT_GAMES case, backState is SELECT_GAMES itself.
        backState = PageState.SELECT_GAMES;
        if (newState != PageState.BUY_FEATURES) {
            backState = newState;
        }
        switch (newState) {
            case LOADING:
                return new LoadingView(this, PageState.SELECT_GAMES, PageState.ADD_GAME);
            case SELECT_GAMES:
                return new SelectGamesListView(this, backState, PageState.ADD_GAME, null);
            case ADD_GAME:
                return new GameSettingsEditView(this, PageState.SELECT_GAMES);
            case HELP:
                return new HelpView(this, PageState.SELECT_GAMES);
            case HELP_TUTORIAL:
                return new OnboardingView(this, PageState.SELECT_GAMES, PageState.ADD_GAME, null);
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
            default:
                throw new RuntimeException("page state not found");
        }
    }

    @Override
    protected boolean clearSelectedWindowAfterConfigure(PageState newState) {
        // True only for HELP_TUTORIAL, which is also the initial window.
        return newState == PageState.HELP_TUTORIAL;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {

    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }
}
