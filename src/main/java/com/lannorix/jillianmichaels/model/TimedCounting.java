/*
 * Runs a timed exercise set as a self-rescheduling loop on the parent set's workout queue. start
 * and countingStart reset state and call countStart, which queues a silent one-second wait whose
 * completion calls countDone. countDone measures the elapsed interval, adds distance, picks a
 * countdown count, and then either queues countStart again, hands over to the second side of a
 * one-sided exercise, or ends through countingDone. Distance comes from GPS location updates while
 * a live location subscription exists, and otherwise from the chosen pace times elapsed seconds.
 * Running totals are pushed on distanceSubject until counting ends, and the HURRYUP build flag
 * replaces wall-clock waits with fixed one-second steps.
 */
package com.lannorix.jillianmichaels.model;

import android.location.Location;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;
import java.util.Map;

public class TimedCounting extends RegularCounting
{
    private static String TAG = TimedCounting.class.getSimpleName();
    /**
     * Completed in countingDone when it has been assigned.
     */
    public PublishSubject<Map<Integer, Object>> cardioRatioStatusSubject;
    /**
     * Second-side milliseconds banked by pause; cleared when the second side starts in
     * unilateralTransitionDone.
     */
    long _secondTimeOffsetMillis;
    double currentDistanceInMeters;
    double currentElevationInMeters;
    Location currentLocation;
    double encTime;
    /**
     * Last countdown count at five or below, which getCurrentCount uses to step down.
     */
    Count lastCount;
    /**
     * A live, undisposed subscription here is exactly what usingGPS reports as GPS mode.
     */
    Disposable locationUpdateDisposable;
    /**
     * Previous fix, paired with currentLocation to get distance and speed between the two latest
     * fixes.
     */
    Location oldLocation;
    double secondsSinceLastCountFired;
    Date timeOfLastCount;
    public PublishSubject<Double> distanceSubject;
    private Date secondSideStartingTime;

    public TimedCounting()

    {
        distanceSubject = PublishSubject.create();
    }

    /**
     * Called when the location stream fails or completes. Adds the distance covered since the last
     * fix at pace speed, e.g. 1.34 m/s for 10 elapsed whole seconds adds about 13.4 m. Does
     * nothing if no fix was ever received.
     */
    private void calculatingDistanceOnGpsFailure() {

        double calcSpeed = UtilityMethods.mphToMetersPerSecond(paceSpeedMPH());
        Date now = new Date();
        if (currentLocation != null) {
            secondsSinceLastCountFired = (now.getTime() - currentLocation.getTime()) / 1000;
            currentDistanceInMeters += secondsSinceLastCountFired * calcSpeed;
            distanceSubject.onNext(currentDistanceInMeters);

            if (_parent != null) {
                ExecutionSet execution = _parent.get();
                if (execution != null) {
                    execution.logIntensitySnapshot(new Date(currentLocation.getTime()));
                }
            }
        }
    }

    //Clear the state of the object only. Doesn't touch the workout queue
    @Override
    void clearWorkoutData() {
        // Zeroes the offset and restarts the clock so time() counts from now, before the
        // superclass clears the rest.
        _timeOffsetMillis = 0;


        startingTime = new Date();
        currentDistanceInMeters = 0;

        super.clearWorkoutData();
    }

