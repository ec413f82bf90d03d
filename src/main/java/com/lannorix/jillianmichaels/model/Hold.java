/*
 * Maps the hold table as a MemeObject with one nullable integer value column.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "hold")
public class Hold extends MemeObject {

    @DatabaseField
    public Integer value;

}
