/*
 * Named equipment category with a viewable flag. Its equipment is loaded eagerly together with it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "equipment_category")
public class EquipmentCategory extends ActiveRecordObject {
	@DatabaseField
	public String name;

	/**
	 * eager = true fetches the equipment rows when the category loads, not when the collection is
	 * first iterated.
	 */
	@ForeignCollectionField(eager = true)
    public ForeignCollection<Equipment> equipment;

	@DatabaseField
	public Boolean viewable;
}
