/*
 * Shows the app's full list of game settings, filtered by a spinner of labels, and opens the edit
 * page for a new game from the menu. configureForPageState sorts the shared game list by country.
 * It then builds the labels from three fixed entries plus each distinct country, and restores the
 * last chosen label from preferences. Each spinner selection is handled by the inner listener. The
 * listener saves the label back to preferences, filters the shared list into a new
 * GamesListAdapter and applies a one-time scroll position left in fragment state.
 */
package com.mitario.baseapp.main.settingsGames;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.CountryListAdapter;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GamesPrefsListView extends CustomWindow {
    /**
     * State opened by the add menu item and also handed to each GamesListAdapter;
     * SettingsGameFragment passes GAME_DETAILS_SET.
     */
    private final Enum nextState;
    /**
     * Fragment state key holding an Integer list position; the listener reads it and then clears
     * it, so the scroll is applied only once.
     */
    public static final String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL";
    private ListView lv;
    private Spinner spinnerCountry;
    /**
     * Preference key; despite its text, the value stored is the selected label itself, and it is
     * matched back by text on the next visit.
     */
    public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED_ID";
    public GamesPrefsListView(CustomFragment context, Enum state) {
        super(context, R.layout.game_list_layout, R.drawable.ic_launcher);
        nextState = state;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.games_options);
    }

    @Override
    public void configureForPageState(ViewGroup anchor, LayoutInflater layoutInflater, Resources resources) {
        lv = (ListView) anchor.findViewById(R.id.games_listview);
        spinnerCountry = (Spinner) anchor.findViewById(R.id.spinner_country);

        // Sorting in place reorders the shared list, so both the label loop below and the filter
        // in the listener see games grouped by country.
        if (MainApplication.getAllGamesSets(true) != null && MainApplication.getAllGamesSets().size() > 0) {
            Collections.sort(MainApplication.getAllGamesSets(), new Comparator() {
                public int compare(Object e1, Object e2) {
                    GameSettings game1 = (GameSettings) e1;
                    GameSettings game2 = (GameSettings) e2;

                    // Games without a country compare as "0", which puts them ahead of names
                    // starting with a letter instead of failing on null.
                    String cntSort1 = game1.getCountry() == null ? "0" : game1.getCountry();
                    String cntSort2 = game2.getCountry() == null ? "0" : game2.getCountry();

                    if (cntSort1 != null && cntSort2 != null) {
                        return cntSort1.compareTo(cntSort2);
                    } else {
                        return 0;
                    }
                }
            });
        }

        // The listener's pos < 3 check refers to the positions of these first fixed labels.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.allCntr));
        list.add(getString(R.string.used_games));
        list.add(getString(R.string.receive_updates));
        boolean userGames = false;

        for (GameSettings g : MainApplication.getAllGamesSets()) {
            // list.contains keeps each country once, and because the games are already sorted the
            // countries are added in sorted order.
            if (g.getCountry() != null && !list.contains(g.getCountry())) {list.add(g.getCountry());}
            if (g.getCountry() == null) {userGames = true;}
        }
        // Inserting at index 1 pushes the used-games and receive-updates labels one place down, to
        // positions 2 and 3.
        if (userGames) {list.add(1, getString(R.string.your_games));}

        setCountrySpinner(spinnerCountry, list);

        setCountrySpinner(spinnerCountry, list);
        int selectedPos = 0;

        String savedCountry = PrefUtils.loadFromPrefs(COUNTRY_SELECTED, "");
        if(savedCountry.length() > 0) {
            // indexOf gives -1 when the saved label is no longer in the list, for instance a
            // country with no games left; Math.max then falls back to the all-countries entry at
            // 0.
            selectedPos = Math.max(0, list.indexOf(savedCountry));
        }
        spinnerCountry.setSelection(selectedPos);
    }

    public void setCountrySpinner(Spinner sp, ArrayList<String> list) {
        CountryListAdapter adapter = new CountryListAdapter(fragment.getActivityOnScreen(), list);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean currentPageGoBack() {
        // Returns false without navigating; this list is the fragment's initial page.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // add new game
        if (item.getItemId() == R.id.add_id) {
            // The next page receives a blank GameSettings under GAME_SET_TO_EDIT, so editing
            // starts from an empty game.
            fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the shown game list each time the country spinner selection changes.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity ctx, ArrayAdapter<String> adapter) {
            mLocalContext = ctx;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            String selected = (String) parent.getSelectedItem();
            UtilityFn.logMsg("pos:" + pos + " Country selected:" + selected);
            // Saving the label on each selection lets configureForPageState restore it when the
            // page is built again.
            PrefUtils.saveToPrefs(COUNTRY_SELECTED, selected);
            List<GameSettings> list = new ArrayList<GameSettings>();
            // Positions 0 to 2 get an empty string, so the extra-data clause below cannot match
            // for them; later positions look up a string for the label, and that string is
            // searched for the game's extra data wrapped in commas.
            String extrDataCountry = (pos < 3 ? "" : UtilityFn.getCountryStr(selected));


            for (GameSettings g : MainApplication.getAllGamesSets()) {
                // A game is kept if any of these holds: the label is all-countries; the label is a
                // flag-based one (used, receiving updates, or no country for your games) and the
                // game has that flag; its country equals the label; or its extra data appears
                // between commas, e.g. extra data 7 matches when the looked-up string contains
                // ",7,".
                if (selected.equals(getString(R.string.allCntr)) ||
                        (g.isUseByUser() && selected.equals(getString(R.string.used_games))) ||
                        (g.isReceiveEnabled() && selected.equals(getString(R.string.receive_updates))) ||
                        (g.getCountry() == null && selected.equals(getString(R.string.your_games)))
                        ||
                        selected.equals(g.getCountry())
                        || extrDataCountry.contains("," + g.getExtraData() + ",")) {
                    list.add(g);
                }
            }

            GamesListAdapter adapter = new GamesListAdapter(fragment, list, nextState);
            lv.setAdapter(adapter);

            // null means no scroll position was left, so the list stays at the top.
            Integer scrollPos = (Integer) fragment.getState(GAME_CLICKED_SCROLL);
            UtilityFn.logMsg("scrollPos is:" + (scrollPos == null ? "null" : scrollPos));
            Logs.pushClickedEvents("SETS_GM_LIST", "Select_Pos:" + pos, "cntr:" + selected, selected + "_pos:" + pos + "_sz:" + list.size());

            // Clearing the key after use keeps later selections from jumping back to the old
            // position.
            if (scrollPos != null) {
                lv.setSelection(scrollPos);
                fragment.putState(GAME_CLICKED_SCROLL, null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }
}
