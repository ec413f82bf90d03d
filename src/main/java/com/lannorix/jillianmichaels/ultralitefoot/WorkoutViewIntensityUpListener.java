/*
 * View click listener that hands the clicked view and the activity captured at construction to
 * WorkoutViewActivity.intensityUpClicked.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

public final class WorkoutViewIntensityUpListener implements View.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewIntensityUpListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.intensityUpClicked(this.activity, view);
    }
}
