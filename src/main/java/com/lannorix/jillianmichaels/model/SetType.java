/*
 * Maps a set_type row with a name and the exercises that reference it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "set_type")
public class SetType extends MemeObject {

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public ForeignCollection<Exercise> exercises;

}