    @Override
    boolean countDone()
    {
        if (_parent != null && _parent.get() != null) {
            ExecutionSet set = _parent.get();
            if (set.workoutQueue != null) {

                // Must run first so secondsSinceLastCountFired covers the interval ending now;
                // both the pace distance and timeCountingSubject use it.
                updateTimeSinceLastCount();

                // Replaces the measured interval with the fixed step and pushes the offset
                // forward, so time() advances by one second per tick without waiting.
                if (BuildConfig.HURRYUP) {
                    secondsSinceLastCountFired = timeUntilNextScheduledCount();
                    _timeOffsetMillis += secondsSinceLastCountFired * 1000;
                }

                // With GPS, distanceUpdated already accumulates distance per fix, so only the pace
                // estimate is added here.
                if (!usingGPS()) {
                    double distanceChange = distanceInMetersSinceLastEvent();
                    currentDistanceInMeters += distanceChange;
                    distanceSubject.onNext(currentDistanceInMeters());
                }
                Count count = this.getCurrentCount();
                AudioQueue.CompletedBlock completionBlock;

                //Keep counting while time remains, including the second side of a unilateral exercise
                if ((time() < setTime()) ||
                        (unilateral && !alternating && firstSideFinished && (secondSideTime() < setTime())) ||
                        (count != null && count.value == 1)) {
                    // The count of value 1 branch keeps the loop going for one more tick after
                    // time runs out, so the final count can still play.
                    completionBlock = finished -> countStart();
                    timeCountingSubject.onNext(secondsSinceLastCountFired);
                }
                else {
                    // The first side of a one-sided, non-alternating exercise just ran out, so
                    // control passes to the transition instead of ending.
                    if(unilateral && !alternating && !firstSideFinished) {
                        completionBlock = finished -> unilateralTransitionStart();
                    }
                    else {
                        return countingDone();
                    }
                }

                // A meme is only available on ticks where getCurrentCount returned a count.
                Meme meme = null;
                if (count != null)
                    meme = count.getRandomMeme();

                // In normal mode the meme's completion does nothing, and the next step runs right
                // away rather than waiting for the meme to finish.
                if (!BuildConfig.HURRYUP) {
                    if (meme != null) {
                        if(set.workoutQueue.isStopped())
                        {
                            Log.e(TAG, "Queue stopped meme???");
                        }
                        set.workoutQueue.queueMeme(meme, 0, finished -> true);
                    }
                    return completionBlock.completed(null);

                } else {
                    if (meme != null) {
                        if(set.workoutQueue.isStopped())
                        {
                            Log.e(TAG, "Queue stopped meme???");
                        }
                        set.workoutQueue.queueMeme(meme, 0, completionBlock);
                        return true;
                    } else {
                        return completionBlock.completed(null);
                    }
                }
            }
        }
        // Without a parent or queue the loop stops here.
        return false;
    }

