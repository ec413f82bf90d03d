package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

/**
 * Click listener bound to the captured activity; its target method differs from the other click
 * listeners.
 */
public final class WorkoutViewIntensityDownListener implements View.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewIntensityDownListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.$r8$lambda$UL6t_AqEX9TTbtf8eKFK2d8C05c(this.f$0, view);
    }
}
