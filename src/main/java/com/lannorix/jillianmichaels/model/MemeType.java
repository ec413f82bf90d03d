package com.lannorix.jillianmichaels.model;

import android.content.res.AssetManager;
import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.db.DBSearchUtils.Comparisons;
import com.lannorix.jillianmichaels.db.DBSearchUtils.DBSearchItem;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "meme_type")
public class MemeType extends ActiveRecordObject
{
	private static final String NAME_FIELD = "name";
	private static String TAG = "MemeType";
	
	/**
	 * Each constant carries the id of its meme_type row, and GetMemeType() looks the row up by
	 * that id.
	 */
	public enum MemeTypeKind
	{
		Volume (17000), Exercise_Introduction (6000), Exercise_Execution(22429),
		Exercise_Description (5000), Switch_Activity_backward(22408), Transition_Set (15500),
		Cadence_Description (10000), Execution_Pre (4000),
		Transition_Exercise (15000), Workout_Post(9500), Switch_Activity_Forward(22409),
		Anticipation (20000), Workout_Pre(9000), Intensity_Transition_Increase(22410),
		Rest_Interval (19000), Navigation_Duration (22014), Counting_General(2500),
		Counting_Time (2000), Intensity_Transition_Decrease(22411),
		Repetition (18000), Navigation_Pre(8001), Coaching (1000), Encouragement (3000),
		Workout_Overview (22006), Set_Type (5500), Hold(17750), Segment_Post(13001),
		Segment_Pre(13500), Quick_Exercise_Introduction(22425), Duration(17500),
		Smart_Rest_Begin(22431), Smart_Rest_On_Pace(22432), Intensity_Cardio(7000),
		Personal_Pre(22003), Personal_Post(22005), First_Time_Pre(22000),
		Intro_Exercise_Execution(23001), Execution_Manual_Pre(4010);
		
		private int id;
		
		MemeTypeKind(int id)
		{
			this.id = id;
		}
		
		public int getId()
		{
			return id;
		}
	};
	
	
	// Meme type IDs whose missing media are collected by getMiscMissingMedia().
	static private final List<Integer> miscMemeTypesToDownload =
			Arrays.asList(2000, 2500, 4000,
		8001, 10000, 15000, 15500, 17000, 17500, 18000, 19000, 20000, 22014,
		22408, 22409, 22410, 22411, 13500, 23001, 4010);
		
	
	/**
	 * This will handle getting a MemeType object for the kind of meme type. If
	 * there is no corresponding MemeType object in the DB for the given enum
	 * value, then it will return null.
	 * @return A MemeType for the given enum value, or null if no corresponding
	 * meme type in the DB.
	 */
	public static MemeType GetMemeType(MemeTypeKind type)
	{
		return DBSearchUtils.GetObjectWithID(MemeType.class, type.id);
	}
	
	@DatabaseField
	public String name;
	@ForeignCollectionField
	private ForeignCollection<Meme> memes;
	/**
	 * Weakly held, so the copied list can be collected once no caller keeps it and is then rebuilt
	 * from the foreign collection.
	 */
	private WeakReference<List<Meme>> _allMemes;
	
	
	/**
	 * Gathers missing media for every listed type and drops mp4 files. It then adds undownloaded
	 * jpg thumbnails at most 361 high. Type ids with no row are logged and skipped.
	 */
	public static Set<Media> getMiscMissingMedia()
	{
		Set<Media> missingMedia = new HashSet<Media>();
		for (Integer typeID : miscMemeTypesToDownload)
		{
	 		MemeType memeType = DBSearchUtils.GetObjectWithID(MemeType.class, typeID);
	 		if (memeType != null)
	 		{
	 			// The memes collection may not be loaded yet, so refresh it from the DB.
		 		if (memeType.memes == null)
	 			{
		 			ActiveRecordParentObject.getStaticDao(MemeType.class).refresh(memeType);
	 			}
		 		
		 		// The iterator is closed on both the normal and the exceptional path; on error it
		 		// is closed first and the throwable is rethrown unchanged.
		 		CloseableIterator<Meme> memeIter = null;
		 		try
		 		{
	 				memeIter = memeType.memes.closeableIterator();
	
	 		 		while (memeIter.hasNext())
	 		 		{
	 		 			Meme m = memeIter.next();
	 		 			missingMedia.addAll(m.getAllMissingMedia());
	 		 		}
		 		}
		 		catch (Throwable t)
		 		{
		 			if (memeIter != null)
		 			{
		 				memeIter.closeQuietly();
		 			}
		 			throw t;
		 		}
		 		
		 		memeIter.closeQuietly();
	 		}
	 		else
	 		{
	 			Log.w(TAG, "No meme type for id" + typeID);
	 		}
		}
		
		Iterator<Media> missingMediaIter = missingMedia.iterator();
		while (missingMediaIter.hasNext())
		{
			Media m = missingMediaIter.next();
			// mp4 entries are removed before the thumbnail query, so only jpg thumbnails are added
			// back.
			if (m.file_type.equals("mp4"))
			{
				missingMediaIter.remove();
			}
		}
		
		// Query for the grid thumbnail images that haven't been downloaded, then add them to the
		//		list of missing media, but only once.
		List<DBSearchItem> optionalIn = new ArrayList<DBSearchItem>(3);
		optionalIn.add(new DBSearchItem("file_type", "jpg"));
		optionalIn.add(new DBSearchItem("height", 361, Comparisons.LE));
		// Matches any value other than 1, so rows still at 0 or -1 are both included.
		optionalIn.add(new DBSearchItem("downloaded", 1, Comparisons.NE));
		List<Media> missingThumbnails = DBSearchUtils.GetAllObjectsForTerms(Media.class, optionalIn);
		missingMedia.addAll(missingThumbnails);
		
		return missingMedia;
	}
	
	
	/**
	 * Marks every media found in the bundled assets and the external media folders
	 * as downloaded in the DB, then resets media still marked -1 to 0.
	 */
	public static void markAssetMedia()
	{
		// Check to make sure the DAO is accessible.
		try
		{
			ActiveRecordParentObject.getStaticDao(Media.class);
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "Error getting media DAO" + e.getMessage());
		}
		
