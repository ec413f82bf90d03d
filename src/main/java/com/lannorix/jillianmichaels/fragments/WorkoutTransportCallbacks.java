/*
 * Callbacks a workout host implements: a subscription check and notices when a template is
 * initialised, starts playing or completes.
 */
package com.lannorix.jillianmichaels.fragments;

import com.lannorix.jillianmichaels.model.WorkoutTemplate;

public interface WorkoutTransportCallbacks {
    boolean isSubscribed();
    void workoutPlaying(WorkoutTemplate workoutTemplate);
    void workoutCompleted(WorkoutTemplate workoutTemplate);
    void initWorkout(WorkoutTemplate workoutTemplate);
}
