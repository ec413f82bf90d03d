package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered activities of one workout template; the time and distance figures are sums over those
 * activities.
 */
@DatabaseTable(tableName = "workout_segment")
  public class WorkoutSegment extends StyleSheetObject implements Comparable {
	private static final String _TAG = "WorkoutSegment";
	/**
	 * Added once per segment in totalTimeIncludingStylesheet: activities totalling 58 s report 60
	 * s.
	 */
	private static final double SEGMENT_FUDGE_SECONDS = 2.0;

  @DatabaseField(canBeNull = false, foreign = true)
  public WorkoutTemplate workout_template;

  @DatabaseField(canBeNull = false, foreign = true)
  public SegmentType segment_type;

  @DatabaseField
  public Integer sequence;

  @ForeignCollectionField(eager = true, maxEagerLevel = 1, orderColumnName = "workout_sequence")
  private ForeignCollection<WorkoutActivity> workout_activities;

  /**
   * Built on first use and never rebuilt, so later changes to workout_activities are not picked
   * up.
   */
  private List<WorkoutActivity> _cachedActivities;

  @Override
  protected MemeObject.ObjectsToSpider[] getSpiderObjectCalls() {
    MemeObject.ObjectsToSpider getWorkoutActivityList = new MemeObject.ObjectsToSpider() {
      @Override
      public List spiders() {
        return getSortedWorkoutActivityList();
      }
    };
    return new MemeObject.ObjectsToSpider[] { getWorkoutActivityList };
  }

  @Override
  public int compareTo(Object o) {
    if (o instanceof WorkoutSegment) {
      WorkoutSegment seg = (WorkoutSegment) o;
      // A negative sequence on either side, or a non-segment argument, makes the two compare
      // equal.
      if ((this.sequence >= 0) && (seg.sequence >= 0)) {
        return this.sequence.compareTo(seg.sequence);
      }
    }
    return 0;
  }

  @Override
  public boolean isStreamable() {
    return (workout_template != null && workout_template.isStreamable());
  }

  @Override
  public String getTag() {
    return _TAG + this.id;
  }

  /**
   * Picks the style name from the segment's activities:
   * streaming, rebounder, cardio or default.
   */
  @Override
  public String getStyleName() {

    if (this.isStreamable())
      return "streaming";

    List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();
    if (activities == null ||
        activities.size() <= 0) {
      return super.getStyleName();
    }

    // any rebounder activity makes it a rebounder segment;
    // cardio only if every activity is cardio
    boolean isRebounder=false;
    boolean isCardio=true;

    // The loop stops at the first rebounder, so any cardio check after that point does not matter.
    Iterator<WorkoutActivity> i = activities.iterator();
    while (i.hasNext()) {
      WorkoutActivity wa = i.next();
      if (wa.isRebounder()) {
        isRebounder = true;
        break;
      }
      if (!wa.isCardio()) {
        isCardio = false;
      }
    }

    if (isRebounder) {
      // we've got a rebounder style, so use that.
      return "rebounder";
    } else if (isCardio) {
      return "cardio";
    } else {
      return "default";
    }
  }

	/**
	 * Where we are at in the set/rep/lap
	 */
	@Override
	public double currentExerciseTime() {

		double time = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			time += activity.currentExerciseTime();
		}

		return time;
	}

  /**
   * The completed exercise time against the total exercise time
   */
  @Override
  public double progressRatio() {
    double time = this.currentExerciseTime();
    double total = this.totalExerciseTime();

    // With a total of 0 there is nothing to measure against, so no progress is reported.
    if (total == 0)
      return 0.0;
    return (time / total);
  }

	/**
	 * Total time to execute based upon current style settings
	 */
	@Override
	public double totalExerciseTime() {
		double time = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			time += activity.totalExerciseTime();
		}

		return time;
	}

	/**
	 * True only when every activity's execution style is timed; an empty list gives true.
	 */
	boolean isTimedSet() {
		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		boolean isTimed = true;
		for (WorkoutActivity activity : activities) {
			if (activity.getExecution().getExecutionStyle().isTimed() == false) {
				isTimed = false;
				break;
			}
		}

		return isTimed;
	}

	/**
	 * Total time of all activities including stylesheet time,
	 * plus a small allowance for the segment itself
	 */
	@Override
	public double totalTimeIncludingStylesheet() {
		double time = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			time += activity.totalTimeIncludingStylesheet();
		}

		// The allowance is added even when the segment has no activities.
		return (time + SEGMENT_FUDGE_SECONDS);
	}

	/**
	 * Projected total time of all activities
	 */
	@Override
	public double projectedTotalTime() {
		double time = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			time += activity.projectedTotalTime();
		}

		return time;
	}

	/**
	 * Total distance to execute based upon current style settings
	 */
	@Override
	public double totalDistanceInMeters() {
		double distance = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			distance += activity.totalDistanceInMeters();
		}

		return distance;
	}

	/**
	 * Total distance to execute based upon current progress of set
	 */
	@Override
	public double currentDistanceInMeters() {
		double distance = 0;

		List<WorkoutActivity> activities = this.getSortedWorkoutActivityList();

		for (WorkoutActivity activity : activities) {
			distance += activity.currentDistanceInMeters();
		}

		return distance;
	}

  void clearData() {
    for (WorkoutActivity activity : this.getSortedWorkoutActivityList()) {
      activity.clearData();
    }

    startDate = null;
		_wallClockTime = 0.0f;
  }


  WorkoutActivity currentActivity() {
		return (WorkoutActivity) currentBlockItem;
  }

  WorkoutActivity getFirstActivity() {
    // Throws IndexOutOfBoundsException when the segment has no activities.
    return getSortedWorkoutActivityList().get(0);
  }

  /* find the next activity in the block list to go to, otherwise
   * pull in the first in the next segment
   */
  public WorkoutActivity nextActivity() {
    // if we've got more in our segment, run with it
    WorkoutActivity theNext = nextActivityInSegment();
    if (theNext != null)
      return theNext;

    // if we've got another segment, take its next activity
    if (workout_template != null &&
        workout_template.nextSegment() != null &&
        workout_template.nextSegment() != this) {
      return workout_template.nextSegment().nextActivity();
    }
    return null;
  }

  private WorkoutActivity previousActivityInSegment() {
    if (this.block == null)
      return null;

    int index = this.blockIndex;
    while ((index - 1) >= 0 && (index - 1) < this.block.size()) {
      WorkoutActivity activity = (WorkoutActivity) this.block.get(index - 1);
      if (activity.isFinished() == true) {
        return activity;
      }
      index--;
    }
    return null;
  }

  public WorkoutActivity previousActivity() {
	  // Look at the last completed activity
	  CompletedActivity ca = workout_template.lastCompletedActivity();
	  // Uses the template's last completed record rather than the block position; workout_template
	  // must be set.
	  if (ca != null)
	  	return ca.getRealWorkoutActivity();
	  else
	  	return null;
  }

  /* returning the next pending activity in our current sub-activity list */
  WorkoutActivity nextActivityInSegment() {
    // blockIndex < size - 1 keeps blockIndex + 1 in range; with nothing running yet, the first
    // activity is returned.
    if (block != null && currentBlockItem != null &&
        blockIndex >= 0 && blockIndex < (block.size() - 1)) {
      // we're in the middle of the list
      return getSortedWorkoutActivityList().get(blockIndex + 1);
    } else if (currentBlockItem == null) {
      // nothing running yet, so start at the beginning
      return getSortedWorkoutActivityList().isEmpty() ? null : getFirstActivity();
    } else {
      // we're at the end of the list
      return null;
    }
  }

  /**
   * Template data is cleared before any check, so it is cleared even when the switch is handed to
   * the template.
   */
  void switchToActivity(WorkoutActivity theActivity, int direction) {
	  // clearly we're done with all the stored data
	  workout_template.clearData();

	  String tag = this.getTag();

	  // Only proceed if not null and exists in the list
	  if (getSortedWorkoutActivityList() == null ||
			  getSortedWorkoutActivityList().indexOf(theActivity) == -1) {
		  // The activity is not in this segment; let the template handle it
		  block = null;
		  // With block null, remainingActivities falls back to the whole activity list.
		  blockIndex = -1;

		  workout_template.switchToActivity(theActivity, this);
		  return;
	  }

	  Meme theSwitchMeme;

	  // Forward unless moving back in the sequence
	  if ( direction >= 0 &&
			  (currentBlockItem == null ||
					  theActivity.workout_sequence >= ((WorkoutActivity) currentBlockItem).workout_sequence)) {
		  theSwitchMeme = MemeGenerator.getInstance().generateMeme(
				          "switch_activity_forward",
								  this);
	  }
	  else {
		  theSwitchMeme = MemeGenerator.getInstance().generateMeme(
				          "switch_activity_backward",
								  this);
	  }

	  // If the stylesheet jump fails, only an error is logged: no records are closed and nothing
	  // is queued.
	  if (this.jumpToStyleName("getSortedWorkoutActivityList", theActivity.id)) {
		  // Close out the records of the remaining activities
		  for (WorkoutActivity wa : remainingActivities()) {
		  	CompletedActivity ca = wa.getCompletedActivity();
		  	if (ca != null &&
					ca.isFinished() == false) {
				ca.finished();
			}
			wa.setCompletedActivity(null);
		  }

		  AudioQueue queue = this.workoutQueue;
		  if (queue != null) {
			  queue.start();

			  // short visual transition if not streamy or CARDIO
			  if (!theActivity.isCardio() && !theActivity.isStreamable()) {
				  StyleSheetObject.visualControlSubject.onNext(
						  new MemeObject.VisualControlItem("display_visual_transition",
								  theActivity,
								  null));
			  }

			  // queue the switch meme; its completion runs the new activity
			  boolean queued = queue.queueMeme(theSwitchMeme,
					  0.0,
					  new AudioQueue.CompletedBlock() {
						  // The UI subscription moves from the segment to the new child before it
						  // runs. Totals are then recomputed and published, because the jump
						  // changes the remaining time.
						  @Override
						  public boolean completed(AudioQueue.ProcessingItem item) {
							  // this will reconnect to the UI since we've been
							  // teensie bit frankensteinish
							  unsubscribeToUIEvents();

							  // next thing, we advance to the child
							  currentBlockItem.subscribeToUIEvents();
							  boolean didRun = runChild();
							if (!didRun)
								Log.e("SUB", "Ah geez");

							// Reset updated total time
							workout_template.updateProgress();
							double segEstimateTime = workout_template.totalTimeIncludingStylesheet();
							workout_template.getTotalMagnitudeSubject().onNext(segEstimateTime);

							return didRun;
						  }
					  });
			  if (!queued) {
				  Log.e("SUB", "couldn't queue skip meme?!?!");
			  }
		  }
	  }
	  else {
		  Log.e(tag, "Couldn't execute stylesheet jump");
	  }
	}

	@SuppressWarnings("unchecked")
	private List<WorkoutActivity> remainingActivities() {
		if (block != null &&
				blockIndex >= 0) {
			// This returns a view backed by block, not a copy.
			return (List<WorkoutActivity>) (List) block.subList(blockIndex, block.size());
		}
		else if (block != null) {
			// A block with a negative index has no position yet, so nothing counts as remaining.
			return Collections.emptyList();
		}
		else
			return getSortedWorkoutActivityList();
	}

	/**
	 * Jump over to a targetted activity
	 *
	 * @param theActivity
	 */
	@Override
	public void switchToActivity(WorkoutActivity theActivity) {

		// Direction relative to the current activity, if any
		WorkoutActivity currentActivity = currentActivity();
		// Stays 0 when nothing is running, and 0 counts as forward.
		int direction = 0;
		if (currentActivity != null) {
			direction = theActivity.workout_sequence - currentActivity.workout_sequence;
		}

		// stop our intercept
		stop();

		// stop() runs first, so the current run is halted before the switch.
		switchToActivity(theActivity, direction);
	}

  @Override
  public boolean blockStart() {
    // Progress is updated before the block starts here, and after the parent's handling in
    // childDone.
    this.workout_template.updateProgress();
    return super.blockStart();
  }

  @Override
  public boolean childDone() {
    boolean goodRun = super.childDone();
    this.workout_template.updateProgress();
    return goodRun;
  }

	/**
	 * Returns the segment's activities, built once and cached,
	 * with each activity linked back to this segment.
	 */
	public List<WorkoutActivity> getSortedWorkoutActivityList() {

		if (this._cachedActivities != null)
			return this._cachedActivities;

		// Copies the eager collection, which is ordered by the workout_sequence column. Each
		// activity is pointed back at this instance.
		_cachedActivities = new ArrayList<WorkoutActivity>(workout_activities);

		// link each activity back to this segment
		for (WorkoutActivity wa : _cachedActivities) {
			wa.workout_segment = this;
		}

		return _cachedActivities;

	}
}
