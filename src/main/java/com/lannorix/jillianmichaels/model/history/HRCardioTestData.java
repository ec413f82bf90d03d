/*
 * Snapshot data type that adds nothing to SnapshotData and saves nothing when built.
 */
package com.lannorix.jillianmichaels.model.history;

import java.util.Map;

public class HRCardioTestData extends SnapshotData {

	HRCardioTestData()
	{

	}

	public HRCardioTestData(Snapshot snapshot, Map typeMap) {
		super(snapshot, typeMap);
	}
}
