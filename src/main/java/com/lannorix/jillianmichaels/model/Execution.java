/*
 * Persists one workout activity's execution in the "execution" table and runs its ordered
 * ExecutionSets as children of the stylesheet runner it inherits from StyleSheetObject. On first
 * need it picks an exercise from the activity's exercise pools and derives an intensity level
 * clamped to that exercise's intensity range; both stay cached until one of the reset methods,
 * finished() or setChosenExercise() clears them. The live metrics (calories, distance, elevation,
 * reps, exercise time) add the totals of finished CompletedSets to the live value of the set now
 * running. The snake_case boolean methods answer questions about neighbouring activities,
 * equipment, style and user preferences. Repeats of a set are counted in setNum, which childDone()
 * compares against that set's multiplier.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.WorkoutHistoryObject;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "execution")
public class Execution extends StyleSheetObject {
    private static final double NAVIGATION_TIME_CLIP_FUDGE_SECONDS = 2;

    private static final String _TAG = Execution.class.getSimpleName();

    @DatabaseField(canBeNull = false, foreign = true)
    private ExecutionStyle execution_style;

    @DatabaseField(canBeNull = false, foreign = true, index = true)
    public WorkoutActivity workout_activity;

    /**
     * The column defaults to 5, and adjustedIntensity() also falls back to 5 when the value is
     * still null after a refresh.
     */
    @DatabaseField(defaultValue = "5")
    private Long intensity;

    /**
     * Cached Intensity row picked by chosenIntensity(). finished(), intensityChanged(),
     * resetIntensity(), resetExercise() and setChosenExercise() set it to null so that the next
     * call picks again.
     */
    private Intensity _chosenIntensity = null;

    /**
     * Cached clamped intensity level; null forces adjustedIntensity() to recompute it.
     */
    private Long _adjustedIntensity;

    private Exercise _chosenExercise = null;

    /**
     * User intensity offset that _adjustedIntensity was computed with; Long.MIN_VALUE means none
     * yet, and an offset equal to Long.MIN_VALUE counts as zero in the sum.
     */
    private long _baseAdjIntensity = Long.MIN_VALUE;

    /**
     * Set when a stylesheet item calls updateBPM (see processNextStyleItem), and cleared again in
     * start().
     */
    private boolean intensityPlayed = false;
    /**
     * Zero-based repeat count of the current ExecutionSet. childDone() advances it and sets it
     * back to 0 once the set's multiplier is reached; progressRatio() and setsRemaining() also
     * read it.
     */
    private int setNum;

    private List<ExecutionSet> _executionSetList;

    private void setCurrentProgress(double progress) {
    }

    /**
     * Loaded eagerly, in position order; orderedExecution_sets() copies it once into
     * _executionSetList.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "position")
    private ForeignCollection<ExecutionSet> execution_sets;

    /**
     * Computes the stored intensity plus the user's offset, clamped between the values of the
     * first and last intensities of the chosen exercise. Example: stored 5, offset +3, intensities
     * running 1..7, gives 8, which is clamped to 7; with offset -6 the sum is -1, which is raised
     * to 1. An exercise with no intensities always yields 1. The result is cached, and the cache
     * is reused only while the user offset stays the same.
     */
    long adjustedIntensity() {
        long baseAdjIntensity = UserPreferences.UserIntensityOffset();

        // A cache hit needs both a cached value and an unchanged offset; a changed preference
        // forces the clamp to run again.
        if(_adjustedIntensity != null && _baseAdjIntensity == baseAdjIntensity) {
            return _adjustedIntensity;
        }
        _baseAdjIntensity = baseAdjIntensity;

        // The field may not be loaded on this instance yet, so the row is re-read before the
        // fallback to 5 is used.
        if (intensity == null)
            ActiveRecordParentObject.getStaticDao(Execution.class).refresh(this);

        long myintensity;
        if (intensity != null)
            myintensity = intensity;
        else {
            Log.e(getTag(), "Bad intensity value from database");
            myintensity = 5;
        }

        long adjintensity = myintensity + (baseAdjIntensity == Long.MIN_VALUE ? 0 : baseAdjIntensity);
        // Calling chosenExercise() here may run the pool selection if no exercise has been chosen
        // yet.
        List<Intensity> intensities = chosenExercise().getIntensities();
        if (intensities == null || intensities.size() <= 0) {
            _adjustedIntensity = (long) 1;
        } else {
            int cnt = intensities.size();

            Intensity[] tmpintensities = new Intensity[cnt];
            tmpintensities = intensities.toArray(tmpintensities);
            Intensity firstIntensity = tmpintensities[0];
            Intensity lastIntensity = tmpintensities[cnt - 1];

            if (adjintensity > lastIntensity.value) {
                adjintensity = lastIntensity.value;
                _adjustedIntensity = adjintensity;
                return adjintensity;
            } else if (adjintensity < firstIntensity.value) {
                _adjustedIntensity = firstIntensity.value;
            } else {
                _adjustedIntensity = adjintensity;
            }
        }

        if (_adjustedIntensity != null) {
            return _adjustedIntensity;
        }
        if (intensity != null) {
            return intensity;
        }
        Log.e(getTag(), "Bad default intensity value from database");
        return 5;
    }

    /**
     * Convenience method to fetch the set of all exercises necessary to complete this.
     * @return a List<Exercise> with the primary exercise followed by the exercises of all pools of this execution.
     */
    List<Exercise> allPoolExercises() {
        Exercise ex = workoutActivity().primary_exercise;
        List<Exercise> arr;

        arr = new ArrayList<Exercise>();
        arr.add(ex);

        for (ExercisePoolOrdering poolOrdering : workoutActivity().getExercisePoolOrderings()) {

            List<Exercise> pool = poolOrdering.exercise_pool.exercises();
            arr.addAll(pool);
        }
        return arr;
    }

    /**
     * Reads the cached _chosenIntensity directly instead of calling chosenIntensity(), so it
     * relies on an intensity having been chosen since the last reset. Example: 60 s at 0.15 cal/s
     * gives 9 calories.
     */
    double caloriesForSeconds(double clock_time) {
        Intensity ci = _chosenIntensity;
        return clock_time * ci.caloriesPerSecond();
    }

    @Override
    public boolean childDone() {
        //If we are still within an ExecutionSet that is repeated, reset the block, start over, and don't finish.
        ExecutionSet exeSet = currentExecutionSet();

        // The identity check limits repeats to the case where the finished child is the current
        // ExecutionSet. Example with multiplier 3: after the first run setNum becomes 1 and the
        // set runs again, after the second it becomes 2 and runs again, after the third it becomes
        // 3, is set back to 0, and the parent moves to the next item.
        if (exeSet != null && exeSet == this.currentBlockItem) {
            this.setNum++;
            //Restart the current ExecutionSet if it's repeated.
            if (this.setNum < exeSet.multiplier.intValue()) {
                return this.runChild();
            }
            this.setNum = 0;
            return super.childDone();
        }
        return super.childDone();
    }

    /**
     * Choose a random Exercise from the pool given an array of ExercisePoolItems.
     * @param poolItems The pool items to choose an Exercise from
     * @return An Exercise object selected from within poolItems.
     */
    Exercise chooseRandomExercise(List<ExercisePoolItem> poolItems) {
        if (poolItems.size() == 0)
            return null;

        int ind, totalWeight = 0;
        for (ExercisePoolItem poolItem : poolItems) {
            totalWeight += poolItem.weighting;
        }
        if(totalWeight > 0)
            ind = Math.abs(DBSearchUtils.rand.nextInt() % totalWeight);
        else
            ind = 0;
        for (ExercisePoolItem poolItem : poolItems) {
            if (ind < poolItem.weighting) {
                return poolItem.exercise;
            }
            ind -= poolItem.weighting;
        }
        return poolItems.get(0).exercise;
    }

    /**
     * Walks the activity's pool orderings in position order and takes a weighted random usable
     * exercise from the first pool that still has one; the activity's primary exercise is the
     * fallback. The raw SQL names its own table, so the MemeType DAO serves only to run the query.
     * The result is cached until resetExercise().
     */
    public Exercise chosenExercise() {
        if (!hasChosenExercise()) {
            CloseableIterator<String[]> it = ActiveRecordParentObject.getStaticDao(MemeType.class)
                    .queryRaw("select epo.exercise_pool_id\n" +
                            "from exercise_pool_ordering epo\n" +
                            "where epo.workout_activity_id = ?\n" +
                            "order by epo.position", String.valueOf(workoutActivity().id)).closeableIterator();

            while (it.hasNext()) {
                String[] poolIdArr = it.next();
                // A null row ends the scan, just like running out of rows.
                if (poolIdArr == null) break;
                String pool_id = poolIdArr[0];

                // The pool ID arrives as text from the raw query; a pool with that ID that cannot
                // be found is skipped, and the next ordering is tried.
                ExercisePool pool = DBSearchUtils.GetObjectWithID(ExercisePool.class, Integer.parseInt(pool_id));
                if (pool == null) continue;

                // Works on a copy, so removing unusable items leaves the pool's own collection
                // unchanged.
                List<ExercisePoolItem> items = new ArrayList<ExercisePoolItem>(pool.getExercisePoolItems());

                for (Iterator<ExercisePoolItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    ExercisePoolItem item = iterator.next();
                    // The foreign exercise may not be loaded yet; it is refreshed so that
                    // isUsableExercise() can be asked.
                    if (item.exercise == null)
                        ActiveRecordParentObject.getStaticDao(ExercisePoolItem.class).refresh(item);

                    //skip exercises that are not usable
                    if (!item.exercise.isUsableExercise())
                        iterator.remove();
                }

                if (items.size() > 0) {
                    Exercise chosen = chooseRandomExercise(items);
                    setChosenExercise(chosen);
                    break;
                }
            }

            // Runs after the loop whether it ended by break or by running out of rows, so the
            // query cursor is released in both cases.
            it.closeQuietly();

            if (!hasChosenExercise()) {
                setChosenExercise(workoutActivity().primary_exercise);
            }
        }
        return _chosenExercise;
    }

    /**
     * Clears only timing state, here and in every set; the chosen exercise and intensity stay
     * cached.
     */
    public void clearData() {
        _wallClockTime = 0.0;
        startDate = null;

        for (ExecutionSet eset : orderedExecution_sets()) {
            eset.clearData();
        }
    }

    /**
     * The do/while(false) acts as a block that can be left with break. A cached intensity whose
     * value already equals the adjusted level is kept. Otherwise one intensity at that level is
     * picked uniformly and refreshed from the database; if none is at that level, the exercise's
     * first intensity is used. If the exercise has no intensities at all, the previous cached
     * value is returned unchanged. Example: level 4 and values [3, 4, 4, 5] give two candidates,
     * one picked at random.
     */
    public Intensity chosenIntensity() {
        long intensity = adjustedIntensity();
        List<Intensity> candidates;
        do {
            if (_chosenIntensity != null && _chosenIntensity.value == intensity)
                break;
            candidates = new ArrayList<Intensity>();
            List<Intensity> intensities = chosenExercise().getIntensities();
            for (Intensity intensityObj : intensities) {
                if (intensityObj.value == intensity) {
                    candidates.add(intensityObj);
                }
            }

            if (candidates.size() > 0) {
                _chosenIntensity = candidates.get(Math.abs(DBSearchUtils.rand.nextInt() % candidates.size()));
                ActiveRecordParentObject.getStaticDao(Intensity.class).refresh(_chosenIntensity);
            } else if (intensities.size() > 0) {
                _chosenIntensity = intensities.get(0);
            }

        } while (false);

        return _chosenIntensity;
    }


    /**
     * List of the CompletedSet objects of the corresponding WorkoutActivity's CompletedActivity that are not finished yet.
     *
     * @param exeSet The ExecutionSet that owns the CompletedSets.
     * @return List of unfinished CompletedSet objects owned by the corresponding WorkoutActivity.
     */
    List<CompletedSet> completedSetsForExecutionSet(ExecutionSet exeSet) {
        // Copies the activity's ordered sets, so the removal below leaves the CompletedActivity's
        // list unchanged.
        List<CompletedSet> sets = new ArrayList<CompletedSet>(workoutActivity().getCompletedActivity().orderedCompletedSets());

        for (Iterator<CompletedSet> iterator = sets.iterator(); iterator.hasNext(); ) {
            CompletedSet completedSet = iterator.next();
            if (completedSet.isFinished()) {
                iterator.remove();
            }
        }
        return sets;
    }

    /**
     * The number of estimated calories the user has burned throughout the currently running and finished execution sets
     *
     * @return The number of estimated calories the user has burned throughout the currently running and finished execution sets
     */
    double currentCalories() {
        double cal = 0;
        if (workoutActivity().getCompletedActivity() != null) {
            // Like distance and elevation, only finished CompletedSets are summed here. The running
            // set is added separately.
            for (CompletedSet set : workoutActivity().getCompletedActivity().orderedCompletedSets()) {
                if (set.isFinished())
                    cal += set.getCalories();
            }
        }

        // currentExecutionSet() returns null when blockIndex is outside the block, and then only
        // finished sets count.
        ExecutionSet curSet = currentExecutionSet();
        if(curSet != null)
            cal += curSet.currentCalories();

        return cal;
    }

    /**
     * The distance the user has traveled throughout the currently running and finished execution sets
     *
     * @return The distance the user has traveled throughout the currently running and finished execution sets
     */
    @Override
    public double currentDistanceInMeters() {
        double dist = 0;
        WorkoutActivity workoutActivity = workoutActivity();
        CompletedActivity completedActivity = workoutActivity.getCompletedActivity();
        if (completedActivity != null) {
            List<CompletedSet> orderedCompletedSets = completedActivity.orderedCompletedSets();

            // A null list adds nothing, so the result is just the running set's distance.
            if (orderedCompletedSets != null) {
                for (CompletedSet set : orderedCompletedSets) {
                    if (set.isFinished())
                        dist += set.getDistanceInMeters();
                }
            }
        }

        ExecutionSet cExeSet = currentExecutionSet();
        if (cExeSet != null) {
            dist += cExeSet.currentDistanceInMeters();
        }

        return dist;
    }

    /**
     * The elevation the user has traveled throughout the currently running and finished execution sets
     *
     * @return The elevation the user has traveled throughout the currently running and finished execution sets
     */
    public double currentElevationInMeters() {
        double elevation = 0;
        WorkoutActivity workoutActivity = workoutActivity();
        CompletedActivity completedActivity = workoutActivity.getCompletedActivity();
        if (completedActivity != null) {
            List<CompletedSet> orderedCompletedSets = completedActivity.orderedCompletedSets();

            if (orderedCompletedSets != null) {
                for (CompletedSet set : orderedCompletedSets) {
                    if (set.isFinished())
                        elevation += set.getElevationInMeters();
                }
            }

        }

        ExecutionSet cExeSet = currentExecutionSet();
        if (cExeSet != null) {
            elevation += cExeSet.currentElevationInMeters();
        }

        return elevation;
    }

    /**
     * Any failure, such as an index out of range, a missing block or an item that is not an
     * ExecutionSet, yields null; callers treat null as "no set running".
     */
    public ExecutionSet currentExecutionSet() {
        try {
            return (ExecutionSet) this.block.get(this.blockIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The set before the current one, or null for the first set, like currentExecutionSet().
     */
    public ExecutionSet previousSet() {
        try {
            // The index is -1 for the first set, so get() throws and null is returned.
            return (ExecutionSet) this.block.get(this.blockIndex - 1);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public double currentExerciseTime() {
        double exeTime = 0;
        WorkoutActivity workoutActivity = workoutActivity();
        CompletedActivity completedActivity = workoutActivity.getCompletedActivity();
        // Without a CompletedActivity the result is 0. Once it is finished, its recorded total
        // replaces the sum of finished sets plus the live current set.
        if (completedActivity != null) {
            if (!workoutActivity().getCompletedActivity().isFinished()) {
                List<CompletedSet> orderedCompletedSets = completedActivity.orderedCompletedSets();
                {
                    for (CompletedSet set : orderedCompletedSets) {
                        if (set.isFinished())
                            exeTime += set.getExerciseTime();
                    }
                }

                ExecutionSet cExeSet = currentExecutionSet();
                if (cExeSet != null) {
                    exeTime += cExeSet.currentExerciseTime();
                }
            } else {
                exeTime = workoutActivity().getCompletedActivity().getExerciseTime();
            }
        }

        return exeTime;
    }

    /* Visual Triggers ----------------------------------------------------- */
    public void display_intro_meme_still() {
        // Shows the last image of the first intro meme, or no media if there is no meme or it has
        // no images. It then marks the display stopped and re-emits the current item so visual
        // observers redraw.
        Meme intro = chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Intro_Exercise_Execution);

        List<Media> imgList = null;

        if (intro == null || ((imgList = intro.getImageMedia()) == null) || imgList.size() <= 0) {
            workoutActivity().displayMedia = null;
        } else {
            int ind = imgList.size() - 1;

            workoutActivity().displayMedia = imgList.get(ind);
        }

        workoutActivity().displayState = DisplayState.STOPPED;

        repeatCurrentItemOnVisualSubject();
    }

    public void display_meme_still() {
        // Same as the intro still, but uses the first Exercise_Execution meme.
        Meme fmeme = chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);

        List<Media> imgList = null;

        if (fmeme == null || ((imgList = fmeme.getImageMedia()) == null) || imgList.size() <= 0) {
            workoutActivity().displayMedia = null;
        } else {
            int ind = imgList.size() - 1;

            workoutActivity().displayMedia = imgList.get(ind);
        }

        workoutActivity().displayState = DisplayState.STOPPED;

        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean display_visual_transition() {
        WorkoutActivity nextActivity = workoutActivity().nextActivity();

        // Sends the next activity together with the current one, so the visual side can build a
        // transition between them; the method always reports success.
        visualControlSubject.onNext(new MemeObject.VisualControlItem("display_visual_transition", nextActivity, workoutActivity()));

        return true;
    }

    /* Conditions ---------------------------------------------- */

    public boolean equipment_in_last_set_of_components() {
        return false;
    }

    @Deprecated
    void finishHRCooldownSnapshot() {

    }

    @Override
    public boolean finished() {
        // Dropping only the chosen intensity means the next run draws again among intensities at
        // the same cached level.
        _chosenIntensity = null;

        return super.finished();
    }

    /**
     * Follows activity, then segment, then template, refreshing each foreign link that is not
     * loaded yet. If any link is still missing the pace is 0.0.
     */
    public double getAveragePace() {
        double retVal = 0.0;

        if (workout_activity.workout_segment == null)
            ActiveRecordParentObject.getStaticDao(WorkoutActivity.class).refresh(workout_activity);

        WorkoutSegment seg = workout_activity.workout_segment;

        if (seg == null)
            return retVal;

        if (seg.workout_template == null)
            ActiveRecordParentObject.getStaticDao(WorkoutSegment.class).refresh(seg);

        WorkoutTemplate tmpl = seg.workout_template;

        if (tmpl == null)
            return retVal;

        retVal = tmpl.getAveragePace();

        return retVal;
    }

    public ExecutionStyle getExecutionStyle() {
        return execution_style;
    }

    @Override
    public long getReps() {
        // Follows the same pattern as currentExerciseTime(): the recorded total once the activity
        // has finished, otherwise finished sets plus the live count of the current set.
        long reps = 0;
        if (workoutActivity().getCompletedActivity() != null) {
            if (!workoutActivity().getCompletedActivity().isFinished()) {
                for (CompletedSet set : workoutActivity().getCompletedActivity().orderedCompletedSets()) {
                    if (set.isFinished())
                        reps += set.getReps();
                }

                ExecutionSet currentExecutionSet = currentExecutionSet();
                if(currentExecutionSet != null)
                    reps += currentExecutionSet.getReps();
            } else {
                reps = workoutActivity().getCompletedActivity().getReps();
            }

        }
        return reps;
    }


    @Override
    protected MemeObject.ObjectsToSpider[] getSpiderObjectCalls() {
        return new MemeObject.ObjectsToSpider[]{
                new MemeObject.ObjectsToSpider() {
                    @Override
                    public List spiders() {
                        // The chosen exercise is the only object spidered, and asking for it
                        // triggers the pool selection if none has been made yet.
                        return Collections.singletonList(chosenExercise());
                    }
                }
        };
    }

    @Override
    public double getStreamingDuration() {
        double duration = 0;
        // Without a parent activity the duration is 0.
        WorkoutActivity streamableParent = workout_activity;
        if (streamableParent != null) {
            duration = streamableParent.getStreamingDuration();
        }

        return duration;
    }

    @Override
    public String getStyleName() {
        return workoutActivity().getStyle().name;
    }

    @Override
    public String getTag() {
        // The row id is appended, so log lines from different executions can be told apart.
        return _TAG + id;
    }

    boolean hasChosenExercise() {
        return _chosenExercise != null;
    }

    /**
     * @return true if the number of sets is more than 1
     */
    public boolean has_multiple_sets() {
        // volume() counts repeats. Example: a single set with multiplier 3 gives volume 3, so this
        // returns true.
        return volume() > 1;
    }

    /**
     * @return true if navigation_time is non-zero
     */
    public boolean has_navigation_time() {
        return navigation_time() != 0;
    }

    public void hideMiniProgress() {
        repeatCurrentItemOnVisualSubject();
    }

    /**
     * Triggers a hide signal to the visual components for cardio mode exercises
     */
    public void hide_cardio_mode_view() {
        repeatCurrentItemOnVisualSubject();
    }

    void intensityChanged(int newIntensity) {
        // Clears both caches, so the next adjustedIntensity() and chosenIntensity() calls rebuild
        // them from the stored intensity and the current offset.
        _chosenIntensity = null;
        _adjustedIntensity = null;
    }

    public boolean intensity_played() {
        return intensityPlayed;
    }

    public boolean isGallowaySet() {
        return getStyleName().equals("gallowaycardio");
    }

    public boolean isGym() {
        return (getStyleName().equals("manual_gym_resistance") || getStyleName().equals("manual_gym_timedresistance"));
    }

    public boolean isIntensityPlaying() {
        if (this.currentItem != null) {
            // True only while the current stylesheet item's "meme" is one of the two named media
            // items.
            String tmpMemeStr = this.currentItem.get("meme").toString();

            if (tmpMemeStr != null && (tmpMemeStr.equals("intensity_cardio_media") || tmpMemeStr.equals("repetition_media")))
                return true;
        }
        return false;
    }

    public boolean isMixedYoga() {
        return getStyleName().equals("mixed_yoga") ? true : false;
    }

    public boolean isResting() {
        String tmpStr;

        if (this.currentItem == null)
            return false;

        // String.valueOf turns a missing key into the text "null", which fails the comparison.
        // Resting means that either the "pause" entry or the "meme" entry of the current item is
        // "getNavigationTime".
        if (((tmpStr = String.valueOf(this.currentItem.get("pause"))) == null || !tmpStr.equals("getNavigationTime")))
            return (((tmpStr = String.valueOf(this.currentItem.get("meme"))) != null && tmpStr.equals("getNavigationTime"))) ? true : false;
        return true;
    }

    public boolean isSilentTimedStyle() {
        if (execution_style == null || execution_style.name == null) {
            ActiveRecordParentObject.getStaticDao(ExecutionStyle.class).refresh(execution_style);
        }

        // Needs both id 5 and the name (matched case-insensitively); either one alone is not
        // enough.
        if (execution_style != null && execution_style.id == 5 && execution_style.name.equalsIgnoreCase("silent timed set"))
            return true;

        return false;
    }

    @Override
    public boolean isStreamable() {
        boolean streamable = false;
        WorkoutActivity streamable_parent = workout_activity;
        if (streamable_parent != null) {
            streamable = streamable_parent.isStreamable();
        }
        return streamable;
    }

    public boolean isStretching() {
        return (getStyleName().equals("stretching")) ? true : false;
    }

    public boolean isYoga() {
        return (getStyleName().equals("yoga")) ? true : false;
    }




    /**
     * @return true if this is the first exercise in the workout's sequence
     */
    public boolean is_first() {
        return workoutActivity().previousActivity() == null;
    }

    /**
     * @return true if this is the last exercise in the segment's sequence
     */
    public boolean is_last() {
        return workoutActivity().nextActivityInSegment() == null;
    }

    @Deprecated
    void locationChanged() {

    }

    /**
     * Scales the user's navigation time by the chosen intensity's rest percentage. The cast
     * truncates: 30 s at 50% gives 15, and 25 s at 50% gives 12.5, which becomes 12. Calling
     * chosenIntensity() may trigger exercise and intensity selection.
     */
    public long navigation_time() {
        long navTime = UserPreferences.getNavigationTime();
        Intensity intensity = chosenIntensity();
        if(intensity != null && intensity.modifiesRestLength()) {
            navTime = (long)(navTime * (intensity.restLengthPct()/100.0) );
        }
        return navTime;
    }

    public boolean not_first() {
        return !is_first();
    }

    public boolean not_last() {
        return !is_last();
    }

    public boolean not_same_category_as_last() {
        return !same_category_as_last();
    }

    /**
     * @return true if not_first and not_same_equipment_as_last
     */
    public boolean not_same_equipment_and_not_first() {
        return not_first() && not_same_equipment_as_last();
    }

    /**
     * @return true if this exercise does not use the same equipment as the last exercise
     */
    public boolean not_same_equipment_as_last() {
        return !same_equipment_as_last();
    }

    public boolean not_same_equipment_as_last_and_not_component() {
        return not_same_equipment_as_last();
    }

    public boolean not_same_equipment_as_last_and_user_wants_description() {
        return !same_equipment_as_last() && user_wants_description();
    }

    public boolean not_same_equipment_as_last_and_user_wants_equipment_post() {
        return !same_equipment_as_last() && chosenExercise().equipment.userWantsEquipmentPost();
    }

    public boolean not_same_equipment_as_last_or_not_same_category_as_last() {
        return not_same_equipment_as_last() || not_same_category_as_last();
    }

    public boolean not_same_equipment_as_next() {
        return !same_equipment_as_next();
    }

    public boolean not_same_equipment_as_next_and_not_last() {
        return not_same_equipment_as_next() && not_last();
    }

    public boolean not_same_exercise_and_not_first() {
        // not_first() short-circuits, so the first activity never compares itself with a previous
        // one.
        return not_first() && not_same_exercise_as_last();
    }

    public boolean not_same_exercise_as_last() {
        return !same_exercise_as_last();
    }

    /**
     * Fetch an already stored ArrayList of all ExecutionSets that are contained in this Execution ordered chronologically by the order they will be performed.
     *
     * @return an ArrayList of ExecutionSet objects that make up the top level of the Style Sheet Tree.
     */
    public List<ExecutionSet> orderedExecution_sets() {
        // Built once from the eager foreign collection in position order. Each set's execution
        // field is pointed at this instance before caching, so sets can reach back to their owner.
        if (_executionSetList == null) {
            ActiveRecordParentObject.getStaticDao(ExecutionSet.class);
            List<ExecutionSet> newList = new ArrayList<ExecutionSet>(execution_sets);

            for (ExecutionSet set : newList) {
                set.execution = this;
            }

            _executionSetList = newList;
        }
        return _executionSetList;
    }

    @Override
    public void pause() {
        // While a set is running, pausing and resuming (see resume below) go to that set rather
        // than to this object.
        if (currentExecutionSet() != null)
            currentExecutionSet().pause();
        else
            super.pause();
    }

    /* Visual Triggers ----------------------------------------------------- */

    public void playVisualMeme() {
        // Prefers the last available video of the first Exercise_Execution meme, falls back to
        // that meme type's last image, and otherwise shows no media; "display_visual_meme" is
        // emitted in every case.
        Meme fmeme = chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);

        List<Media> mediaList = null;

        if (fmeme == null || ((mediaList = fmeme.getAvailableVideoMedia()) == null) || mediaList.size() <= 0) {
            fmeme = chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);

            if (fmeme == null || ((mediaList = fmeme.getImageMedia()) == null) || mediaList.size() <= 0) {
                workoutActivity().displayMedia = null;
            } else {
                int ind = mediaList.size() - 1;

                workoutActivity().displayMedia = mediaList.get(ind);
            }
        } else {
            int ind = mediaList.size() - 1;

            workoutActivity().displayMedia = mediaList.get(ind);
        }

        visualControlSubject.onNext(new MemeObject.VisualControlItem("display_visual_meme", this));
    }

    @Override
    public boolean processNextStyleItem() {
        boolean retVal = super.processNextStyleItem();

        // Checked after the parent has advanced, so the flag reflects the item that has just
        // become current.
        if(this.currentItem != null &&  this.currentItem.get(StylesheetEnumerator.CALL) != null && (this.currentItem.get(StylesheetEnumerator.CALL).toString()).equals("updateBPM") )
            this.intensityPlayed = true;

        return retVal;
    }

    /**
     * Calculate the percent complete of all ExecutionSets owned by this WorkoutActivity using the this values and the CompletedSet values owned by the corresponding
     * WorkoutActivity's CompletedActivity.
     *
     * @return The percent complete
     */
    @Override
    public double progressRatio() {
        WorkoutHistoryObject record = workoutActivity().getCompletedActivity();

        if (record != null && record.isFinished())
            return 1.0;

        double totalProg = 0.0;
        for (ExecutionSet set : orderedExecution_sets()) {
            double setProg = 0.0;
            WorkoutHistoryObject setrec = set.completedSet;
            if (setrec != null && setrec.isFinished()) {
                setProg = 1.0;
            } else if (currentExecutionSet() == set) {
                setProg += set.progressRatio();
            }
            setProg += this.setNum;
            totalProg += Math.min(setProg / set.multiplier, 1.0);
        }
        return totalProg / orderedExecution_sets().size();
    }

    double projectedTotalCalories() {
        double cal = 0;

        for (ExecutionSet set : orderedExecution_sets()) {
            // Each set's projection is multiplied by its repeat count; projectedTotalTime() below
            // works the same way.
            cal += set.projectedTotalCalories() * set.multiplier;
        }

        return cal;
    }

    @Override
    public double projectedTotalTime() {
        double time = 0;

        for (ExecutionSet set : orderedExecution_sets()) {
            time += set.projectedTotalTime() * set.multiplier;
        }

        return time;
    }

    /**
     * Unlike resetIntensity(), this also forgets the exercise and the offset baseline, so the next
     * access chooses from the pools again.
     */
    public void resetExercise() {
        _chosenExercise = null;
        _chosenIntensity = null;
        _adjustedIntensity = null;
        _baseAdjIntensity = Long.MIN_VALUE;
    }

    void resetIntensity() {
        _chosenIntensity = null;
        _adjustedIntensity = null;
    }

    @Override
    public void resume() {
        // When no set is running, the call goes to the parent's own resume.
        if (currentExecutionSet() != null)
            currentExecutionSet().resume();
        else
            super.resume();
    }

    /**
     * Remembers the chosen exercise's equipment as the previous equipment and runs the child.
     *
     * @return the result of running the child.
     */
    @Override
    public boolean runChild() {
        UserPreferences.setPreviousEquipment(chosenExercise().equipment);

        return super.runChild();
    }



    public boolean same_category_as_last()
    {
        // The previous activity comes from UserPreferences rather than from the workout order. A
        // missing category on either side counts as different.
        WorkoutActivity prevActivity = UserPreferences.previous_activity();
        if (prevActivity != null) {
            DBObject thisCat = chosenExercise().getExercise_category();
            DBObject lastCat = prevActivity.getExecution().chosenExercise().getExercise_category();
            if (thisCat != null && lastCat != null && thisCat.id == lastCat.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equipment named "None" counts as matching anything. If this exercise's equipment is "None",
     * previousEquipment is replaced by it and the ids match; if the previous equipment is "None",
     * it is replaced by this exercise's equipment, so the result is true whenever that equipment
     * is not null.
     */
    public boolean same_equipment_as_last() {
        Equipment myEquipment = chosenExercise().equipment;
        if (myEquipment != null && myEquipment.name== null)
            ActiveRecordParentObject.getStaticDao(Equipment.class).refresh(myEquipment);
        Equipment previousEquipment = UserPreferences.getPreviousEquipment();

        if (myEquipment != null && (myEquipment.name.equals("None")))
            previousEquipment = myEquipment;
        else if (previousEquipment != null && previousEquipment.name.equals("None"))
            previousEquipment = myEquipment;

        return (myEquipment != null && previousEquipment != null && myEquipment.id== previousEquipment.id);
    }

    public boolean same_equipment_as_next() {
        Equipment myequipment = chosenExercise().equipment;
        WorkoutActivity nextActivity = workoutActivity().nextActivity();
        if (nextActivity == null)
            return false;
        // Asking the next activity's execution may make it choose its exercise now, ahead of its
        // own start.
        Equipment nextEquipment = nextActivity.getExecution().chosenExercise().equipment;

        return (myequipment != null && nextEquipment!= null && myequipment.id== nextEquipment.id);
    }

    public boolean same_exercise_as_last() {
        WorkoutActivity prevActivity = workoutActivity().previousActivity();
        if (prevActivity == null)
            return false;
        return chosenExercise().id == prevActivity.getExecution().chosenExercise().id;
    }

    /**
     * Also clears the activity's pool orderings and both intensity caches, so the next intensity
     * lookup uses the new exercise's range.
     */
    public void setChosenExercise(Exercise _ex) {
        this._chosenExercise = _ex;
        if(isYoga() || isMixedYoga()) {
            _ex.setYogaExercise(true);
        }
        ActiveRecordParentObject.getStaticDao(Exercise.class).refresh(_ex);

        workout_activity.clearPoolOrderings();
        this._chosenIntensity = null;
        this._adjustedIntensity = null;
    }

    void setChosenIntensity(Intensity _intensity) {
        this._chosenIntensity = _intensity;
        // Caching the level as well makes chosenIntensity() keep this pick, as long as
        // adjustedIntensity() keeps returning the cache, which it does only while the user offset
        // matches the last baseline.
        this._adjustedIntensity = _intensity.value;
    }

    public void setWorkoutActivity(WorkoutActivity _activity) {
        this.workout_activity = _activity;
    }

    int setsRemaining() {
        // Example: one set with multiplier 3 and setNum 1 leaves 2.
        return volume() - setNum;
    }



    /* Utility Methods --------------------------------------------------------- */

    public void showMiniProgress() {
        repeatCurrentItemOnVisualSubject();
    }

    @Override
    public boolean start() {
        // Logging usage forces the exercise choice before the stylesheet starts, and the updateBPM
        // flag is cleared for the new run.
        chosenExercise().logUsage();
        this.intensityPlayed = false;
        return super.start();
    }

    @Deprecated
    void startHRCooldownSnapshot() {

    }

    @Override
    public boolean stop() {
        // The running set is stopped before this object, so the child's state is settled before
        // the parent's stop runs.
        ExecutionSet currentExecutionSet = currentExecutionSet();
        if(currentExecutionSet != null) currentExecutionSet.stop();
        return super.stop();
    }

    @Override
    public void subscribeChild() {
        super.subscribeChild();
    }

    /**
     * Combines the total repeat count, a "2x" marker for unilateral non-alternating exercises, and
     * the first set's magnitude text, which is kept only while every later set has the same
     * rounded magnitude and the same units. Example: two sets of 3 with equal magnitudes give "6
     * sets: " followed by that text; if any magnitude differs, the text is just "6 sets".
     */
    public String summaryString() {
        ExecutionSet lastSet = null;
        String common_magnitude_str = null;
        int totalSets = 0;

        for(ExecutionSet set : orderedExecution_sets()) {
            totalSets += set.multiplier;
            if(lastSet != null ) {
                if(Math.round(set.getMagnitude()) != Math.round(lastSet.getMagnitude()) || ! set.units.equals(lastSet.units)) common_magnitude_str = "";
            } else {
                if(common_magnitude_str == null)
                    common_magnitude_str = set.magnitudeSummaryString();
            }
            lastSet = set;
        }

        // A total of 1 gives an empty count, and then no ": " separator is added either.
        String sets_str = (totalSets > 1) ? String.format(Locale.getDefault(), "%d sets",totalSets) : "";

        String sep_str = (sets_str != null && common_magnitude_str != null && !sets_str.equals("") && !common_magnitude_str.equals("")) ? ": ": "";
        String twox_str = ( chosenExercise().unilateral && ! chosenExercise().alternating)?"2x" : "";

        return String.format("%s%s%s%s", sets_str, sep_str, twox_str, common_magnitude_str);
    }

    @Override
    public double totalDistanceInMeters() {
        double total = 0;
        for(ExecutionSet set : orderedExecution_sets()) {
            total += set.totalDistanceInMeters() * set.multiplier;
        }
        return total;
    }

    @Override
    public double totalExerciseTime() {
        double totalTime = 0;

        // A finished activity reports its recorded time; otherwise each set's planned time is
        // multiplied by its repeat count.
        if(workoutActivity().getCompletedActivity() != null && workoutActivity().getCompletedActivity().isFinished()) {
            totalTime = workoutActivity().getCompletedActivity().getExerciseTime();
        }
        else {
            for (ExecutionSet set : orderedExecution_sets()) {
                totalTime += set.totalExerciseTime() * set.multiplier;
            }
        }

        return totalTime;
    }

    /**
     * Each set contributes its actual wall-clock time if finished, otherwise its projected time,
     * and the navigation time is added once per set for exercises that are not cardio, not yoga or
     * mixed yoga, and not streamable. Example: sets of 60 s and 45 s with 15 s navigation give 60
     * + 15 + 45 + 15 = 135.
     */
    @Override
    public double totalTimeIncludingStylesheet() {
        double totalTime = 0;
        long navigationTime = navigation_time();
        for (ExecutionSet set : orderedExecution_sets()) {
            double executionSetTime = 0;
            CompletedSet completedSet = set.completedSet;
            if(completedSet != null && completedSet.isFinished())
                executionSetTime = set.completedSet.getActualWallClockTime();
            else
                executionSetTime = set.totalTimeIncludingStylesheet();
            totalTime += executionSetTime;

            if(chosenExercise().intensity_style != null && ! chosenExercise().intensity_style.isCardio() && ! isYoga() && ! isMixedYoga() && !isStreamable() && navigationTime > 0) {
                totalTime += navigationTime;
            }
        }
        return totalTime;
    }



    public void updateBPM() {

    }


    public boolean user_wants_description() {
        return chosenExercise().userWantsExerciseDescription();
    }

    public boolean user_wants_equipment_post() {
        return chosenExercise().equipment.userWantsEquipmentPost();
    }

    public boolean user_wants_no_description() {
        return !user_wants_description();
    }

    public boolean uses_hold() {
        // Stretching counts as a hold whatever the execution style says.
        return execution_style.isHold() || isStretching();
    }

    public boolean uses_machine() {
        return chosenExercise().equipment.machine;
    }

    public boolean uses_weight() {
        Equipment equipment = chosenExercise().equipment;

        // The equipment's fields may not be loaded yet; a null name triggers a refresh before
        // uses_weight is read.
        if (equipment.name== null)
            ActiveRecordParentObject.getStaticDao(Equipment.class).refresh(equipment);

        return equipment.uses_weight;
    }

    /**
     * Sums the repeat counts, so sets with multipliers 3 and 2 give a volume of 5.
     */
    int volume() {
        int volume = 0;
        for (ExecutionSet set : orderedExecution_sets()) {
            volume += set.multiplier;
        }

        return volume;
    }

    public WorkoutActivity workoutActivity() {
        return workout_activity;
    }

}
