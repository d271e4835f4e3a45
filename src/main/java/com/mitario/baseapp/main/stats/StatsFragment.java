/*
 * Maps the stats section's two page states to windows, starting on the user's stats. Building the
 * stats window records YOUR_STATS in backState and hands the window BUY_FEATURES as its next
 * state. This lets the buy-features window created afterwards return to the stats page.
 */
package com.mitario.baseapp.main.stats;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class StatsFragment extends CustomFragment<StatsFragment.PageState> {
    private PageState backState = null;

    public enum PageState {
        YOUR_STATS,
        BUY_FEATURES
    }

    public StatsFragment() {
        super();
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case YOUR_STATS:
                backState = PageState.YOUR_STATS;
                return new MoreStatsView(this, null, PageState.BUY_FEATURES );
            case BUY_FEATURES:
                return new BuyFeaturesView(this, backState);
        }

        return null;
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.YOUR_STATS;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }
    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }
}
