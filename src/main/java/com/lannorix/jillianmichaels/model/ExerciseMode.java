/*
 * Mode row that owns exercise categories. Exercise.isResistance reaches it through the category
 * and tests whether the name is exactly "resistance".
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exercise_mode")
class ExerciseMode extends ActiveRecordObject {
    /**
     * Not annotated, so ORMLite never stores or loads it.
     */
    Boolean root;

    @DatabaseField
    String name;

    @ForeignCollectionField
    ForeignCollection<ExerciseCategory> exercise_categories;

    public boolean isResistance() {
        return name.equals("resistance");
    }
}