    @Override
    boolean countStart()
    {
        if (_parent != null) {
            ExecutionSet set = _parent.get();
            if (set != null) {
                if (set.workoutQueue != null) {
                    if(set.workoutQueue.isStopped())
                    {
                        Log.e(TAG, "Queue stopped meme???");
                    }

                    // The queued wait's completion calls countDone, which closes the loop. The
                    // wait is zero in HURRYUP mode and timeUntilNextScheduledCount seconds
                    // otherwise.
                    if (BuildConfig.HURRYUP) {
                        set.workoutQueue.queueMeme(null, 0, finished -> countDone());

                    } else {
                        set.workoutQueue.queueMeme(null, timeUntilNextScheduledCount(), finished -> countDone());
                    }

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected boolean countingDone() {

        String finalDistance = String.format("Final distance %f", currentDistanceInMeters);


        if (_parent != null) {
            ExecutionSet set = _parent.get();

            if (set != null) {
                // Logs oldLocation before clear() resets state.
                if (usingGPS()) {
                    set.logGPSSnapShot(oldLocation);
                }

                clear();

                // Once completed, later onNext calls from distanceUpdated reach no subscriber.
                distanceSubject.onComplete();

                if (cardioRatioStatusSubject != null) {
                    cardioRatioStatusSubject.onComplete();
                }

                if(BuildConfig.HURRYUP) {
                    set.logIntensitySnapshot();
                }

                // Stops location updates, so usingGPS turns false.
                disposeLocationSubscription();

                return super.countingDone();
            }
        }
        return false;
    }

    @Override
    protected boolean countingStart() {
        // lastCount is seeded from the rounded remaining time, e.g. 30 for a fresh 30-second set,
        // so the low countdown has something to step down from.
        secondsSinceLastCountFired = 0.0;
        firstSideFinished = false;
        lastCount = Count.getCountForValue(Math.round(getTimeRemaining()), "time");
        timeOfLastCount = new Date();
        scheduleEncouragement();
        return countStart();
    }

    @Override
    double currentDistanceInMeters() {
        return currentDistanceInMeters;
    }

    /**
     * Converts m/s to km/h as ×360/100, i.e. ×3.6: 2.5 m/s gives 9 km/h. A speed of zero or below
     * returns 0.
     */
    double currentSpeedKMPH() {
        double speedInter = 0.0;
        double KmphSpeed = 0.0;
        double speedMpers = currentSpeedMetersPerSecond();

        if (speedMpers > 0.0)
        {
            speedInter = currentSpeedMetersPerSecond() * 360.0;

            KmphSpeed = speedInter/100.0;

        }



        return KmphSpeed;

    }

    double currentSpeedMPH() {
        return UtilityMethods.metersPerSecondToMPH(currentSpeedMetersPerSecond());
    }

    /**
     * With GPS, uses the fix's own speed if present, or else the distance between the last two
     * fixes over their time gap, e.g. 20 m over 5 s gives 4 m/s. Returns 0 in GPS mode before a
     * usable fix. Without GPS, uses pace speed.
     */
    double currentSpeedMetersPerSecond() {
        double deltaDistance, deltaTime;

        if (usingGPS()) {
            if (currentLocation != null) {
                if (currentLocation.hasSpeed()) {
                    return currentLocation.getSpeed();
                } else if (oldLocation != null) {
                    deltaTime = (currentLocation.getTime() - oldLocation.getTime()) / 1000.0;
                    deltaDistance = oldLocation.distanceTo(currentLocation);

                    return deltaDistance / deltaTime;
                }
            }
        } else {
            return UtilityMethods.mphToMetersPerSecond(paceSpeedMPH());
        }
        return 0.0d;
    }

    /**
     * Nulls the field after disposing so usingGPS reads false. pause and countingDone both call
     * this.
     */
    void disposeLocationSubscription() {

        if (this.locationUpdateDisposable != null && !this.locationUpdateDisposable.isDisposed()) {
            this.locationUpdateDisposable.dispose();
            this.locationUpdateDisposable = null;
        }
    }

    /**
     * GPS gives the straight-line distance between the last two fixes. Otherwise pace × interval,
     * e.g. 1.5 m/s × 1 s = 1.5 m.
     */
    double distanceInMetersSinceLastEvent() {

        if (usingGPS()) {
            if (oldLocation != null && currentLocation != null) {
                return oldLocation.distanceTo(currentLocation);
            }

            return 0.0;
        } else {

            double speedMetersPerSecond = UtilityMethods.mphToMetersPerSecond(paceSpeedMPH());
            return speedMetersPerSecond * secondsSinceLastCountFired;
        }
    }

    /**
     * Uses the parent's units only when the set uses distance.
     */
    String distanceUnits() {
        if (_parent != null && _parent.get() != null && _parent.get().uses_distance()) {
            return _parent.get().units;
        }

        return "meters";
    }

    /**
     * Shifts the current fix to oldLocation before adding the step, so
     * distanceInMetersSinceLastEvent measures between consecutive fixes. The total is emitted even
     * for a null location.
     */
    protected void distanceUpdated(Location location) {
        if (_parent == null || _parent.get() == null) return;

        ExecutionSet set = _parent.get();

        if (location != null) {
            oldLocation = currentLocation;

            currentLocation = location;

            currentDistanceInMeters += distanceInMetersSinceLastEvent();
            set.logGPSSnapShot(currentLocation);
        }

        distanceSubject.onNext(currentDistanceInMeters);

    }

    /**
     * Takes remaining seconds rounded up, minus 3, using the second side's clock once the first
     * side is finished. The interval is 15 for sets of 30 s or more, 10 for 20 s or more, else 5.
     * Example: a 60 s set at 12.4 s has 47.6 remaining → 48 − 3 = 45, and 45 % 15 == 0, so it
     * yields count 45.
     */
    Count getCurrentCount()
    {
        long time;
        if (unilateral && ( firstSideFinished)) {
            time = (long) Math.ceil(getSecondSideTimeRemaining()) - 3;
        }
        else {
            time = (long) Math.ceil(getTimeRemaining()) - 3;
        }

        float totalTime = (float)setTime();

        int multiple = 5;

        if(totalTime >= 30) {
            multiple = 15;
        }
        else if(totalTime >= 20) {
            multiple = 10;
        }

        if(time % multiple == 0 && time >= 5) {
            Count count;
            count = Count.getCountForValue(Math.round(time), "time");
            if(time <= 5) {
                //At five or less, step down one from the last count instead of using the computed value
                if(lastCount != null && lastCount.value < time) {
                    // Steps down from the previous count only when it is already below the
                    // computed value.
                    count = Count.getCountForValue(lastCount.value - 1, "time");
                }
                // Only reached at exactly five, since smaller values fail the time >= 5 test.
                lastCount = count;
            }
            else {
                //Above five, reset the last count
                lastCount = null;
            }
            return count;
        }

        return null;
    }

    /**
     * Uses the same setTime as the first side.
     */
    double getSecondSideTimeRemaining() {
        return setTime() - secondSideTime();
    }

    @Override
    double getTimeRemaining() {
        return setTime() - time();
    }

    /**
     * Falls back to 0 when any link to the chosen intensity is missing, which leaves pace-based
     * distance unchanged.
     */
    double paceSpeedMPH() {

        if (_parent != null && _parent.get() != null
                && _parent.get().execution != null
                && _parent.get().execution.chosenIntensity() != null) {
            return UtilityMethods.metersPerSecondToMPH(_parent.get().execution.chosenIntensity().speedInMPS());
        }

        return 0;
    }

    /**
     * Banks the running second-side time. For example, 8 s before pause makes the offset 8000 ms,
     * and resume then restarts the clock from there. Location updates stop while paused.
     */
    @Override
    void pause() {
        if(unilateral && secondSideStartingTime != null)
        {
            long millis = System.currentTimeMillis() - secondSideStartingTime.getTime();
            _secondTimeOffsetMillis += millis;
        }
        disposeLocationSubscription();
        super.pause();
    }

    @Override
    double progress() {
        // Fraction of set time elapsed, e.g. 15 of 60 s gives 0.25.
        return time() / setTime();
    }

    /**
     * Hook for a change of the run/walk ratio by delta seconds while the set runs.
     */
    protected void cardioRatioChanged(int delta) {
    }

    @Override
    void resume() {

        if(unilateral && firstSideFinished && secondSideStartingTime != null)
        {
            secondSideStartingTime = new Date();
        }

        // Resets the interval start so the paused stretch is not counted as time since the last
        // count.
        timeOfLastCount = new Date();
        if (_parent != null) {
            ExecutionSet execution = _parent.get();
            if (execution != null) {
                // Resubscribes because pause disposed the location subscription.
                subscribeToLocationObservable(execution);
            }
        }

        super.resume();
    }

    /**
     * In HURRYUP mode the second side is the time beyond setTime. Otherwise it is the clock since
     * secondSideStartingTime plus banked millis. Returns 0 until the second side has started.
     */
    double secondSideTime() {

        if(unilateral && !alternating && firstSideFinished && secondSideStartingTime != null) {
            if(BuildConfig.HURRYUP) {
                return time() - setTime();
            }
            else {
                Date date = new Date();
                long millis = date.getTime();
                millis = millis - secondSideStartingTime.getTime();
                millis += _secondTimeOffsetMillis;
                return millis / 1000.0;
            }

        }

        return 0.0;
    }

    @Override
    void setParent(ExecutionSet e)
    {
        super.setParent(e);
        // Location updates are only wanted when the outdoor preference is on.
        if (UserPreferences.isOutdoorSelected()) {
            subscribeToLocationObservable(e);
        }

    }

    @Override
    void setProgress(double progress) {
        // For a 120 s set at 0.5, the offset becomes 60000 ms and distance becomes half the set's
        // total. time() still adds the clock since startingTime.
        _timeOffsetMillis = Math.round(setTime() * progress * 1000.0);

        double totalDistance = totalDistanceInMeters();

        currentDistanceInMeters = totalDistance * progress;
    }

    @Override
    double setTime() {
        // Without a parent the set length is 0.
        if (_parent != null && _parent.get() != null) {
            return _parent.get().totalExerciseTime();
        }
        return 0.0;
    }

    @Override
    boolean start()
    {
        startingTime = new Date();
        return countingStart();
    }

    /**
     * On error or completion, the stream falls back to a pace estimate for the gap and disposes
     * itself. usingGPS then turns false, and countDone adds pace distance from then on.
     */
    public void subscribeToLocationObservable(ExecutionSet execution) {
        if (execution == null) {
            return;
        }

        Observable<Location> observable = execution.getLocationUpdateObservable();
        if (observable != null && UserPreferences.isOutdoorSelected()) {
            locationUpdateDisposable = observable.subscribe(location -> distanceUpdated(location),throwable -> {
            calculatingDistanceOnGpsFailure();
            disposeLocationSubscription();}, () -> {
            calculatingDistanceOnGpsFailure();
            disposeLocationSubscription();});
        }
    }

    @Override
    double time() {
        // Elapsed seconds are the offset plus wall-clock time since startingTime, e.g. 5000 ms
        // offset and 2500 ms since start gives 7.5 s.
        long millis = _timeOffsetMillis;
        if (startingTime != null) {
            Date date = new Date();
            millis += date.getTime() - startingTime.getTime();
        }

        Object[] args = {
                _timeOffsetMillis,
                startingTime == null ? 0 : (System.currentTimeMillis() - startingTime.getTime()),
                millis
        };

        String msg = "Calculate time offset millis:%d date diff:%d time:%d";
        String.format(msg, args);

        if(millis > 0) {
            double seconds = millis / 1000.0;
            String.format("Time = %s", seconds);
        }

        return millis / 1000.0;
    }

    /**
     * Fixed one-second gap between ticks. countStart and HURRYUP mode both use it.
     */
    double timeUntilNextScheduledCount() {
        return 1.0;
    }

    double totalDistanceInMeters() {
        if (_parent != null && _parent.get() != null) {
            return _parent.get().totalDistanceInMeters();
        }

        return 0.0;
    }

    @Override
    boolean unilateralTransitionDone() {
        // Starts the second side's clock from zero.
        secondSideStartingTime = new Date();
        _secondTimeOffsetMillis = 0l;
        return super.unilateralTransitionDone();
    }

    /**
     * Returns milliseconds but stores seconds, e.g. 1020 ms returns 1020 and stores 1.02.
     * timeOfLastCount must already be set by countingStart or resume.
     */
    double updateTimeSinceLastCount() {
        Date now = new Date();
        double delta = now.getTime() - timeOfLastCount.getTime();

        String firstMsg = TAG + "Hello";
        String.format(firstMsg, new Object[0]);

        String secondMsg = "now.getTime():%d\ntimeOfLastCount.getTime():%d";
        String.format(secondMsg, new Object[]{now.getTime(), timeOfLastCount.getTime()});

        timeOfLastCount = now;

        secondsSinceLastCountFired = delta / 1000.0;

        String thirdMsg = TAG + "Hello";
        String.format(thirdMsg, new Object[0]);

        double secondsFired = secondsSinceLastCountFired;
        String fourthMsg = "Count delta:%f";
        String.format(fourthMsg, new Object[]{secondsFired});

        return delta;
    }

    /**
     * True exactly while a location subscription is live.
     */
    protected boolean usingGPS() {
        if (this.locationUpdateDisposable != null && !this.locationUpdateDisposable.isDisposed()) {
            return true;
        }
        return false;
    }
}
