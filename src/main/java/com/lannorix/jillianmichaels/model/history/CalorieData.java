package com.lannorix.jillianmichaels.model.history;

import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

@DatabaseTable
public class CalorieData extends SnapshotData
{
	@DatabaseField
	double calsPerSecond;

	/**
	 * Default constructor for ORMLite
	 */
	CalorieData()
	{
	}

	/**
	 * Constructor for creating CalorieData from a snapshot and an input map.
	 *
	 * @param snapshot
	 * 		the snapShot to use for the calorie data
	 * @param inputData
	 * 		Input data to use to populate the calorie data
	 */
	public CalorieData(Snapshot snapshot, Map<Snapshot.SnapshotType, Object> inputData)
	{
		super(snapshot, inputData);
		// A calorie row is saved only when the map holds a Calorie value. Otherwise calsPerSecond
		// stays 0.0 and nothing is created here.
		if (inputData.get(Snapshot.SnapshotType.Calorie) != null)
		{
			calsPerSecond = (Double) inputData.get(Snapshot.SnapshotType.Calorie);
			ActiveRecordParentObject.getStaticDao(CalorieData.class).create(this);
		} else
		{
			calsPerSecond = 0.0;
		}
	}

}
