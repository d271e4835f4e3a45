/*
 * Maps each page state of the played-games section to the window that shows it, and picks the page
 * shown first. The first page is the list, unless the prefs name a pending winner whose played
 * ticket can be found; in that case its numbers and record are stored in the fragment state and
 * the winner details page opens. backState records the most recently built page so the buy page
 * can return to it.
 */
package com.mitario.baseapp.main.played;

import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.main.ads.BuyFeaturesView;
import com.mitario.baseapp.main.generate.BallsPickerView;
import com.mitario.baseapp.util.PrefUtils;

import java.util.ArrayList;

public class PlayedGamesFragment extends CustomFragment<PlayedGamesFragment.PageState> {

	/**
	 * ONE_GAME_LIST and GAME_STATS have no case in getCustomWindowForState and get null from it.
	 */
	public enum PageState {
		ALL_GAMES_LIST_PLY, ONE_GAME_LIST, ADD_GAME, GAME_DETAILS_PLY, GAME_STATS, BALL_PICKER,BUY_FEATURES, GAME_DETAILS_WNR
	}

	/**
	 * Stays null until a page is built, so a buy page built first gets null as its back state.
	 */
	private PageState backState = null;

	@Override
	protected CustomWindow getCustomWindowForState(PageState stateBasic) {
		switch (stateBasic) {
		case ALL_GAMES_LIST_PLY:
			backState = PageState.ALL_GAMES_LIST_PLY;
			// The list gets GAME_DETAILS_PLY as its backState, which it passes on to the adapter,
			// and ADD_GAME as the page its add actions open.
			return new GamesPlayedListView(this, PageState.GAME_DETAILS_PLY,PageState.ADD_GAME);
		case BALL_PICKER:
			backState = PageState.BALL_PICKER;
			return new BallsPickerView(this, PageState.ADD_GAME);

		case ADD_GAME:
			backState = PageState.ADD_GAME;
			return new AddGameView(this, PageState.ALL_GAMES_LIST_PLY);
		case GAME_DETAILS_PLY:
			backState = PageState.GAME_DETAILS_PLY;
			return new GamePlayedDetailsView(this,PageState.ALL_GAMES_LIST_PLY);
			
			case GAME_DETAILS_WNR:
				// Recorded as GAME_DETAILS_PLY, so a buy page opened from the winner page goes
				// back to the normal details page.
				backState = PageState.GAME_DETAILS_PLY;
				PrefUtils.saveToPrefsInt("PLAYED_WINNER", -1);
				PrefUtils.saveToPrefsInt("PLAYED_SETTINGS_ID", -1);
				return new GamePlayedDetailsView(this, PageState.ALL_GAMES_LIST_PLY);
				
				case BUY_FEATURES:
					return new BuyFeaturesView(this,backState);
			
		default:
			return null;
		}
	}

	@Override
	public PageState getInitialSelectedWindow() {
		// A pending winner needs both prefs at 0 or above; the numbers of that played ticket are
		// selected. Called several times per opening, so the winner page, once built, resets the
		// prefs to -1. With no draw the prefs stay set and the list opens.
		int winner = PrefUtils.loadFromPrefsInt("PLAYED_WINNER", -1);
		int settings = PrefUtils.loadFromPrefsInt("PLAYED_SETTINGS_ID", -1);
		if (winner >= 0 && settings >= 0) {
			GamesPlayed playedGame = DbOpenHelper.getPlayedGame(winner);
			// Reads the played tickets for these settings with 0 as the size argument, then keeps
			// only the rows of the winner: for winner 12 and play ids 10 and 12, the row with 12
			// remains.
			ArrayList<GamesResultsNY> gameDrawings = DbOpenHelper.getGamesPlayedFromDB(settings, 0);
			gameDrawings.removeIf(ticket -> ticket.getPlayId() != winner);
			if (gameDrawings != null && gameDrawings.size() >= 1
					) {
				GamesResultsNY drawFromDB = gameDrawings.get(0);
				LottoDrawing winningBalls = new LottoDrawing(
						drawFromDB);
				putState("GAME_SELECTED", winningBalls);
				putState("PLAYED_DATA", playedGame);
				return PageState.GAME_DETAILS_WNR;
			}
			return PageState.ALL_GAMES_LIST_PLY;
		}
		return PageState.ALL_GAMES_LIST_PLY;
	}
	
	@Override
	protected void stateChanging(PageState stateTo, PageState stateFrom) {
	}
	@Override
	public PageState getBuyState() {
		return PageState.BUY_FEATURES;
	}
}
