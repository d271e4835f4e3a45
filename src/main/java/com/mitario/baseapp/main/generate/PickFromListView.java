/*
 * Fills a list with SETS_TO_PICK_FROM sets from LotoUtil.generateNumbers for the selected game.
 * The adapter gets the fragment, the first batch, the state to return to, and a callback that
 * builds a fresh batch for the same game.
 */
package com.mitario.baseapp.main.generate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.adapters.GeneratedListAdapter;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.LotoUtil;

import java.util.ArrayList;

/**
 * A list of freshly generated sets for the game in "GAME_SELECTEd". Tapping a set stores it in
 * history and goes back, where it is shown as the current set.
 */
public class PickFromListView extends CustomWindow {
    /**
     * Size of each batch, so the first list shows 20 sets.
     */
    private static final int SETS_TO_PICK_FROM = 20;
    private Enum backState;

    public PickFromListView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.pick_from_list_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        // Unlike BallsPickerView, this has no null check, so the game must already be in state.
        return ((GameSettings) fragment.getState("GAME_SELECTEd")).getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        final GameSettings gameSettings = (GameSettings) fragment.getState("GAME_SELECTEd");
        ListView list = pageView.findViewById(R.id.pick_listview);
        // The lambda captures the same GameSettings, so every batch made through it is for this
        // game.
        list.setAdapter(new GeneratedListAdapter(fragment, generateSets(gameSettings), backState, () -> generateSets(gameSettings)));
    }

    /**
     * Each call makes a new list of new sets; one call does not reuse sets from another.
     */
    private static ArrayList<LottoDrawing> generateSets(GameSettings gameSettings) {
        ArrayList<LottoDrawing> sets = new ArrayList<>();
        for (int i = 0; i < SETS_TO_PICK_FROM; i++) {
            sets.add(LotoUtil.generateNumbers(gameSettings));
        }
        return sets;
    }
}
