/*
 * Counts a distance-based segment on top of TimedCounting, with progress equal to current distance
 * divided by total distance. The timer is a silent item on the workout audio queue. When it
 * completes it calls distanceTimerFired, which (without GPS) adds the distance covered since the
 * last event and runs distanceUpdated. Each update publishes progress and queues a spoken count
 * when a new distance milestone is reached, then reschedules the timer, or calls countingDone once
 * the total is reached. The HURRYUP build flag advances a time offset instead of waiting out real
 * delays.
 */
package com.lannorix.jillianmichaels.model;

import android.location.Location;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import java.lang.ref.Reference;

class DistanceCounting extends TimedCounting {
	private static final String TAG = "DistanceCounting";

	@Override
	protected boolean canScheduleNextEncouragement() {
		// Encouragements are scheduled only while some distance is left.
		return super.canScheduleNextEncouragement() && (currentDistanceInMeters() < totalDistanceInMeters());
	}

	@Override
	boolean countStart() {
		scheduleDistanceTimer();
		// create a count with the total distance, this will let us calc distance left for the DJ to say
		lastCount = getCountForDistance(totalDistanceInMeters());
		return true;
	}

	/**
	 * Without GPS: with HURRYUP, the timer is rescheduled only after the spoken count finishes.
	 * Otherwise it is rescheduled at once, alongside the count.
	 */
	protected void currentDistanceIsLessThanTotal(final ExecutionSet parent) {
		progressSubject.onNext(progress());

		// find the next count if appropriate
		Count count = getCountForDistance(totalDistanceInMeters() - currentDistanceInMeters());

		if (BuildConfig.HURRYUP) {
			if (count != null) {
				parent.workoutQueue.queueMeme(count.getRandomMeme(), 0.0, new AudioQueue.CompletedBlock() {
					@Override
					public boolean completed(AudioQueue.ProcessingItem item) {
						if (!usingGPS()) {
							scheduleDistanceTimer();
						}
						return true;
					}
				});
			}
			else if (!usingGPS()) {
				scheduleDistanceTimer();
			}
		}
		else {
			if (count != null) {
				parent.workoutQueue.queueMeme(count.getRandomMeme(), 0.0, null);
			}
			if (!usingGPS()) {
				scheduleDistanceTimer();
			}
		}
	}

	boolean distanceTimerFired() {
		// Returns false when the parent set has been released, and does nothing else. The result
		// is returned to the audio queue as the completion block's return value.
		if (_parent == null || _parent.get() == null) {
			return false;
		}

		updateTimeSinceLastCount();

		if (BuildConfig.HURRYUP) {
			// Treats the time until the next scheduled count as already elapsed and shifts the
			// offset by that amount; for example, 12.5 s adds 12500 ms to _timeOffsetMillis.
			secondsSinceLastCountFired = timeUntilNextScheduledCount();
			_timeOffsetMillis += secondsSinceLastCountFired * 1000.0;
		}

		timeCountingSubject.onNext(secondsSinceLastCountFired);

		// Without GPS, distance grows here and distanceUpdated(null) either reschedules the timer
		// or ends counting. With GPS this branch only keeps the timer chain going.
		if (!usingGPS()) {
			currentDistanceInMeters += distanceInMetersSinceLastEvent();
			distanceSubject.onNext(currentDistanceInMeters());
			distanceUpdated(null);
		}
		else {
			scheduleDistanceTimer();
		}

		return true;
	}

	@Override
	protected void distanceUpdated(Location loc) {
		if (_parent == null) {
			return;
		}

		final ExecutionSet parent = _parent.get();
		if (parent == null) {
			return;
		}

		super.distanceUpdated(loc);

		// Once current distance reaches the total, countingDone runs and no further timer is
		// scheduled from here.
		if (currentDistanceInMeters() < totalDistanceInMeters()) {
			currentDistanceIsLessThanTotal(parent);
		}
		else {
			countingDone();
		}
	}

	Count getCountForDistance(double distance) {

		final boolean metric = UserPreferences.UserWantsMetricUnits();
		String countType;
		long integerDistance;
		if (!metric) {
			// In imperial mode a count is returned only at whole miles. For example, 1.0 mile
			// gives 4 quarters, and 4 % 4 == 0, so value 4 is looked up. 1.3 miles gives ceil(5.2)
			// = 6, which is not a multiple of 4, so the result is null.
			integerDistance = (long) Math.ceil(UtilityMethods.metersToMiles(distance) * 4.0); // quarter miles
			if (integerDistance % 4 != 0) {
				return null;
			}
			countType = "distance_q";
		}
		else {

			// Rounds up to the next 10 m, so 997 m becomes 1000. Repeating the last spoken value
			// returns null.
			integerDistance = (long) (Math.ceil(distance / 10) * 10);
			if (lastCount != null && lastCount.value == integerDistance) {
				return null;
			}
			if (lastCount == null && Math.ceil(totalDistanceInMeters()) == integerDistance) {
			}
			countType = "distance_m";
		}

		Count count = null;

		// Zero or negative remaining distance produces no count. A count that matches lastCount's
		// value is dropped; otherwise it becomes the new lastCount.
		if (integerDistance > 0L) {
			count = Count.getCountForValue(integerDistance, countType);
			if (count != null && (lastCount == null || count.value != lastCount.value)) {
				lastCount = count;
			}
			else {
				count = null;
			}
		}

		return count;
	}

	@Override
	double progress() {
		// For example, 2500 m of 5000 m gives 0.5. With a total of 0 the double division yields
		// NaN or Infinity rather than throwing.
		return currentDistanceInMeters / totalDistanceInMeters();
	}

	// queues a silent item whose completion fires distanceTimerFired()
	protected void scheduleDistanceTimer() {
		if (_parent == null) {
			return;
		}

		final ExecutionSet parent = _parent.get();
		if (parent == null) {
			return;
		}

		// If the queue is stopped, nothing is queued, which ends the chain of timer firings.
		if (parent.workoutQueue.isStopped()) {
			Log.e(TAG, "Queue stopped meme???");
			return;
		}

		if (BuildConfig.HURRYUP) {
			parent.workoutQueue.queueMeme(null, 0.0, new AudioQueue.CompletedBlock() {
				@Override
				public boolean completed(AudioQueue.ProcessingItem item) {
					return distanceTimerFired();
				}
			});
		}
		else {
			// Outside HURRYUP, the silent item waits timeUntilNextScheduledCount() before it
			// completes.
			parent.workoutQueue.queueMeme(null, timeUntilNextScheduledCount(),
					new AudioQueue.CompletedBlock() {
						@Override
						public boolean completed(AudioQueue.ProcessingItem item) {
							return distanceTimerFired();
						}
					});
		}
	}

	@Override
	void setProgress(double progress) {
		super.setProgress(progress);
		// Keeps distance in step with progress: 0.25 of a 4000 m total sets 1000 m.
		currentDistanceInMeters = progress * totalDistanceInMeters();
	}
}
