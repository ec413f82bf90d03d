/*
 * Base for database objects that have memes assigned to them through the assigned_memes table,
 * matched by the concrete subclass name and this object's id. On first use it runs one raw join
 * over assigned_memes, meme and media, and caches one AssignedMemeInfo per meme-and-media row for
 * the life of the instance. The type filters, the first and random picks, and the media sets all
 * read from that cache. The media sets also follow the related objects a subclass returns from
 * getSpiderObjectCalls, recursing into those objects' own media calls. Subclasses can also name
 * meme types whose missing media are fetched one at a time or skipped. The nested classes carry
 * control events and meme results to callers.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.MemeType.MemeTypeKind;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable
public abstract class MemeObject extends ActiveRecordObject
{
	/**
	 * One row of the assigned-meme query: a meme's id and type id plus one of its media's id and
	 * file type, so a meme with three media yields three of these sharing one memeID.
	 */
	private class AssignedMemeInfo
	{
		Integer memeID;
		Integer memeTypeID;
		Integer mediaID;
		String mediaFileType;
		
		AssignedMemeInfo(Integer mID, Integer mtID, Integer medID, String mFT)
		{
			memeID = mID;
			memeTypeID = mtID;
			mediaID = medID;
			mediaFileType = mFT;
		}
		
		Media getMedia()
		{
			return DBSearchUtils.GetObjectWithID(Media.class, mediaID);
		}
		
		/**
		 * Each call does a fresh lookup by id, so loops over rows pay one query per row.
		 */
		Meme getMeme()
		{
			return DBSearchUtils.GetObjectWithID(Meme.class, memeID);
		}
	}
	
	/**
	 * Supplies related MemeObjects whose media are folded into this object's media sets; both
	 * spider walkers tolerate a null list.
	 */
	protected interface ObjectsToSpider
	{
		public List<? extends MemeObject> spiders();
	}
	
	private static final String TAG = "MemeObject";
	/**
	 * Filled lazily by getAllAssignedMemeInfo and never refreshed, so memes assigned after the
	 * first call are not seen by this instance.
	 */
	private List<AssignedMemeInfo> _assignedMemes = null;
	
	public Media displayMedia = null;
	
	static public class StreamingVisualControlItem extends VisualControlItem
	{
		public static final String KEY_STYLESHEET_STREAMING_SET_UP = "streaming";
		private String streamingURL;
		private double timestamp;
		
		public StreamingVisualControlItem(String styleSheetEvent, String streamURL, double timestamps)
		{
			// No event object is attached; streaming items carry a URL and timestamp instead.
			super(styleSheetEvent, null);
			
			streamingURL = streamURL;
			timestamp = timestamps;
		}
		
		public String getStreamingURL()
		{
			return streamingURL;
		}
		
		public double getTimestamp()
		{
			return timestamp;
		}
	}
	
	static public class StreamingAudioControlItem extends StreamingVisualControlItem
	{
		public static final String KEY_STYLESHEET_AUDIO_ONLY_STREAMING_SET_UP = "streaming_audio";
		private String exerciseName;
		
		public StreamingAudioControlItem(String styleSheetEvent, String streamURL, double timestamps,
				String exerciseName)
		{
			super(styleSheetEvent, streamURL, timestamps);
			this.exerciseName = exerciseName;
		}
		
		public String getExerciseName()
		{
			return exerciseName;
		}
	}
	
	static public class VisualControlItem
	{
		private String stylesheetEvent;
		private MemeObject eventObject;
		private MemeObject previousObject;
		private String message;
		
		public VisualControlItem(String event, MemeObject presentObject)
		{
			stylesheetEvent = event;
			eventObject = presentObject;
		}
		
		public VisualControlItem(String event, MemeObject presentObject, MemeObject previousObject)
		{
			this(event, presentObject);
			this.previousObject = previousObject;
		}
		
		/**
		 * Only this constructor sets a message; previousObject stays null here.
		 */
		public VisualControlItem(String event, String message, MemeObject presentObject)
		{
			stylesheetEvent = event;
			eventObject = presentObject;
			this.message = message;
		}
		
		public MemeObject getEventObject()
		{
			return eventObject;
		}
		
		public String getMessage()
		{
			return message;
		}
		
		public MemeObject getPreviousObject()
		{
			return previousObject;
		}
		
		public String getStylesheetEvent()
		{
			return stylesheetEvent;
		}
	};
	
	public enum MemeStatus { MEME_OK, MEME_CONDITION_FAILED, MEME_ERROR };
	
	public class MemeInfo
	{
		public Meme m;
		public MemeType memeType;
		public MemeStatus status;
		public String styleItem;
		
		/**
		 * memeType stays null when the meme or its type is null; status and style are stored as
		 * given.
		 */
		MemeInfo(Meme meme, MemeStatus status, String style)
		{
			this.m = meme;
			if (meme != null)
			{
				MemeType ty = meme.meme_type;
				if (ty != null)
				{
					memeType = ty;
				}
			}
			
			styleItem = style;
			this.status = status;
		}
	};
	
	public boolean always()
	{
		return true;
	};
	
	public boolean never()
	{
		return false;
	};
	
	private final List<AssignedMemeInfo> getAllAssignedMemeInfo()
	{
		// Only the first call reaches the database; later calls return the cached list, even an
		// empty one.
		if (_assignedMemes == null)
		{
			List<AssignedMemeInfo> amInfo = new ArrayList<AssignedMemeInfo>();
			
			// The inner joins mean a meme with no media produces no row. The filter uses the
			// concrete class name, so a Rep with id 5 matches only rows with meme_object_id 5 and
			// type 'Rep'.
			String memeQuery = "select m.id, m.meme_type_id, md.id, md.file_type from assigned_memes asm inner " +
					"join meme m on m.id = asm.meme_id inner join media md on md.meme_id = m.id where " +
					"asm.meme_object_id = " + this.id + " and asm.meme_object_table_type = '" +
					getClass().getSimpleName() + "'";
			
			GenericRawResults<?> rawResults = (GenericRawResults<?>)ActiveRecordParentObject
					.getStaticDao(AssignedMeme.class).queryRaw(memeQuery);
			
			try
			{
				// Raw rows arrive as strings in select order: meme id, meme type id, media id,
				// file type.
				List<String[]> resultItems = (List<String[]>)rawResults.getResults();
				
				for (String[] resultList : resultItems)
				{
					Integer memeID = Integer.parseInt(resultList[0]);
					Integer memeType = Integer.parseInt(resultList[1]);
					Integer mediaID = Integer.parseInt(resultList[2]);
					String mediaFileType = resultList[3];
					
					AssignedMemeInfo rewriteCode;
					
					rewriteCode = new AssignedMemeInfo(memeID, memeType, mediaID, mediaFileType);
					amInfo.add(rewriteCode);
				}
				
				_assignedMemes = amInfo;
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				// After a query failure an empty list is cached, so this instance reports no memes
				// from then on.
				_assignedMemes = Collections.emptyList();
			}
		}
		
		return _assignedMemes;
	};
	
	private List<AssignedMemeInfo> getAllAssignedMemeInfoOfType(MemeTypeKind kind)
	{
		List<AssignedMemeInfo> amInfo = new ArrayList<AssignedMemeInfo>();
		List<AssignedMemeInfo> allAssMemInfo = getAllAssignedMemeInfo();
		// If no meme_type row exists for kind, nothing is filtered and an empty list is returned;
		// each call builds a new list.
		MemeType mType = MemeType.GetMemeType(kind);
		
		if (mType != null && allAssMemInfo != null)
		{
			for (AssignedMemeInfo i : allAssMemInfo)
			{
				if (i != null && i.memeID != null && i.memeTypeID.equals(mType.id))
				{
					amInfo.add(i);
				}
			}
		}
		
		return amInfo;
	};
	
	public Set<Media> getAllMedia()
	{
		Set<Media> results = new HashSet<Media>();
		List<AssignedMemeInfo> assignedMemes = getAllAssignedMemeInfo();
		
		// Each row triggers a meme lookup and adds all of that meme's media, so a meme with
		// several media rows is visited several times and the set drops the repeats.
		for (AssignedMemeInfo info : assignedMemes)
		{
			Meme m = info.getMeme();
			results.addAll(m.getMedia());
		}
		
		results.addAll(getMediaFromSpiderObjects());
		
		return results;
	};
	
	public List<Meme> getAllMemesOfType(MemeTypeKind kind)
	{
		List<AssignedMemeInfo> amInfo = getAllAssignedMemeInfoOfType(kind);
		// Copying from AI results list into Meme result list, need size.
		List<Meme> matchingMemes = new ArrayList<Meme>(amInfo.size());
		
		// There is one entry per query row, so a meme with two media appears twice in the result.
		for (AssignedMemeInfo asMemInfo : amInfo)
		{
			matchingMemes.add(asMemInfo.getMeme());
		}
		
		return matchingMemes;
	};
	
	
	public List<Meme> getAllMemesOfType(MemeTypeKind kind, boolean distinct)
	{
		// Repeats are collapsed as far as Meme's equals and hashCode treat repeated lookups as
		// equal; result order is unspecified.
		if (distinct == true)
		{
			List<AssignedMemeInfo> amInfo = getAllAssignedMemeInfoOfType(kind);
			Set<Meme> mSet = new HashSet<Meme>();
			
			for (AssignedMemeInfo i : amInfo)
			{
				mSet.add(i.getMeme());
			}
			
			List<Meme> uniqueSet = new ArrayList<Meme>();
			uniqueSet.addAll(mSet);
			
			return uniqueSet;
		}
		else
		{
			return getAllMemesOfType(kind); // This isn't the most efficient way to do this.
		}
	};
	
	
	public Set<Media> getAllMissingMedia()
	{
		Set<Media> results = new HashSet<Media>();
		List<Integer> singleMediaMemeTypeIDs = getSingleMediaDownloadMemeTypeIDs();
		List<Integer> blackListedMemeTypes = getBlacklistedMemeTypeIDs();
		List<AssignedMemeInfo> assignedMemes = getAllAssignedMemeInfo();
		
		for (AssignedMemeInfo info : assignedMemes)
		{
			Meme m = info.getMeme();
			Integer theID = m.meme_type.id;
			
			// The blacklist is checked first, so a type listed in both overrides is skipped rather
			// than fetched one at a time.
			if (blackListedMemeTypes.contains(theID))
			{
				continue;
			}
			else if (singleMediaMemeTypeIDs.contains(theID))
			{
				// Single-media types contribute only what getOneMissingMedia returns, not every
				// missing file.
				results.addAll(m.getOneMissingMedia());
			}
			else
			{
				results.addAll(m.getAllMissingMedia());
			}
		}
		
		// Spidered objects apply their own blacklist and single-media lists, not this object's.
		results.addAll(getMissingMediaFromSpiderObjects());
		
		return results;
	};
	
	
	public Set<Media> getAvailableMedia()
	{
		Set<Media> results = new HashSet<Media>();
		List<AssignedMemeInfo> assignedMemes = getAllAssignedMemeInfo();
		
		for (AssignedMemeInfo info : assignedMemes)
		{
			Meme m = info.getMeme();
			results.addAll(m.getMedia());
		}
		
		results.addAll(getMediaFromSpiderObjects());
		
		return results;
	};
	
	
	/**
	 * Does nothing; both deprecated logging hooks return at once.
	 */
	@Deprecated
	public void logRest()
	{
		return;
	};
	
	@Deprecated
	public void logUsage()
	{
		return;
	};


	/**
	 * Many times, the list of media is gathered not just from the current object's relationships
	 * to Memes, but also to other objects that the current object has relationships with.
	 * 
	 * This method is used to fill in those chained object calls.
	 * 
	 * @return An array of ObjectsToSpider objects.
	 */
	protected ObjectsToSpider[] getSpiderObjectCalls()
	{
		// By default this returns one callable that yields an empty list, so the walkers loop once
		// and add nothing; subclasses return calls that list their related objects.
		return new ObjectsToSpider[] {
				new ObjectsToSpider()
				{ public List spiders() { return Collections.EMPTY_LIST; } }
			};
	}
	
	
	/**
	 * This returns a list of meme-type IDs that represent memes that are only loaded
	 * one media at a time.
	 * 
	 * @return A list of MemeType IDs that meet the conditions mentioned above.
	 */
	protected List<Integer> getSingleMediaDownloadMemeTypeIDs()
	{
		// Empty by default, so every non-blacklisted type gets all its missing media.
		return Collections.emptyList();
	}
	
	
	protected List<Integer> getBlacklistedMemeTypeIDs()
	{
		// Meme type IDs that getAllMissingMedia ignores entirely; none by default.
		return Collections.emptyList();
	}
	
	
	/**
	 * This will return the first available meme to be used for the associated kind.
	 * 
	 * @param kind The kind of meme type to look for.
	 */
	public Meme getFirstAssignedMemeOfType(MemeTypeKind kind)
	{
		// First means first in query-result order, and the query has no ORDER BY, so the database
		// decides which meme that is.
		List<AssignedMemeInfo> amInfo = getAllAssignedMemeInfoOfType(kind);
		
		if (amInfo != null && amInfo.size() > 0)
		{
			return amInfo.get(0).getMeme();
		}
		else
		{
			return null;
		}
	}
	
	
	protected Set<Media> getMediaFromSpiderObjects()
	{
		Set<Media> results = new HashSet<Media>();
		MemeObject.ObjectsToSpider[] spiderObjectsArray = getSpiderObjectCalls();
		
		for (MemeObject.ObjectsToSpider callable : spiderObjectsArray)
		{
			List<? extends MemeObject> spidered = callable.spiders();
			if (spidered != null)
			{
				for (MemeObject obj : spidered)
				{
					// Each spidered object's getAllMedia walks its own spider calls too, so the
					// media of the whole chain end up in one set.
					results.addAll(obj.getAllMedia());
				}
			}
		}
		
		return results;
	}
	
	
	protected Set<Media> getMissingMediaFromSpiderObjects()
	{
		Set<Media> results = new HashSet<Media>();
		MemeObject.ObjectsToSpider[] spiderObjectsArray = getSpiderObjectCalls();
		
		for (MemeObject.ObjectsToSpider callable : spiderObjectsArray)
		{
			List<? extends MemeObject> spidered = callable.spiders();
			if (spidered != null)
			{
				for (MemeObject obj : spidered)
				{
					if (obj != null)
					{
						results.addAll(obj.getAllMissingMedia());
					}
				}
			}
		}
		
		return results;
	}
	
	public Meme getRandomMeme()
	{
		List<AssignedMemeInfo> amInfo = getAllAssignedMemeInfo();
		Meme randMeme;
		
		if (amInfo != null && amInfo.size() > 0)
		{
			// The remainder of nextInt() by size lies between -(size-1) and size-1, and abs maps
			// it into range. For example, nextInt -7 with size 3 gives -1, so the index is 1.
			// Every row is equally likely, so memes with more media rows are picked more often.
			randMeme = amInfo.get(Math.abs(DBSearchUtils.rand.nextInt()%amInfo.size())).getMeme();
		}
		else
		{
			randMeme = null;
		}
		
		return randMeme;
	};
	
	
	public Meme getRandomMemeOfType(MemeTypeKind kind)
	{
		List<AssignedMemeInfo> amInfo = getAllAssignedMemeInfoOfType(kind);
		Meme randMeme;
		
		if (amInfo != null && amInfo.size() > 0)
		{
			// Uses the same index scheme as getRandomMeme, over only the rows of this kind.
			randMeme = amInfo.get(Math.abs(DBSearchUtils.rand.nextInt()%amInfo.size())).getMeme();
		}
		else
		{
			randMeme = null;
		}
		
		return randMeme;
	};

	
	/**
	 * Returns the class name of this instance of MemeObject plus its id
	 * 
	 * @return Returns the class name of this instance of MemeObject plus its id
	 */
	@Override public String toString()
	{
		// A Rep with id 5, for example, gives "Rep 5".
		return getClass().getSimpleName() + " " + id;
	}
}
