/*
 * ORMLite entity holding a single numeric value in the "volume" table.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "volume")
public class Volume extends MemeObject {

    @DatabaseField
    public Long value;
}
