/*
 * Stores bpm and speed values per intensity for an exercise category, and a row can't be saved
 * without its category.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bpm")
public class BPM extends ActiveRecordObject {
    @DatabaseField(canBeNull = false, foreign = true)
    public ExerciseCategory exercise_category;

    @DatabaseField
    public Long intensity;

    @DatabaseField
    public Double bpm;

    @DatabaseField
    public Double speed;

}
