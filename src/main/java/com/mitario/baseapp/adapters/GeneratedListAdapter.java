/*
 * Lists generated drawings with their balls and stats text, and tapping a row saves that drawing
 * to history and returns to a stored back page. The constructor sets static fields (settings, back
 * page, fragment and listener) that the static row builder reads. Construction must therefore come
 * before any row is built, and the newest adapter's values are shared by all instances. getView
 * asks the listener for another page when the last row of a full page is displayed.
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
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class GeneratedListAdapter extends ArrayAdapter<LottoDrawing> {
    private List<LottoDrawing> gameResults;
    private static OnEndOfListListener endOfListListener;
    private static GameSettings gameSettings;
    private static Enum                  backPageName;
    private static MyFragment            fragment;

    public GeneratedListAdapter(MyFragment fr, List<LottoDrawing> gameResults, Enum pastBackPageName, OnEndOfListListener listener) {
        super(fr.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        // Settings are loaded from the database using the first drawing, so the list must be
        // non-empty at construction. Although written through this, these assignments go to static
        // fields and are shared by all instances.
        this.gameSettings = DbOpenHelper.getGameSettingsFromDB(gameResults.get(0).getSettingsId());
        this.backPageName = pastBackPageName;
        this.fragment = fr;
        this.endOfListListener = listener;
    }

    /**
     * Builds or refills a row, and a null drawing leaves the row as passed. It uses the static
     * fragment for the activity and navigation, and gameSettings to decide whether the stats
     * include the sum.
     */
    public static View getOrConfigureView(final Context context, final LottoDrawing gameGen, View gameEntry) {

        if(gameEntry==null) {
            // First let's verify the convertView is not null
            LayoutInflater mInflater = LayoutInflater.from(context);
            gameEntry = mInflater.inflate(R.layout.game_gen_list_item, null);
        }

        if(gameGen!=null) {
            BallsLayout ball_list       = (BallsLayout)gameEntry.findViewById(R.id.ballsContainer);
            TextView    gameStats       = (TextView)gameEntry.findViewById(R.id.game_stats);

            ball_list.setVisibility(View.VISIBLE);
            ball_list.removeAllViews();
            ball_list.addView(BallsDrawUtil.ballsList(fragment.getActivityOnScreen(), gameGen, false, false, null));
            ball_list.ballsList(fragment.getActivityOnScreen(), gameGen, false, false, null);

            gameStats.setVisibility(View.VISIBLE);
            gameStats.setText(TextUtil.getStatsText(gameGen, gameSettings.hasSumShow()));

            // Each click on the overlay writes the drawing to history, logs the result and a click
            // event keyed by game name and balls, then shifts right to backPageName.
            View mOverlayView = gameEntry.findViewById(R.id.clickable_overlay);
            mOverlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logs.logMsg("selected game:"+DbOpenHelper.addGameToHistory(gameGen)+" game:"+gameGen.toString());
                    Logs.pushClickedEvents("PICK_DRAW_LIST", "Click", "name:"+gameGen.getGameName(), gameGen.getGameName()+"_"+gameGen.allBallsAsString());
                    fragment.configurePage(backPageName, MyFragment.ShiftStyle.SHIFT_RIGHT);
                }
            });
        }
        return gameEntry;
    }


    @Override
    public View getView(final int position, View gameEntry, ViewGroup parent) {
        // A fetch happens only when position+1 is a multiple of LIST_SIZE and position is the last
        // loaded index. With a size of 10 and 10 items, position 9 qualifies, while the end of a
        // 15-item list does not.
        int list_size = Constants.LIST_SIZE;
        int list_end = 0;
        int pos = position+1;
        int remainder = pos%list_size;
        UtilityFn.logMsg("pos:"+position+"list size:"+this.gameResults.size());

        //update adapter
        if (remainder == list_end && (position + 2) > gameResults.size()) {
            ArrayList<LottoDrawing> newPage = new ArrayList<LottoDrawing>();
            if(endOfListListener!=null){
                // The listener gets no argument, so it must track on its own where the next page
                // starts.
                newPage = endOfListListener.addMoreResults();
            }
            for (LottoDrawing item : newPage) {
                this.gameResults.add(item);
            }
            notifyDataSetChanged();
        }
        return getOrConfigureView(getContext(), getItem(position), gameEntry);
    }


    /**
     * Returns the next page of generated drawings, and an empty list adds nothing.
     */
    public interface OnEndOfListListener {
        ArrayList<LottoDrawing> addMoreResults();
    }
}
