/*
 * Timing values for a cadence, with back-references to the execution sets and exercises that point
 * at it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Meme value object. Defines values and types of cadence objects.
 */
@DatabaseTable(tableName = "cadence")
public class Cadence extends MemeObject {

    @DatabaseField
    public Integer length;

    @DatabaseField
    public Integer count_type;

    @DatabaseField
    public Integer time1;

    @DatabaseField
    public Integer time2;

    @DatabaseField
    public Integer time3;

    @ForeignCollectionField
    private ForeignCollection<ExecutionSet> execution_sets;

    @ForeignCollectionField
    private ForeignCollection<Exercise> exercises;

    /**
     * The three time fields are unboxed here, so all of them must be non-null or this throws
     * NullPointerException.
     */
    public int totalCadenceTime() {
        return time1 + time2 + time3;
    }
}
