/*
 * Checks that the news page fetches its list from the server once. A same-day restart and an
 * offline restart a day later must both show the same three items without another request.
 * requests counts the log line the app writes for each request. MainApplication.setNews(null)
 * clears the in-memory copy before each restart, so the list has to come from the stored copy.
 */
package com.mitario.baseapp.main.news;

import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NewsPageTest {

    /**
     * Date column of the three news rows, in the order the list must show them.
     */
    private static final List<String> NEWEST_FIRST = List.of("2026-12-06", "2026-11-27", "2026-11-12");

    @Test
    public void newsComeFromTheServerNewestFirstOnceADayAndFromTheSavedCopyOffline() {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.news);
        App.waitForState(activity, NewsFragment.PageState.NEWS);
        // The list fills asynchronously, so the test waits for all three rows before reading the
        // dates.
        App.waitFor("the news", () -> ((ListView) App.view(activity, R.id.news_list)).getCount() == 3);
        assertEquals(NEWEST_FIRST, dates(activity));
        ListView list = App.view(activity, R.id.news_list);
        assertEquals("Lotto 6/49 jackpot rolls over to $5.2 million",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_title)).getText().toString());
        assertEquals(1, requests());

        // a new process the same day has no news in memory and does not ask again
        MainApplication.setNews(null);
        DrawerFragmentActivity second = App.restart();
        App.waitForState(second, NewsFragment.PageState.NEWS);
        assertEquals(NEWEST_FIRST, dates(second));
        assertEquals(1, requests());

        // a day later, offline
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Backdates the last refresh by one day plus a second, so the daily interval has passed.
        // With no active network, the saved copy must still be shown and no request is counted.
        PrefUtils.saveToPrefsLong("UPDATINGNEWS_REFRESH", System.currentTimeMillis() - 86400000L - 1000L);
        MainApplication.setNews(null);
        DrawerFragmentActivity offline = App.restart();
        App.waitForState(offline, NewsFragment.PageState.NEWS);
        assertEquals(NEWEST_FIRST, dates(offline));
        assertEquals(1, requests());
        assertEquals(List.of(), App.errors());
    }

    private static List<String> dates(DrawerFragmentActivity activity) {
        return App.column(activity, R.id.news_list, R.id.news_date);
    }

    /** Requests the app made for the news list (it logs each one). */
    private static long requests() {
        // Log entries add up during the test, so the count covers every request since it began.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("Address News:")).count();
    }
}
