package com.lannorix.jillianmichaels.ultralitefoot;

import io.reactivex.functions.Consumer;

/**
 * RxJava error consumer that passes each Throwable, with the captured activity, to
 * WorkoutViewActivity.
 */
public final class WorkoutViewPlaybackErrorConsumer implements Consumer {
    public final WorkoutViewActivity f$0;

    public WorkoutViewPlaybackErrorConsumer(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void accept(Object obj) {
        WorkoutViewActivity.$r8$lambda$qOkCeYyuFQVarl8CUH20ACK9gMM(this.f$0, (Throwable) obj);
    }
}
