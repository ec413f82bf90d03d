package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.db.DBSearchUtils.DBSearchItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "rest_interval")
public class RestInterval extends MemeObject
{
	@DatabaseField   public Long value;
	
	/**
	 * Retrieves the Rest Interval object whose value matches the given duration.
	 * Will return null if there isn't an exact match.
	 * 
	 * @param duration The duration of the set transition to match.
	 * @return The matching RestInterval, or null if there is none.
	 */
	public static RestInterval getRestInterval(long duration)
	{
		RestInterval interval = null;
		List<DBSearchItem> whereList = new ArrayList<DBSearchItem>();
		whereList.add(new DBSearchItem("value", duration));
		
		// Exact match on value only, with no rounding: 45 matches neither 44 nor 46. If several
		// rows share the value, the first one the search returns wins.
		interval = DBSearchUtils.GetFirstObjectForTerms(RestInterval.class, whereList);
		
		return interval;
	}
}
