/*
 * Shows generated number sets as cards with two buttons each: one replaces the set's numbers with
 * freshly generated ones and marks it selected, the other toggles the selected flag and updates
 * the card colour and button label. The settings, fragment, back-page value and listener live in
 * static fields, so each construction or setGameSettings call changes them for every instance.
 * getOrConfigureView inflates or reuses a row, draws it through updateView and rewires both
 * buttons to the row's current item. getView pages like a scrolling list: at the last row of a
 * page it asks the listener for more sets, appends them and refreshes before binding.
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
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.BallsDrawUtil;
import com.mitario.baseapp.util.Constants;
import com.mitario.baseapp.util.LotoUtil;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.List;

public class TestGenListAdapter extends ArrayAdapter<LottoDrawing> {
    private static OnEndOfListListener endOfListListener;
    private List<LottoDrawing> gameResults;
    private static GameSettings gameSettings;
    private static Enum backPageName;
    private static MyFragment fragment;
    public static interface OnEndOfListListener {
        public ArrayList<LottoDrawing> addMoreResults();
    }

    /**
     * Because the field is static, the new settings drive regeneration and stats text in every
     * instance from then on.
     */
    public static void setGameSettings(GameSettings gameSettingsP) {
        gameSettings = gameSettingsP;
    }

    public TestGenListAdapter(MyFragment fragment, GameSettings gameSettings, List<LottoDrawing> gameResults,
                              Enum backPageNameP, OnEndOfListListener onEndOfListListener ) {
        super( fragment.getActivityOnScreen(), 0, gameResults);
        this.gameResults = gameResults;
        this.backPageName = backPageNameP;
        this.fragment = fragment;
        endOfListListener = onEndOfListListener;
        this.gameSettings = gameSettings;
    }

    public View getOrConfigureView(Context context, LottoDrawing resultValue, View view) {
        LottoDrawing result = resultValue;
        // gene is the same object as result, and the click handlers mutate it, so changes land
        // directly on the list's item.
        LottoDrawing gene = resultValue;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.test_gen_list_item, null);
        }

        if (result != null) {
            updateView(view, result);
            // view is reassigned above, so this final copy is what the anonymous listeners
            // capture.
            final View configuredView = view;
            View regenBtn = view.findViewById(R.id.refresh_num);
            // Listeners are replaced on each bind so a recycled row always acts on the item it now
            // shows.
            regenBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // New numbers come from the current static settings; they are copied into the
                    // existing item, which is then marked selected and redrawn in this row only.
                    LottoDrawing regenRes = LotoUtil.generateNumbers(gameSettings);
                    gene.updateValues(regenRes);
                    gene.setIsFavorite(true);
                    updateView(configuredView, gene);
                }
            });
            View selectBtn = view.findViewById(R.id.sel_num);
            selectBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is toggled first so the colour and label below read the new state.
                    gene.setIsFavorite(!gene.isFavorite());
                    View ballsCard = configuredView.findViewById(R.id.item_card);
                    int colorCard = gene.isFavorite() ? R.color.background_card :
                            R.color.background_card_not_selected;
                    // getColor with a theme argument needs API level 23 or later.
                    ballsCard.setBackgroundColor( view.getResources().getColor(colorCard,
                            getDropDownViewTheme()));
                    // This view is the clicked button itself, since the handler parameter hides
                    // the outer view.
                    TextView btnSel = (TextView) view;
                    btnSel.setText( view.getResources().getString(gene.isFavorite() ?
                            R.string.deselect_num : R.string.select_num));
                }
            });
        }
        return view;
    }

    /**
     * Redraws a row from a drawing: the ball list, the card colour and button label taken from the
     * favourite flag, and the stats line.
     */
    private void updateView(View view, LottoDrawing lottoDraw) {
        BallsLayout ballsContainer = (BallsLayout) view.findViewById(R.id.ballsContainer);
        TextView gameDate = (TextView) view.findViewById(R.id.game_date);
        ballsContainer.setVisibility(View.VISIBLE);
        // Removing old children keeps a recycled row from showing the previous item's balls.
        ballsContainer.removeAllViews();
        ballsContainer.addView(BallsDrawUtil.ballsList(fragment.getActivityOnScreen(), lottoDraw, false, false, null));
        ballsContainer.ballsList(fragment.getActivityOnScreen(), lottoDraw, false, false, null);
        new GamesResultsNY(lottoDraw);
        View ballsCard = view.findViewById(R.id.item_card);
        int colorCard = lottoDraw.isFavorite() ? R.color.background_card :
                R.color.background_card_not_selected;
        ballsCard.setBackgroundColor((fragment.getColor(colorCard)));
        ((TextView) view.findViewById(R.id.sel_num)).setText(lottoDraw.isFavorite() ? R.string.deselect_num : R.string.select_num);
        gameDate.setVisibility(View.VISIBLE);
        // The game_date view carries the stats text here, with the sum shown only when the
        // settings ask for it.
        gameDate.setText(TextUtil.getStatsText(lottoDraw, gameSettings.hasSumShow()));
    }



    /**
     * With a LIST_SIZE of 20, for example, position 19 of a 20-item list gives (19 + 1) % 20 = 0
     * and 21 > 20, so more sets are loaded before the row binds.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int nextItemNumber = (position + 1) % Constants.LIST_SIZE;
        UtilityFn.logMsg("pos:" + position + "list size:" + gameResults.size());
        if (nextItemNumber == 0 && position + 2 > gameResults.size()) {
            ArrayList<LottoDrawing> moreResults = new ArrayList<LottoDrawing>();
            if (endOfListListener != null)
                moreResults = endOfListListener.addMoreResults();
            for (LottoDrawing result : moreResults) {
                gameResults.add(result);
            }
            notifyDataSetChanged();
        }
        return getOrConfigureView( getContext(), getItem(position), convertView);
    }


}
