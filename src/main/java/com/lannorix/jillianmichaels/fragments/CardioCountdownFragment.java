/*
 * Drives a cardio countdown screen that shows a target speed, the live GPS speed coloured against
 * that target with up and down arrows, a GPS signal icon and the workout distance. Data arrives
 * through RxJava subscriptions. Distance comes from the style sheet subject, subscribed when the
 * activity is attached. Location and speed streams are subscribed in setupLabels, which runs on
 * every resume. Each subscription is kept in a field so that disposeAllObservers can end it:
 * onPause ends all but distance, and onDestroy ends everything. Countdown values come from the
 * wrapped Execution or ExecutionSet, rounded to whole numbers.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.Intensity;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.StyleSheetObject;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.fueled.snippety.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class CardioCountdownFragment extends CountdownViewFragment {
    /**
     * Both ratios are multiplied by the target speed in setupLabels. For example, a 3.0 m/s target
     * gives a green band of 0.3 m/s and a red threshold of 0.6 m/s.
     */
    private static final double SPEED_FLUCTUATION_RATIO_TO_GO_GREEN = 0.1;
    private static final double SPEED_FLUCTUATION_RATIO_TO_GO_RED = 0.2;

    /**
     * Each subscription field is set back to null after disposal, so disposeObserver and
     * disposeAllObservers can run on it again without effect.
     */
    protected Disposable distanceSub;
    protected Disposable speedSub;
    protected Disposable debugAccuracySub;
    protected Disposable debugSpeedSub;
    protected Disposable debugDistanceSub;
    protected Disposable locationSub;

    protected TextView debugAccuracyLabel;
    protected TextView debugSpeedLabel;
    protected TextView debugDistanceLabel;
    protected TextView targetSpeedLabel;
    protected TextView speedLabel;
    protected TextView speedTitle;
    protected TextView distanceTextView;
    protected TextView exerciseNameTitle;

    protected ImageView backgroundImageView;
    protected ImageView upArrow;
    protected ImageView downArrow;
    protected ImageView gpsSignalImageView;
    protected TextView gpsTitle;

    private static final String TAG = "CardioCountdownFragment";

    /**
     * These stay at zero until setupLabels finds a chosen exercise and a target speed label. With
     * all three at zero, showSpeedUI shows green only for a speed of exactly 0; any positive speed
     * gets the accent colour and the down arrow.
     */
    private double targetSpeedInMPS;
    private double acceptableSpeedVariationForGreen;
    private double acceptableSpeedVariationForRed;

    public static CardioCountdownFragment instance(MemeObject memeObject)
    {
        // The fragment is built with the no-argument constructor, and the meme object is passed in
        // afterwards through setMemeObject, which forwards it to the superclass.
        CardioCountdownFragment exerciseCountdownFragment = new CardioCountdownFragment();
        exerciseCountdownFragment.setMemeObject(memeObject);

        return  exerciseCountdownFragment;
    }


    private void updateAccuracyLabel(Double accuracy) throws Exception {
        // Does nothing while the debug label is null, so accuracy values are simply dropped when
        // no such view is set.
        if (debugAccuracyLabel == null) return;

        String output = "Accuracy:\n" + accuracy;
        debugAccuracyLabel.setText(output);
    }

    private void onAccuracyError(Throwable error) throws Exception {
        // Error and completion are handled the same way: the subscription is disposed and the
        // field cleared so later cleanup skips it.
        disposeObserver(debugAccuracySub);
        debugAccuracySub = null;
    }

    private void onAccuracyComplete() throws Exception {
        disposeObserver(debugAccuracySub);
        debugAccuracySub = null;
    }

    private void updateDebugSpeedLabel(Double speed) throws Exception {
        if (debugSpeedLabel == null) return;

        // Uses the same unit preference and formatter as getSpeedStringForMPS, so debug and main
        // speed text match.
        String output =  "Speed:\n" + UtilityMethods.speedStringForSpeedMPS(speed,UserPreferences.UserWantsMetricUnits(), true);
        debugSpeedLabel.setText(output);
    }

    private void onDebugSpeedError(Throwable error) throws Exception {
        disposeObserver(debugSpeedSub);
        debugSpeedSub = null;
    }

    private void onDebugSpeedComplete() throws Exception {
        disposeObserver(debugSpeedSub);
        debugSpeedSub = null;
    }

    private void updateDebugDistanceLabel(Double updatedDistance) throws Exception {
        if (debugDistanceLabel == null) return;

        String output = "Distance:\n" + UtilityMethods.distanceStringForMeters(updatedDistance, UserPreferences.UserWantsMetricUnits());
        debugDistanceLabel.setText(output);
    }

    private void onDebugDistanceError(Throwable error) throws Exception {
        disposeObserver(debugDistanceSub);
        debugDistanceSub = null;
    }

    private void onDebugDistanceComplete() throws Exception {
        disposeObserver(debugDistanceSub);
        debugDistanceSub = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container because the fragment returns the view for
        // the framework to attach. speedLabel and speedTitle are used without null checks in
        // showSpeedUI and switchGPSMode, so this layout must contain both ids.
        View rootView = inflater.inflate(com.evsatec.galloway.R.layout.fragment_cardio_countdown, container, false);

        backgroundImageView = (ImageView) rootView.findViewById(com.evsatec.galloway.R.id.backgroundImageView);
        exerciseNameTitle = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.exercise_name_title);

        targetSpeedLabel = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.target_speed_label);

        distanceTextView = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.distance_label);

        speedTitle = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.speed_title);
        speedLabel = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.speed_label);
        upArrow = (ImageView) rootView.findViewById(com.evsatec.galloway.R.id.speed_up_arrow);
        downArrow = (ImageView) rootView.findViewById(com.evsatec.galloway.R.id.speed_down_arrow);
        gpsSignalImageView = (ImageView) rootView.findViewById(com.evsatec.galloway.R.id.gps_signal_image_view);
        gpsTitle = (TextView) rootView.findViewById(com.evsatec.galloway.R.id.gps_title);

        return rootView;
    }

    // Green within the green tolerance, accent colour plus a direction arrow beyond the red tolerance;
    // anything in between leaves the current state unchanged.
    private void showSpeedUI(float speedMps)
    {
        // A hidden speed label means GPS mode was switched off after a location error or
        // completion. A new reading turns the GPS views back on, which also shows the up arrow
        // until the branches below decide otherwise.
        if (speedLabel.getVisibility() == View.GONE)
        {
            switchGPSMode(true);
        }

        speedLabel.setText(getSpeedStringForMPS(speedMps));
        // Example with a 3.0 m/s target (green 0.3, red 0.6): 2.8 gives a difference of 0.2, so
        // green with both arrows hidden. 2.6 gives 0.4, which sits between the bands, so colour
        // and arrows keep their last state. 2.3 gives 0.7, so the accent colour and the up arrow.
        double diffInSpeed = Math.abs(this.targetSpeedInMPS - speedMps);

        if (diffInSpeed <= acceptableSpeedVariationForGreen)
        {
            speedLabel.setTextColor(Color.GREEN);

            if (upArrow != null)
            {
                upArrow.setVisibility(View.GONE);
            }

            if (downArrow != null)
            {
                downArrow.setVisibility(View.GONE);
            }
        }
        else if (diffInSpeed >= acceptableSpeedVariationForRed)
        {
            speedLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            // Faster than target shows the down arrow and slower shows the up arrow, each hiding
            // the other.
            if (speedMps > this.targetSpeedInMPS)
            {
                if (upArrow != null)
                {
                    upArrow.setVisibility(View.GONE);
                }

                if (downArrow != null)
                {
                    downArrow.setVisibility(View.VISIBLE);
                }
            }
            else if (speedMps < this.targetSpeedInMPS)
            {
                if (upArrow != null)
                {
                    upArrow.setVisibility(View.VISIBLE);
                }

                if (downArrow != null)
                {
                    downArrow.setVisibility(View.GONE);
                }
            }
        }
    }

    private void switchGPSMode(boolean on)
    {
        // Switching on shows only the up arrow, never the down arrow. Switching off hides both
        // arrows together with all the GPS views.
        if (on)
        {
            speedLabel.setVisibility(View.VISIBLE);
            speedTitle.setVisibility(View.VISIBLE);

            if (gpsSignalImageView != null)
                gpsSignalImageView.setVisibility(View.VISIBLE);

            if (gpsTitle != null)
                gpsTitle.setVisibility(View.VISIBLE);


            if (upArrow != null)
            {
                upArrow.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            speedLabel.setVisibility(View.GONE);
            speedTitle.setVisibility(View.GONE);

            if (gpsSignalImageView != null)
                gpsSignalImageView.setVisibility(View.GONE);

            if (gpsTitle != null)
                gpsTitle.setVisibility(View.GONE);

            if (upArrow != null)
            {
                upArrow.setVisibility(View.GONE);
            }

            if (downArrow != null)
            {
                downArrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();

        // Ends every subscription including distance, which onPause deliberately keeps alive.
        disposeAllObservers();
    }

    /**
     * Pausing ends every stream except distance. onResume rebuilds the location and speed streams
     * through setupLabels. The distance stream is only created in
     * attachWorkoutTemplateDisplayActivity, so it is kept until onDestroy.
     */
    public void onPause()
    {
        super.onPause();

        // disposeAllObservers clears every field, so the distance disposable is moved out first
        // and restored afterwards, leaving its subscription running.
        Disposable keptDistanceSub = distanceSub;
        distanceSub = null;
        disposeAllObservers();
        distanceSub = keptDistanceSub;
    }

    public void onResume()
    {
        super.onResume();

        // Each resume creates fresh location and speed subscriptions, and onPause has already
        // disposed and cleared the previous ones.
        setupLabels();
    }

    protected void _disposeDistanceObserver()
    {
        // Ends only the distance subscription and leaves the location, speed and debug streams
        // running.
        disposeObserver(distanceSub);
        distanceSub = null;
    }

    protected void attachWorkoutTemplateDisplayActivity(WorkoutTemplateDisplayActivity activity)
    {
        super.attachWorkoutTemplateDisplayActivity(activity);

        this.sActivity = activity;
        StyleSheetObject styleSheet = this.sActivity.getCurrentWorkoutTemplate();

        // Clearing everything first means re-attaching replaces the old distance subscription
        // instead of stacking a second one. It also ends any location and speed streams until
        // setupLabels runs again.
        disposeAllObservers();

        if (styleSheet != null)
        {
            // Distance values are delivered on the main looper of the host activity, so
            // getActivity() must be non-null when this runs. Null emissions are skipped.
            distanceSub = styleSheet.getDistanceMetersSubject().observeOn(AndroidSchedulers.from(getActivity().getMainLooper()))
                    .subscribe(distanceInMeters -> {
                        if (distanceInMeters != null)
                        {
                            setTextOnDistanceView(distanceInMeters);
                        }
                    });
        }
    }

    protected void disposeAllObservers() {
        // The current field values are copied into an array for disposal. All fields are then
        // nulled in one chained assignment, so calling this twice is harmless.
        Disposable[] observers = {
                locationSub,
                speedSub,
                debugAccuracySub,
                debugSpeedSub,
                debugDistanceSub,
                distanceSub
        };

        for (int i = 0; i < observers.length; i++) {
            disposeObserver(observers[i]);
        }

        locationSub = speedSub = debugAccuracySub = debugSpeedSub = debugDistanceSub = distanceSub = null;
    }

    protected void disposeObserver(Disposable observer)
    {
        // Accepts null and already-disposed subscriptions, so callers may dispose the same field
        // repeatedly.
        if (observer != null)
        {
            if (!observer.isDisposed()) {
                observer.dispose();
            }
        }
    }

    protected long getCurrentCountdownValue() {
        long timeValue = (long)0.0;
        // Any other meme object type, or none at all, yields 0. A current time of 12.5 rounds to
        // 13 via Math.round.
        if (this.memeObject != null)
        {
            if (this.memeObject instanceof Execution)
            {
                Execution execution = (Execution)this.memeObject;

                double aTime = execution.currentExerciseTime();
                timeValue = Math.round(aTime);
            }
            else if (this.memeObject instanceof ExecutionSet)
            {
                ExecutionSet executionSet = (ExecutionSet)this.memeObject;
                double aTime = executionSet.currentExerciseTime();
                timeValue = Math.round(aTime);
            }

            String message = "rest value for Execution is : " + timeValue;
        }
        return timeValue;
    }

    protected long getMaxCountdownValue()
    {
        long timeValue = (long)0.0;
        // Mirrors getCurrentCountdownValue but reads the total exercise time, so it returns the
        // countdown's full length instead of the remaining value.
        if (this.memeObject != null)
        {
            if (this.memeObject instanceof Execution)
            {
                Execution execution = (Execution)this.memeObject;

                double aTime = execution.totalExerciseTime();
                timeValue = Math.round(aTime);
            }
            else if (this.memeObject instanceof ExecutionSet)
            {
                ExecutionSet executionSet = (ExecutionSet)this.memeObject;
                double aTime = executionSet.totalExerciseTime();
                timeValue = Math.round(aTime);
            }
            String message = "rest value for Execution is : " + timeValue;
        }
        return timeValue;
    }

    protected void onCountDownTimerFinished() {

    }

    protected void setMemeObject(MemeObject memeObject)
    {
        super.setMemeObject(memeObject);
    }

    protected void setTextOnDistanceView(double distanceInMeters)
    {
        // An empty formatted string leaves the previous distance text in place, and a null view is
        // skipped.
        String distance = "Current distance: " + distanceInMeters;
        String msg = UtilityMethods.distanceStringForMeters(distanceInMeters, UserPreferences.UserWantsMetricUnits());

        if (!TextUtils.isEmpty(msg))
        {
            if (this.distanceTextView != null)
                this.distanceTextView.setText(msg);
        }
    }

    protected void setupLabels()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes the background at a quarter of its width and height, which
        // is one sixteenth of the pixels. The image is decoded again on each resume.
        options.inSampleSize = 4;

        if (backgroundImageView != null)
        {
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), com.evsatec.galloway.R.drawable.cardio_bgnd, options);

            backgroundImageView.setImageBitmap(backgroundBitmap);
        }

        // All label and stream setup happens only for an ExecutionSet. Any other meme object gets
        // just the background image.
        if (this.memeObject != null && this.memeObject instanceof ExecutionSet)
        {
            ExecutionSet set = (ExecutionSet)this.memeObject;
            // Assumes the set's execution has a workout activity and that the activity has a
            // workout segment; both are dereferenced without checks.
            WorkoutActivity workoutActivity = set.execution.workout_activity;

            if (workoutActivity.chosenExercise() != null)
            {
                // The intensity comes from the activity's execution, not from the set. The target
                // speed and tolerances are updated only when the target label exists, otherwise
                // they keep their previous values.
                Intensity intensity = workoutActivity.getExecution().chosenIntensity();

                if (this.targetSpeedLabel != null)
                {
                    this.targetSpeedInMPS = intensity.speedInMPS();

                    String targetSpeedMsg = getSpeedStringForMPS(this.targetSpeedInMPS);

                    this.targetSpeedLabel.setText(targetSpeedMsg);

                    this.acceptableSpeedVariationForGreen = (this.targetSpeedInMPS * SPEED_FLUCTUATION_RATIO_TO_GO_GREEN);
                    this.acceptableSpeedVariationForRed = (this.targetSpeedInMPS * SPEED_FLUCTUATION_RATIO_TO_GO_RED);
                }

                if (exerciseNameTitle != null)
                    exerciseNameTitle.setText(workoutActivity.exerciseTitle());
            }

            WorkoutTemplate workoutTemplate = workoutActivity.workout_segment.workout_template;

            if (workoutTemplate != null && distanceTextView != null)
            {
                // Fills in the template's current distance straight away instead of waiting for
                // the distance stream's next emission.
                setTextOnDistanceView(workoutTemplate.currentDistanceInMeters());
            }


            if (workoutActivity.getLocationUpdateObservable() != null)
            {
                // The GPS views are shown as soon as the location stream is subscribed. An error
                // shows a toast with the error message, and both error and completion hide the GPS
                // views and clear the field.
                switchGPSMode(true);

                locationSub = workoutActivity.getLocationUpdateObservable().subscribe(location -> {
                    String msg = "Longitude: " + location.getLongitude();
                    String msg2 = "Latitude: " + location.getLatitude();
                }, error -> {
                    Toast.makeText(getActivity().getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();

                    switchGPSMode(false);

                    disposeObserver(locationSub);
                    locationSub = null;
                }, () -> {
                    switchGPSMode(false);

                    disposeObserver(locationSub);
                    locationSub = null;
                });
            }

            // The speed stream is available only when the host set in
            // attachWorkoutTemplateDisplayActivity is a WorkoutViewActivity with a non-null speed
            // subject.
            if (sActivity != null && sActivity instanceof WorkoutViewActivity)
            {
                WorkoutViewActivity workoutViewActivity = (WorkoutViewActivity)sActivity;

                if (workoutViewActivity.getSpeedSubject() != null)
                {
                    speedSub = getSpeedSub(workoutViewActivity);
                }
            }
        }
    }

    protected String getSpeedStringForMPS(double speedMPS)
    {
        return UtilityMethods.speedStringForSpeedMPS(speedMPS,UserPreferences.UserWantsMetricUnits(), true);
    }

    protected Disposable getSpeedSub(WorkoutViewActivity workoutViewActivity)
    {
        // The speed subject emits Location objects, not plain numbers, and no scheduler is applied
        // here, so the view updates run on whichever thread the subject emits on.
        return workoutViewActivity.getSpeedSubject().subscribe(location -> {
            float acc = location.getAccuracy();

            // Signal strength icon level from the fix accuracy in meters
            if (gpsSignalImageView != null)
            {
                // Accuracy is in metres. For example, 30 m gives level 2, and exactly 100 m fails
                // every test and gives level 0.
                if (acc < 25.0)
                {
                    gpsSignalImageView.setImageLevel(3);
                }
                else if (acc < 50.0)
                {
                    gpsSignalImageView.setImageLevel(2);
                }
                else if (acc < 100.0)
                {
                    gpsSignalImageView.setImageLevel(1);
                }
                else
                {
                    gpsSignalImageView.setImageLevel(0);
                }
            }

            // The fix's speed is passed to showSpeedUI, which compares it against the target set
            // in setupLabels.
            showSpeedUI(location.getSpeed());
        }, error -> {
            // On error the message is shown as a toast and printed. Both error and completion then
            // dispose and clear the field, so onPause has nothing left to end for this stream.
            Toast.makeText(workoutViewActivity.getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            error.printStackTrace();

            disposeObserver(speedSub);
            speedSub = null;
        }, () -> {
            disposeObserver(speedSub);
            speedSub = null;
        });
    }
}
