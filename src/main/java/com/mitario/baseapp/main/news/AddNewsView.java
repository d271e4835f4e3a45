/*
 * Builds a News from the three fields when Save is tapped, puts it at index 0 of a copy of
 * MainApplication's list, hands that list back through setNews and stores getNewsStr under
 * NEWS_SAVED. It then closes the keyboard and leaves through currentPageGoBack, the same path as
 * the back arrow.
 */
package com.mitario.baseapp.main.news;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;

/**
 * A form that adds one news item (title, text, link) on top of the app's news list, dated now.
 * The list is also saved as JSON in NEWS_SAVED, as the downloaded news are.
 */
public class AddNewsView extends CustomWindow {
    /**
     * The state configurePage moves to on back and after a successful save.
     */
    private Enum backState;

    public AddNewsView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.add_news_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.add_news_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        EditText title = pageView.findViewById(R.id.news_title);
        EditText snippet = pageView.findViewById(R.id.news_snippet);
        EditText link = pageView.findViewById(R.id.news_link);

        pageView.findViewById(R.id.news_save).setOnClickListener(v -> {
            // Only the title is required; a title of spaces only counts as missing and nothing is
            // saved. Text and link may be empty.
            if (title.getText().toString().trim().isEmpty()) {
                Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.news_title_missing), Toast.LENGTH_SHORT).show();
                return;
            }
            News news = new News();
            news.setTitle(title.getText().toString().trim());
            news.setSnippet(snippet.getText().toString().trim());
            news.setLink(link.getText().toString().trim());
            news.setDate(TimeUtil.getDateTimeSrvAsString(System.currentTimeMillis()));

            // Works on a copy and hands it back through setNews, so index 0, the top of the list,
            // holds the new item.
            ArrayList<News> allNews = new ArrayList<>(MainApplication.getNews());
            allNews.add(0, news);
            MainApplication.setNews(allNews);
            // Read after setNews, so the saved text already contains the new item.
            PrefUtils.saveToPrefs(Constants.NEWS_SAVED, MainApplication.getNewsStr());

            closeKeyboard(title);
            currentPageGoBack();
        });
    }
}
