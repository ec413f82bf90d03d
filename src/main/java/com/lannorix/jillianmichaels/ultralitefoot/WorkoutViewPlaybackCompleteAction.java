package com.lannorix.jillianmichaels.ultralitefoot;

import io.reactivex.functions.Action;

/**
 * RxJava completion action that runs a WorkoutViewActivity method with only the captured activity.
 */
public final class WorkoutViewPlaybackCompleteAction implements Action {
    public final WorkoutViewActivity f$0;

    public WorkoutViewPlaybackCompleteAction(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void run() {
        WorkoutViewActivity.$r8$lambda$mkiPCzNfmcYVPT1Iejugqi3Evac(this.f$0);
    }
}
