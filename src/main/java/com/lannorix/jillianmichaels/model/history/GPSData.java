/*
 * Stores one GPS reading for a snapshot by copying latitude, longitude, speed and altitude from an
 * Android Location found under the GPS key of the type map, then inserting the row.
 */
package com.lannorix.jillianmichaels.model.history;

import android.location.Location;

import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

@DatabaseTable
public class GPSData extends SnapshotData {
	
	@DatabaseField
	Double latitude; 
	
	@DatabaseField
	Double longitude;

	@DatabaseField
	Double speedInMPS;

	@DatabaseField
	Double elevationInMeters;
	
	GPSData()
	{
		
	}

	public GPSData(Snapshot snapshot, Map typeMap) {
		super(snapshot, typeMap);
		
		Object value = typeMap.get(Snapshot.SnapshotType.GPS);
		// Without a Location under the GPS key the fields stay null and no row is inserted.
		if (value == null || !(value instanceof Location))
		{
			return;
		}
		Location location = (Location) value;

		// Altitude and speed stay null when the fix lacks them.
		this.elevationInMeters = location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null; 
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.speedInMPS = location.hasSpeed() ? Double.valueOf(location.getSpeed()) : null;
		
		ActiveRecordParentObject.getStaticDao(GPSData.class).create(this);
	}
	
	@Deprecated
	public static GPSData RestingGPSDataForSnapShot(Snapshot snapshot, Map typeMap)
	{
		GPSData resting = new GPSData(snapshot, typeMap);
		resting.resting = true;
		// A set latitude means the constructor inserted the row, so only then is the resting flag
		// saved.
		if (resting.latitude != null)
		{
			ActiveRecordParentObject.getStaticDao(GPSData.class).update(resting);
		}
		return resting;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
	
	public Location getLocation()
	{
		return null;
	}

}
