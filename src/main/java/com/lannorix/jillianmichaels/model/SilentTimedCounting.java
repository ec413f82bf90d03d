/*
 * A timed count that shows no counts and schedules no encouragement. Before the base start, it
 * queues the chosen exercise's description meme unless the HURRYUP build flag is set. The queue
 * calls countDone when the meme item finishes. Start fails when the parent set is gone or has no
 * workout queue.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

public class SilentTimedCounting extends TimedCounting {

    @Override
    protected boolean countingStart() {
        ExecutionSet executionSet = null;
        if (_parent != null) {
            executionSet = _parent.get();
        }
        if (executionSet != null && executionSet.workoutQueue != null) {
            if (!BuildConfig.HURRYUP) {
                Meme exerciseDescriptionMeme = executionSet.execution.chosenExercise().exerciseDescriptionMeme();
                if (exerciseDescriptionMeme != null) {
                    executionSet.workoutQueue.queueMeme(exerciseDescriptionMeme,
                            DESCRIPTION_WAIT_INTERVAL, item -> countDone());
                }
            }
            return super.countingStart();
        }
        return false;
    }

    @Override
    protected boolean scheduleEncouragement() {
        return false;
    }

    @Override
    protected Count getCurrentCount() {
        return null;
    }

    /**
     * The wait value passed with the description meme to queueMeme.
     */
    private static final float DESCRIPTION_WAIT_INTERVAL = 3.0f;
}
