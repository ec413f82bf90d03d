/*
 * Base for records stored through ORMLite, each identified by a generated integer id where 0 means
 * not yet stored. Public fields can be filled by reflection from a map, or from a JSON object that
 * is first copied into a map. The create, delete, update and exists methods all work through the
 * DAO that getDao() returns. Failures in create, delete and update are logged and returned as
 * false instead of being thrown. Equality and hashing use only the concrete class and the id.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singular instance of an object which should be stored in the database.
 * 
 */
public abstract class DBObject implements DBItf {
	/**
	 * Static, so a single value is shared by every DBObject subclass; setContext replaces it for
	 * all of them.
	 */
	protected static Context sContext;
	/**
	 * Stays 0 until the row is stored; delete and exists check for 0 before using the DAO.
	 * allowGeneratedIdInsert lets an object whose id is already nonzero be inserted with that id.
	 */
	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true, index = true)
	public int id;

	public DBObject() {

	}

	public static void setContext(Context context) {
		DBObject.sContext = context;
	}

	/**
	 * This helper function assigns each key value pair in the dictionary to the
	 * matching field in the object.
	 * 
	 * @param dictionary
	 */
	public void assignDictionary(HashMap<String, Object> dictionary) {
		// getField finds only public fields, inherited ones included, so each key must match a
		// public field name exactly. An unknown key is logged as a warning and skipped, and the
		// remaining keys are still assigned.
		for (String field : dictionary.keySet()) {
			try {
				Field f = this.getClass().getField(field);
				System.out.println("field is : " + field);
				f.set(this, dictionary.get(field));

			} catch (NoSuchFieldException e) {
				Logger.getLogger(this.getClass().getSimpleName()).log(
						Level.WARNING,
						String.format("No such field: %s", field));
			} catch (IllegalAccessException e) {
				Logger.getLogger(this.getClass().getSimpleName()).log(
						Level.SEVERE,
						String.format("Illegal access to field: %s", field));
			}
		}
	}

	/**
	 * Only top-level keys are copied, and values are passed on exactly as get returns them, so a
	 * nested object stays a JSONObject and its target field must have that type.
	 */
	public void assignJSONObject(JSONObject jsonObject) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jsonObject.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.get(key));
		}

		assignDictionary(map);
	}

	@Override
	public boolean create() {
		boolean success = true;
		try {
			RuntimeExceptionDao dao = (RuntimeExceptionDao) getDao();
			// createIfNotExists adds a row only when none exists for this id. refresh then reloads
			// this object from the stored row, so the generated id and any column defaults show up
			// on it.
			dao.createIfNotExists(this);
			dao.refresh(this);
		} catch (RuntimeException e) {
			Logger.getLogger(this.getClass().getSimpleName()).log(
					Level.SEVERE,
					String.format("Could not create database instance of %s" + "\nException: %s", this
							.getClass().getSimpleName(), e.toString()));
			success = false;
		}
		return success;
	}

	public boolean delete() {
		boolean success = false;
		// An unsaved object (id 0) is not passed to the DAO, and delete returns false.
		if (id != 0) {
			try {
				RuntimeExceptionDao dao = (RuntimeExceptionDao) getDao();
				// The row count from deleteById is ignored, so true is returned even when no row
				// matched.
				dao.deleteById(id);
				success = true;
			} catch (RuntimeException e) {
				Logger.getLogger(this.getClass().getSimpleName()).log(
						Level.SEVERE,
						String.format("Could not delete database instance of %s\nWith ID: %d"
								+ "\nException: %s", this.getClass()
								.getSimpleName(), id, e.toString()));
			}
		}
		return success;
	}

	@Override
	public DBObject helper() {
		return this;
	}

	public boolean exists() {
		RuntimeExceptionDao dao = (RuntimeExceptionDao) getDao();
		// Returns false without querying when id is 0 or there is no DAO. getDao() is still called
		// first in both cases.
		return id != 0 && dao != null
				? dao.idExists(id) : false;
	}

	public boolean update() {
		boolean success = true;
		int result = 0;
		try {
			RuntimeExceptionDao dao = (RuntimeExceptionDao) getDao();
			result = dao.update(this);
		} catch (RuntimeException e) {
			Logger.getLogger(this.getClass().getSimpleName()).log(
					Level.SEVERE,
					String.format("Could not update database instance of %s" + "\nException: %s", this
							.getClass().getSimpleName(), e.toString()));
			result = 0;
		}
		// True only when at least one row changed. For example, a nonzero id with no matching row
		// updates 0 rows, and an exception also resets the result to 0; both return false.
		return (result != 0) ? success : false;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return super.equals(o);
		}

		// Requires the exact same class, so a subclass instance never equals its parent class even
		// with the same id. Two unsaved instances of one class (both id 0) compare equal.
		if (o instanceof DBObject && o.getClass() == this.getClass()) {
			return ((DBObject) o).id == this.id;
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Uses the same inputs as equals, so equal objects hash alike. For example, id 5 gives 31
		// * classHash + 5.
		return 31 * this.getClass().hashCode() + id;
	}

}
