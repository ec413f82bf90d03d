/*
 * Checks the workout counting engine by starting real workout templates from the database and
 * letting them count to the end. Each test uses play() to shorten a set's magnitude, load the
 * template, attach an AudioQueue and start it. It then drives the engine with runUntil() against
 * conditions read back from the WorkoutTemplate. setUp selects cardio ratio 1 and indoor mode for
 * every test. tearDown stops every AudioQueue that play() recorded in queues and then clears the
 * engine, so no counting carries into the next test.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.EventProcessing.EventProcessingQueue;
import com.lannorix.jillianmichaels.engine.audio.AudioQueue;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.lannorix.jillianmichaels.misc.ServerSession.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The counting engines' rules as the stylesheets run them: run/walk switching by the current
 * ratio, completion by time and by distance, pause/resume through the UI event queue the
 * workout screen posts to, and the intensity a run plays at.
 */
@RunWith(RobolectricTestRunner.class)
public class CountingRulesTest {

    /**
     * Ids of workout templates in the database. play() also uses the same number as the
     * execution_set id whose magnitude it rewrites.
     */
    private static final int QUICK_START = 2275;
    private static final int MAGIC_MILE = 2271;

    /**
     * Collects each AudioQueue that play() creates so tearDown can stop the ones still running.
     */
    private final List<AudioQueue> queues = new ArrayList<>();

    @Before
    public void setUp() {
        // Media durations are given to the session before any workout starts. Every test in this
        // class plays or reads a template after this point.
        ServerSession.giveMediaDurations(RuntimeEnvironment.getApplication());
        UserPreferences.setOutdoorSelected(false);
        // Every test starts on ratio id 1. The interval test replaces it with its own ratio.
        useRatio(1);
    }

    @After
    public void tearDown() {
        // A queue that is already stopped is skipped, so stop() is called at most once per queue
        // here.
        for (AudioQueue queue : queues)
            if (!queue.isStopped())
                queue.stop();
        ServerSession.clearEngine();
    }

    @Test
    public void runAndWalkIntervalsAlternateByTheCurrentRatio() {
        // With exercise_interval and rest_interval both 2 and a set length of 7/60.0, one set
        // leaves room for a run, then a walk, then a run again. That is the sequence the
        // assertions look for.
        CardioRatio shortRatio = new CardioRatio();
        shortRatio.level = 9;
        shortRatio.exercise_interval = 2;
        shortRatio.rest_interval = 2;
        // create() stores the row and fills in shortRatio.id, which is read on the next line.
        ActiveRecordParentObject.getStaticDao(CardioRatio.class).create(shortRatio);
        useRatio(shortRatio.id);

        WorkoutTemplate workout = play(QUICK_START, 7 / 60.0);
        List<Boolean> resting = new ArrayList<>();
        // The subscription needs an ExecutionSet, which exists only once the workout has a current
        // activity. The test therefore waits for currentSet() to stop returning null.
        runUntil(() -> currentSet(workout) != null, 10000);
        currentSet(workout).getCardioRatioStatusSubject().subscribe(status ->
                resting.add((Boolean) status.get(CardioRatio.CardioRatioKeys.IS_REST_INTERVAL.ordinal())));
        runUntil(workout::isFinished, 20000);

        // The flags are the IS_REST_INTERVAL values in the order the engine emitted them. For
        // example, [false, true, false] gives walk = 1, and the sublist from index 1 still holds a
        // false.
        int walk = resting.indexOf(true);
        assertTrue("switched to walking: " + resting, walk >= 0);
        assertTrue("switched back to running: " + resting, resting.subList(walk, resting.size()).contains(false));
    }

    @Test
    public void timedSetEndsWhenItsTimeIsUp() {
        WorkoutTemplate workout = play(QUICK_START, 2 / 60.0);

        runUntil(workout::isFinished, 20000);

        // For a magnitude of 2/60.0, the window of 2.0 to under 5.0 requires the set to reach its
        // full length. It allows under 3.0 more before the finish is seen.
        double exerciseTime = workout.getCompletedWorkout().getExerciseTime();
        assertTrue("exercise time " + exerciseTime, exerciseTime >= 2.0 && exerciseTime < 5.0);
    }

    @Test
    public void finishedWorkoutTotalsTheCaloriesOfItsSets() {
        WorkoutTemplate workout = play(QUICK_START, 3 / 60.0);

        runUntil(workout::isFinished, 20000);

        assertTrue(workout.getCompletedWorkout().totalCalories() > 0);
    }

