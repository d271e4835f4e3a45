/*
 * Every state, including the initial one, yields a new GamePrefView, and stateChanging does no
 * work.
 */
package com.mitario.baseapp.main.prefs;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;

/**
 * Hosts the app settings page, its only window.
 */
public class PrefsFragment extends CustomFragment<PrefsFragment.PageState> {

    public enum PageState {
        APP_OPTION
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState state) {
        return new GamePrefView(this);
    }

    @Override
    public PageState getInitialSelectedWindow() {
        return PageState.APP_OPTION;
    }

    @Override
    protected void stateChanging(PageState oldState, PageState newState) {
    }
}
