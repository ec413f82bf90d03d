package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

/**
 * Forwards each click, with the activity captured at construction, to a static WorkoutViewActivity
 * method.
 */
public final class WorkoutViewActivity$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewActivity$$ExternalSyntheticLambda0(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.$r8$lambda$wbMMTVHso_YinkAdMbzMLoFMLXA(this.f$0, view);
    }
}
