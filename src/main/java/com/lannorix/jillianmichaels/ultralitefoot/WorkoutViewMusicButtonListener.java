package com.lannorix.jillianmichaels.ultralitefoot;

import android.view.View;

/**
 * Forwards each click, with the activity captured at construction, to a static WorkoutViewActivity
 * method.
 */
public final class WorkoutViewMusicButtonListener implements View.OnClickListener {
    public final WorkoutViewActivity f$0;

    public WorkoutViewMusicButtonListener(WorkoutViewActivity workoutViewActivity) {
        this.f$0 = workoutViewActivity;
    }

    @Override
    public final void onClick(View view) {
        WorkoutViewActivity.$r8$lambda$wbMMTVHso_YinkAdMbzMLoFMLXA(this.f$0, view);
    }
}
