/*
 * Meme-bearing row of navigation_duration with one numeric value column.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "navigation_duration")
public class NavigationDuration extends MemeObject
{
	@DatabaseField
	public Long value;
}
