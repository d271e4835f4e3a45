/*
 * Binds played tickets to game_gen_list_item rows through GameGenListAdapter.bindSet. It then
 * replaces the match_count line with the play's start date and number of draws, read from the
 * database by play id. Tap and long press both store the ticket as a LottoDrawing under
 * GAME_SELECTED and move to detailsState or editState. Unlike the other lists, paging is done
 * here: tickets the listener returns are appended to the adapter's own list, and the adapter is
 * then told to refresh.
 */
package com.mitario.baseapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GamesPlayed;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Played tickets with the date they start on and the number of draws they play. Tapping a ticket
 * opens its results, a long press opens it in the played form. At the end of a full page the
 * listener is asked for more; tickets already listed are skipped.
 */
public class GamesPlayedListAdapter extends ArrayAdapter<GamesResultsNY> {
    private final MyFragment fragment;
    /**
     * The same list object given to the super constructor, so adding to it changes what the
     * adapter shows.
     */
    private final List<GamesResultsNY> tickets;
    private final Enum detailsState;
    private final Enum editState;
    private final boolean showGameName;
    private final boolean showStats;
    private final OnEndOfListListener endOfListListener;

    public interface OnEndOfListListener {
        /**
         * gameFilter is the game the list is limited to, null when it lists every game.
         */
        ArrayList<GamesResultsNY> addMoreResults(List<GamesResultsNY> shown, Integer gameFilter);
    }

    public GamesPlayedListAdapter(MyFragment fragment, List<GamesResultsNY> tickets, Enum detailsState, Enum editState,
                                  boolean showGameName, boolean showStats, OnEndOfListListener listener) {
        super(fragment.getActivityOnScreen(), 0, tickets);
        this.fragment = fragment;
        this.tickets = tickets;
        this.detailsState = detailsState;
        this.editState = editState;
        this.showGameName = showGameName;
        this.showStats = showStats;
        this.endOfListListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.game_gen_list_item, null);
        }
        final GamesResultsNY ticket = getItem(position);
        GameGenListAdapter.bindSet(view, ticket, fragment, showGameName, showStats);
        TextView playedInfo = (TextView) view.findViewById(R.id.match_count);
        // A database read on every bind. A ticket with no matching played record shows no info
        // line.
        GamesPlayed played = DbOpenHelper.getPlayedGame(ticket.getPlayId());
        playedInfo.setVisibility(played == null ? View.GONE : View.VISIBLE);
        if (played != null) {
            playedInfo.setText(getContext().getString(R.string.played_from, TimeUtil.getDateAsString(played.getStart_date()),
                    played.getNumber_of_games_played()));
        }

        View overlay = view.findViewById(R.id.clickable_overlay);
        overlay.setOnClickListener(v -> {
            fragment.putState("GAME_SELECTED", new LottoDrawing(ticket));
            fragment.configurePage(detailsState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        overlay.setOnLongClickListener(v -> {
            fragment.putState("GAME_SELECTED", new LottoDrawing(ticket));
            fragment.configurePage(editState, MyFragment.ShiftStyle.SHIFT_LEFT);
            return true;
        });

        // Only the last row asks, and only when the count is a multiple of LIST_SIZE.
        if (endOfListListener != null && (position + 1) % Constants.LIST_SIZE == 0 && position + 2 > getCount()) {
            boolean added = false;
            // With game names shown the filter is null. Otherwise the last ticket's settings id is
            // passed as the game filter.
            for (GamesResultsNY more : endOfListListener.addMoreResults(tickets, showGameName ? null : ticket.getSettingsId())) {
                // Tickets already in the list are skipped, so a page that overlaps the shown
                // tickets adds only the new ones.
                if (!tickets.contains(more)) added = tickets.add(more);
            }
            // The adapter refreshes only after an append. With nothing new, a refresh would rebind
            // this same last row and call the listener again.
            if (added) notifyDataSetChanged();
        }
        return view;
    }
}
