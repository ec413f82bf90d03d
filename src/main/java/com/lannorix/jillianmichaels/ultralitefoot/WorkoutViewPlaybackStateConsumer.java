/*
 * RxJava consumer that casts each emitted item to AudioQueue.MediaPlaybackState and passes it,
 * with the held activity, to WorkoutViewActivity.playbackStateChanged; an item of another type
 * fails the cast.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;

import io.reactivex.functions.Consumer;

public final class WorkoutViewPlaybackStateConsumer implements Consumer {
    public final WorkoutViewActivity activity;

    public WorkoutViewPlaybackStateConsumer(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void accept(Object obj) {
        WorkoutViewActivity.playbackStateChanged(this.activity, (AudioQueue.MediaPlaybackState) obj);
    }
}
