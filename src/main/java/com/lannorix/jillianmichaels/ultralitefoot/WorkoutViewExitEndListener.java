package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

/**
 * Dialog button listener that passes the captured activity, the dialog and the pressed button's
 * which value to WorkoutViewActivity.
 */
public final class WorkoutViewExitEndListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewExitEndListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.$r8$lambda$OJ9RAVMvoz66axVG28H89V6Fm40(this.f$0, dialogInterface, which);
    }
}
