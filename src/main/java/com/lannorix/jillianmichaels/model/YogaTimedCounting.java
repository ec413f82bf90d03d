/*
 * Decides after each count whether to count again, move a one-sided, non-alternating pose to its
 * second side, or finish counting, then runs that step at once. The elapsed-time, next-count and
 * progress hooks all report zero.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

public class YogaTimedCounting extends TimedCounting {

	private static final String TAG = "YogaTimedCounting";

	@Override
	 boolean countDone() {
		AudioQueue.CompletedBlock block;
		if (_parent != null &&
				_parent.get() != null) {

			// chomp forward the offset if HURRYUP
			if (BuildConfig.HURRYUP) {
				secondsSinceLastCountFired = timeUntilNextScheduledCount();
				_timeOffsetMillis += (secondsSinceLastCountFired * 1000);
			}

			// Counting goes on while time is under the set time, or, for a non-alternating
			// one-sided pose whose first side is done, while the second side is.
			if (time() < setTime() ||
					(unilateral &&
							!alternating &&
							firstSideFinished == true &&
							secondSideTime() < setTime())) {
				// keep counting
				timeCountingSubject.onNext(secondsSinceLastCountFired);
				block = new AudioQueue.CompletedBlock() {
					@Override
					public boolean completed(AudioQueue.ProcessingItem item) {
						return countStart();
					}
				};
			} else if (unilateral == true &&
					alternating == false &&
					firstSideFinished == false) {
				// switch to the second side
				block = new AudioQueue.CompletedBlock() {
					@Override
					public boolean completed(AudioQueue.ProcessingItem item) {
						return unilateralTransitionStart();
					}
				};
			}

			// Counting is done
			else {
				return countingDone();
			}

		} // end if nonnull

		else {
			// parent is gone
			return false;
		}

		// Only the two continuing branches reach here, so block is set; it runs directly with a
		// null item.
		return block.completed(null);
	}

	@Override
	double updateTimeSinceLastCount() {
		return 0;
	}

	@Override
	double timeUntilNextScheduledCount() {
		return 0;
	}

	@Override
	double progress() {
		return 0;
	}
}
