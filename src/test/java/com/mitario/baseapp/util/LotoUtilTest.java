/*
 * Exercises LotoUtil's number generator and match counter against GameSettings built in code.
 * game() fills the string-typed settings, and main() splits a drawing's comma-joined balls into
 * integers. favouritesAndExclusions writes the favourite and excluded lists, with their on/off
 * flags, to the preference file that generateNumbers is expected to honour. Because drawings are
 * random, each property is checked over 100 or 300 runs. Properties that should only sometimes
 * hold are gathered with |= and asserted once after the loop.
 */
package com.mitario.baseapp.util;

import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.GamesResultsNY;
import com.mitario.baseapp.api.LottoDrawing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LotoUtilTest {

    /**
     * Every value goes in through String.valueOf because the setters take strings. A bonus count
     * of 0 means no bonus balls, as the digits game shows.
     */
    private static GameSettings game(int balls, int min, int max, int bonus, int bonusMin, int bonusMax) {
        GameSettings game = new GameSettings("Game");
        game.setBallsToExtract(String.valueOf(balls));
        game.setMinBall(String.valueOf(min));
        game.setMaxBall(String.valueOf(max));
        game.setBonusBallsToGet(String.valueOf(bonus));
        game.setBonusMinNumber(String.valueOf(bonusMin));
        game.setBonusMaxNumber(String.valueOf(bonusMax));
        return game;
    }

    private static List<Integer> main(LottoDrawing drawing) {
        return UtilityFn.getAllItemsSplitted(drawing.getBalls());
    }

    /**
     * Flags are "1" for on and "0" for off. commit() writes synchronously, so the next
     * generateNumbers call already sees the new lists.
     */
    private static void favouritesAndExclusions(String favourites, String useFavourites, String excluded, String useExcluded) {
        UtilityFn.getFilePreferences(Constants.PREFERENCE_FILE).edit().putString(Constants.FAVNR_KEY, favourites)
                .putString(Constants.BFAV_KEY, useFavourites).putString(Constants.EXCLTXT_KEY, excluded)
                .putString(Constants.BEXC_KEY, useExcluded).commit();
    }

    @Test
    public void drawingsHaveTheGamesShapeAndRangeAndRepeatOnlyInDigitGames() {
        // euro draws 5 of 1-50 plus 2 bonus balls from a separate 1-12 range; digits draws 4 of
        // 0-9 with no bonus; oneDrum's bonus range is the same 1-49 as its main balls.
        GameSettings euro = game(5, 1, 50, 2, 1, 12);
        GameSettings digits = game(4, 0, 9, 0, 0, 0);
        GameSettings oneDrum = game(6, 1, 49, 1, 1, 49);
        boolean digitRepeated = false;
        for (int i = 0; i < 300; i++) {
            LottoDrawing drawing = LotoUtil.generateNumbers(euro);
            List<Integer> bonus = UtilityFn.getAllItemsSplitted(drawing.getBonusBall());
            // A set's size equals the count only when no ball repeats, so this checks count and
            // distinctness at once.
            assertEquals(5, new HashSet<>(main(drawing)).size());
            assertEquals(2, new HashSet<>(bonus).size());
            for (int ball : main(drawing)) assertTrue(ball >= 1 && ball <= 50);
            for (int ball : bonus) assertTrue(ball >= 1 && ball <= 12);

            drawing = LotoUtil.generateNumbers(digits);
            assertEquals(4, main(drawing).size());
            for (int digit : main(drawing)) assertTrue(digit >= 0 && digit <= 9);
            assertNull(drawing.getBonusBall());
            // Four digits drawn from ten repeat in about half the runs (1 - 10·9·8·7/10⁴ ≈ 0.5),
            // so over 300 runs a generator that never repeats digits is caught.
            digitRepeated |= new HashSet<>(main(drawing)).size() < 4;

            // a bonus drawn from the main drum is none of the main balls
            drawing = LotoUtil.generateNumbers(oneDrum);
            assertEquals(6, new HashSet<>(main(drawing)).size());
            // The single bonus is parsed as one int and must not be any of the six main balls.
            assertFalse(main(drawing).contains(UtilityFn.getStringAsInt(drawing.getBonusBall())));
        }
        assertTrue(digitRepeated);
    }

    @Test
    public void switchedOnFiltersBoundEveryDrawing() {
        GameSettings game = game(5, 1, 50, 0, 0, 0);
        // Each bound applies only with its use flag set. Equal min and max, as odds 3-3 and evens
        // 2-2, force an exact count, and 3 odd plus 2 even fill all 5 balls.
        game.setUseSum(true);
        game.setMinAvg("20");
        game.setMaxAvg("26");
        game.setUseMinBall(true);
        game.setMinBallVal("6");
        game.setUseMaxBall(true);
        game.setMaxBallVal("44");
        game.setUseOdds(true);
        game.setOddsNumbersMin("3");
        game.setOddsNumbers("3");
        game.setUseEven(true);
        game.setEvenNumbersMin("2");
        game.setEvenNumbers("2");
        for (int i = 0; i < 100; i++) {
            ArrayList<Integer> balls = UtilityFn.getAllItemsSplitted(LotoUtil.generateNumbers(game).getBalls());
            float average = UtilityFn.getAvgOfBalls(balls);
            // As this check reads them, MinBallVal 6 means the lowest ball is at most 6 and
            // MaxBallVal 44 that the highest is at least 44. The ball list is the failure message.
            assertTrue(balls.toString(), average >= 20 && average <= 26 && UtilityFn.getMinBalls(balls) <= 6
                    && UtilityFn.getMaxBalls(balls) >= 44 && UtilityFn.getOddBalls(balls) == 3 && UtilityFn.getEvenBalls(balls) == 2);
        }
        // switched off, a filter no longer bounds
        game.setUseOdds(false);
        game.setUseEven(false);
        game.setUseSum(false);
        game.setUseMinBall(false);
        game.setUseMaxBall(false);
        boolean outside = false;
        for (int i = 0; i < 100; i++) {
            // Unfiltered, exactly 3 odd among 5 of 1-50 happens about a third of the time
            // (C(25,3)·C(25,2)/C(50,5) ≈ 0.33), so 100 runs all at 3 would show the odd filter
            // still applied.
            outside |= UtilityFn.getOddBalls(UtilityFn.getAllItemsSplitted(LotoUtil.generateNumbers(game).getBalls())) != 3;
        }
        assertTrue(outside);
    }

    @Test
    public void favouritesAreAlwaysDrawnAndExclusionsNeverWhileSwitchedOn() {
        GameSettings game = game(5, 1, 50, 2, 1, 12);
        // 60 lies outside 1-50, so it can never be drawn even as a favourite, while 7 and 13 must
        // appear in every drawing and 21-30 never.
        favouritesAndExclusions("7,13,60", "1", "21,22,23,24,25,26,27,28,29,30", "1");
        for (int i = 0; i < 100; i++) {
            List<Integer> balls = main(LotoUtil.generateNumbers(game));
            assertTrue(balls.toString(), balls.contains(7) && balls.contains(13) && !balls.contains(60));
            for (int excluded = 21; excluded <= 30; excluded++) assertFalse(balls.contains(excluded));
        }

        // With both flags "0" the same lists stop applying, so over 100 runs 7 should be missing
        // at least once and some of 21-30 should turn up.
        favouritesAndExclusions("7,13", "0", "21,22,23,24,25,26,27,28,29,30", "0");
        boolean withoutFavourite = false, withExcluded = false;
        for (int i = 0; i < 100; i++) {
            List<Integer> balls = main(LotoUtil.generateNumbers(game));
            withoutFavourite |= !balls.contains(7);
            for (int excluded = 21; excluded <= 30; excluded++) withExcluded |= balls.contains(excluded);
        }
        assertTrue(withoutFavourite && withExcluded);

        // too few numbers left to draw from: the exclusions give way
        StringBuilder almostAll = new StringBuilder();
        // Excluding 4-50 leaves only 1, 2 and 3, fewer than the 5 balls needed, so five distinct
        // balls can only come from ignoring the exclusions.
        for (int ball = 4; ball <= 50; ball++) almostAll.append(ball).append(',');
        favouritesAndExclusions("", "1", almostAll.toString(), "1");
        assertEquals(5, new HashSet<>(main(LotoUtil.generateNumbers(game))).size());
    }

    @Test
    public void matchesAreCountedForMainAndBonusBallsApart() {
        // Main 9,19,28,32,44 against picked 8,9,28,40,50 share 9 and 28. The bonus 8,9 against
        // 9,11 share 9. The picked main 8 is not counted although 8 is a result bonus, so each
        // kind is compared only with its own.
        GamesResultsNY result = new GamesResultsNY("Euro 5+2", "2026-11-20", "9,19,28,32,44", "", "8,9");
        LottoDrawing drawing = new LottoDrawing("8,9,28,40,50", "Euro 5+2", 0L);
        drawing.setBonusBall("9,11");
        LottoDrawing match = LotoUtil.getMatchingBalls(result, drawing);
        assertEquals(List.of(9, 28), UtilityFn.getAllItemsSplitted(match.getBalls()));
        assertEquals(List.of(9), UtilityFn.getAllItemsSplitted(match.getBonusBall()));
        // Two main matches plus one bonus match give 3.
        assertEquals(3, new GamesResultsNY(drawing).getMatchingBalls(result));

        LottoDrawing none = new LottoDrawing("1,2,3,4,5", "Euro 5+2", 0L);
        none.setBonusBall("1,2");
        match = LotoUtil.getMatchingBalls(result, none);
        // No shared ball gives empty parts, not null.
        assertTrue(match.getBalls().isEmpty() && match.getBonusBall().isEmpty());
        // a game without bonus balls
        match = LotoUtil.getMatchingBalls(new GamesResultsNY("Lotto 6/49", "2026-10-07", "7,12,26,29,37,41", "", null),
                new LottoDrawing("7,13,27,34,40,41", "Lotto 6/49", 0L));
        // 7 and 41 match, and a null bonus on the result still gives an empty bonus match.
        assertEquals(List.of(7, 41), UtilityFn.getAllItemsSplitted(match.getBalls()));
        assertTrue(match.getBonusBall().isEmpty());
    }
}
