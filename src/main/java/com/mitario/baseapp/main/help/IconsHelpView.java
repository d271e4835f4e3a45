/*
 * Shows a fixed icon-help layout with no views to configure; back always returns to the state
 * given at construction, sliding right, and reports the event as handled.
 */
package com.mitario.baseapp.main.help;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

public class IconsHelpView extends CustomWindow {

    private Enum backState;

    private int id = 0;

    public IconsHelpView(CustomFragment context, Enum state) {
        super(context, R.layout.help_icons_layout,  R.drawable.ic_back);
        this.backState = state;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.icon_help_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning true tells the caller the back press was consumed.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup window, LayoutInflater inflater, Resources res) {

    }

}
