/*
 * Shows the news list held in MainApplication and fills it when that list is null or empty. An
 * empty list is shown first. Then, at most once per 24 hours as stamped in the
 * UPDATINGNEWS_REFRESH preference, news is fetched with getNewsDrive, and the callback either has
 * the fragment refresh its current state or loads the copy saved under NEWS_SAVED. Between fetches
 * the saved copy is loaded straight away. The menu appears only when MainApplication.isDebug() is
 * true.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.NewsListAdapter;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsView extends CustomWindow {
    private NewsListAdapter adapter;

    public NewsView(CustomFragment fromFragment, Enum comingFrom) {
        super(fromFragment, R.layout.news_list_layout, R.drawable.ic_launcher);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news);
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        ListView list = pageView.findViewById(R.id.news_list);

        // A null list and an empty one both take the fetch-or-restore path below.
        if (MainApplication.getNews() != null && MainApplication.getNews().size() >= 1) {
            adapter = new NewsListAdapter(fragment, MainApplication.getNews(), true);
            list.setAdapter(adapter);

            try {
                // Logging the count and first item is wrapped, so any exception from it is printed
                // and does not stop the page from showing.
                Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(), "frst_" + adapter.getItem(0).getTitle(), "frst_" + adapter.getItem(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<News> emptyArray = new ArrayList<>();
            // An empty adapter is attached at once, so the list has an adapter before the fetch or
            // restore replaces it.
            adapter = new NewsListAdapter(fragment, emptyArray, true);
            list.setAdapter(adapter);

            try {
                Logs.pushClickedEvents("NEWS", Constants.LIST_SIZE + "_" + adapter.getCount(), "frst_EMPTY", "frst_EMPTY");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 86400000 ms is 24 hours, and the default stamp of 0 makes the first run fetch.
            // Example: a stamp 25 hours old passes the test, while a stamp 3 hours old goes to the
            // saved copy.
            if (PrefUtils.loadFromPrefsLong("UPDATINGNEWS_REFRESH", 0) < System.currentTimeMillis() - (1000 * 60) * 60 * 24) {
                GetGamesResultsFromServers.getNewsDrive(null, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> error) {
                        // A null or empty result from isNetworkAvailable stamps now, which blocks
                        // fetches for 24 hours, and refreshes the page. Otherwise the stamp
                        // becomes now - 86400000 + 60000, so the test above passes again 60000 ms
                        // later.
                        if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                            PrefUtils.saveToPrefsLong("UPDATINGNEWS_REFRESH", System.currentTimeMillis());
                            fragment.refreshCurrentState();
                        }else{
                            // allow another try in about a minute
                            PrefUtils.saveToPrefsLong("UPDATINGNEWS_REFRESH", System.currentTimeMillis()-86400000+60000);
                            showSavedNews(list);
                        }
                    }
                });
            } else {
                showSavedNews(list);
            }
        }
    }

    /**
     * A new process starts with no news in memory: between the daily fetches, and offline, the
     * copy saved by the last fetch is shown.
     */
    private void showSavedNews(ListView list) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList. The "[]"
        // default gives an empty list when nothing was saved.
        MainApplication.setNews(new ArrayList<>(Arrays.asList(new Gson().fromJson(PrefUtils.loadFromPrefs(Constants.NEWS_SAVED, "[]"), News[].class))));
        adapter = new NewsListAdapter(fragment, MainApplication.getNews(), true);
        list.setAdapter(adapter);
    }

    @Override
    public boolean currentPageGoBack() {
        // Back is not consumed here.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (MainApplication.isDebug()) {
            inflater.inflate(R.menu.menu_save, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_menu_id) {
            return true;
        } else if (item.getItemId() == R.id.clone_menu_id) {
            // The clone item swaps straight to the NEWS_GETTER window.
            fragment.configurePage(NewsFragment.PageState.NEWS_GETTER, MyFragment.ShiftStyle.IMMEDIATE_REPLACEMENT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
