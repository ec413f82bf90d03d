/*
 * Persists one activity of a workout segment through ORMLite and hands most of its live figures to
 * its first Execution, which it loads lazily and caches. Starting the activity creates a
 * CompletedActivity history record. Once that record reports finished, time, distance, reps and
 * progress come from the record instead of the live execution. The start, finish, stop and switch
 * calls close the current record and, for finish and switch, store this activity as the previous
 * one in UserPreferences before passing control on. The streaming methods publish control items on
 * visualControlSubject, and streaming duration is measured to the next activity's timestamp,
 * across segment boundaries.
 */
package com.lannorix.jillianmichaels.model;

import android.text.TextUtils;
import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Raw Comparable; compareTo orders activities by workout_sequence.
 */
@DatabaseTable(tableName="workout_activity")
public class WorkoutActivity extends StyleSheetObject implements Comparable {

    /**
     * Prefix only; getTag appends the row id, so log lines can be told apart per activity.
     */
    private static final String _TAG = WorkoutActivity.class.getSimpleName();

    /**
     * Only the id is stored in the table; getStyle resolves and caches the Style object from it.
     */
    @DatabaseField(columnName = "style_id")
    private int _style_id;

    @DatabaseField
    public Integer workout_sequence;
    /**
     * Offset of this activity in the stream; getStreamingDuration subtracts it from the next
     * activity's offset.
     */
    @DatabaseField
    public Double streaming_timestamp;

    /**
     * In-memory cache for getStyle; not a database column.
     */
    private Style style;
    /**
     * History record for the current run; null until start or getCompletedActivity creates it, and
     * once it is finished the metric getters read from it.
     */
    private CompletedActivity completedActivity = null;

    /**
     * foreignAutoRefresh loads the segment together with this row, so the navigation methods can
     * use it directly.
     */
    @DatabaseField(canBeNull = false, foreign=true, index=true, foreignAutoRefresh = true)
    public WorkoutSegment workout_segment;
    /**
     * Ordered by the position column; it can be null until the DAO refreshes this object, which is
     * why callers refresh first.
     */
    @ForeignCollectionField(orderColumnName = "position")
    private ForeignCollection<ExercisePoolOrdering> exercise_pool_ordering;

    /**
     * Eager to two levels, so the executions arrive with the activity and getExecution can read
     * them without a query.
     */
    @ForeignCollectionField(eager=true, maxEagerLevel=2)
    private ForeignCollection<Execution> execution;

    /**
     * Cache filled by populateExercisePoolOrdering; clearPoolOrderings does not reset it.
     */
    private List<ExercisePoolOrdering> _exercisePoolOrderingList;

    /**
     * Separate cache filled by getExercisePoolOrderings and reset by clearPoolOrderings.
     */
    private List<ExercisePoolOrdering> _cachedPoolOrderings;

    private List<Execution> _executionList;
    /**
     * Cached result of getExecution; set only when the collection held at least one execution.
     */
    private Execution _execution = null;

    @DatabaseField(canBeNull = false, foreign=true)
    Exercise primary_exercise;

    @DatabaseField
    private int version;

    /**
     * Added to totalTimeIncludingStylesheet for activities that are not streamable.
     */
    public static final double WORKOUT_ACTIVITY_TIME_FUDGE_FACTOR = 9;

    private boolean mediaCollectPending = false;

    private void setCurrentProgress(double progress) {
    }

    /**
     * Asks the chosen exercise's category for the BPM of the chosen intensity; with no category
     * the result is 0.
     */
    public double bpm() {
        ExerciseCategory exercise_category = getExecution().chosenExercise().getExercise_category();
        if (exercise_category != null) {
            return exercise_category.getBPMForIntensity(getExecution().chosenIntensity());
        } else {
            return 0;
        }
    }

    /**
     * Keeps the stored id in step with the cached object, so style must be non-null.
     */
    public void setStyle(Style style) {
        this.style = style;
        _style_id = style.id;
    }

    @Override
    public String getStyleName() {
        return getStyle().name;
    }

    /**
     * An id of 0 means the column may not be loaded yet, so the row is refreshed first; the Style
     * is then fetched by id once and cached.
     */
    public Style getStyle() {
        if (_style_id == 0) {
            ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(this);
        }
        if (style == null && _style_id != 0) {
            style = DBSearchUtils.GetObjectWithID(Style.class, _style_id);
        }
        return style;
    }

