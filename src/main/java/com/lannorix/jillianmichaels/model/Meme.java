/*
 * Stores a meme (name, status, trainer, type) and picks out its media. Media rows load eagerly
 * into _media and are copied into _cachedMedia, which is then filtered to the voice id of the
 * application's current trainer. Most getters build on getMedia (all media for that voice) or
 * getAvailableMedia (those also resident on the device), then narrow by file type or image size.
 * Because the filtered list replaces the cache, each later call filters an already-filtered list,
 * and only an empty cache reloads from _media. Residence checks may refresh rows, read the disk
 * and persist downloaded flags.
 */
package com.lannorix.jillianmichaels.model;

import android.content.Context;
import android.util.Log;

import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Media is any non-text file instance. It's indexed by type @file_type
 * 
 * The File object for a media file is assigned as follows.
 * <object.id>.<object.file_type>
 *
 */
@DatabaseTable(tableName = "meme")
public class Meme extends ActiveRecordObject {

	public static final String NAME_FIELD = "name";
	public static final String STATUS_FIELD = "status";
	public static final String MEME_TYPE_FIELD = "meme_type";

	/**
	 * One shared generator, used by getRandomAudioMedia.
	 */
	private static final Random rand = new Random();

	// Instance variables
	@DatabaseField
	public String name;
	
	@DatabaseField
	public String status;


	@DatabaseField (canBeNull = false, foreign = true)
	public Trainer trainer;

	@ForeignCollectionField
	public ForeignCollection<AssignedMeme> assignments;

	@ForeignCollectionField
	public ForeignCollection<Script> scripts;

	@DatabaseField(foreign = true, index = true)
	public MemeType meme_type;

	/**
	 * Loaded eagerly and linked through Media.meme; it is only read after being copied into
	 * _cachedMedia.
	 */
	@ForeignCollectionField(eager = true, foreignFieldName = "meme")
	private ForeignCollection<Media> _media;
		
	/**
	 * Holds media already filtered by voice id; an empty or null list forces a reload from _media.
	 */
	private List<Media> _cachedMedia;
	
	public static List<Meme> GetMemesOfType(MemeType.MemeTypeKind kind) {
		// A kind with no MemeType row gives an empty list rather than null.
		MemeType type = MemeType.GetMemeType(kind);
		
		if (null == type) {
			return new ArrayList<Meme>();
		} else {
			return type.getMemes();
		}
		
	}
	
	
	/**
	 * Simply return a list with the media that matches voiceId.
	 * Returns an empty list if voiceId isn't positive.
	 */
	private List<Media> filterMediaForVoiceId(int voiceId, List<Media> allMedia) {
		List<Media> mVoiceMedia = new ArrayList<Media>();
		
		// A voice id of 0 or below gives an empty list, so every media getter returns nothing
		// until a trainer voice is set.
		boolean haveVoiceId = (voiceId > 0);
		
		if (haveVoiceId && (null != allMedia)) {
			for (Media mediaItem : allMedia) {
				
				if (mediaItem.media_voice_id == null) {
					// Fills in an unloaded voice id; items whose id is still null after the
					// refresh are dropped.
					getStaticDao(Media.class).refresh(mediaItem);
				}
				
				// media_voice_id is a Long and is unboxed to compare numbers, so 7L matches a
				// voiceId of 7.
				if ((null != mediaItem.media_voice_id)
						&& (mediaItem.media_voice_id == voiceId)) {
					
					mVoiceMedia.add(mediaItem);
				}
			}
		}
		
		return mVoiceMedia;
	}

	public List<Media> geAllImageMedia() {
		return getAllMediaOfType(Media.IMG_TYPE);
	}

	public List<Media> getAllAudioMedia() {
		return getAllMediaOfType(Media.AUDIO_TYPE);
	}

	public List<Media> getAllMediaOfType(String type) {
		// Works on a copy so removals leave the cache intact; types match case-insensitively, so
		// "MP4" counts as video.
		List<Media> videoMedia = new ArrayList<Media>(getMedia());
		for (Iterator<Media> iterator = videoMedia.iterator(); iterator
				.hasNext();) {
			Media mediaItem = iterator.next();
			if (!mediaItem.file_type.equalsIgnoreCase(type)) {
				// Remove the current element from the iterator and the list.
				iterator.remove();
			}
		}
		return videoMedia;
	}

