/*
 * Lists past draw results, and each row shows its date, its balls and how many of its balls match
 * one chosen draw. The constructor writes the settings, the chosen draw, the back page, the
 * fragment and the listener into static fields. The static getOrConfigureView reads those fields,
 * so a constructor must run before any row is built, and the latest adapter's values apply to
 * every instance. Without a listener the list is sorted once by match count. With a listener,
 * getView pulls further pages from it as the end of the list is reached.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.text.TextUtils;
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
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GenComparePastAdapter extends ArrayAdapter<GamesResultsNY> {
    /**
     * These fields are static, so every instance shares them and each new adapter overwrites them.
     */
    private static OnEndOfListListener   endOfListListener;
    private static GameSettings          gameSettings;
    private static Enum                  backPageName;
    private static WeakReference<MyFragment> fragment;
    private static GamesResultsNY        itemCompare;
    private        List<GamesResultsNY> gameResults;

    /**
     * Supplies the next page of results given the last shown item, and getView appends the
     * returned list as it is.
     */
    public interface OnEndOfListListener {
        ArrayList<GamesResultsNY> addMoreResults(GamesResultsNY last);
    }

    public GenComparePastAdapter(MyFragment fr, List<GamesResultsNY> gameResults, final GamesResultsNY gameResultToCompare, Enum pastBackPage, OnEndOfListListener listener) {
        super(fr.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;

        // Settings come from the compared draw when there is one and from the first result
        // otherwise, so a null compare draw needs a non-empty list.
        if(gameResultToCompare!=null) {
            gameSettings = MainApplication.getGameSettings(gameResultToCompare.getSettingsId());
        }else{
            gameSettings = MainApplication.getGameSettings(gameResults.get(0).getSettingsId());
        }
        if(listener==null) {
            // Sort by number of matching balls, most matches first
            Collections.sort(this.gameResults, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Integer matchingBalls1 = ((GamesResultsNY) o2).getMatchingBalls(gameResultToCompare);
                    Integer matchingBalls2 = ((GamesResultsNY) o1).getMatchingBalls(gameResultToCompare);
                    return matchingBalls1.compareTo(matchingBalls2);
                }
            });
        }
        itemCompare = gameResultToCompare;
        backPageName = pastBackPage;
        // The fragment is held weakly so the adapter does not keep it alive, and
        // getOrConfigureView reads it through get() for the activity and for strings.
        fragment = new WeakReference<MyFragment>(fr);
        endOfListListener = listener;
    }
    /**
     * Fills a row and inflates one when the recycled view is null, while a null result returns the
     * row unchanged. It reads itemCompare, gameSettings and fragment from the static fields the
     * constructor set.
     */
    public static View getOrConfigureView(final Context context, final GamesResultsNY gameResult, View gameEntry) {
        if(gameEntry==null) {
            // First let's verify the convertView is not null
            LayoutInflater mInflater = LayoutInflater.from(context);
            gameEntry = mInflater.inflate(R.layout.game_gen_list_item, null);
        }

        if(gameResult!=null) {
            final BallsLayout ball_list = (BallsLayout)gameEntry.findViewById(R.id.ballsContainer);
            TextView gameDate = (TextView)gameEntry.findViewById(R.id.game_date);
            TextView gameStats = (TextView)gameEntry.findViewById(R.id.game_stats);
            gameStats.setVisibility(View.GONE);
            final TextView matchesCount = (TextView)gameEntry.findViewById(R.id.match_count);

            gameDate.setVisibility(View.VISIBLE);
            // The draw time is appended as " - time" only when it is non-null and non-empty.
            gameDate.setText(TimeUtil.getDateAsString(gameResult.getDrawDateLong())+(gameResult.getTime()!=null && gameResult.getTime().length()>=1? " - "+gameResult.getTime():""));
            ball_list.setVisibility(View.VISIBLE);
            ball_list.removeAllViews();

            // The balls matched against the compared draw drive both the highlighted balls and the
            // label below them.
            LottoDrawing matchingBalls = LotoUtil.getMatchingBalls(gameResult, new LottoDrawing(itemCompare));
            ball_list.addView(BallsDrawUtil.ballsList(fragment.get().getActivityOnScreen(), gameResult, false, false, null));
            ball_list.ballsListPlayed(fragment.get().getActivity(), new LottoDrawing(gameResult), matchingBalls);
            matchesCount.setVisibility(View.VISIBLE);

            // There are four cases: no main or bonus match, bonus only, main balls plus bonus
            // showing the main count, and main only showing the count plus the ball sum when the
            // game's settings enable it. The count is the number of items split out of the
            // matching-balls string.
            if(TextUtils.isEmpty(matchingBalls.getBalls()) && TextUtils.isEmpty(matchingBalls.getBonusBall())){
                matchesCount.setText(fragment.get().getString(R.string.no_ball_match));
            }else if(TextUtils.isEmpty(matchingBalls.getBalls())){
                matchesCount.setText(R.string.ball_bonus_match);
            }else if(!TextUtils.isEmpty(matchingBalls.getBonusBall())) {
                matchesCount.setText(String.format(context.getResources().getString(R.string.many_balls_bonus_match), UtilityFn.getAllItemsSplitted(matchingBalls.getBalls()).size()));
            }else{
                String text = String.format(context.getResources().getString(R.string.balls_match), UtilityFn.getAllItemsSplitted(matchingBalls.getBalls()).size());
                if(gameSettings.hasSumShow()){
                    text+=(" - "+fragment.get().getString(R.string.sum_balls) + " : " + gameResult.getSum());
                }
                matchesCount.setText(text);
            }
        }

        return gameEntry;
    }

    @Override
    public View getView(final int position, View gameEntry, ViewGroup parent) {
        // A page is requested only at the last loaded item when that item closes a full page. With
        // a page size of 10 and 10 items, position 9 gives pos 10, remainder 0 and 11 > 10, so a
        // page is fetched. A partial last page, such as 15 items, never reaches remainder 0 at its
        // end, which stops paging.
        int list_size = Constants.LIST_SIZE;
        int list_end = 0;
        int pos = position+1;
        int remainder = pos%list_size;
        UtilityFn.logMsg("pos:"+position+"list size:"+this.gameResults.size());

        //update adapter
        if (remainder == list_end && (position + 2) > gameResults.size()) {
            ArrayList<GamesResultsNY> newPage = new ArrayList<GamesResultsNY>();
            if(endOfListListener!=null){
                // The current item, which is the last one, is passed to the listener, and a null
                // listener adds nothing but still triggers a refresh.
                newPage = endOfListListener.addMoreResults(getItem(position));
            }
            for (GamesResultsNY item : newPage) {
                this.gameResults.add(item);
            }
            notifyDataSetChanged();
        }
        return getOrConfigureView(getContext(), getItem(position), gameEntry);
    }
}
