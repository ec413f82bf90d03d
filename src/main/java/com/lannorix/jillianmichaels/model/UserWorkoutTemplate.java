/*
 * ORMLite entity for one workout day of a user routine, with its sequence number, suggested day
 * and approximate length. It must belong to a routine, and its segments are loaded eagerly.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserWorkoutTemplate extends MemeObject {

    @DatabaseField(canBeNull = false, foreign = true)
    public UserRoutine routine;

    @DatabaseField
    public Long sequence_number;

    @DatabaseField
    public Long suggested_day;

    @DatabaseField
    public Long approximate_length;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<UserWorkoutSegment> workout_segments;
}
