/*
 * Receives system UI visibility flag changes from a View and forwards the raw flags, with the held
 * activity, to WorkoutViewActivity.systemUiVisibilityChanged.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

public final class WorkoutViewSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewSystemUiListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        WorkoutViewActivity.systemUiVisibilityChanged(this.activity, visibility);
    }
}