	/**
	 * These aren't residence. Thereby missing.
	 */
	public Set<Media> getAllMissingMedia() {
		// A HashSet, so order is lost. Each isResident call may refresh the row, check the disk
		// and persist its flag.
		Set<Media> canditates = new HashSet<Media>(getMedia());
		
		for(Iterator<Media> iter = canditates.iterator(); iter.hasNext(); ) {
			Media mediaItem = iter.next();
			if (mediaItem.isResident()) {
				iter.remove();
			}
		}
		
		return canditates;
	}
	
	public List<Media> getAllVideoMedia() {
		return getAllMediaOfType(Media.VIDEO_TYPE);
	}

	public Context getApplicationContext() {
		return sContext.getApplicationContext();
	}
	
	public List<Media> getAvailableAudioMedia() {
		return getAvailableMediaOfType(Media.AUDIO_TYPE);
	}
	
	/**
	 * Returns the media for the trainer's voice
	 * that is resident on the device.
	 */
	public List<Media> getAvailableMedia() {
		
		// Same load and reload rule as getMedia.
		if ((_cachedMedia == null) || (_cachedMedia.size() == 0)) {
			if (_media == null) {
				RuntimeExceptionDao memDao = getStaticDao(Meme.class);
				memDao.refresh(this);
			}
			
			if (_media != null) {
				_cachedMedia = new ArrayList<Media>(_media);
				
			} else {
				_cachedMedia = new ArrayList<Media>();
			}
			
		}
		
		UltraliteFootApplication app = (UltraliteFootApplication)sContext.getApplicationContext();	
		int mVoiceId = app.getTrainerMediaVoiceId();
		// The filtered list replaces the cache.
		_cachedMedia = filterMediaForVoiceId(mVoiceId, _cachedMedia);
		
		List<Media> availableMedia = new ArrayList<Media>(_cachedMedia.size());
		
		for (Media mediaObject : _cachedMedia) {

			// May hit the database and the file system once per item.
			if (mediaObject.isResident()) {
				availableMedia.add(mediaObject);

			}
		}
		
		return availableMedia;
	}
	

	public List<Media> getAvailableMediaOfType(String mediaType) {
		// A copy, so type filtering never shrinks the cache.
		List<Media> videoMedia = new ArrayList<Media>(getAvailableMedia());
		for (Iterator<Media> iterator = videoMedia.iterator(); iterator
				.hasNext();) {
			Media mediaItem = iterator.next();
			if (!mediaItem.file_type.equalsIgnoreCase(mediaType)) {
				// Remove the current element from the iterator and the list.
				iterator.remove();
			}
		}
		return videoMedia;
	}

	public List<Media> getAvailableVideoMedia() {
		List<Media> mediaVideos = getAvailableMediaOfType(Media.VIDEO_TYPE);
		// Only logs when nothing is found; callers still get the empty list.
		if ((mediaVideos == null) || (mediaVideos.size() == 0)) {
			Log.e("screwed", "You screwed it!");
		}
		return mediaVideos;
	}
	
	/**
	 * Returns any available images.
	 */
	public List<Media> getImageMedia() {
		return getAvailableMediaOfType(Media.IMG_TYPE);
	}
	
	/**
	 * Returns all media for the trainer's voice,
	 * caching the loaded list.
	 */
	public List<Media> getMedia() {

		// Reloads from _media only when the cache is null or empty, refreshing this meme first if
		// the collection was never loaded.
		if ((_cachedMedia == null) || (_cachedMedia.size() == 0)) {
			if (_media == null) {
				RuntimeExceptionDao memDao = getStaticDao(Meme.class);
				memDao.refresh(this);
			}
			
			if (_media != null) {
				_cachedMedia = new ArrayList<Media>(_media);
				
			} else {
				_cachedMedia = new ArrayList<Media>();
			}
		}
		
		UltraliteFootApplication app = (UltraliteFootApplication)sContext.getApplicationContext();	
		int mVoiceId = app.getTrainerMediaVoiceId();

		// Overwrites the cache, so the value returned is the cache itself, not a copy.
		_cachedMedia = filterMediaForVoiceId(mVoiceId, _cachedMedia);

		return _cachedMedia;
	}


