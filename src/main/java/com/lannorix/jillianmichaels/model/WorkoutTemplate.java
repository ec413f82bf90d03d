/*
 * A persisted workout row (ORMLite table "workout_template") that also drives a live session
 * through the stylesheet playback inherited from StyleSheetObject. Its segments come from a
 * foreign collection ordered by "sequence". They are cached and flattened into one activity list,
 * which the progress, time, distance, calorie and navigation methods walk by index. Live figures
 * add the finished sets in the CompletedWorkout history record to the partial figures of the
 * current activity. That activity is found from the block item the stylesheet is playing. start
 * posts session setup to a background worker, and switchToActivity jumps playback and republishes
 * state on Rx subjects. finished, terminate, setCompletedWorkout and uploadCompletedWorkout close
 * and export the history record, and clearWorkoutData resets caches, timing and subjects so the
 * template can run again.
 */
package com.lannorix.jillianmichaels.model;

import android.text.TextUtils;
import android.util.Log;

import com.zalriro.trampoline.ble.bleserver.BleManager;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;
import com.lannorix.jillianmichaels.utills.BackgroundWorkerThread;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * WorkoutTemplate is the object that manages the entire workout.  It keeps track of progress
 * through the workout, and has stylesheet functionality which allows it to run its methods at a specific time.
 */
@DatabaseTable(tableName = "workout_template")
public class WorkoutTemplate extends StyleSheetObject implements Comparable {

	/**
	 * Segments in "sequence" order. Only isTimedSet and clearWorkoutData read this collection
	 * directly; everything else goes through the copy made by getSortedWorkoutSegmentList.
	 */
	@ForeignCollectionField(orderColumnName = "sequence")
	private ForeignCollection<WorkoutSegment> workout_segments;

	/**
	 * Returned by getStreamingDuration through auto-unboxing to double, so a null column value
	 * throws NullPointerException there.
	 */
	@DatabaseField
	public Double streaming_duration;

	@DatabaseField
	public Integer sequence_number;

	/**
	 * Sort key used by compareTo. getSuggestedDay refreshes the row when it is null before
	 * unboxing it.
	 */
	@DatabaseField
	public Integer suggested_day;

	@DatabaseField
	public String desc;

	@DatabaseField
	public String streaming_url;

	@DatabaseField
	public String detail_desc;

	@DatabaseField
	public String download_url;

	@DatabaseField
	Integer approximate_length;

	@DatabaseField
	private Integer style_id;

	/**
	 * Foreign row that may hold only its id until refreshed. getRoutine and users_first_time
	 * refresh it on demand.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	private Routine routine;

	/**
	 * Stored length in seconds. When it is null, getConcreteLength falls back to the computed
	 * total time.
	 */
	@DatabaseField(columnName = "concrete_length")
	private Integer concreteLength;

	@DatabaseField(columnName = "pre_workout_meme_id")
	private Integer __deprecatedPreMemeID;

	@DatabaseField(columnName = "post_workout_meme_id")
	private Integer __deprecatedPostMemeID;

	@DatabaseField(columnName = "overview_workout_meme_id")
	private Integer __deprecatedOverviewMemeID;
	/**
	 * Lazily built copy of workout_segments with back-references set. It lives until
	 * clearWorkoutData drops it.
	 */
	private List<WorkoutSegment> _cachedSegments;
	/**
	 * Flattened activity cache whose indices match currentActivityIndex. Only clearWorkoutData
	 * resets it, so segment or activity changes are not seen until then.
	 */
	private List<WorkoutActivity> actvsResult = null;
	private Style style;

	/**
	 * Nonzero only inside switchToGlobalProgressLevel. Its sign picks the direction handed to the
	 * segment when there is no different previous activity.
	 */
	private double progressOffset;

	/**
	 * Created lazily by getCurrentActivitySubject. finished and updateProgress complete it.
	 */
	private PublishSubject<WorkoutActivity> _currentActivitySubject;
	/**
	 * History record for the current run. It is created inside start's background task, replaced
	 * through setCompletedWorkout, and set back to null after upload, reset or loop restart.
	 */
	private CompletedWorkout _completedWorkout = null;

	/**
	 * Latest item seen on the shared visualControlSubject while the subscription made in start is
	 * alive.
	 */
	private MemeObject.VisualControlItem lastVisualControlItem;
	/**
	 * Subscription made in start and disposed in stop, so the item above stops updating after
	 * stop.
	 */
	private Disposable visualControlSubscription;


	private static final String _TAG = WorkoutTemplate.class.getSimpleName();

	public boolean play_name()
	{
		return false;
	}

	/**
	 * Returns the stored concrete length, or the computed total time when none is stored.
	 *
	 * @return
	 */
	public int getConcreteLength()
	{
		// The row may have been loaded without this column, so it is re-read once. If it is still
		// null, the live total is rounded instead; for example 1799.6 s becomes 1800.
		if (concreteLength == null)
		{
			ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class).refresh(this);
		}

		int result;
		if (concreteLength == null) {
			result = (int) Math.round(totalTimeIncludingStylesheet());
		} else {
			result = concreteLength;
		}

