/*
 * Lists played tickets a page at a time and opens the add page in three ways: the add button, a
 * long press on that button and the add menu item. Each of the three clears "GAME_SELECTED" before
 * switching to nextState, so that page starts with no ticket selected. The adapter gets both
 * states and a callback that reads more rows from the database when the end of the list is
 * reached.
 */
package com.mitario.baseapp.main.played;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GamesPlayedListAdapter;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;

import java.util.ArrayList;

public class GamesPlayedListView extends CustomWindow {
	private Enum nextState;
	private Enum backState;

	public GamesPlayedListView(CustomFragment fragment, final Enum backState,
			final Enum nextState) {
		super(fragment, R.layout.game_list_layout, R.drawable.ic_launcher);
		this.nextState = nextState;
		this.backState = backState;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.game_played);
	}

	@Override
	public boolean currentPageGoBack() {
		// Back is not handled on this page.
		return false;
	}

	@Override
	public void configureForPageState(ViewGroup View, LayoutInflater inflater,
			Resources resources) {
		// The parameter named View hides the class name, so View.GONE and View.VISIBLE are read
		// through the ViewGroup variable; they are the same inherited constants.
		ListView gameList = (ListView) View
				.findViewById(R.id.games_listview);
		View.findViewById(R.id.shadow).setVisibility(View.GONE);
		View.findViewById(R.id.filter_container).setVisibility(View.GONE);
		// The first load reads Constants.LIST_SIZE rows.
		ArrayList<GamesResultsNY> gamesPlayed = DbOpenHelper.getGamesPlayedFromDB(Constants.LIST_SIZE);
		Button addGamePlayed = (Button) View.findViewById(R.id.add_game);
		// The add button is shown only when no ticket has been played yet.
		addGamePlayed.setVisibility((gamesPlayed.isEmpty()?View.VISIBLE:View.GONE));
		addGamePlayed.setEnabled(true);
		addGamePlayed.setOnLongClickListener((view) -> {
            fragment.putState("GAME_SELECTED", null);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        });
		addGamePlayed.setOnClickListener((view) -> {
            fragment.putState("GAME_SELECTED", null);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });

		// Reads one page past the rows shown; the adapter adds only the rows it does not hold yet.
		GamesPlayedListAdapter.OnEndOfListListener onEndOfList = (gamesResultsNYS, gameFilter)
                -> DbOpenHelper.getGamesPlayedFromDB(gameFilter, gamesResultsNYS.size() + Constants.LIST_SIZE);
		// The list's backState goes to the adapter, which can use it together with nextState for
		// its rows.
		GamesPlayedListAdapter adapter = new GamesPlayedListAdapter(
				fragment, gamesPlayed,backState,nextState, true, true, onEndOfList);
		gameList.setAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_add, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same route as the add button: the selection is cleared, then the add page opens.
		if (item.getItemId() == R.id.add_id) {
			Logs.logMsg("Add new Played ticket from Menu.");
            fragment.putState("GAME_SELECTED", null);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
