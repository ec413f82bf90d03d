/*
 * Models one persisted set of an exercise execution: it reads its unit string to decide whether
 * the set counts time, distance or reps, scales its stored magnitude and rest by the chosen
 * intensity, and derives total time, distance and calories from them. At run time, start() creates
 * a CompletedSet and seeds lastMet, and startCounting() builds a Counting object and forwards its
 * time, rep, distance, elevation and cardio-ratio streams to this set's subjects. While count is
 * non-null, live values come from it; once completedSet is finished, values come from that record
 * instead. childDone(), stop(), finished() and countingDone() each drop count, and all but
 * finished() first fold time into the wall clock.
 */
package com.lannorix.jillianmichaels.model;

import android.location.Location;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "execution_set")
public class ExecutionSet extends StyleSheetObject {

    /**
     * Combined with the row id in getTag(), so log lines from different sets can be told apart.
     */
    private static final String _TAG = ExecutionSet.class.getSimpleName();
    /**
     * Fraction of the gap between the intensity's MET and lastMet that calsForTime applies;
     * starting MET 6 and lastMet 8 give 6 + 2 × 0.4 = 6.8.
     */
    private static final double kCalorieMetValueScaling = 0.4;
    private static final double EXECUTION_SET_INTRO_OUTRO_FUDGE_SECONDS = 6;
    private static final double UNILATERAL_TRANSITION_FUDGE_SECONDS = 5; // 5 seconds per side change
    /**
     * Used together with feetPerMeter in totalDistanceInMeters to turn miles into meters via feet.
     */
    private static final double feetPerMile = 5280;
    private static final double feetPerMeter = 3.2808399;
    private static final double kmPerMile = 0.621371192;

    /**
     * Parsed lazily from the units string by getUnitID(); __INVALID means either not parsed yet or
     * not recognised.
     */
    private enum UnitTypes {
        __INVALID,
        __MINUTES,
        __SECONDS,
        __REPS,
        __MILES,
        __METERS,
        __KILOMETERS
    }

    /**
     * Cached result of getUnitID(); an unrecognised unit string leaves it __INVALID, so parsing
     * and the error log repeat on every call.
     */
    private UnitTypes unitID = UnitTypes.__INVALID;
    /**
     * Set by displayTabataRestView() and cleared only by closeRestView(), together with isResting.
     */
    private boolean _tabataRestActive;
    private boolean isResting = false;
    /**
     * MET carried over from the previous activity's completed record, or the chosen intensity's
     * MET when there is none; calsForTime blends toward it.
     */
    private double lastMet = 0.0;

    @DatabaseField
    public String units;

    @DatabaseField
    public Integer rest;

    @DatabaseField
    public Integer multiplier;

    @DatabaseField
    public Integer position;

    /**
     * Unscaled magnitude as stored; getMagnitude() unboxes it, so it must not be null when any
     * time, distance or summary is computed.
     */
    @DatabaseField(columnName = "magnitude")
    private Double rawMagnitude;

    /**
     * Fallback cadence; cadence() returns it for every duration set and for rep sets whose
     * exercise has no cadence.
     */
    @DatabaseField(canBeNull = false, columnName = "cadence_id", foreign = true, foreignAutoRefresh = true)
    Cadence rawCadence;

    /**
     * Seconds per cadence unit after intensity: the cadence's length, refreshed from the database
     * when not yet loaded, defaults to 1.0 when still missing, then is multiplied by
     * adjustedCadenceRatio(). Length 2.0 with ratio 1.25 gives 2.5 seconds.
     */
    private double adjustedCadenceTime() {
        double adjustedCadenceRatio = adjustedCadenceRatio();
        double baseCadenceTime = 1.0;
        Cadence cadence = cadence();
        if (null != cadence) {
            if (cadence.length == null) {
                ActiveRecordParentObject.getStaticDao(Cadence.class).refresh(cadence);
            }

            if (cadence.length != null) {
                baseCadenceTime = cadence.length;
            }
        }

        return baseCadenceTime * adjustedCadenceRatio;
    }

    /**
     * Sets that don't count by duration prefer the chosen exercise's own cadence; duration sets
     * keep rawCadence so their length matches totalExerciseTime().
     */
    Cadence cadence() {
        Cadence cadence = null;
        if (!uses_duration() && execution.chosenExercise() != null && execution.chosenExercise().cadence != null) {
            cadence = execution.chosenExercise().cadence;
        } else {
            cadence = rawCadence;
        }
        return cadence;
    }

