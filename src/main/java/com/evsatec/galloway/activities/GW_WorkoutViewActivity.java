/*
 * Shows the workout screen and, when outdoor mode is selected, a map bottom sheet with training,
 * current and average pace. onCreate binds the three pace views and subscribes to the current
 * workout activity, showing its chosen intensity speed as the training pace. The location stream
 * draws each fix on the map fragment, and the speed stream writes each speed as the current pace.
 * All three subscriptions live in fields and are disposed in onDestroy. System bars are hidden
 * again unless the settings fragment is on top, and while it is on top back pops that fragment.
 */
package com.evsatec.galloway.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutStartControllerFragment;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.fragments.GW_VisualWorkoutContainerFragment;
import com.evsatec.galloway.fragments.GW_WorkoutSettingsFrag;
import com.evsatec.galloway.fragments.GW_WorkoutStartControllerFragment;
import com.evsatec.galloway.fragments.MapViewFrag;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class GW_WorkoutViewActivity extends WorkoutViewActivity {

    /**
     * Each subscription stays null until its source arrives; onDestroy disposes and nulls it.
     */
    private Disposable locationSub, speedSub, workoutActivitySub;
    private View bottomSheet;
    /**
     * These views are bound only in outdoor mode, so outside it they stay null and the pace
     * setters do nothing.
     */
    private TextView trainingPaceTV, currentPaceTV, averagePaceTV;
    /**
     * Looked up by the map_view id on the first location update and reused after that; while it is
     * not found it stays null and each later update retries the lookup.
     */
    private MapViewFrag mapViewFrag;

    /**
     * To check if {@link GW_WorkoutSettingsFrag} is currently added
     *
     * @return true if the settings fragment is found by its tag
     */
    private boolean isWorkoutSettingsFragOnTop() {

        // The lookup uses the class simple name as the tag, so the settings fragment must be added
        // with exactly that tag for this check to find it.
        return getSupportFragmentManager().findFragmentByTag(GW_WorkoutSettingsFrag.class.getSimpleName()) != null;
    }

    @Override
    protected Class getMainActivityClass() {
        return GW_MainActivity.class;
    }

    @Override
    protected int getOrientationToBe() {

        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    @Override
    protected View.OnSystemUiVisibilityChangeListener getSystemUIVisibilityChangeListener() {

        return visibility -> {

            // The system bars are visible; hide them again after a short delay
            // unless the workout settings are being shown.

            if (visibility == 0) {

                // Each visibility change posts the hide on a new main-looper Handler, so several
                // quick changes can queue several hides.
                if (!isWorkoutSettingsFragOnTop())
                    new Handler(Looper.getMainLooper()).postDelayed(() -> hideSystemUIButtons(), 1500);
            }
        };
    }

    @Override
    protected VisualWorkoutContainerFragment getVisualWorkoutContainerFragmentInstance() {
        return GW_VisualWorkoutContainerFragment.newInstance();
    }

    @Override
    protected WorkoutStartControllerFragment getWorkoutStartControllerFragmentInstance() {
        return new GW_WorkoutStartControllerFragment();
    }

    /**
     * This does nothing outside outdoor mode, because bottomSheet is only assigned there.
     */
    public void hideMapView() {
        if (bottomSheet != null)
            bottomSheet.setVisibility(View.GONE);
    }

    /**
     * Cardio workouts also hide the progress fragment and the music button, after the base class
     * has locked the view.
     */
    @Override
    public void lockViewForCardioWorkouts() {
        super.lockViewForCardioWorkouts();
        hideWorkoutProgressFragment();
        hideMusicButton();
    }

    @Override
    public void onBackPressed() {

        // With settings on top, back only pops the back stack and the workout screen stays;
        // otherwise the base class handles back.
        if (isWorkoutSettingsFragOnTop())
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // first of all check if running outdoor mode
        if (UserPreferences.isOutdoorSelected() && !isFinishing()) {
            // The isFinishing check skips view binding when the base onCreate has already started
            // finishing the activity.
            bottomSheet = findViewById(R.id.map_view_bottomsheet);
            trainingPaceTV = bottomSheet.findViewById(R.id.training_pace_text);
            currentPaceTV = bottomSheet.findViewById(R.id.current_pace_text);
            averagePaceTV = bottomSheet.findViewById(R.id.average_pace_text);
            bottomSheet.setVisibility(View.VISIBLE);
            // Each emitted workout activity sets the training pace to its chosen intensity's speed
            // in meters per second, observed on the looper of the creating thread.
            if (UserPreferences.isOutdoorSelected())
                workoutActivitySub = currentWorkout.getCurrentActivitySubject()
                        .observeOn(AndroidSchedulers.from(Looper.myLooper()))
                        .subscribe(workoutActivity -> setTrainingPaceOnMapViewBottomSheet(workoutActivity.getExecution().chosenIntensity().speedInMPS()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A subscription is disposed only if it is still live and is then nulled; a stream that
        // never arrived leaves a null field, which is skipped.
        if (locationSub != null && !locationSub.isDisposed()) {
            locationSub.dispose();
            locationSub = null;
        }

        if (speedSub != null && !speedSub.isDisposed()) {
            speedSub.dispose();
            speedSub = null;
        }

        if (workoutActivitySub != null && !workoutActivitySub.isDisposed()) {
            workoutActivitySub.dispose();
            workoutActivitySub = null;
        }
    }

    @Override
    protected void onLocationObservableReceived(Observable<Location> locationSub) {
        super.onLocationObservableReceived(locationSub);
        // The parameter shadows the field, so the subscription is stored explicitly in
        // this.locationSub for disposal in onDestroy.
        this.locationSub = locationSub.observeOn(AndroidSchedulers.from(Looper.myLooper()))
                .subscribe(location -> {
                    if (mapViewFrag == null)
                        mapViewFrag = (MapViewFrag) getSupportFragmentManager().findFragmentById(R.id.map_view);
                    if (mapViewFrag != null)
                        mapViewFrag.drawOnMapForLatLng(location.getLatitude(), location.getLongitude());

                });
    }

    @Override
    protected void onSpeedObservableReceived(Observable<Location> speedSub) {
        super.onSpeedObservableReceived(speedSub);

        // The subscription is made only when a stream was given and currentPaceTV was bound in
        // outdoor mode; otherwise speed updates are not shown.
        if (speedSub != null && currentPaceTV != null)
            this.speedSub = speedSub.observeOn(AndroidSchedulers.from(Looper.myLooper()))
                    .subscribe(location -> {
                        // Location.getSpeed is in meters per second, which is the unit the
                        // formatter expects.
                        float speedMPS = location.getSpeed();
                        currentPaceTV.setText(UtilityMethods.speedStringForSpeedMPS(speedMPS));
                    });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void performActionOnUnreliableLocUpdate(Intent intent) {

    }

    public void setAveragePaceOnBottomSheet(double averageSpeedMPS) {
        // Zero or negative averages are ignored and leave the previous text in place.
        if (averageSpeedMPS > 0 && averagePaceTV != null) {
            // The value is rounded to four decimals before formatting: for example 2.7182818 times
            // 10000 gives 27182.818, which rounds to 27183, and dividing by 10000 gives 2.7183.
            averageSpeedMPS = Math.round(averageSpeedMPS * 10000.0) / 10000.0;
            averagePaceTV.setText(UtilityMethods.speedStringForSpeedMPS(averageSpeedMPS));
        }
    }

    public void setTrainingPaceOnMapViewBottomSheet(double speedMPS) {
        // Both the outdoor mode and a bound view are required, so calls from the workout activity
        // stream do nothing otherwise.
        if (UserPreferences.isOutdoorSelected() && trainingPaceTV != null) {
            trainingPaceTV.setText(UtilityMethods.speedStringForSpeedMPS(speedMPS));
        }
    }

    @Override
    protected void setWorkoutControllerLayoutRulesForCardio(RelativeLayout.LayoutParams layoutParams) {

        // The base start/left alignment is removed and the controller is pinned bottom-center,
        // raised by the _45sdp dimension rounded to whole pixels.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Math.round(getResources().getDimension(R.dimen._45sdp));
    }

    @Override
    protected void showIntensityDialog() {


    }
}
