/*
 * Shows one played ticket and, under it, one row for each draw since the ticket started, with the
 * numbers of the ticket that each draw matched. configureForPageState reads the ticket from the
 * fragment state "GAME_SELECTED" and hands it to setGameResultDetails. That method takes the
 * played record from "PLAYED_DATA" or the database, loads the draws, sorts them newest first and
 * builds each row with getStatsInView. The delete menu item opens a confirmation dialog, and its
 * positive click removes the played record and returns to backState.
 */
package com.mitario.baseapp.main.played;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.DialogUtil;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GamePlayedDetailsView extends CustomWindow implements
		DialogUtil.MyAlertDialogFragment.DialogUtilActivity {
	/**
	 * Loaded from "GAME_SELECTED" by getActionBarTitle and configureForPageState; the delete
	 * confirmation reads its draw and played ids from here.
	 */
	private LottoDrawing gameToDisplay;
	private boolean hasSum = false;
	/**
	 * Page shown on back and after a confirmed delete.
	 */
	private Enum backState;
	private GameSettings gameSettings;
	/**
	 * Passed to showDialog and checked again in positiveActionDialogClick, so only this dialog's
	 * confirmation deletes anything.
	 */
	private static final Integer DIALOG_ID = 45412569;

	public GamePlayedDetailsView(CustomFragment fragment, final Enum backState) {
		super(fragment, R.layout.games_details_with_stats,
				R.drawable.ic_back);
		this.backState = backState;
	}

	@Override
	public String getActionBarTitle() {
		gameToDisplay = (LottoDrawing) fragment
				.getStateAsSerializable("GAME_SELECTED");
		// The title is the game's country name only when the ticket has a non-empty game name;
		// this also fills the gameSettings field.
		if (gameToDisplay != null && gameToDisplay.getGameName() != null&&
				gameToDisplay.getGameName().length()>0) {
			gameSettings = MainApplication.getGameSettings(gameToDisplay.getSettingsId());
			
			return  gameSettings.getGameNameCountry();
		}
		return getString(R.string.your_games);
	}

	@Override
	public boolean currentPageGoBack() {
		fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
		return true;
	}

	@Override
	public void configureForPageState(ViewGroup container,
			LayoutInflater inflater, Resources resources) {
		gameToDisplay = (LottoDrawing) fragment
				.getStateAsSerializable("GAME_SELECTED");
		setGameResultDetails(container, gameToDisplay);
	}

	/**
	 * Fills the header, the ball row and one row per draw under root; every container is cleared
	 * first, so calling it again rebuilds the page instead of adding to it.
	 */
	public void setGameResultDetails(View root, LottoDrawing gameDetails) {
		GamesPlayed playedGame = (GamesPlayed) fragment
				.getState("PLAYED_DATA");
		// A record stored under "PLAYED_DATA" wins, as when the fragment opens a winner; otherwise
		// it is looked up by played id, and without one nothing is drawn.
		if(playedGame==null){
			playedGame = DbOpenHelper.getPlayedGame(gameDetails.getPlayedId());
			if(playedGame==null) return;
		}
		// one day before the start date
		long dateLimit = playedGame.getStart_date()-86400000L;
		Logs.logMsg("startDate:"+dateLimit+" - "+TimeUtil.getDateTimeAsString(dateLimit));
		// The query gets the settings id, the limit and the ticket's number of games played; the
		// count of draws returned is compared with that number further down.
		ArrayList<GamesResultsNY> gameStats = DbOpenHelper.getGamesResultsFromDB(
				gameDetails.getSettingsId(), dateLimit, true,playedGame.getNumber_of_games_played());
		// latest draws first
		Collections.sort(gameStats, new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				// Dates are compared as strings, so the order is chronological only when their
				// format sorts lexically; a pair with a null date counts as equal.
				String date2 = ((GamesResultsNY) arg1).getDraw_date();
				String date1 = ((GamesResultsNY) arg0).getDraw_date();
				if (date1 == null || date2 == null)
					return 0;
				// Comparing arg1 to arg0 reverses the natural order: for dates "b" and "a" the
				// result is negative, so the row dated "b" comes first.
				return date2.compareTo(date1);
			}
		});
		if (gameDetails == null)
			return;
		TextView gameName = (TextView) root.findViewById(R.id.game_name_list);
		BallsLayout balls = (BallsLayout) root
				.findViewById(R.id.balls_container);
		TextView lastUpdated = (TextView) root.findViewById(R.id.last_updated);
		TextView gameSum = (TextView) root.findViewById(R.id.game_sum);
		gameName.setText(gameDetails.getGameName());
		// The fixed label replaces the game name set on the line before, so the header shows that
		// label.
		gameName.setText(getString(R.string.yourGame));

		balls.setVisibility(View.VISIBLE);
		balls.removeAllViews();
		balls.ballsList(fragment.getActivityOnScreen(), gameDetails, false, false, null);

		Long lastDate = playedGame.getStart_date();
		// Example: 5 games played and 3 draws found gives " - " plus more_to_play formatted with
		// 2; with 5 found the text ends in " - " plus ended.
		if (lastDate > 0) {
			lastUpdated.setText(TimeUtil.getDateAsString(lastDate)
					+ (gameStats.size() >= 0 && (gameStats.size() < playedGame.getNumber_of_games_played().intValue())? " - " + String.format(getString(R.string.more_to_play),playedGame.getNumber_of_games_played()-gameStats.size()) :" - "+getString(R.string.ended)));
		}
		LinearLayout statsContainer = (LinearLayout) root
				.findViewById(R.id.statistics_of_game_container);
		statsContainer.removeAllViews();
		if (gameStats.size() > 0) {
			// Settings come from the first, newest draw; the sum line is only shown when they
			// enable it.
			GameSettings gameSettings = MainApplication.getGameSettings(gameStats.get(0).getSettingsId());
			this.hasSum = gameSettings.hasSumShow();
			if (hasSum) {
				gameSum.setVisibility(View.VISIBLE);
				gameSum.setText(fragment.getString(R.string.sum_balls)
						+ " : "
						+ UtilityFn.getSumOfBalls(gameDetails.getBalls()));
			}
			// getMatchingBalls yields the ticket numbers found in that draw, which the row then
			// shows next to the draw's own balls.
			for (GamesResultsNY gameResults : gameStats) {
				LottoDrawing lGame = LotoUtil.getMatchingBalls(gameResults,
						gameDetails);
				View statsView = getStatsInView(gameResults.getDrawDateLong(),
						gameResults.getTime(), lGame, gameResults);
				statsContainer.addView(statsView);
			}

		}
	}

	/**
	 * Builds one draw row, inflated without a parent; the caller adds it to the statistics
	 * container.
	 */
	private View getStatsInView(Long date, String time, LottoDrawing lgame,
			GamesResultsNY gameResults) {

		View statsView = fragment
				.getActivityOnScreen()
				.getLayoutInflater()
				.inflate(R.layout.games_played_details_item, null);
		TextView winBallsDate = (TextView) statsView
				.findViewById(R.id.win_balls_date);
		// The time is appended after " - " only when the draw has one.
		winBallsDate.setText(TimeUtil.getDateAsString(date)
				+ ((time != null) ? " - " + time : ""));
		BallsLayout winBallsContainer = (BallsLayout) statsView
				.findViewById(R.id.win_balls_container);
		TextView noBallsNumber = (TextView) statsView
				.findViewById(R.id.no_balls_match);
		noBallsNumber.setVisibility(View.VISIBLE);
		winBallsContainer.removeAllViews();

		noBallsNumber.setText( TextUtil.getMatchingText(lgame));

		// When neither main nor bonus numbers matched, the draw's balls are shown against an empty
		// drawing instead of the match.
		if (TextUtils.isEmpty(lgame.getBalls())
				&& TextUtils.isEmpty(lgame.getBonusBall())) {
			noBallsNumber.setVisibility(View.VISIBLE);
			winBallsContainer.ballsListPlayed(fragment.getActivity(), new LottoDrawing(gameResults),
					new LottoDrawing(""));
		} else {
			winBallsContainer.ballsListPlayed(fragment.getActivity(), new LottoDrawing(gameResults),
					lgame);
		}
		return statsView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_del, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.del_id) {
			try {
				DialogUtil.showDialog(fragment, DIALOG_ID, 
						getString(R.string.del), 
						getString(R.string.del_draw_msg), 
						true,true, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a callback that changes one number of lottoDraw, saves the drawing to history,
	 * stores it as "GAME_SELECTED" and refreshes the page so it rebuilds.
	 */
	private BallsDrawUtil.EditDraw getEditBallInterface(final LottoDrawing lottoDraw){
		return 	new BallsDrawUtil.EditDraw() {

			@Override
			public void updateDraw(int index, String changedNo) {
				String balls = lottoDraw.getBalls();
				String bBalls = lottoDraw.getBonusBall();
				ArrayList<String> ballsArray = UtilityFn.createBallArray(balls,
						",", 0);
				// Indexes run over the main balls first, then the bonus balls: with 6 main balls,
				// index 7 changes bonus position 1.
				if (index < ballsArray.size()) {
					ballsArray.set(index, changedNo);
					String joinedballs = UtilityFn.join(ballsArray, ",");
					lottoDraw.setBalls(joinedballs);
				} else {
					// With no bonus numbers an index past the main balls changes nothing, though
					// the drawing is still saved.
					if (bBalls != null && bBalls.length() > 0) {
						ArrayList<String> bballsArray = UtilityFn
								.createBallArray(bBalls, ",", 0);
						bballsArray.set(index - ballsArray.size(), changedNo);
						String joinedballs = UtilityFn.join(bballsArray, ",");
						lottoDraw.setBonusBall(joinedballs);
					}
				}
				Integer gameId = DbOpenHelper.addGameToHistory(lottoDraw);
				UtilityFn.logMsg("game:"+lottoDraw.getGameName()+" id:"+gameId+" balls:"+lottoDraw.getBalls()+" bonus:"+lottoDraw.getBonusBall());
				fragment.putState("GAME_SELECTED", lottoDraw);
				fragment.refreshCurrentState();
			}

		};

	}

	@Override
	public void positiveActionDialogClick(int dialogType, String... params) {
		if(dialogType == DIALOG_ID){
			// The draw is first updated with -1, then the played record is deleted, then the list
			// page is opened.
			DbOpenHelper.updateGamePlayed(gameToDisplay.getDrawId(), -1);
			DbOpenHelper.delGamePlayed(gameToDisplay.getPlayedId());
			UtilityFn.logMsg("click on Positive");
			fragment.configurePage(backState,MyFragment.ShiftStyle.SHIFT_RIGHT);
		}
		
	}

	@Override
	public void negativeActionDialogClick(int dialogType, String... params) {
		// Declining only logs; the page stays as it is.
		UtilityFn.logMsg("click on Negative");
		
	}

}
