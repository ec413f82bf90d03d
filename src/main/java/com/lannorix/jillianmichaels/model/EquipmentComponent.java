/*
 * Join row pairing a composite Equipment with one component. Only the component side is
 * auto-refreshed, so its fields are loaded before isAvailable reads them.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "equipment_component")
public class EquipmentComponent extends ActiveRecordObject {
	@DatabaseField(columnName = "composite_id", foreign = true)
	public Equipment composite;

	@DatabaseField(columnName = "component_id", foreign = true, foreignAutoRefresh=true)
	public Equipment component;
}
