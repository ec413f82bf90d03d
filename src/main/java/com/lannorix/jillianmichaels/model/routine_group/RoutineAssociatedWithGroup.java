/*
 * Serializable link from a routine group to one routine, storing the routine id, the fitness level
 * by its id, a day count and a streaming flag.
 */
package com.lannorix.jillianmichaels.model.routine_group;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.FitnessLevel;

import java.io.Serializable;

public class RoutineAssociatedWithGroup implements Serializable
{
	private int fitnessLevel;
	private int routineId;
	private boolean isStreaming;

	private int numOfDays;
	
	/**
	 * Keeps only the level's id. getFitnessLevel fetches the FitnessLevel with that id from the
	 * database on every call rather than holding the object.
	 */
	private void setFitnessLevel(FitnessLevel fl)
	{
		fitnessLevel = fl.id;
	}
	
	public FitnessLevel getFitnessLevel()
	{
		return DBSearchUtils.GetObjectWithID(FitnessLevel.class, fitnessLevel);
	}
	
	public int getNumOfDays()
	{
		return numOfDays;
	}
	
	public int getRoutineId()
	{
		return routineId;
	}
	
	public boolean isStreaming()
	{
		return isStreaming;
	}
	
	public void setFitnessLevelID(int fitnessLevel)
	{
		this.fitnessLevel = fitnessLevel;
	}
	
	public void setNumOfDays(int numOfDays)
	{
		this.numOfDays = numOfDays;
	}
	
	public void setRoutineId(int routineId)
	{
		this.routineId = routineId;
	}
	
	public void setStreaming(boolean isStreaming)
	{
		this.isStreaming = isStreaming;
	}
	
}
