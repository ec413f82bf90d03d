/*
 * ORMLite entity for one exercise slot inside a workout segment, ordered by workout_sequence. Both
 * of its foreign references are required.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserWorkoutActivity extends MemeObject {

    @DatabaseField
    public Long primary_exercise_key;

    @DatabaseField
    public Long style_key;

    @DatabaseField
    public Integer workout_sequence;

    /**
     * foreignAutoRefresh makes loading an activity also query the execution's columns, instead of
     * filling in only its id.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    public UserExecution execution;

    @DatabaseField(canBeNull = false, foreign = true)
    public UserWorkoutSegment workout_segment;
}