    /**
     * The refresh fills foreign fields that are not loaded, but the exercise returned is the
     * execution's chosen one, not primary_exercise; with no execution it is null.
     */
    public Exercise chosenExercise() {
        if (primary_exercise == null) {
            ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(this);
        }
        Execution execution = getExecution();
        if (execution != null) {
            return execution.chosenExercise();
        }
        return null;
    }

    /**
     * Resets the execution's data and the inherited timing state, and drops the link to the
     * history record.
     */
    public void clearData() {
        getExecution().clearData();
        _wallClockTime = 0;
        startDate = null;
        completedActivity = null;
    }

    /**
     * Resets the exercise choice, then snapshots the current set as a pause.
     */
    void clearExercise() {
        getExecution().resetExercise();
        logWorkoutInterruption();
    }
    /**
     * Does nothing once the history record is finished; otherwise it resets the intensity and
     * pushes the new total (execution time plus stylesheet) on the magnitude subject so listeners
     * see the new length.
     */
    void clearIntensity() {
        if (!(completedActivity != null && completedActivity.isFinished())) {
            double oldTime = this.totalExerciseTime();
            getExecution().resetIntensity();
            double newTime = this.totalTimeIncludingStylesheet();
            Log.d(getTag(), String.format("Old time: %f new time: %f", oldTime, newTime));
            getTotalMagnitudeSubject().onNext(new Double(newTime));
        } else {
            Log.d(getTag(), String.format("CAN'T SWITCH EXERCISE ONCE I'M FINISHED"));
        }
    }
    /**
     * Resets the intensity unless finished, snapshots a pause, and then lets the superclass apply
     * the update.
     */
    @Override
    public void updateIntensity() {
        if (!(completedActivity != null && completedActivity.isFinished())) {
            clearIntensity();
        }
        logWorkoutInterruption();
        super.updateIntensity();
    }

    /**
     * Prefers a non-empty title from the chosen intensity, then the chosen exercise's name, and
     * gives an empty string when neither exists.
     */
    public String exerciseTitle()
    {
        Intensity i = null;

        if (getExecution() != null) {
            i = getExecution().chosenIntensity();
        }

        if (i != null && !TextUtils.isEmpty(i.title)) {
            return i.title;
        } else {
            if (chosenExercise()!=null)
            {
                return chosenExercise().getName();
            }
        }
        return "";
    }

    public void setChosenExercise(Exercise exercise) {

        Execution workoutExecution = getExecution();

        if (workoutExecution != null) {
            workoutExecution.setChosenExercise(exercise);
        }
    }
    /**
     * Nulling the collection makes the next getExercisePoolOrderings refresh from the database.
     */
    public void clearPoolOrderings() {
        this._cachedPoolOrderings = null;
        exercise_pool_ordering = null;
    }
    boolean hasChosenExercise() {
        return getExecution().hasChosenExercise();
    }

    public boolean isMixedYoga() {
        return getExecution() != null? getExecution().isMixedYoga():false;
    }
    public boolean isYoga() {
        return getExecution() != null? getExecution().isYoga():false;
    }
    public boolean isGym() {
        return getExecution() != null? getExecution().isGym():false;
    }
    /**
     * A Style with an empty name is treated as only partly loaded and refreshed before its name is
     * compared, ignoring case.
     */
    public boolean isCardio() {
        Style style = getStyle();
        if (style == null) {
            return false;
        }
        if (TextUtils.isEmpty(style.name)) {
            ActiveRecordParentObject.getStaticDao(Style.class).refresh(style);
        }
        return getStyle().name.equalsIgnoreCase("cardio");
    }
    /**
     * Compares the style name, ignoring case.
     */
    public boolean isRebounder() {
        return getStyleName().equalsIgnoreCase("rebounder");
    }
    double currentCalories() {
        return getExecution().currentCalories();
    }
    long intensity() {
        return getExecution().adjustedIntensity();
    }

    double projectedTotalCalories() {
        return getExecution().projectedTotalCalories();
    }

    double projectedTotalElevationInMeters() {
        double elevationInClimbVerticalPercenage = getExecution().chosenIntensity().inclinePercentage();
        // Scales the distance by the incline percentage, so 1000 m at 5 becomes 1000 * 5 / 100 =
        // 50.
        return this.totalDistanceInMeters() * elevationInClimbVerticalPercenage / 100;
    }

