/*
 * Maps a segment_type row with a name and the workout segments that reference it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "segment_type")
public class SegmentType extends MemeObject {

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public ForeignCollection<WorkoutSegment> workout_segments;
}
