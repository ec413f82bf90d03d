/*
 * Counts down a timed set while alternating between exercise and rest intervals whose lengths come
 * from CardioRatio.currentRatio(). countingStart sets currentInterval and publishes the category
 * status, then defers to the superclass. Each countDone call subtracts the elapsed seconds from
 * currentInterval; when it runs out with set time left, switchCardioMode flips isResting, extends
 * the interval, vibrates, logs a snapshot, publishes status, queues an introduction clip and
 * restarts counting through countStart. A rest_interval of zero or less disables switching, so one
 * interval spans all remaining set time. Each entry point returns early when the parent
 * ExecutionSet or its workoutQueue is absent.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GallowayTimedCounting extends TimedCounting {

    private final static String TAG = GallowayTimedCounting.class.getSimpleName();

    /**
     * True while in the rest interval; every status map publishes it, and paceSpeedMPH and resume
     * use it to choose which intensity applies.
     */
    private boolean isResting;

    /**
     * Seconds left in the current interval; it may go below zero between counts, and that
     * overshoot carries into the next interval because switches add to it.
     */
    private double currentInterval; // The current walk or run interval.

    public GallowayTimedCounting() {
        super();

        // Encouragement is halted from the start, and switchCardioMode halts it again on every
        // switch.
        haltEncouragement();

        // A PublishSubject, so subscribers only receive status maps published after they
        // subscribe.
        cardioRatioStatusSubject = PublishSubject.create();
    }

    /**
     * Records the intensity, its calories per second and the GPS flag on the parent's completed
     * set; with a null intensity only the GPS entry is recorded.
     */
    private void logGallowayIntensitySnapshot(Intensity i) {

        if (_parent == null) {
            return;
        }
        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null) {
            return;
        }

        // Each snapshot type maps to a single-entry map keyed by that same type.
        Map<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> valueMap = new HashMap<>(4);
        if (i != null) {
            valueMap.put(Snapshot.SnapshotType.Intensity, Collections.singletonMap(Snapshot.SnapshotType.Intensity, i));
            valueMap.put(Snapshot.SnapshotType.Calorie, Collections.singletonMap(Snapshot.SnapshotType.Calorie, i.caloriesPerSecond()));
        }
        valueMap.put(Snapshot.SnapshotType.GPS, Collections.singletonMap(Snapshot.SnapshotType.GPS, usingGPS()));

        CompletedSet completedSet = p.completedSet;
        if (completedSet != null) {
            completedSet.createSnapshotForSet(completedSet, valueMap);
        }
    }


    private void playCardioRatioClip() {
        if(_parent == null) {
            return;
        }
        ExecutionSet p = _parent.get();
        if(p == null ||p.workoutQueue == null) {
            return;
        }
        // Looks up a duration clip for the current interval's seconds and queues it immediately,
        // with no completion block.
        MemeObject count = Duration.GetDurationForTimeInSeconds(currentInterval);

        if (count != null) {

            Meme m = count.getRandomMeme();
            if (m != null) {

                AudioQueue.CompletedBlock completed = null;
                p.workoutQueue.queueMeme(m, 0.0, completed);
            }
        }
    }

    private boolean switchCardioModeDone() {

        // Restarts the count cycle after a mode switch; its result is returned by
        // switchCardioMode.
        return countStart();

    } //switchCardioModeDone

    /**
     * Applies a change of delta seconds to the running interval and re-evaluates at once through
     * countDone.
     */
    protected void cardioRatioChanged(int delta) {

        if (_parent == null) {
            return;
        }
        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null ) {
            return;
        }

        CardioRatio ratio = CardioRatio.currentRatio();


        if (ratio.rest_interval <= 0) {

            // Without a rest interval the interval is reset to all remaining set time, and a set
            // caught resting is switched back to exercise.
            currentInterval = p.timeRemaining();

            if (isResting) {
                switchCardioMode();
                return;
            }
        } else {

            // The change is capped at the full length of the current interval type; e.g.
            // exercise_interval 60, currentInterval 55, delta 10 gives 65, clamped to 60.
            currentInterval += delta;
            int intervalLimit = isResting ? ratio.rest_interval : ratio.exercise_interval;
            if (currentInterval > intervalLimit) {
                currentInterval = intervalLimit;
            }
        }

        countDone();
    }



    @Override
    public void clearWorkoutData() {
        // Resets to the start of an exercise interval before the superclass clears its own data.
        isResting = false;
        CardioRatio ratio = CardioRatio.currentRatio();
        currentInterval = ratio.exercise_interval;
        super.clearWorkoutData();
    }

    // Checks whether we've completed our run or walk interval, and switches.

    @Override
    boolean countDone() {

        if (_parent == null) {
            return false;
        }

        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null ) {
            return false;
        }

        // Refreshes secondsSinceLastCountFired, which drives every decrement below.
        updateTimeSinceLastCount();

        if (BuildConfig.HURRYUP)
        {
            // In HURRYUP builds time jumps straight to the next scheduled count, and the offset
            // advances by the same span in milliseconds.
            secondsSinceLastCountFired =  timeUntilNextScheduledCount();
            _timeOffsetMillis = (long) (_timeOffsetMillis + secondsSinceLastCountFired * 1000.0);
        }

        if (!usingGPS()) {
            // update simulated telemetry
            currentDistanceInMeters += distanceInMetersSinceLastEvent();
            distanceSubject.onNext(currentDistanceInMeters());
        }

        currentInterval -= secondsSinceLastCountFired;
        double secondsRemaining = getTimeRemaining();

        CardioRatio ratio = CardioRatio.currentRatio();
        // Only a finished interval with set time remaining switches modes; without a rest interval
        // the exercise interval restarts instead.
        if (secondsRemaining > 0 && currentInterval <= 0) {
            if (ratio.rest_interval > 0) {
                return switchCardioMode();
            } else {
                currentInterval = ratio.exercise_interval;
            }
        }

        MemeObject count = null;
        int intSecondsRemaining = (int) secondsRemaining;
        // Announces the remaining time on whole minutes and at 30 seconds, after truncation; e.g.
        // 60.7 truncates to 60 and is announced, 90.4 truncates to 90 and is not.
        if (intSecondsRemaining % 60 == 0 || intSecondsRemaining == 30) {

            count = Count.getCountForValue((long) secondsRemaining, "time");
        }

        AudioQueue.CompletedBlock eventBlock;
        // The next step depends on state: keep counting, move to the second side of a unilateral
        // exercise, or finish the set.
        if (secondsRemaining > 0) {
            eventBlock = item -> {
                return countStart();
            };

            timeCountingSubject.onNext(secondsSinceLastCountFired);

        } else if (unilateral && !firstSideFinished) {

            eventBlock = item -> {
                return unilateralTransitionStart();
            };

        } else {
            return countingDone();
        }
        Meme m = null;
        if (count != null) {
            m = count.getRandomMeme();
        }

        // In normal builds the clip plays on its own and the next step runs at once; in HURRYUP
        // builds the next step is chained to the clip's completion.
        if (!BuildConfig.HURRYUP) {
            if (m != null) {
                if (p.workoutQueue.isStopped()) {
                    Log.e(TAG, "Queue stopped meme???");
                }
                p.workoutQueue.queueMeme(m, 0.0, audioQueueItem -> {
                    return true; }); // let it run

            }

            return eventBlock.completed(null);
        } else {
            if (m != null) {

                if (p.workoutQueue.isStopped()) {
                    Log.e(TAG, "Queue stopped meme???");
                }
                p.workoutQueue.queueMeme(m, 0.0, eventBlock);

                return true;
            }
        }

        // Reached in HURRYUP builds when there is no clip, so the next step runs immediately.
        return eventBlock.completed(null);
    }

    @Override
    public boolean countingStart() {

        if (_parent == null) {
            return false;
        }

        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null) {
            return false;
        }

        CardioRatio ratio = CardioRatio.currentRatio();

        Exercise       exerciseForRatio;
        // With no rest interval the whole remaining time becomes one interval and the category
        // status is taken from the rest exercise.
        if (ratio.rest_interval <= 0) {
            currentInterval = p.timeRemaining();
            exerciseForRatio = GallowayPreferences.restExerciseForCurrentExercise(p.execution.chosenExercise());
        } else {
            currentInterval = ratio.exercise_interval;
            exerciseForRatio = p.execution.chosenExercise();
        }
        isResting = false;

        /* Send notification that our cardio ratio very likely changed. */

        if (exerciseForRatio != null) {
            ExerciseCategory category = exerciseForRatio.getExercise_category();

            if (category != null) {

                // An empty category name is reloaded from the database so the published status
                // carries the name.
                if (TextUtils.isEmpty(category.name))
                {
                    ActiveRecordParentObject.getStaticDao(ExerciseCategory.class).refresh(category);

                }

                // Status maps are keyed by CardioRatioKeys ordinals; this one always reports
                // exercise mode, since isResting was just reset.
                Map<Integer, Object> map = new HashMap<>();
                map.put(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal(), isResting);
                map.put(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal(), category.name);
                cardioRatioStatusSubject.onNext(map);
            }
        }

        return super.countingStart();
    }

    @Override
    public double paceSpeedMPH() {

        if (_parent == null) {
            return 0.0;
        }

        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null) {
            return 0.0;
        }

        // Exercising uses the chosen intensity's speed; resting uses the rest exercise's intensity
        // at index walkIntensity() + 4.
        if (!isResting) {
            return UtilityMethods.metersPerSecondToMPH(p.execution.chosenIntensity().speedInMPS());
        }
        Exercise e = GallowayPreferences.restExerciseForCurrentExercise(p.execution.chosenExercise());

        Intensity defaultIntensity = e.getIntensities().get(
                GallowayPreferences.walkIntensity() +
                        4); // Walk Intensity

        return UtilityMethods.metersPerSecondToMPH(defaultIntensity.speedInMPS());
    }

    @Override
    public void resume() {

        if (_parent == null) {
            return;
        }

        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null) {
            return;
        }

        Intensity rawIntensity = null;

        // While resting, the snapshot uses the last intensity in the rest exercise's list; an
        // empty or null list leaves only the GPS entry in the snapshot.
        if (this.isResting) {

            Exercise restExercise = GallowayPreferences.restExerciseForCurrentExercise(p.execution.chosenExercise());
            List<Intensity> intensities = restExercise.getIntensities();
            if (intensities != null && intensities.size() > 0) {
                int intensitiesCount = intensities.size();
                rawIntensity = intensities.get(intensitiesCount - 1);
            }
        } else {

            rawIntensity = _parent.get().execution.chosenIntensity();
        }

        logGallowayIntensitySnapshot(rawIntensity);

        super.resume();
    }


    public boolean switchCardioMode() {
        haltEncouragement();

        if (_parent == null) {
            return false;
        }
        ExecutionSet p = _parent.get();
        if (p == null || p.workoutQueue == null) {
            return false;
        }
        /* Vibrate the phone to indicate a switch walk/run mode. */

        Vibrator v = (Vibrator)DBObject.sContext.getSystemService(Context.VIBRATOR_SERVICE);

        // VibrationEffect needs API 26 or later; older devices use the deprecated duration
        // overload, and both vibrate for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }

        CardioRatio ratio = CardioRatio.currentRatio();
        Exercise ex;
        Intensity intensity;
        if (!isResting) {
            isResting = true;
            // Adds rather than assigns so overshoot carries over; e.g. -0.4 s left plus a 60 s
            // rest gives 59.6 s.
            currentInterval += ratio.rest_interval;
            ex = GallowayPreferences.restExerciseForCurrentExercise(p.execution.chosenExercise());
            intensity = ex.getIntensities().get(
                    GallowayPreferences.walkIntensity()
                            + 4); // Walk intensity
        } else {
            isResting = false;
            currentInterval += ratio.exercise_interval;
            ex = p.execution.chosenExercise();
            intensity = p.execution.chosenIntensity();
        }

        logGallowayIntensitySnapshot(intensity);

        /* Send notification that our cardio ratio has changed. */
        if (ex != null) {
            ExerciseCategory category = ex.getExercise_category();

            if (category != null) {

                if (TextUtils.isEmpty(category.name))
                {
                    ActiveRecordParentObject.getStaticDao(ExerciseCategory.class).refresh(category);

                }

                Map<Integer, Object> map = new HashMap<>();
                map.put(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal(), isResting);
                map.put(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal(), category.name);
                // Unlike countingStart, this status map also carries the new mode's speed in
                // meters per second.
                map.put(CardioRatio.CardioRatioKeys.TRAINING_PACE_ON_CARDIO_RATIO_SWITCH.ordinal(), intensity.speedInMPS());

                cardioRatioStatusSubject.onNext(map);

            }

            Meme memeObject = ex.getRandomMemeOfType(MemeType.MemeTypeKind.Exercise_Introduction);
            if (memeObject != null) {

                // The exercise introduction clip is queued with zero delay and no completion
                // block.
                p.workoutQueue.queueMeme(memeObject, 0.0, null);
            }
        }

        return switchCardioModeDone();
    }
}
