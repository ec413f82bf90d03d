package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

/**
 * Dialog button listener like the one above, but it forwards to a different WorkoutViewActivity
 * method.
 */
public final class WorkoutViewExitContinueListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewExitContinueListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.$r8$lambda$q43w2RjnqtLJHu5M1jmqxoDf0Vk(this.f$0, dialogInterface, which);
    }
}
