/*
 * RxJava Action run on completion; it calls WorkoutViewActivity.playbackStateCompleted with the
 * activity captured at construction and passes no other data.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import io.reactivex.functions.Action;

public final class WorkoutViewPlaybackCompleteAction implements Action {
    public final WorkoutViewActivity activity;

    public WorkoutViewPlaybackCompleteAction(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void run() {
        WorkoutViewActivity.playbackStateCompleted(this.activity);
    }
}
