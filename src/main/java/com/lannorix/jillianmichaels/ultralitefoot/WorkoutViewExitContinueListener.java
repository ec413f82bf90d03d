/*
 * Dialog button listener that passes the dialog, the clicked button index and the held activity to
 * WorkoutViewActivity.exitContinueClicked, keeping no state beyond that activity.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

public final class WorkoutViewExitContinueListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity activity;

    public WorkoutViewExitContinueListener(WorkoutViewActivity workoutViewActivity) {
        this.activity = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.exitContinueClicked(this.activity, dialogInterface, which);
    }
}