		try
		{
			AssetManager absMgr = DBObject.sContext.getAssets();
			String[] list = absMgr.list("media");
			// Any exception in this block ends the scan, but the reset to 0 below still runs.
			String[] externalMedia = DBObject.sContext.getExternalFilesDir(".Videos").list();
			String[] externalImages = DBObject.sContext.getExternalFilesDir(".Images").list();
			String[] externalAudios = DBObject.sContext.getExternalFilesDir(".Audios").list();
			
			String[] combinedList = new String[list.length + externalMedia.length + externalImages.length + externalAudios.length];
			// Copy all of the lists into one big list. We might duplicate a couple of medias, but we don't care.
			System.arraycopy(list, 0, combinedList, 0, list.length);
			System.arraycopy(externalMedia, 0, combinedList, list.length, externalMedia.length);
			System.arraycopy(externalImages, 0, combinedList, list.length + externalMedia.length,
					externalImages.length);
			System.arraycopy(externalAudios, 0, combinedList, list.length + externalMedia.length + externalImages.length,
					externalAudios.length);
			
			for (int index = 0; index < combinedList.length; index++)
			{
				String fileName = combinedList[index];
				Media m = null;
				// The text before the first dot is taken as the media id, e.g. "1234.mp4" gives
				// 1234. Names that do not parse as an integer are skipped.
				String[] split = fileName.split("\\.");
				String mediaId = split[0];

				if (mediaId == null)
				{
					continue;
				}
				
				try
				{
					m = DBSearchUtils.GetObjectWithID(Media.class, Integer.valueOf(mediaId));
				}
				catch (NumberFormatException e)
				{
					// Non-db id media, don't care about it if it doesn't exist.
				}
				// Only rows not already at 1 are written, so repeated files cost no extra updates.
				if (m != null && m.downloaded.intValue() != 1)
				{
					m.downloaded = 1;
					ActiveRecordParentObject.getStaticDao(Media.class).update(m);
				}
				
			}
			
		}
		catch (Exception e)
		{
			Log.e(TAG, "Uh-oh, io exception? " + e.getMessage());
		}
		
		try
		{
			// Runs after the scan: any row still at -1 becomes 0. After this succeeds,
			// mediaDownloadMarked() reports true.
			ActiveRecordParentObject.getStaticDao(Media.class)
					.updateRaw("update Media set downloaded = 0 where downloaded = -1");
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "Error updating media table" + e.getMessage());
		}
	}
	
	/**
	 * Returns a boolean indicating if the media downloaded column checks
	 * out so far.
	 * 
	 * @return A boolean indicating if the media downloaded column checks
	 * out so far.
	 */
	public static boolean mediaDownloadMarked()
	{
		// True only when no media row has downloaded = -1. Any DB error gives false.
		try
		{
			Where<?, ?> where = ActiveRecordParentObject.getStaticDao(Media.class).queryBuilder().where();
			where.eq("downloaded", new Long(-1));
	 		return where.countOf() == 0;
		}
		catch (SQLException e)
		{
			Log.e(TAG, "Bad sql" + e.getMessage());
			return false;
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "DB exception?" + e.getMessage());
			return false;
		}
		
	}
	
	/**
	 * Loads the foreign collection if it is not loaded yet. Returns null rather than an empty list
	 * when there are no memes.
	 */
	public List<Meme> getMemes()
	{
		if (memes == null)
		{
			ActiveRecordParentObject.getStaticDao(MemeType.class).refresh(this);
		}
		
		if (memes != null && memes.size() > 0)
		{
			List<Meme> returnedList = (_allMemes != null ? _allMemes.get() : null);
			if (returnedList == null)
			{
				returnedList = new ArrayList<Meme>(memes);
				_allMemes = new WeakReference<List<Meme>>(returnedList);
			}
			return returnedList;
		}
		else
		{
			return null;
		}
	}
	
	public Meme getRandomMeme()
	{
		List<Meme> availableMemes = getMemes();
		if (availableMemes != null && availableMemes.size() > 0)
		{
			// Uniform pick, using the same abs-after-remainder mapping to 0..size-1.
			return availableMemes.get(Math.abs(DBSearchUtils.rand.nextInt()%availableMemes.size()));
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Equality rests on id alone. Other fields are not compared.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof MemeType)
		{
			MemeType memeType = (MemeType) object;
			
			if (memeType != null && memeType.id == this.id)
			{
				return true;
			}
		}
		
		return false;
	}
}
