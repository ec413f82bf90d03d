/*
 * Shows the details of one past workout held in a `CompletedWorkoutInfoBean`, as read-only cards
 * (route map, pace, rating, ratio, summary, weather, location, comments) added as child fragments.
 * `getInstance` stores the bean and routine id both in fields and in arguments. `onCreate`
 * restores them from the arguments when the fields are empty, and `inflateAllFrags` swaps any
 * restored cards for freshly built ones. The toolbar title is set through the host activity. The
 * delete button asks for confirmation, calls the host's delete API, and on success leaves the
 * screen and has the host reload its list.
 */
package com.evsatec.galloway.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutHistoryActivity;
import com.evsatec.galloway.activities.GW_WorkoutPreviewActivity;
import com.evsatec.galloway.beans.CompletedWorkoutInfoBean;
import com.evsatec.galloway.enums.CARD_TYPE;

import java.util.ArrayList;
import java.util.List;

public class GW_WorkoutHistoryItemDetailFrag extends Fragment {

    private CompletedWorkoutInfoBean bean;
    /**
     * Set only when the context is a `GenericParentActivity`; otherwise it stays null and
     * `setTitle` does nothing.
     */
    GenericParentActivity activity;
    private List<Fragment> fragList;
    /**
     * `-1` means the title is built from the bean alone, with no routine lookup.
     */
    private int routineId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof GenericParentActivity) {
            this.activity = (GenericParentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated by the system gets its workout back from the arguments.
        if(this.bean == null && getArguments() != null) {
            this.bean = (CompletedWorkoutInfoBean) getArguments().getSerializable("bean");
            // Route points travel as a separate parcelable list, so they are put back onto the
            // deserialized bean here.
            this.bean.setSnapshotData(getArguments().getParcelableArrayList("snapshot_data"));
            this.routineId = getArguments().getInt("routine_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_history_item_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title, card list and card attachment all read the bean, which must already be set by
        // `getInstance` or `onCreate`.
        this.setTitle();
        this.addFragForType();
        this.inflateAllFrags();
        Button deleteWorkout = view.findViewById(R.id.delete_btn);
        deleteWorkout.setOnClickListener(this.deleteBtnListener);
    }

    private View.OnClickListener deleteBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog uses the host activity as its context.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Delete Workout");
            builder.setMessage("Are you sure you want to permanently delete this workout?");
            // Only "Yes" deletes; "No" just closes the dialog.
            builder.setPositiveButton("Yes", (di, i) -> {
                di.dismiss();
                deleteWorkout();
            });
            builder.setNegativeButton("No", (di, i) -> di.dismiss());
            builder.create().show();
        }
    };
    final void deleteWorkout() {
        // The no-argument `Handler` is bound to the calling thread's looper, so `onReceiveResult`
        // runs on the thread that pressed delete.
        this.activity.hitDeleteWorkoutAPI(
                this.bean.getId(),
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Any other result code counts as failure and shows the generic toast.
                        if(resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE){
                            WebApiResponse apiResponse = resultData.getParcelable("web_api_response");
                            if(apiResponse.getException() == null){
                                // Only HTTP 200 counts as success; any other status shows the
                                // server's error message.
                                if(apiResponse.getHttpStatusCode() == 200){
                                    // Leaves the detail screen first, then refreshes the host's
                                    // list. A preview host reloads its completed workouts, and a
                                    // history host hides its loader and reloads the history.
                                    activity.getSupportFragmentManager().popBackStack();
                                    if(activity instanceof GW_WorkoutPreviewActivity){
                                        ((GW_WorkoutPreviewActivity)activity).hitCompletedWorkoutAPI();

                                    }else if(activity instanceof GW_WorkoutHistoryActivity){
                                        activity.hideGlobalLoadView();
                                        ((GW_WorkoutHistoryActivity)activity).hitWorkoutHistoryApi();
                                    }
                                }else{
                                    activity.hideGlobalLoadView();
                                    Toast.makeText(activity,apiResponse.getHttpErrorMessage() ,Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                activity.hideGlobalLoadView();
                                Log.e("HISTORY_DELETE",String.valueOf(apiResponse.getException().getMessage()));
                                Toast.makeText(activity, "Unable to delete workout.\nPlease try again later",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            activity.hideGlobalLoadView();
                            Toast.makeText(activity,"Unable to delete workout.\nPlease try again later",Toast.LENGTH_SHORT).show();
                        }
                        super.onReceiveResult(resultCode, resultData);
                    }
                });
    }

    private String getFormattedTitle() {
        String title = "";
        // For example, routine name "Plan A" and day 2 give "Plan A - Day 2".
        if(this.routineId == -1){
            title = String.format("%s - Day %s", this.bean.getRoutineName(), this.bean.getDay());
        }
        else{
            // Loads the routine by id so the title matches the plan's week and day naming.
            Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, this.routineId);
            title = UtilityMethods.getWeekDayTitleForTemplate(routine, this.bean.getDay());
        }
        return title;
    }

    private void setTitle() {
        if(activity != null)
            this.activity.setToolBarTitle(getFormattedTitle());
    }
    private void addFragForType() {
        CARD_TYPE type = CARD_TYPE.WORKOUT_HISTORY_ITEM;
        // A new list is built on every `onViewCreated`, so the cards always reflect the current
        // bean.
        this.fragList = new ArrayList<>();
        // The map card appears only when the bean carries route points.
        if(this.bean.getSnapshotData() != null) {
            MapViewFrag mapViewFrag = new MapViewFrag(this.bean.getSnapshotData());
            this.fragList.add(mapViewFrag);
        }

        TemplatePaceInfoCardFrag templatePaceInfoCardFrag = TemplatePaceInfoCardFrag.newInstance(this.bean.getDistanceInMeters(),this.bean.getDurationInSec());
        this.fragList.add(templatePaceInfoCardFrag);
        // The rating card starts with the stored rating.
        WorkoutRatingFrag workoutRatingFrag = new WorkoutRatingFrag(this.bean.getUserRating(),type);
        this.fragList.add(workoutRatingFrag);
        RatioFrag ratioFrag = new RatioFrag(bean.getCardioRatioString());
        this.fragList.add(ratioFrag);
        // Skipped when the summary is empty or is the literal text "null" in any letter case.
        if(!TextUtils.isEmpty(this.bean.getSummaryDesc()) && !this.bean.getSummaryDesc().equalsIgnoreCase("null")) {
            SummaryCardViewFrag summaryFrag = new SummaryCardViewFrag(this.bean.getSummaryDesc());
            this.fragList.add(summaryFrag);
        }
        // Skipped when the weather JSON is null or the text "null"; an empty string still adds a
        // card.
        if(this.bean.getWeatherJSON() != null && !this.bean.getWeatherJSON().equalsIgnoreCase("null")) {
            WeatherCardViewFrag weatherFrag = new WeatherCardViewFrag(this.bean.getWeatherJSON());
            this.fragList.add(weatherFrag);
        }
        LocationFrag locFrag = new LocationFrag(this.bean.getLocation());
        this.fragList.add(locFrag);
        // Unlike the completion screen, a comment card appears only when there is a stored comment
        // to show.
        if(!TextUtils.isEmpty(this.bean.getCommentsDesc()) && !this.bean.getCommentsDesc().equalsIgnoreCase("null")) {
            CommentCardViewFrag commentCardViewFrag = CommentCardViewFrag.getInstance(type, this.bean.getCommentsDesc());
            this.fragList.add(commentCardViewFrag);
        }
    }
    private void inflateAllFrags() {
        if (fragList != null) {
            for (Fragment frag : fragList) {
                if (isAdded() && !frag.isAdded()) {
                    // A card restored after recreation lost the values it was built with, so it is
                    // removed and the new card takes its place.
                    Fragment restored = getChildFragmentManager().findFragmentByTag(frag.getClass().getSimpleName());
                    if (restored != null)
                        getChildFragmentManager().beginTransaction().remove(restored).commit();
                    getChildFragmentManager().beginTransaction()
                            .add(R.id.free_run_card_container, frag, frag.getClass().getSimpleName())
                            .commit();
                }
            }
        }
    }
    /**
     * bean and routineId are also kept in the arguments (the route points as parcels), so a
     * recreated screen has them. bean must be non-null, because onViewCreated reads it.
     */
    public static GW_WorkoutHistoryItemDetailFrag getInstance(CompletedWorkoutInfoBean bean, int routineId) {
        GW_WorkoutHistoryItemDetailFrag frag = new GW_WorkoutHistoryItemDetailFrag();
        frag.bean = bean;
        frag.routineId = routineId;
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        // With no route points the key is left out, so a restored screen gets null and shows no
        // map card.
        if(bean.getSnapshotData() != null)
            args.putParcelableArrayList("snapshot_data", new ArrayList<>(bean.getSnapshotData()));
        args.putInt("routine_id", routineId);
        frag.setArguments(args);
        return frag;
    }
}
