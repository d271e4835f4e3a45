/*
 * Shows a paged list of draw results, drawing each row's balls with the ones that match a
 * comparison draw highlighted, plus stats and a matching summary. The constructor writes the game
 * settings, comparison draw, fragment and end-of-list listener into static fields, so the static
 * getOrConfigureView always renders with whatever the most recently built adapter stored. getView
 * watches for the last row of a page, asks the listener for results after that row, appends them
 * to the backing list and refreshes, then binds the row through getOrConfigureView.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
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
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class TestCompareAdapter extends ArrayAdapter<GamesResultsNY>  {
    private static OnEndOfListListener endOfListListener;
    private List<GamesResultsNY> gameResults;
    private static GameSettings gameSettings;
    private static MyFragment fragment;
    private static GamesResultsNY itemCompare;
    public static interface OnEndOfListListener {
        public ArrayList<GamesResultsNY> addMoreResults(GamesResultsNY lastItem);
    }

    public TestCompareAdapter(MyFragment fragment, List<GamesResultsNY> gameResults, GamesResultsNY itemCompare,
                              OnEndOfListListener onEndOfListListener ) {
        super( fragment.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        if (itemCompare != null) {
            // Settings come from the comparison draw's settings id when one is given.
            this.gameSettings = MainApplication.getGameSettings(itemCompare.getSettingsId().intValue());
        } else {
            // Without a comparison draw the first result decides the settings, so the list must
            // not be empty here or get(0) throws.
            this.gameSettings = MainApplication.getGameSettings(gameResults.get(0).getSettingsId().intValue());
        }

        this.itemCompare = itemCompare;
        this.fragment = fragment;
        this.endOfListListener = onEndOfListListener;
    }

    public static View getOrConfigureView(Context context, GamesResultsNY resultValue, View view) {
        GamesResultsNY result = resultValue;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Rows are inflated only when the list has no recycled view to offer; a recycled view
            // is reconfigured in place.
            view = inflater.inflate(R.layout.game_gen_list_item, null);
        }

        if (result != null) {
            BallsLayout ballsContainer = (BallsLayout) view.findViewById(R.id.ballsContainer);
            TextView matchCount = (TextView) view.findViewById(R.id.match_count);
            TextView gameStats = (TextView) view.findViewById(R.id.game_stats);
            TextView gameDate = (TextView) view.findViewById(R.id.game_date);
            // Visibility is set on every bind because a recycled row may come from another state.
            matchCount.setVisibility(View.GONE);
            ballsContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps a recycled row from stacking the previous item's balls under
            // the new ones.
            ballsContainer.removeAllViews();
            // The matching subset is computed once and used twice: to highlight played balls and
            // to build the text under the row.
            LottoDrawing matchDraw = LotoUtil.getMatchingBalls(result, new LottoDrawing(itemCompare));
            ballsContainer.addView(BallsDrawUtil.ballsList(fragment.getActivityOnScreen(), result, false, false, null));
            ballsContainer.ballsListPlayed(fragment.getActivity(), new LottoDrawing(result), matchDraw);
            gameStats.setVisibility(View.VISIBLE);
            gameDate.setVisibility(View.VISIBLE);
            gameStats.setText(TextUtil.getStatsText(result, gameSettings.hasSumShow()));
            gameDate.setText(TextUtil.getMatchingText(matchDraw));
        }
        return view;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a LIST_SIZE of 20, for example, position 19 gives (19 + 1) % 20 = 0, marking the
        // last row of a page.
        int nextItemNumber = (position + 1) % Constants.LIST_SIZE;
        UtilityFn.logMsg("pos:" + position + "list size:" + gameResults.size());
        // position + 2 > size means this is the last loaded item; with 20 items, position 19 gives
        // 21 > 20 and loading runs, while an earlier page end does not.
        if (nextItemNumber == 0 && position + 2 > gameResults.size()) {
            ArrayList<GamesResultsNY> moreResults = new ArrayList<GamesResultsNY>();
            if (endOfListListener != null)
                moreResults = endOfListListener.addMoreResults(getItem(position));
            for (GamesResultsNY result : moreResults) {
                gameResults.add(result);
            }
            // The list only learns the new row count after this call.
            notifyDataSetChanged();
        }
        // Appending never shifts earlier items, so getItem(position) still returns the row being
        // shown.
        return getOrConfigureView( getContext(), getItem(position), convertView);
    }


}
