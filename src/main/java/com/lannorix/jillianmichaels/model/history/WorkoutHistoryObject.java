/*
 * Base class for a stored workout-history record: it holds start and end dates, timing figures and
 * the id of the engine object it belongs to, and collects the Snapshot rows recorded between its
 * dates. A record starts with the current time as its start date. Snapshots are added through
 * createSnapshotForSet, and finished() stamps the end date and writes the cached snapshots to the
 * database. Loading snapshots and looking up the engine object both happen lazily and are cached
 * per instance, so an instance that has already loaded them does not see later database changes.
 * Subclasses supply managedObjectClass(), which picks the table getEngineObject reads.
 */
package com.lannorix.jillianmichaels.model.history;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.db.DBSearchUtils.DBSearchItem;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.history.Snapshot.SnapshotType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WorkoutHistoryObject extends ActiveRecordObject
{
	private static final String TAG = "WorkoutHistoryObject";


	public enum WorkoutHistoryLocation
	{
		kTreadmill,
		kOutdoors,
		kMixed,
		kUnknown
	}
	
	/**
	 * Orders records by startDate, earliest first; getLastIncompleteWorkoutHistoryObject uses it
	 * to pick the earliest match.
	 */
	static Comparator<WorkoutHistoryObject> sortByCreationDate = new Comparator<WorkoutHistoryObject>()
	{	
		@Override
		public int compare(WorkoutHistoryObject lhs, WorkoutHistoryObject rhs)
		{
			return lhs.startDate.compareTo(rhs.startDate);
		}
	};

	/**
	 * Maps each of the four location values to display text; any other value, including null,
	 * yields an empty string.
	 */
	public static String locationStringForLocation(UtilityMethods.WorkoutHistoryLocation loc)
	{
		String retval = "";
		
		if (loc == UtilityMethods.WorkoutHistoryLocation.kMixed)
		{
			retval = "Mixed (Treadmill & Outdoors)";
		}
		else if (loc == UtilityMethods.WorkoutHistoryLocation.kTreadmill)
		{
			retval = "Treadmill";
		}
		else if (loc == UtilityMethods.WorkoutHistoryLocation.kOutdoors)
		{
			retval = "Outdoors";
		}
		else if (loc == UtilityMethods.WorkoutHistoryLocation.kUnknown)
		{
			retval = "Unknown";
		}
		
		return retval;
	}
	
	@DatabaseField
	private Date startDate;
	
	@DatabaseField
	private Date endDate;
	@DatabaseField
	protected double actualWallClockTime;
	@DatabaseField
	protected double exerciseTime;

	@DatabaseField(index = true)
	private int engineObjectId;
	
	private ActiveRecordObject _cachedEngineObject;
	
	/**
	 * Null means snapshots have not been loaded yet; once filled, this is the in-memory list that
	 * new snapshots join until finished() persists them.
	 */
	private List<Snapshot> _cachedSnaps = null;
	 

	
	
	public WorkoutHistoryObject()
	{
		super();
		
		startDate = new Date();
		// created_at is derived from the same startDate, so the two agree at construction; a later
		// setStartDate does not change created_at.
		created_at = ActiveRecordParentObject.activeRecordDateFormat.format(startDate);
	}
	
	WorkoutHistoryObject(ActiveRecordObject parent)
	{
		this();
		
		// Only the parent's id is kept; getEngineObject resolves it later through
		// managedObjectClass().
		engineObjectId = parent.id;
	}
	
	
	/**
	 * Matches rows with no endDate and the template's engine object id. When the template has a start date, it
	 * also requires a start at or before it. The list is sorted ascending, so the earliest match
	 * is returned, or null when nothing matches.
	 */
	static <T extends WorkoutHistoryObject> T getLastIncompleteWorkoutHistoryObject(Class<T> managedObject, WorkoutHistoryObject template)
	{
		List<DBSearchItem> itemList = new ArrayList<DBSearchItem>(3);
		
		Date startDate			= template.startDate;
		DBSearchItem notDidEnd	= new DBSearchItem("endDate", null);
		DBSearchItem idMatches	= new DBSearchItem("engineObjectId", template.engineObjectId);
		
		itemList.add(notDidEnd);
		itemList.add(idMatches);
		
		if (startDate != null)
		{
			itemList.add(new DBSearchItem("startDate", startDate, DBSearchUtils.Comparisons.LE));
		}
		
		List<T> objArray = DBSearchUtils.GetAllObjectsForTerms(managedObject, itemList);
		
		T retval = null;
		
		if(objArray != null && objArray.size() > 0)
		{
			Collections.sort(objArray, sortByCreationDate);
			
			retval = objArray.get(0);
		}
	
		return retval;
	}
	
	public Snapshot createSnapshotForSet(CompletedSet set, Map<SnapshotType, Map<SnapshotType, Object>> routineSetData)
	{
		// Loading first means the new snapshot is appended to the stored ones rather than to a
		// null list, so the cache stays complete.
		if(_cachedSnaps == null)
		{
			getSnapShotsForWorkoutHistoryObject();
		}
		
		Snapshot snap = Snapshot.createSnapshotForSet(set, routineSetData);
		
		// The snapshot is only cached here; it reaches the database when finished() is called.
		_cachedSnaps.add(snap);
		
		return snap;
	}
	
	public void finished()
	{
		endDate = new Date();
		
		if (_cachedSnaps != null && _cachedSnaps.size() > 0)
		{
			Snapshot firstSnap = _cachedSnaps.get(0);
			Snapshot lastSnap = _cachedSnaps.get(_cachedSnaps.size() - 1);
			
			long firstStamp = firstSnap.timeStamp.getTime();
			long start = startDate.getTime();
			long lastStamp = lastSnap.timeStamp.getTime();
			long end = startDate.getTime();
			
			for (Snapshot snap : _cachedSnaps)
			{
				// Every cached snapshot goes through createIfNotExists, including ones loaded from
				// the database, which ORMLite skips when their id already exists.
				ActiveRecordParentObject.getStaticDao(Snapshot.class).createIfNotExists(snap);
			}
		}
	}
	
	/**
	 * Needs both dates set, so call it after finished() or setEndDate. The _seconds values are
	 * epoch milliseconds divided by 1000.0, so 1500 ms gives 1.5.
	 */
	public JSONObject generateJSONObject() throws JSONException
	{
		JSONObject retval = new JSONObject();
		
		retval.put("started_at", ActiveRecordObject.activeRecordDateFormat.format(getStartDate()));
		retval.put("started_at_seconds", getStartDate().getTime() / 1000.0);
		retval.put("ended_at", ActiveRecordObject.activeRecordDateFormat.format(getEndDate()));
		retval.put("ended_at_seconds", getEndDate().getTime() / 1000.0);
		
		return retval;
	}
	
	public double getActualWallClockTime()
	{
		return actualWallClockTime;
	}
	
	public Date getEndDate()
	{
		return endDate;
	}
	
	ActiveRecordObject getEngineObject()
	{
		if(_cachedEngineObject == null)
		{
			// Looked up by engineObjectId in the table of managedObjectClass(); a non-null result
			// is reused by later calls.
			_cachedEngineObject = DBSearchUtils.GetObjectWithID(managedObjectClass(), engineObjectId);
		}
		
		return _cachedEngineObject;
	}
	
	abstract Class<? extends ActiveRecordObject> managedObjectClass();
	
	public double getExerciseTime()
	{
		return exerciseTime;
	}
	
	public List<Snapshot> getSnapShotsForWorkoutHistoryObject()
	{
		if(_cachedSnaps == null)
		{
			// Without a start date there is no time window, so an empty list is cached.
			if(startDate == null)
			{
				_cachedSnaps = new ArrayList<Snapshot>();
			}
			else
			{
				ArrayList<DBSearchItem> items = new ArrayList<DBSearchItem>(2);
				
				// The window includes startDate. A finished record also gets an endDate bound that
				// excludes the end, while an unfinished one takes every snapshot from its start
				// onward.
				DBSearchItem startComparison = new DBSearchItem("timeStamp", startDate, DBSearchUtils.Comparisons.GE);
				
				items.add(startComparison);
				
				if(isFinished())
				{
					DBSearchItem endComparison = new DBSearchItem("timeStamp", endDate, DBSearchUtils.Comparisons.LT);
					
					items.add(endComparison);
				}
				
				List<Snapshot> snaps = DBSearchUtils.GetAllObjectsForTerms(Snapshot.class, items);
				
				// Copied into a new ArrayList so it can be sorted here and appended to by
				// createSnapshotForSet.
				_cachedSnaps = new ArrayList<Snapshot>(snaps);
				
				Collections.sort(_cachedSnaps, Snapshot.sortByTimestamp);
			}
		}
		
		return _cachedSnaps;
	}
	
	public Date getStartDate()
	{
		return startDate;
	}
	
	public boolean isFinished()
	{
		// Both dates must be set; an end date alone does not count as finished.
		boolean retval = (startDate != null  && endDate != null);
		
		return retval;
	}
	
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	void setExerciseTime(double exerciseTime)
	{
		this.exerciseTime = exerciseTime;
	}
	
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	
}
