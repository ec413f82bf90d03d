/*
 * ORMLite entity for how a user performs one workout activity, with an intensity and a style key.
 * It must reference its activity, and its sets load eagerly with it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserExecution extends MemeObject {

    @DatabaseField
    public Long execution_style_key;

    /**
     * canBeNull = false makes the database reject an execution saved without an activity. Only the
     * activity's id is stored and read back.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    public UserWorkoutActivity workout_activity;

    @DatabaseField
    public Integer intensity;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<UserExecutionSet> execution_sets;
}
