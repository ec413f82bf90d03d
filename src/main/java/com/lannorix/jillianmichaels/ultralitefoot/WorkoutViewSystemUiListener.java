package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

/**
 * Forwards system UI visibility changes, with the captured activity, to WorkoutViewActivity; the
 * visibility flags pass through unchanged.
 */
public final class WorkoutViewSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewSystemUiListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        WorkoutViewActivity.$r8$lambda$IJNxsYIoLUAqHHNk15M9a7TERyc(this.f$0, visibility);
    }
}
