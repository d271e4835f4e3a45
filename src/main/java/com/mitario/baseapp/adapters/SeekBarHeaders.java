/*
 * Draws a bar chart of one statistic's values and lets the user pick a whole-number range over it.
 * The constructor builds a header row holding a hidden checkbox and a text, with the inner
 * RangeBar below. setSeekBar must run first: it copies the values, finds their rounded extremes
 * and loads the starting range through savedRange. Every range change passes through setRange,
 * which clamps it, rewrites the header and redraws the bar. When a touch lifts, saveRange writes
 * the range back to the shared GameSettings and the value listener is told; the checkbox only
 * changes colouring and the external header's alpha.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GameStatsItem;
import com.mitario.baseapp.api.MinMaxAvg;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.util.StatsUtil;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;

/**
 * Range bar over the last values of one statistic of a game: a bar per value shows how many draws
 * had it, touches pick the range the generator keeps, and the header tells the range, its
 * share of draws and its average. The range starts from the game's saved limits for the column.
 */
public class SeekBarHeaders extends LinearLayout {

    /**
     * Receives the range and its average, both when a touch on the bar ends and from
     * adjustSeekBars.
     */
    public interface OnUpdateValuesListener {
        void onValuesChanged(MinMaxAvg minMaxAvg);
    }

    public interface OnSelectedChangeListener {
        void onSelectedChanged(boolean isSelected);
    }

    private final CheckBox selectBox;
    private final TextView header;
    private final RangeBar rangeBar;
    private TextView externalHeader;
    private OnUpdateValuesListener valueListener;
    private OnSelectedChangeListener selectedListener;
    /**
     * Cleared only while setIsSelected(..., false) runs, so the checkbox callback skips the
     * selection listener for that one change.
     */
    private boolean notifySelection = true;
    /**
     * Starts empty rather than null, so every method can test isEmpty() before setSeekBar has run.
     */
    private ArrayList<GameStatsItem> values = new ArrayList<>();
    private GameSettings gameSettings;
    private String column;
    private boolean save;
    /**
     * lowest and highest are the rounded extremes of values; min and max are the chosen range,
     * which setRange keeps within lowest..highest with min <= max.
     */
    private int lowest, highest, min, max;

