/*
 * Maps a routine_group_type row: a name, sort order, active flag and trainer id. Routine compares
 * the name against "Free Runs".
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "routine_group_type")
public class RoutineGroupType extends ActiveRecordObject {

    @DatabaseField
    public Integer sort_order;

    @DatabaseField
    public String name;

    @DatabaseField
    public Boolean is_active;

    @DatabaseField
    public Integer trainer_id;

}
