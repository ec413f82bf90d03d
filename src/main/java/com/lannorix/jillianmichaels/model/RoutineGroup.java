/*
 * Maps a routine_group row: display text and image references with male variants, activity and
 * feature flags, a sort order and a link to a group type. Routine reads name, thumbnail_ref,
 * enumerate_templates and routineGroupType from it, reloading the row when a value is still null.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "routine_group")
public class RoutineGroup extends ActiveRecordObject {

    @DatabaseField
    public String name;

    @DatabaseField
    public String description;

    @DatabaseField
    public String banner_ref;

    @DatabaseField
    public String thumbnail_ref;

    @DatabaseField
    public String male_description;

    @DatabaseField
    public String male_banner_ref;

    @DatabaseField
    public String male_thumbnail_ref;

    @DatabaseField
    public Boolean is_active;

    @DatabaseField
    public Boolean is_streaming;

    @DatabaseField
    public Boolean uses_gps;

    @DatabaseField
    public Integer sort_order;

    @DatabaseField
    public Boolean should_rollover;

    @DatabaseField
    public Boolean paid_only;

    /**
     * Stored as an integer, where 1 means templates are enumerated.
     */
    @DatabaseField
    public Integer enumerate_templates;

    @DatabaseField(foreign = true, columnName = "routine_group_type_id")
    public RoutineGroupType routineGroupType;

    /**
     * Stored in the nullable restrict_to_male_female column.
     */
    @DatabaseField(canBeNull = true, columnName = "restrict_to_male_female")
    public String gender;

}
