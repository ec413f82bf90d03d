/*
 * Stored, named execution style with its executions kept in a private foreign collection. Both
 * deprecated checks return constants, so every style reports timed and none reports hold.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Named style in which executions of an exercise are performed.
 * 
 */
@DatabaseTable(tableName = "execution_style")
public class ExecutionStyle extends MemeObject {
	@DatabaseField
	public String name;

	@ForeignCollectionField
	private ForeignCollection<Execution> executions;

	@Deprecated
	public boolean isHold() {
		return false;
	}

	@Deprecated
	public boolean isTimed() {
		return true;
	}
}
