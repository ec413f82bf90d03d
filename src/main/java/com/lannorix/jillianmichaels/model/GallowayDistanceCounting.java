/*
 * Runs a run-walk interval workout on top of DistanceCounting. Each distance count subtracts the
 * elapsed seconds from currentInterval. When that reaches zero and no distance cue is due,
 * switchCardioMode flips between the chosen exercise and its rest exercise: it vibrates, logs an
 * intensity snapshot, publishes a status map on cardioRatioStatusSubject, queues an introduction
 * clip and restarts counting. start, countingStart and clearWorkoutData reset to a non-resting
 * interval from the current CardioRatio, while paceSpeedMPH and resume read isResting to pick the
 * intensity that applies. BuildConfig.HURRYUP selects a path that advances a time offset instead
 * of emitting elapsed time and added distance.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class GallowayDistanceCounting extends DistanceCounting
{
    /**
     * Seconds left in the current run or walk segment; it counts down in
     * currentDistanceIsLessThanTotal and is reset from the CardioRatio on start, switch and clear.
     */
    private double currentInterval; // working interval length in seconds
    /**
     * True while in the rest segment; switchCardioMode toggles it and every reset sets it back to
     * false.
     */
    private boolean isResting;

    public GallowayDistanceCounting()
    {
        super();
        // Encouragement is halted right after the superclass is set up, and
        // cardioRatioStatusSubject is created here so the run-walk status can be published; a
        // PublishSubject only delivers to observers subscribed at the time of emission.
        haltEncouragement();
        cardioRatioStatusSubject = PublishSubject.create();
    }



    /**
     * Records the intensity, its calories per second and a GPS flag as one snapshot on the
     * parent's completed set; it does nothing once the parent is gone or has no workout queue.
     */
    private void logGallowayIntensitySnapshot (Intensity intensity)
    {
        ExecutionSet executionSet = (_parent != null) ? _parent.get() : null;
        if (executionSet == null || executionSet.workoutQueue == null)
        {
            return;
        }
        // Each entry's value is a one-entry map keyed by the same type; with a null intensity only
        // the GPS entry is stored.
        HashMap<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> snapshotData = new HashMap<>(4);
        if (intensity != null)
        {
            snapshotData.put(Snapshot.SnapshotType.Intensity, Collections.singletonMap(Snapshot.SnapshotType.Intensity, intensity));
            snapshotData.put(Snapshot.SnapshotType.Calorie, Collections.singletonMap(Snapshot.SnapshotType.Calorie, intensity.caloriesPerSecond()));
        }

        // The flag is true only when both the dynamically dispatched usingGPS() and the
        // DistanceCounting version report GPS.
        boolean isUsingGPS = (usingGPS() && super.usingGPS());
        snapshotData.put(Snapshot.SnapshotType.GPS, Collections.singletonMap(Snapshot.SnapshotType.GPS, isUsingGPS));
        if (executionSet.completedSet != null)
        {
            executionSet.completedSet.createSnapshotForSet(executionSet.completedSet, snapshotData);
        }
    }


    private void playCardioRatioClip ()
    {
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null || parent.workoutQueue == null)
        {
            return;
        }

        MemeObject durationObject = Duration.GetDurationForTimeInSeconds(currentInterval);
        if (durationObject != null)
        {
            Meme meme = durationObject.getRandomMeme();
            scheduleDistanceTimer();
            if (meme != null)
            {
                parent.workoutQueue.queueMeme(meme, 0.0, null);
            }
        }
    }



    /**
     * Order matters here: encouragement stops first, the flip of isResting decides the new
     * interval and intensity, the snapshot and status map are produced from that new state, and
     * countStart runs last. With a ratio of 120 seconds exercise and 60 rest, leaving exercise
     * sets currentInterval to 60 and isResting to true.
     */
    public boolean switchCardioMode()
    {
        haltEncouragement();
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null || parent.workoutQueue == null)
        {
            return false;
        }

        final Vibrator vibe = (Vibrator)DBObject.sContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            vibe.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        else
        {
            // This method was deprecated in API level 26
            vibe.vibrate(500);
        }


        Exercise chosenExercise = null;
        Intensity intensity = null;
        CardioRatio currentCardioRatio = CardioRatio.currentRatio();
        if (isResting)
        {
            // currently resting, switch to excercise
            isResting = false;
            currentInterval = currentCardioRatio.exercise_interval.intValue();
            chosenExercise = parent.execution.chosenExercise();
            intensity = parent.execution.chosenIntensity();
        }
        else
        {
            // currently excercing, switch to resting
            isResting = true;
            currentInterval = currentCardioRatio.rest_interval.intValue();
            chosenExercise = GallowayPreferences.restExerciseForCurrentExercise(parent.execution.chosenExercise());
            // The rest intensity is read at index walkIntensity() + 4 in the rest exercise's list,
            // the same lookup paceSpeedMPH uses.
            intensity = chosenExercise.getIntensities().get(GallowayPreferences.walkIntensity() + 4);
        }
        logGallowayIntensitySnapshot(intensity);

        if (chosenExercise != null)
        {
            ExerciseCategory category = chosenExercise.getExercise_category();
            if (category != null)
            {
                // An empty category name is reloaded from the database so the published status
                // carries a name.
                if (TextUtils.isEmpty(category.name))
                {
                    ActiveRecordParentObject.getStaticDao(ExerciseCategory.class).refresh(category);
                }

                // Keys are CardioRatioKeys ordinals; unlike countingStart this map also carries
                // the new pace in speedInMPS units.
                HashMap<Integer, Object> map = new HashMap<>();
                map.put(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal(), isResting);
                map.put(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal(), category.name);
                map.put(CardioRatio.CardioRatioKeys.TRAINING_PACE_ON_CARDIO_RATIO_SWITCH.ordinal(), intensity.speedInMPS());
                cardioRatioStatusSubject.onNext(map);
            }
            Meme safety = chosenExercise.getRandomMemeOfType(MemeType.MemeTypeKind.Exercise_Introduction);
            if (safety != null)
            {
                parent.workoutQueue.queueMeme(safety, 0, null);
            }
        }
        return switchCardioModeDone();
    }




    /**
     * A true flag switches mode; otherwise, without GPS, the next distance count is timer-driven
     * and is rescheduled here, and with GPS nothing is scheduled.
     */
    private void selector (boolean cardioMode)
    {
        if (cardioMode)
        {
            switchCardioMode();
        }
        else if (!usingGPS())
        {
            scheduleDistanceTimer();
        }
    }


    /**
     * Returns 0.0 without a parent or queue; while running it converts the chosen intensity's
     * speed, and while resting it uses the rest exercise's intensity at walkIntensity() + 4.
     */
    @Override
    public double paceSpeedMPH()
    {
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null || parent.workoutQueue == null)
        {
            return 0.0;
        }

        if (!isResting)
        {
            return UtilityMethods.metersPerSecondToMPH(parent.execution.chosenIntensity().speedInMPS());
        }
        Exercise exercise = GallowayPreferences.restExerciseForCurrentExercise(parent.execution.chosenExercise());
        Intensity intensity = exercise.getIntensities().get(GallowayPreferences.walkIntensity() + 4);
        return UtilityMethods.metersPerSecondToMPH(intensity.speedInMPS());
    }




    /**
     * Stretches or shortens the current segment, e.g. 30 seconds left plus an adjustment of 15
     * gives 45, then reschedules whichever timer the build mode uses.
     */
    @Override
    protected void cardioRatioChanged(int timeAdjusted)
    {
        currentInterval += timeAdjusted;

        if (BuildConfig.HURRYUP)
        {
            scheduleEncouragement();
        }
        else
        {
            scheduleDistanceTimer();
        }
    }


    /**
     * Called on each count before the total distance is reached. For example, 60 seconds left with
     * 15 seconds since the last count leaves 45. A switch is only considered when no distance cue
     * is due for the remaining meters, so a distance clip always wins over a mode change on the
     * same tick.
     */
    @Override
    protected void currentDistanceIsLessThanTotal (ExecutionSet execution)
    {
        updateTimeSinceLastCount();
        currentInterval -= secondsSinceLastCountFired;
        new StringBuilder().append("currentInterval: ").append(currentInterval);
        progressSubject.onNext(progress());

        MemeObject memeObject = getCountForDistance(totalDistanceInMeters() - currentDistanceInMeters());

        boolean isChanging = false;
        if ((memeObject == null) && currentInterval  <= 0)
        {
            // A positive rest interval means run-walk is active, so the mode flips.
            if (CardioRatio.currentRatio().rest_interval.intValue() > 0)
            {
                isChanging = true;
            }
            else
            {
                // cardio ratio is turned off, so just keep running straight - reset the current interval
                currentInterval = CardioRatio.currentRatio().exercise_interval.intValue();
                new StringBuilder().append("couldn't switch for cardio ratio so changing the currentInterval to : ").append(currentInterval);
            }
        }

        // In HURRYUP mode the next distance timer waits until the queued cue finishes playing;
        // without a cue the selector decides directly.
        if (BuildConfig.HURRYUP)
        {
            if (memeObject != null)
            {
                Meme meme = memeObject.getRandomMeme();
                execution.workoutQueue.queueMeme(meme, 0.0, new AudioQueue.CompletedBlock()
                {
                    @Override
                    public boolean completed(AudioQueue.ProcessingItem item)
                    {
                        scheduleDistanceTimer ();
                        return true;
                    }
                });
            }
            else
            {
                selector(isChanging);
            }
        }
        else
        {
            // we're in non-hurryup mode
            if (memeObject != null)
            {
                Meme meme = memeObject.getRandomMeme();
                execution.workoutQueue.queueMeme(meme, 0.0, null);
            }

            // isChanging can only be true when no cue was queued, so this call switches mode or
            // just reschedules the timer.
            selector (isChanging);
        }
    }

    /**
     * Returns false only when the parent is gone. In HURRYUP mode the elapsed seconds become the
     * time until the next scheduled count and are added to the offset in milliseconds, e.g. 12.5
     * seconds adds 12500.
     */
    @Override
    boolean distanceTimerFired ()
    {
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null)
        {
            return false;
        }

        if (BuildConfig.HURRYUP)
        {
            secondsSinceLastCountFired = timeUntilNextScheduledCount();
            _timeOffsetMillis += (1000 * secondsSinceLastCountFired);
        }
        else
        {
            timeCountingSubject.onNext(secondsSinceLastCountFired);
            // Without GPS the distance is estimated from elapsed time before distanceUpdated runs;
            // with GPS the location updates supply it.
            if (!usingGPS())
            {
                currentDistanceInMeters += distanceInMetersSinceLastEvent();
            }
            distanceUpdated(null);
        }
        return true;
    }

    @Override
    public void clearWorkoutData ()
    {
        // Local state is reset before the superclass clears its own data.
        isResting = false;
        currentInterval = CardioRatio.currentRatio().exercise_interval.intValue();
        super.clearWorkoutData();
    }


    /**
     * Logs a snapshot of the intensity that applies on resume before handing off to the
     * superclass.
     */
    @Override
    public void resume ()
    {
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null || parent.workoutQueue == null)
        {
            return;
        }

        Intensity intensity = null;
        if (isResting)
        {
            Exercise restExercise = GallowayPreferences.restExerciseForCurrentExercise(parent.execution.chosenExercise());
            List<Intensity> intensities = restExercise.getIntensities();
            if (intensities != null && intensities.size() > 0)
            {
                // While resting, the last intensity in the rest exercise's list is used, and it
                // stays null when that list is null or empty.
                intensity = intensities.get(intensities.size() - 1);
            }
        }
        else
        {
            intensity = parent.execution.chosenIntensity();
        }

        logGallowayIntensitySnapshot(intensity);
        super.resume();
    }



    private boolean switchCardioModeDone ()
    {
        return countStart();
    }


    @Override
    boolean start ()
    {
        // The segment starts as exercise with the ratio's exercise interval, and this is set
        // before the superclass starts.
        currentInterval = CardioRatio.currentRatio().exercise_interval.intValue();
        isResting = false;
        return super.start();
    }


    // set up interval training cue!
    @Override
    public boolean countingStart()
    {
        // Returns false when the parent or its queue is gone. If the ratio has no rest interval,
        // the whole remaining workout time becomes one segment on the rest exercise; either way
        // the segment starts non-resting. The published map carries only the rest flag and the
        // category name.
        ExecutionSet parent = (_parent != null) ? _parent.get() : null;
        if (parent == null || parent.workoutQueue == null)
        {
            return false;
        }

        Exercise chosenExercise;
        CardioRatio currentCardioRatio = CardioRatio.currentRatio();
        if (currentCardioRatio.rest_interval.intValue() > 0)
        {
            currentInterval = currentCardioRatio.exercise_interval.intValue();
            chosenExercise = parent.execution.chosenExercise();
        }
        else
        {
            currentInterval = parent.timeRemaining();
            chosenExercise = GallowayPreferences.restExerciseForCurrentExercise(parent.execution.chosenExercise());
        }
        isResting = false;

        if (chosenExercise != null)
        {
            ExerciseCategory category = chosenExercise.getExercise_category();
            if (category != null)
            {
                if (TextUtils.isEmpty(category.name))
                {
                    ActiveRecordParentObject.getStaticDao(ExerciseCategory.class).refresh(category);
                }

                HashMap<Integer, Object> map = new HashMap<>();
                map.put(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal(), isResting);
                map.put(CardioRatio.CardioRatioKeys.CARDIO_RATIO_CURRENT_EXERCISE_CATEGORY_NAME.ordinal(), category.name);
                cardioRatioStatusSubject.onNext(map);
            }
        }

        return super.countingStart();
    }
}
