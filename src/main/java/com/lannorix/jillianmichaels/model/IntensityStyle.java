/*
 * Maps the intensity_style table, a named style with its related exercises; isCardio matches the
 * name against "cardio" ignoring case and treats a null name as not cardio.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "intensity_style")
public class IntensityStyle extends ActiveRecordObject {

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public ForeignCollection<Exercise> exercises;

    boolean isCardio() {
        if (name != null) {
            return name.equalsIgnoreCase("cardio");
        }
        return false;
    }
}
