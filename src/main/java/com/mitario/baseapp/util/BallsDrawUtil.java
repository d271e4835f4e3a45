/*
 * The two short ballsList overloads pass no matched drawing to the full one. It splits the main
 * and bonus numbers into lists and lays out TextView balls in vertical rows of at most
 * BALLS_PER_ROW. When bonus balls exist, a "+" cell goes between the main and bonus balls.
 * Editable balls with a callback get a pressed state and open editBall, and animate makes each
 * ball scale in after its own delay. The returned view is not attached; the caller adds it.
 */
package com.mitario.baseapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.drawer.MainApplication;

import java.util.ArrayList;

/**
 * Draws a drawing as rows of numbered balls: main balls first, then a "+" and the bonus balls in
 * their own colour. Matched balls are marked, editable balls open a picker and report the change.
 */
public class BallsDrawUtil {
    /**
     * Used both as the per-ball start delay step and as each ball's scale-in duration.
     */
    public static final int BALL_DELAY_MS = 120;
    /**
     * The "+" cell counts toward this limit.
     */
    private static final int BALLS_PER_ROW = 8;

    /**
     * Called with the ball's position (main balls first, then bonus) and its new value.
     */
    public interface EditDraw {
        /**
         * With 6 main and 2 bonus balls, the bonus balls have indexes 6 and 7.
         */
        void updateDraw(int index, String value);
    }

    public static View ballsList(Activity activity, GamesResultsNY result, boolean editable, boolean animate, EditDraw editDraw) {
        return ballsList(activity, new LottoDrawing(result), null, editable, animate, editDraw);
    }

    public static View ballsList(Activity activity, LottoDrawing drawing, boolean editable, boolean animate, EditDraw editDraw) {
        return ballsList(activity, drawing, null, editable, animate, editDraw);
    }

    /**
     * Balls that are also in matched are drawn as hits. Without a known game an editable ball
     * reports its own value when tapped.
     */
    public static View ballsList(Activity activity, LottoDrawing drawing, LottoDrawing matched, boolean editable, boolean animate, EditDraw editDraw) {
        ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(drawing.getBalls());
        ArrayList<Integer> bonus = UtilityFn.getAllItemsSplitted(drawing.getBonusBall());
        // Without a matched drawing both lists are empty, so no ball is drawn as a hit.
        ArrayList<Integer> matchedBalls = matched == null ? new ArrayList<>() : UtilityFn.getAllItemsSplitted(matched.getBalls());
        ArrayList<Integer> matchedBonus = matched == null ? new ArrayList<>() : UtilityFn.getAllItemsSplitted(matched.getBonusBall());
        // Settings give only the picker ranges in editBall; with no settings id they are null.
        GameSettings settings = drawing.getSettingsId() == null ? null : MainApplication.getGameSettings(drawing.getSettingsId());

        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        int size = activity.getResources().getDimensionPixelSize(R.dimen.ball_size);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.ball_margin);
        // Example: 6 main and 2 bonus balls give 9 cells, 8 on the first row and the last bonus
        // ball alone on the second. With no bonus balls there is no "+" cell.
        int count = balls.size() + bonus.size() + (bonus.isEmpty() ? 0 : 1);
        // i counts every cell including "+"; index counts only balls, so after the "+" it is one
        // behind i.
        for (int i = 0, index = 0; i < count; i++) {
            if (i % BALLS_PER_ROW == 0) {
                row = new LinearLayout(activity);
                rows.addView(row);
            }
            TextView ball = new TextView(activity);
            ball.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(ball, params);
            // This position is reached only when bonus balls exist, since count then includes the
            // "+" cell. The "+" has no background, click handler or animation, and skipping
            // index++ keeps the bonus indexes right after the main ones.
            if (i == balls.size()) {
                ball.setText("+");
                ball.setTextColor(activity.getColor(R.color.myTxtDrkColor));
                continue;
            }
            boolean isBonus = index >= balls.size();
            int value = isBonus ? bonus.get(index - balls.size()) : balls.get(index);
            // A hit is checked only against matched numbers of the same kind, so a matched main 7
            // does not mark a bonus 7.
            boolean hit = isBonus ? matchedBonus.contains(value) : matchedBalls.contains(value);
            ball.setText(String.valueOf(value));
            ball.setTextColor(activity.getColor(R.color.ball_text));
            // A hit takes precedence over the bonus colour, which takes precedence over the main
            // one.
            ball.setBackgroundResource(hit ? R.drawable.ball_matched : isBonus ? R.drawable.ball_bonus : R.drawable.ball_main);
            if (editable && editDraw != null) {
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_pressed}, activity.getDrawable(R.drawable.ball_selected));
                // The background chosen above becomes the default state; pressing shows
                // ball_selected.
                background.addState(new int[]{}, ball.getBackground());
                ball.setBackground(background);
                // Each listener keeps its own ball's index.
                final int position = index;
                ball.setOnClickListener(v -> editBall(activity, settings, isBonus, position, value, editDraw));
            }
            if (animate) {
                ball.setScaleX(0f);
                ball.setScaleY(0f);
                // The ball with index 4 starts at 480 ms and grows over 120 ms.
                ball.animate().scaleX(1f).scaleY(1f).setStartDelay((long) index * BALL_DELAY_MS).setDuration(BALL_DELAY_MS);
            }
            index++;
        }
        return rows;
    }

    /**
     * Without settings the tap reports the ball's current value unchanged. Otherwise a
     * NumberPicker bounded by the game's bonus or main range reports the chosen value on OK;
     * Cancel reports nothing.
     */
    private static void editBall(Activity activity, GameSettings settings, boolean isBonus, int position, int value, EditDraw editDraw) {
        if (settings == null) {
            editDraw.updateDraw(position, String.valueOf(value));
            return;
        }
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(isBonus ? settings.getBonusMinNumberInt() : settings.getMinBallInt());
        picker.setMaxValue(isBonus ? settings.getBonusMaxNumberInt() : settings.getMaxBallInt());
        picker.setValue(value);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.change_ball)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> editDraw.updateDraw(position, String.valueOf(picker.getValue())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