    @Override
    public double projectedTotalTime() {
        return getExecution().projectedTotalTime();
    }

    double elevationInMeters() {
        return getExecution().currentElevationInMeters();
    }

    /**
     * A finished record gives the time it stored; otherwise the live execution's time is used.
     */
    @Override
    public double currentExerciseTime()
    {
        if (completedActivity != null && completedActivity.isFinished()) {
            return completedActivity.getExerciseTime();
        } else {
            return getExecution().currentExerciseTime();
        }
    }

    /**
     * A finished record gives the sum of its ordered sets' distances, for example sets of 400 m
     * and 600 m give 1000 m.
     */
    @Override
    public double currentDistanceInMeters() {
        if (completedActivity != null && completedActivity.isFinished()) {
            List<CompletedSet> completedSets = completedActivity.orderedCompletedSets();
            double totalDistance = 0;
            for (CompletedSet completedSet : completedSets) {
                totalDistance += completedSet.getDistanceInMeters();
            }
            return totalDistance;
        } else {
            return getExecution().currentDistanceInMeters();
        }
    }

    /**
     * Acts only while a history record exists and the current block item is an ExecutionSet; other
     * block items are not snapshotted.
     */
    void logWorkoutInterruption() {
        if (completedActivity != null && getExecution().currentBlockItem != null) {
            if (getExecution().currentBlockItem instanceof ExecutionSet) {
                ((ExecutionSet)getExecution().currentBlockItem).logWorkoutPauseSnapShot();
            }
        }
    }
    @Override
    public double totalDistanceInMeters() {
        return getExecution().totalDistanceInMeters();
    }

    /**
     * Records the execution's current set in history; with no current set it only logs a warning.
     */
    public void createCompletedSet() {
        ExecutionSet currentExecutionSet = getExecution().currentExecutionSet();
        if (currentExecutionSet != null) {
            CompletedSet.CreateCompletedSetForExecutionSet(currentExecutionSet);
        } else {
            Log.w(getTag(), "Where did this set come from exactly?");
        }
    }

    /**
     * A finished record gives the reps it stored; otherwise the live count from the execution is
     * used.
     */
    public long currentReps() {
        if (completedActivity != null && completedActivity.isFinished()) {
            return completedActivity.getReps();
        } else {
            return getExecution().getReps();
        }
    }

    @Override
    public double totalExerciseTime() {
        return getExecution().totalExerciseTime();
    }

    /**
     * For example, an execution total of 300 gives 309 when the activity is not streamable and 300
     * when it is; with no execution the result is 0.
     */
    @Override
    public double totalTimeIncludingStylesheet() {
        double totalTime = 0;
        if (getExecution() != null) {
            totalTime += getExecution().totalTimeIncludingStylesheet();
            if (!isStreamable()) {
                totalTime += WORKOUT_ACTIVITY_TIME_FUDGE_FACTOR;
            }
        }
        return totalTime;
    }

    /**
     * A finished record counts as full progress, whatever the execution reports.
     */
    @Override
    public double progressRatio() {
        if (completedActivity != null && completedActivity.isFinished()) {
            return 1;
        }
        return getExecution().progressRatio();
    }

    /**
     * Gives the single execution as the only child to traverse.
     */
    @Override
    protected ObjectsToSpider[] getSpiderObjectCalls() {
        ObjectsToSpider spiderCalls[] = new ObjectsToSpider[] {
                new ObjectsToSpider() {
                    @Override
                    public List spiders() {
                        return Collections.singletonList(getExecution());
                    }
                }
        };


        return spiderCalls;
    }

    /**
     * Publishes a transition item naming the next activity as the recipient; the result is always
     * true.
     */
    @Override
    public boolean display_visual_transition() {
        WorkoutActivity receipient = nextActivity();
        MemeObject.VisualControlItem item = new MemeObject.VisualControlItem("display_visual_transition", receipient, this);
        visualControlSubject.onNext(item);
        return true;
    }

    /**
     * Stores this as the previous activity and closes the history record before the superclass
     * finishes.
     */
    @Override
    public boolean finished() {
        Log.d(getTag(),"Finish activity: "+id);
        UserPreferences.setPrevious_activity(this);
        if (completedActivity != null) {
            completedActivity.finished();
        }
        return super.finished();
    }

