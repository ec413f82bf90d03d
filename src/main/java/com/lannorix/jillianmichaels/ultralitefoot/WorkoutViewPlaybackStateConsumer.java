package com.lannorix.jillianmichaels.ultralitefoot;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;

import io.reactivex.functions.Consumer;

/**
 * RxJava consumer whose cast assumes every item is an AudioQueue.MediaPlaybackState; any other
 * type throws ClassCastException.
 */
public final class WorkoutViewPlaybackStateConsumer implements Consumer {
    public final WorkoutViewActivity f$0;

    public WorkoutViewPlaybackStateConsumer(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void accept(Object obj) {
        WorkoutViewActivity.$r8$lambda$_p1Xav45bY4K8Tf5dTwwPsbrdcY(this.f$0, (AudioQueue.MediaPlaybackState) obj);
    }
}
