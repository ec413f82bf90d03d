/*
 * Join row that links one exercise to one pool with an integer weighting. Its column names match
 * those that the Exercise and ExercisePool collections join on.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exercise_pool_item")
public class ExercisePoolItem extends ActiveRecordObject {
    @DatabaseField
    public Integer weighting;

    @DatabaseField(columnName = "exercise_id", foreign = true)
    public Exercise exercise;

    @DatabaseField(columnName = "exercise_pool_id", foreign = true)
    public ExercisePool exercise_pool;
}
