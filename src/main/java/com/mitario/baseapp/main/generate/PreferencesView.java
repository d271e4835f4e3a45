/*
 * Shows a text value read from preferences and lets the user copy it to the clipboard.
 * configureForPageState fills the text view when the page is built and wires the copy button. Back
 * handling depends on a flag fixed at construction: the window navigates to its stored state
 * unless that state was already the fragment's current state when the window was built.
 */
package com.mitario.baseapp.main.generate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.PrefUtils;

public class PreferencesView extends CustomWindow {

    /**
     * True when the state passed to the constructor equals the fragment's current state at
     * construction time; it is not recomputed afterwards.
     */
    private boolean isMainState;

    private Enum backState;

    public PreferencesView(MyFragment fragment, Enum state) {
        super(fragment, R.layout.drawer_home_layout, R.drawable.ic_back);
        this.isMainState = state == fragment.getCurrentState();
        this.backState = state;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void configureForPageState(ViewGroup window, LayoutInflater inflater, Resources res) {

        final TextView myTextView = (TextView) window.findViewById(R.id.text_logs);
        // Falls back to the text "NOTHING" when nothing is stored under this key.
        String logs = PrefUtils.loadFromPrefs("ACTION_Notification", "NOTHING");

        myTextView.setText(logs);

        Button buttonCopyToClipboard = (Button) window.findViewById(R.id.btn_copy_txt);
        buttonCopyToClipboard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ClipboardManager clipboard = (ClipboardManager) MainApplication.getAppContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the text view at click time, so the clipboard gets whatever the view shows
                // when the button is pressed.
                ClipData clip = ClipData.newPlainText("all_logs", myTextView.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    @Override
    public boolean currentPageGoBack() {
        // Returning false leaves back handling to the caller when this window was built for the
        // current state.
        if(!isMainState) {
            fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
            return true;
        }
        return false;
    }
}
