/*
 * Builds the help menu, whose four entries open the tutorial, icon, statistics and full help pages
 * of HelpFragment, each by calling configurePage on the owning fragment. The statistics entry
 * first seeds the fragment state that HelpStatsView reads, so the walkthrough opens on its first
 * page with navigation shown. Back is not handled here: currentPageGoBack returns false.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.landing.LandingFragment;

public class HelpView extends CustomWindow {

    private Enum backState;

    private int id = 0;

    public HelpView(CustomFragment context, Enum state) {
        // Shows the launcher icon in place of a back arrow, or a transparent block when the host
        // is LandingFragment.
        super(context, R.layout.help_main_layout, (context instanceof LandingFragment)? R.drawable.tiny_transparent_block : R.drawable.ic_launcher);
        this.backState = state;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.help_st);
    }

    @Override
    public void configureForPageState(ViewGroup window, LayoutInflater inflater, Resources res) {

        final LinearLayout tutorialLayout = (LinearLayout) window.findViewById(R.id.help_tutorial);
        final LinearLayout iconLayout = (LinearLayout) window.findViewById(R.id.help_icon);
        final LinearLayout statsLayout = (LinearLayout) window.findViewById(R.id.help_stats);
        final LinearLayout allLayout = (LinearLayout) window.findViewById(R.id.help_all);
        tutorialLayout.setOnClickListener(view -> {
            fragment.configurePage(HelpFragment.PageState.HELP_TUTORIAL, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        iconLayout.setOnClickListener(view -> {
            fragment.configurePage(HelpFragment.PageState.HELP_ICONS, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        statsLayout.setOnClickListener(view -> {
            // Both keys must be stored before configurePage, because the stats window reads them
            // while it is built; without them it falls back to its default average text and hides
            // navigation, unless earlier values remain in the fragment state.
            fragment.putState(HelpStatsView.STATS_NAME_KEY, "sum_of_balls");
            fragment.putState(HelpStatsView.SHOW_NAVIGATION_KEY, true);
            fragment.configurePage(HelpFragment.PageState.HELP_STATS, MyFragment.ShiftStyle.SHIFT_FROM_BOTTOM);
        });

        // Debug builds only: a long press on the statistics entry opens the remove-ads dialog with
        // a timer and consumes the event.
        if(MainApplication.isDebug()) {
            statsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.getActivityOnScreen().showDialogRemoveAdsWithTimer();
                    return true;
                }
            });
        }

        allLayout.setOnClickListener(view -> {
            fragment.configurePage(HelpFragment.PageState.HELP_SITE, MyFragment.ShiftStyle.SHIFT_LEFT);
        });

    }

    @Override
    public boolean currentPageGoBack() {
        return false;
    }

}
