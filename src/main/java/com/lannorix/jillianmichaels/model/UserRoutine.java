/*
 * ORMLite entity at the top of a user's routine: a named plan with a fitness level key and an
 * average length. Its workout templates are fetched eagerly when the routine is read.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class UserRoutine extends MemeObject {
    @DatabaseField
    public Long fitness_level_key;

    @DatabaseField
    public String name;

    @DatabaseField
    public Long average_length;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<UserWorkoutTemplate> workout_templates;
}
