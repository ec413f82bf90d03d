/*
 * View click listener that hands the clicked view and the activity captured at construction to
 * WorkoutViewActivity.intensityClicked.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

public final class WorkoutViewIntensityListener implements View.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewIntensityListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.intensityClicked(this.activity, view);
    }
}
