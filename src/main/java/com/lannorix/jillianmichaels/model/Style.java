/*
 * ORMLite mapping for rows of the style table, holding a name and two nullable Boolean flags.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "style")
public class Style extends MemeObject {

    @DatabaseField
    public String name;

    @DatabaseField
    public Boolean graphable;

    @DatabaseField
    public Boolean rateable;
}
