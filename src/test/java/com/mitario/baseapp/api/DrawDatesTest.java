package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The date forms the result feeds and the jackpot list give, as TimeUtil reads them and as
 * GameDrive keys a draw with them (the key decides whether a downloaded draw is already saved).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawDatesTest {

    @Test
    public void theFeedsDateFormsAreReadAndKeyTheSameDraw() {
        long day = TimeUtil.getLongFromStringDate("2026-12-05");
        assertEquals(day, (long) TimeUtil.getLongFromStringDate("05-12-2026"));
        assertEquals(day, (long) TimeUtil.getLongFromStringDate("2026-12-05T00:00:00"));
        assertEquals(day + TimeUtil.HOUR_MS * 20, (long) TimeUtil.getLongFromStringDate("2026-12-05T20:00:00"));
        assertEquals(Instant.parse("2026-12-09T20:00:00Z").toEpochMilli(), (long) TimeUtil.getLongFromStringDate("2026-12-09 20:00 GMT"));
        assertEquals(Instant.parse("2026-12-09T15:30:00Z").toEpochMilli(), (long) TimeUtil.getLongFromStringDate("2026-12-09T20:00:00+04:30"));
        assertEquals(0L, (long) TimeUtil.getLongFromStringDate(""));
        assertNull(TimeUtil.getLongFromStringDate("5 Dec 2026"));

        assertEquals(drive("2026-12-05", "6,15,33,34,40,43").getKey(), drive("05-12-2026", "43 40 34 33 15 6").getKey());
        assertNull("an unreadable date gives no key", drive("Saturday", "6,15,33,34,40,43").getKey());
    }

    private static GameDrive drive(String date, String balls) {
        GameDrive drive = new GameDrive();
        drive.setDate(date);
        drive.setBalls(balls);
        return drive;
    }
}
