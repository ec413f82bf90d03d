/*
 * Serializable description of a group of routines: display text and images, flags that control how
 * the group is shown and started, child groups, and two lists of routine entries.
 * getRoutineIDForFitnessLevel picks the routine for a user's fitness level, reading the composite
 * list when shouldRollover is set and the plain list otherwise.
 */
package com.lannorix.jillianmichaels.model.routine_group;

import com.lannorix.jillianmichaels.model.FitnessLevel;

import java.io.Serializable;
import java.util.List;

public class RoutineGroup implements Serializable
{
	private int id;
	private String name;
	private String description;
	private String thumbnailImage;
	private String bannerImage;
	private List<RoutineAssociatedWithGroup> routineAssociatedWithGroupList;
	private List<CompositeRoutineAssociatedWithGroup> CompositeRoutineList;
	private List<RoutineGroup> childRoutineGroups;
	private boolean isActive;
	private int sortOrder;
	private String gender;
	private boolean usesGPS;
	private boolean shouldPreventReset;
	private boolean isPaidOnly;
	private boolean shouldRollover;
	private boolean shouldSkipPreview;
	private boolean isStreaming;
	private String startButtonText;
		
	public String getBannerImage()
	{
		return bannerImage;
	}

	public List<RoutineGroup> getChildRoutineGroups()
	{
		return this.childRoutineGroups;
	}

	public List<CompositeRoutineAssociatedWithGroup> getCompositeRoutineList()
	{
		return CompositeRoutineList;
	}

	public String getDescription()
	{
		return description;
	}
	
	public String getGender()
	{
		return gender;
	}

	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public List<RoutineAssociatedWithGroup> getRoutineAssociatedWithGroupList()
	{
		return routineAssociatedWithGroupList;
	}
	
	/**
	 * Takes the first entry, then replaces it with an exact rank match or with a higher rank that
	 * is not above fl.rank, and stops at the first exact match. For ranks [1, 3, 2] and fl.rank 2:
	 * 1 is taken, 3 is above 2 and skipped, and 2 matches and wins. The first entry stays when its
	 * rank is above fl.rank and no later entry matches exactly, since a later entry must outrank
	 * it to replace it. Returns -1 only for an empty list.
	 */
	public int getRoutineIDForFitnessLevel(FitnessLevel fl)
	{
		RoutineAssociatedWithGroup found = null;
		
		List routineList;
		
		// Rollover groups draw from the composite entries, each of which can hold a further list
		// of entries.
		if (shouldRollover)
		{
			routineList = getCompositeRoutineList();
		}
		else
		{
			routineList = getRoutineAssociatedWithGroupList();
		}
		
		for (int idx = 0; idx < routineList.size(); ++idx)
		{
			// The cast holds for both lists because CompositeRoutineAssociatedWithGroup extends
			// RoutineAssociatedWithGroup. Each getFitnessLevel() call below is a separate database
			// lookup by id.
			RoutineAssociatedWithGroup thisItem = (RoutineAssociatedWithGroup)routineList.get(idx);
			
			if (found == null)
			{
				found = thisItem;
			}
			else 
			{
				if (thisItem.getFitnessLevel().rank == fl.rank)
				{
					found = thisItem;
				}
				else if ((thisItem.getFitnessLevel().rank > found.getFitnessLevel().rank) && (thisItem.getFitnessLevel().rank <= fl.rank))
				{
					found = thisItem;
				}
			}
			
			// Checked after every item, including the first, so an exact match ends the search at
			// once.
			if (found.getFitnessLevel().rank == fl.rank)
			{
				break;
			}
		}
		
		int retval = -1;
		
		if (found != null)
		{
			retval = found.getRoutineId();
		}
		
		return retval;
	}
	
	public int getSortOrder()
	{
		return sortOrder;
	}
	
	public String getStartButtonText()
	{
		return startButtonText;
	}
	
	public String getThumbnailImage()
	{
		return thumbnailImage;
	}
	
	public boolean hasChildRoutineGroups()
	{
		// True for any non-null list, even an empty one.
		return childRoutineGroups != null;
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public boolean isGenderSpecific()
	{
		boolean retval = false;
		
		// The comparison ignores case; any other gender value, such as an empty string, makes the
		// group count as not gender specific.
		if (gender != null && (gender.toLowerCase().equals("male") || gender.toLowerCase().equals("female")))
		{
			retval = true;
		}
		
		return retval;
	}
	
	public boolean isPaidOnly()
	{
		return isPaidOnly;
	}
	
	public boolean isStreaming()
	{
		return isStreaming;
	}
	
	public void setActive(boolean active)
	{
		isActive = active;
	}

	public void setBannerImage(String bannerImage)
	{
		this.bannerImage = bannerImage;
	}

	public void setChildRoutineGroups(List<RoutineGroup> childRoutineGroups)
	{
		this.childRoutineGroups = childRoutineGroups;
	}

	public void setCompositeRoutineList(List<CompositeRoutineAssociatedWithGroup> compositeRoutineList)
	{
		this.CompositeRoutineList = compositeRoutineList;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setGender(String gender)
	{
		this.gender = gender;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setPaidOnly(boolean paidOnly)
	{
		this.isPaidOnly = paidOnly;
	}
	
	public void setRoutineAssociatedWithGroupList(List<RoutineAssociatedWithGroup> routineAssociatedWithGroupList)
	{
		this.routineAssociatedWithGroupList = routineAssociatedWithGroupList;
	}
	
	public void setShouldPreventReset(boolean shouldPreventReset)
	{
		this.shouldPreventReset = shouldPreventReset;
	}
	
	public void setShouldRollover(boolean shouldRollover)
	{
		this.shouldRollover = shouldRollover;
	}
	
	public void setShouldSkipPreview(boolean shouldSkipPreview)
	{
		this.shouldSkipPreview = shouldSkipPreview;
	}
	
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
	
	public void setStartButtonText(String startButtonText)
	{
		this.startButtonText = startButtonText;
	}
	
	public void setStreaming(boolean isStreaming)
	{
		this.isStreaming = isStreaming;
	}
	
	public void setThumbnailImage(String thumbnailImage)
	{
		this.thumbnailImage = thumbnailImage;
	}
	
	public void setUsesGPS(boolean usesGPS)
	{
		this.usesGPS = usesGPS;
	}
	
	public boolean shouldPreventReset()
	{
		return shouldPreventReset;
	}
	
	public boolean shouldRollover()
	{
		return shouldRollover;
	}
	
	public boolean shouldSkipPreview()
	{
		return shouldSkipPreview;
	}
	
	public boolean usesGPS()
	{
		return usesGPS;
	}
}
