/*
 * Row that places an exercise pool at a numbered position within a workout activity, plus a query
 * that lists an activity's orderings by position.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "exercise_pool_ordering")
public class ExercisePoolOrdering extends MemeObject {
    @DatabaseField
    public Integer position;

    @DatabaseField(columnName = "exercise_pool_id", foreign = true, canBeNull = false)
    public ExercisePool exercise_pool;

    @DatabaseField(columnName = "workout_activity_id", foreign = true, canBeNull = false, index = true)
    public WorkoutActivity workout_activity;

    private ExercisePool _exercisePool;

    /**
     * Copies the foreign field into a private cache on the first call; the pool holds only its id
     * unless it was refreshed.
     */
    public ExercisePool getExercisePool() {
        if(_exercisePool == null) {
            _exercisePool = exercise_pool;
        }
        return _exercisePool;
    }

    /**
     * Uses none of this instance's fields. It queries all orderings whose workout_activity_id
     * equals activityID, sorted by ascending position, and returns null when the query throws.
     */
    public List<ExercisePoolOrdering> getExercisePoolOrderingListForWorkoutActivity(int activityID) {
        List<ExercisePoolOrdering> orderingList = null;
        RuntimeExceptionDao dao = ActiveRecordParentObject.getStaticDao(ExercisePoolOrdering.class);
        try {
            orderingList = dao.queryBuilder().orderBy("position", true).where().eq("workout_activity_id", activityID).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderingList;
    }
}
