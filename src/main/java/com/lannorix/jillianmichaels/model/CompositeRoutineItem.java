/*
 * Join row that places one required routine inside one required composite routine; its sort_order
 * sets the routine's position in CompositeRoutine's ordered collection.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "composite_routine_item")
public class CompositeRoutineItem extends ActiveRecordObject {

    @DatabaseField(canBeNull = false, foreign = true)
    public Routine routine;

    @DatabaseField
    public Integer sort_order;

    @DatabaseField(canBeNull= false, foreign = true)
    public CompositeRoutine composite_routine;
}
