/*
 * Maps each help page state to the window that renders it and records the last state built, so
 * getInitialSelectedWindow reopens that page instead of HELP. HELP_SITE, HELP_STATS and HELP_ICONS
 * get HELP as their back state, while HELP and BUY_FEATURE get none.
 */
package com.mitario.baseapp.main.help;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.landing.OnboardingView;

public class HelpFragment extends CustomFragment<HelpFragment.PageState> {

    public static enum PageState {
        HELP,
        HELP_SITE,
        HELP_STATS,
        HELP_ICONS,
        HELP_TUTORIAL,
        BUY_FEATURE
    }

    private PageState state = null;

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        HelpFragment.this.state = state;
        switch (HelpFragment.this.state) {
            case HELP:
                return new HelpView(this, null);
            case HELP_SITE:
                return new HelpSiteView(this, PageState.HELP);
            case HELP_STATS:
                // HELP_STATS is passed as its own next state, so each step of the stats
                // walkthrough rebuilds this same window after a new page key is stored.
                return new HelpStatsView(this, PageState.HELP, PageState.HELP_STATS);
            case HELP_ICONS:
                return new IconsHelpView(this, PageState.HELP);
            case HELP_TUTORIAL:
                return new OnboardingView(this, PageState.HELP, null, PageState.HELP);
            case BUY_FEATURE:
                return new BuyFeaturesView(this, null);
        }
        return null;
    }

    @Override
    protected void stateChanging(PageState state, PageState state1) {

    }

    @Override
    public PageState getInitialSelectedWindow() {
        if (state != null) return state;
        else return PageState.HELP;
    }
}
