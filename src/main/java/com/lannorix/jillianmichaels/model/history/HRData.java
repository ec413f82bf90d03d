/*
 * Table for heart-rate readings; the constructor only links the snapshot, so every numeric field
 * stays zero and no row is inserted here.
 */
package com.lannorix.jillianmichaels.model.history;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

@DatabaseTable
public class HRData extends SnapshotData {

	@DatabaseField
	double heartRate;
	
	@DatabaseField
	double calsPerMin;
	
	@DatabaseField
	double totalCals;
	
	@DatabaseField
	double vo2;
	
	HRData()
	{

	}

	public HRData(Snapshot snapshot, Map typeMap)
	{
		super(snapshot, typeMap);
	}

}
