/*
 * Models a program made of several routines run one after another, in the order given by the
 * sort_order of its linked items, and maps one running day count onto those routines. Each method
 * walks the list returned by getOrderedCompositeRoutineItems, which is built once and cached, and
 * refreshes an item from the database when its foreign routine is still null. Day numbers are
 * cumulative: each routine covers getTotalWorkoutDays days, so with routines of 10, 20 and 5 days,
 * days 1 to 10 belong to the first, 11 to 30 to the second and 31 to 35 to the third. Progress is
 * read from completed-workout history through getLastCompletedWorkoutRoutine, which
 * getCurrentWorkoutDay uses to place the user in that running count, bounded by getTotalDays.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "composite_routine")
public class CompositeRoutine extends ActiveRecordObject {

    /**
     * Prefix for the log tag built by getTag, which appends the id so log lines from different
     * composite routines can be told apart.
     */
    private static final String _TAG = "CompositeRoutine";

    @DatabaseField
    public String name;

    /**
     * Required foreign key, so a composite routine row cannot be stored without a fitness level.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    public FitnessLevel fitness_level;

    /**
     * Returns the first routine in sort order whose current workout day is still below its total
     * days, that is, the first unfinished one. If every routine is finished, the loop falls
     * through and returns whatever was read from the final item. With no items it returns null.
     */
    public Routine getCurrentRoutine()
    {
        Routine currentroutine = null;

        //always start with the first one in the list
        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems())
                {
                    currentroutine = routineitem.routine;
                    if (currentroutine == null)
                    {
                        // The item was loaded without its foreign routine, so refreshing the item
                        // fills routineitem.routine from the database.
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                        currentroutine = routineitem.routine;
                    }
                    if (currentroutine != null)
                    {
                        // A null name is taken to mean only the routine's id has been loaded, so
                        // the full row is fetched before its day counts are read.
                        if (currentroutine.name == null)
                            currentroutine.refresh();

                        if (currentroutine.getCurrentWorkoutDay() < currentroutine.getTotalWorkoutDays()) {
                            return currentroutine;
                        }
                    }

                    //we need to determine if it's done or not... if it's a routine.. then is the current workout day
                    //less than the total days?
                }
            }
        }
        //if we get to here... then every routine is done, so we return the last one looked at
        return currentroutine;
    }

    /**
     * Ordered by the sort_order column of composite_routine_item; this ordering is what gives the
     * routines their sequence in every walk below.
     */
    @ForeignCollectionField(orderColumnName = "sort_order")
    private ForeignCollection<CompositeRoutineItem> composite_routine_item;
    /**
     * Lazily filled copy of the collection. Nothing in this class clears it, so it holds for the
     * life of this object.
     */
    private List<CompositeRoutineItem> _cachedCompositeRoutineItems = null;

    /**
     * Computes the running day by summing the full lengths of routines before the one that holds
     * the most recent completed workout, then adding that routine's own current day. Example: with
     * lengths 10, 20 and 5, and the last workout in the second routine at day 7, the result is 10
     * + 7 = 17. With no completed workout it returns 0.
     */
    public int getCurrentWorkoutDay()
    {
        int workoutday = 0;

        //now we need to take the total number of days in the current routine
        //if it's done, and the current day is less than the total days...
        //take { the number of complete workout days, add to the number of total workout days of the routine that was previously listed}
        DBObject lastworkout = getLastCompletedWorkoutRoutine();

        //if there is no lastworkout...
        //then we return zero

        if (lastworkout != null) {
            if (getOrderedCompositeRoutineItems() != null)
            {
                if (getOrderedCompositeRoutineItems().size() > 0)
                {
                    Routine currentroutine = null;

                    for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems()) {
                        currentroutine = routineitem.routine;
                        if (currentroutine == null) {
                            getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                            currentroutine = routineitem.routine;
                        }
                        if (currentroutine != null) {
                            if (currentroutine.name == null)
                                currentroutine.refresh();
                            int lastdaycompletedfromprogram = currentroutine.getCurrentWorkoutDay();

                            // Matched by id rather than object identity, because the routine from
                            // history and the one on the item are obtained separately.
                            if (currentroutine.id == lastworkout.id) {
                                //this is the one... so we're basically on this point
                                workoutday += lastdaycompletedfromprogram;

                                // A finished matching routine moves the count one day on into the
                                // next routine, unless that would pass the whole program's total.
                                // Example: lengths 10, 20 and 5 with the second finished give 10 +
                                // 20 = 30, and since 30 < 35 the result is 31.
                                if (lastdaycompletedfromprogram == currentroutine.getTotalWorkoutDays() && workoutday < getTotalDays())
                                    workoutday++;

                                // Routines after the matched one are not counted.
                                break;
                            } else {
                                //we compile the total of the program days that are not that of this program...
                                //so that will let us know where we are in the total program...
                                workoutday += currentroutine.getTotalWorkoutDays();
                            }
                        }
                    }
                }
            }
        }
        return workoutday;
    }

    /**
     * Walks the routines, subtracting each one's length until the day falls inside one. Bounds are
     * inclusive: with lengths 10 and 20, day 10 gives the first, days 11 and 30 the second, and
     * day 31 gives null. A day of zero or below gives the first routine. Routines that stay null
     * after refresh are skipped and add no days.
     */
    public Routine getRoutineForDayNumber(int daynumber)
    {
        Routine routine = null;

        int totalprevious = 0;
        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems()) {
                    routine = routineitem.routine;
                    if (routine == null) {
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                        routine = routineitem.routine;
                    }
                    if (routine == null)
                        continue;

                    int currentroutinedays = routine.getTotalWorkoutDays();
                    if (daynumber - totalprevious <= currentroutinedays) {
                        return routine;
                    } else {
                        totalprevious +=  currentroutinedays;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same walk as getRoutineForDayNumber, but it passes the day offset within the found routine
     * to templateForDayNumber. For example, day 15 with lengths 10 and 20 asks the second routine
     * for day 5. A day past the total returns null.
     */
    public WorkoutTemplate getWorkoutTemplateForDayNumber(int daynumber)
    {
        WorkoutTemplate workouttemplate = null;

        Routine routine = null;

        int totalprevious = 0;
        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems()) {
                    routine = routineitem.routine;
                    if (routine == null) {
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                        routine = routineitem.routine;
                    }
                    if (routine == null)
                        continue;

                    int currentroutinedays = routine.getTotalWorkoutDays();
                    if (daynumber - totalprevious <= currentroutinedays) {
                        return routine.templateForDayNumber(daynumber - totalprevious);
                    } else {
                        totalprevious +=  currentroutinedays;
                    }
                }
            }
        }

        return workouttemplate;
    }

    /**
     * Converts a running day into the day inside its routine by the same walk: with lengths 10 and
     * 20, day 15 gives 5 and day 10 gives 10. A day past the total, or an empty list, gives 0.
     */
    public int getDayInCurrentRoutine(int daynumber)
    {
        int totalprevious = 0;
        Routine routine = null;

        if (getOrderedCompositeRoutineItems() != null) {

            for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems()) {
                routine = routineitem.routine;
                if (routine == null) {
                    getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                    routine = routineitem.routine;
                }
                if (routine == null)
                    continue;

                int currentroutinedays = routine.getTotalWorkoutDays();
                if (daynumber - totalprevious <= currentroutinedays) {
                    return daynumber - totalprevious;
                }
                else
                {
                    totalprevious += currentroutinedays;
                }
            }
        }

        return 0;
    }

    /**
     * Checks each routine's last completed workout and keeps the one with the latest end date.
     * Because the test is <= 0, a tie goes to the routine later in the order. It returns the
     * routine recorded on that workout, or null when none of the routines has one.
     */
    public Routine getLastCompletedWorkoutRoutine()
    {
        CompletedWorkout lastworkout = null;
        Date lastworkoutdate = null;

        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems())
                {
                    Routine routine = routineitem.routine;
                    if (routine == null)
                    {
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                        routine = routineitem.routine;
                    }
                    if (routine != null) {
                        if (routine.name == null)
                            routine.refresh();

                        CompletedWorkout workout = routine.lastCompletedWorkout();
                        if (workout != null) {
                            if (lastworkoutdate == null || lastworkoutdate.compareTo(workout.getEndDate()) <= 0) {
                                lastworkoutdate = workout.getEndDate();
                                lastworkout = workout;
                            }
                        }
                    }
                }
            }
        }

        if (lastworkout != null)
            return lastworkout.getRoutine();
        else
            return null;
    }

    public String getTag()
    {
        return _TAG + id;
    }

    /**
     * Returns the routine that follows the given one in sort order, matched by id. It returns null
     * when the given routine is last, absent or the list is empty. The argument must be non-null,
     * because its id is read for every item whose routine is loaded.
     */
    public Routine getNextRoutine(Routine routine)
    {
        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (int crit = 0; crit < getOrderedCompositeRoutineItems().size(); crit++)
                {
                    CompositeRoutineItem routineitem = getOrderedCompositeRoutineItems().get(crit);
                    if (routineitem.routine == null)
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                    if (routineitem.routine != null && routine.id == routineitem.routine.id && crit < getOrderedCompositeRoutineItems().size() - 1)
                    {
                        //this will be our next routine
                        CompositeRoutineItem nextitem = getOrderedCompositeRoutineItems().get(crit + 1);
                        // The neighbour may also be unloaded, so it is refreshed on its own before
                        // being returned.
                        if (nextitem.routine == null)
                            getStaticDao(CompositeRoutineItem.class).refresh(nextitem);
                        return nextitem.routine;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getNextRoutine that scans from the end. It returns the routine placed before the
     * given one, or null when that routine is first or not found.
     */
    public Routine getPreviousRoutine(Routine routine)
    {
        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (int crit = getOrderedCompositeRoutineItems().size() - 1; crit >= 0; crit--)
                {
                    CompositeRoutineItem routineitem = getOrderedCompositeRoutineItems().get(crit);
                    if (routineitem.routine == null)
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                    if (routineitem.routine != null && routine.id == routineitem.routine.id && crit > 0)
                    {
                        //this will be our previous routine
                        CompositeRoutineItem previtem = getOrderedCompositeRoutineItems().get(crit - 1);
                        if (previtem.routine == null)
                            getStaticDao(CompositeRoutineItem.class).refresh(previtem);
                        return previtem.routine;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sum of getTotalWorkoutDays over every loaded routine, or 0 for an empty list.
     * getCurrentWorkoutDay uses it as the upper bound for stepping past a finished routine.
     */
    public int getTotalDays()
    {
        Routine currentroutine = null;
        int totaldays = 0;

        if (getOrderedCompositeRoutineItems() != null)
        {
            if (getOrderedCompositeRoutineItems().size() > 0)
            {
                for (CompositeRoutineItem routineitem : getOrderedCompositeRoutineItems())
                {
                    currentroutine = routineitem.routine;
                    if (currentroutine == null)
                    {
                        getStaticDao(CompositeRoutineItem.class).refresh(routineitem);
                        currentroutine = routineitem.routine;
                    }
                    if (currentroutine != null) {
                        totaldays += currentroutine.getTotalWorkoutDays();
                    }
                }
            }
        }

        return totaldays;
    }

    public List<CompositeRoutineItem> getOrderedCompositeRoutineItems()
    {
        if (_cachedCompositeRoutineItems == null)
        {
            // The foreign collection is not populated yet, so refreshing this row through the DAO
            // fills it before it is copied.
            if(composite_routine_item == null)
                getStaticDao(CompositeRoutine.class).refresh(this);

            List<CompositeRoutineItem> tempcompositeroutineitems;
            try
            {
                // Copying iterates the foreign collection, which is where a runtime exception can
                // arise.
                tempcompositeroutineitems = new ArrayList<CompositeRoutineItem>(composite_routine_item);
            }
            catch (RuntimeException ex)
            {
                // On failure the list is rebuilt. If the collection is still null, items are
                // queried directly by the composite_routine_id column; otherwise they are gathered
                // by iterating the collection item by item.
                Log.e(getTag(), "Another goddamn index out of bounds exception?  What the fuck?" + ex.getStackTrace());

                tempcompositeroutineitems = new ArrayList<CompositeRoutineItem>();
                if (composite_routine_item == null)
                {
                    tempcompositeroutineitems = getStaticDao(CompositeRoutineItem.class).queryForEq("composite_routine_id", id);
                }
                else
                {
                    for (CompositeRoutineItem item : composite_routine_item)
                    {
                        tempcompositeroutineitems.add(item);
                    }
                }
            }

            // Whichever branch ran, the result is cached, even an empty list, so later calls do
            // not go back to the database.
            _cachedCompositeRoutineItems = tempcompositeroutineitems;
        }
        return _cachedCompositeRoutineItems;
    }
}
