/*
 * Renders one page of a five-page walkthrough of statistics cards, chosen from a page key kept in
 * the fragment's state. The pages run sum_of_balls, min_ball, max_ball, odd_balls_count,
 * even_balls_count. Each next or back button writes the neighbouring key with putState, then calls
 * configurePage with nextState, which rebuilds this window for the new key. The first page's back
 * button and the last page's next button leave for backState. Callers must store STATS_NAME_KEY,
 * and SHOW_NAVIGATION_KEY if the buttons and description should appear, before opening the page.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;

public class HelpStatsView extends CustomWindow {

    private Enum backState;
    private Enum nextState;

    /**
     * Fragment state key naming the stats page to show; both this window and HelpView write it.
     */
    public static final String STATS_NAME_KEY = "STATS_NAME_KEY";
    /**
     * Fragment state key; when true, the navigation buttons and description text are shown, and it
     * defaults to false.
     */
    public static final String SHOW_NAVIGATION_KEY = "SHOW_NAVIGATION_KEY";


    public HelpStatsView(CustomFragment fragment, Enum state, Enum nextState) {
        super(fragment, R.layout.help_stats_layout, R.drawable.ic_back);
        this.backState = state;
        this.nextState = nextState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.stats_help_ttl);
    }

    @Override
    public boolean currentPageGoBack() {

        // With nextState set, as HelpFragment sets it, leaving slides from the top like the
        // walkthrough's exit; without it the page slides right.
        fragment.configurePage(backState, (nextState == null) ? MyFragment.ShiftStyle.SHIFT_RIGHT : MyFragment.ShiftStyle.SHIFT_FROM_TOP);
        return true;
    }

    @Override
    public void configureForPageState(final ViewGroup window, LayoutInflater inflater, final Resources res) {
        // Either key can select a page; branches are tested in walkthrough order, so when the two
        // keys name different pages the earlier page wins.
        final String columnName = fragment.getStateAsString("COLUMN_NAME_KEY", null);
        final String statsName = fragment.getStateAsString(STATS_NAME_KEY, null);
        final boolean showNavigation = fragment.getStateAsBoolean(SHOW_NAVIGATION_KEY, false);

        final LinearLayout navigationContainer = (LinearLayout) window.findViewById(R.id.container_navigation);
        final TextView descriptionTxt = (TextView) window.findViewById(R.id.description_text);
        // The description and the navigation container share the SHOW_NAVIGATION_KEY flag, so they
        // appear or hide together.
        descriptionTxt.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        final TextView titleText = (TextView) window.findViewById(R.id.help_stats_title);
        final TextView helpMsgTxt = (TextView) window.findViewById(R.id.help_stats_msg);
        final ImageView statImgView = (ImageView) window.findViewById(R.id.help_stats_img);
        Logs.logMsg("columnName:" + columnName + "      statsName:" + statsName);

        // Defaults for when neither key matches any page: the average title, message and image
        // stay, and no next or back listener is set here.
        titleText.setText(R.string.avg_card_help_ttl);
        helpMsgTxt.setText(R.string.avg_card_help);
        final TextView nextTxt = (TextView) window.findViewById(R.id.next);

        statImgView.setBackground(res.getDrawable(R.drawable.average_stats, null));
        navigationContainer.setVisibility(showNavigation ? View.VISIBLE : View.GONE);

        // First page: back leaves the walkthrough for backState instead of stepping to a previous
        // page.
        if ("sum_of_balls".equals(columnName) || "sum_of_balls".equals(statsName)) {
            titleText.setText(R.string.avg_card_help_ttl);
            // Each page message joins the page's card text, three shared lines, a page-specific
            // slider line and a shared closing line, separated by newlines.
            helpMsgTxt.setText(getString(R.string.avg_card_help) + "\n" + getString(R.string.pipe_icon_help) + "\n" + getString(R.string.checkbox_stats_help) + "\n" + getString(R.string.adjust_sliders_help) + "\n" + getString(R.string.avg_sliders_help) + "\n" + getString(R.string.orange_stick_msg));
            statImgView.setBackground(res.getDrawable(R.drawable.average_stats, null));

            // The key is written before configurePage so that the rebuilt window reads the new
            // page.
            window.findViewById(R.id.next).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "min_ball");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            });
            window.findViewById(R.id.back).setOnClickListener(v -> fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP));

        } else if ("min_ball".equals(columnName) || "min_ball".equals(statsName)) {
            titleText.setText(R.string.min_card_help_ttl);
            helpMsgTxt.setText(getString(R.string.min_card_help) + "\n" + getString(R.string.pipe_icon_help) + "\n" + getString(R.string.checkbox_stats_help) + "\n" + getString(R.string.adjust_sliders_help) + "\n" + getString(R.string.min_sliders_help) + "\n" + getString(R.string.orange_stick_msg));
            statImgView.setBackground(res.getDrawable(R.drawable.min_stats, null));

            window.findViewById(R.id.next).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "max_ball");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            });
            // Back steps also go through nextState, not backState, so they stay inside the
            // walkthrough and slide right.
            window.findViewById(R.id.back).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "sum_of_balls");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            });
        } else if ("max_ball".equals(columnName) || "max_ball".equals(statsName)) {
            titleText.setText(R.string.max_card_help_ttl);
            helpMsgTxt.setText(getString(R.string.max_card_help) + "\n" + getString(R.string.pipe_icon_help) + "\n" + getString(R.string.checkbox_stats_help) + "\n" + getString(R.string.adjust_sliders_help) + "\n" + getString(R.string.max_sliders_help) + "\n" + getString(R.string.orange_stick_msg));
            statImgView.setBackground(res.getDrawable(R.drawable.max_stats, null));

            window.findViewById(R.id.next).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "odd_balls_count");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            });
            window.findViewById(R.id.back).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "min_ball");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            });
        } else if ("odd_balls_count".equals(columnName) || "odd_balls_count".equals(statsName)) {
            titleText.setText(R.string.odd_card_help_ttl);
            helpMsgTxt.setText(getString(R.string.odd_card_help) + "\n" + getString(R.string.pipe_icon_help) + "\n" + getString(R.string.checkbox_stats_help) + "\n" + getString(R.string.adjust_sliders_help) + "\n" + getString(R.string.odd_sliders_help) + "\n" + getString(R.string.orange_stick_msg));
            // The label is reset to next here because the last page changes it to exit; stepping
            // back from there restores it.
            nextTxt.setText(R.string.next);
            statImgView.setBackground(res.getDrawable(R.drawable.odd_stats, null));

            window.findViewById(R.id.next).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "even_balls_count");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            });
            window.findViewById(R.id.back).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "max_ball");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            });
        } else if ("even_balls_count".equals(columnName) || "even_balls_count".equals(statsName)) {
            titleText.setText(R.string.even_card_help_ttl);
            helpMsgTxt.setText(getString(R.string.even_card_help) + "\n" + getString(R.string.pipe_icon_help) + "\n" + getString(R.string.checkbox_stats_help) + "\n" + getString(R.string.adjust_sliders_help) + "\n" + getString(R.string.even_sliders_help) + "\n" + getString(R.string.orange_stick_msg));
            // Last page: next becomes exit and returns to backState sliding from the top, while
            // back steps to the odd page.
            nextTxt.setText(R.string.exit);
            statImgView.setBackground(res.getDrawable(R.drawable.even_stats, null));
            window.findViewById(R.id.next).setOnClickListener(v -> {
                fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_FROM_TOP);
            });
            window.findViewById(R.id.back).setOnClickListener(v -> {
                fragment.putState(STATS_NAME_KEY, "odd_balls_count");
                fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            });
        }
    }
}
