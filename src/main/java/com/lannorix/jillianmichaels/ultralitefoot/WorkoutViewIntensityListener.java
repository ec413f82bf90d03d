package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

/**
 * Click listener bound to the captured activity; its target method differs from the other click
 * listeners.
 */
public final class WorkoutViewIntensityListener implements View.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewIntensityListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.$r8$lambda$aC6Zp5ww_4pRhIhIhgnQ7Kd8PhU(this.f$0, view);
    }
}
