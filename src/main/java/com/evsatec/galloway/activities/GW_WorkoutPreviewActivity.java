/*
 * Adds the user's completed workouts for one routine to the workout preview. Each onResume fetches
 * them for the routine id and optional start date from the launching intent. The reply's map is
 * stored in completedWorkoutsMap, then pushed into the preview fragment if shown, or else used to
 * open today's preview. Completed-workout-info replies open a detail fragment, delete replies pop
 * an entry and fetch again, and other service types go to the base class.
 */
package com.evsatec.galloway.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannorix.jillianmichaels.fragments.WorkoutPreviewFragment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.beans.CompletedWorkoutInfoBean;
import com.evsatec.galloway.fragments.GW_WorkoutHistoryItemDetailFrag;
import com.evsatec.galloway.fragments.GW_WorkoutRoutinePreviewFrag;
import com.evsatec.galloway.parsers.CompletedWorkoutParser;

import java.util.HashMap;

public class GW_WorkoutPreviewActivity extends WorkoutPreviewActivity {

    /**
     * Null until the first completed-workouts reply; each reply replaces it, and every preview
     * fragment built afterwards receives it.
     */
    private HashMap<Integer, Integer> completedWorkoutsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected Class<GW_UpsellActivity> getUpsellActivityClass() {
        return GW_UpsellActivity.class;
    }

    @Override
    protected WorkoutPreviewFragment instantiateWorkoutPreview(Routine mRoutine) {
        // Passes whatever map is held at build time, which is still null before the first reply.
        return GW_WorkoutRoutinePreviewFrag.getInstance(mRoutine, completedWorkoutsMap);
    }

    @Override
    protected GW_WorkoutRoutinePreviewFrag getWorkoutPreviewFrag() {
        // The cast narrows the base lookup so the map can be pushed in; it holds while the preview
        // comes from instantiateWorkoutPreview.
        return (GW_WorkoutRoutinePreviewFrag)super.getWorkoutPreviewFrag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hitCompletedWorkoutAPI();
    }

    @Override
    protected Class getWorkoutViewActivityClass() {
        return GW_WorkoutViewActivity.class;
    }

    public void hitCompletedWorkoutAPI() {
        UltralitefootAPIService.WEB_SERVICE_TYPES webServiceTypes = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_COMPLETED_WORKOUTS_FOR_ROUTINE;
        Intent intentForService = getIntentForService(webServiceTypes,true,true);
        // The routine id defaults to -1 when the launching intent lacks it; start_date is
        // forwarded only when present.
        intentForService.putExtra("extra_routine_id", getIntent().getIntExtra("extra_routine_id", -1));
        String startDate = getIntent().getStringExtra("start_date");
        if (startDate != null)
            intentForService.putExtra("start_date",startDate);
        startService(intentForService);
    }

    @Override
    protected void onServerResponseReceived(int serviceType, WebApiResponse response){
        if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_COMPLETED_WORKOUTS_FOR_ROUTINE.ordinal()){
            // Stored before either branch so a preview opened next through
            // instantiateWorkoutPreview receives the new map.
            completedWorkoutsMap = CompletedWorkoutParser.parseCompletedWorkouts(response.getJsonResponseString());
            if (isWorkoutPreviewFragAlreadyAdded()){
                GW_WorkoutRoutinePreviewFrag workoutPreviewFrag = getWorkoutPreviewFrag();
                workoutPreviewFrag.setUpdatedCompletedWorkoutMap(completedWorkoutsMap);
            }else{
                openTodayWorkoutPreview();
            }
        }else if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_COMPLETED_WORKOUT_INFO.ordinal()) {
            CompletedWorkoutInfoBean completedWorkoutInfoBean = CompletedWorkoutParser.parseCompletedWorkoutInfo(response.getJsonResponseString());
            openCompletedWorkoutInfo(completedWorkoutInfoBean);
        }
        else if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_DELETE_HISTORY_FOR_WORKOUT.ordinal()){
            getSupportFragmentManager().popBackStack();
            hitCompletedWorkoutAPI();
        }
        else{
            super.onServerResponseReceived(serviceType, response);
        }
    }

    private void openCompletedWorkoutInfo(CompletedWorkoutInfoBean completedWorkoutInfoBean) {
        // Unlike the history screen, this detail gets the routine id and goes on the back stack
        // under its class name, in the preview container.
        int routineId = getIntent().getIntExtra("extra_routine_id", -1);
        GW_WorkoutHistoryItemDetailFrag workoutHistoryItemDetailFrag = GW_WorkoutHistoryItemDetailFrag.getInstance(completedWorkoutInfoBean,routineId);
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerLayoutIdForWorkoutPreview(), workoutHistoryItemDetailFrag,
                        GW_WorkoutHistoryItemDetailFrag.class.getSimpleName())
                .addToBackStack(GW_WorkoutHistoryItemDetailFrag.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
