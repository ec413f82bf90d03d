/*
 * Builds the screen shown when a workout ends, as a stack of card fragments inside one container.
 * `init` wires the finish and foam-roller buttons, hides the host's map, sets the title, then
 * builds the card list once and adds each card as a child fragment. The map card gets a `Future`
 * of route points that a worker thread loads from the saved snapshots. On finish, values the user
 * entered in the rating, comment, ratio, weather and location cards are copied into the
 * `CompletedWorkout` and saved through its DAO. The magic-mile time is stored in preferences, and
 * the base class then finishes with a request to open the plan tab.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.WorkoutCompletionFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.GPSData;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.google.android.gms.maps.model.LatLng;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.enums.CARD_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GW_WorkoutCompletionFrag extends WorkoutCompletionFragment {
    private static final String TAG = GW_WorkoutCompletionFrag.class.getSimpleName();
    private TextView toolbarTextView;
    /**
     * Null until `addFragForType` fills it, and then built only once per instance.
     * `saveDataToCompletedWorkout` reads the user's input back from these same card objects.
     */
    private List<Fragment> fragList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gw_workout_completion, container, false);
    }

    @Override
    protected void init(@NonNull View view) {
        this.initFinishBtn(view);
        view.findViewById(R.id.foam_roller_stretches_button).setOnClickListener(foamStretchesButtonClicker);
        this.hideMapView();
        this.workoutViewActivity.hideSystemUIButtons();
        // The title view must be looked up before `setTitle` writes to it.
        this.toolbarTextView = view.findViewById(R.id.title);
        this.toolbarTextView.setVisibility(View.VISIBLE);
        this.setTitle();
        // The cards must exist before `inflateAllFrags` can attach them.
        this.addFragForType();
        this.inflateAllFrags();
    }
    /**
     * Only a `GW_WorkoutViewActivity` host has a map to hide; any other host is left unchanged.
     */
    private void hideMapView() {
        if(workoutViewActivity instanceof GW_WorkoutViewActivity){
            ((GW_WorkoutViewActivity) workoutViewActivity).hideMapView();
        }
    }
    private void addFragForType() {
        CARD_TYPE type = CARD_TYPE.COMPLETED_WORKOUT;
        // The null check keeps one set of cards, so a repeated `init` reuses them and
        // `inflateAllFrags` skips the ones already attached.
        if(this.fragList == null) {
            WorkoutTemplate template = this.getWorkoutTemplate();
            this.fragList = new ArrayList<>();

            //Only add Map View for outdoor workouts
            if(UserPreferences.isOutdoorSelected()) {
                MapViewFrag mapViewFrag = new MapViewFrag();
                // The card gets the pending result, not the points, so loading the route does not
                // block building the screen.
                mapViewFrag.setSnapshotData(fetchSnapshotFuture());
                this.fragList.add(mapViewFrag);
            }

            if(template != null) {
                CompletedWorkout completedWorkout = template.getCompletedWorkout();
                // Falls back to a database lookup by template id when the template holds no
                // completed workout.
                if (completedWorkout == null)
                    completedWorkout = CompletedWorkout.getCompletedWorkoutForTemplateId(template.id);
                if (completedWorkout == null) {
                    Log.e(TAG, "Why completed workout is null in WorkoutCompletion screen!");
                    // Returning here leaves at most the map card in the list. No rating, ratio,
                    // summary, weather, location or comment card is shown, and none of them can be
                    // saved on finish.
                    return;
                }
                TemplatePaceInfoCardFrag templatePaceInfoCardFrag = TemplatePaceInfoCardFrag.newInstance(completedWorkout.totalDistanceInMeters(), completedWorkout.getExerciseTime());
                this.fragList.add(templatePaceInfoCardFrag);
            }
            // No stored rating is passed, so the rating card starts blank for the user to fill in.
            this.fragList.add(new WorkoutRatingFrag(type));
            // The ratio is read as it stands when the screen is built.
            CardioRatio cardioRatio = CardioRatio.currentRatio();
            RatioFrag ratioFrag = new RatioFrag(cardioRatio);
            this.fragList.add(ratioFrag);
            if(this.getWorkoutTemplate() != null && !TextUtils.isEmpty(this.getWorkoutTemplate().desc)) {
                SummaryCardViewFrag summaryFrag = new SummaryCardViewFrag(this.getWorkoutTemplate().desc);
                this.fragList.add(summaryFrag);
            }
            // The weather card appears only when preferences hold a non-empty weather JSON string.
            String weatherJson = UserPreferences.getWeatherCardJSONString();
            if(!TextUtils.isEmpty(weatherJson)){
                WeatherCardViewFrag weatherFrag = new WeatherCardViewFrag(weatherJson);
                this.fragList.add(weatherFrag);
            }
            this.fragList.add(new LocationFrag());
            // A null comment gives an empty card for the user to type into.
            CommentCardViewFrag commentCardViewFrag = CommentCardViewFrag.getInstance(type, null);
            this.fragList.add(commentCardViewFrag);
        }
    }
    private void inflateAllFrags() {
        if(fragList != null) {
            for (Fragment frag : fragList) {
                // `isAdded()` guards against calling `getChildFragmentManager` while this fragment
                // is detached. `!frag.isAdded()` stops a card from being added twice. Each card is
                // tagged with its class's simple name.
                if (isAdded() && !frag.isAdded()) {
                    getChildFragmentManager().beginTransaction()
                            .add(R.id.free_run_card_container, frag, frag.getClass().getSimpleName())
                            .commit();
                }
            }
        }
    }

    /**
     * Fetch Latlngs in some worker thread and return future of processed snapshot data
     * @return      The result that is available once the worker thread is done
     */
    private Future<List<LatLng>> fetchSnapshotFuture() {
        // Each call creates its own single-thread executor. It is shut down right after submitting,
        // and the submitted task still runs to completion.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The executor is handed to the task so the task can shut it down as well.
        Future<List<LatLng>> future = executor.submit(() -> loadSnapshotLatLngs(executor));
        executor.shutdown();
        return future;
    }

    /**
     * Load Snapshot LatLng for Current workout
     * @return List of loaded LatLngs
     */
    private List<LatLng> loadSnapshotLatLngs(ExecutorService executor) throws Exception{

        // Runs on the worker thread. The result is null when there is no template or no saved
        // completed workout, and an empty list when the workout recorded no GPS points.
        WorkoutTemplate workoutTemplate = this.getWorkoutTemplate();
        if (workoutTemplate == null) return null;

        List<LatLng> snapshotLatLngs = new ArrayList<>();
        CompletedWorkout completedWorkout = CompletedWorkout.getCompletedWorkoutForTemplateId(workoutTemplate.id);
        if (completedWorkout == null) return null;

        // Points keep the order of sets and, within each set, the order of snapshots, so the route
        // is drawn in recorded order.
        for (CompletedSet completedSet : completedWorkout.getAllCompletedSets()) {
            for (Snapshot snapshot : completedSet.getAllSnapshots()) {
                GPSData gpsData = snapshot.getGpsData();
                if (gpsData != null) {
                    Double lat = gpsData.getLatitude();
                    Double lon = gpsData.getLongitude();
                    // A snapshot whose GPS data lacks either coordinate adds no point.
                    if (lat != null && lon != null) {
                        snapshotLatLngs.add(new LatLng(lat, lon));
                    }
                }
            }
        }

        //Shut down the executor once the work is done
        executor.shutdown();
        return snapshotLatLngs;
    }

    @Override
    protected void onFinishBtnClicked(Bundle data) {
        // Without a host activity nothing is saved and the base finish handling is not run.
        if(this.workoutViewActivity != null){
            // Saves only when the template itself holds a completed workout; there is no database
            // fallback here, unlike in `addFragForType`.
            if(this.getWorkoutTemplate() != null && this.getWorkoutTemplate().getCompletedWorkout() != null) {
                CompletedWorkout workoutCompleted = this.getWorkoutTemplate().getCompletedWorkout();
                updateMagicMileTimeIfAny(workoutCompleted);
                saveDataToCompletedWorkout(workoutCompleted);
            }
            if(data == null)
                data = new Bundle();
            // Overwrites any tab request already in the bundle with the plan title's string
            // resource id.
            data.putInt("key_tab_to_open", R.string.plan_title);
            super.onFinishBtnClicked(data);
        }
    }

    private void updateMagicMileTimeIfAny(CompletedWorkout completedWorkout) {
        if (completedWorkout != null && completedWorkout.hasMagicMile()) {
            // The int cast drops the fraction, so a time of 512.8 is stored as 512.
            GallowayPreferences.saveCurrentMagicMileInMilesPerSec((int) completedWorkout.getMagicMileTime());
        }
    }

    private void saveDataToCompletedWorkout(CompletedWorkout workoutCompleted) {
        // Each recognised card copies one value onto the workout. Map, pace and summary cards
        // contribute nothing. The workout is written once, after the loop.
        for(Fragment frag : this.fragList) {
            if(frag instanceof WorkoutRatingFrag){
                workoutCompleted.setWorkoutRating(((WorkoutRatingFrag) frag).getUserRating());
            }
            else if(frag instanceof CommentCardViewFrag){
                workoutCompleted.setUserComments(((CommentCardViewFrag) frag).getUserComments());
            }
            else if(frag instanceof RatioFrag){
                workoutCompleted.setCardioRatioString(((RatioFrag) frag).getCardioRatioString());
            }
            else if(frag instanceof WeatherCardViewFrag){
                workoutCompleted.setWeatherJson(((WeatherCardViewFrag) frag).getWeatherJsonString());
            } else if (frag instanceof LocationFrag) {
                workoutCompleted.setLocation(((LocationFrag) frag).getWorkoutLocation());
            }
        }
        ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(workoutCompleted);
    }

    private void setTitle() {
        String title = UtilityMethods.getWeekDayTitleForTemplate(this.getWorkoutTemplate());
        toolbarTextView.setText(title);
    }
}
