/*
 * Routine entry that also carries a nested list of routine entries; RoutineGroup reads a list of
 * these instead of its plain entries when its shouldRollover flag is set.
 */
package com.lannorix.jillianmichaels.model.routine_group;

import java.util.List;

public class CompositeRoutineAssociatedWithGroup extends RoutineAssociatedWithGroup
{
	private List <RoutineAssociatedWithGroup> routineAssociatedWithGroupList;
	
	public List<RoutineAssociatedWithGroup> getRoutineAssociatedWithGroupList()
	{
		return routineAssociatedWithGroupList;
	}
	
	public void setRoutineAssociatedWithGroupList(List<RoutineAssociatedWithGroup> routineAssociatedWithGroupList)
	{
		this.routineAssociatedWithGroupList = routineAssociatedWithGroupList;
	}
	
}
