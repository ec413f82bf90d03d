/*
 * Holds one routine row and works out which workout day and template come next. Templates are
 * loaded lazily from the foreign collection and cached in _cachedTemplates until refresh() clears
 * the cache. lastCompletedWorkout, reset, nextWorkoutTemplate and getCurrentWorkoutDay combine
 * this routine's history rows with a per-routine reset time kept in UserPreferences. Many getters
 * reload the row through the static DAO when a column is still null before reading it. Group
 * lookups go through RoutineGroupItem.getRoutineGroupForRoutine, which scans every group item row.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.WorkoutHistoryObject;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "routine")
public class Routine extends MemeObject {
    private final static String _TAG = "Routine";

    /**
     * Loads every routine row through the static DAO.
     */
    public static List<Routine> getRoutineList() {
        RuntimeExceptionDao<Routine,Integer> dao = getStaticDao(Routine.class);
        return dao.queryForAll();
    }

    /**
     * Returns true only when a workout is given, a positive reset time is stored for this routine,
     * and the workout's time is earlier than that reset time. The end date is used first. The
     * start date is used only when an end date exists but its time is zero or less. A null end
     * date leaves lastTime at 0, so any positive reset time counts as a reset. Example: with reset
     * time 1000, an end time of 500 gives true, and an end time of 2000 gives false.
     */
    private boolean reset(CompletedWorkout completedWorkout) {
        boolean reset = false;

        if (completedWorkout != null) {
            long resetTime = UserPreferences.getResetTimeForRoutine(id);
            if (resetTime > 0) {
                Date lastDate = completedWorkout.getEndDate();
                long lastTime = 0;
                if (lastDate != null) {
                    lastTime = lastDate.getTime();
                    if(lastTime<=0) {
                        lastDate = completedWorkout.getStartDate();
                        if(lastDate!=null) {
                            lastTime = lastDate.getTime();
                        }
                    }
                }
                if (lastTime < resetTime) {
                    reset = true;
                }
            }
        }

        // Any false result, including a null workout, clears the stored reset time to 0, so later
        // calls no longer see a reset.
        if (!reset) {
            UserPreferences.setRoutineResetDate(id, 0);
        }

        return reset;
    }

    /**
     * Looks at the most recent completed workout across all routines. It returns false and shows a
     * long toast only when that workout's end date is less than 24 hours ago and its day of month
     * is not before today's. A null context, no history or a null end date gives true.
     */
    public static boolean shouldProceedForSecond7MinuteWorkout(Context context) {
        boolean proceed = true;
        if(context!=null) {
            WorkoutHistoryObject lastWorkout = CompletedWorkout.getLastCompletedWorkout();
            if(lastWorkout!=null) {
                Date lastDate = lastWorkout.getEndDate();
                if(lastDate!=null) {
                    GregorianCalendar today = new GregorianCalendar();
                    int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);

                    GregorianCalendar lastWorkoutCal = new GregorianCalendar();
                    lastWorkoutCal.setTime(lastDate);
                    int lastWorkoutDay = lastWorkoutCal.get(Calendar.DAY_OF_MONTH);
                    // Only the day of month is compared. A workout on the 31st checked on the 1st
                    // still passes this test, and the 24-hour check then decides.
                    if(lastWorkoutDay >= dayOfMonth) {
                        Context appContext = context.getApplicationContext();
                        Date now = new Date();
                        long diff = now.getTime() - lastDate.getTime();

                        // less than one day (in milliseconds) since the last workout
                        if(diff<86400000L) {
                            Toast.makeText(appContext, "Come back tomorrow for another daily circuit or upgrade now to get unlimited circuits, customized training programs and meal plans!",Toast.LENGTH_LONG).show();
                            proceed = false;
                        }
                    }
                }
            }
        }

        return proceed;
    }

    /**
     * Counts the whole days since this routine's last workout, using the end date or else the
     * start date. Truncation gives 36 hours as 1 day and 50 hours as 2 days. The result is never
     * below 1, and it is 1 when there is no workout.
     */
    public long daysSinceLastWorkout() {
        long days = 1;
        WorkoutHistoryObject lastWorkout = lastCompletedWorkout();
        if(lastWorkout!=null) {
            Date now = new Date();
            Date last = lastWorkout.getEndDate();
            if(last==null) {
                last = lastWorkout.getStartDate();
            }
            long diff = now.getTime() - last.getTime();
            days = Math.max(1,TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS));
        }
        return days;
    }

    /**
     * Integer flag columns such as this one count as true only when they equal 1. The is...
     * getters read them that way.
     */
    @DatabaseField
    public Integer is_streaming;

    @DatabaseField
    public String name;

    @DatabaseField
    public String desc;

    @DatabaseField(canBeNull = false, foreign = true)
    public FitnessLevel fitness_level;

    @DatabaseField
    public Integer is_supplemental;

    @DatabaseField
    public Integer paid_only;

    @DatabaseField
    public Integer trainer_id;

    @DatabaseField
    public Integer average_length;

    /**
     * The routine's history rows, newest start date first.
     */
    @ForeignCollectionField(orderColumnName = "startDate", orderAscending = false)
    public ForeignCollection<CompletedWorkout> completedWorkouts;

    /**
     * Reloads the row when the collection is null or empty, then returns a new list holding its
     * current elements.
     */
    public List<CompletedWorkout> getCompletedWorkouts() {
        if(completedWorkouts==null || completedWorkouts.size()<=0) {
            RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
            dao.refresh(this);
        }

        List<CompletedWorkout> list = new ArrayList<>(completedWorkouts);
        return list;
    }

    @ForeignCollectionField
    private ForeignCollection<CompositeRoutineItem> compositeRoutineItems;

    /**
     * Takes the composite routine of the first linked item. It returns null when there are no
     * items.
     */
    public CompositeRoutine getCompositeRoutine() {
        CompositeRoutine compositeRoutine = null;
        if(compositeRoutineItems!=null && compositeRoutineItems.size()>0) {
            CompositeRoutineItem compositeRoutineItem = compositeRoutineItems.iterator().next();
            if(compositeRoutineItem!=null) {
                compositeRoutine = compositeRoutineItem.composite_routine;
            }
        }
        return compositeRoutine;
    }

    /**
     * Ordered by suggested_day ascending. getTotalWorkoutDays and the day lookups rely on this
     * order.
     */
    @ForeignCollectionField(orderColumnName = "suggested_day")
    private ForeignCollection<WorkoutTemplate> workout_templates;

    /**
     * Stays null until the first template lookup and is set back to null by refresh().
     */
    private List<WorkoutTemplate> _cachedTemplates;
    /**
     * Copies the templates once, reloading the row first if the collection is null. If the copy
     * throws, it falls back to a direct query on routine_id, or to iterating the collection
     * element by element. Whatever it gets is cached, so later changes are not seen until
     * refresh().
     */
    public List<WorkoutTemplate> getOrderedWorkoutTemplates() {
        if(_cachedTemplates==null) {
            List<WorkoutTemplate> workoutTemplates = null;

            if(workout_templates==null) {
                RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
                dao.refresh(this);
            }

            try {
                workoutTemplates = new ArrayList<>(workout_templates);
            } catch(RuntimeException e) {
                // copying failed: copy item by item, or query the templates directly
                Log.e(getTag(), "Another goddamn index out of bounds exception?  What the fuck?" + e.getStackTrace());
                workoutTemplates = new ArrayList<>();
                if(workout_templates==null) {
                    List<WorkoutTemplate> templates = getStaticDao(WorkoutTemplate.class).queryForEq("routine_id", id);
                    workoutTemplates = templates;
                } else {
                    for(WorkoutTemplate template : workout_templates) {
                        workoutTemplates.add(template);
                    }
                }
            }

            _cachedTemplates = workoutTemplates;
        }
        return _cachedTemplates;
    }

    /**
     * For progressive routines, returns the template whose suggested_day equals dayNumber, or
     * null. Otherwise it picks a random index when there are two or more templates. With exactly
     * one template, dayNumber itself is the index, so only 0 returns it. With no templates it
     * returns null.
     */
    public WorkoutTemplate templateForDayNumber(int dayNumber) {
        List<WorkoutTemplate> workoutTemplates = getOrderedWorkoutTemplates();
        WorkoutTemplate template = null;
        if(workoutTemplates.size() > 0) {
            if (this.isProgressive()) {
                // return the template that matches the given day, or null
                for (WorkoutTemplate workoutTemplate : workoutTemplates) {
                    if (workoutTemplate.suggested_day.intValue()==dayNumber) {
                        template = workoutTemplate;
                        break;
                    }
                }
            } else {
                // return a random template from the list
                if (workoutTemplates.size() > 1) {
                    dayNumber = new Random().nextInt(workoutTemplates.size());
                }

                if (dayNumber >= 0 && dayNumber < workoutTemplates.size()) {
                    template = workoutTemplates.get(dayNumber);
                }
            }
        }
        return template;
    }

    /**
     * The last template has the highest suggested_day because of the ascending order, so its day
     * is the total. An empty list gives 0.
     */
    public int getTotalWorkoutDays() {
        int totalDays = 0;
        List<WorkoutTemplate> list = getOrderedWorkoutTemplates();
        if(list!=null && !list.isEmpty()) {
            WorkoutTemplate lastTemplateForRoutine = list.get(list.size() - 1);
            totalDays = lastTemplateForRoutine.suggested_day;
        }

        return totalDays;
    }

    /**
     * More than seven templates, or the streaming flag, makes a routine progressive. Eight
     * templates give true, while seven templates on a non-streaming routine give false.
     */
    public boolean isProgressive() {
        List<WorkoutTemplate> workoutTemplates = getOrderedWorkoutTemplates();
        boolean isProgressive = workoutTemplates.size() > 7 || isStreaming();
        return isProgressive;
    }

    public String sharingStringForTemplate(WorkoutTemplate template, int day) {
        String sharingString = "";

        if(isProgressive()) {
            // The day argument counts from zero, so day 0 is shown as "day 1".
            sharingString = String.format("I just rocked day %d of %s with Jillian Michaels!", day + 1, this.name);
        } else {
            sharingString = String.format("I just rocked the %s with Jillian Michaels!", this.name);
        }

        return sharingString;
    }

    public boolean isStreaming() {
        if(is_streaming==null) {
            RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
            dao.refresh(this);
        }

        boolean b = is_streaming.intValue()==1;
        return b;
    }

    public boolean isSupplemental() {
        if(is_supplemental==null) {
            RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
            dao.refresh(this);
        }

        boolean b = is_supplemental.intValue()==1;
        return b;
    }

    /**
     * Reloads the group row when the flag is still null. It returns true only when the group's
     * enumerate_templates equals 1, and false when the routine has no group.
     */
    public boolean shouldEnumerateTemplates() {
        RoutineGroup rg;
        boolean shouldEnumerate = false;

        rg = RoutineGroupItem.getRoutineGroupForRoutine(id);
        if(rg!=null) {
            if(rg.enumerate_templates==null) {
                RuntimeExceptionDao<RoutineGroup,Integer> dao = getStaticDao(RoutineGroup.class);
                dao.refresh(rg);
            }
            shouldEnumerate = rg.enumerate_templates == 1;
        }

        return shouldEnumerate;
    }

    public boolean isPaidOnly() {
        if(paid_only==null) {
            RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
            dao.refresh(this);
        }

        boolean b = paid_only.intValue()==1;
        return b;
    }

    /**
     * Queries this routine's workouts that have both start and end dates. A workout replaces the
     * current pick when nothing usable is picked yet, or when it started later. Failing that, it
     * still replaces the pick when reset() says it is not before the reset time. Each reset() call
     * that returns false clears the stored reset time. A database that is not running gives null.
     */
    public CompletedWorkout lastCompletedWorkout() {
        CompletedWorkout completedWorkout = null;

        try {
            ArrayList<DBSearchUtils.DBSearchItem> termList = new ArrayList<>(3);

            DBSearchUtils.DBSearchItem item = new DBSearchUtils.DBSearchItem("routine_id", this.id);
            termList.add(item);

            item = new DBSearchUtils.DBSearchItem("startDate", null, DBSearchUtils.Comparisons.NOT_NULL);
            termList.add(item);

            item = new DBSearchUtils.DBSearchItem("endDate", null, DBSearchUtils.Comparisons.NOT_NULL);
            termList.add(item);

            List<CompletedWorkout> workouts = DBSearchUtils.GetAllObjectsForTerms(CompletedWorkout.class, termList);
            if(workouts.size() > 0) {
                for(CompletedWorkout workout : workouts) {
                    if(completedWorkout==null || completedWorkout.getStartDate()==null || completedWorkout.getStartDate().getTime() < workout.getStartDate().getTime() || !reset(workout)) {
                        completedWorkout = workout;
                    }
                }
            }
        } catch(IllegalStateException e) {
            Log.e(_TAG, "Database not running - " + e.getMessage() + e.getCause());
        }

        return completedWorkout;
    }

    public WorkoutTemplate nextWorkoutTemplate() {
        WorkoutTemplate nextTemplate = null;
        CompletedWorkout lastWorkout = lastCompletedWorkout();

        long lastDay = 0;

        if(lastWorkout!=null) {
            lastDay = lastWorkout.dayNumber;
        }

        // reset(null) is false, so with no history the next day is 1. When progress is reset, the
        // first template in order is used instead.
        if(!reset(lastWorkout)) {
            int nextDay = (int)lastDay + 1;

            // Takes the first template at or after the next day, which skips gaps in
            // suggested_day. It stays null when every template is earlier.
            for(WorkoutTemplate template : getOrderedWorkoutTemplates()) {
                if(template.suggested_day >= nextDay) {
                    nextTemplate = template;
                    break;
                }
            }
        } else {
            nextTemplate = getOrderedWorkoutTemplates().get(0);
        }

        return nextTemplate;
    }

    /**
     * Returns 0 when there is no next template.
     */
    public int nextWorkoutTemplateId() {
        WorkoutTemplate nextWorkoutTemplate = nextWorkoutTemplate();
        int templateId = 0;

        if(nextWorkoutTemplate != null) {
            templateId = nextWorkoutTemplate.id;
        }

        return templateId;
    }

    /**
     * Starts from the last workout's day plus one. An exact template match returns that day. At
     * the first template beyond that day, the method returns the gap day itself if at most one day
     * has passed. If more days have passed, it moves forward to that template's day. Example: last
     * day 3 and templates on days 1, 2 and 5 give 4 after one day and 5 after three days. If every
     * template is earlier, the last template's day is returned. A reset or no templates gives 1.
     */
    public int getCurrentWorkoutDay() {
        int currentDay = 1;
        CompletedWorkout lastWorkout = lastCompletedWorkout();
        long lastDay = 0;
        long daysSinceLast = 0;
        if(lastWorkout!=null) {
            lastDay = lastWorkout.dayNumber;
            daysSinceLast = daysSinceLastWorkout();
        }

        boolean reset = reset(lastWorkout);
        if(!reset) {
            int day = (int)lastDay + 1;
            List<WorkoutTemplate> templates = getOrderedWorkoutTemplates();
            for(WorkoutTemplate template : templates) {
                currentDay = template.suggested_day;
                if(template.suggested_day==day) {
                    break;
                } else if(template.suggested_day > day) {
                    if(daysSinceLast <= 1) {
                        currentDay = day;
                    } else {
                        while(template.suggested_day!=day) {
                            day++;
                        }
                    }
                    currentDay = day;
                    break;
                }
            }
        }

        return currentDay;
    }

    /**
     * Only progressive routines get " Day n" appended to the name.
     */
    public String getTitleForDay(int day) {
        String title = name;
        if(isProgressive()) {
            // append day number
            title = String.format("%s Day %d", name, day);
        }
        return title;
    }

    public String getTag() {
        String tag = _TAG + id;
        return tag;
    }


    /**
     * The cache is cleared first so that the next template lookup copies the reloaded collection.
     */
    public void refresh() {
        // make sure we force a re-pull of the templates
        _cachedTemplates = null;

        RuntimeExceptionDao<Routine, Integer> dao = getStaticDao(Routine.class);
        dao.refresh(this);
    }


    /**
     * Returns null when the routine has no group or the group name is empty. The group row is
     * reloaded when its name is still null.
     */
    public String getRoutineGroupName() {
        RoutineGroup routineGroup = RoutineGroupItem.getRoutineGroupForRoutine(id);
        String name = null;
        if(routineGroup!=null) {
            if (routineGroup.name == null) {
                RuntimeExceptionDao<RoutineGroup, Integer> dao = getStaticDao(RoutineGroup.class);
                dao.refresh(routineGroup);
            }
            if (!TextUtils.isEmpty(routineGroup.name)) {
                name = routineGroup.name;
            }
        }
        return name;
    }

    /**
     * Reloads the group row, then the type row, only when the needed value is missing. It returns
     * null if either is still missing.
     */
    public String getRoutineGroupTypeName() {
        String groupTypeName = null;
        RoutineGroup routineGroup = RoutineGroupItem.getRoutineGroupForRoutine(id);
        if(routineGroup!=null) {
            if (routineGroup.routineGroupType == null) {
                RuntimeExceptionDao<RoutineGroup, Integer> dao = getStaticDao(RoutineGroup.class);
                dao.refresh(routineGroup);
            }
            if (routineGroup.routineGroupType != null) {
                if (TextUtils.isEmpty(routineGroup.routineGroupType.name)) {
                    RuntimeExceptionDao<RoutineGroupType, Integer> dao = getStaticDao(RoutineGroupType.class);
                    dao.refresh(routineGroup.routineGroupType);
                }
                if (!TextUtils.isEmpty(routineGroup.routineGroupType.name)) {
                    groupTypeName = routineGroup.routineGroupType.name;
                }
            }
        }

        return groupTypeName;
    }

    /**
     * The group type name must equal "Free Runs" exactly.
     */
    public Boolean isFreeRun() {
        String routineGroupTypeName = getRoutineGroupTypeName();
        if (routineGroupTypeName != null) {
            return routineGroupTypeName.equals("Free Runs");
        } else {
            return false;
        }
    }

    /**
     * True when the routine is paid-only and not progressive.
     */
    public boolean isGenerated() {
        return !isProgressive() && isPaidOnly();
    }

    /**
     * Returns the group's thumbnail reference, or null when there is none.
     */
    public String getRoutineGroupThumbnailURL() {
        RoutineGroup routineGroup = RoutineGroupItem.getRoutineGroupForRoutine(id);
        String name = null;
        if(routineGroup!=null) {
            if (routineGroup.thumbnail_ref == null) {
                RuntimeExceptionDao<RoutineGroup, Integer> dao = getStaticDao(RoutineGroup.class);
                dao.refresh(routineGroup);
            }
            if (!TextUtils.isEmpty(routineGroup.thumbnail_ref)) {
                name = routineGroup.thumbnail_ref;
            }
        }
        return name;
    }

    /**
     * && binds tighter than ||, so the first test is "Full", or "Marathon" without "Half". Order
     * matters: "Half Marathon" reaches the later "Half" check and gives "Half Marathon". A name
     * with both "5K" and "Half" gives "5K". No match gives an empty string.
     */
    public String raceType() {
        String type;
        if (this.name.contains("Full") || this.name.contains("Full Marathon") || this.name.contains("Marathon") && !this.name.contains("Half")) {
            type = "Marathon";
        } else if (this.name.contains("5K")) {
            type = "5K";
        } else if (this.name.contains("10-Mile")) {
            type = "10 Mile pace";
        } else if (this.name.contains("10K") && this.name.contains("Half Marathon") || this.name.contains("Half")) {
            type = "Half Marathon";
        } else if (this.name.contains("10K")){
            type = "10K";
        } else {
            type = "";
        }
        return type;

    }
}
