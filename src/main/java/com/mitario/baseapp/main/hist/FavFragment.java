/*
 * Maps two page states to their windows; the favourites page is the first page and the target of
 * the buy page's back step.
 */
package com.mitario.baseapp.main.hist;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

/**
 * Hosts the favourite and excluded numbers page and its buy page, which returns to it.
 */
public class FavFragment extends CustomFragment<FavFragment.PageState> {

    public enum PageState {
        FAVORITE_BALLS,
        BUY_FEATURES
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case FAVORITE_BALLS:
                return new FavoriteBallsView(this);
            case BUY_FEATURES:
                // The buy page gets FAVORITE_BALLS as the state it returns to.
                return new BuyFeaturesView(this, PageState.FAVORITE_BALLS);
            default:
                // Not reached with the two values of PageState.
                return null;
        }
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.FAVORITE_BALLS;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

    @Override
    public PageState getBuyState() {
        // The state MyFragment uses for its buy page.
        return PageState.BUY_FEATURES;
    }
}
