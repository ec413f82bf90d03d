/*
 * ORM-mapped row of the met table holding decimet and intensity values, each tied to a required
 * exercise category.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "met")
public class Met extends ActiveRecordObject
{
	@DatabaseField
	public Integer decimet;
	@DatabaseField
	public Integer intensity;
	@DatabaseField(columnName = "exercise_category_id", canBeNull = false, foreign = true)
	public ExerciseCategory exercise_category;
}
