/*
 * Serializable category of routine groups with a name, type, sort order and active flag;
 * getRoutineGroupList filters its groups by the gender stored in UserPreferences.
 */
package com.lannorix.jillianmichaels.model.routine_group;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoutineGroupTypes implements Serializable
{
	private String name;
	private List<RoutineGroup> routineGroupList;
	private int sortOrder;
	private int type;
	private boolean isActive;
	
	public String getName()
	{
		return name;
	}
	
	public List<RoutineGroup> getRoutineGroupList()
	{
		// Keeps a group unless it is gender specific and its gender differs, ignoring case, from
		// the user's. With no user gender or no list, the stored list itself is returned, possibly
		// null, rather than a filtered copy.
		if (UserPreferences.getGender() != null && routineGroupList != null)
		{
			ArrayList<RoutineGroup> tempList = new ArrayList<RoutineGroup>(routineGroupList.size());
			
			for (RoutineGroup group : routineGroupList)
			{
				if (!(group.isGenderSpecific() && !(group.getGender().toLowerCase().equals(UserPreferences.getGender().toLowerCase()))))
				{
					tempList.add(group);
				}
			}
			
			return tempList;
		}
		else
		{
			return routineGroupList;
		}
	}
	
	public int getSortOrder()
	{
		return sortOrder;
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public void setActive(boolean active)
	{
		isActive = active;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setRoutineGroupList(List<RoutineGroup> routineGroupList)
	{
		this.routineGroupList = routineGroupList;
	}
	
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
}
