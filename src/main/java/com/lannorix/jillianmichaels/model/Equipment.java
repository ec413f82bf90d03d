/*
 * Equipment record linked to exercises and a category. It is linked to other Equipment through
 * EquipmentComponent rows, so a composite item is made of component items. A composite is
 * available only if each of its components is, checked recursively. An item with no components is
 * available unless the user's saved gym or regular equipment list exists and leaves it out. The
 * selected flag and drawable resource are screen state and are not stored.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents equipment assigned to an exercise, such as barbells, barbell bench
 * 
 */
@DatabaseTable(tableName = "equipment")
public class Equipment extends MemeObject {
    /**
     * Not a database field, so it resets to false whenever the object is loaded again.
     */
    private boolean selected = false;

	@ForeignCollectionField
    public ForeignCollection<Exercise> exercises;

	@DatabaseField
	public Boolean uses_weight;

	@DatabaseField
	public String name;

	@DatabaseField
	public Boolean show_on_fitness_profile;

	@DatabaseField
	public Boolean machine;

	@DatabaseField(foreign = true, canBeNull = false)
	public EquipmentCategory equipment_category;

	@DatabaseField
	public String description;

	private int drawableResWithState;

	/**
	 * Join rows in which this equipment is the component, meaning the composites that contain it.
	 */
	@ForeignCollectionField(foreignFieldName = "component")
	public ForeignCollection<EquipmentComponent> composites;

	/**
	 * Join rows in which this equipment is the composite. When non-empty, isAvailable decides from
	 * these parts instead of from user preferences.
	 */
	@ForeignCollectionField(foreignFieldName = "composite")
	public ForeignCollection<EquipmentComponent> components;

	/**
	 * Checks if this equipment is available through our EquipmentComponent's
	 * table. Will also read the user's preferences.
	 * 
	 * @return whether this equipment is available first through the components
	 *         and components we have, next by the user's saved preferences.
	 */
	public boolean isAvailable() {
		// A null name is taken to mean the row's columns have not been loaded yet, so the object
		// is refreshed before it is read.
		if (name == null) {
			ActiveRecordParentObject.getStaticDao(Equipment.class).refresh(
					this);
		}

		boolean available = true;
		try {

			// The loop stops at the first unavailable part. For example, parts A (available) and B
			// (not available) make the composite unavailable. The component side is
			// auto-refreshed, so each part arrives loaded.
			if (components != null && components.size() > 0) {
				Iterator<EquipmentComponent> i = components.iterator();
				while (i.hasNext() && available) {
					EquipmentComponent component = i.next();
					if (available) {
						available = component.component.isAvailable();
					}
				}
				// The iterator can stop early, so it is closed explicitly; ORMLite iterators over
				// foreign collections hold a database cursor.
				if (i instanceof CloseableIterator<?>) {
					try {
						((CloseableIterator<?>) i).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				List<Equipment> availableEquipment;
				if (UserPreferences.getIsUsingGymEquipments()) {
					availableEquipment = UserPreferences
							.getAvailableGymEquipment();
				} else {
					availableEquipment = UserPreferences
							.getAvailableEquipment();
				}

				// A null list leaves the item available. contains relies on DBObject.equals, so it
				// matches by class and id.
				if (availableEquipment != null
						&& !availableEquipment.contains(this)) {
					available = false;
				}
			}

		} catch (IllegalStateException e) {
			// The exception is printed, and whatever value available has at that moment is
			// returned.
			e.printStackTrace();
		}

		return available;
	}

	@Deprecated
	boolean userWantsEquipmentPost() {
		return false;
	}
	
	public List<Exercise> availableExercises() {
		List<Exercise> empty = Collections.emptyList();
		if(isAvailable()) {
			// Copies the lazy collection into a new list. Unavailable equipment gets an immutable
			// empty list instead.
			return new ArrayList<Exercise>(exercises);
		}
		return empty;
	}

	public static List<Equipment> getAllBaseEquipment() {
		ArrayList<Equipment> equipmentToReturn = new ArrayList<Equipment>(
				DBSearchUtils.GetAllObjects(Equipment.class));
		Iterator<Equipment> iter = equipmentToReturn.iterator();
		while (iter.hasNext()) {
			Equipment curEquipment = iter.next();
			// Composites are removed, except the one named "Dumbbells". For example, an item with
			// two component rows named "Barbell Set" is dropped, while "Dumbbells" is kept.
			if (curEquipment.components.size() > 0
					&& !curEquipment.name.equals("Dumbbells")) {
				iter.remove();
			}
		}
		return equipmentToReturn;
	}

	public void setDrawableResWithState(int drawableRes) {
		this.drawableResWithState = drawableRes;
	}

	public int getDrawableResWithState() {
		return drawableResWithState;
	}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return this.selected;
    }

}
