/*
 * Reads the drawing under "GAME_SELECTED", a key distinct from "GAME_SELECTEd", and looks up its
 * game by settings id. When that lookup finds nothing, the page falls back to a general title and
 * hides the statistics and comparison buttons. The five states passed to the constructor are where
 * back and the three buttons lead. The stats and compare buttons write the state the next page
 * reads before they switch to it.
 */
package com.mitario.baseapp.main.hist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.BallsLayout;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.stats.MoreStatsView;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

/**
 * One generated set from history ("GAME_SELECTED", a LottoDrawing): its game, date, balls and
 * figures, with buttons to its played ticket (or to mark it as played), to the game's statistics
 * and to the comparison with past official draws.
 */
public class GameGenDetailsView extends CustomWindow {
    /**
     * Targets supplied by the host fragment: back, add-to-played, played details, statistics and
     * comparison.
     */
    private Enum backState, addPlayedState, playedState, statsState, compareState;

    public GameGenDetailsView(CustomFragment fragment, Enum backState, Enum addPlayedState,
                              Enum playedState, Enum statsState, Enum compareState) {
        super(fragment, R.layout.game_gen_details_layout, R.drawable.ic_back);
        this.backState = backState;
        this.addPlayedState = addPlayedState;
        this.playedState = playedState;
        this.statsState = statsState;
        this.compareState = compareState;
    }

    @Override
    public String getActionBarTitle() {
        // The title tolerates both a missing drawing and an unknown game, and falls back to the
        // general history title.
        LottoDrawing drawing = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        GameSettings gameSettings = drawing == null ? null : MainApplication.getGameSettings(drawing.getSettingsId());
        return gameSettings == null ? getString(R.string.hist_gen) : gameSettings.getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        // Unlike the title, this needs the drawing to be present; only the game lookup may come
        // back null.
        final LottoDrawing drawing = (LottoDrawing) fragment.getStateAsSerializable("GAME_SELECTED");
        // A null result hides the two buttons below and turns off the sum in the figures text.
        final GameSettings gameSettings = MainApplication.getGameSettings(drawing.getSettingsId());

        ((TextView) pageView.findViewById(R.id.game_name_list)).setText(drawing.getGameName());
        ((TextView) pageView.findViewById(R.id.last_updated)).setText(TimeUtil.getDateTimeAsString(drawing.getDate()));
        ((TextView) pageView.findViewById(R.id.game_sum)).setText(TextUtil.getStatsText(drawing, gameSettings != null && gameSettings.hasSumShow()));

        BallsLayout balls = pageView.findViewById(R.id.balls_container);
        // Cleared first, because the page can be configured again and the balls would otherwise be
        // added twice.
        balls.removeAllViews();
        balls.ballsList(fragment.getActivityOnScreen(), drawing, false, false, null);

        Button played = pageView.findViewById(R.id.btn_gen_played);
        // The label reflects hasPlayed when the page is built; the click reads it again when
        // tapped.
        played.setText(drawing.hasPlayed() ? R.string.played_details : R.string.add_to_played);
        played.setOnClickListener(v -> fragment.configurePage(drawing.hasPlayed() ? playedState : addPlayedState, MyFragment.ShiftStyle.SHIFT_LEFT));

        // Statistics and comparison belong to the game; a set whose game is gone has neither.
        View stats = pageView.findViewById(R.id.btn_gen_stats);
        View compare = pageView.findViewById(R.id.btn_gen_compare);
        stats.setVisibility(gameSettings == null ? View.GONE : View.VISIBLE);
        compare.setVisibility(gameSettings == null ? View.GONE : View.VISIBLE);
        stats.setOnClickListener(v -> {
            // These four values tell MoreStatsView what to show. They are written before the page
            // switch so the new page finds them; the null clears any earlier limit.
            fragment.putState(MoreStatsView.GAME_ID_KEY, gameSettings.getGameId());
            fragment.putState(MoreStatsView.TABLE_NAME_KEY, true);
            fragment.putState(MoreStatsView.COLUMN_NAME_KEY, "balls");
            fragment.putState(MoreStatsView.GAME_LIMIT_KEY, null);
            fragment.configurePage(statsState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        compare.setOnClickListener(v -> {
            // The comparison page reads the game under "GAME_SELECTEd" and this drawing, wrapped
            // in GamesResultsNY, under "GENERAT".
            fragment.putState("GAME_SELECTEd", gameSettings);
            fragment.putState("GENERAT", new GamesResultsNY(drawing));
            fragment.configurePage(compareState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
    }
}
