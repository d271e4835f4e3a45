/*
 * Fills news_list_item rows with each item's title, date and snippet. When openLinks is set, a tap
 * on an item starts a view intent for its link.
 */
package com.mitario.baseapp.adapters;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.News;
import com.mitario.baseapp.drawer.MyFragment;

import java.util.List;

/**
 * News items with title, date and snippet. With openLinks, tapping an item opens its link.
 */
public class NewsListAdapter extends ArrayAdapter<News> {
    private final MyFragment fragment;
    private final boolean openLinks;

    public NewsListAdapter(MyFragment fragment, List<News> news, boolean openLinks) {
        super(fragment.getActivityOnScreen(), 0, news);
        this.fragment = fragment;
        this.openLinks = openLinks;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, null);
        }
        final News news = getItem(position);
        ((TextView) view.findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) view.findViewById(R.id.news_date)).setText(news.getDate());
        ((TextView) view.findViewById(R.id.news_snippet)).setText(news.getSnippet());
        // The listener is set or cleared on every bind, so a recycled row never keeps another
        // item's link. An item with a null or empty link has no tap action, even with openLinks
        // on.
        view.setOnClickListener(!openLinks || TextUtils.isEmpty(news.getLink()) ? null :
                v -> fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()))));
        return view;
    }
}
