/*
 * Shows the history of drawings in a list, filtered by a spinner of games read from the database.
 * configureForPageState fills the spinner with two synthetic entries, all history and favorites,
 * ahead of the stored games, and the spinner listener reloads the list on every selection. The
 * list loads in pages of Constants.LIST_SIZE: each new list adapter gets a callback that, at the
 * end of the list, fetches the next page after the last item and appends it. The three states
 * passed to the constructor are handed on to the list adapter as targets for opening or adding an
 * item.
 */
package com.mitario.baseapp.main.hist;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GameGenListAdapter;
import com.mitario.baseapp.adapters.GameSpinnerListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.util.AdsUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class HistoryYourGamesView extends CustomWindow {

    private ListView listOfGames;
    private Spinner spinnerGameName;
    /**
     * List adapter for the current selection. It is replaced on every spinner selection, and the
     * paging callback appends into whichever adapter this field holds when it runs.
     */
    private GameGenListAdapter adapter;
    private ArrayList<GameSettings> gamesSettings;
    /**
     * First page of results for the current selection; later pages are added only to the adapter.
     */
    private ArrayList<GamesResultsNY> gamesResultsFromDB;
    private Enum nextState;
    private Enum playedPageName;
    private Enum playedAddPage;

    public HistoryYourGamesView(CustomFragment fragment, Enum nextState,
                                Enum playedPageName, Enum playedAddPage) {
        super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
        this.nextState = nextState;
        this.playedPageName = playedPageName;
        this.playedAddPage = playedAddPage;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.hist_gen);
    }

    @Override
    public void configureForPageState(ViewGroup rootView, LayoutInflater inflater, Resources res) {
        listOfGames = rootView.findViewById(R.id.games_listview);
        spinnerGameName = rootView.findViewById(R.id.spinner_country);

        // The two synthetic entries go in at indexes 0 and 1, so the listener treats any position
        // below 2 as "no single game" and the stored games start at position 2.
        gamesSettings = DbOpenHelper.getGamesNamesFromResultsFromDB("favoriteDrawings");

        String string = String.format(getString(R.string.allGames), getString(R.string.hist));
        GameSettings mGameSettings = new GameSettings(string);
        gamesSettings.add(0, mGameSettings);
        string = String.format(getString(R.string.allGames), getString(R.string.favgame));
        mGameSettings = new GameSettings(string);
        gamesSettings.add(1, mGameSettings);

        // This local adapter feeds only the spinner and hides the list adapter field inside this
        // method.
        final GameSpinnerListAdapter adapter = new GameSpinnerListAdapter(fragment.getActivityOnScreen(), gamesSettings, false);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);

        spinnerGameName.setAdapter(adapter);

        myHOnItemSelectedListener listener = new myHOnItemSelectedListener(fragment.getActivityOnScreen(), adapter);
        spinnerGameName.setOnItemSelectedListener(listener);
    }

    @Override
    public boolean currentPageGoBack() {
        // Back is never consumed here, since this is the root page of the history tab.
        return false;
    }

    public class myHOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<GameSettings> mLocalAdapter;

        public myHOnItemSelectedListener(Activity context, ArrayAdapter<GameSettings> adapter) {
            mLocalContext = context;
            mLocalAdapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
            final GameSettings selectedGameSet = (GameSettings) parent.getItemAtPosition(pos);

            // Positions 0 and 1 pass a null game id, so results span all games; the last argument
            // is true only at position 1, the favorites entry. Example: position 3 loads the first
            // LIST_SIZE results of the second stored game.
            gamesResultsFromDB = DbOpenHelper.getGamesHistoryFromDB(pos < 2 ? null : selectedGameSet.getGameId(),
                    null, Constants.LIST_SIZE, pos == 1);

            GameGenListAdapter.OnEndOfListListener endOfListListener = new GameGenListAdapter.OnEndOfListListener() {
                @Override
                public void addResults(GamesResultsNY lastItem) {
                    ArrayList<GamesResultsNY> tempList;
                    // The last item's draw date is the paging cursor, used with the same game id
                    // and flag as the first page; each new result is inserted at the current
                    // count, which places it at the end.
                    tempList = DbOpenHelper.getGamesHistoryFromDB((pos < 2 ? null : selectedGameSet.getGameId()),
                            lastItem.getDrawDateLong(), Constants.LIST_SIZE, pos == 1);
                    for (GamesResultsNY newItem : tempList) {
                        adapter.insert(newItem, adapter.getCount());
                    }
                }
            };

            // The flag pos < 2 marks the all-history and favorites entries for the adapter.
            adapter = new GameGenListAdapter(fragment, gamesResultsFromDB, nextState, playedPageName,
                    playedAddPage, pos < 2, true, endOfListListener);
            listOfGames.setAdapter(adapter);

            // Every selection logs a click event and may show an interstitial ad, including the
            // initial selection that a Spinner reports once its adapter is set.
            Logs.pushClickedEvents("HISTORY", selectedGameSet.getGameName(), "History_P:" + pos, "G:" + selectedGameSet.getExtraData() + "_p:" + pos);
            AdsUtil.showInterstitial(fragment.getActivityOnScreen(), "History");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }

}
