/*
 * Fitness-level row with a name and a rank, collecting the routines that point to it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fitness_level")
public class FitnessLevel extends ActiveRecordObject {
    /**
     * These ids do not rise with difficulty: medium is 1, hard is 2 and easy is 3, so numeric id
     * order is not difficulty order.
     */
    public static final int EASY_LEVEL_ID = 3;
    public static final int HARD_LEVEL_ID = 2;
    public static final int MEDIUM_LEVEL_ID = 1;

    @DatabaseField
    public String name;

    @DatabaseField
    public Integer rank;

    @ForeignCollectionField
    public ForeignCollection<Routine> routines;
}
