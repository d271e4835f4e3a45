package com.mitario.baseapp.api;

import com.mitario.baseapp.util.TimeUtil;

/**
 * The answer of UpdateUtil.itNeedsUpdate: whether a game's results are due and when its next
 * draw is expected.
 */
public class TimerChecker {
    private final boolean needsUpdate;
    private final long nextUpdate;

    public TimerChecker(boolean needsUpdate, long nextUpdate) {
        this.needsUpdate = needsUpdate;
        this.nextUpdate = nextUpdate;
    }

    @Override
    public String toString() {
        return "TimerChecker{needsUpdate=" + needsUpdate + ", next=" + TimeUtil.getDateTimeAsString(nextUpdate) + "}";
    }
}
