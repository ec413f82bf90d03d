/*
 * Records the intensity in effect for a snapshot, stored by id, together with whether GPS was on,
 * and turns the id back into an Intensity on demand.
 */
package com.lannorix.jillianmichaels.model.history;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Intensity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

@DatabaseTable
public class IntensityData extends SnapshotData
{
	@DatabaseField
	int intensityID;
	
	/**
	 * Not stored in the table; it is kept from construction or fetched from intensityID.
	 */
	private Intensity _intensity;
	
	@DatabaseField	
	boolean gpsOn;

	IntensityData()
	{

	}
	
	public IntensityData(Snapshot snapshot, Map<Snapshot.SnapshotType, Object> typeMap) {
		super(snapshot,typeMap);
		
		if (typeMap.get(Snapshot.SnapshotType.GPS) != null)
		{
			// The GPS entry is read here as a Boolean flag, and a missing entry means off.
			this.gpsOn = (Boolean) typeMap.get(Snapshot.SnapshotType.GPS);
		}
		else
		{
			this.gpsOn = false;
		}
		
		// A row is inserted only when an intensity is present; otherwise the object is never
		// saved.
		if (typeMap.get(Snapshot.SnapshotType.Intensity) != null)
		{
			this._intensity = (Intensity) typeMap.get(Snapshot.SnapshotType.Intensity);
			this.intensityID = _intensity.id;
			ActiveRecordParentObject.getStaticDao(IntensityData.class).create(this);
		}			
	}
	
	public Intensity getIntensityObject()
	{
		if (_intensity == null) //loaded lazily from the stored id
		{
			_intensity = DBSearchUtils.GetObjectWithID(Intensity.class, intensityID);
		}
		return _intensity;
	}

}
