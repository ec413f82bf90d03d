/*
 * Dialog button listener that passes the dialog, the clicked button index and the held activity to
 * WorkoutViewActivity.exitEndClicked, keeping no state beyond that activity.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

public final class WorkoutViewExitEndListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewExitEndListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.exitEndClicked(this.activity, dialogInterface, which);
    }
}
