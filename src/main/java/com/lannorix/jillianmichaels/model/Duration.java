/*
 * Looks up stored Duration rows by type and value. Times match on whole seconds. Distances are
 * matched in quarter-fortieths of a mile for non-metric users when the distance is not a whole
 * kilometer, and otherwise in meters rounded to the nearest 100. The meters lookup is also used
 * when the miles lookup finds nothing.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents available durations, which are of a number of different types
 * 
 */
@DatabaseTable(tableName = "duration")
public class Duration extends MemeObject {
	@DatabaseField
	public String duration_type;

	@DatabaseField
	public Double value;

	public static Duration GetDurationForTimeInSeconds(double time) {
		// Rounds to the nearest second, so 59.6 searches for a "time" row with value 60.
		long round = Math.round(time);
		ArrayList<DBSearchUtils.DBSearchItem> terms = new ArrayList<DBSearchUtils.DBSearchItem>(2);
		terms.add(new DBSearchUtils.DBSearchItem("value", Long.valueOf(round)));
		terms.add(new DBSearchUtils.DBSearchItem("duration_type", "time"));
		return DBSearchUtils.GetFirstObjectForTerms(Duration.class, terms);
	}

	public static Duration GetLocalizedDurationForDistanceInMeters(double distance) {
		Duration select = null;

		// The whole-kilometer test truncates to an int first. For example, 1609.344 m gives 1609,
		// which is not a multiple of 1000, so miles are tried: 1.0 mile rounded to the nearest
		// 1/40 is 1.0. A distance of 5000 m skips straight to meters.
		if (!UserPreferences.UserWantsMetricUnits() && ((int) distance) % 1000 != 0) {
			double distanceInMiles = UtilityMethods.metersToMiles(distance);
			double distanceRounded = Math.round(distanceInMiles * 40) / 40D;
			ArrayList<DBSearchUtils.DBSearchItem> terms = new ArrayList<DBSearchUtils.DBSearchItem>(2);
			terms.add(new DBSearchUtils.DBSearchItem("value", Double.valueOf(distanceRounded)));
			terms.add(new DBSearchUtils.DBSearchItem("duration_type", "distance_miles"));
			select = DBSearchUtils.GetFirstObjectForTerms(Duration.class, terms);
		}

		if (select == null) {
			// Rounds to the nearest 100 m, so 1609.344 m searches for 1600.
			long distanceRounded = Math.round(distance / 100) * 100;
			ArrayList<DBSearchUtils.DBSearchItem> terms = new ArrayList<DBSearchUtils.DBSearchItem>(2);
			terms.add(new DBSearchUtils.DBSearchItem("value", Long.valueOf(distanceRounded)));
			terms.add(new DBSearchUtils.DBSearchItem("duration_type", "distance_meters"));
			select = DBSearchUtils.GetFirstObjectForTerms(Duration.class, terms);
		}

		return select;
	}

	public List<Duration> getDurationList() {
		// Reads the Duration table directly, so every instance returns all rows no matter which
		// values it holds.
		return ActiveRecordParentObject.getStaticDao(Duration.class).queryForAll();
	}

}
