/*
 * Fills the address field from the last saved address and lists the current app news. Get saves
 * the typed address, then a background thread fetches the feed with NewsXML and hands the items to
 * the UI thread. A non-empty result replaces MainApplication's news, is stored under NEWS_SAVED
 * and is listed. An empty one shows a toast and keeps the old news.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsListAdapter;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.NewsXML;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

/**
 * Reads an RSS feed whose address the user gives (kept in prefs for next time) and makes its
 * items the app's news, shown here and on the news page.
 */
public class NewsFeedView extends CustomWindow {
    /**
     * Prefs key of the last address entered; loading falls back to an empty field when nothing is
     * stored.
     */
    private static final String FEED_URL = "NEWS_FEED_URL";
    private Enum backState;

    public NewsFeedView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.news_feed_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news_feed_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        EditText url = pageView.findViewById(R.id.feed_url);
        ListView list = pageView.findViewById(R.id.news_list);
        url.setText(PrefUtils.loadFromPrefs(FEED_URL, ""));
        list.setAdapter(new NewsListAdapter(fragment, MainApplication.getNews(), true));

        pageView.findViewById(R.id.feed_get).setOnClickListener(v -> {
            // The address is stored before the fetch, so it comes back next time even when the
            // feed gives no items.
            final String address = url.getText().toString().trim();
            PrefUtils.saveToPrefs(FEED_URL, address);
            closeKeyboard(url);
            // The feed is downloaded off the main thread; the list is updated on it.
            new Thread(() -> {
                ArrayList<News> items = new NewsXML(address).fetchXML(address);
                // With no activity on screen the result is dropped and nothing is saved.
                if (fragment.getActivityOnScreen() == null) return;
                fragment.getActivityOnScreen().runOnUiThread(() -> {
                    // An empty result leaves the app's news and the shown list as they were.
                    if (items.isEmpty()) {
                        Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.news_feed_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MainApplication.setNews(items);
                    PrefUtils.saveToPrefs(Constants.NEWS_SAVED, MainApplication.getNewsStr());
                    // A new adapter over the fetched list replaces the old one.
                    list.setAdapter(new NewsListAdapter(fragment, items, true));
                });
            }).start();
        });
    }
}
