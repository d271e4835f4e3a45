/*
 * Reads the selected draw from fragment state and gets its settings through getGameSettings, which
 * both the title and the page use. configureForPageState fills the name, date, figures and balls,
 * then rebuilds the statistics container: a jackpot row when the game has one, odd and even ball
 * rows, and a stats button. The button writes the MoreStatsView keys into fragment state before
 * switching to statsState. Nothing is filled when either the draw or the settings is missing.
 */
package com.mitario.baseapp.main.results;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

/**
 * One official draw ("GAME_SELECTED") of the game in "GAME_SETTINGS": its balls, date and figures,
 * the game's jackpot, and a button to the game's statistics. Back returns to the game's draws, or
 * to the list of all games when no draw is selected.
 */
public class GamesDetailsView extends CustomWindow {
    /**
     * allGamesState may be null; it is used only when no draw is selected.
     */
    private Enum backState, statsState, allGamesState;

    public GamesDetailsView(CustomFragment fragment, Enum backState, Enum statsState, Enum allGamesState) {
        super(fragment, R.layout.games_details_with_stats, R.drawable.ic_back);
        this.backState = backState;
        this.statsState = statsState;
        this.allGamesState = allGamesState;
    }

    @Override
    public String getActionBarTitle() {
        GameSettings gameSettings = getGameSettings();
        // Without settings the title is the generic results string.
        return gameSettings == null ? getString(R.string.game_results) : gameSettings.getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        boolean noDraw = fragment.getState(ResultsFragment.GAME_SELECTED) == null;
        // With no draw and allGamesState set, back goes to all games; with no draw and
        // allGamesState null, it goes to backState, as it does whenever a draw is selected.
        fragment.configurePage(noDraw && allGamesState != null ? allGamesState : backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    /**
     * Settings stored under "GAME_SETTINGS" win. Only when they are absent is the game looked up
     * by the draw's settings id, so a draw opened alone still finds its game. Returns null when
     * neither gives one.
     */
    private GameSettings getGameSettings() {
        GameSettings gameSettings = (GameSettings) fragment.getState("GAME_SETTINGS");
        GamesResultsNY draw = (GamesResultsNY) fragment.getState(ResultsFragment.GAME_SELECTED);
        if (gameSettings == null && draw != null && draw.getSettingsId() != null) {
            gameSettings = MainApplication.getGameSettings(draw.getSettingsId());
        }
        return gameSettings;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        GamesResultsNY draw = (GamesResultsNY) fragment.getState(ResultsFragment.GAME_SELECTED);
        final GameSettings gameSettings = getGameSettings();
        // The layout's views stay as inflated when either is missing.
        if (draw == null || gameSettings == null) return;

        ((TextView) pageView.findViewById(R.id.game_name_list)).setText(draw.getGame_name());
        ((TextView) pageView.findViewById(R.id.last_updated)).setText(draw.getDateStr());
        TextView figures = pageView.findViewById(R.id.game_sum);
        figures.setVisibility(View.VISIBLE);
        // Whether the sum appears in the figures follows the game's hasSumShow.
        figures.setText(TextUtil.getStatsText(draw, gameSettings.hasSumShow()));

        BallsLayout balls = pageView.findViewById(R.id.balls_container);
        balls.setVisibility(View.VISIBLE);
        // Cleared first so configuring the page again does not add a second set of balls.
        balls.removeAllViews();
        // Shown read-only: not editable, not animated and with no edit callback.
        balls.ballsList(fragment.getActivityOnScreen(), draw, false, false, null);

        LinearLayout container = pageView.findViewById(R.id.statistics_of_game_container);
        // The rows and the button are added on each call, so old ones are removed first.
        container.removeAllViews();
        if (gameSettings.hasJackpot()) {
            addRow(container, String.format(getString(R.string.jackpot_is), gameSettings.getJackPot()));
        }
        // The odd and even counts both come from this one list of winning numbers.
        ArrayList<Integer> numbers = UtilityFn.getAllItemsSplitted(draw.getWinning_numbers());
        addRow(container, getString(R.string.odd_balls) + ": " + UtilityFn.getOddBalls(numbers));
        addRow(container, getString(R.string.even_balls) + ": " + UtilityFn.getEvenBalls(numbers));

        Button stats = new Button(container.getContext());
        stats.setText(R.string.stats_num);
        stats.setOnClickListener(v -> {
            // The stats page reads the game id, table flag and limit from fragment state, so they
            // are set before configurePage. Putting null as the limit replaces any value left from
            // an earlier visit.
            fragment.putState(MoreStatsView.GAME_ID_KEY, gameSettings.getGameId());
            fragment.putState(MoreStatsView.TABLE_NAME_KEY, true);
            fragment.putState(MoreStatsView.GAME_LIMIT_KEY, null);
            fragment.configurePage(statsState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        container.addView(stats);
    }

    /**
     * Appends a plain TextView row built with the container's context.
     */
    private static void addRow(LinearLayout container, String text) {
        TextView row = new TextView(container.getContext());
        row.setText(text);
        container.addView(row);
    }
}
