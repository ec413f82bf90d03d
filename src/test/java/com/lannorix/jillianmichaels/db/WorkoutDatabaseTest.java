/*
 * Checks the bundled workout database through DBSearchUtils lookups by ID. The first lookup leaves
 * workout.db in the app's databases directory. A program routine loads its ordered templates,
 * their activities, the chosen exercises and the execution sets. Both tests depend on Robolectric
 * building UltraliteFootApplication as the test application.
 */
package com.lannorix.jillianmichaels.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDatabaseTest {

    @Test
    public void databaseIsCopiedFromAssetsAndOpenedOnFirstUse() {
        UltraliteFootApplication app = (UltraliteFootApplication) RuntimeEnvironment.getApplication();
        // Asserts that the static app context is the same Robolectric application instance before
        // any database lookup is made.
        assertEquals(app, UltraliteFootApplication.getAppContext());

        Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, 2271);

        assertEquals("Magic Mile", routine.name);
        // The file is checked after the first lookup, so the check shows that the query left
        // workout.db under the app's data directory.
        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/workout.db").exists());
        assertTrue(routine.isFreeRun());
    }

    @Test
    public void programLoadsTemplatesActivitiesAndExercises() {
        Routine program = DBSearchUtils.GetObjectWithID(Routine.class, 2001);

        List<WorkoutTemplate> templates = program.getOrderedWorkoutTemplates();
        assertEquals(9, templates.size());
        assertTrue(program.isProgressive());
        assertEquals(19, program.getTotalWorkoutDays());
        // Nine templates cover 19 workout days, and day 5 maps to the third template (index 2), so
        // at least one of the first two templates covers more than one day.
        assertEquals(templates.get(2), program.templateForDayNumber(5));

        // day 1: run (two sets with a rest between), walk, run
        List<WorkoutActivity> activities = templates.get(0).workoutActivities();
        assertEquals(3, activities.size());
        Exercise exercise = activities.get(0).chosenExercise();
        assertEquals("Galloway - Run", exercise.getName());
        assertEquals("Galloway - Walk", activities.get(1).chosenExercise().getName());
        Execution execution = activities.get(0).getExecution();
        ExecutionSet set = execution.orderedExecution_sets().get(0);
        // The first set of the first run activity is timed, and has_rest_and_not_last holds for
        // it, which matches the rest between that run's two sets.
        assertTrue(set.uses_duration());
        assertTrue(set.has_rest_and_not_last());
        assertNotNull(execution.chosenIntensity());
    }
}
