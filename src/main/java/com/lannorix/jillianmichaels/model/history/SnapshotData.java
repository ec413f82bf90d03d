/*
 * Abstract base for per-snapshot data rows, holding a foreign link to the owning Snapshot and a
 * resting flag that defaults to false.
 */
package com.lannorix.jillianmichaels.model.history;

import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.j256.ormlite.field.DatabaseField;

import java.util.Map;

public abstract class SnapshotData extends ActiveRecordObject
{
	@DatabaseField(foreign = true)
	Snapshot snapshot;
	
	@DatabaseField
	boolean resting = false;
	
	SnapshotData()
	{
		
	}
	
    public SnapshotData(Snapshot snapshot, Map<Snapshot.SnapshotType, Object> typeMap)
    {
    	// The type map is ignored here and left for subclasses to read.
    	this.snapshot = snapshot;
    }
    
    
}
