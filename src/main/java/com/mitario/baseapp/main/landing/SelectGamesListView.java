/*
 * Lists game sets filtered by a country spinner and lets the user confirm that games are chosen.
 * configureForPageState sorts all sets by country and builds the spinner entries: an all-countries
 * entry, an optional your-games entry for sets without a country, then each country once. It then
 * restores the saved choice. Each spinner selection saves its label, reloads sets from the
 * database and fills the list through GamesListAdapter, restoring a stored scroll position once.
 * The confirm button needs at least one user set: it may start a background update and then moves
 * home. The add menu item opens nextState with a blank GameSettings.
 */
package com.mitario.baseapp.main.landing;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.CountryListAdapter;
import com.mitario.baseapp.adapters.GamesListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.DrawerFragmentActivity;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectGamesListView extends CustomWindow {

    /**
     * Preference key holding the selected spinner label text, not its position.
     */
    public static final String COUNTRY_SELECTED = "COUNTRY_SELECTED_ID";
    /**
     * Fragment state key for a list position; it is applied once and then cleared.
     */
    public static final String GAME_CLICKED_SCROLL = "GAME_CLICKED_SCROLL";

    private ListView listOfGames;
    private Spinner spinnerCountry;
    private Button selectGames;

    private Enum nextState;
    private Enum backState;
    /**
     * Number of leading spinner entries that are not countries: 1, or 2 when a your-games entry is
     * added; positions at or above it are real countries.
     */
    private int countBeforeCountries = 1;

    public SelectGamesListView(CustomFragment fragment, Enum backState, Enum nextState, ArrayList<GameSettings> allGameSetting) {
        super(fragment, R.layout.game_list_layout, R.drawable.tiny_transparent_block);
        this.nextState = nextState;
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.select_games);
    }

    @Override
    public void configureForPageState(ViewGroup mainView, LayoutInflater inflater, Resources res) {
        listOfGames = (ListView) mainView.findViewById(R.id.games_listview);
        spinnerCountry = (Spinner) mainView.findViewById(R.id.spinner_country);

        View welcome = mainView.findViewById(R.id.tv_select_games_msg);
        if (welcome != null){
            welcome.setVisibility(View.VISIBLE);
        }

        ArrayList<GameSettings> allGamesSets = MainApplication.getAllGamesSets(true);
        Collections.sort(allGamesSets, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                // Arguments are swapped twice, so sets end up sorted by country in ascending
                // order. Sets with a null country are placed after all others.
                String country1 = ((GameSettings)o2).getCountry();
                String country2 = ((GameSettings)o1).getCountry();

                if(country2 == null || country1 == null)
                    return (country2 == null ? 1 : 0) - (country1 == null ? 1 : 0);
                return country2.compareTo(country1);
            }
        });

        Logs.logMsg("games sets list size = " + allGamesSets.size());
        ArrayList<String> countryUnique = new ArrayList<>();
        countryUnique.add(getString(R.string.allCntr));
        // Taken after the all-countries entry is added, so it starts at 1.
        countBeforeCountries = countryUnique.size();

        boolean foundCustom = false;
        for (GameSettings gameSetting:allGamesSets) {
            // The contains check keeps each country once; sets without a country only raise the
            // foundCustom flag.
            if (gameSetting.getCountry() != null && !countryUnique.contains(gameSetting.getCountry())) {
                countryUnique.add(gameSetting.getCountry());
            }
            if (gameSetting.getCountry() == null){
                foundCustom = true;
            }
        }

        if (foundCustom) {
            // Inserted at index 1 so it follows the all-countries entry: [All, FR, US] becomes
            // [All, Your, FR, US] and countBeforeCountries becomes 2.
            countryUnique.add(1, getString(R.string.your_games));

            countBeforeCountries++;
        }
        Logs.logMsg("countries list size:" + countryUnique.size());
        setCountrySpinner(spinnerCountry, countryUnique);

        //get preference for country
        String areEqual  = PrefUtils.loadFromPrefs(COUNTRY_SELECTED,"");
        int equalsIndex = 0;
        // An empty value means nothing was saved; an unknown saved label gives indexOf -1, which
        // Math.max turns into 0, the all-countries entry.
        if (areEqual.length() > 0){
            equalsIndex = Math.max(0, countryUnique.indexOf(areEqual));
        }
        // The list is filled only in the spinner's selection listener, not here.
        spinnerCountry.setSelection(equalsIndex);

        selectGames = (Button) mainView.findViewById(R.id.select_games);
        if (selectGames != null) {
            selectGames.setVisibility(View.VISIBLE);
            selectGames.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no user sets the user only gets a toast and stays on this page.
                            if (MainApplication.getUserGamesSets().size() > 0) {
                                // An empty string from isNetworkAvailable is treated as connected
                                // and starts the update thread; any other value only logs, and the
                                // move home happens either way.
                                if (TextUtils.isEmpty(MainApplication.isNetworkAvailable())) {
                                    try {
                                        ResultsThreadUtil.updateFromDriveThread().start();
                                    } catch (Exception e) {
                                        Logs.logException(e);
                                    }

                                } else {
                                    Logs.logMsg("network not available, try later to update games.");

                                }

                                DrawerFragmentActivity activity =  (DrawerFragmentActivity)fragment.getActivityOnScreen();

                                activity.moveAppToPage(R.string.home);

                            }
                            else
                                Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.select_games_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /*
     * Set up the spinner with the country adapter and selection listener.
     */
    public void setCountrySpinner(final Spinner spinner, ArrayList<String> countryListAdapter) {

        CountryListAdapter adapter = new CountryListAdapter(fragment.getActivityOnScreen(), countryListAdapter);
        // Uses one layout for the dropdown rows.
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public myOnItemSelectedListener(Activity activity, ArrayAdapter<String> adapter) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The label is saved as text, matching how configureForPageState restores the choice
            // by indexOf.
            String countrySelected = (String)parent.getSelectedItem();
            UtilityFn.logMsg("pos:"+pos + " Country selected:" + countrySelected);

            PrefUtils.saveToPrefs(COUNTRY_SELECTED, countrySelected);

            List<GameSettings> countryGames = new ArrayList<>();
            // Each selection reloads sets from the database instead of reusing the sorted list
            // built for the spinner.
            ArrayList<GameSettings> allUserGamesSets = DbOpenHelper.getGamesSettingsFromDB(null, true, false);
            // Only real country entries get a code string; for leading entries it is empty, so the
            // comma-wrapped match below cannot succeed.
            String countryCodeStr = pos >= countBeforeCountries? UtilityFn.getCountryStr(countrySelected):"";

            for (GameSettings gameSetting:allUserGamesSets) {

                // A set is kept when all countries is chosen, when it has no country and your
                // games is chosen, when its country equals the label, or when its extra data
                // wrapped in commas occurs in the code string, e.g. ",12,34," contains ",34,".
                if ((countrySelected.equals(getString(R.string.allCntr)) ||
                        (gameSetting.getCountry() == null && countrySelected.equals(getString(R.string.your_games))) ||
                        countrySelected.equals(gameSetting.getCountry())) ||
                        countryCodeStr.contains("," +gameSetting.getExtraData() + ",")) {
                    countryGames.add(gameSetting);
                }
            }

            GamesListAdapter gameRow = new GamesListAdapter(fragment, countryGames,
                    nextState);
            listOfGames.setAdapter(gameRow);

            // The stored position is used once and then cleared, so later spinner changes do not
            // jump back to it.
            Integer scrollPos = (Integer) fragment.getState(GAME_CLICKED_SCROLL);
            UtilityFn.logMsg("scrollPos is:" + (scrollPos == null?"null":scrollPos));
            if (scrollPos != null) {
                listOfGames.setSelection(scrollPos);
                fragment.putState(GAME_CLICKED_SCROLL,null);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    public boolean currentPageGoBack() {
        // Always consumes the back press, so back does not leave this page.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       if (item.getItemId() == R.id.add_id){

            // Same edit key as the onboarding dialog, so the next page opens a new, empty game
            // set.
            fragment.putState("GAME_SET_TO_EDIT", new GameSettings());
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