	public List<Media> getNonThumbnailImages() {
		List<Media> allMedia = getImageMedia();
		ArrayList<Media> focusImgs = new ArrayList<Media>(allMedia.size());
		for (Media item : allMedia) {
			
			// Loads dimensions that are not yet filled in; images still lacking either one are
			// left out.
			if ( (item.height == null) || (item.width == null)) {
				getStaticDao(Media.class).refresh(item);
			}
			
			// An image counts as large when its height is over 600 or its width over 400. For
			// example, 1280x720 is kept and 300x500 is not.
			if ( (null != item.height) && (null != item.width)
					&& (		(item.height > 600)
							|| (item.width > 400)
							)
					) {
				
				focusImgs.add(item);
			}
		}
		
		// When no image is large enough, every available image is returned instead.
		if (focusImgs.size() <= 0) {
			focusImgs.addAll(allMedia);
		}
		
		return focusImgs;
	}

	public Set<Media> getOneMissingMedia() {
		Set<Media> missingMedia = getAllMissingMedia();
		Set<Media> result = new HashSet<Media>(1);
		
		if ((missingMedia != null) && (missingMedia.size() > 0)) {
			// Takes whichever element the HashSet gives first; which one is unspecified.
			result.add(missingMedia.iterator().next());
		}
		
		return result;
	}
	
	public Media getRandomAudioMedia() {
		Media randomOne = null;
		
		List<Media> mediaOptions = getAvailableAudioMedia();
		if (mediaOptions != null && mediaOptions.size() > 0) {
			// nextInt can be negative, so the remainder lies between -(size-1) and size-1 and abs
			// brings it into range. For example, -7 % 3 = -1 gives index 1.
			randomOne = mediaOptions.get(Math.abs(rand.nextInt() % mediaOptions.size()));
		}
		
		return randomOne;
	}
	
	public List<Media> getThumbnailMedia() {
		List<Media> allMedia = getImageMedia();
		
		for (Iterator<Media> iterator = allMedia.iterator(); iterator
				.hasNext();) {
			Media mediaItem = iterator.next();
				
				if ( (mediaItem.height == null) || (mediaItem.width == null)) {
					getStaticDao(Media.class).refresh(mediaItem);
				}
				
				// Drops images over the thumbnail limits and keeps those with unknown dimensions.
				// For example, 720x360 stays and 1280x720 is removed.
				if ( (null != mediaItem.height) && (null != mediaItem.width)
						&& (		(mediaItem.height > Media.kThumbnailHeight)
								|| (mediaItem.width > Media.kThumbnailWidth)
								)
						) {
					
					iterator.remove();
				}
			}
		
		// With no thumbnail-sized images, all available images are returned.
		if (allMedia.size() <= 0) {
			allMedia = getAvailableMediaOfType(Media.IMG_TYPE);
		}
		
		return allMedia;
	}
	
	public Media getUnavailableThumbnail() {
		Media result = null;
		// Draws from every image for the current voice, resident or not, and returns the first
		// that fits the thumbnail limits, or null.
		List<Media> allImages = getAllMediaOfType(Media.IMG_TYPE);
		
		for (Iterator<Media> iterator = allImages.iterator(); iterator
				.hasNext();) {

			Media mediaItem = iterator.next();
				
			if ( (mediaItem.height == null) || (mediaItem.width == null)) {
				getStaticDao(Media.class).refresh(mediaItem);
			}
			
			if ( (null != mediaItem.height) && (null != mediaItem.width)
					&& (		(mediaItem.height > Media.kThumbnailHeight)
							|| (mediaItem.width > Media.kThumbnailWidth)
							)
					) {
				
				iterator.remove();
			}
		}
		
		if (allImages.size() > 0) {
			result = allImages.get(0);
		}
		
		return result;	
	}
	

	/**
	 * Returns a list of all the available visual resources
	 * from this Meme object in no particular order.
	 */
	public List<Media> getVisualMedia() {
		List<Media> mediaItems = new ArrayList<Media>();
		// Images first, then videos; fetching the videos logs an error when there are none.
		mediaItems.addAll(getImageMedia());
		mediaItems.addAll(getAvailableVideoMedia());
		return mediaItems;
	}
	
	/**
	 * Whether only images are available.
	 */
	@Deprecated
	public boolean hasImageOnly() {
		// True only when there is no resident audio or video and at least one resident image.
		boolean result = getAvailableAudioMedia().size() == 0;
		result = result && getAvailableVideoMedia().size() == 0;
		result = result && getImageMedia().size() > 0;
		
		return result;
	}
}
