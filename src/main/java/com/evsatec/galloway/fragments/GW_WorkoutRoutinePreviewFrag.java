/*
 * Lists a routine's workouts in a `RecyclerView` through `WorkoutRoutinePreviewAdapter`, and
 * scrolls to the week that holds the routine's next workout. The adapter is given this fragment
 * and the completed-workout map. The public methods open a workout's info screen, request a
 * completed workout's history from the host activity, read whether uncompleted workouts are
 * disabled, and pass a new completed-workout map to the adapter.
 */
package com.evsatec.galloway.fragments;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.TemplateInfoFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutPreviewFragment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.WorkoutRoutinePreviewAdapter;

import java.util.HashMap;

public class GW_WorkoutRoutinePreviewFrag extends WorkoutPreviewFragment {

    /**
     * Passed unchanged to the adapter, and replaced by `setUpdatedCompletedWorkoutMap`.
     */
    private HashMap<Integer, Integer> completedWorkoutMap;
    private WorkoutRoutinePreviewAdapter adapter;

    public static GW_WorkoutRoutinePreviewFrag getInstance(Routine routine,HashMap<Integer, Integer> completedWorkoutMap) {
        // A null routine gives no fragment, so callers must check the result.
        if(routine == null)
            return null;

        GW_WorkoutRoutinePreviewFrag routinePreviewFrag = new GW_WorkoutRoutinePreviewFrag();
        // Routine and map are kept only in fields, not in arguments.
        routinePreviewFrag.routine = routine;
        routinePreviewFrag.completedWorkoutMap = completedWorkoutMap;
        return routinePreviewFrag;
    }
    @Override
    protected void initView(@NonNull View view) {
        RecyclerView recyclerView = view.findViewById(R.id.workout_preview_list_fragment);
        adapter = new WorkoutRoutinePreviewAdapter(this, this.routine, this.completedWorkoutMap);
        recyclerView.setAdapter(adapter);
        // `-1` means no week was found for the next workout, so the list stays at the top.
        int position = adapter.getWeekIndexForNextWorkout(this.routine.nextWorkoutTemplate());
        if(position != -1){
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Disable uncompleted workouts in WorkoutRoutinePreviewFrag.
     *
     * @return Return true for disabling Uncompleted workouts.
     */
    public boolean disableUncompletedWorkouts() {
        Intent intent = activity.getIntent();

        boolean disableUncompletedWorkouts = false;
        if (intent != null) {
            // Both a missing intent and a missing extra give false.
            disableUncompletedWorkouts = intent.getBooleanExtra("key_disable_uncompleted_workouts", false);
        }
        return disableUncompletedWorkouts;
    }

    public void openWorkoutTemplateInfo(WorkoutTemplate workoutTemplate){
        // The current workout is set before the info screen opens; a null template is ignored by
        // the override.
        setCurrentWorkout(workoutTemplate);
        GW_TemplateInfoFragment templateInfoFragment = GW_TemplateInfoFragment.getInstance(routine, workoutTemplate, workoutTemplate.getSuggestedDay());
        templateInfoFragment.setStartButtonClickListener(startButtonOnClick);
        // Replaces the tab content and adds a back-stack entry under the base
        // `TemplateInfoFragment` name, so Back returns to this preview. `commitAllowingStateLoss`
        // lets the commit go through even after state is saved, at the cost of losing it if the
        // activity is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content_container, templateInfoFragment, TemplateInfoFragment.class.getSimpleName())
                .addToBackStack(TemplateInfoFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void initActionBarForWorkoutPreview() {
        activity.initActionBarForWorkoutPreview(routine.name);
    }

    /**
     * The loading dialog can't be dismissed by the user.
     */
    @Override
    protected boolean isGlobalLoadDialogCancelable() {
        return false;
    }

    public void openWorkoutHistory(int workoutId) {
        // The host activity sends the request for this completed workout's id.
        activity.hitCompletedWorkoutInfoAPI(workoutId);
    }

    @Override
    protected void setCurrentWorkout(WorkoutTemplate workoutTemplate) {
        if(workoutTemplate != null) {
            super.setCurrentWorkout(workoutTemplate);
        }
    }
    /* ========= Public APIs ========= */

    public void setUpdatedCompletedWorkoutMap(HashMap<Integer, Integer> completedWorkoutMap) {
        this.completedWorkoutMap = completedWorkoutMap;
        // `adapter` exists only after `initView`, so this must not be called before the view is
        // set up.
        adapter.setUpdatedCompletedWorkoutMap(completedWorkoutMap);
    }
}
