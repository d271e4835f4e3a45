/*
 * Binds each official draw to a game_gen_list_item row, filling the date, balls and statistics
 * itself and hiding the match_count line. A tap stores the draw, its settings and its position in
 * the fragment's state before moving to nextState. While binding, the listener hears each draw's
 * game id with the number of rows on screen. When the last row of a full page appears, the
 * listener is asked for more.
 */
package com.mitario.baseapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.util.List;

/**
 * Official results, one draw a row with its date and balls, and the game's name when the list
 * mixes games. Tapping a row opens the next page on that draw. The listener is told which draws
 * are on screen and asked for more at the end of a full page.
 */
public class GameResultsListAdapter extends ArrayAdapter<GamesResultsNY> {
    private final MyFragment fragment;
    private final Enum nextState;
    private final boolean showGameName;
    private final boolean showStats;
    private final OnEndOfListListener endOfListListener;

    public interface OnEndOfListListener {
        void addResults(GamesResultsNY lastItem);

        /**
         * Called for each bound draw that has a game id. childCount is how many row views the list
         * holds at that moment, and firstItemId is the id of the draw being bound.
         */
        void minMaxIds(int childCount, int firstItemId);
    }

    public GameResultsListAdapter(MyFragment fragment, List<GamesResultsNY> results, Enum nextState,
                                  boolean showGameName, boolean showStats, OnEndOfListListener listener) {
        super(fragment.getActivityOnScreen(), 0, results);
        this.fragment = fragment;
        this.nextState = nextState;
        this.showGameName = showGameName;
        this.showStats = showStats;
        this.endOfListListener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.game_gen_list_item, null);
        }
        final GamesResultsNY result = getItem(position);
        // Null when the draw has no settings id. The same value is what a tap stores under
        // GAME_SETTINGS.
        GameSettings settings = result.getSettingsId() == null ? null : MainApplication.getGameSettings(result.getSettingsId());

        TextView gameDate = (TextView) view.findViewById(R.id.game_date);
        // The date has no time part here. The draw's own time, when it has one, is appended after
        // " - ".
        gameDate.setText((showGameName && settings != null ? settings.getGameNameCountry() + "\n" : "")
                + TimeUtil.getDateAsString(result.getDrawDateLong()) + (result.hasTime() ? " - " + result.getTime() : ""));
        BallsLayout balls = (BallsLayout) view.findViewById(R.id.ballsContainer);
        balls.ballsList(fragment.getActivityOnScreen(), result, false, false, null);
        TextView gameStats = (TextView) view.findViewById(R.id.game_stats);
        gameStats.setVisibility(showStats ? View.VISIBLE : View.GONE);
        if (showStats) {
            gameStats.setText(TextUtil.getStatsText(result, settings != null && settings.hasSumShow()));
        }
        // Hidden on every bind, since official results carry no played marker in this list.
        view.findViewById(R.id.match_count).setVisibility(View.GONE);

        view.findViewById(R.id.clickable_overlay).setOnClickListener(v -> {
            fragment.putState("GAME_SELECTED", result);
            fragment.putState("GAME_SETTINGS", settings);
            // The row's position lets the list scroll back to this draw when the user returns.
            fragment.putState("GAME_CLICKED_SCROLL", position);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });

        if (endOfListListener != null) {
            if (result.getGame_id() != null) endOfListListener.minMaxIds(parent.getChildCount(), result.getGame_id());
            // Same paging rule as the generated sets: only the last row, and only when the count
            // is a multiple of LIST_SIZE. With exactly LIST_SIZE draws, position LIST_SIZE − 1
            // asks.
            if ((position + 1) % Constants.LIST_SIZE == 0 && position + 2 > getCount()) {
                endOfListListener.addResults(result);
            }
        }
        return view;
    }
}
