package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.TimerChecker;
import com.mitario.baseapp.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Works out when a game's next results are due from its draw days.
 */
public class UpdateUtil {

    /**
     * Sets the game's next update (stored and on the object) to the start of its first draw day
     * after the latest saved draw, or after today when none is saved. Draw days are the game's
     * gameDays, week days counted from Sunday = 0 ("2,5" is Tuesday and Friday). Null when the
     * game has no draw days.
     */
    public static TimerChecker itNeedsUpdate(GameSettings gameSettings) {
        ArrayList<Integer> drawDays = UtilityFn.getAllItemsSplitted(gameSettings.getGameDays());
        Long lastDraw = UtilityFn.getStringAsLong(DbOpenHelper.getDateOfLastGameUpdated(gameSettings.getGameId()));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(lastDraw != null && lastDraw > 0 ? lastDraw : System.currentTimeMillis());
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 7; i++) {
            next.add(Calendar.DAY_OF_MONTH, 1);
            if (drawDays.contains(next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY)) {
                long nextUpdate = next.getTimeInMillis();
                DbOpenHelper.updateGameNextDrawTime(gameSettings.getGameId(), nextUpdate);
                gameSettings.setNextUpdateLong(nextUpdate);
                return new TimerChecker(gameSettings.needsUpdate(), nextUpdate);
            }
        }
        return null;
    }
}
