package com.mitario.baseapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.main.settingsGames.SettingsGameFragment;
import com.mitario.baseapp.services.ResultsThreadUtil;
import com.mitario.baseapp.util.Constants;

import java.util.List;

/**
 * List of game settings. The box on a row marks the game as used by the user; tapping the row
 * opens the game's settings and remembers the row for scrolling back to it.
 */
public class GamesListAdapter extends ArrayAdapter<GameSettings> {
    private final MyFragment fragment;
    private final Enum nextState;

    public GamesListAdapter(MyFragment fragment, List<GameSettings> games, Enum nextState) {
        super(fragment.getActivityOnScreen(), 0, games);
        this.fragment = fragment;
        this.nextState = nextState;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.games_list_item, null);
        }
        final GameSettings game = getItem(position);
        ((TextView) view.findViewById(R.id.game_name_list)).setText(game.getGameName());
        ((TextView) view.findViewById(R.id.game_description)).setText(GameSpinnerListAdapter.getFormat(getContext(), game));
        ((TextView) view.findViewById(R.id.game_country)).setText(game.getCountry() == null ? getContext().getString(R.string.your_games) : game.getCountry());

        CheckBox useGame = (CheckBox) view.findViewById(R.id.check_use_game);
        useGame.setOnCheckedChangeListener(null);
        useGame.setChecked(game.isUsed());
        useGame.setOnCheckedChangeListener((button, isChecked) -> {
            game.setUseGame(isChecked);
            DbOpenHelper.updateGameInUseByUser(game.getGameId(), isChecked);
            MainApplication.updateUserGamesSets();
            // An official game ticked in Games options gets its whole history, as one added from
            // the results page does; the landing page fetches its games' when they are selected.
            if (isChecked && fragment instanceof SettingsGameFragment && game.isOfficialGame() && game.hasWebAddress()) {
                ResultsThreadUtil.updateGame(game, true, null);
            }
        });

        view.setOnClickListener(v -> {
            fragment.putState(Constants.GAME_SET_TO_EDIT, game);
            fragment.putState("GAME_CLICKED_SCROLL", position);
            fragment.configurePage(nextState, MyFragment.ShiftStyle.SHIFT_LEFT);
        });
        return view;
    }
}
