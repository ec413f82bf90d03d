/*
 * Dialog button listener that passes the dialog, the clicked button index and the held activity to
 * WorkoutViewActivity.reviewRateClicked, keeping no state beyond that activity.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

public final class WorkoutViewReviewRateListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewReviewRateListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.reviewRateClicked(this.activity, dialogInterface, which);
    }
}