    @Deprecated
    public boolean reps_played() {
        return false;
    }

    public int tabataRestLength() {
        return UserPreferences.tabataRestLength();
    }

    public boolean count_by_time() {
        return uses_duration();
    }

    public boolean count_by_reps() {
        return uses_reps();
    }

    /**
     * rest is unboxed here, so a null rest column throws rather than returning false.
     */
    public boolean has_rest() {
        return rest > 0;
    }

    // Visuals
    public boolean is_partial_set() {
        // The double negation reduces to 0 < ratio < 1: a ratio of 0.5 is partial, while 0 (not
        // started) and 1 (done) are not.
        double ratio = progressRatio();
        return !((ratio > 0 && ratio < 1.0) == false);
    }

    public boolean is_resistance_set() {
        return false;
    }

    public boolean not_is_partial_set() {
        return !is_partial_set();
    }

    public boolean is_resting() {
        return isResting;
    }

    public boolean isResting() {
        return isResting;
    }

    public boolean isTabataResting() {
        return _tabataRestActive;
    }

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    public Execution execution;

    public boolean is_last() {
        // Relies on the execution counting this set among the remaining ones, so exactly one left
        // means this one.
        return execution.setsRemaining() == 1;
    }

    public boolean first_set() {
        // First when the execution has a single set, or when the first item of the execution's
        // block has this set's id.
        return (execution.orderedExecution_sets().size() == 1 || (execution.block != null && ((StyleSheetObject) execution.block.get(0)).id == this.id));
    }

    public boolean not_first_set() {
        return !first_set();
    }

    public boolean not_first() {
        return !is_first();
    }

    public boolean not_last() {
        return !is_last();
    }

    public void display_visual_meme() {
        execution.playVisualMeme();
    }

