/*
 * Shows the full help content in a WebView, either as a remote page or as a per-language HTML file
 * in the app cache directory. The language comes from a stored preference unless the system
 * language is found in the cod_array resource. When MainApplication.isNetworkAvailable() returns
 * null or empty and a usable address exists, the remote page is loaded with a client that hides
 * two page elements. Otherwise the cached file is loaded, and if it is missing the help files are
 * requested and the fragment is refreshed on a valid, non-empty response.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.landing.LandingFragment;
import com.mitario.baseapp.util.FeaturesUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;

import java.io.File;
import java.util.Locale;

public class HelpSiteView extends CustomWindow {

    private Enum backState;

    private int id = 0;

    public HelpSiteView(CustomFragment context, Enum state) {
        // A transparent block replaces the back icon when the host is LandingFragment.
        super(context, R.layout.help_layout, (context instanceof LandingFragment)? R.drawable.tiny_transparent_block : R.drawable.ic_back);
        this.backState = state;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.help_st);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(final ViewGroup window, LayoutInflater inflater, Resources res) {

        final WebView webView = (WebView) window.findViewById(R.id.help_web);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        View view = window.findViewById(R.id.video_container);
        // The video container is visible only when isNetworkAvailable() returns null or an empty
        // string, the same condition required for the remote page below.
        boolean isVideoLinkReady = TextUtils.isEmpty(MainApplication.isNetworkAvailable());
        view.setVisibility(isVideoLinkReady ? View.VISIBLE : View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturesUtil.startVideo(
                        GetGamesResultsFromServers.getAppSettings(),
                        fragment.getActivityOnScreen()
                );
            }
        });

        // A non-empty result switches the cache mode to prefer cached content, overriding the
        // LOAD_DEFAULT set above.
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        Locale defaultLang = Resources.getSystem().getConfiguration().locale;
        // Example: with a stored "defaultLimba" of "de" and a system language of "fr", "de" is
        // kept unless some cod_array entry contains "fr", in which case "fr" is used.
        String language = PrefUtils.loadFromPrefs("defaultLimba", defaultLang.getLanguage());
        boolean hasLanguageSupport = isInListOfLanguages(defaultLang.getLanguage());
        if(hasLanguageSupport) {
            language = defaultLang.getLanguage();
        }

        String helpLink = GetGamesResultsFromServers.getLanguageAddress(language);
        Logs.logMsg("defaultLang:"+defaultLang.getLanguage() + "  language to load:" + language);
        if(TextUtils.isEmpty(MainApplication.isNetworkAvailable()) &&
                !TextUtils.isEmpty(helpLink) &&
                !helpLink.contains("link")) {
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Runs on every resource load, so the two elements are hidden again as more of
                    // the page loads.
                    webView.loadUrl("javascript:(function() { " +
                            "document.getElementById(\"atIdViewHeader\").style.display = 'none'; " +
                            "document.getElementById(\"ow46\").style.display = 'none'; })()");
                }
            });
            webView.loadUrl(helpLink);
        } else {
            // For language "en" this gives "help_EN.html"; the "#mainPage" fragment is appended
            // when the file is loaded.
            final String HELP_HTML_FILE_NAME = "help_" + language.toUpperCase( ) + ".html";

            final File file = new File(MainApplication.getAppContext().getCacheDir(), HELP_HTML_FILE_NAME);

            if(file.exists()) {
                webView.loadUrl("file:///" + file.getAbsoluteFile().toString()+"#mainPage");
            } else {
                GetGamesResultsFromServers.getHelpFilesDrive(language, new Listeners.OnDataReceived() {
                    @Override
                    public void onInfoUpdated(ResponseOrError<?> responseOrError) {
                        if(responseOrError != null &&
                                responseOrError.isValid() &&
                                !TextUtils.isEmpty(responseOrError.getResponse().toString())) {
                            // Only a valid response with a non-empty body triggers a refresh; a
                            // null, invalid or empty result leaves the WebView without loaded
                            // content.
                            fragment.refreshCurrentState();

                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true when any cod_array entry contains the given code, compared case-insensitively;
     * matching is by substring, so "en" also matches any longer entry containing those letters.
     */
    private boolean isInListOfLanguages(String language) {
        boolean isContainingTheLanguage = false;
        String[] langices = fragment.getResources().getStringArray(R.array.cod_array);
        for(String lanName : langices){
            if(lanName.toLowerCase().contains(language.toLowerCase())){
                isContainingTheLanguage = true;
                break;
            }
        }
        return isContainingTheLanguage;
    }
}
