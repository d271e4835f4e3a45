/*
 * Shows the official results list, the first page of the results section. configureForPageState
 * fills a spinner with fixed filter entries (all games, used games, games receiving updates, and
 * two debug-only filters), followed by each distinct country. Each spinner selection collects the
 * matching official games and takes one result per game, from the remote config "results" JSON or
 * else from the database. Database results with a newer draw date replace those entries, and the
 * sorted list goes to an adapter whose rows lead to nextState. The parsed config is kept in a
 * static field, loaded lazily and shared with the static getResultsFromConfig, and the chosen
 * entry's text is saved in preferences so it can be restored.
 */
package com.mitario.baseapp.main.results;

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
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;
import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.CountryListAdapter;
import com.mitario.baseapp.adapters.GameResultsListAdapter;
import com.mitario.baseapp.api.GameDrive;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.GetGamesResultsFromServers;
import com.mitario.baseapp.api.requests.ResponseOrError;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Listeners;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public class GamesListView extends CustomWindow implements Listeners.OnUpdateGame {


    /**
     * Number of fixed spinner entries before the first country: 3 in release builds and 5 in debug
     * builds. It is recomputed in configureForPageState, and selections at or past this position
     * are treated as countries.
     */
    private int countBeforeCountries = 3;
    private ListView listOfGames;
    private Enum nextState, backState;
    private Spinner spinnerCountry;
    /**
     * Parsed "results" config object, keyed by a game's extra data, where each value is a JSON
     * array string of draws. It is static, so it outlives the window, and it is reloaded only
     * while it is null or empty.
     */
    private static JSONObject objGames;

    /**
     * Games matched by the current spinner entry; it is cleared and refilled on every selection.
     */
    private ArrayList<GameSettings> gameSettingsSelected = new ArrayList<>();


    /**
     * backState and nextState are page states of the owning fragment; nextState is handed to the
     * results adapter as the page a row opens.
     */
    public GamesListView(CustomFragment fragment, Enum backState, Enum nextState) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.official_res);
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        // Resets the stored selected game to -1 each time the list page is built, so no selection
        // carries over from an earlier visit.
        PrefUtils.saveToPrefsInt("GAME_SELECTED", -1);

        spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);

        listOfGames = (ListView) rootView.findViewById(R.id.games_listview);


        //Sorting all games lists based on country, games without a country count as "0"
        Collections.sort(MainApplication.getAllGamesSets(), new Comparator() {
            public int compare(Object o1, Object o2) {

                GameSettings p1 = (GameSettings) o1;
                GameSettings p2 = (GameSettings) o2;
                String str1 = p2.getCountry() == null ? "0" : p2.getCountry();
                String str2 = p1.getCountry() == null ? "0" : p1.getCountry();
                if (str2 != null && str1 != null)
                    return str2.compareTo(str1);
                else return 0;
            }
        });
        // Fixed entries come first in this order. onItemSelected matches the first three by their
        // text, and it matches the debug filters only by their positions, 3 and 4.
        ArrayList<String> cntrs = new ArrayList<String>();
        cntrs.add(getString(R.string.allCntr));
        cntrs.add(getString(R.string.used_games));
        cntrs.add(getString(R.string.receive_updates));
        if (MainApplication.isDebug()) {
            cntrs.add("Needs Update Desc");
            cntrs.add("For Drive");
        }
        // Countries start right after the fixed entries; for example, in release builds indexes 0
        // to 2 are fixed and the first country is at 3.
        countBeforeCountries = cntrs.size();
        // Adds each country once, in the sorted order above; games with a null country add no
        // entry.
        for (GameSettings gameSet : MainApplication.getAllGamesSets()) {
            if (gameSet.getCountry() != null &&
                    !cntrs.contains(gameSet.getCountry()))
                cntrs.add(gameSet.getCountry());
        }
        // The listener is attached here, before setSelection below, so the initial selection runs
        // onItemSelected and fills the list.
        setCountrySpinner(spinnerCountry, cntrs);
        // The entry is saved as its text, not its index, so it still matches after countries are
        // added or reordered. With no saved text, or text that indexOf can no longer find (-1),
        // the used-games entry at index 1 is selected.
        String countrySelected = PrefUtils.loadFromPrefs("COUNTRY_SELECTED_ID", "");
        //If not selected go for the used games entry
        //If selected get index
        int indexSelected = 1;
        if (countrySelected.length() > 0)
            indexSelected = cntrs.indexOf(countrySelected);
        if (indexSelected < 0) indexSelected = 1;
        spinnerCountry.setSelection(indexSelected);
    }

    public void setCountrySpinner(Spinner spinner, ArrayList<String> values) {
        CountryListAdapter adapter = new CountryListAdapter(fragment.getActivityOnScreen(), values);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        spinner.setAdapter(adapter);
        // Each selection goes to myOnItemSelectedListener, which rebuilds the list from scratch.
        spinner.setOnItemSelectedListener(new myOnItemSelectedListener(fragment.getActivityOnScreen(), adapter));
    }

    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity ctx, ArrayAdapter<String> layoutRes) {
            mLocalContext = ctx;
            mLocalAdapter = layoutRes;
        }

        /**
         * Steps in order: filter the games, take one result per game, prefer newer database rows,
         * sort, then install a new adapter.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String countrySelected = (String) parent.getSelectedItem();
            // Saves the entry text so configureForPageState can restore it next time.
            PrefUtils.saveToPrefs("COUNTRY_SELECTED_ID", countrySelected);
            ArrayList<GamesResultsNY> listResult = new ArrayList<GamesResultsNY>();
            gameSettingsSelected.clear();
            // Only country entries get a string from UtilityFn.getCountryStr. For fixed entries it
            // stays empty, so the comma match below never succeeds.
            String customCountryStr = position >= countBeforeCountries ?
                    UtilityFn.getCountryStr(countrySelected) :
                    "";
            for (GameSettings gmSet : MainApplication.getAllGamesSets()) {
                // Debug position 3 keeps official games that need an update and whose next update
                // time is later than eight days ago (8 * 24 * 3,600,000 = 691,200,000 ms). In
                // release builds, position 3 is the first country and is handled by the last
                // branch.
                if (MainApplication.isDebug() && position == 3 && gmSet.needsUpdate()
                        && gmSet.getNextUpdateLong() > System.currentTimeMillis() - (8 * 24 * 3600000)
                        && gmSet.isOfficialGame()//use these for tests to avoid games on "no needed"
                        ) {
                    gameSettingsSelected.add(gmSet);
                } else if (MainApplication.isDebug() && position == 4
                        && gmSet.isOfficialGame()//use these for tests to avoid games on "no needed"
                        ) {
                    // Debug position 4 keeps every official game.
                    gameSettingsSelected.add(gmSet);
                } else if (gmSet.isOfficialGame() && (
                                (gmSet.isUseByUser() && countrySelected.equals(getString(R.string.used_games)))
                                        || (gmSet.isReceiveEnabled() && countrySelected.equals(getString(R.string.receive_updates)))
                                        || countrySelected.equals(getString(R.string.allCntr))
                                        || countrySelected.equals(gmSet.getCountry())
                                        || customCountryStr.contains("," + gmSet.getExtraData() + ","))
                        ) {
                    // Release rule: an official game matches the used-games entry if the user uses
                    // it, and the receive-updates entry if it receives updates. It always matches
                    // the all entry, matches a country equal to its own, or matches when its extra
                    // data appears between commas in the country string (for example ",ab," inside
                    // ",xy,ab,cd,").
                    gameSettingsSelected.add(gmSet);
                }
            }

            ArrayList<GamesResultsNY> listNewFromCfg = new ArrayList<>();
            String listOfSets = "";
            for (GameSettings gameSet : gameSettingsSelected) {
                // Joins the ids with commas, so ids 12, 15 and 20 give "12,15,20" for the database
                // query after the loop.
                listOfSets = listOfSets + (TextUtils.isEmpty(listOfSets) ? "" : ",") +
                        gameSet.getGameId();
                // The config result is tagged with the local name and settings id, because the
                // database rows below are matched on that id.
                GamesResultsNY GR = getOneResultFromConfig(gameSet);
                if (GR != null) {
                    GR.setGame_name(gameSet.getGameName());
                    GR.setSettingsId(gameSet.getGameId());
                    listNewFromCfg.add(GR);
                } else {
                    //If there is failure to get from remote config,
                    // get one result per game from db. It means that while remote config is down the last saved result will be shown.
                    ArrayList<GamesResultsNY> listFromCfg = DbOpenHelper.getGamesResults(
                            gameSet.getGameId(), "officialResults", null, false, 1, null);
                    // A game with neither a config result nor a saved row is left out of the list.
                    if (listFromCfg.size() > 0) listNewFromCfg.add(listFromCfg.get(0));
                }
            }
            ArrayList<GamesResultsNY> listOfResFromDb = DbOpenHelper.getGamesResultsUniqueSetIds(listOfSets);
            for (GamesResultsNY res : listOfResFromDb) {
                //for each result, get which game/result index this result relates to..
                int gameIndex = getIndexOfGameFromSetsId(listNewFromCfg, res);
                Logs.logMsg(res.getSettingsId() + "_indexGame:" + gameIndex);
                // Database rows for games that have no entry in listNewFromCfg are skipped, not
                // added.
                if (gameIndex < 0) continue;
                Logs.logMsg("gameIndex:" + gameIndex +
                        "  dbTime:" + res.getDrawDateLong() + "  cfgTime:" +
                        listNewFromCfg.get(gameIndex).getDrawDateLong());
                // Replaces the entry only when the database draw date is strictly later; on equal
                // dates the config entry is kept. The replacement is appended at the end, which
                // does not matter because the list is sorted afterwards.
                if (res.getDrawDateLong() > listNewFromCfg.get(gameIndex).getDrawDateLong()) {
                    //the result saved on the db is newer than the one from remote config,
                    // so show the db result instead
                    Logs.logMsg("CHANGE game:" + listNewFromCfg.get(gameIndex) + "\n to this game:" + res);
                    listNewFromCfg.remove(gameIndex);
                    listNewFromCfg.add(res);
                }
            }

            listResult.addAll(listNewFromCfg);

            Logs.pushClickedEvents("RESULTS_LIST", "Select_Pos:" + position,
                    "cntr:" + countrySelected,
                    countrySelected + "_pos:" + position + "_sz:" + listResult.size());

            // Release order: newest draw first (o2 compared with o1), with ties broken by game
            // name ascending. Debug order: oldest first, ties broken by name, and when both extra
            // data values exist their descending comparison overrides the name. A null date on
            // either side counts as equal.
            Collections.sort(listResult, new Comparator<GamesResultsNY>() {
                @Override
                public int compare(GamesResultsNY o1, GamesResultsNY o2) {
                    Long dtOne = o2.getDrawDateLong();
                    Long dtTwo = o1.getDrawDateLong();
                    if (dtTwo == null || dtOne == null) return 0;
                    if (MainApplication.isDebug()) {
                        int resDebug = dtTwo.compareTo(dtOne);
                        //if date is same..
                        // order by game name, then by extra data
                        if (resDebug == 0) {
                            resDebug = o1.getGame_name().compareTo(o2.getGame_name());
                            if (MainApplication.isDebug())
                                if (o1.getExtra_data() != null && o2.getExtra_data() != null)
                                    resDebug = o2.getExtra_data().compareTo(o1.getExtra_data());
                        }
                        return resDebug;
                    }

                    int q = dtOne.compareTo(dtTwo);
                    if (q == 0) {

                        q = o1.getGame_name().compareTo(o2.getGame_name());

                        if (MainApplication.isDebug())
                            if (o1.getExtra_data() != null && o2.getExtra_data() != null)
                                q = o2.getExtra_data().compareTo(o1.getExtra_data());
                    }
                    return q;
                }
            });

            GameResultsListAdapter adapter = new GameResultsListAdapter(fragment,
                    listResult, nextState, true, false, null);
            listOfGames.setAdapter(adapter);

            // A scroll position saved in fragment state is applied once and then cleared, so later
            // selections do not reapply it.
            Integer scrollPos = (Integer) fragment.getState("GAME_CLICKED_SCROLL");
            UtilityFn.logMsg("scrollPos is:" + (scrollPos == null ? "null" : scrollPos));
            if (scrollPos != null) {
                listOfGames.setSelection(scrollPos);
                fragment.putState("GAME_CLICKED_SCROLL", null);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * Parses the "results" config value into objGames and logs at most its first 250 characters.
     * If the key is missing or parsing throws, objGames keeps its previous value, which may still
     * be null.
     */
    private static void updateGameFromCfg() {
        Map<String, FirebaseRemoteConfigValue> mapValues = FirebaseRemoteConfig.getInstance().getAll();
        if (mapValues.containsKey("results")) {
            try {
                Logs.logMsg("key:" + "results" + " length:" + mapValues.get("results").asString().length() + " STR:" +
                        mapValues.get("results").asString().substring(0,
                                Math.min(mapValues.get("results").asString().length(), 250)));
                objGames = new JSONObject(mapValues.get("results").asString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logs.logMsg("Has no key: results");
        }
    }

    /**
     * Returns the game's draw with the greatest toCompare() value, looked up in objGames by the
     * game's extra data. It returns null when the key is absent, the array is empty or anything
     * throws, including when objGames is still null, and onItemSelected then falls back to the
     * database.
     */
    public GamesResultsNY getOneResultFromConfig(GameSettings gameSet) {
        if (objGames == null || objGames.length() < 1) updateGameFromCfg();
        GamesResultsNY GR = null;
        try {

            if (!objGames.has(gameSet.getExtraData())) {
                Logs.logMsg("The game has no results for:" + gameSet.getExtraData());
                return GR;
            }
            String appSettings = objGames.getString(gameSet.getExtraData());
            Gson gson = new Gson();
            GameDrive[] gameDrives = gson.fromJson(appSettings, GameDrive[].class);

            if (gameDrives != null && gameDrives.length > 0) {
                ArrayList<GameDrive> list = new ArrayList<GameDrive>();

                for (GameDrive game : gameDrives) {
                    list.add(game);
                }
                // Sorts descending by toCompare(), so index 0 holds the greatest key; a null key
                // on either side counts as equal.
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        GameDrive g1 = (GameDrive) o1;
                        GameDrive g2 = (GameDrive) o2;
                        String cmp2 = g2.toCompare();
                        String cmp1 = g1.toCompare();
                        if (cmp1 == null || cmp2 == null) return 0;
                        return cmp2.compareTo(cmp1);
                    }
                });
                Logs.logMsg("getOneResultFromConfig gameDrives list size: " + gameDrives.length);

                GamesResultsNY res = new GamesResultsNY(list.get(0));
                res.setGame_name(gameSet.getGameName());
                res.setSettingsId(gameSet.getGameId());
                return res;
            } else {
                Logs.logMsg("getOneResultFromConfig appSettings is EMPTY!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GR;
    }

    /**
     * Returns every draw for the game, unsorted and in the config array's order. A missing key
     * makes getString throw; that exception is caught, so the result is an empty list.
     */
    public static ArrayList<GamesResultsNY> getResultsFromConfig(GameSettings gameSet) {
        if (objGames == null || objGames.length() < 1) updateGameFromCfg();
        ArrayList<GamesResultsNY> resultsF = new ArrayList<>();
        try {
            String appSettings = objGames.getString(gameSet.getExtraData());
            Gson gson = new Gson();
            GameDrive[] gameDrives = gson.fromJson(appSettings, GameDrive[].class);

            if (gameDrives != null && gameDrives.length > 0) {
                Logs.logMsg("getResultsFromConfig gameDrives list size: " + gameDrives.length);
                for (GameDrive g1 : gameDrives) {
                    GamesResultsNY res = new GamesResultsNY(g1);
                    res.setGame_name(gameSet.getGameName());
                    res.setSettingsId(gameSet.getGameId());
                    resultsF.add(res);
                }
            } else {
                Logs.logMsg("getResultsFromConfig appSettings is EMPTY!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultsF;
    }


    @Override
    public void onGameUpdated(GameSettings gameUpdated) {
        ArrayList<GamesResultsNY> resultsF =
                DbOpenHelper.getGamesResultsFromDB(gameUpdated.getGameId(), 1);

    }

    /**
     * Linear search that returns the first position whose settings id equals the row's id, or -1.
     * equals is called on the list entry's id.
     */
    private int getIndexOfGameFromSetsId(ArrayList<GamesResultsNY> listIds, GamesResultsNY res) {
        int count = 0;
        for (GamesResultsNY idFromSet : listIds) {
            if (idFromSet.getSettingsId().equals(res.getSettingsId()))
                return count;
            count++;
        }
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh asks remote config to fetch with a 300-second cache expiration and reloads game
        // sets from the servers. When those servers answer, it starts the background results
        // check; the visible list is not rebuilt here.
        if (item.getItemId() == R.id.refresh_id) {
            FirebaseRemoteConfig.getInstance().fetch(300L);

            GetGamesResultsFromServers.getGamesSetsDrive(fragment.getActivityOnScreen(), new Listeners.OnDataReceived() {
                @Override
                public void onInfoUpdated(ResponseOrError<?> retResp) {
                    ResultsThreadUtil.startCheckForResultsTask(fragment.getContext());
                }
            });
            // Returning true consumes the click, so the superclass does not handle it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean currentPageGoBack() {
        return false;
    }

}
