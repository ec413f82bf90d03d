/*
 * Counting without a clock: starting only schedules encouragement, count and remaining time always
 * report zero, and finishing always succeeds.
 */
package com.lannorix.jillianmichaels.model;

public class ManualGymCounting extends Counting {

    @Override
    boolean countingStart() {
        return scheduleEncouragement();
    }

    @Override
    protected int getTimeToScheduleEncouragementinSecs() {
        return 5;
    }

    @Override
        long getCount() {
        return 0;
    }

    @Override
        double getTimeRemaining() {
        return 0;
    }

    @Override
        protected boolean countingDone() {

        return true;
    }
}
