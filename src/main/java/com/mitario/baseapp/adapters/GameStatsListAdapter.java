/*
 * Fills game_stats_list_item rows from statistic items. column, the statistic's name, decides
 * whether the value is styled as a main ball, a bonus ball or plain text.
 */
package com.mitario.baseapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.TimeUtil;

import java.util.List;

/**
 * One row per value of a statistic: the value, how many draws had it and the last draw that did.
 * For the ball columns the value is drawn as a ball.
 */
public class GameStatsListAdapter extends ArrayAdapter<GameStatsItem> {
    private final String column;

    public GameStatsListAdapter(MyFragment fragment, List<GameStatsItem> items, String column) {
        super(fragment.getActivityOnScreen(), 0, items);
        this.column = column;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.game_stats_list_item, null);
        }
        GameStatsItem item = getItem(position);
        TextView value = (TextView) view.findViewById(R.id.stats_value);
        // Values are rounded to the nearest whole number, so 12.5 shows as 13.
        value.setText(String.valueOf(Math.round(item.getValue())));
        boolean isBall = "balls".equals(column) || "bonus_balls".equals(column);
        // A background of 0 removes any ball drawable a recycled row had. bonus_balls gets the
        // bonus ball and balls the main ball.
        value.setBackgroundResource(!isBall ? 0 : "bonus_balls".equals(column) ? R.drawable.ball_bonus : R.drawable.ball_main);
        // Colour and background are both set on every bind so they always match the column. The
        // date below shows "-" when the last date is missing or not positive.
        value.setTextColor(getContext().getColor(isBall ? R.color.ball_text : R.color.myTxtDrkColor));
        ((TextView) view.findViewById(R.id.stats_times)).setText(String.valueOf(item.getNumber_of_draws()));
        ((TextView) view.findViewById(R.id.stats_date)).setText(item.getLast_date() == null || item.getLast_date() <= 0 ? "-" : TimeUtil.getDateAsString(item.getLast_date()));
        return view;
    }
}