    @Test
    public void distanceSetEndsAtItsDistance() {
        // magnitude is in quarter miles: 0.004 is about 1.6 m, covered within the first counts
        WorkoutTemplate workout = play(MAGIC_MILE, 0.004);

        runUntil(workout::isFinished, 20000);

        // 0.004 gives 1.6 m here, so this asserts the distance reached at least what the set asked
        // for.
        assertTrue(workout.currentDistanceInMeters() >= 1.6);
    }

    @Test
    public void pauseStopsTheClockAndResumeCarriesOn() {
        WorkoutTemplate workout = play(QUICK_START, 3 / 60.0);
        // The test waits for some time on the clock first, so the pause freezes a nonzero value.
        runUntil(() -> workout.currentExerciseTime() >= 1.0, 10000);

        post(EventProcessingQueue.UIEventType.PAUSE);
        runUntil(workout::isPaused, 5000);
        // pausedAt is read only after isPaused() is true. Reading it earlier could catch a count
        // that lands between the PAUSE post and the pause taking effect.
        double pausedAt = workout.currentExerciseTime();
        // runUntil serves here as a wall-clock wait of about 1.5 s. Its limit of 3000 is larger,
        // so the condition, not the limit, ends the wait.
        long end = System.currentTimeMillis() + 1500;
        runUntil(() -> System.currentTimeMillis() > end, 3000);
        assertEquals(pausedAt, workout.currentExerciseTime(), 0.01);
        assertTrue(!workout.isFinished());

        post(EventProcessingQueue.UIEventType.PLAY);
        runUntil(workout::isFinished, 20000);
        // At least 3.0 means the time counted before the pause was kept and counting went on from
        // there.
        assertTrue(workout.getCompletedWorkout().getExerciseTime() >= 3.0);
    }

    @Test
    public void withoutASavedIntensityOffsetTheRunKeepsItsOwnIntensity() {
        WorkoutTemplate workout = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, QUICK_START);
        Execution run = workout.workoutActivities().get(0).getExecution();

        // a fresh install has no offset saved; the run's own intensity is 33, the middle of its ladder
        assertEquals(33.0, run.chosenIntensity().getValue(), 0.0);
        UserPreferences.setUserIntensityOffset(2);
        // The saved offset is added to the run's own intensity: 33 + 2 = 35.
        assertEquals(35.0, run.chosenIntensity().getValue(), 0.0);
    }

    /**
     * Stores the ratio key first and then resets the current ratio, so that
     * CardioRatio.currentRatio() is reset after the key changes.
     */
    private static void useRatio(int id) {
        UserPreferences.setUserCardioRatioKey(id);
        CardioRatio.currentRatio().resetCurrentCardioRatio();
    }

    /**
     * Pushes the event straight into the shared queue's subject, with null for both other
     * EventItem arguments.
     */
    private static void post(EventProcessingQueue.UIEventType type) {
        EventProcessingQueue.sharedEventQueue().getEventSubject()
                .onNext(new EventProcessingQueue.EventItem(type, null, null));
    }

    private static ExecutionSet currentSet(WorkoutTemplate workout) {
        // Returns null while the workout has no current activity. The interval test relies on this
        // for its wait condition.
        return workout.currentActivity() == null ? null : workout.currentActivity().getExecution().currentExecutionSet();
    }

    /**
     * Starts the template the way the workout screen does, with its one set shortened to the
     * given magnitude.
     */
    private WorkoutTemplate play(int templateId, double magnitude) {
        // The magnitude is written with a raw UPDATE before the template is loaded, so the objects
        // loaded on the next line read the new value. Both parameters are passed as strings.
        ActiveRecordParentObject.getStaticDao(ExecutionSet.class).updateRaw(
                "UPDATE execution_set SET magnitude = ? WHERE id = ?", String.valueOf(magnitude), String.valueOf(templateId));
        WorkoutTemplate workout = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        // A fresh AudioQueue is created per call and recorded in queues before use, so tearDown
        // can stop it even if the test fails midway.
        AudioQueue queue = new AudioQueue();
        queues.add(queue);
        workout.setAudioQueue(queue);
        // The queue is attached and setupWithParent(null) is called before start(). start() is the
        // last step.
        workout.setupWithParent(null);
        workout.start();
        return workout;
    }
}
