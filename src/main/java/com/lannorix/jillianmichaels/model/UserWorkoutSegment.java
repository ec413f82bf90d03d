/*
 * ORMLite entity for one segment of a workout template, with a type key and a sequence number. It
 * must reference its template, and its activities are loaded eagerly with it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserWorkoutSegment extends MemeObject {

    @DatabaseField
    public Long segment_type_key;

    @DatabaseField
    public Integer sequence;

    @DatabaseField(canBeNull = false, foreign = true)
    public UserWorkoutTemplate workout_template;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<UserWorkoutActivity> workout_activities;
}
