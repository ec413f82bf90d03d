/*
 * RxJava error consumer that casts the received object to Throwable and hands it, with the stored
 * activity, to WorkoutViewActivity.playbackStateFailed.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import io.reactivex.functions.Consumer;

public final class WorkoutViewPlaybackErrorConsumer implements Consumer {
    public final WorkoutViewActivity activity;

    public WorkoutViewPlaybackErrorConsumer(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void accept(Object obj) {
        WorkoutViewActivity.playbackStateFailed(this.activity, (Throwable) obj);
    }
}
