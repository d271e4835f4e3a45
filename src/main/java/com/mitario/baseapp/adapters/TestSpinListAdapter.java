/*
 * Backs a spinner of saved tests, where each row shows the test's creation date and time, the game
 * name and country from its settings, and how many rows the testNumbers table holds for that test.
 * getView and getDropDownView both bind through the static getOrConfigureList, so the closed
 * spinner and its open list match.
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
import com.mitario.baseapp.api.TestDraw;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.TimeUtil;

import java.util.List;

public class TestSpinListAdapter extends ArrayAdapter<TestDraw> {
    private List<TestDraw> tests;
    private static boolean isDetailsVisible;


    public TestSpinListAdapter(Context context, List<TestDraw> tests,
                                      boolean isDetailsVisibleP) {
        super(context, 0, tests);
        this.tests = tests;
        isDetailsVisible = isDetailsVisibleP;
    }

    public static View getOrConfigureList(Context context, TestDraw resultValue,
                                          View view) {
        TestDraw test = resultValue;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The same spinner row layout as the results spinner is used, with its country field
            // put to other use below.
            view = inflater.inflate(R.layout.games_spinner_item, null);
        }

        if (test != null) {
            // The game_country view holds the number count here, not a country.
            TextView gameCount = (TextView) view.findViewById(R.id.game_country);
            TextView gameNameList = (TextView) view.findViewById(R.id.game_name_list);
            TextView gameDesc = (TextView) view.findViewById(R.id.game_description);
            // Tests are labelled by creation date and time, since they have no draw date.
            String resultDate = TimeUtil.getDateTimeAsString(test.getCreatedTime());

            gameNameList.setText(resultDate);
            GameSettings settings = MainApplication.getGameSettings(test.getSettingId());
            // With no settings for the id, the description keeps whatever a recycled row last
            // showed.
            if (settings != null) {
                gameDesc.setText(settings.getGameNameCountry());
            }

            // The view is made visible on each bind because the layout may hide it by default or a
            // recycled row may have hidden it.
            gameCount.setVisibility(View.VISIBLE);
            // The count is read from the database on every bind by counting testNumbers rows whose
            // test_id equals this test's id, so it reflects rows added since the last redraw.
            String countStr = context.getResources().getString(R.string.test_count) + " " +
                    DbOpenHelper.getCountRow("testNumbers",
                            " WHERE test_id=" + test.getTestId());
            gameCount.setText(countStr);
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
