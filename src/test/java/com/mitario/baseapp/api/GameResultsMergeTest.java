package com.mitario.baseapp.api;

import com.google.gson.Gson;
import com.mitario.baseapp.db.DbOpenHelper;
import com.mitario.baseapp.drawer.App;
import com.mitario.baseapp.drawer.AppTestRunner;
import com.mitario.baseapp.util.TimeUtil;
import com.mitario.baseapp.util.UtilityFn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * How downloaded draws join the saved ones (GetGamesResultsFromServers): new ones are added,
 * saved ones are not added twice, draws marked or listed as deleted go, and a full history drops
 * the saved draws it no longer holds.
 */
@RunWith(AppTestRunner.class)
public class GameResultsMergeTest {

    @Test
    public void serverDrawsMergeWithTheSavedOnes() {
        DbOpenHelper.DatabaseManager.initializeInstance(RuntimeEnvironment.getApplication());
        UtilityFn.saveToDbSettings(new Gson().fromJson("[{gameName:'Lotto 6/49', extraData:'lotto649',"
                + " officialGame:true, ballsToExtract:'6', minBall:'1', maxBall:'49'}]", GameSettings[].class));
        GameSettings game = DbOpenHelper.getGameSettingsByExtraFromDB("lotto649");

        List<GamesResultsNY> added = merge(game, null,
                drives("2026-11-25", "11,15,22,27,41,48", "2026-11-28", "1,14,40,43,44,47", "2026-12-02", "3,6,18,19,21,48"));
        assertEquals(List.of("2026-11-25", "2026-11-28", "2026-12-02"), dates(added));

        // the latest draws: a saved one (its balls in another order) is no new draw, nor one marked deleted
        GameDrive[] latest = drives("2026-12-02", "48,21,19,18,6,3", "2026-12-05", "6,15,33,34,40,43", "2026-12-09", "1,2,3,4,5,6");
        latest[2].setDeleted(true);
        assertEquals(List.of("2026-12-05"), dates(merge(game, latest, null)));
        assertEquals(List.of("2026-11-25", "2026-11-28", "2026-12-02", "2026-12-05"), saved(game));

        // a full history that no longer holds a saved draw removes it
        assertEquals(List.of(), dates(merge(game, null,
                drives("2026-11-25", "11,15,22,27,41,48", "2026-12-02", "3,6,18,19,21,48", "2026-12-05", "6,15,33,34,40,43"))));
        App.waitFor("the draw removed", () -> saved(game).size() == 3);
        assertEquals(List.of("2026-11-25", "2026-12-02", "2026-12-05"), saved(game));

        // the server's deleted list
        GameDrive deleted = drives("2026-12-02", "3,6,18,19,21,48")[0];
        deleted.setGameId("lotto649");
        GetGamesResultsFromServers.updateDeletedGames(new GameDrive[]{deleted});
        assertEquals(List.of("2026-11-25", "2026-12-05"), saved(game));

        // the newest draw listed before its numbers is not saved, and the new draw before it still is
        merge(game, drives("2026-12-09", "2,9,17,23,30,41", "2026-12-12", null), null);
        assertEquals(List.of("2026-11-25", "2026-12-05", "2026-12-09"), saved(game));
    }

    /** Merges the latest draws and/or a full history as a download does, saves and returns the new draws. */
    private static List<GamesResultsNY> merge(GameSettings game, GameDrive[] latest, GameDrive[] history) {
        ArrayList<GamesResultsNY> added = GetGamesResultsFromServers.getGamesHistory(game, history != null, latest, history);
        GetGamesResultsFromServers.saveAllToDb(added, game);
        return added;
    }

    private static GameDrive[] drives(String... dateAndBalls) {
        GameDrive[] drives = new GameDrive[dateAndBalls.length / 2];
        for (int i = 0; i < drives.length; i++) {
            drives[i] = new GameDrive();
            drives[i].setDate(dateAndBalls[2 * i]);
            drives[i].setBalls(dateAndBalls[2 * i + 1]);
        }
        return drives;
    }

    private static List<String> saved(GameSettings game) {
        List<String> dates = dates(DbOpenHelper.getGamesResultsFromDB(game.getGameId(), 100));
        dates.sort(null);
        return dates;
    }

    private static List<String> dates(List<GamesResultsNY> draws) {
        List<String> dates = new ArrayList<>();
        for (GamesResultsNY draw : draws) dates.add(TimeUtil.getDateAsStringDashes(draw.getDrawDateLong()));
        return dates;
    }
}
