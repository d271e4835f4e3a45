/*
 * Backs a spinner of draw results, where each row shows the draw date, with the time added when
 * the result has one, and the game name and country from the matching settings. getView and
 * getDropDownView both go through the static getOrConfigureList, so the closed spinner and its
 * open list look the same.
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
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.TimeUtil;

import java.util.List;

public class TestResultsSpinListAdapter extends ArrayAdapter<GamesResultsNY> {
    private List<GamesResultsNY> games;
    private static boolean isDetailsVisible;


    public TestResultsSpinListAdapter(Context context, List<GamesResultsNY> games,
                                      boolean isDetailsVisibleP) {
        super(context, 0, games);
        this.games = games;
        isDetailsVisible = isDetailsVisibleP;
    }

    public static View getOrConfigureList(Context context, GamesResultsNY resultValue,
                                          View view) {
        GamesResultsNY result = resultValue;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated only when the spinner offers no view to reuse.
            view = inflater.inflate(R.layout.games_spinner_item, null);
        }
        if (result != null) {
            TextView gameNameList = (TextView) view.findViewById(R.id.game_name_list);
            TextView gameDesc = (TextView) view.findViewById(R.id.game_description);
            String resultDate = TimeUtil.getDateAsString(result.getDrawDateLong());
            if (result.hasTime()) {
                // For a result with a time the label reads as the date, a dash and the time;
                // otherwise only the date.
                resultDate += " - " + result.getTime();
            }
            gameNameList.setText(resultDate);
            // Settings are looked up by the result's settings id on every bind.
            GameSettings settings = MainApplication.getGameSettings(result.getSettingsId().intValue());
            // If no settings exist for that id, the description is left untouched, so a recycled
            // row keeps its earlier text.
            if (settings != null) {
                gameDesc.setText(settings.getGameNameCountry());
            }

        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getOrConfigureList(getContext(), getItem(position), convertView);
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getOrConfigureList(getContext(), getItem(position), convertView);
    }

}
