/*
 * Lets the user slide a control to start a free run from a routine whose ID each subclass
 * supplies. Completing the slide loads that routine, keeps the previous current routine as the
 * cached one, makes the new routine current and selects its first ordered workout template. It
 * then opens the workout view for that template.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.customviews.SlideToGenerateView;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.evsatec.galloway.R;

public abstract class GW_FreeRunParentTemplateInfoFragment extends GW_TemplateInfoFragment {

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_workout_tab_parent;
    }

    protected abstract int getRoutineId();

    private void initRoutine() {
        // If no routine has this ID, nothing is changed, and the workout view opens with whatever
        // template was already set.
        Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, getRoutineId());
        if (routine != null) {
            // The previous current routine is saved before being overwritten.
            UserPreferences.setCachedRoutineId(UserPreferences.getCurrentRoutine());
            UserPreferences.setCurrentRoutine(routine);

            setRoutine(routine);
            // Expects at least one ordered template; get(0) on an empty list throws.
            WorkoutTemplate workoutTemplate = routine.getOrderedWorkoutTemplates().get(0);
            setWorkoutActivityArrayList(workoutTemplate);
            setCurrentWorkoutInApplication(workoutTemplate);
        }
    }

    private void onSwipeCompleted() {
        initRoutine();
        activity.openWorkoutView(getWorkoutTemplate(), getWorkoutTemplate().requiresBLEDevice());
    }

    private void setCurrentWorkoutInApplication(WorkoutTemplate mWorkoutTemplate) {

        // The template is also stored on the application object when the application is available.
        UltraliteFootApplication application = (UltraliteFootApplication) activity.getApplication();

        if (application != null) {
            application.setCurrentWorkout(mWorkoutTemplate);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SlideToGenerateView slidePieceToCompleteTask =  view.findViewById(R.id.slider);
        slidePieceToCompleteTask.setOnSwipedListener(this::onSwipeCompleted);
    }
}
