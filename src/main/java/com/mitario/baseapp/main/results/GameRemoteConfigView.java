/*
 * Reads FirebaseRemoteConfig.getAll() once, when the page is configured. It writes each key, a
 * colon and a line break, then the value as a string, cut to VALUE_SHOWN_LENGTH characters, with a
 * blank line after each entry. With no entries the page shows the empty string resource.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;

import java.util.Map;

/**
 * Shows the activated Remote Config values the results come from (games, countries, results ...),
 * each key with the start of its value.
 */
public class GameRemoteConfigView extends CustomWindow {
    /**
     * A 1200-character value shows its first 500 characters; a 40-character value is shown whole.
     */
    private static final int VALUE_SHOWN_LENGTH = 500;
    private Enum backState;

    public GameRemoteConfigView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.remote_config_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.remote_config_ttl);
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        StringBuilder text = new StringBuilder();
        // Entries appear in the iteration order of the map getAll returns.
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : FirebaseRemoteConfig.getInstance().getAll().entrySet()) {
            String value = entry.getValue().asString();
            text.append(entry.getKey()).append(":\n")
                    .append(value.substring(0, Math.min(value.length(), VALUE_SHOWN_LENGTH))).append("\n\n");
        }
        ((TextView) pageView.findViewById(R.id.config_text)).setText(text.length() > 0 ? text.toString() : getString(R.string.empty));
    }
}
