/*
 * Shows a cardio countdown that layers a run/walk interval timer over the inherited workout
 * countdown. The displayed Execution or ExecutionSet decides whether the main readout shows
 * remaining time or remaining distance. onViewCreated binds the views, subscribes to the set's
 * cardio ratio status subject and draws the first readout, image and ratio label. Each ratio
 * switch event restarts a second CountDownTimer sized to the run or walk interval, and that timer
 * drives circularProgressView. The audio queue's playback states pause, resume or end both timers,
 * and ratioTimeRemaining lets a PLAYING state continue the interval timer where it stopped.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.ExerciseCategory;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.customviews.CustomChronometer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

public class GW_CardioCountdownFragment extends CardioCountdownFragment {

    private static final String TAG = "GW_CardioCountdownFragment";

    private TextView runWalkRunRatioText;
    /**
     * Non-null only while an interval countdown is running; resumeRunWalkRatioTimerCountdown
     * builds a new timer only when this is null, and onTimerTick uses it to decide whether the
     * parent handles the tick.
     */
    private CountDownTimer runWalkRatioTimer;
    /**
     * Last millisUntilFinished reported by the interval timer, in milliseconds; it is cleared on
     * every ratio switch so a later PLAYING state cannot resume a finished interval.
     */
    private Long ratioTimeRemaining;
    private CustomChronometer chronometer;
    private Disposable cardioRatioCurrentStatusSub;
    private ImageView runWalkImage;
    private TextView minutesLabel;
    private TextView avgPacelabel;
    private LinearLayout avgPaceContainer;

    /**
     * Performs the necessary formatting to return a chronometer text for cardio workouts.
     *
     * @return the formatted string
     */
    private String getTextForChronoMeter() {
        String textForChronometer = UtilityMethods.timeDisplayForSeconds(totalTimeSecs, false);
        boolean usesDistance = memeObject instanceof ExecutionSet ? ((ExecutionSet) memeObject).uses_distance() : memeObject instanceof Execution && ((Execution) memeObject).currentExecutionSet().uses_distance();
        if (usesDistance) {
            double maxDistanceValue = getMaxDistanceValue();
            if (maxDistanceValue > 0.0)
                textForChronometer = UtilityMethods.distanceStringForMeters(maxDistanceValue, UserPreferences.UserWantsMetricUnits());
        }
        return textForChronometer;
    }

    private double getMaxDistanceValue() {
        // Returns 0.0 when memeObject is null or of another type; callers treat 0 as "not
        // distance-based", and onViewCreated then shows time instead.
        double max = 0.0;

        if (memeObject != null) {
            if (memeObject instanceof Execution) {
                Execution execution = (Execution) memeObject;
                // Rounded to whole meters, so 1609.4 becomes 1609.0.
                max = (double) Math.round(execution.totalDistanceInMeters());
            } else if (memeObject instanceof ExecutionSet) {
                ExecutionSet set = (ExecutionSet) memeObject;
                max = (double) Math.round(set.totalDistanceInMeters());
            }
        }

        return max;
    }

    /**
     * Initializes the correct image for cardio exercises that require run intervals.
     */
    private void initRunWalkImg() {
        // Retrieve the exercise from which to retrieve the set's exercise category
        Exercise ex = null;
        if (memeObject instanceof ExecutionSet) {
            ex = ((ExecutionSet) memeObject).execution.chosenExercise();
        } else if (memeObject instanceof Execution) {
            ex = ((Execution) memeObject).chosenExercise();
        }

        if (ex != null) {
            // The category's name may not be loaded yet, so an empty name triggers a refresh from
            // the DAO before the name picks the image.
            ExerciseCategory exCat = ex.getExercise_category();

            if (exCat != null) {
                if (TextUtils.isEmpty(exCat.name)) {
                    ActiveRecordParentObject.getStaticDao(ExerciseCategory.class).refresh(exCat);
                }

                // If the category itself is null, the image's visibility is left as it is.
                updateRunWalkImgForExerciseType(exCat.name);
            }

        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout.
            runWalkImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initializes the runwalk ratio label.
     */
    private void initRunWalkRatioLabel() {

        // Called on every timer tick, so the label follows the current ratio: the exercise
        // interval first, then the rest interval, joined by a slash.
        CardioRatio ratio = CardioRatio.currentRatio();
        String runInterval = UtilityMethods.timeDisplayForSeconds(ratio.exercise_interval, false, true);
        String walkInterval = UtilityMethods.timeDisplayForSeconds(ratio.rest_interval, false, true);

        runWalkRunRatioText.setText(String.format("%s/%s", runInterval, walkInterval));
    }

    public static GW_CardioCountdownFragment instance(MemeObject memeObject) {
        // memeObject must be set here, before the view is created, because onViewCreated reads it
        // to subscribe and to build the first readout.
        GW_CardioCountdownFragment fragment = new GW_CardioCountdownFragment();
        fragment.setMemeObject(memeObject);
        return fragment;
    }

    /**
     * Pauses the runwalkratio countdown;
     */
    private void pauseRunWalkRatioTimerCountdown() {
        if (runWalkRatioTimer != null) {
            runWalkRatioTimer.cancel();
            // Clearing the reference is what lets resumeRunWalkRatioTimerCountdown build a fresh
            // timer afterwards.
            runWalkRatioTimer = null;
        }
    }

    /**
     * Handles the events received when the ExecutionSet reports a broadcast that there is a CardioRatio Switch
     *
     * @param params the event values, keyed by the ordinal of a CardioRatioKeys entry
     */
    private void receivedCardioRatioSwitchEvent(Map<Integer, Object> params) {

        if (params == null) {
            return;
        }

        int rest_interval = CardioRatio.currentRatio().rest_interval;
        int exercise_interval = CardioRatio.currentRatio().exercise_interval;
        // A missing IS_REST_INTERVAL entry counts as a run interval.
        boolean isRestTime = params.get(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal()) != null ? (boolean) params.get(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal()) : false;

        int switchCount;

        if (params.get(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal()) != null) {
            String exerciseTypeName = (String) params.get(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal());
            updateRunWalkImgForExerciseType(exerciseTypeName);
        }

        // Interval lengths are in seconds and the timer works in milliseconds: a 30-second rest
        // gives switchCount 30000, which also becomes the progress maximum; an interval of 0 gives
        // no timer, since resume requires a positive start.
        if (isRestTime) {
            switchCount = rest_interval * 1000;
        } else {
            switchCount = exercise_interval * 1000;
        }


        setAveragePace();

        // The progress circle is reset to an empty arc sized to the new interval before the
        // interval timer restarts.
        circularProgressView.setMax(switchCount);
        circularProgressView.setProgress(0.0f);

        // Remove the current runwalkratio timer
        pauseRunWalkRatioTimerCountdown();
        runWalkRatioTimer = null;
        // Dropping the saved remainder makes the new interval start from its full length rather
        // than from the previous interval's leftover time.
        ratioTimeRemaining = null;
        resumeRunWalkRatioTimerCountdown(switchCount);

        //check/ set the new pace if present
        if (params.get(CardioRatio.CardioRatioKeys.TRAINING_PACE_ON_CARDIO_RATIO_SWITCH.ordinal()) != null) {
            // A new training pace updates the target label, the map bottom sheet when the host is
            // a GW_WorkoutViewActivity, and, indoors only, the live speed label too, since indoors
            // there is no speed feed.
            double trainingPace = (double) params.get(CardioRatio.CardioRatioKeys.TRAINING_PACE_ON_CARDIO_RATIO_SWITCH.ordinal());
            String textForSpeedLabel = getSpeedStringForMPS(trainingPace);
            targetSpeedLabel.setText(textForSpeedLabel);
            if (sActivity instanceof GW_WorkoutViewActivity) {
                ((GW_WorkoutViewActivity) sActivity).setTrainingPaceOnMapViewBottomSheet(trainingPace);
            }
            if (!UserPreferences.isOutdoorSelected()) {
                speedLabel.setText(textForSpeedLabel);
            }
        }
    }

    /**
     * Restarts the cardio ratio countdown
     *
     * @param startingTime the time with which to resume the timer. If recovering a suspended timer,
     *                     then the last known milliseconds until finished should be sent in for the timer.
     */
    private void resumeRunWalkRatioTimerCountdown(long startingTime) {
        // The null check stops repeated calls from stacking several timers on the same progress
        // view.
        if (startingTime > 0 && runWalkRatioTimer == null) {
            // Ticks every 10 ms so the progress arc moves smoothly.
            runWalkRatioTimer = new CountDownTimer(startingTime, 10) {

                public void onFinish() {
                    // On finish the arc is drawn full, and the reference is cleared so the next
                    // switch or resume can start a new timer.
                    circularProgressView.setProgress(circularProgressView.getMax());
                    if (runWalkRatioTimer != null) {
                        runWalkRatioTimer = null;
                    }
                }

                public void onTick(long millisUntilFinished) {

                    ratioTimeRemaining = millisUntilFinished;

                    if (circularProgressView != null) {
                        // Progress is elapsed time: with a maximum of 30000 and 12000 ms left,
                        // progress is 18000.
                        circularProgressView.setProgress(circularProgressView.getMax() - millisUntilFinished);
                    }

                }
            };
            runWalkRatioTimer.start();

        }

    }

    private void setAveragePace() {
        double averagePace = 0.0;
        if (memeObject instanceof ExecutionSet) {
            ExecutionSet set = (ExecutionSet) memeObject;
            averagePace = set.getAveragePace();

        } else if (memeObject instanceof Execution) {
            Execution execution = (Execution) memeObject;
            averagePace = execution.getAveragePace();
        }

        boolean isOutdoor = UserPreferences.isOutdoorSelected();
        // Outdoors the pace goes to the map bottom sheet and the in-fragment container is hidden;
        // if the host is not a GW_WorkoutViewActivity, the label is still filled but stays hidden.
        if (isOutdoor && sActivity instanceof GW_WorkoutViewActivity) {
            ((GW_WorkoutViewActivity) sActivity).setAveragePaceOnBottomSheet(averagePace);
        } else {
            // Rounded to four decimals before formatting, so 2.68224 m/s becomes 2.6822.
            averagePace = Math.round(averagePace * 10000.0) / 10000.0;
            String textForAvgPaceLabel = UtilityMethods.speedStringForSpeedMPS(averagePace);
            avgPacelabel.setText(textForAvgPaceLabel);
        }
        avgPaceContainer.setVisibility(isOutdoor ? View.GONE : View.VISIBLE);
    }

    /**
     * sets the display text for the chronometer, depending on the user's measurements and the mCountdown's units
     *
     * @param seconds the value to display: seconds for timed sets, meters for distance-based sets
     */
    private void setChronoMeterText(double seconds) {

        boolean isMetric = UserPreferences.UserWantsMetricUnits();
        boolean usesDistance = usesDistance();
        String mText;

        if (usesDistance) {
            if (seconds > 0) {

                double maximumRestTime = getMaxDistanceValue();
                // A value below the set's total is treated as distance covered and turned into
                // distance left; otherwise the value itself is shown. For example, a total of 5000
                // m with 1200 covered shows 3800 m, which is 3.80 in metric.
                double distanceRemaining = seconds < maximumRestTime ? (maximumRestTime - seconds) : seconds;

                if (isMetric) {
                    // Meters become kilometers or miles and are printed with two decimals,
                    // matching the km/mi label set below.
                    distanceRemaining = distanceRemaining / 1000;
                } else {
                    distanceRemaining = UtilityMethods.metersToMiles(distanceRemaining);
                }


                mText = String.format("%.2f", distanceRemaining);
                chronometer.setText(mText);
            } else {
                // Zero or negative values show a placeholder instead of a number.
                chronometer.setText("--:--");
            }

            mText = isMetric ? "km" : "mi";
            minutesLabel.setText(mText);

        } else {

            if (seconds > 0) {
                if (sActivity == null) {
                    // Without a host activity the method returns early, leaving both the readout
                    // and the units label unchanged.
                    return;
                }
                WorkoutTemplate currentWorkoutTemplate = sActivity.getCurrentWorkoutTemplate();
                // For a routine named Quickstart, matched ignoring case, the readout shows elapsed
                // rather than remaining time: a total of 1800 s with 1234.5 s left shows
                // ceil(565.5) = 566 s.
                if (currentWorkoutTemplate != null && currentWorkoutTemplate.getRoutine() != null
                        && currentWorkoutTemplate.getRoutine().name.equalsIgnoreCase("Quickstart")) {
                    seconds = Math.ceil(currentWorkoutTemplate.totalExerciseTime() - seconds);
                } else {
                    // Rounded up, so 12.3 s left shows as 13 s and the readout reaches zero only
                    // when time is actually out.
                    seconds = Math.ceil(seconds);
                }

                mText = UtilityMethods.timeDisplayForSeconds(seconds, false, true);
                chronometer.setText(mText);
            } else {
                chronometer.setText("--:--");
            }

            mText = "mins";
            minutesLabel.setText(mText);
        }

    }

    private void subscribeToCardioRatioStatusSubject(ExecutionSet set) {

        // Any earlier subscription is disposed first, so only one set feeds ratio switch events at
        // a time; a set without a subject leaves none.
        disposeObserver(cardioRatioCurrentStatusSub);
        cardioRatioCurrentStatusSub = null;

        if (set.getCardioRatioStatusSubject() != null) {
            cardioRatioCurrentStatusSub = set.getCardioRatioStatusSubject().subscribe(this::receivedCardioRatioSwitchEvent);
        }

    }

    /**
     * Terminates the runwalkRatio Timer countdown. This should be called in the termination of
     * the fragment.
     */
    private void terminateRunWalkRatioTimerCountdown() {
        // Cancels the interval timer, then draws the arc full, so an ended fragment shows a
        // completed interval.
        pauseRunWalkRatioTimerCountdown();

        if (circularProgressView != null) {
            circularProgressView.setProgress(circularProgressView.getMax());
        }

        if (runWalkRatioTimer != null) {
            runWalkRatioTimer = null;
        }

    }

    private void updateRunWalkImgForExerciseType(String set_exercise_type_name) {
        if (!TextUtils.isEmpty(set_exercise_type_name)) {
            runWalkImage.setVisibility(View.VISIBLE);
            // Only these two category names, matched ignoring case, show an image; any other name
            // or an empty one hides it.
            if (set_exercise_type_name.equalsIgnoreCase("Galloway - Run")) {
                runWalkImage.setImageResource(R.drawable.ic_running_man);
            } else if (set_exercise_type_name.equalsIgnoreCase("Galloway - Walk")) {
                runWalkImage.setImageResource(R.drawable.ic_walking_man);
            } else {
                runWalkImage.setVisibility(View.INVISIBLE);
            }
        } else {
            runWalkImage.setVisibility(View.INVISIBLE);
        }
    }

    private boolean usesDistance() {
        if (memeObject instanceof ExecutionSet) {
            ExecutionSet set = (ExecutionSet) memeObject;
            return set.uses_distance();
        } else if (memeObject instanceof Execution) {
            Execution exec = (Execution) memeObject;
            // For an Execution, only its current set decides whether the readout is
            // distance-based.
            ExecutionSet set = exec.currentExecutionSet();
            return set.uses_distance();
        }
        return false;
    }

    // Overriden methods
    // --------------------------------------------------------------------//

    @Override
    protected void attachWorkoutTemplateDisplayActivity(WorkoutTemplateDisplayActivity mActivity) {

        // The previous playback subscription is disposed, so attaching again never leaves two
        // listeners driving the timers.
        if (playbackStateSubscription != null) {
            if (!playbackStateSubscription.isDisposed()) {
                playbackStateSubscription.dispose();
            }
            playbackStateSubscription = null;
        }

        AudioQueue queue = mActivity.getAudioQueue();

        // Events are observed on the main looper because the handlers touch views and create
        // CountDownTimers; getActivity() must be non-null at attach time.
        playbackStateSubscription = queue.playbackStatePublishSubject
                .observeOn(AndroidSchedulers.from(getActivity().getMainLooper()))
                .subscribe((Consumer<AudioQueue.MediaPlaybackState>) state -> {
                    switch (state) {
                        case PLAYING:
                            // resumeCountdown may itself start an interval timer from the main
                            // remaining time, so when a saved interval remainder exists, that
                            // timer is dropped and rebuilt from ratioTimeRemaining instead.
                            resumeCountdown(remainingTimeMilliseconds);
                            if (ratioTimeRemaining != null) {
                                pauseRunWalkRatioTimerCountdown();
                                resumeRunWalkRatioTimerCountdown(ratioTimeRemaining);
                            }
                            break;
                        case PAUSED:
                            pauseCountdown();
                            break;
                        case STOPPED:
                            terminateCountdown();
                            break;
                    }
                });

    }

    @Override
    protected String getSpeedStringForMPS(double speedMPS) {
        return UtilityMethods.speedStringForSpeedMPS(speedMPS);
    }

    @Override
    protected Disposable getSpeedSub(WorkoutViewActivity activity) {
        // Indoors no speed subscription is made; setupLabels instead copies the target speed into
        // the speed label.
        return !UserPreferences.isOutdoorSelected() ? null : super.getSpeedSub(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gw_fragment_cardio_countdown, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ratio subscription is disposed so switch events no longer reach this fragment's
        // views, and then the interval timer is ended.
        disposeObserver(cardioRatioCurrentStatusSub);
        cardioRatioCurrentStatusSub = null;

        terminateRunWalkRatioTimerCountdown();
    }

    @Override
    protected void onTimerTick(long remainingTimeMilliseconds) {

        // While an interval timer runs, only the main remaining time is stored, and the PLAYING
        // handler later passes it to resumeCountdown; the parent's tick handling runs only when no
        // interval timer is active.
        if (runWalkRatioTimer != null) {
            this.remainingTimeMilliseconds = remainingTimeMilliseconds;
        } else {
            super.onTimerTick(remainingTimeMilliseconds);
        }

        // Distance-based sets get their readout from setTextOnDistanceView instead of the clock.
        if (!usesDistance()) {
            setChronoMeterText(((double) remainingTimeMilliseconds) / 1000);
        }
        initRunWalkRatioLabel();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        runWalkRunRatioText = (TextView) view.findViewById(R.id.runWalkRunRatioText);
        chronometer = (CustomChronometer) view.findViewById(R.id.chronometer);
        // Views must be bound before subscribing, because switch events write to the image, labels
        // and progress view.
        targetSpeedLabel = view.findViewById(R.id.target_speed_label);
        runWalkImage = view.findViewById(R.id.running_man);
        minutesLabel = (TextView) view.findViewById(R.id.minutes);
        avgPacelabel = (TextView) view.findViewById(R.id.avg_pace_label);
        avgPaceContainer = (LinearLayout) view.findViewById(R.id.average_pace_info_container);

        if (memeObject instanceof ExecutionSet) {
            subscribeToCardioRatioStatusSubject((ExecutionSet) memeObject);
        } else if (memeObject instanceof Execution) {
            Execution execution = (Execution) memeObject;
            subscribeToCardioRatioStatusSubject(execution.currentExecutionSet());
        }
        speedTitle = (TextView) view.findViewById(R.id.speed_title);
        speedLabel = view.findViewById(R.id.speed_label);
        upArrow = view.findViewById(R.id.speed_up_arrow);
        downArrow = view.findViewById(R.id.speed_down_arrow);
        gpsSignalImageView = view.findViewById(R.id.gps_signal_image_view);
        // Whole seconds of the parent's maximum countdown value, which the time readout starts
        // from.
        totalTimeSecs = Math.round(getMaxCountdownValue());

        double maxDistanceValue = getMaxDistanceValue();

        // A positive distance total wins, so distance sets start at their full distance and timed
        // sets at their full time.
        setChronoMeterText(maxDistanceValue > 0.0 ? maxDistanceValue : totalTimeSecs);
        initRunWalkImg();
        initRunWalkRatioLabel();
    }

    @Override
    public void pauseCountdown() {
        // Every pause also stops the interval timer, so both countdowns stay in step.
        super.pauseCountdown();

        pauseRunWalkRatioTimerCountdown();
    }

    @Override
    public void resumeCountdown(long startingTime) {
        super.resumeCountdown(startingTime);
        // Also starts the interval timer from the same starting time when none is running.
        resumeRunWalkRatioTimerCountdown(startingTime);
    }

    @Override
    protected void setTextOnDistanceView(double newDuration) {
        super.setTextOnDistanceView(newDuration);

        if (usesDistance()) {
            // The new value is read in meters; see setChronoMeterText for how it becomes distance
            // left.
            setChronoMeterText(newDuration);
            initRunWalkRatioLabel();
        }
    }

    @Override
    protected void setupLabels() {
        super.setupLabels();
        if (!UserPreferences.isOutdoorSelected()) {
            speedLabel.setText(targetSpeedLabel.getText());
        }
    }

    @Override
    public void terminateCountdown() {
        super.terminateCountdown();

        terminateRunWalkRatioTimerCountdown();
    }
}
