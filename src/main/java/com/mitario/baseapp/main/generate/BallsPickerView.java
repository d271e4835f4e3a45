/*
 * configureForPageState loads the game and any earlier picks and cleans them with startPicks. It
 * then builds each section with showSection, which redraws itself after every tap. savePicks
 * checks that every ball is picked, sorts the grid picks, writes both lists back to state and
 * returns to backState. The main section and the bonus section are handled the same way, each with
 * its own range and count.
 */
package com.mitario.baseapp.main.generate;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.LottoDrawing;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.CustomFragment;
import com.mitario.baseapp.drawer.CustomWindow;
import com.mitario.baseapp.drawer.MyFragment;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.UtilityFn;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick by hand the main and bonus balls of the game in "GAME_SELECTEd". Games whose
 * highest ball is below 10 draw digits that may repeat, so each ball gets its own row of digits;
 * other games pick distinct numbers from one grid. Save hands the picks back in LIST_OF_BALLS and
 * LIST_OF_BONUS; on the home page the picked set is also stored in history, which the home page
 * shows next.
 */
public class BallsPickerView extends CustomWindow {
    /**
     * Grid width for games whose numbers are distinct; a per-slot row holds every digit from min
     * to max and does not wrap.
     */
    private static final int BALLS_PER_ROW = 10;
    /**
     * Page shown by back and after a successful save.
     */
    private Enum backState;
    private GameSettings gameSettings;
    /**
     * For a per-slot game this holds exactly count entries, with null for a slot not yet picked;
     * for a grid game it holds the picked numbers, all distinct, at most count of them.
     */
    private ArrayList<Integer> balls;
    private ArrayList<Integer> bonus;
    /**
     * Kept because the tap listeners call showSection again, which inflates new ball views.
     */
    private LayoutInflater inflater;

    public BallsPickerView(CustomFragment fragment, Enum backState) {
        super(fragment, R.layout.balls_picker_layout, R.drawable.ic_back);
        this.backState = backState;
    }

    @Override
    public String getActionBarTitle() {
        GameSettings game = (GameSettings) fragment.getState("GAME_SELECTEd");
        return game == null ? getString(R.string.pick_balls_ttl) : game.getGameNameCountry();
    }

    @Override
    public boolean currentPageGoBack() {
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
        return true;
    }

    @Override
    public void configureForPageState(ViewGroup pageView, LayoutInflater inflater, Resources res) {
        this.inflater = inflater;
        gameSettings = (GameSettings) fragment.getState("GAME_SELECTEd");
        balls = startPicks((ArrayList<Integer>) fragment.getState("LIST_OF_BALLS"), gameSettings.getMinBallInt(),
                gameSettings.getMaxBallInt(), gameSettings.getBallsToExtractInt());
        bonus = startPicks((ArrayList<Integer>) fragment.getState("LIST_OF_BONUS"), gameSettings.getBonusMinNumberInt(),
                gameSettings.getBonusMaxNumberInt(), gameSettings.getBonusBallsToGetInt());

        // The main section is always built. The bonus section and its message are built only when
        // the game draws bonus balls; otherwise they are hidden.
        showSection(pageView, false);
        boolean hasBonus = gameSettings.getBonusBallsToGetInt() > 0;
        pageView.findViewById(R.id.picker_bonus_msg).setVisibility(hasBonus ? View.VISIBLE : View.GONE);
        pageView.findViewById(R.id.picker_bonus_container).setVisibility(hasBonus ? View.VISIBLE : View.GONE);
        if (hasBonus) showSection(pageView, true);

        pageView.findViewById(R.id.picker_save).setOnClickListener(v -> savePicks());
    }

    /**
     * Decided separately for each section from its own highest number. For example, max 9 gives a
     * row of digits per ball, while max 10 gives one grid of distinct numbers.
     */
    private static boolean isPerSlot(int max) {
        return max < 10;
    }

    /**
     * Per-slot games keep one entry per ball (null while not picked); the others keep the distinct
     * picked numbers.
     */
    private static ArrayList<Integer> startPicks(ArrayList<Integer> given, int min, int max, int count) {
        ArrayList<Integer> picks = new ArrayList<>();
        // Keeps at most count entries and drops any outside min..max. For a grid game, duplicates
        // are dropped too: given [5,5,70,3] with range 1..69 and count 5, the result is [5,3]. For
        // a per-slot game with max 9, count 3 and given [7,7], the result is [7,7] and then
        // [7,7,null] after padding.
        for (int i = 0; given != null && i < given.size() && picks.size() < count; i++) {
            Integer nr = given.get(i);
            if (nr != null && nr >= min && nr <= max && (isPerSlot(max) || !picks.contains(nr))) picks.add(nr);
        }
        while (isPerSlot(max) && picks.size() < count) picks.add(null);
        return picks;
    }

