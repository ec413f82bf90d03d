package com.lannorix.jillianmichaels.model.history;

import android.util.Log;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CompletedSet extends WorkoutHistoryObject
{
	private static final String TAG = "CompletedSet";

	@DatabaseField
	double calories;

	@DatabaseField(canBeNull = false, foreign = true, index = true)
	CompletedActivity completedActivity;

	@DatabaseField
	double distanceInMeters;

	@DatabaseField
	double elevationInMeters;

	@ForeignCollectionField(columnName = "snapshots", eager = true, maxEagerLevel = 2)
	ForeignCollection<Snapshot> _snapshots;

	ExecutionSet _cachedSet;
	@DatabaseField(index = true)
	int _executionSetID;

	// NOT A SNAPShot value, actually a count of how many reps have been done.
	@DatabaseField
	long reps;
	/**
	 * -1 means no manual count has been logged. This field is not a database column, so a reloaded
	 * set starts again at -1.
	 */
	long manuallUpdatedReps = -1;

	// Empty constructor for ORMLite
	public CompletedSet()
	{
		super();
	}

	CompletedSet(ExecutionSet executionSet)
	{
		super(executionSet);
		_executionSetID = executionSet.id;
	}

	/**
	 * Creates and returns a completed set populated to contain the data within the input ExecutionSet.
	 *
	 * @param executionSet
	 * 		ExecutionSet which contains the data which will be archived to the completed activity.
	 *
	 * @return the new completed set
	 */
	public static CompletedSet CreateCompletedSetForExecutionSet(@NonNull ExecutionSet executionSet)
	{
		CompletedSet startCompletedSet = new CompletedSet(executionSet);

		// We must get the completedactivity from the activity
		startCompletedSet.completedActivity = executionSet.execution.workoutActivity().getCompletedActivity();
		if (startCompletedSet.completedActivity == null)
		{
			Log.e(TAG, "Null completed activity????");
		}

		try
		{
			ActiveRecordParentObject.getStaticDao(CompletedSet.class).create(startCompletedSet);
		} catch (RuntimeException e)
		{
			Log.e(TAG, "Couldn't create set???", e);
			return null;
		}
		if (startCompletedSet.completedActivity != null)
		{
			// Adding to the parent's cached list lets orderedCompletedSets include this set
			// without reloading.
			startCompletedSet.completedActivity.addCompletedSet(startCompletedSet);
		} else
		{
			Log.e(TAG, "BAD COMPLETED ACTIVITY");
		}
		// Caching the source execution set spares executionSet() a lookup through getEngineObject.
		startCompletedSet._cachedSet = executionSet;

		return startCompletedSet;
	}

	static CompletedSet SearchForPartialCompletedSetForActivity(CompletedActivity activity, ExecutionSet executionSet)
	{
		return WorkoutHistoryObject.getLastIncompleteWorkoutHistoryObject(CompletedSet.class, activity);
	}

	void clearData()
	{
		for (Snapshot nextSnap : this.orderedSnapShots())
		{
			// Only non-GPS snapshots are deleted. GPS snapshots survive a reset.
			if (!GPSData.class.isInstance(nextSnap))
			{
				// As long as it isn't a GPS snapShot, delete it!  We want to keep those
				ActiveRecordParentObject.getStaticDao(Snapshot.class).delete(nextSnap);
			}
		}
	}

	ExecutionSet executionSet()
	{
		// First we try to get the cached execution
		if (_cachedSet == null)
		{
			_cachedSet = (ExecutionSet) this.getEngineObject();
		}
		return _cachedSet;
	}

	@Override
	public void finished()
	{
		// A second call does nothing, so totals are computed and saved once.
		if (isFinished())
			return;

		if (completedActivity == null)
		{
			completedActivity = executionSet().execution.workoutActivity().getCompletedActivity();
		}

		if (executionSet() != null && executionSet().progressRatio() < 1)
		{
			// Abort? Kill? Took a break?
			// Well if the progress is less than 100%, then we take "one last". Right?
			// Sort of the way we're working now, intermittent snapshots for during
			// a run may not have a distance to them.  So we need to create one more
			// snapshot here to make sure everything gets caught up.  Otherwise we might
			// be missing a distance value on the tail end of a run.
			createSnapshotForSet(this, new HashMap<>(2));
		}

		List<Snapshot> snapshots = orderedSnapShots();
		if (snapshots == null)
		{
			snapshots = orderedSnapShots();
		}

		ExecutionSet myExecutionSet = executionSet();
		// Rep-based sets: when the execution set counted reps, calories = MET / bpm × reps, e.g.
		// 6.0 / 30 × 10 = 2.0. Otherwise the rep count is derived and calories come from the
		// snapshots.
		if (myExecutionSet.uses_reps() || myExecutionSet.isRebounder())
		{
			if (myExecutionSet.getReps() > 0)
			{
				reps = myExecutionSet.getReps();
				calories = (myExecutionSet.execution.chosenIntensity().getMetValue() / this.executionSet().execution.workoutActivity().bpm()) * reps;
			} else
			{
				if (executionSet().execution.isGym())
				{
					reps = (long) (myExecutionSet.getMagnitude());
				} else
				{
					// The count is the fraction done times the target, truncated, e.g. 0.75 × 20 =
					// 15 reps. Gym executions take the full magnitude.
					reps = (long) (myExecutionSet.progressRatio() * myExecutionSet.getMagnitude());
				}
				calories = Snapshot.aggregateCaloriesForSnapShots(snapshots);
			}
		} else
		{
			// Sets without reps take calories from the snapshots and distance from the execution
			// set.
			calories = Snapshot.aggregateCaloriesForSnapShots(snapshots);
			distanceInMeters = executionSet().currentDistanceInMeters();
		}
		setExerciseTime(Snapshot.aggregateTimeForSnapShots(snapshots));
		actualWallClockTime = myExecutionSet.getWallClockTime();
		// Marks the set finished before the update so the stored row is final.
		super.finished();
		ActiveRecordParentObject.getStaticDao(CompletedSet.class).update(this);
	}

	@Override
	public JSONObject generateJSONObject() throws JSONException
	{
		JSONObject returnObj = super.generateJSONObject();
		returnObj.put("execution_set_id", _executionSetID);
		returnObj.put("calories", calories);
		returnObj.put("distance", distanceInMeters);
		returnObj.put("elevation", elevationInMeters);
		returnObj.put("reps", reps);
		returnObj.put("snapshots", Snapshot.generateJSONForSnapshots(this.orderedSnapShots()));
		return returnObj;
	}

	public List<Snapshot> getAllSnapshots()
	{
		List<DBSearchUtils.DBSearchItem> searchTerms = new ArrayList<>();
		// Queries by the set_id column directly, not through the loaded foreign collection.
		searchTerms.add(new DBSearchUtils.DBSearchItem("set_id", id));
		return DBSearchUtils.GetAllObjectsForTerms(Snapshot.class, searchTerms);
	}

	public double getCalories()
	{
		return calories;
	}

	public CompletedActivity getCompletedActivity()
	{
		return completedActivity;
	}

	public double getDistanceInMeters()
	{
		return distanceInMeters;
	}

	public double getElevationInMeters()
	{
		return elevationInMeters;
	}

	public long getReps()
	{
		return reps;
	}


	public void logRepsManually(long manuallUpdatedReps){
		this.manuallUpdatedReps = manuallUpdatedReps;
		Log.d(TAG, "Manually logged reps are : " +this.manuallUpdatedReps + " for Completed Set : "+ toString() );

	}


	@Override
	Class<? extends ActiveRecordObject> managedObjectClass()
	{
		return ExecutionSet.class;
	}

	/**
	 * Returns a summary string describing the magnitude of the set.  i.e. "x reps" or "y minutes" or "dist/time"
	 *
	 * @return the summary string.
	 */
	String magnitudeSummaryString()
	{
		String returnString = "";
		ExecutionSet myExecutionSet = executionSet();

		// Order of preference: reps, then time for duration sets, then a distance or time display.
		if (reps > 0)
		{
			returnString = String.format("%d reps", reps);
		} else if (exerciseTime > 0 && myExecutionSet.uses_duration())
		{
			String timeString = UtilityMethods.timeDisplayForSeconds(exerciseTime, false, true);
			returnString = String.format("%s", timeString);
		} else
		{
			double distance = distanceInMeters;
			boolean wantMetric = UserPreferences.UserWantsMetricUnits();
			if (myExecutionSet.uses_distance())
			{
				List<Double> splits = Snapshot.calculateDistanceSplitsForSnapShots(orderedSnapShots());
				// The list alternates time and distance, so the pair count is size / 2, e.g. 6
				// entries → 3 splits. Per-split lines appear only for more than two splits.
				int numSplits = splits.size() / 2;
				if (numSplits > 2)
				{
					for (int x = 0; x < splits.size(); x += 2)
					{
						double split_exerciseTime = splits.get(x);
						double split_distanceMeters = splits.get(x + 1);
						returnString += String.format("\tSplit %d: %s %s\n", (x / 2) + 1, UtilityMethods.distanceStringForMeters(split_distanceMeters, wantMetric),
								UtilityMethods.timeDisplayForSeconds(split_exerciseTime, true));
					}
				} else
				{
					returnString = String.format("%s", UtilityMethods.distanceStringForMeters(distance, wantMetric));
					String timedSs = UtilityMethods.timeDisplayForSeconds(getExerciseTime(), true);
					returnString = String.format("%s %s", returnString, timedSs);
				}
			} else
			{
				String timedSs = UtilityMethods.timeDisplayForSeconds(getExerciseTime(), true, true);
				returnString = String.format("%s", timedSs);

				// Also show the distance traveled if it was more than 400 meters.
				if (distance > 100 * 4)
				{
					returnString = String.format("%s %s", UtilityMethods.distanceStringForMeters(distance, wantMetric), returnString);
				}
			}
		}
		return returnString;
	}

	public List<Snapshot> orderedSnapShots()
	{
		return this.getSnapShotsForWorkoutHistoryObject();
	}

	public void resetToTime(double beginTime)
	{
		clearData();
		Date startDate = new Date();
		// Move the start back by the elapsed time
		startDate.setTime((long) ((double) startDate.getTime() - beginTime * 1000.0));
		this.setStartDate(startDate);
		Snapshot beginSnap = Snapshot.createCrashSnapShotForSet(this);
		beginSnap.timeStamp = startDate;
		Map<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> snapShotTypeMapHashMap = new HashMap<>();
		snapShotTypeMapHashMap.put(Snapshot.SnapshotType.Intensity, Collections.singletonMap(Snapshot.SnapshotType.Intensity, executionSet().execution.chosenIntensity()));
		Snapshot resumeSnap = Snapshot.createSnapshotForSet(this, snapShotTypeMapHashMap);
		// The resume snap should be "right after" the begin time
		resumeSnap.timeStamp = new Date(startDate.getTime() + 10);
	}


	void takeSnapshotHashMap(Map<Snapshot.SnapshotType, Map<Snapshot.SnapshotType, Object>> snapShotData)
	{
		Snapshot.createSnapshotForSet(this, snapShotData);
	}

	public void updateManuallyLoggedReps(){

		// Applied only when a manual count was logged and differs from reps. The change is then
		// saved.
		if(manuallUpdatedReps > -1 && manuallUpdatedReps!=reps){
			reps = manuallUpdatedReps;
			Log.d(TAG, "Actuall reps updated from Manually logged reps are : " +reps + " for Completed Set : "+ toString() );
			ActiveRecordParentObject.getStaticDao(CompletedSet.class).update(this);
		}

	}
}