    /**
     * Closes the history record before the superclass stops, but does not update the previous
     * activity.
     */
    @Override
    public boolean stop() {
        if (completedActivity != null) {
            completedActivity.finished();
        }
        return super.stop();
    }

    /**
     * Snapshots the pause while the record is still open, stores this as previous, closes the
     * record, and then the parent performs the switch.
     */
    @Override
    public void switchToActivity(WorkoutActivity next_activity) {
        Log.d(getTag(),"Switch to activity: "+next_activity.id);
        logWorkoutInterruption();
        UserPreferences.setPrevious_activity(this);
        if (completedActivity != null) {
            completedActivity.finished();
        }
        _parent.switchToActivity(next_activity);
    }

    /**
     * Reads the in-memory record of the segment's previous activity; null when there is none or it
     * was never started.
     */
    public CompletedActivity getLastCompletedActivity() {
        WorkoutActivity workoutActivity = workout_segment.previousActivity();
        if (workoutActivity !=null)
        {
            return workoutActivity.completedActivity;
        }
        return null;
    }

    /**
     * Creates the record on demand only for a started activity; before start it may still be null.
     */
    public CompletedActivity getCompletedActivity() {
        ActiveRecordParentObject.getStaticDao(CompletedActivity.class);
        if (completedActivity==null && isStarted()) {
            completedActivity = CompletedActivity.createCompletedActivityForActivity(this);
        }
        return completedActivity;
    }

    /**
     * setCompletedActivity closes any earlier record, so each start begins a fresh history record.
     */
    @Override
    public boolean start() {
        Log.w(getTag(),"Start Activity");
        this.setCompletedActivity(CompletedActivity.createCompletedActivityForActivity(this));
        return super.start();
    }

    /**
     * The record being replaced is marked finished first, so two records are never open at once.
     */
    public void setCompletedActivity(CompletedActivity completedActivity) {
        if (this.completedActivity !=null)
        {
            this.completedActivity.finished();
        }
        this.completedActivity = completedActivity;
    }

    @Override
    public boolean isStreamable() {
        return workout_segment != null && workout_segment.isStreamable();
    }
    /**
     * Publishes the stream URL and this activity's offset so the player can seek to it; the result
     * is always true.
     */
    public boolean setupForStreaming() {
        MemeObject.StreamingVisualControlItem item = new MemeObject.StreamingVisualControlItem("streaming", getStreamingURL(), streaming_timestamp);
        visualControlSubject.onNext(item);
        return true;
    }

    /**
     * Like setupForStreaming, but for audio; it also passes the chosen exercise's name.
     */
    public boolean setupForStreamingAudio() {
        MemeObject.StreamingAudioControlItem item = new MemeObject.StreamingAudioControlItem("streaming_audio", getStreamingURL(), streaming_timestamp, chosenExercise().name);
        visualControlSubject.onNext(item);
        return true;
    }

    /**
     * Sequences 3 and 5 give a negative result; if either sequence is negative, or the other
     * object is not a WorkoutActivity, the result is 0, meaning equal.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof WorkoutActivity) {
            WorkoutActivity workoutActivity = (WorkoutActivity) o;
            if (this.workout_sequence >= 0 && workoutActivity.workout_sequence >= 0) {
                return workout_sequence.compareTo(workoutActivity.workout_sequence);
            }
        }
        return 0;
    }

    /**
     * For example, offsets 120 and 180 give 60. For the last activity of the last segment, or when
     * the next activity is this one, the template's full duration is used: 900 - 840 = 60.
     */
    @Override
    public double getStreamingDuration() {
        double streamingDuration = 0;
        List<WorkoutActivity> workoutActivityList = workout_segment.getSortedWorkoutActivityList();
        WorkoutActivity nextWorkoutActivity = null;
        if (workoutActivityList != null && workoutActivityList.size()>0) {
            int activityIndex = workoutActivityList.indexOf(this);
            if (activityIndex < workoutActivityList.size()-1) {
                nextWorkoutActivity = workoutActivityList.get(activityIndex+1);
            }
            //if it's the last activity, lets look into the next segment for the next activity
            else {
                WorkoutTemplate templ = workout_segment.workout_template;
                if (templ!=null) {

                    List<WorkoutSegment> workoutSegmentList = templ.getSortedWorkoutSegmentList();
                    if (workoutSegmentList != null && workoutSegmentList.size()>0) {
                        int segmentIndex = workoutSegmentList.indexOf(workout_segment);
                        if (segmentIndex < workoutSegmentList.size()-1) {
                            WorkoutSegment workoutSegment = workoutSegmentList.get(segmentIndex+1);
                            nextWorkoutActivity = workoutSegment.nextActivity();
                        }
                    }
                }
            }
        }

        if (nextWorkoutActivity != null && nextWorkoutActivity.id != this.id) {
            streamingDuration = nextWorkoutActivity.streaming_timestamp-this.streaming_timestamp;
        } else {
            streamingDuration = workout_segment.workout_template.getStreamingDuration() - this.streaming_timestamp;
        }

        return streamingDuration;
    }

