/*
 * Experience-level row with a name and an integer rank. Exercise rows point to it through their
 * non-null experience_level field, and those rows are gathered here as a lazy collection.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "experience_level")
public class ExperienceLevel extends ActiveRecordObject {
    @DatabaseField
    public String name;

    @DatabaseField
    public Integer rank;

    @ForeignCollectionField
    public ForeignCollection<Exercise> exercises;
}
