/*
 * Maps each PageState to a freshly built news-section window and remembers the last state built,
 * so the first window shown is that state or, before any has been built, NEWS. The NEWS and
 * BUY_FEATURE windows get null as comingFrom, while the other three get NEWS.
 */
package com.mitario.baseapp.main.news;

import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;

public class NewsFragment extends CustomFragment<NewsFragment.PageState> {

    public enum PageState {
        NEWS, BUY_FEATURE, WEB_VIEW, ADD_NEWS, NEWS_GETTER
    }

    private PageState state = null;

    @Override
    protected void stateChanging(PageState fromState, PageState ofState) {
    }

    @Override
    protected CustomWindow getCustomWindowForState(PageState withState) {
        // Recorded so getInitialSelectedWindow reopens the page on the last window built.
        state = withState;

        CustomWindow windowToShow;
        switch (withState) {
            case NEWS:
                windowToShow = new NewsView(this, null);
                break;
            case BUY_FEATURE:
                windowToShow = new BuyFeaturesView(this, null);
                break;
            case WEB_VIEW:
                windowToShow = new WebLocalView(this, PageState.NEWS);
                break;
            case ADD_NEWS:
                windowToShow = new AddNewsView(this, PageState.NEWS);
                break;
            case NEWS_GETTER:
                windowToShow = new NewsFeedView(this, PageState.NEWS);
                break;
            default:
                windowToShow = null;
        }
        return windowToShow;
    }

    @Override
    public PageState getInitialSelectedWindow() {
        if (state != null) {
            return state;
        }
        return PageState.NEWS;
    }
}