    /**
     * Takes the first execution from the eager collection, caches it, and links it back to this
     * activity. An empty collection or a runtime exception returns null without caching, so the
     * next call tries again.
     */
    public Execution getExecution() {
        Execution returnExecution = _execution;
        if (_execution == null) {
            try {
                ActiveRecordParentObject.getStaticDao(Execution.class);
                if (execution.size()>0) {
                    ArrayList<Execution> executionList = new ArrayList<>(execution);
                    _execution = returnExecution = executionList.get(0);
                    _execution.setWorkoutActivity(this);
                }
            } catch (RuntimeException e) {
                _execution = returnExecution = null;
            }

        }
        return returnExecution;
    }

    /**
     * Always one element, which is null when there is no execution.
     */
    public List<Execution> getExecutionList() {
        return Collections.singletonList(getExecution());
    }

    /**
     * Refreshes when the collection is not loaded; the copy is kept, but an empty copy is taken
     * again on each call.
     */
    public List<ExercisePoolOrdering> populateExercisePoolOrdering() {

        if (exercise_pool_ordering == null) {
            ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(this);
        }
        if (_exercisePoolOrderingList == null || _exercisePoolOrderingList.size() <=0) {
            _exercisePoolOrderingList = new ArrayList<>(exercise_pool_ordering);
        }

        return _exercisePoolOrderingList;
    }

    /**
     * Copies the eager collection once; an empty result is copied again on the next call.
     */
    public List<Execution> populateExecutionList() {

        if (_executionList == null || _executionList.size() <=0) {
            _executionList = new ArrayList<>(execution);
        }
        return _executionList;
    }

    /**
     * Copies the ordered collection once into the cache. If the copy throws, it queries by
     * workout_activity_id when the collection is null, or else walks the collection's iterator
     * item by item.
     */
    public List<ExercisePoolOrdering> getExercisePoolOrderings() {

        if (_cachedPoolOrderings == null) {
            if (exercise_pool_ordering == null) {
                ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(this);
            }
            List<ExercisePoolOrdering> poolOrderings = null;

            try {
                poolOrderings = new ArrayList<>(exercise_pool_ordering);
            } catch (RuntimeException runtimeException) {

                Log.e(getTag(),"Another goddamn index out of bounds exception?  What the fuck?"+runtimeException.getStackTrace());
                poolOrderings = new ArrayList<>();
                if (exercise_pool_ordering==null) {
                    // fall back to querying the orderings directly by this activity's id
                    poolOrderings = ActiveRecordParentObject.getStaticDao(ExercisePoolOrdering.class).queryForEq("workout_activity_id", id);
                } else {

                    Iterator<ExercisePoolOrdering> poolOrderingIterator = exercise_pool_ordering.iterator();

                    while (poolOrderingIterator.hasNext()) {
                        ExercisePoolOrdering poolOrdering = poolOrderingIterator.next();
                        poolOrderings.add(poolOrdering);
                    }
                }
            }
            _cachedPoolOrderings = poolOrderings;
        }

        return _cachedPoolOrderings;
    }

    /**
     * Includes the row id so each activity logs under its own tag.
     */
    @Override
    public String getTag() {
        return _TAG + id;
    }

    /**
     * Navigation is handed to the segment, which knows the order of its activities.
     */
    public WorkoutActivity nextActivity() {
        return workout_segment.nextActivity();
    }

    WorkoutActivity nextActivityInSegment() {
        return workout_segment.nextActivityInSegment();
    }

    WorkoutActivity previousActivity() {
        return workout_segment.previousActivity();
    }
}
