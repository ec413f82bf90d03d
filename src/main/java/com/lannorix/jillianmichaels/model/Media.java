/*
 * Stores one media file's metadata (audio m4a, image jpg, video mp4 or other) and works out where
 * its bytes live: bundled assets, or an app-specific external folder chosen by file type. Local
 * files are named "<id>.<file_type>". Whether the file is on the device is tracked in the
 * downloaded column: 1 downloaded, 0 missing, -1 unknown. isResident trusts a stored 1 or 0 and
 * only checks the disk through verifyResidence when the state is unknown. verifyResidence then
 * writes the answer back. Asset lookups are remembered per instance, and every path depends on the
 * shared sContext.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;

import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@DatabaseTable(tableName = "media")
public class Media extends ActiveRecordObject {
	
	@SuppressWarnings("unused")
	private static final String TAG = "Media";
	
	/**
	 * Values kept in the downloaded column; -1 matches that column's default, so a new row starts
	 * as unknown.
	 */
	public static int DOWNLOAD_DOWNLOADED = 1;
	public static int DOWNLOAD_MISSING = 0;
	public static int DOWNLOAD_UNKNOWN = -1;

	public static final String MEME_ID = "meme_id";
	public static final String FILE_TYPE = "file_type";
	
	/**
	 * An image counts as a thumbnail in Meme only if its height is at most 361 and its width at
	 * most 721.
	 */
	public static final int kThumbnailHeight = 361;
	public static final int kThumbnailWidth = 721;
	
	/**
	 * Also picks the file extension in fileName and the folder in mediaFolderName.
	 */
	@DatabaseField(index = true)
	public String file_type;
	
	public static final String AUDIO_TYPE = "m4a";
	public static final String IMG_TYPE = "jpg";
	public static final String VIDEO_TYPE = "mp4";
	
	public Context getApplicationContext() {
		return sContext.getApplicationContext();
	}
	
	/**
	 * Delete media dirs if they're a file.
	 */
	public static void delCorruptedMediaDirs(Context context) {
		
		// Only a plain file sitting at a folder path is deleted, so that verifyMediaDirs can
		// create the directory there afterwards. Existing directories are left alone, and so are
		// null results, which happen when external storage is unavailable.
		for(String mediaItem : mediaFolders()) {
			File item = context.getApplicationContext().getExternalFilesDir(mediaItem);
			
			if ((item != null) && item.exists() && !item.isDirectory()) {
				item.delete();
			}
		}
	}
	
	/**
	 * If the query throws, this returns null rather than an empty list.
	 */
	public static List<Media> fetchingMediaForMemeID(int memeID) {
		RuntimeExceptionDao dao = getStaticDao(Media.class);
		List<Media> results = null;
		try {
			results = dao.queryBuilder().where()
				.eq(MEME_ID, memeID).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return results;
	}
	
	public static String[] mediaFolders() {
		// These names must match the values returned by mediaFolderName; "misc" holds any file
		// type not listed there.
		return new String[] {".Videos", ".Audios", ".Images", "misc"};
	}
	
	/**
	 * Make sure all the media dirs expected exist.
	 * Verify the status of the dirs.
	 */
	public static boolean verifyMediaDirs(Context context) {
		// The result is the AND of all four folders, so any failure makes it false. Run
		// delCorruptedMediaDirs first: mkdir fails on a path already taken by a plain file.
		boolean readyForAYTO = true;
		
		for(String mediaItem : mediaFolders()) {
			File item = context.getApplicationContext().getExternalFilesDir(mediaItem);
			
			if ((item != null) && (!item.exists() || !item.isDirectory())) {
				readyForAYTO &= item.mkdir();
				
			} else {
				readyForAYTO &= ((item != null) && item.exists() && item.isDirectory());
			}
		}
		
		return readyForAYTO;
	}
	
	public String fileName() {
		// For example, id 42 with file_type "mp4" gives "42.mp4", the name used for both asset and
		// local lookups.
		return id + "." + file_type;
	}
	
	public String getLocallyStoredMediaPath() {
		String folderName = mediaFolderName();
		// For example, a video with id 42 resolves to <app external files>/.Videos/42.mp4.
		return getMediaDirPath()  + File.separator + fileName();
	}
	
	public String getMediaDirPath() {
		return sContext.getExternalFilesDir(mediaFolderName()).getAbsolutePath();
	}
		
	/**
	 * Returns Uri of the location to fetch the media from.
	 */
	public Uri getMediaDownloadURL() {
		Uri fetchLink = null;
		
		String url = String.format("9xVZ3rE", file_type, fileName());
		fetchLink = Uri.parse(url);
		
		return fetchLink;
	}
	
	public boolean isImage() {
		// The match is case-sensitive here, whereas Meme filters types with equalsIgnoreCase.
		return file_type.equals(IMG_TYPE);
	}
	
	/**
	 * Returns a FileInputStream for the stored media file,
	 * or null for asset media.
	 */
	public FileInputStream getFileInputStream() {
		File f = null;
		FileInputStream fd = null;
		
		try {
			// Asset media gives null. A local file that is missing raises FileNotFoundException,
			// which is caught, so callers get null in both cases.
			if (!isAssetMedia()) {
				f = getMediaFile();
				fd = new FileInputStream(f);
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
			
		return fd;
	}
	
	/**
	 * Returns an InputStream to be used for media playing.
	 * The media could be asset or mediaFile
	 */
	public InputStream getInputStream() {
		InputStream inStream = null;
		
		try {
			if (isAssetMedia()) {
				// Reads the asset from the top-level media/ folder.
				inStream = sContext.getAssets().open("media/" + fileName());
				
			} else {
				inStream = getFileInputStream();
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return inStream;
	}
	
	


	/**
	 * Check for resident in db.
	 * If the state is unknown, verify whether the file is present.
	 */
	public boolean isResident() {
		boolean result = false;
		
		// Fast path: when the in-memory flag already says downloaded, no database access happens.
		result = (downloaded == DOWNLOAD_DOWNLOADED);
		
		if (!result) {
			RuntimeExceptionDao dao = null;
			try {
				dao = getStaticDao(Media.class);
				// Reloads every column from the database, which picks up a downloaded flag set
				// through another instance of this row. If the refresh fails, the database is
				// invalidated and a RuntimeException is thrown.
				dao.refresh(this);
				
			} catch (Exception e) {
				WorkoutDatabaseHelper.sharedDBHelper(sContext).invalidateDatabase(true);
				throw new RuntimeException("This id is screwing: " + this.id);
			}
			
			
			result = (downloaded == DOWNLOAD_DOWNLOADED);
		}
		
		// Only the unknown state triggers a disk check; a stored missing (0) returns false without
		// looking at the file.
		if (!result && downloaded == DOWNLOAD_UNKNOWN) {
			result = verifyResidence();
		}
		
		return result;
	}
	
	/**
	 * Is this media bundled in the app's assets.
	 */
	public boolean isAssetMedia() {
		// Tells a descriptor held before this call apart from one opened here just to answer the
		// question.
		boolean wasOpen = (_assetFD != null);
		AssetFileDescriptor fd = getAssetFD();
		if ((fd != null) && !wasOpen) {
			// Only the lookup result is kept here; getAssetFD reopens the descriptor on demand.
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_assetFD = null;
		}
		// hasAssetFileDescriptor stays true after the close above, so a later getAssetFD call
		// reopens the descriptor instead of repeating the lookup.
		return fd != null;
	}
	
	/**
	 * null means not yet looked up, false means no asset was found and the lookup is never
	 * retried, true means the asset exists.
	 */
	private Boolean hasAssetFileDescriptor = null;	
	private AssetFileDescriptor _assetFD = null;
	public AssetFileDescriptor getAssetFD() {
		// A lookup runs only when no earlier attempt failed and no descriptor is currently held.
		if (!Boolean.FALSE.equals(hasAssetFileDescriptor) && (_assetFD == null)) {
			AssetManager assets = sContext.getAssets();
			
			// Set to false first, so a lookup that fails in both folders is remembered as a miss.
			hasAssetFileDescriptor = false;
			_assetFD = null;
			
			try {
				assets.list("media");
				// openFd throws IOException when the asset is absent, which sends control to the
				// fallback folder.
				_assetFD = assets.openFd("media/" + fileName());
				hasAssetFileDescriptor = true;

			} catch (IOException e1) {
				String meme_stub = "GetAssetFD" + e1.getLocalizedMessage();
				
				try {
					assets.list("media/encouragements");
					// Second place searched: the encouragements subfolder.
					_assetFD = assets.openFd("media/encouragements/" + fileName());
					hasAssetFileDescriptor = true;

				} catch (IOException eee) {
					String encs_stub ="GetAssetFD-- encouragements" + eee.getLocalizedMessage();
				}
			}
			
		}
		
		return _assetFD;
	}
	
	public boolean isAudio() {
		return file_type.equals(AUDIO_TYPE);
	}
	public boolean isVideo() {
		return file_type.equals(VIDEO_TYPE);
	}
	
	/**
	 * For example, "m4a" gives ".Audios" and "png" falls through to "misc".
	 */
	public String mediaFolderName() {
		String folderName = null;
		if (isVideo()) {
			folderName = ".Videos";
			
		} else if (isAudio()) {
			folderName = ".Audios";
			
		} else if (isImage()) {
			folderName = ".Images";
			
		} else {
			folderName = "misc";
		}
		
		return folderName;
	}
	
	public File getMediaFile() {

		// Returns null for asset media, which has no local file.
		if (!isAssetMedia()) {
			return new File(getLocallyStoredMediaPath());
			
		} else {
			return null;
		}
	}
	
	/**
	 * Checks for existence of the media file.
	 * Sets downloaded flag upon completion.
	 */
	public boolean verifyResidence() {
		boolean result = false;
		RuntimeExceptionDao dao = getStaticDao(Media.class);
		// The refresh loads the current columns so that setResident's full-row update does not
		// write stale values back.
		dao.refresh(this);
		
		result = (downloaded == DOWNLOAD_DOWNLOADED);
			
		// Asset media always counts as resident; otherwise the answer is whether the local file
		// exists.
		if (!isAssetMedia()) {
			String fileURI = getLocallyStoredMediaPath();
			if (null != fileURI) {
				File mediaFile = new File(fileURI);
				
				result = mediaFile.exists();
			}
			
		} else {
			result = true;
		}

		// Stores 1 or 0, so later isResident calls skip the disk check.
		setResident(result);
		
		return result;
	}
	
	// Instance variables

	@DatabaseField(defaultValue = "-1")
	public Long androidDownloadId;
	/**
	 * Defaults to -1 (DOWNLOAD_UNKNOWN), so a new row gets a disk check the first time isResident
	 * runs.
	 */
	@DatabaseField(defaultValue = "-1", index = true)
	public Integer downloaded;
	@DatabaseField
	public Integer width;
	@DatabaseField
	public Integer height;

	@DatabaseField
	public Double duration;
	@DatabaseField
	public Boolean is_2x;
	@DatabaseField
	public Long media_voice_id;
	@DatabaseField(canBeNull = false, foreign = true)
	public Script script;
	@DatabaseField(canBeNull = false, foreign = true)
	public MediaLanguage media_language;
	@DatabaseField
	public Integer verbosity;

	/**
	 * Required and indexed; Meme loads its media through this foreign field.
	 */
	@DatabaseField(canBeNull = false, foreign = true, index = true)
	public Meme meme;

	/**
	 * Store the download id in the db.
	 */
	public void setAndroidDownloadId(long downloadId) {
		// update writes the whole row, not just this column.
		androidDownloadId = downloadId;
		RuntimeExceptionDao dao = getStaticDao(Media.class);
		dao.update(this);
	}

	/**
	 * Only ever stores 1 or 0, never the unknown value, and saves the row straight away.
	 */
	public void setResident(boolean result) {
		if (result) {
			this.downloaded = DOWNLOAD_DOWNLOADED;
		} else {
			this.downloaded = DOWNLOAD_MISSING;
		}
				
		RuntimeExceptionDao dao = getStaticDao(Media.class);
		dao.update(this);	
	}

}