		return result;
	}

	/**
	 * Sums exercise time of finished history records, then adds the partial time of the current
	 * activity only while that activity is unfinished, so a finished one is not counted twice.
	 */
	@Override
	public double currentExerciseTime()
	{
		double result = 0;

		for (CompletedActivity completedActivity : getCompletedActivities())
		{
			if(completedActivity.isFinished())
			{
				result += completedActivity.getExerciseTime();
			}
		}

		WorkoutActivity currentActivity = currentActivity();

		if (currentActivity != null && !currentActivity.isFinished())
		{
			result += currentActivity.currentExerciseTime();
		}

		return result;
	}

	public void clearSelectedExercises()
	{
		for (WorkoutActivity a : workoutActivities())
		{
			a.clearExercise();
			a.clearIntensity();
		}
	}

	/**
	 * Tells the spidering walk in the parent class to descend into the sorted segment list.
	 */
	@Override
	protected MemeObject.ObjectsToSpider[] getSpiderObjectCalls()
	{
		return new MemeObject.ObjectsToSpider[]{
			this::getSortedWorkoutSegmentList
		};
	}

	@Override
	public double getStreamingDuration()
	{
		return streaming_duration;
	}

	@Override
	public String getStreamingURL()
	{
		return streaming_url;
	}

	/**
	 * Closes the record only when it exists, holds at least one activity and is still open. The
	 * pause snapshot is logged before finished() so the last readings are stored inside the open
	 * record.
	 */
	void finishCompletedWorkout()
	{
		if (_completedWorkout != null && _completedWorkout.orderedCompletedActivities() != null && _completedWorkout.orderedCompletedActivities().size() > 0
			&& !_completedWorkout.isFinished())
		{
			logWorkoutPauseSnapShot();
			_completedWorkout.finished();
		}
	}

	@Override
	public void updateIntensity()
	{
		// Its return value is not used here.
		totalExerciseTime();

		// Resets intensity on every activity except the current one, then publishes the recomputed
		// total time so listeners refresh their display.
		clearIntensity();

		double totalUsed = totalTimeIncludingStylesheet();

		getTotalMagnitudeSubject().onNext(totalUsed);
	}

	@Override
	public String getTag()
	{
		return _TAG + id;
	}

	@Override
	protected List<Integer> getSingleMediaDownloadMemeTypeIDs()
	{
		// Builds a new list on each call holding the two meme type ids this template downloads as
		// single media.
		List<Integer> memeTypesToDownload = new ArrayList<>();

		memeTypesToDownload.add(9000);

		memeTypesToDownload.add(9500);

		return memeTypesToDownload;
	}

	/**
	 * True only if every segment is timed. An empty collection yields true.
	 */
	boolean isTimedSet()
	{
		for (WorkoutSegment segment : workout_segments)
		{
			if (!segment.isTimedSet())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first gym activity. A workout with no activities reports false, and is_yoga
	 * below follows the same pattern.
	 */
	public boolean isGym()
	{
		boolean isGym = false;

		for (WorkoutActivity act : workoutActivities())
		{
			if (act.isGym())
			{
				isGym = true;
				break;
			}
		}

		return isGym;
	}

	public boolean is_yoga()
	{
		boolean isYoga = false;

		for (WorkoutActivity act : workoutActivities())
		{
			if (act.isYoga())
			{
				isYoga = true;
				break;
			}
		}

		return isYoga;
	}

	@Override
	public boolean finished()
	{
		// The queue is captured before super.finished() so loop mode can reinstall the same queue
		// afterwards.
		AudioQueue oldQueue = workoutQueue;

		finishCompletedWorkout();

		// The guard keeps the subject from being completed a second time when finished runs again.
		if (!getCurrentActivitySubject().hasComplete())
		{
			getCurrentActivitySubject().onComplete();
		}

		super.finished();

		// In infinite loop builds the run restarts. Exercise choices are cleared, the queue is
		// restored, the history record is dropped and the tree is set up again with no parent. The
		// queue is stopped, then start() creates a fresh record.
		if (BuildConfig.INIFINITE_LOOP_MODE)
		{
			clearSelectedExercises();

			this.setAudioQueue(oldQueue);

			_completedWorkout = null;

			setupWithParent(null);

			workoutQueue.stop();

			start();
		}

		return true;
	}

	/**
	 * For each activity, collects missing encouragement media for its intensity (truncated to int)
	 * plus missing coaching media of its chosen exercise. The Set merges media shared between
	 * activities.
	 */
	public Set<Media> getAllMissingCoachingAndEncouragementMedia()
	{
		List<WorkoutActivity> activities = workoutActivities();

		Set<Media> resultMissing = new HashSet<>();

		for (WorkoutActivity activity : activities)
		{
			Exercise exercise = activity.chosenExercise();

			Encouragement selected = exercise.getEncouragementForIntensity((int) activity.intensity());

			if (selected != null)
			{
				Set<Media> missingMedias = selected.getMissingMedias();

				if (missingMedias != null)
				{
					resultMissing.addAll(missingMedias);
				}
			}

			Set<Media> missingMedia = exercise.getCoachingMissingMedias();

			if (missingMedia != null)
			{
				resultMissing.addAll(missingMedia);
			}
		}

		return resultMissing;
	}

	@Override
	public Set<Media> getAllMissingMedia()
	{
		Set<Media> missingMedia = super.getAllMissingMedia();

		// Filters the parent's set in place. Iterator.remove allows removal during the walk
		// without a ConcurrentModificationException.
		Iterator<Media> iterator = missingMedia.iterator();

		//drop media whose residence can be verified
		while (iterator.hasNext())
		{
			if (iterator.next().verifyResidence())
			{
				iterator.remove();
			}
		}

		return missingMedia;
	}

	@Override
	public void setupWithParent(StyleSheetObject parent)
	{
		super.setupWithParent(parent);
	}

	public void setStyle(Style style)
	{
		this.style = style;
		style_id = style.id;
	}

	@Override
	public String getStyleName()
	{
		// The style is loaded lazily by refreshing the row for style_id and then looking it up.
		// The parent's name is replaced only for the three streaming style names, compared
		// case-insensitively.
		String styleName = super.getStyleName();

		if (this.style == null)
		{
			ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class)
				.refresh(this);

			this.style = DBSearchUtils.GetObjectWithID(Style.class, style_id);
		}

		if (style != null && !TextUtils.isEmpty(style.name)
				&& (this.style.name.equalsIgnoreCase("streaming")
				|| this.style.name.equalsIgnoreCase("streaming_audio")
				|| this.style.name.equalsIgnoreCase("streaming_audio_no_music")))
		{
			styleName = style.name;
		}
		return styleName;
	}

	@Override
	boolean blockDone()
	{
		return super.blockDone();
	}

	/**
	 * Both sensor methods only report whether the BLE manager has a device; neither starts or
	 * stops anything.
	 */
	public boolean startSensorEvents()
	{
		return BleManager.getInstance().getMyBleDevice() != null;
	}

	public boolean stopSensorEvents()
	{
		return BleManager.getInstance().getMyBleDevice() != null;
	}

	@Override
	public boolean start()
	{
		// The whole setup runs later on the STYLE_PROCESSING worker, and the method returns true
		// before it does. Callers cannot assume _completedWorkout exists on return. The record is
		// created first because the total-time and statistics calls that follow read it.
		BackgroundWorkerThread.getBackgroundWorker().postTask(BackgroundWorkerThread.BackgroundTaskType.STYLE_PROCESSING, () -> {

			//Run logic to determine the _completedWorkout
			_completedWorkout = CompletedWorkout.createCompletedWorkoutForTemplate(WorkoutTemplate.this);

			//Trigger interface
			getTotalMagnitudeSubject().onNext(totalTimeIncludingStylesheet());

			UserPreferences.setWorkoutInSession(true);

			this.visualControlSubscription = StyleSheetObject.visualControlSubject.subscribe((vcItem) -> {
				lastVisualControlItem = vcItem;
			});

			// The audio queue starts before the stylesheet playback in super.start() begins.
			workoutQueue.start();

			WorkoutTemplate.super.start();
		});

		return true;
	}

	public void uploadCompletedWorkout()
	{
		// Uploads only a record holding activities, closing it first if still open. The record is
		// cleared in every case, even when nothing was uploaded.
		if (_completedWorkout != null && _completedWorkout.orderedCompletedActivities() != null && _completedWorkout.orderedCompletedActivities().size() > 0)
		{
			if (!_completedWorkout.isFinished())
			{
				finishCompletedWorkout();
			}

			_completedWorkout.exportBinaryData();

			CompletedWorkout.UploadMissingWorkouts(sContext);
		}

		_completedWorkout = null;
	}

	@Override
	public boolean stop()
	{
		super.stop();

		// Disposing here ends the capture of visual control items started in start.
		if (this.visualControlSubscription != null)
		{
			this.visualControlSubscription.dispose();
			this.visualControlSubscription = null;
		}

		return true;
	}

	@Override
	public boolean isFinished()
	{
		// Depends only on the in-memory record, so it is false before start has created one.
		CompletedWorkout finishedWorkout = getCompletedWorkout();
		return finishedWorkout != null && finishedWorkout.isFinished();
	}

	@Override
	public long getReps()
	{
		// Reps of finished sets in history, plus the current activity's reps whether or not it is
		// finished.
		long result = 0;

		for (CompletedActivity a : getCompletedActivities())
		{
			for (CompletedSet s : a.orderedCompletedSets())
			{
				if (s.isFinished())
				{
					result = result + s.getReps();
				}
			}
		}

		if (currentActivity() != null)
		{
			result = result + currentActivity().getReps();
		}

		return result;
	}

	/**
	 * Adds a per-rep estimate for the current activity: MET value / bpm * reps. For example, MET 8
	 * at 120 bpm after 30 reps adds 8 / 120 * 30 = 2.0 to the finished-set calories.
	 */
	public double currentRepCalories()
	{
		double result = 0;

		result = result + getCalorieBurnTotal();

		if (currentActivity() != null)
		{
			WorkoutActivity activity = currentActivity();

			result = result + activity.getExecution().chosenIntensity().getMetValue() / activity.bpm() * activity.getReps();
		}

		return result;
	}

	public double currentCalories()
	{
		double calories = getCalorieBurnTotal();

		if (currentActivity() != null)
		{
			calories += currentActivity().currentCalories();
		}

		return calories;
	}

	/**
	 * Calories of finished sets only; in-progress sets are left to the callers.
	 */
	private double getCalorieBurnTotal()
	{
		double result = 0;

		for (CompletedActivity a : getCompletedActivities())
		{
			for (CompletedSet s : a.orderedCompletedSets())
			{
				if (s.isFinished())
				{
					result = result + s.getCalories();
				}
			}
		}

		return result;
	}

	@Override
	public double currentDistanceInMeters()
	{
		return completedDistanceInMeters();
	}

	/**
	 * Finished-set distance plus the current activity's live distance.
	 */
	double completedDistanceInMeters()
	{
		double totalDistance = 0;

		for (CompletedActivity a : getCompletedActivities())
		{
			for (CompletedSet s : a.orderedCompletedSets())
			{
				if (s.isFinished())
				{
					totalDistance = totalDistance + s.getDistanceInMeters();
				}
			}
		}

		if (currentActivity() != null)
		{
			totalDistance += currentActivity().currentDistanceInMeters();
		}

		return totalDistance;
	}

	/**
	 * Finished-set elevation, plus the current activity's projected total, plus the current
	 * elevation of every later activity. The != check skips the current one because
	 * remainingActivities starts at the current index.
	 */
	public double currentElevationInMeters()
	{
		double elevationCount = 0;

		for (CompletedActivity a : getCompletedActivities())
		{
			for (CompletedSet b : a.orderedCompletedSets())
			{
				if (b.isFinished())
				{
					elevationCount += b.getElevationInMeters();
				}
			}
		}

		if (currentActivity() != null)
		{
			elevationCount += currentActivity().projectedTotalElevationInMeters();
		}

		for (WorkoutActivity a : remainingActivities())
		{
			if (a != currentActivity())
			{
				elevationCount += a.currentElevationMeters();
			}
		}

		return elevationCount;
	}

	/**
	 * Finished-set distance plus the full distance of every remaining activity, the current one
	 * included, so the value mixes actual history with plans for what is left.
	 */
	double actualTotalDistanceInMeters()
	{
		double totalDistance = 0;

		for (CompletedActivity a : getCompletedActivities())
		{
			for (CompletedSet s : a.orderedCompletedSets())
			{
				if (s.isFinished())
				{
					totalDistance = totalDistance + s.getDistanceInMeters();
				}
			}
		}

		List<WorkoutActivity> remainingActs = remainingActivities();

		for (WorkoutActivity a : remainingActs)
		{
			totalDistance += a.totalDistanceInMeters();
		}

		return totalDistance;
	}

	/**
	 * True as soon as any activity uses a rebounder.
	 */
	public boolean requiresBLEDevice()
	{
		boolean result = false;
		for (WorkoutActivity activity : workoutActivities())
		{
			if (activity.isRebounder())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public Routine getRoutine()
	{
		// A null name marks a foreign row holding only its id, so the full row is read once before
		// returning.
		if (routine.name == null)
		{
			ActiveRecordParentObject.getStaticDao(Routine.class).refresh(routine);
		}

		return routine;
	}

	public int getSuggestedDay()
	{
		if (suggested_day == null)
		{
			ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class).refresh(this);
		}

		// Refreshes once when null. If the column is still null, unboxing throws.
		return suggested_day;
	}

	/**
	 * Gathers snapshots only from completed activities whose exercise key is 100841 and averages
	 * their speed through Snapshot. It returns 0 when there are none.
	 */
	public double getAveragePace()
	{
		List<Snapshot> result = null;

		List<CompletedActivity> completedActivitiesList = getCompletedActivities();

		for (CompletedActivity activity : completedActivitiesList)
		{
			if (activity.exerciseKey == 100841)
			{
				List<CompletedSet> sets = activity.orderedCompletedSets();

				if (result == null)
				{
					result = new ArrayList<>();
				}

				for (CompletedSet completedSet : sets)
				{
					result.addAll(completedSet.orderedSnapShots());
				}
			}
		}

		return result != null && result.size() > 0 ? Snapshot.aggregateAvgSpeedMPSForActivities(result) : 0;
	}

	//maps each workout activity id to its chosen exercise id
	public HashMap<Integer, Integer> getWorkoutAndExercisesIdMapping()
	{
		// Activities without a chosen exercise are left out of the map rather than mapped to null.
		List<WorkoutActivity> activities = workoutActivities();

		HashMap<Integer, Integer> activityIdToExerciseId = new HashMap<>(activities.size());
		for (WorkoutActivity activity : activities)
		{
			Exercise exercise = activity.chosenExercise();
			if (exercise != null)
			{
				activityIdToExerciseId.put(activity.id, exercise.id);
			}
		}
		return activityIdToExerciseId;
	}

	/**
	 * Activity order is kept, but activities without a choice are skipped. The list lines up with
	 * activity positions, as setChosenExercises expects, only when every activity has a choice.
	 */
	public ArrayList<Integer> getChosenExerciseList()
	{
		List<WorkoutActivity> activities = workoutActivities();

		ArrayList<Integer> listToReturn = new ArrayList<>(activities.size());
		for (WorkoutActivity activity : activities)
		{
			Exercise exercise = activity.chosenExercise();
			if (exercise != null)
			{
				listToReturn.add(exercise.id);
			}
		}
		return listToReturn;
	}

	/**
	 * Clears each activity's data, then recomputes wall-clock time before dropping the start date.
	 */
	void clearData()
	{
		getTag();

		for (WorkoutActivity a : workoutActivities())
		{
			a.clearData();
		}

		updateWallClockTime();

		startDate = null;
	}

	/**
	 * Resets timing at every level (set, execution, activity, segment and template) and detaches
	 * history records so the next run starts empty.
	 */
	public void clearWorkoutData()
	{
		for (WorkoutActivity a : workoutActivities())
		{
			Execution e = a.getExecution();

			for (ExecutionSet es : e.orderedExecution_sets())
			{
				es._wallClockTime = 0;
				es.startDate = null;
				es.completedSet = null;
			}

			e._wallClockTime = 0;
			e.startDate = null;

			a._wallClockTime = 0;
			a.startDate = null;
			a.setCompletedActivity(null);
		}

		for (WorkoutSegment s : workout_segments)
		{
			s._wallClockTime = 0;
			s.startDate = null;
		}

		// Dropping the caches makes the next workoutActivities call rebuild from the database
		// segments.
		actvsResult = null;
		_cachedSegments = null;
		_completedWorkout = null;

		_wallClockTime = 0;
		startDate = null;

		//close down the current subjects, make new ones
		getTotalMagnitudeSubject().onComplete();

		getCurrentProgressSubject().onComplete();
		getCurrentTimeSubject().onComplete();

		getCardioRatioStatusSubject().onComplete();

		_totalMagnitudeSubject = null;

		_currentProgressSubject = null;

		_currentTimeSubject = null;

		cardioRatioCurrentStatusSub = null;
	}

	/**
	 * Projected calories over all activities, ignoring progress; projectedCalories returns this
	 * too.
	 */
	public double totalCalories()
	{
		double result = 0;

		for (WorkoutActivity a : workoutActivities())
		{
			result = result + a.projectedTotalCalories();
		}

		return result;
	}

	@Override
	public double totalDistanceInMeters()
	{
		return actualTotalDistanceInMeters();
	}

	/**
	 * Plans for every activity, unlike actualTotalDistanceInMeters, which uses history for the
	 * finished part.
	 */
	public double projectedTotalDistanceInMeters()
	{
		double totalDistance = 0;

		for (WorkoutActivity a : workoutActivities())
		{
			double localDistance = a.totalDistanceInMeters();

			totalDistance = totalDistance + localDistance;
		}

		return totalDistance;
	}

	@Override
	public double projectedTotalTime()
	{
		double result = 0;

		for (WorkoutActivity a : workoutActivities())
		{
			result = result + a.projectedTotalTime();
		}
		return result;
	}

	@Override
	public double totalTimeIncludingStylesheet()
	{
		double result = 0;

		result += getWallClockTime();

		WorkoutActivity currentActivity = currentActivity();

		List<WorkoutActivity> remainingActs = remainingActivities();

		// The current activity is added separately only when it is not already in the remaining
		// list, so it is never counted twice.
		if (currentActivity != null && !remainingActs.contains(currentActivity))
		{
			result = result + currentActivity.totalTimeIncludingStylesheet();
		}

		for (WorkoutActivity a : remainingActs)
		{
			result = result + a.totalTimeIncludingStylesheet();
		}

		return result;
	}

	//get amount of time each activity takes, add them up
	@Override
	public double totalExerciseTime()
	{
		WorkoutActivity currentActivity = currentActivity();

		List<WorkoutActivity> remainingActs = remainingActivities();

		double resultTime = 0;

		for (CompletedActivity completedActivity : getCompletedActivities())
		{
			if (completedActivity.isFinished())
			{
				resultTime += completedActivity.getExerciseTime();
			}
		}

		if (currentActivity != null && !remainingActs.contains(currentActivity))
		{
			resultTime += currentActivity.totalExerciseTime();
		}

		for (WorkoutActivity activity : remainingActs)
		{
			resultTime += activity.totalExerciseTime();
		}

		return resultTime;
	}

	List<CompletedActivity> getCompletedActivities()
	{
		// Prefers the in-memory record and otherwise looks one up by template id. The result is a
		// new list, empty when there is no record.
		ArrayList<CompletedActivity> resultList = new ArrayList<>();

		CompletedWorkout finishedWorkout = _completedWorkout;

		if (finishedWorkout == null)
		{
			finishedWorkout = CompletedWorkout.getCompletedWorkoutForTemplateId(id);
		}

		if (finishedWorkout != null)
		{
			resultList.addAll(finishedWorkout.orderedCompletedActivities());
		}

		return resultList;
	}

	//refresh from the database
	public void reloadCompletedActivities()
	{
		CompletedWorkout completedWorkout = getCompletedWorkout();

		if (completedWorkout != null)
		{
			// The refresh must happen before the hard reload so the reload reads the current row.
			ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).refresh(completedWorkout);

			completedWorkout.hardReloadCompletedActivities();
		}
	}

	public CompletedWorkout getCompletedWorkout()
	{
		return _completedWorkout;
	}

	public boolean hasChosenExercises()
	{
		boolean result = false;
		for (WorkoutActivity activity : workoutActivities())
		{
			if (activity.hasChosenExercise())
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Decided only by the first activity's style id (22 here, 23 in the next method). An empty
	 * list gives false.
	 */
	public boolean isAudioOnlyWorkout()
	{
		boolean result = false;

		List<WorkoutActivity> activities = workoutActivities();

		if (activities != null && activities.size() > 0)
		{
			WorkoutActivity workoutActivity = activities.get(0);

			if (workoutActivity.getStyle() != null && workoutActivity.getStyle().id == 22)
			{
				result = true;
			}
		}

		return result;
	}

	public boolean isAudioOnlyWorkoutWithNoMusic()
	{
		boolean result = false;

		List<WorkoutActivity> activities = workoutActivities();

		if (activities != null && activities.size() > 0)
		{
			WorkoutActivity workoutActivity = activities.get(0);

			if (workoutActivity.getStyle() != null && workoutActivity.getStyle().id == 23)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Returns true at the first chosen exercise that is GPS-enabled. The break stops the loop, so
	 * a later false cannot overwrite it.
	 */
	public boolean hasGPSEnabledExercise()
	{
		boolean result = false;
		for (WorkoutActivity activity : workoutActivities())
		{
			Exercise ex = activity.chosenExercise();

			if (ex != null && ex.isGPSEnabledExercise())
			{
				result = true;
			}
			else
			{
				result = false;
			}

			if (result)
			{
				break;
			}
		}
		return result;
	}

	public String magnitudeSummary()
	{
		// Formats the live total time, not the stored concrete length.
		return UtilityMethods.timeDisplayForSeconds(totalTimeIncludingStylesheet(), false, true);
	}

	/**
	 * Snapshots of every completed set, in activity order and then set order.
	 */
	public List<Snapshot> getCompleteWorkoutSnapshots()
	{
		List<Snapshot> result = new ArrayList<>();

		for (CompletedActivity activity : getCompletedActivities())
		{
			List<CompletedSet> completedSets = activity.orderedCompletedSets();

			for (CompletedSet completedSet : completedSets)
			{
				result.addAll(completedSet.getAllSnapshots());
			}
		}

		return result;
	}

	double projectedTotalElevationInMeters()
	{
		double totalElevationCount = 0;

		for (WorkoutActivity a : workoutActivities())
		{
			totalElevationCount += a.projectedTotalElevationInMeters();
		}

		return totalElevationCount;
	}

	/**
	 * Fraction of the workout before act, summing each earlier activity's exercise time over the
	 * total. For lengths 100, 200 and 100 s with act third, the result is (100 + 200) / 400 =
	 * 0.75.
	 */
	double progressForActivity(WorkoutActivity act)
	{
		double lengthForEntireWorkout = workoutLength();

		double result = 0;

		for (WorkoutActivity activity : workoutActivities())
		{
			double length = activity.totalExerciseTime();

			double activityProportion = length / lengthForEntireWorkout;

			if (activity == act)
			{
				break;
			}
			else
			{
				result += activityProportion;
			}
		}

		return result;
	}

	/**
	 * Adds the current activity's own progress scaled by its share. With base 0.75, a 100 s
	 * activity in 400 s (share 0.25) and activity progress 0.4, the result is 0.85. With no
	 * current activity, it is 1 if finished and 0 otherwise.
	 */
	@Override
	public double progressRatio()
	{
		double result = 0;

		if (currentActivity() != null)
		{
			double baseLevel = progressForActivity(currentActivity());

			double realLength = workoutLength();

			double activityLength = currentActivity().totalExerciseTime();

			result = baseLevel + (currentActivity().progressRatio() * (activityLength / realLength));

		}
		else if (isFinished())
		{
			result = 1;
		}

		return result;
	}

	/**
	 * Seconds of exercise time before act. An act not in the list yields the full workout length.
	 */
	double timeForActivity(WorkoutActivity act)
	{
		double result = 0;

		for (WorkoutActivity activity : workoutActivities())
		{
			if (activity == act)
			{
				break;
			}
			else
			{
				result += activity.totalExerciseTime();
			}
		}

		return result;
	}

	/**
	 * Subtracts each activity's share until the remainder goes negative. With shares 0.25, 0.5 and
	 * 0.25, a value of 0.3 leaves 0.05 after the first and goes negative on the second, which is
	 * returned. A value at or past the end returns null.
	 */
	WorkoutActivity activityForProgressPercent(double percentValue)
	{
		WorkoutActivity result = null;

		double workoutLength = workoutLength();

		for (WorkoutActivity act : workoutActivities())
		{
			percentValue -= act.totalExerciseTime() / workoutLength;

			if (percentValue < 0)
			{
				result = act;
				break;
			}
		}

		return result;
	}

	/**
	 * The current activity is skipped so its in-progress intensity survives.
	 */
	void clearIntensity()
	{
		for (WorkoutActivity activity : workoutActivities())
		{
			if (activity != currentActivity())
			{
				activity.clearIntensity();
			}
		}
	}

	//sum of the exercise time of all activities
	double workoutLength()
	{
		double result = 0;

		for (WorkoutActivity workoutActivity : workoutActivities())
		{
			result += workoutActivity.totalExerciseTime();
		}

		return result;
	}

	/**
	 * The routine's average length is in minutes and is converted to seconds, so 30 gives 1800.0.
	 * A non-positive value falls back to the computed length.
	 */
	double workoutPreviewDisplayLength()
	{
		double result;

		if (getRoutine().average_length > 0)
		{
			result = (double) getRoutine().average_length * 60.0;
		}
		else
		{
			result = workoutLength();
		}

		return result;
	}

	/**
	 * True only when this template is the first of its routine's ordered templates, compared by
	 * id.
	 */
	public boolean users_first_time()
	{
		if (routine == null || routine.getOrderedWorkoutTemplates() == null)
		{
			ActiveRecordParentObject.getStaticDao(Routine.class).refresh(routine);

		}

		if (routine != null)
		{
			Iterator<WorkoutTemplate> templates = routine.getOrderedWorkoutTemplates().iterator();
			if (templates != null && templates.next().id == id)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Built once by joining each segment's sorted activities in segment order. The cache itself is
	 * returned, so callers changing it change shared state.
	 */
	public List<WorkoutActivity> workoutActivities()
	{
		if (actvsResult != null)
		{
			return actvsResult;
		}

		actvsResult = new ArrayList<>();

		//iterate over segments
		for (WorkoutSegment s : getSortedWorkoutSegmentList())
		{
			List<WorkoutActivity> subactvs = s.getSortedWorkoutActivityList();
			actvsResult.addAll(subactvs);
		}

		return actvsResult;
	}

	/**
	 * Copies the foreign collection in its "sequence" order and points each segment back at this
	 * template before anything walks it.
	 */
	public List<WorkoutSegment> getSortedWorkoutSegmentList()
	{
		if (_cachedSegments == null)
		{
			_cachedSegments = new ArrayList<>(workout_segments);

			for (WorkoutSegment workoutSegment : _cachedSegments)
			{
				workoutSegment.workout_template = this;
			}
		}

		return _cachedSegments;
	}

	public void closeWorkoutStartup()
	{
		repeatCurrentItemOnVisualSubject();
	}

	public void displayWorkoutCompletion()
	{
		repeatCurrentItemOnVisualSubject();

		finishCompletedWorkout();
	}

	/**
	 * Stops playback first and returns quietly once the workout is finished. On a successful
	 * segment jump it tells the segment how far and in which direction to move. It then closes and
	 * detaches history records from the new current activity onward so they are recorded fresh,
	 * and finally publishes the activity and the new total time.
	 */
	@Override
	public void switchToActivity(WorkoutActivity activity)
	{
		stop();

		if (isFinished())
		{
			return;
		}

		DBObject previousActivity = UserPreferences.previous_activity();

		List<WorkoutActivity> activities = workoutActivities();

		if (switchToSegment(activity.workout_segment))
		{
			int distance = 0;

			if (previousActivity == null || previousActivity.id == activity.id)
			{
				// A negative offset means a backward jump (-1); zero or positive means forward
				// (1).
				if (progressOffset != 0 && !(progressOffset > 0))
				{
					distance = -1;
				}
				else
				{
					distance = 1;
				}
			}
			else
			{
				// For example, a previous activity at index 2 and a target at index 5 give a
				// distance of 3.
				distance = activities.indexOf(activity) - activities.indexOf(previousActivity);
			}

			activity.workout_segment.switchToActivity(activity, distance);

			// Computed after the segment switch, so the list starts at the newly selected
			// activity.
			List<WorkoutActivity> remainingActs = remainingActivities();
			for (WorkoutActivity remainingActivity : remainingActs)
			{
				CompletedActivity ca = remainingActivity.getCompletedActivity();

				if (ca != null && !ca.isFinished())
				{
					ca.finished();
				}
				remainingActivity.setCompletedActivity(null);
			}

			getCurrentActivitySubject().onNext(activity);

			double totalTime = totalTimeIncludingStylesheet();

			getTotalMagnitudeSubject().onNext(totalTime);

		}
		else
		{
			getTag();
		}
	}

	@Deprecated
	void switchToActivity(WorkoutActivity activity, double progress)
	{
		// The progress argument is ignored; only the activity is used.
		getTag();

		new StringBuilder().append("Switch to activity: ").append(activity.id);

		switchToActivity(activity);
	}

	void switchToActivity(WorkoutActivity activity, WorkoutSegment segment)
	{
		// The segment argument is ignored; the activity's own segment is used.
		switchToActivity(activity);
	}

	@Deprecated
	void switchToGlobalProgressLevel(double percentValue)
	{
		// At 1.0 or beyond it shows completion. Otherwise progressOffset holds the signed gap
		// between target and current progress, but only for the duration of the switch, so
		// switchToActivity can pick the direction; it is reset to 0 afterwards.
		WorkoutActivity target = activityForProgressPercent(percentValue);

		if (percentValue >= 1.0)
		{
			displayWorkoutCompletion();
		}
		else
		{
			double currentProgress = progressRatio();

			double activityProgress = progressForActivity(target);

			progressOffset = percentValue - currentProgress;

			switchToActivity(target, (percentValue - activityProgress) / target.totalExerciseTime() / workoutLength());

			progressOffset = 0;
		}
	}

	/**
	 * A sublist view backed by the cached activity list, from the current index (clamped to 0 when
	 * it is -1) to the end.
	 */
	List<WorkoutActivity> remainingActivities()
	{
		List<WorkoutActivity> activities = workoutActivities();

		return activities.subList(Math.max(0, currentActivityIndex()), activities.size());
	}

	double currentBpm()
	{
		return 0;
	}

	/**
	 * Returns null when the index is out of range, including -1 before any segment plays.
	 */
	public WorkoutActivity currentActivity()
	{

		List<WorkoutActivity> activityList = workoutActivities();
		int index = currentActivityIndex();
		WorkoutActivity result;
		if (activityList != null && index >= 0 && index < activityList.size())
		{
			result = workoutActivities().get(index);
		}
		else
		{
			result = null;
		}
		return result;
	}

	double projectedCalories()
	{
		return totalCalories();
	}

	double maxBPM()
	{
		return 0;
	}

	double minBPM()
	{
		return 0;
	}

	/**
	 * Works only while the stylesheet's current block item is a segment; otherwise the index is
	 * -1. It adds the activity counts of the segments before the current one, then that segment's
	 * own blockIndex. With segments of 3 and 4 activities and the second at blockIndex 1, the
	 * result is 3 + 1 = 4.
	 */
	public int currentActivityIndex()
	{
		StyleSheetObject currentItem = currentBlockItem;
		int result = -1;

		if (currentItem != null && WorkoutSegment.class.isInstance(currentItem))
		{
			Enumeration orderedSegments = Collections.enumeration(block);

			WorkoutSegment currentSegment = null;

			result = 0;

			WorkoutSegment currentSegmentObj = (WorkoutSegment) currentItem;

			while (orderedSegments.hasMoreElements())
			{
				currentSegment = (WorkoutSegment) orderedSegments.nextElement();

				if (currentSegment.id == currentSegmentObj.id)
				{
					break;
				}

				result = result + currentSegment.getSortedWorkoutActivityList().size();
			}

			if (currentSegment != null && currentSegment.blockIndex >= 0)
			{
				result = result + currentSegment.blockIndex;
			}
		}

		// An index of 0 while a segment block has played is read as the last activity.
		if (result == 0 && segmentPlayed())
		{
			result = workoutActivities().size() - 1;
		}

		return result;
	}

	/**
	 * Scans the stylesheet entries for ExecutionSet and reports whether any names
	 * "workout_segments" as its block.
	 */
	boolean segmentPlayed()
	{
		StylesheetEnumerator list = new StylesheetEnumerator(sContext, ExecutionSet.class, null);
		boolean result = false;
		while (list.hasMoreElements())
		{
			NSDictionary element = list.nextElement();

			if (element.objectForKey(StylesheetEnumerator.BLOCK) != null && ((NSString) element.objectForKey(StylesheetEnumerator.BLOCK)).toString().equals
				("workout_segments"))
			{
				result = true;
				break;
			}
		}
		return result;

	}

	public WorkoutActivity previousActivity()
	{
		//return the activity before the current one, or the first one

		WorkoutActivity result = null;

		int currentActivityIndex = currentActivityIndex();

		// An index of 0 or -1 both fall through to the first activity, and an empty list gives
		// null.
		if (currentActivityIndex > 0)
		{
			result = workoutActivities().get(currentActivityIndex - 1);
		}
		else if (workoutActivities().size() > 0)
		{
			result = workoutActivities().get(0);
		}

		return result;
	}

	double nextBpm()
	{
		return 0;
	}

	public WorkoutActivity nextActivity()
	{
		//return the activity after the current one, or the last one

		WorkoutActivity result;

		int index = currentActivityIndex();

		// An index of -1 yields the first activity (index + 1 = 0). At the end, the last activity
		// is returned again.
		if (index < workoutActivities().size() - 1)
		{
			result = workoutActivities().get(index + 1);
		}
		else
		{
			result = workoutActivities().get(workoutActivities().size() - 1);
		}

		return result;
	}

	public WorkoutSegment nextSegment()
	{
		WorkoutSegment result = null;

		// Reads this template's own block of segments and returns null when the current segment is
		// the last.
		if (block != null && blockIndex + 1 < block.size())
		{
			result = (WorkoutSegment) block.get(blockIndex + 1);
		}

		return result;
	}

	public boolean switchToSegment(WorkoutSegment step)
	{
		getTag();

		// Jumps by the spider method name that lists segments and by the segment id. The result
		// says whether the jump happened.
		return jumpToStyleName("getSortedWorkoutSegmentList", step.id);
	}

	void setCompletedWorkout(CompletedWorkout finished_workout)
	{
		// An existing record is closed, uploaded and its data cleared before replacement.
		// uploadCompletedWorkout nulls the field, which is then set to the new record.
		if (_completedWorkout != null)
		{
			/* Last-dangling workout should be captured */
			finishCompletedWorkout();
			uploadCompletedWorkout();
			clearData();
		}

		this._completedWorkout = finished_workout;
	}

	/**
	 * Publishes the current activity, or completes the subject when none is left, which ends the
	 * stream for all subscribers.
	 */
	void updateProgress()
	{
		CompletedActivity lastCompletedActivity = lastCompletedActivity();

		if (lastCompletedActivity != null)
		{
			lastCompletedActivity.getRealWorkoutActivity();
		}

		nextActivity();

		if (currentActivity() != null)
		{
			getCurrentActivitySubject().onNext(currentActivity());
		}
		else
		{
			getCurrentActivitySubject().onComplete();
		}
	}

	public CompletedActivity lastCompletedActivity()
	{
		CompletedActivity result = null;
		// Walks backwards for the last finished record. A record list with only one entry is not
		// scanned and yields null.
		if (_completedWorkout != null && _completedWorkout.orderedCompletedActivities() != null && _completedWorkout.orderedCompletedActivities().size() > 1)
		{
			List<CompletedActivity> list = _completedWorkout.orderedCompletedActivities();

			for (int i = list.size() - 1; i >= 0; i--)
			{
				CompletedActivity a = list.get(i);
				if (a.isFinished())
				{
					result = a;
					break;
				}
			}
		}
		return result;
	}

	public void setAudioQueue(AudioQueue workoutQueue)
	{
		this.workoutQueue = workoutQueue;
	}

	public PublishSubject<WorkoutActivity> getCurrentActivitySubject()
	{
		if (_currentActivitySubject == null)
		{
			getTag();
			_currentActivitySubject = PublishSubject.create();
		}
		return _currentActivitySubject;
	}

	/**
	 * The id at position i goes to activity i. A missing or unknown id logs a warning and calls
	 * chosenExercise() on that activity instead of setting one. Extra ids are ignored.
	 */
	public void setChosenExercises(List<Integer> exercises)
	{
		List<WorkoutActivity> activities = workoutActivities();

		for (int i = 0; i < activities.size(); i++)
		{
			WorkoutActivity a = activities.get(i);
			Exercise e = null;
			Integer exerciseId = -1;
			if (i < exercises.size())
			{
				exerciseId = exercises.get(i);
				e = DBSearchUtils.GetObjectWithID(Exercise.class, exerciseId);
			}
			if (e != null)
			{
				a.setChosenExercise(e);
			}
			else
			{
				Log.w(getTag(), "Got bad chosen exercise? " + exerciseId);
				a.chosenExercise();
			}
		}
	}

	@Override
	public int compareTo(Object sorted_this)
	{
		// Orders by suggested day only when both days are non-negative. Otherwise, or for a
		// non-template argument, it returns 0, so the sort keeps their relative order.
		int result = 0;
		if (sorted_this instanceof WorkoutTemplate)
		{
			WorkoutTemplate other = (WorkoutTemplate) sorted_this;

			if (this.suggested_day >= 0 && other.suggested_day >= 0)
			{
				result = this.suggested_day.compareTo(other.suggested_day);
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality is by row id alone.
		return other instanceof WorkoutTemplate && ((WorkoutTemplate) other).id == id;
	}

	public MemeObject.VisualControlItem getLastVisualControlItem()
	{
		return lastVisualControlItem;
	}

	/**
	 * Stops without the default behaviour of stop(), closes the history record and clears the
	 * in-session flag. It does not upload.
	 */
	public void terminate()
	{
		stop(false);

		finishCompletedWorkout();

		UserPreferences.setWorkoutInSession(false);
	}

	public void hide_progress_bar()
	{
		repeatCurrentItemOnVisualSubject();
	}

	public static List<WorkoutTemplate> getSortedWorkoutTemplateList()
	{
		// Loads every row and sorts by suggested day through compareTo. If the query throws, the
		// trace is printed and null is returned.
		RuntimeExceptionDao workoutTemplateDao = ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class);

		List<WorkoutTemplate> allWorkoutTemplates = null;

		try
		{
			allWorkoutTemplates = workoutTemplateDao.queryForAll();
			java.util.Collections.sort(allWorkoutTemplates);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return allWorkoutTemplates;
	}

	public static List<WorkoutTemplate> getSortedWorkoutTemplateListForRoutine(int routineId)
	{
		// Same as above, restricted to rows whose routine_id column equals routineId.
		RuntimeExceptionDao workoutTemplateDao = ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class);

		List<WorkoutTemplate> allWorkoutTemplates = null;

		try
		{
			allWorkoutTemplates = workoutTemplateDao.queryForEq("routine_id", routineId);
			java.util.Collections.sort(allWorkoutTemplates);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return allWorkoutTemplates;
	}
}
