package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;

import java.io.File;

/**
 * Shows in a WebView the page named in state WEB_LINK: an address with a scheme, or the name of a file saved
 * in the app's cache directory. Without a network, pages seen before come from the cache.
 */
public class WebLocalView extends CustomWindow {
    public static final String WEB_LINK = "WEB_LINK";
    private Enum backState;

    public WebLocalView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.web_local_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.news);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        WebView webView = pageView.findViewById(R.id.web_local);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // A non-empty answer means no network.
        if (!TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        String link = fragment.getStateAsString(WEB_LINK);
        if (TextUtils.isEmpty(link)) {
            webView.loadData(getString(R.string.web_no_page), "text/html", "utf-8");
        } else if (link.contains(":")) {
            webView.loadUrl(link);
        } else {
            webView.loadUrl("file://" + new File(MainApplication.getAppContext().getCacheDir(), link).getAbsolutePath());
        }
    }
}