    public boolean has_image_only() {
        // False when the exercise has no execution meme of that type.
        Meme meme = execution.chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);
        return null != meme && meme.hasImageOnly();
    }

    public boolean isRebounder() {
        return execution.workoutActivity().isRebounder();
    }

    // Life cycle

    @Override
    public boolean start() {

        // retrieve an empty completedSet for our parent execution set
        completedSet = CompletedSet.CreateCompletedSetForExecutionSet(this);
        // Seed lastMet from the previous activity's completed record if there is one, otherwise
        // from the chosen intensity; with neither, lastMet keeps its earlier value.
        WorkoutActivity lastActivity = execution.workoutActivity().previousActivity();
        CompletedActivity completedActivity = null != lastActivity ? lastActivity.getCompletedActivity() : null;
        if (null != completedActivity) {
            lastMet = completedActivity.lastMetValue();
        } else {
            double weight = UserPreferences.getWeightKG();
            Intensity intensity = execution.chosenIntensity();
            if (null != intensity) {
                lastMet = intensity.met_value;
            }
        }

        // Logged after completedSet exists, so the snapshot attaches to this run's record instead
        // of creating one.
        logIntensitySnapshot();

        return super.start();
    }

    /**
     * Resets only the run-time counters and the record; subscriptions and rest flags are left as
     * they are.
     */
    public void clearData() {
        this.completedSet = null;
        this.count = null;
        this._wallClockTime = 0;
        this.startDate = null;
    }

    @Override
    public void subscribeChild() {

    }

    @Override
    public void closeRestView() {
        // Both rest flags are cleared here, since displayTabataRestView sets its flag without
        // touching isResting.
        this.isResting = false;
        this._tabataRestActive = false;
        super.closeRestView();
    }

    @Override
    public void displayRestView() {
        this.isResting = true;
        super.displayRestView();
    }

    public void displayTabataRestView() {
        // Flag first, then re-emit the current item so observers redraw with the Tabata rest
        // state.
        this._tabataRestActive = true;
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean displayTimeCountDown() {
        String tag = getTag();
        return super.displayTimeCountDown();
    }

    @Override
    public void pause() {
        // Pause the child count before the parent so both stop at the same moment.
        if (null != count) {
            count.pause();
        }
        super.pause();
    }

    @Override
    public void resume() {
        // Guarded by isPlaying() so a second resume doesn't resume the count twice.
        if (!isPlaying()) {
            String tag = getTag();
            Log.d(tag,"ExecutionSet Pre resume: " + currentExerciseTime());
            if (null != count) {
                count.resume();
            }
            super.resume();
            Log.d(tag,"ExecutionSet post resume: " + currentExerciseTime());
        }
    }


    /**
     * Calories = seconds × MET × kg × 3.5 / 200 / 60, the per-minute MET formula spread over
     * seconds. With no intensity, MET stays 0 and the result is 0. For 600 s, MET 8 and 70 kg: 600
     * × 8 × 70 × 3.5 / 200 / 60 = 98 kcal.
     */
    private double calsForTime(double time) {
        double weight = UserPreferences.getWeightKG();
        double met = 0.0;
        double startingMet = 0.0;

        Intensity intensity = execution.chosenIntensity();
        if (null != intensity) {
            startingMet = intensity.met_value;
            met = startingMet + (lastMet - startingMet) * kCalorieMetValueScaling;
        }

        CardioRatio cardioRatioExercise = CardioRatio.currentRatio();
        // Galloway sets blend the MET with 3.3 by the run/rest split: 4 run to 1 rest gives 8 ×
        // 0.8 + 3.3 × 0.2 = 7.06.
        if (execution.isGallowaySet() && null != cardioRatioExercise) {
            double ratio = (double) cardioRatioExercise.exercise_interval / (cardioRatioExercise.exercise_interval + cardioRatioExercise.rest_interval);
            double ratioRest = (double) cardioRatioExercise.rest_interval / (cardioRatioExercise.exercise_interval + cardioRatioExercise.rest_interval);
            met = met * ratio + ratioRest * 3.3;
        }
        double calories = time * met * weight * 3.5 / 200.0 / 60.0;
        return calories;
    }

    double currentCalories() {
        double time = currentExerciseTime();
        return calsForTime(time);
    }
    
    double projectedTotalCalories() {
        double totalTime = totalExerciseTime();
        return calsForTime(totalTime);
    }


    // Life cycle

    private Counting count = null;
    /**
     * Shared history record; created in start() or lazily when a snapshot is logged, and marked
     * finished by finished(), stop() or setCurrentProgress().
     */
    CompletedSet completedSet = null;

    /**
     * Below full progress the count is dropped; at or above 1.0 the record is closed, which needs
     * completedSet to be non-null.
     */
    private void setCurrentProgress(double currentProgress) {
        logWorkoutPauseSnapShot();
        if (currentProgress < 1.0) {
            if (count != null) {
                count = null;
            }
        } else {
            completedSet.finished();
        }
    }

    @Override
    public double getStreamingDuration() {
        if (null != execution) {
            return execution.getStreamingDuration();
        }
        return 0;
    }

    @Override
    public boolean isStreamable() {
        return (null != execution) && (execution.isStreamable());
    }

    public double getAveragePace() {
        return execution.getAveragePace();
    }

    public boolean isSilentTimedStyle() {
        return execution.isSilentTimedStyle();
    }


    @Override
    public String getStyleName() {
        return execution.workoutActivity().getStyle().name;
    }

    @Override
    public String getTag() {
        return _TAG + id;
    }

    /**
     * The counting class comes from the current style item's CHILD_CLASS name, or plain Counting
     * when absent; it is built by reflection, so it needs a public no-argument constructor, and
     * any failure falls into the catch below.
     */
    public void startCounting() {
        try {
            this.count = (Counting) (this.currentItem.containsKey(StylesheetEnumerator.CHILD_CLASS) ?
                        (Class.forName(String.valueOf(this.currentItem.get(StylesheetEnumerator.CHILD_CLASS)))) : Counting.class).newInstance();

            if (this.currentItem.containsKey(StylesheetEnumerator.CHILD_METHOD)) {
                this.childMethodName = this.currentItem.get(StylesheetEnumerator.CHILD_METHOD).toString();
            } else {
                this.childMethodName = null;
            }

            this.count.setParent(this);

            // Wall-clock time is folded and startDate cleared, so from here getWallClockTime()
            // adds only the count's own time on top of _wallClockTime.
            this.updateWallClockTime();
            this.startDate = null;
            // Each time tick republishes the count's time and the recomputed progress ratio;
            // completion goes through childDone(), whose null check makes later completions
            // harmless.
            timeSub = count.timeCountingSubject.subscribe(aDouble -> {
                        time = count.time();
                        getCurrentTimeSubject().onNext(time);
                        getCurrentProgressSubject().onNext(progressRatio());
                    },
                    throwable -> {
                        Log.e(getTag(), "Error on time counting subject" + throwable.getMessage() + throwable.getStackTrace());
                        this.stop();
                    },
                    () -> {
                        // On completion, childDone() folds the count's time into wall-clock time
                        // once and nulls count.
                        this.childDone();
                    });

            // Rep updates are only wired for rep sets and rebounder activities.
            if (uses_reps() || isRebounder()) {
                repSub = count.repCountingSubject.subscribe(aLong -> {
                            currentRepCount = aLong;
                            getCurrentRepSubject().onNext(currentRepCount());
                        },
                        throwable -> {
                            Log.e(getTag(), "Error on rep counting subject" + throwable.getMessage() + throwable.getStackTrace());
                            this.stop();
                        },
                        () -> {
                        });
            }

            // Only timed counts emit distance; their completion also ends the set through
            // childDone().
            if (count instanceof TimedCounting) {
                distanceSub =
                        ((TimedCounting) count).distanceSubject.subscribe(aDouble -> {
                                    currentDistanceMeters = aDouble;
                                    getDistanceMetersSubject().onNext(currentDistanceInMeters());
                                },
                                throwable -> {
                                    Log.e(getTag(), "Error on time counting subject" + throwable.getMessage() + throwable.getStackTrace());
                                    this.stop();
                                },
                                ()-> {
                                    childDone();
                                });
            }

            // count was cast to Counting above, so this test holds whenever the cast succeeded and
            // elevation is subscribed for every count.
            if (count instanceof Counting) {
                elevationSub = count.elevationCountingSubject.subscribe(
                        aDouble -> {
                                    currentElevationMeters = aDouble;
                                    getElevationMetersSubject().onNext(currentElevationMeters);
                                },
                                throwable -> {
                                    Log.e(getTag(), "Error on elevation subject" + throwable.getMessage() + throwable.getStackTrace());
                                    this.stop();
                                },
                                () -> {
                                    this.childDone();
                                });
            }

            // Both Galloway count types expose a cardio-ratio status stream, forwarded to this
            // set's subject unchanged.
            if ((count instanceof GallowayTimedCounting) || (count instanceof GallowayDistanceCounting)) {
                if (count instanceof GallowayTimedCounting) {
                    this.cardioRatioCurrentStatusDisposable =((GallowayTimedCounting) count).cardioRatioStatusSubject.subscribe(
                            cardioRatioStatusModel -> getCardioRatioStatusSubject().onNext(cardioRatioStatusModel));
                } else {
                    this.cardioRatioCurrentStatusDisposable =((GallowayDistanceCounting) count).cardioRatioStatusSubject.subscribe(
                            cardioRatioStatusModel -> getCardioRatioStatusSubject().onNext(cardioRatioStatusModel));

                }
            }

            // Started only after every subscription is in place, so its first emissions reach this
            // set.
            this.count.start();

        } catch (Exception e) {
            Log.e(getTag(), e.getMessage());
            this.cleanSubscriptions();
            e.printStackTrace();
            this.block = null;
            this.blockEnum = null;
            currentBlockItem = null;
            blockIndex = -1;
            this.updateWallClockTime();
            this.processNextStyleItem();
        }
    }

    @Override
    public void setLocationObservable(Observable<Location> observable) {
        super.setLocationObservable(observable);
        // A count that already exists and tracks time is also hooked to the new location stream.
        if (null != count && count instanceof TimedCounting) {
            ((TimedCounting) count).subscribeToLocationObservable(this);
        }
    }

    // Instrumentation
    @Deprecated
    public void logTabataRest() {}

    /**
     * Records intensity, calories per second and a GPS flag as one snapshot on completedSet,
     * creating the record if needed; returns null only if that creation yields none.
     */
    Snapshot logIntensitySnapshot() {
        HashMap<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> snapshotValues = new HashMap<>();
        Intensity intensity = execution.chosenIntensity();
        if (null != intensity) {
            snapshotValues.put(Snapshot.SnapshotType.Intensity, Collections.singletonMap(Snapshot.SnapshotType.Intensity, intensity));
            snapshotValues.put(Snapshot.SnapshotType.Calorie, Collections.singletonMap(Snapshot.SnapshotType.Calorie, intensity.caloriesPerSecond()));
        }

        // Counts as GPS-tracked only when the timed count reports GPS use and the chosen exercise
        // is GPS-enabled.
        boolean isGPSTracked = null != count && (count instanceof TimedCounting) && ((TimedCounting)count).usingGPS() && null != execution && execution.hasChosenExercise() && execution.chosenExercise().isGPSEnabledExercise();

        snapshotValues.put(Snapshot.SnapshotType.GPS, Collections.singletonMap(Snapshot.SnapshotType.GPS, isGPSTracked));

        if (null == completedSet) {
            completedSet = CompletedSet.CreateCompletedSetForExecutionSet(this);
        }

        return (null != completedSet) ? (completedSet.createSnapshotForSet(completedSet, snapshotValues)) : null;
    }

    void logGPSSnapShot(Location location) {
        // A null location still leaves a trace by logging a plain intensity snapshot instead.
        if (null != location) {
            HashMap<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> snapshotValues = new HashMap<>();
            snapshotValues.put(Snapshot.SnapshotType.GPS, Collections.singletonMap(Snapshot.SnapshotType.GPS, location));

            if (null == completedSet) {
                completedSet = CompletedSet.CreateCompletedSetForExecutionSet(this);
            }

            if (null != completedSet) {
                completedSet.createSnapshotForSet(completedSet, snapshotValues);
            }
        } else {
            logIntensitySnapshot();
        }
    }

    /**
     * Back-dates a fresh snapshot; this assumes logIntensitySnapshot() returned a non-null
     * snapshot.
     */
    void logIntensitySnapshot(Date date) {
        Snapshot snapshot = logIntensitySnapshot();
        snapshot.setCreatedAt(date);
        snapshot.update();
    }

    /**
     * Checked in order: duration or streamed sets show time, distance sets show distance in the
     * user's units, rep sets show rounded reps when positive (magnitude 9.6 gives "10 reps"), and
     * anything else gives an empty string.
     */
    String magnitudeSummaryString() {
        String summary;
        if (uses_duration() || isStreamable()) {
            summary = UtilityMethods.timeDisplayForSeconds(totalExerciseTime(), true, false);
        } else if (uses_distance()) {
            summary = UtilityMethods.distanceStringForMeters(totalDistanceInMeters(), UserPreferences.UserWantsMetricUnits());
        } else {
            if (uses_reps()) {
                int reps = (int) Math.round(getMagnitude());
                if (reps > 0) {
                    return String.format("%d reps", reps);
                }
            }
            summary = "";
        }
        return summary;
    }

    @Override
    public long currentRepCount() {
        // The live count wins over the value last pushed by the rep stream.
        long currentReps = currentRepCount;
        if (null != count) {
            currentReps = count.getCount();
        }
        return currentReps;
    }

    /**
     * No record yet means 0; a finished record gives its stored time; otherwise the live count's
     * time, or 0 between counts.
     */
    @Override
    public double currentExerciseTime() {
        double currentTime = 0.0;
        if (null != completedSet) {
            if (completedSet.isFinished()) {
                currentTime = completedSet.getExerciseTime();
            } else if (null != count) {
                currentTime = count.getTime();
            }
        }
        return currentTime;
    }



    @Override
    public double currentDistanceInMeters() {
        double distance;
        // Finished record first, then the live count, then the last value received from the
        // distance stream.
        if (null != completedSet && completedSet.isFinished()) {
            distance = completedSet.getDistanceInMeters();
        } else if (null != count) {
            distance = count.currentDistanceInMeters();
        } else {
            distance = currentDistanceMeters;
        }

        return distance;
    }

    public double currentElevationInMeters() {
        double elevation;
        // Same order as distance: finished record, live count, then the last streamed elevation.
        if (null != completedSet && completedSet.isFinished()) {
            elevation = completedSet.getElevationInMeters();
        } else if (null != count) {
            elevation = count.currentElevationInMeters();
        } else {
            elevation = currentElevationMeters;
        }

        return elevation;
    }
    /**
     * With a live count, target minus done, rounded: 12 − 5 = 7. With no count, an existing record
     * means the set already ran, so 0; with neither, the full target, truncated.
     */
    long repsRemaining() {
        double magnitude = getMagnitude();
        int reps;
        if (count != null) {
            reps = (int) Math.round(magnitude - count.getCount());
        } else {
            if (null != completedSet) {
                magnitude = 0;
                reps = (int) magnitude;
            } else {
                reps = (int) magnitude;
            }
        }

        return reps;
    }

    /**
     * Not clamped, so a count that overshoots the target gives a negative value, unlike
     * timeRemaining().
     */
    double remainingDistanceInMeters() {
        double remainingDistanceInMeters = 0.0;
        if (null != count) {
            double totalDistanceInMeters = totalDistanceInMeters();
            double currentDistanceInMeters = count.currentDistanceInMeters();
            remainingDistanceInMeters = totalDistanceInMeters - currentDistanceInMeters;
        } else {
            remainingDistanceInMeters = totalDistanceInMeters();
        }
        return remainingDistanceInMeters;
    }




    // Data Structures and Helpers

    public double timeRemaining() {
        // Clamped at zero; with no live count the full projected time is returned, even after the
        // set has run.
        double timeRemaining = 0.0;
        double totalTime =  totalExerciseTime();
        if (null != count) {
            double currentTime = currentExerciseTime();
            timeRemaining = Math.max(totalTime - currentTime, 0.0);
        } else {
            timeRemaining = totalTime;
        }

        return timeRemaining;
    }

    @Override
    public double progressRatio() {
        // Capped at 1.0: 30 of 60 seconds gives 0.5. A zero total gives 1.0 once time has passed
        // but NaN at time 0, as 0/0 in double arithmetic.
        return Math.min(currentExerciseTime() / this.totalExerciseTime(), 1.0);
    }


    public boolean diferent_cadence_and_uses_duration() {
        return execution.getExecutionStyle().isTimed() && different_cadence();
    }

    public boolean different_cadence() {
        // Treated as a new cadence when either cadence is missing, there is no previous set, this
        // is the workout's first set, or the ids differ.
        return execution.previousSet() == null ||  execution.previousSet().cadence() == null || cadence() == null ||  (is_first() || execution.previousSet().cadence().id != cadence().id);
    }

    public boolean is_first() {
        return execution.is_first() && first_set();
    }

    public boolean different_cadence_and_uses_duration() {
        return different_cadence() && uses_duration();
    }

    public boolean different_cadence_and_uses_weight() {
        return different_cadence() && uses_weight();
    }


    public boolean has_rest_and_not_last() {
        return has_rest() && not_last();
    }


    @Override
    public long getReps() {
        // A finished record's reps take priority over the last streamed count.
        return (null != completedSet && completedSet.isFinished()) ? completedSet.getReps() : currentRepCount;
    }
    /**
     * 1.0 when no intensity is chosen, so times are unscaled.
     */
    double adjustedCadenceRatio() {
        double ratio = 1.0;
        Intensity intensity = execution.chosenIntensity();
        if (null != intensity) {
            ratio = intensity.cadenceIncreaseRatio();
        }
        return ratio;
    }

    /**
     * Scaled by the intensity's magnitude ratio: reps round to whole numbers (10 × 1.25 = 12.5 →
     * 13), minutes round to twelfths (1.5 × 1.1 = 1.65 → 20/12 ≈ 1.667), other units scale
     * exactly.
     */
    public double getMagnitude() {
        double magnitude = this.rawMagnitude;
        double ratio = 1.0;

        Intensity intensity = execution.chosenIntensity();
        if (null != intensity) {
            ratio = intensity.magnitudeRatio();
        }

        if (ratio != 1.0) {
            if (this.uses_reps()) {
                // Always round our reps
                magnitude = Math.round(magnitude * ratio);
            } else if (this.unitsAreMinutes()) {
                magnitude = Math.round(magnitude * ratio * 12) / 12.0; // nearest 5 seconds
            } else {
                magnitude *= ratio;
            }
        }

        return magnitude;
    }

    public int restLength() {
        // A rest of 42 becomes 45; an intensity at 80% then gives 36, which is not rounded back to
        // a multiple of five.
        int length = (int) (Math.ceil(rest / 5.0) * 5.0); // Always round up to nearest five
        Intensity intensity = execution.chosenIntensity();

        if (null != intensity && intensity.modifiesRestLength()) {
            length = (int) Math.round(length * execution.chosenIntensity().restLengthPct() / 100.0);
        }

        return length;
    }

    @Override
    public double getWallClockTime() {
        // Stored time plus time since startDate, if set, plus the live count's time; startCounting
        // clears startDate so these two don't overlap.
        double initialTime = this._wallClockTime;

        if (null != startDate) {
            double timeSinceStart =  (double)((new Date()).getTime() - startDate.getTime()) * 0.001;
            initialTime += timeSinceStart;
        }

        // When and if our subclass count window is open
        if (count != null) {
            initialTime += count.getTime();
        }

        return initialTime;
    }

    UnitTypes getUnitID() {

        // Exact, case-sensitive matches only; a null units string throws here.
        if (unitID == UnitTypes.__INVALID) {
            if (units.equals("minutes")) {
                unitID = UnitTypes.__MINUTES;
            } else if (units.equals("seconds")) {
                unitID = UnitTypes.__SECONDS;
            } else if (units.equals("reps")) {
                unitID = UnitTypes.__REPS;

            } else if (units.equals("miles")) {
                unitID = UnitTypes.__MILES;
            } else if (units.equals("meters")) {
                unitID = UnitTypes.__METERS;
            } else if (units.equals("kilometers")) {
                unitID = UnitTypes.__KILOMETERS;

            } else {
                Log.e(getTag(), "ERROR MY UNITS ARE NOT WORKING RIGHT!");
            }
        }
        return unitID;
    }

    public boolean unitsAreMinutes() {
        return getUnitID() == UnitTypes.__MINUTES;
    }

    public boolean unitsAreSeconds() {
        return getUnitID() == UnitTypes.__SECONDS;
    }

    public boolean unitsAreReps() {
        return getUnitID() == UnitTypes.__REPS;
    }

    public boolean unitsAreMiles() {
        return getUnitID() == UnitTypes.__MILES;
    }

    public boolean unitsAreMeters() {
        return getUnitID() == UnitTypes.__METERS;
    }

    public boolean unitsAreKilometers() {
        return getUnitID() == UnitTypes.__KILOMETERS;
    }

    public boolean uses_duration() {
        return unitsAreMinutes() || unitsAreSeconds();
    }

    public boolean uses_distance() {
        return unitsAreMiles() || unitsAreMeters() || unitsAreKilometers();
    }

    public boolean uses_reps() {
        return unitsAreReps();
    }

    public boolean uses_distance_or_uses_duration() {
        return uses_duration() || uses_distance();
    }

    public boolean uses_distance_or_uses_duration_and_not_is_partial_set() {
        return uses_distance_or_uses_duration() && not_is_partial_set();
    }

    public boolean uses_weight() {
        return execution.uses_weight();
    }

    public boolean uses_hold() {
        return execution.uses_hold();
    }

    public boolean first_set_and_uses_hold() {
        return is_first() && uses_hold();
    }

    public boolean first_set_and_uses_reps() {
        return is_first() && uses_reps()
                ;
    }

    @Override
    public double projectedTotalTime() {
        return totalTimeIncludingStylesheet();
    }

    @Override
    public boolean finished() {
        // The final snapshot and closing happen only once; count is dropped after
        // super.finished(), so the parent still sees live values.
        if (completedSet != null && !completedSet.isFinished()) {
            logIntensitySnapshot();
            completedSet.finished();
        }
        boolean finished = super.finished();
        count = null;
        return finished;
    }

    @Override
    public boolean stop() {
         String tag = getTag();


        // Fold the count's time in before disposing it, so getWallClockTime() doesn't lose it once
        // count is null.
        if (null != count) {
            updateWallClockTime(count.getTime());
            count._parent.clear();
            count.dispose();
            count = null;
        }

        // Closed even if already finished.
        if (completedSet != null) {
            completedSet.finished();
        }

        if (null != repSub) {
            repSub.dispose();
            repSub = null;
        }

        return super.stop();
    }

    /**
     * Drops the count, folds wall-clock time and moves straight to the next style item without
     * going through childDone().
     */
    void countingDone() {
        count = null;
        this.updateWallClockTime();
        this.processNextStyleItem();

    }

    @Override
    public boolean childDone() {
        // The count completes several streams (time, distance, elevation); the first one ends the set.
        if (count == null) {
            return false;
        }
        // Time is read before count is nulled, because getWallClockTime() stops adding it once
        // count is null.
        double childTime = count != null ? count.getTime() : 0;
        count = null;
        this.updateWallClockTime(childTime);
        return super.childDone();
    }

    @Override
    public boolean blockDone() {
        // Logged before the parent advances past the block.
        logIntensitySnapshot();
        return super.blockDone();
    }

    @Override
    public double totalDistanceInMeters() {
        // Distance sets convert their magnitude: 4 in the miles unit gives 1 × 5280 / 3.2808399 ≈
        // 1609.3 m. Other sets with a positive intensity speed use speed × total time;
        // totalExerciseTime() takes no distance path for them, so there's no loop. The chosen
        // intensity must be non-null there.
        if (uses_distance()) {
            if (unitsAreMiles()) {
                return ((getMagnitude() / 4) * feetPerMile) / feetPerMeter;
             } else if (unitsAreMeters()) {
                return getMagnitude();
            } else if (unitsAreKilometers()) {
                 return getMagnitude() * 1000.0;
            }
        } else if (execution.chosenIntensity().speedInMPS() > 0){
            double mphSpeed = execution.chosenIntensity().speedInMPH();
            CardioRatio cardioRatio = CardioRatio.currentRatio();
            // Galloway sets blend with a 3 mph walk: 6 mph at 4:1 gives 6 × 0.8 + 3 × 0.2 = 5.4
            // mph.
            if (execution.isGallowaySet() && null != cardioRatio) {
                double ratio = (double) cardioRatio.exercise_interval / (cardioRatio.exercise_interval + cardioRatio.rest_interval);
                double ratioRest = (double) cardioRatio.rest_interval / (cardioRatio.exercise_interval + cardioRatio.rest_interval);
                double walkSpeed = 3.0;
                mphSpeed = mphSpeed * ratio + walkSpeed * ratioRest;
            }

            double metersPerSecond = UtilityMethods.mphToMetersPerSecond(mphSpeed);
            return this.totalExerciseTime() * metersPerSecond;
        }
        return 0;
    }

    @Override
    public double totalExerciseTime() {

        // Yoga sets use the exercise's description time and ignore units, cadence and intensity.
        if (execution.isYoga() || execution.isMixedYoga()) {
            Exercise exercise = execution.chosenExercise();
            return exercise.descriptionTime();
        }

        double time;
        if (uses_distance()) {
            double metersPerSecond = execution.chosenIntensity().speedInMPS();
            double totalDistanceInMeters = this.totalDistanceInMeters();
            // Check for galloway modifiers
            CardioRatio cardioRatio = CardioRatio.currentRatio();
            if ((execution.isGallowaySet()) && cardioRatio != null) {
                double ratio = (double)cardioRatio.exercise_interval / (cardioRatio.exercise_interval + cardioRatio.rest_interval);
                double ratioRest = (double)cardioRatio.rest_interval / (cardioRatio.exercise_interval + cardioRatio.rest_interval);
                double walkSpeed = 3.0;
                double speedInMPS = UtilityMethods.mphToMetersPerSecond(walkSpeed);
                metersPerSecond = metersPerSecond * ratio + speedInMPS * ratioRest;
            }

            // Zero when either the distance or the blended speed isn't positive.
            time = (totalDistanceInMeters > 0 && metersPerSecond > 0) ? (totalDistanceInMeters / metersPerSecond) : 0;
        } else if (isStreamable()) {
            time = getStreamingDuration();
        } else {
            // Doubled for one-sided exercises done side by side, and for alternating exercises
            // counted in reps.
            boolean executionSetExpectsTwiceBlock = (execution.chosenExercise().unilateral &&
                    !execution.chosenExercise().alternating) ||
                    (uses_reps() && execution.chosenExercise().alternating);

            // Duration sets use raw cadence length × magnitude; rep sets use the
            // intensity-adjusted cadence time. Ten reps at 2 s and ratio 1 give 20 s, doubled to
            // 40 s for a one-sided exercise.
            time = (uses_duration() ? (cadence().length * getMagnitude()) : (adjustedCadenceTime() * getMagnitude()));
            if (executionSetExpectsTwiceBlock) {
                time *= 2;
            }
        }

        return time;
    }

    @Override
    public double totalTimeIncludingStylesheet() {

        double time;

        if (!uses_distance() &&  !isStreamable()) {
            boolean executionSetExpectsTwiceBlock = (execution.chosenExercise().unilateral &&
                    !execution.chosenExercise().alternating) ||
                    (uses_reps() && execution.chosenExercise().alternating);

            time = totalExerciseTime();
            // Only the non-alternating one-sided case gets the five-second side change;
            // alternating rep sets are doubled but get no allowance.
            if (executionSetExpectsTwiceBlock && !execution.chosenExercise().alternating) {
                time += UNILATERAL_TRANSITION_FUDGE_SECONDS;
            }
        } else {
            time = totalExerciseTime();
        }

        // The 40 s example plus 5 s change and 45 s rest projects 90 s.
        time += restLength();


        return time;
    }
 }
