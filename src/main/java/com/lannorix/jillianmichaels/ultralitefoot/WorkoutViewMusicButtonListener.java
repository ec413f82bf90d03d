/*
 * View click listener that hands the clicked view and the activity captured at construction to
 * WorkoutViewActivity.musicButtonClicked.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

public final class WorkoutViewMusicButtonListener implements View.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewMusicButtonListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.musicButtonClicked(this.activity, view);
    }
}