    public SeekBarHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout headerRow = new LinearLayout(context);
        selectBox = new CheckBox(context);
        selectBox.setVisibility(GONE);
        // The external header and bar are restyled before the listener hears of the change, so it
        // sees the new look.
        selectBox.setOnCheckedChangeListener((button, isChecked) -> {
            showSelection();
            if (notifySelection && selectedListener != null) selectedListener.onSelectedChanged(isChecked);
        });
        header = new TextView(context);
        headerRow.addView(selectBox);
        headerRow.addView(header);
        addView(headerRow);
        rangeBar = new RangeBar(context);
        addView(rangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.seek_bar_height)));
    }

    /**
     * Without values, or for a column the game keeps no limits for, the bar is hidden. With save
     * true, ranges the user picks are written to the game's settings.
     */
    public void setSeekBar(ArrayList<GameStatsItem> list, GameSettings settings, String columnName, Boolean saveToSettings) {
        // The view keeps its own list, so later edits to the caller's list do not shift the counts
        // that onDraw indexes.
        values = list == null ? new ArrayList<>() : new ArrayList<>(list);
        gameSettings = settings;
        column = columnName;
        save = Boolean.TRUE.equals(saveToSettings);
        // These start at opposite extremes so the first item sets both. With no values they stay
        // that way, but then the bar is hidden and onDraw and onTouchEvent return early.
        lowest = Integer.MAX_VALUE;
        highest = Integer.MIN_VALUE;
        for (GameStatsItem item : values) {
            // Values are rounded, for example 12.5 to 13, so that each one falls into the same
            // whole-number bucket that onDraw computes.
            lowest = Math.min(lowest, Math.round(item.getValue()));
            highest = Math.max(highest, Math.round(item.getValue()));
        }
        // savedRange reads gameSettings, so a null settings object gives no range at all, the same
        // as an empty list.
        int[] range = values.isEmpty() || settings == null ? null : savedRange();
        rangeBar.setVisibility(range == null ? GONE : VISIBLE);
        header.setVisibility(range == null ? GONE : VISIBLE);
        // The saved limits are clamped to the current values. For example, saved 100..200 with
        // values spanning 90..180 becomes 100..180.
        if (range != null) setRange(range[0], range[1]);
    }

    /**
     * Sets the range to the share percentage of values closest to their average and returns it;
     * null while there are no values.
     */
    public MinMaxAvg adjustSeekBars(float percentage) {
        if (values.isEmpty()) return null;
        // setRange then clamps the returned bounds into lowest..highest, so both the listener and
        // the caller receive the clamped pair.
        MinMaxAvg deviation = StatsUtil.getDeviation(new ArrayList<>(values), StatsUtil.MAMode.AVG, percentage);
        setRange(deviation.getMin(), deviation.getMax());
        // Unlike a touch, this path does not write the range to the settings.
        if (valueListener != null) valueListener.onValuesChanged(getMinMaxAvg());
        return getMinMaxAvg();
    }

    /**
     * The chosen range and its average; min and max stay null while there are no values.
     */
    public MinMaxAvg getMinMaxAvg() {
        MinMaxAvg minMaxAvg = new MinMaxAvg();
        if (values.isEmpty()) return minMaxAvg;
        minMaxAvg.setMin(min);
        minMaxAvg.setMax(max);
        // The average covers only the values that lie between min and max.
        minMaxAvg.setAvg(StatsUtil.getAverage(values, min, max));
        return minMaxAvg;
    }

    public void setOnValueChangeListener(OnUpdateValuesListener listener) {
        valueListener = listener;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        selectedListener = listener;
    }

    public void setSelectableItem(boolean selectable) {
        selectBox.setVisibility(selectable ? VISIBLE : GONE);
        showSelection();
    }

    public void setIsSelected(boolean isSelected) {
        setIsSelected(isSelected, true);
    }

    /**
     * The selection listener hears of a change only when notify is true.
     */
    public void setIsSelected(boolean isSelected, boolean notify) {
        // The checkbox runs its listener synchronously inside setChecked, so the flag must be set
        // before the call and restored after it. If the state does not change, no callback
        // happens.
        notifySelection = notify;
        selectBox.setChecked(isSelected);
        notifySelection = true;
    }

    public void setExternalHeader(TextView header) {
        externalHeader = header;
        // Applies the current active or dimmed alpha to the new header straight away.
        showSelection();
    }

    public TextView getExternalHeader() {
        return externalHeader;
    }

    /**
     * The game's saved limits for the column, with the missing bound open; null for a column
     * without limits.
     */
    private int[] savedRange() {
        // A null column is switched as an empty string, because switching on a null String throws.
        switch (column == null ? "" : column) {
            case "sum_of_balls":
                // A bound that was never saved falls back to the values' own extreme. For example,
                // empty minAvg, maxAvg "150" and values 80..200 give {80, 150}.
                return new int[]{limit(gameSettings.getMinAvg(), lowest), limit(gameSettings.getMaxAvg(), highest)};
            case "min_ball":
                // Only an upper limit is saved for the smallest ball, so the lower end stays open
                // at lowest.
                return new int[]{lowest, limit(gameSettings.getMinBallVal(), highest)};
            case "max_ball":
                // Only a lower limit is saved for the biggest ball, so the upper end stays open at
                // highest.
                return new int[]{limit(gameSettings.getMaxBallVal(), lowest), highest};
            case "odd_balls_count":
                return new int[]{limit(gameSettings.getOddsNumbersMin(), lowest), limit(gameSettings.getOddsNumbers(), highest)};
            case "even_balls_count":
                return new int[]{limit(gameSettings.getEvenNumbersMin(), lowest), limit(gameSettings.getEvenNumbers(), highest)};
            default:
                return null;
        }
    }

    private static int limit(String saved, int open) {
        // A null or empty saved value leaves the bound open.
        return TextUtils.isEmpty(saved) ? open : UtilityFn.getStringAsInt(saved);
    }

    /**
     * Writes the range to the same fields that savedRange reads, so the next setSeekBar restores
     * it. min_ball keeps only max and max_ball keeps only min, matching what savedRange uses.
     */
    private void saveRange() {
        String minStr = String.valueOf(min);
        String maxStr = String.valueOf(max);
        switch (column) {
            case "sum_of_balls":
                gameSettings.setMinAvg(minStr);
                gameSettings.setMaxAvg(maxStr);
                break;
            case "min_ball":
                gameSettings.setMinBallVal(maxStr);
                break;
            case "max_ball":
                gameSettings.setMaxBallVal(minStr);
                break;
            case "odd_balls_count":
                gameSettings.setOddsNumbersMin(minStr);
                gameSettings.setOddsNumbers(maxStr);
                break;
            case "even_balls_count":
                gameSettings.setEvenNumbersMin(minStr);
                gameSettings.setEvenNumbers(maxStr);
                break;
        }
        DbOpenHelper.setValuesGameSettings(gameSettings, false);
    }

    private void setRange(int from, int to) {
        // from is clamped into lowest..highest, then to is clamped into min..highest. For example,
        // with values 3..20, setRange(25, 10) gives min 20 and max 20.
        min = Math.max(lowest, Math.min(from, highest));
        max = Math.max(min, Math.min(to, highest));
        // The header shows the limits, then the share of draws inside them, then their average.
        header.setText(StatsUtil.formatLimitsNoParentheses(min, max) + "  "
                + StatsUtil.formatPercent(getResources(), StatsUtil.getPercentage(values, min, max)) + "  "
                + getResources().getString(R.string.average) + ": " + StatsUtil.formatAverage(StatsUtil.getAverage(values, min, max)));
        rangeBar.invalidate();
    }

    private boolean isActive() {
        // While the checkbox is hidden, the bar always counts as active.
        return selectBox.getVisibility() != VISIBLE || selectBox.isChecked();
    }

    private void showSelection() {
        // A selectable but unchecked item is shown at half opacity.
        if (externalHeader != null) externalHeader.setAlpha(isActive() ? 1f : 0.5f);
        rangeBar.invalidate();
    }

    /**
     * One bar per whole value, its height the number of draws with that value; the chosen range
     * is coloured and underlined, and a touch moves its nearer end.
     */
    private class RangeBar extends View {
        /**
         * A single Paint is reused for every rectangle so that onDraw allocates nothing per bar.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RangeBar(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (values.isEmpty()) return;
            // There is one bucket per integer from lowest to highest, so values 3..7 give 5
            // buckets. The index uses the same rounding as setSeekBar, which keeps it in bounds.
            int[] counts = new int[highest - lowest + 1];
            // top is the tallest count and scales every bar; it starts at 1 so the divisor is
            // never zero.
            int top = 1;
            for (GameStatsItem item : values) {
                int i = Math.round(item.getValue()) - lowest;
                counts[i]++;
                top = Math.max(top, counts[i]);
            }
            float width = (float) getWidth() / counts.length;
            // A strip at the bottom, twice padding_ball high, is kept free of bars for the range
            // underline.
            float handle = getResources().getDimension(R.dimen.padding_ball) * 2;
            float bottom = getHeight() - handle;
            // Bars inside the range take the range colour only while the item is active; otherwise
            // every bar is idle.
            int inRange = getContext().getColor(isActive() ? R.color.seek_bar_range : R.color.seek_bar_idle);
            for (int i = 0; i < counts.length; i++) {
                boolean chosen = i + lowest >= min && i + lowest <= max;
                paint.setColor(chosen ? inRange : getContext().getColor(R.color.seek_bar_idle));
                // Height is proportional to count over top, with a 1 px gap on each side. For
                // example, bottom 100, count 2 and top 4 put the bar's top at 50.
                canvas.drawRect(i * width + 1, bottom - bottom * counts[i] / top, (i + 1) * width - 1, bottom, paint);
            }
            paint.setColor(inRange);
            // The underline runs from the left edge of min's bucket to the right edge of max's
            // bucket.
            canvas.drawRect((min - lowest) * width, bottom, (max - lowest + 1) * width, getHeight(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (values.isEmpty()) return false;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The x position maps to a bucket. For example, width 500 with values 3..7 and x = 260
            // gives 3 + (int)(260 * 5 / 500) = 5. Touches past the edges are clamped later by
            // setRange.
            int value = lowest + (int) (event.getX() * (highest - lowest + 1) / getWidth());
            // The nearer end moves: a touch at or below min moves min, and one inside the range
            // that is closer to min also moves min. Anything else moves max, and ties go to max.
            // For example, min 4, max 10, value 7 sets max to 7.
            if (value <= min || (value < max && value - min < max - value)) {
                setRange(value, max);
            } else {
                setRange(min, value);
            }
            // While dragging, only the header and bar update; saving and notifying wait until the
            // finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (save) saveRange();
                if (valueListener != null) valueListener.onValuesChanged(getMinMaxAvg());
            }
            // Consuming the event makes the later move and up events of the gesture come to this
            // view.
            return true;
        }
    }
}
