/*
 * Dialog button listener that passes the dialog, the clicked button index and the held activity to
 * WorkoutViewActivity.reviewLaterClicked, keeping no state beyond that activity.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

public final class WorkoutViewReviewLaterListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewReviewLaterListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.reviewLaterClicked(this.activity, dialogInterface, which);
    }
}