    /**
     * Counts non-null entries. Per-slot lists always have size count, so their size alone cannot
     * show whether they are complete.
     */
    private static int countPicked(ArrayList<Integer> picks) {
        int picked = 0;
        for (Integer nr : picks) if (nr != null) picked++;
        return picked;
    }

    private void showSection(ViewGroup pageView, boolean isBonus) {
        int min = isBonus ? gameSettings.getBonusMinNumberInt() : gameSettings.getMinBallInt();
        int max = isBonus ? gameSettings.getBonusMaxNumberInt() : gameSettings.getMaxBallInt();
        int count = isBonus ? gameSettings.getBonusBallsToGetInt() : gameSettings.getBallsToExtractInt();
        ArrayList<Integer> picks = isBonus ? bonus : balls;

        TextView msg = pageView.findViewById(isBonus ? R.id.picker_bonus_msg : R.id.picker_balls_msg);
        // The format string takes count, min, max and the number picked, in that order.
        msg.setText(String.format(getString(isBonus ? R.string.pick_bonus_msg : R.string.pick_balls_msg),
                count, min, max, countPicked(picks)));

        LinearLayout container = pageView.findViewById(isBonus ? R.id.picker_bonus_container : R.id.picker_balls_container);
        // Cleared because the section is rebuilt after every tap.
        container.removeAllViews();
        boolean perSlot = isPerSlot(max);
        // Per-slot games show one row of digits for every ball.
        for (int slot = 0; slot < (perSlot ? count : 1); slot++) {
            LinearLayout row = null;
            for (int nr = min; nr <= max; nr++) {
                // A new row starts when there is no row yet or, in a grid, when the current row
                // already holds BALLS_PER_ROW balls.
                if (row == null || (!perSlot && row.getChildCount() == BALLS_PER_ROW)) {
                    row = new LinearLayout(container.getContext());
                    container.addView(row);
                }
                TextView ball = (TextView) inflater.inflate(R.layout.picker_ball_item, row, false);
                ball.setText(String.valueOf(nr));
                if (isBonus) ball.setBackgroundResource(R.drawable.picker_bonus_bg);
                // Final copies so the tap listener keeps this ball's number and row.
                final int number = nr;
                final int ballSlot = slot;
                // Integer.valueOf(nr).equals works on a slot that is still null; a grid ball is
                // selected when its number is among the picks.
                ball.setSelected(perSlot ? Integer.valueOf(nr).equals(picks.get(slot)) : picks.contains(nr));
                ball.setOnClickListener(v -> {
                    if (perSlot) {
                        // Tapping a digit replaces that slot's value. Tapping the selected digit
                        // again keeps it, so a slot cannot be emptied.
                        picks.set(ballSlot, number);
                    } else if (picks.contains(number)) {
                        // Removes by value: remove(int) would instead remove the entry at that
                        // index.
                        picks.remove(Integer.valueOf(number));
                    } else if (picks.size() < count) {
                        picks.add(number);
                    } else {
                        Toast.makeText(fragment.getActivityOnScreen(), String.format(getString(R.string.pick_full_msg), count), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Rebuilds the whole section, which also refreshes the picked count in its
                    // message.
                    showSection(pageView, isBonus);
                });
                row.addView(ball);
            }
        }
    }

    private void savePicks() {
        // A game with no bonus balls passes the second test, because an empty list counts 0 picked
        // against 0 needed.
        if (countPicked(balls) < gameSettings.getBallsToExtractInt() || countPicked(bonus) < gameSettings.getBonusBallsToGetInt()) {
            Toast.makeText(fragment.getActivityOnScreen(), getString(R.string.pick_all_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only grid picks are sorted; per-slot lists keep their slot order.
        if (!isPerSlot(gameSettings.getMaxBallInt())) Collections.sort(balls);
        if (!isPerSlot(gameSettings.getBonusMaxNumberInt())) Collections.sort(bonus);
        // Stores these same list objects, not copies.
        fragment.putState("LIST_OF_BALLS", balls);
        fragment.putState("LIST_OF_BONUS", bonus);

        // The home page shows the newest history row of the game, so the picked set goes there.
        if (fragment instanceof HomeFragment) {
            // Only the home page records the set in history, stamped with the current time and
            // linked to the game by its id.
            LottoDrawing drawing = new LottoDrawing(UtilityFn.joinArr(balls, ",", 0), gameSettings.getGameName(), System.currentTimeMillis());
            drawing.setBonusBall(UtilityFn.joinArr(bonus, ",", 0));
            drawing.setSettingsId(gameSettings.getGameId());
            DbOpenHelper.addGameToHistory(drawing);
        }
        Logs.pushClickedEvents("PICKER", "Save", gameSettings.getKeyEvent(), UtilityFn.joinArr(balls, ",", 0) + "+" + UtilityFn.joinArr(bonus, ",", 0));
        // After a save, the page leaves for the same state that back leads to.
        fragment.configurePage(backState, MyFragment.ShiftStyle.SHIFT_RIGHT);
    }
}
