/*
 * An encouragement record with an intensity, always linked to one exercise. It reads its
 * Encouragement-kind memes, picks a random one, and collects the audio media of those memes that
 * are not resident.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "encouragement")
public class Encouragement extends MemeObject {
	@DatabaseField
	public Integer intensity;

	/**
	 * canBeNull = false means every stored row must reference an exercise.
	 */
	@DatabaseField(foreign = true, canBeNull = false)
	public Exercise exercise;

	private Set<Media> getMissingMediasFromMemeList(List<Meme> memeList) {
		Set<Media> missing = new HashSet<Media>();

		// Null memes and null or empty media lists are skipped. Using a Set means a media shared
		// by several memes appears once, as judged by Media's equals and hashCode.
		if (memeList != null && memeList.size() > 0) {
			for (Meme meme : memeList) {
				if (meme == null) {
					continue;
				}
				List<Media> medias = meme.getAllAudioMedia();
				if (medias != null && medias.size() > 0) {
					for (Media media : medias) {
						if (!media.isResident()) {
							missing.add(media);
						}
					}
				}
			}
		}
		return missing;
	}

	public List<Meme> getAllEncouragementMemes() {
		return getAllMemesOfType(MemeType.MemeTypeKind.Encouragement);
	}

	public Set<Media> getMissingMedias() {
		// The helper's result is copied into a new set, so the caller gets its own set.
		Set<Media> missing = new HashSet<Media>();

		List<Meme> memeList = getAllEncouragementMemes();
		missing.addAll(getMissingMediasFromMemeList(memeList));

		return missing;
	}

	/**
	 * Returns a random encouragement meme
	 */
	public Meme getRandomEncouragementMeme() {
		return getRandomMemeOfType(MemeType.MemeTypeKind.Encouragement);
	}

}
