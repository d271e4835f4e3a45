/*
 * Supplies the rows of a game spinner. The closed view and each drop-down row are built the same
 * way by getOrConfigureView. The static getFormat is also used by the games list to describe a
 * game.
 */
package com.mitario.baseapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;

import java.util.ArrayList;

/**
 * Spinner of games. With details, each row also shows the game's format and country; without,
 * only the name, which suits entries made up by the caller.
 */
public class GameSpinnerListAdapter extends ArrayAdapter<GameSettings> {
    private final boolean isDetailsVisible;

    public GameSpinnerListAdapter(Activity activity, ArrayList<GameSettings> games, boolean isDetailsVisible) {
        super(activity, 0, games);
        this.isDetailsVisible = isDetailsVisible;
    }

    /**
     * The game's format, for example "6/49 + 1/10".
     */
    public static String getFormat(Context context, GameSettings game) {
        // game_format is filled with the number of balls drawn and the highest ball.
        String format = context.getString(R.string.game_format, game.getBallsToExtractInt(), game.getMaxBallInt());
        // A bonus count of zero or less leaves only the main part. Otherwise the bonus part
        // follows, joined by " + ".
        if (game.getBonusBallsToGetInt() > 0) {
            format += " + " + context.getString(R.string.game_format, game.getBonusBallsToGetInt(), game.getBonusMaxNumberInt());
        }
        return format;
    }

    private View getOrConfigureView(GameSettings game, View view) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.games_spinner_item, null);
        }
        TextView gameName = (TextView) view.findViewById(R.id.game_name_list);
        TextView gameDescription = (TextView) view.findViewById(R.id.game_description);
        TextView gameCountry = (TextView) view.findViewById(R.id.game_country);
        gameName.setText(game.getGameName());
        // Visibility is reset on each call, because a recycled row may come from a game with
        // another country state. The country stays hidden when it is null, even with details on.
        gameDescription.setVisibility(isDetailsVisible ? View.VISIBLE : View.GONE);
        gameCountry.setVisibility(isDetailsVisible && game.getCountry() != null ? View.VISIBLE : View.GONE);
        // Texts of hidden details are not written and keep whatever the recycled row held.
        if (isDetailsVisible) {
            gameDescription.setText(getFormat(getContext(), game));
            gameCountry.setText(game.getCountry());
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getOrConfigureView(getItem(position), convertView);
    }

    /**
     * The drop-down uses the same layout and binding as the closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getOrConfigureView(getItem(position), convertView);
    }
}
