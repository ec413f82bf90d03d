/*
 * Records one performed workout activity as a persisted history row. It holds its completed sets,
 * the chosen exercise and execution ids and a cached link to the live WorkoutActivity, and it also
 * derives totals, summaries and JSON from those sets. createCompletedActivityForActivity builds
 * and registers the record with its parent CompletedWorkout, and CompletedSet then appends sets
 * through addCompletedSet. finished() closes any open sets and freezes the summed exercise time.
 * Most reads go through orderedCompletedSets, which fills an in-memory list once and keeps reusing
 * it.
 */
package com.lannorix.jillianmichaels.model.history;

import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CompletedActivity extends WorkoutHistoryObject
{
	private static final String _TAG = "CompletedActivity";
	/**
	 * In-memory copy of the sets, filled lazily by orderedCompletedSets and appended to by
	 * addCompletedSet; it is not written back through the foreign collection.
	 */
	List<CompletedSet> _cachedCompletedSets;
	/**
	 * Not a database field, so after a reload it is null until getRealWorkoutActivity resolves it
	 * again.
	 */
	private WorkoutActivity _realActivity;
	private Exercise _realExercise;

	@DatabaseField(canBeNull=false, foreign = true, index = true)
	CompletedWorkout completedWorkout;

	/**
	 * Loaded eagerly and ordered by startDate, so the cached list starts out in start order.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName="startDate")
	private ForeignCollection<CompletedSet> completedSets;

	/**
	 * Id of the chosen exercise, kept so getRealExercise and locationForActivities can look it up
	 * later.
	 */
	@DatabaseField
	public int exerciseKey;

	@DatabaseField
	int executionKey;

	@DatabaseField
	public String exerciseName;

	@SuppressWarnings("unused")
	// Empty constructor for ORMLite
	CompletedActivity()
	{
		super();
	}

	CompletedActivity(WorkoutActivity workoutActivity)
	{
		super(workoutActivity);
	}

	/**
	 * Creates a new CompletedActivity object initialized from the input WorkoutActivity.  Also adds that new object to the completed activities of
	 * the workout's CompletedWorkout.
	 *
	 * @param workoutActivity
	 * 		WorkoutActivity used to create the object.
	 *
	 * @return the new CompletedActivity
	 */
	public static CompletedActivity createCompletedActivityForActivity(WorkoutActivity workoutActivity)
	{
		CompletedActivity completedActivity = new CompletedActivity(workoutActivity);
		try
		{
			// The first create gives the row an id, so the later save can take the update branch;
			// a failure is only logged, leaving id at 0.
			ActiveRecordParentObject.getStaticDao(CompletedActivity.class).create(completedActivity);
		} catch (RuntimeException e)
		{
			Log.w(_TAG, "SQL Exception creating completed activity. " + e.getMessage());
		}
		// These fields are filled after the first insert, so the row is saved a second time below
		// to persist them.
		completedActivity.exerciseKey = workoutActivity
				.chosenExercise().id;
		completedActivity.exerciseName = workoutActivity.exerciseTitle();
		completedActivity.executionKey = workoutActivity
				.getExecution().id;
		completedActivity.completedWorkout = workoutActivity.workout_segment.workout_template.getCompletedWorkout();

		completedActivity._realActivity = workoutActivity;
		try {
			// An id of 0 means the first create failed, so the insert is tried again with the
			// complete fields.
			if (completedActivity.id != 0)
			{
				ActiveRecordParentObject.getStaticDao(CompletedActivity.class).update(completedActivity);
			} else
			{
				ActiveRecordParentObject.getStaticDao(CompletedActivity.class).create(completedActivity);
			}
		} catch (RuntimeException e)
		{
			Log.e(_TAG, "FINAL SQL Exception creating completed activity. " + e.getMessage());
			e.printStackTrace();
		}

		if (completedActivity.completedWorkout != null)
		{
			completedActivity.completedWorkout.addCompletedActivity(completedActivity);
		} else
		{
			Log.e(_TAG, "Trying to add a completed activity NOT to a completed workout??");
		}
		// Starts the cache empty so the first sets appended are not mixed with a database reload.
		completedActivity._cachedCompletedSets = new ArrayList<>();
		return completedActivity;
	}

	/**
	 * Detaches the activity from its parent workout before deleting the row; a null argument does
	 * nothing.
	 */
	public static void deleteCompletedActivity(CompletedActivity deletedActivity)
	{
		if (deletedActivity != null)
		{
			if (deletedActivity.completedWorkout != null)
			{
				deletedActivity.completedWorkout.removeCompletedActivity(deletedActivity);
			}
			ActiveRecordParentObject.getStaticDao(CompletedActivity.class).delete(deletedActivity);
		}
	}

	public void addCompletedSet(CompletedSet completedSet)
	{
		// Builds the cache first, so the append never hits a null list and sets loaded from the
		// database are kept ahead of the new one.
		orderedCompletedSets();
		_cachedCompletedSets.add(completedSet);
	}

	void cullSets()
	{
		Iterator<CompletedSet> completedSetIterator = orderedCompletedSets().iterator();
		while(completedSetIterator.hasNext())
		{
			CompletedSet nextSet = completedSetIterator.next();
			// A set is deleted only if it is unfinished and the execution has no current execution
			// set. Deleted sets are also removed from the cached list.
			if (!nextSet.isFinished() && getRealWorkoutActivity().getExecution().currentExecutionSet() == null)
			{
				ActiveRecordParentObject.getStaticDao(CompletedSet.class).delete(nextSet);
				completedSetIterator.remove();
			}
		}
	}

	public String debugSummaryString()
	{
		String debugStr = "";
		debugStr += exerciseName + " " + magnitudeSummaryString();
		return debugStr;
	}

	@Override
	public void finished()
	{
		// Repeated calls do nothing once the activity is finished, so set times are never added
		// twice.
		if (isFinished())
			return;

		WorkoutActivity workoutActivity = getRealWorkoutActivity();
		if (workoutActivity == null)
		{
			Log.e("ruh-roh", "null activity");
			return;
		}
		actualWallClockTime = workoutActivity.getWallClockTime();
		// Any set still open is finished first, so its time is final before it is added to
		// exerciseTime.
		for (CompletedSet nextSet : orderedCompletedSets())
		{
			if (!nextSet.isFinished())
			{
				nextSet.finished();
			}
			exerciseTime += nextSet.getExerciseTime();
		}

		// Saving comes after super.finished(), so whatever that call changes is stored in the same
		// update or insert.
		super.finished();
		if (id != 0)
		{
			ActiveRecordParentObject.getStaticDao(CompletedActivity.class).update(this);
		} else
		{
			try
			{
				ActiveRecordParentObject.getStaticDao(CompletedActivity.class).create(this);
			} catch (RuntimeException e)
			{
				Log.e(_TAG, "SQL Exception creating completed activity. " + e.getMessage());
				e.printStackTrace();
			}

		}
	}

	@Override
	public JSONObject generateJSONObject() throws JSONException
	{
		JSONObject returnObj = super.generateJSONObject();
		// Resolves the live WorkoutActivity to get its id, unlike the execution and exercise ids,
		// which are stored fields.
		returnObj.put("workout_activity_id", this.getRealWorkoutActivity().id);
		returnObj.put("execution_id", executionKey);
		returnObj.put("exercise_id", exerciseKey);
		returnObj.put("exercise_name", exerciseName);
		returnObj.put("exerciseTime", exerciseTime);
		JSONArray completedSets = new JSONArray();
		for (CompletedSet nextCompletedSet : orderedCompletedSets())
		{
			completedSets.put(nextCompletedSet.generateJSONObject());
		}
		returnObj.put("completed_sets", completedSets);
		return returnObj;
	}

	@Override
	public double getExerciseTime()
	{
		// While running, the time is summed live from the sets, for example 30.0 + 45.5 = 75.5
		// seconds; once finished, the frozen total is returned.
		if (isFinished())
			return exerciseTime;
		double returnSum = 0.0;
		for (CompletedSet nextSet : orderedCompletedSets())
		{
			returnSum += nextSet.getExerciseTime();
		}
		return returnSum;
	}

	public Exercise getRealExercise()
	{
		// Look up the exercise on first use and cache it
		if (_realExercise == null)
		{
			_realExercise = DBSearchUtils.GetObjectWithID(Exercise.class, exerciseKey);
		}
		return _realExercise;
	}

	public WorkoutActivity getRealWorkoutActivity()
	{
		// Look up the workout activity on first use and cache it
		if (_realActivity == null)
		{
			_realActivity = (WorkoutActivity) this.getEngineObject();
		}

		return _realActivity;
	}

	/**
	 * Sums the reps of the sets in list order; with no sets the result is 0.
	 */
	public long getReps()
	{
		long returnSum = 0;
		for (CompletedSet nextSet : orderedCompletedSets())
		{
			returnSum += nextSet.getReps();
		}
		return returnSum;
	}

	public String getTag()
	{
		return _TAG + id;
	}

	/**
	 * Only the last set is searched, newest snapshot first; null when there are no sets or none of
	 * its snapshots holds GPS data.
	 */
	public GPSData lastGPSSnapShot()
	{
		List<CompletedSet> sets = orderedCompletedSets();
		if (sets.size() > 0)
		{
			CompletedSet lastSet = sets.get(sets.size() - 1);
			List<Snapshot> setSnaps = new ArrayList<>(lastSet.orderedSnapShots());
			for (int x = setSnaps.size() - 1; x >= 0; x--)
			{
				Snapshot nextSnap = setSnaps.get(x);
				if (nextSnap.gpsData != null)
				{
					return nextSnap.gpsData;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the calories-per-second value of the latest calorie snapshot in the last set, or 0.0
	 * when there is no such snapshot.
	 */
	public double lastMetValue()
	{
		List<CompletedSet> sets = orderedCompletedSets();
		if (sets != null && sets.size() > 0)
		{
			CompletedSet lastSet = sets.get(sets.size() - 1);
			List<Snapshot> anySnaps = new ArrayList<>(lastSet.getSnapShotsForWorkoutHistoryObject());
			for (int x = anySnaps.size() - 1; x >= 0; x--)
			{
				Snapshot nextSnap = anySnaps.get(x);
				if (nextSnap.calorieData != null)
				{
					return nextSnap.calorieData.calsPerSecond;
				}
			}
		}

		return 0.0;
	}

	/**
	 * Uses only the argument list, never this activity. Track or running-shoe equipment counts as
	 * outdoor and treadmill counts as indoor, so one treadmill activity plus one running-shoe
	 * activity gives kMixed, and other equipment alone gives kUnknown.
	 */
	WorkoutHistoryLocation locationForActivities(List<CompletedActivity> activities)
	{
		boolean treadOrIncline = false;
		boolean outdoor = false;

		for (CompletedActivity activity : activities)
		{
			Exercise exercise = DBSearchUtils.GetObjectWithID(Exercise.class, activity.exerciseKey);
			Equipment ex_equipment = exercise.equipment;
			if (ex_equipment.name.equals("Indoor or Outdoor Track") || ex_equipment.name.equals("Running Shoes"))
			{
				outdoor = true;
			} else if (ex_equipment.name.equals("Treadmill"))
			{
				treadOrIncline = true;
			}
		}
		if (treadOrIncline && outdoor)
		{
			return WorkoutHistoryLocation.kMixed;
		} else if (treadOrIncline)
		{
			return WorkoutHistoryLocation.kTreadmill;
		} else if (outdoor)
		{
			return WorkoutHistoryLocation.kOutdoors;
		} else
		{
			return WorkoutHistoryLocation.kUnknown;
		}
	}

	/**
	 * String summarizing the amount done for this completed activity.  i.e. "x reps/y minutes/z minutes/58km/Set1: x2 reps/set2: y2 minutes/Set3:
	 * z2 minutes/Set4 58km" whatever...
	 *
	 * @return the summary string.
	 */
	public String magnitudeSummaryString()
	{
		// With two sets this gives, for example, "2 Sets: 10 reps/12 reps"; a single set has no
		// count prefix, and no sets gives an empty string.
		StringBuilder returnStringBuilder = new StringBuilder();
		if (this.orderedCompletedSets() != null && this.orderedCompletedSets().size() > 0)
		{
			boolean needsSlash = false;
			if (this.orderedCompletedSets().size() > 1)
			{
				returnStringBuilder.append(String.format("%d Sets: ", this.orderedCompletedSets().size()));
			}
			for (CompletedSet nextSet : this.orderedCompletedSets())
			{
				if (needsSlash)
					returnStringBuilder.append("/");
				String setString = nextSet.magnitudeSummaryString();
				returnStringBuilder.append(setString);
				needsSlash = true;

			}
		}
		return returnStringBuilder.toString();
	}

	@Override
	Class<? extends ActiveRecordObject> managedObjectClass()
	{
		// Tells the base class which engine type getEngineObject resolves to, which
		// getRealWorkoutActivity relies on when it casts.
		return WorkoutActivity.class;
	}

	public final List<CompletedSet> orderedCompletedSets()
	{
		// A null collection means the eager load did not run for this instance, so refresh
		// re-reads the row before the cache is built.
		if (completedSets == null)
		{
			// The foreign collection was not loaded; reload this object from the database
			ActiveRecordParentObject.getStaticDao(CompletedActivity.class).refresh(this);
		}

		if (_cachedCompletedSets == null)
		{
			if (completedSets != null)
			{
				_cachedCompletedSets = new ArrayList<>(completedSets);
			} else
			{
				_cachedCompletedSets = new ArrayList<>();
			}
		}
		return _cachedCompletedSets;
	}

	/**
	 * Searches the workout for the workout history for an incomplete completed activity for the given activity, in the given workout.
	 *
	 * @param completedWorkout
	 * 		the workout history to search for the given activity
	 * @param workoutActivity
	 * 		the activity for which to search in the input workout
	 *
	 * @return a partial completed activity if one exists.  Returns NULL if it does not.
	 */
	CompletedActivity searchForPartialCompletedActivityForWorkout(CompletedWorkout completedWorkout, WorkoutActivity workoutActivity)
	{
		return WorkoutHistoryObject.getLastIncompleteWorkoutHistoryObject(CompletedActivity.class,completedWorkout);
	}

	/**
	 * A consistency check that only logs errors and changes nothing. The parent's list is matched
	 * by reference, so a second match is logged as a duplicate entry.
	 */
	public void workoutCheckdown(Boolean shouldBeFinished, Boolean shouldHaveSets, Boolean shouldHaveSnaps)
	{
		CompletedActivity cachedAct = this;
		boolean found = false;
		for (CompletedActivity nextAct : completedWorkout.orderedCompletedActivities())
		{
			if (nextAct == this)
			{
				if (found == false)
				{
					cachedAct = nextAct;
					found = true;
				}
				else
				{
					Log.e(getTag(), "Double completed activity in parent workout");
					cachedAct = nextAct;
				}
			}
		}
		if (found == false)
		{
			Log.e(getTag(), "Expected completed activity but does not exist in parent workout cached completed acts.");
		}
		// Each expectation is skipped when passed as null, so callers can check only the states
		// they care about.
		if (shouldBeFinished != null )
		{
			if (this.isFinished() != shouldBeFinished)
			{
				Log.e(getTag(), "This should be finished.  Or not finished.");
			}
		}
		List<CompletedSet> sets = cachedAct.orderedCompletedSets();
		if (shouldHaveSets != null)
		{
			if ((sets.size() > 0) != shouldHaveSets)
			{
				Log.e(getTag(), "Should/shouldn't have sets wasn't right.");
			}
		}

		if (shouldHaveSnaps != null)
		{
			// Snapshots attached to the activity itself count as well as those in any of its sets.
			boolean hasSnaps =  cachedAct.getSnapShotsForWorkoutHistoryObject().size() > 0;

			for (CompletedSet set : sets)
			{
				hasSnaps = (hasSnaps || (set.orderedSnapShots().size() > 0));
			}
			if (hasSnaps != shouldHaveSnaps)
			{
				Log.e(getTag(), "Should/shouldn't have some snaps.");
			}
		}
	}
}
