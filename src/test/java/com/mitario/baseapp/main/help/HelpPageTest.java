/*
 * Robolectric tests walk the help page's root and its subpages: the tutorial, the icon help, five
 * statistics cards, and the full help page, which is downloaded to the cache and loaded from it
 * again when offline. A second test calls GetGamesResultsFromServers.getHelpFile with an
 * unreachable address and checks that the cached file falls back to the bundled page for that
 * language, or to the English one. back() returns to the HELP root after each subpage, and
 * loadedUrl() reads the WebView's URL only in the HELP_SITE state.
 */
package com.mitario.baseapp.main.help;

import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HelpPageTest {

    @Test
    public void helpRootOpensTutorialIconsStatsCardsAndTheServersHelpPageAlsoOffline() throws IOException {
        DrawerFragmentActivity activity = App.startWithGames();
        App.openFromDrawer(activity, R.string.help_st);
        App.waitForState(activity, HelpFragment.PageState.HELP);

        App.tap(activity, R.id.help_tutorial);
        assertEquals(HelpFragment.PageState.HELP_TUTORIAL, App.state(activity));
        App.view(activity, R.id.tutorial_header);
        back(activity);
        App.tap(activity, R.id.help_icon);
        assertEquals(HelpFragment.PageState.HELP_ICONS, App.state(activity));
        // Titles are compared in upper case, since the action bar may change the case.
        assertEquals(activity.getString(R.string.icon_help_ttl).toUpperCase(), App.title(activity).toUpperCase());
        back(activity);

        App.tap(activity, R.id.help_stats);
        List<String> cards = new ArrayList<>();
        // Five cards are visited with four taps on next, waiting for HELP_STATS before each title
        // is read.
        for (int i = 0; i < 5; i++) {
            App.waitForState(activity, HelpFragment.PageState.HELP_STATS);
            cards.add(text(activity, R.id.help_stats_title));
            if (i < 4) App.tap(activity, R.id.next);
        }
        assertEquals(List.of("Average of the balls", "Lowest ball", "Highest ball", "Odd balls", "Even balls"), cards);
        // On the last card, next carries the exit label, and tapping it returns to the help root.
        assertEquals(activity.getString(R.string.exit), text(activity, R.id.next));
        App.tap(activity, R.id.back);
        App.waitFor("the previous card", () -> "Odd balls".equals(text(activity, R.id.help_stats_title)));
        App.tap(activity, R.id.next);
        App.waitFor("the last card", () -> "Even balls".equals(text(activity, R.id.help_stats_title)));
        App.tap(activity, R.id.next);
        App.waitForState(activity, HelpFragment.PageState.HELP);

        // the full help: the page the app settings name, downloaded from the server to the cache
        App.tap(activity, R.id.help_all);
        // The cache file name uses the language code in upper case.
        File cached = new File(MainApplication.getAppContext().getCacheDir(), "help_EN.html");
        App.waitFor("the help page", () -> ("file:///" + cached.getAbsolutePath() + "#mainPage").equals(loadedUrl(activity)));
        assertTrue(new String(Files.readAllBytes(cached.toPath())).contains("<h2>News</h2>"));
        // The video area shows online and is hidden offline.
        assertEquals(View.VISIBLE, App.view(activity, R.id.video_container).getVisibility());
        back(activity);

        // With the network cleared, the help page must still load from the same cache file.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        App.tap(activity, R.id.help_all);
        App.waitForState(activity, HelpFragment.PageState.HELP_SITE);
        assertEquals("file:///" + cached.getAbsolutePath() + "#mainPage", loadedUrl(activity));
        assertEquals(View.GONE, App.view(activity, R.id.video_container).getVisibility());
        assertEquals(List.of(), App.errors());
    }

    @Test
    public void aHelpPageThatCannotBeDownloadedIsTheBundledOne() throws IOException {
        // Nothing listens on port 9 of the loopback address, so the download fails and the bundled
        // French page is written to help_FR.html.
        GetGamesResultsFromServers.getHelpFile("https://127.0.0.1:9/help", "fr");
        File cached = new File(MainApplication.getAppContext().getCacheDir(), "help_FR.html");
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("<h1>Aide de Lotto Numbers</h1>"));

        GetGamesResultsFromServers.getHelpFile("https://127.0.0.1:9/help", "de");
        cached = new File(MainApplication.getAppContext().getCacheDir(), "help_DE.html");
        assertTrue("no German page: the English one", new String(Files.readAllBytes(cached.toPath())).contains("<h1>Lotto Numbers help</h1>"));
    }

    /**
     * Backs out and waits until the HELP root is shown again.
     */
    private static void back(DrawerFragmentActivity activity) {
        activity.onBackPressed();
        App.waitForState(activity, HelpFragment.PageState.HELP);
    }

    private static String text(DrawerFragmentActivity activity, int id) {
        return ((TextView) App.view(activity, id)).getText().toString();
    }

    /**
     * Returns null outside HELP_SITE, so a waiting condition stays false instead of reading the
     * WebView too early.
     */
    private static String loadedUrl(DrawerFragmentActivity activity) {
        return App.state(activity) != HelpFragment.PageState.HELP_SITE ? null
                : shadowOf((WebView) App.view(activity, R.id.help_web)).getLastLoadedUrl();
    }
}
