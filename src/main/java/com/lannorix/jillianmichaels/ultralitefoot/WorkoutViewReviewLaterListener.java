package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.DialogInterface;

/**
 * Dialog button listener that passes the captured activity, the dialog and the which value to its
 * own WorkoutViewActivity method.
 */
public final class WorkoutViewReviewLaterListener implements DialogInterface.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewReviewLaterListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WorkoutViewActivity.$r8$lambda$KMC7cR_1po5ZH7zGd09ZXT6eEv4(this.f$0, dialogInterface, which);
    }
}
