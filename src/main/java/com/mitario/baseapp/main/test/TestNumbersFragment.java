/*
 * Maps each page state of the test section to the window built for it and picks the start page
 * from the saved tests. backState records the last of TEST_NUM_SHOW, TEST_ADD_GEN or
 * TEST_GAME_STATS opened. BUY_FEATURES is then built with that state as its return target.
 */
package com.mitario.baseapp.main.test;

import com.mitario.baseapp.api.TestDraw;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.stats.MoreStatsView;

import java.util.ArrayList;

public class TestNumbersFragment extends CustomFragment<TestNumbersFragment.PageState> {
    private PageState backState = null;

    public enum PageState {
        TEST_NUM_SHOW, ONE_GAME_LIST, TEST_ADD_GEN, TEST_GAME_STATS, BUY_FEATURES, YOUR_STATS
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        switch (state) {
            case TEST_NUM_SHOW:
                backState = PageState.TEST_NUM_SHOW;
                return new SelectNumbersView(this, PageState.TEST_ADD_GEN);
            case ONE_GAME_LIST:
                // ONE_GAME_LIST, YOUR_STATS and unlisted states get no window.
                return null;
            case TEST_ADD_GEN:
                backState = PageState.TEST_ADD_GEN;
                return new AddDrawsView(this, PageState.TEST_GAME_STATS, PageState.TEST_NUM_SHOW);
            case TEST_GAME_STATS:
                backState = PageState.TEST_GAME_STATS;
                return new MoreStatsView(this, PageState.TEST_ADD_GEN, PageState.BUY_FEATURES);
            case BUY_FEATURES:
                // Passes the state recorded before this switch; it is null if none of the three
                // pages was opened yet.
                return new BuyFeaturesView(this, backState);
            case YOUR_STATS:
                return null;
            default:
                return null;
        }
    }

    @Override
    public PageState getInitialSelectedWindow() {
        ArrayList<TestDraw> list = DbOpenHelper.getAllTestsFromDB();
        // With no saved tests the add page opens first, since the list page would have nothing to
        // compare.
        if (list.size() < 1) {
            return PageState.TEST_ADD_GEN;
        } else {
            return PageState.TEST_NUM_SHOW;
        }
    }

    @Override
    public PageState getBuyState() {
        return PageState.BUY_FEATURES;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }

}
