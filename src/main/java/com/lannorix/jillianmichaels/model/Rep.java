/*
 * Meme-bearing row of the rep table holding one numeric value.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "rep")
public class Rep extends MemeObject
{
	@DatabaseField
	public Long value;
}
