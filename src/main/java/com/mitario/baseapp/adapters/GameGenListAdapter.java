/*
 * Binds each generated set to a game_gen_list_item row, reusing a recycled row when the list
 * passes one. Each row's overlay moves the fragment to another page. Tap and long press both store
 * the set as a LottoDrawing under GAME_SELECTED before calling configurePage, so the next page
 * reads it from the fragment's state. bindSet fills date, balls and statistics and is shared with
 * GamesPlayedListAdapter; the match_count line is set here on top of it. When the last row of a
 * full page is bound, the listener gets that set so it can fetch the next page.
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
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.util.List;

/**
 * The user's generated sets, newest first. Tapping a set opens its details, or the played ticket
 * when it was played; a long press opens the form that marks it as played. The listener is asked
 * for more sets at the end of a full page.
 */
public class GameGenListAdapter extends ArrayAdapter<GamesResultsNY> {
    private final MyFragment fragment;
    /**
     * Page opened by a tap on a set that was not played; a tap on a played set opens playedState
     * instead, and a long press on any set opens playedAddState.
     */
    private final Enum nextState;
    private final Enum playedState;
    private final Enum playedAddState;
    private final boolean showGameName;
    private final boolean showStats;
    /**
     * May be null, and then no more sets are ever requested.
     */
    private final OnEndOfListListener endOfListListener;

    public interface OnEndOfListListener {
        void addResults(GamesResultsNY lastItem);
    }

    public GameGenListAdapter(MyFragment fragment, List<GamesResultsNY> sets, Enum nextState, Enum playedState,
                              Enum playedAddState, boolean showGameName, boolean showStats, OnEndOfListListener listener) {
        super(fragment.getActivityOnScreen(), 0, sets);
        this.fragment = fragment;
        this.nextState = nextState;
        this.playedState = playedState;
        this.playedAddState = playedAddState;
        this.showGameName = showGameName;
        this.showStats = showStats;
        this.endOfListListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.game_gen_list_item, null);
        }
        final GamesResultsNY set = getItem(position);
        bindSet(view, set, fragment, showGameName, showStats);
        TextView played = (TextView) view.findViewById(R.id.match_count);
        // match_count serves as a played marker with a fixed text. It is hidden on every bind for
        // sets not played, so a row recycled from a played set does not keep it.
        played.setVisibility(set.hasPlayed() ? View.VISIBLE : View.GONE);
        played.setText(R.string.played_ticket);

        View overlay = view.findViewById(R.id.clickable_overlay);
        // Listeners are replaced on every bind, so a recycled row's overlay acts on this set and
        // not on the one it showed before.
        overlay.setOnClickListener(v -> {
            fragment.putState("GAME_SELECTED", new LottoDrawing(set));
            fragment.configurePage(set.hasPlayed() ? playedState : nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        overlay.setOnLongClickListener(v -> {
            fragment.putState("GAME_SELECTED", new LottoDrawing(set));
            fragment.configurePage(playedAddState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        });

        // Only the last row qualifies, since position + 2 > count means position is count - 1, and
        // only when the count is a whole number of pages. With 2 × LIST_SIZE sets, position 2 ×
        // LIST_SIZE − 1 asks. A list that ends short of a full page never asks again. The same row
        // asks again each time it is rebound until the list grows.
        if (endOfListListener != null && (position + 1) % Constants.LIST_SIZE == 0 && position + 2 > getCount()) {
            endOfListListener.addResults(set);
        }
        return view;
    }

    /** Shows a set in a game_gen_list_item row: game (when asked) and date, balls, statistics line. */
    static void bindSet(View view, GamesResultsNY set, MyFragment fragment, boolean showGameName, boolean showStats) {
        // A set with no settings id gets no settings, so no game name is shown and the sum is left
        // out of the statistics text.
        GameSettings settings = set.getSettingsId() == null ? null : MainApplication.getGameSettings(set.getSettingsId());
        ((TextView) view.findViewById(R.id.game_date)).setText((showGameName && settings != null ? settings.getGameNameCountry() + "\n" : "")
                + TimeUtil.getDateTimeAsString(set.getDrawDateLong()));
        BallsLayout balls = (BallsLayout) view.findViewById(R.id.ballsContainer);
        balls.ballsList(fragment.getActivityOnScreen(), set, false, false, null);
        TextView gameStats = (TextView) view.findViewById(R.id.game_stats);
        // Visibility is set on every bind, because a recycled row may come from a list bound with
        // the other choice.
        gameStats.setVisibility(showStats ? View.VISIBLE : View.GONE);
        if (showStats) {
            gameStats.setText(TextUtil.getStatsText(set, settings != null && settings.hasSumShow()));
        }
    }
}
