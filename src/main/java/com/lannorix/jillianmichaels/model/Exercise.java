/*
 * Exercise row from the exercise table that loads its related rows lazily and caches lists derived
 * from them. Most getters check whether an ORMLite-managed field is still null or empty, call
 * refresh(this) on the shared Exercise DAO to reload it, then copy the lazy foreign collection
 * into a private list that later calls reuse. Meme lookups inherited from MemeObject supply the
 * description, execution and coaching memes. Thumbnails, audio durations and the set of
 * non-resident audio are derived from those memes. The usability check combines user preference
 * lists with an availability map keyed by this exercise's id.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "exercise")
public class Exercise extends MemeObject {
    private static final String TAG = "Exercise";

    @DatabaseField
    public boolean compound;
    @DatabaseField
    public boolean alternating;
    @DatabaseField
    public boolean unilateral;
    /**
     * Foreign fields without foreignAutoRefresh hold only the referenced id after a query until
     * they are refreshed, which is why several getters below call the DAO refresh when they find a
     * reference null.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    public Equipment equipment;

    @DatabaseField
    String name;

    @DatabaseField(canBeNull = false, foreign = true)
    private ExerciseCategory exercise_category;

    /**
     * foreignAutoRefresh makes ORMLite load the full Cadence row whenever this exercise is
     * queried, unlike the other foreign fields.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    Cadence cadence;

    @DatabaseField(canBeNull = false, foreign = true)
    IntensityStyle intensity_style;

    @DatabaseField(canBeNull = false, foreign = true)
    ExperienceLevel experience_level;

    @ForeignCollectionField
    ForeignCollection<WorkoutActivity> primary_activities;

    /**
     * Ordered by the intensity's value column; getIntensities copies it once into
     * _cachedIntensities.
     */
    @ForeignCollectionField(foreignFieldName = "exercise", orderColumnName = "value")
    private ForeignCollection<Intensity> intensities;

    /**
     * Ordered by the encouragement's intensity column, so position n-1 in the cached copy is what
     * getEncouragementForIntensity returns for intensity n.
     */
    @ForeignCollectionField(foreignFieldName = "exercise", orderColumnName = "intensity")
    private ForeignCollection<Encouragement> encouragements;

    /**
     * Joined through the exercise_id column that ExercisePoolItem declares for its exercise field.
     */
    @ForeignCollectionField(columnName = "exercise_id")
    ForeignCollection<ExercisePoolItem> exercise_pool_item;

    /**
     * Both caches are filled on the first complete copy of their foreign collection and are not
     * reset afterwards. The only exception is the IndexOutOfBoundsException path, which sets them
     * back to null so the next call rebuilds them.
     */
    private List<Intensity> _cachedIntensities;
    private List<Encouragement> _cachedEncouragements;

    /**
     * Tallest thumbnail found by getThumbnailMedia. It stays null, and is searched for again on
     * each call, while no execution meme is assigned.
     */
    private Media _thumbnailMedia;

    /**
     * Not a database column, so it starts as false on each loaded object until setYogaExercise is
     * called; getBlacklistedMemeTypeIDs reads it.
     */
    private boolean isYogaExercise = false;

    /**
     * Collects every non-resident audio media from the given memes. A null or empty list and null
     * memes are skipped, giving an empty set, and the set keeps one copy of media that compare
     * equal.
     */
    private Set<Media> getMissingMediasFromMemeList(List<Meme> memeList) {
        Set<Media> missingMedia = new HashSet<Media>();
        if(memeList != null && memeList.size() > 0) {
            for(Meme meme : memeList) {
                if(meme != null) {
                    List<Media> audioList = meme.getAllAudioMedia();
                    if(audioList != null && audioList.size() > 0) {
                        Iterator<Media> audioIterator = audioList.iterator();
                        while(audioIterator.hasNext()) {
                            Media m = audioIterator.next();
                            if(!m.isResident()) {
                                missingMedia.add(m);
                            }
                        }
                    }
                }
            }
        }
        return missingMedia;
    }

    /**
     * Returns the duration of one random audio media from a freshly generated description meme, or
     * 0 when there is no meme or no audio. Because the media is picked at random, repeated calls
     * can return different values.
     */
    public double descriptionTime() {
        double duration = 0;
        Meme descriptionMeme = MemeGenerator.getInstance().generateMeme("exercise_description_media", this);
        if(descriptionMeme != null) {
            Media d = descriptionMeme.getRandomAudioMedia();
            if(d != null) duration = d.duration;
        }
        return duration;
    }

    public Meme exerciseDescriptionMeme() {
        return getRandomMemeOfType(MemeType.MemeTypeKind.Exercise_Description);
    }

    public Meme exerciseExecutionMeme() {
        Meme m = getRandomMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);
        if(m == null){
            String.format("No execution Meme for exercise: %s", this.name);
        }
        return m;
    }

    /**
     * Any failure along the chain, such as a null execution meme or an empty thumbnail list, is
     * swallowed and yields null. Unlike getThumbnailMedia, it takes a random meme and its first
     * thumbnail rather than the tallest one.
     */
    Media exerciseThumb() {
        try {
            return exerciseExecutionMeme().getThumbnailMedia().get(0);
        } catch(Exception e) {
            // ignore
        }
        return null;
    }

    public List<Meme> getAllCoachingMemes() {
        return getAllMemesOfType(MemeType.MemeTypeKind.Coaching);
    }

    /**
     * The yoga flag must be set before this runs. 23001 is left out of the list only while
     * isYogaExercise is true; the other three ids are always included.
     */
    @Override
    protected List<Integer> getBlacklistedMemeTypeIDs() {
        List<Integer> blacklisted = new ArrayList<>();
        blacklisted.add(1000);
        blacklisted.add(3000);
        blacklisted.add(23002);

        // Meme type 23001 is only allowed for yoga exercises
        if(!isYogaExercise) {
            blacklisted.add(23001);
        }
        return blacklisted;
    }

    public Set<Media> getCoachingMissingMedias() {
        Set<Media> cMedia = new HashSet<Media>();
        cMedia.addAll(getMissingMediasFromMemeList(getAllCoachingMemes()));
        return cMedia;
    }

    /**
     * Intensity is 1-based: intensity n maps to index n-1 of the cached encouragement list, so 3
     * with five cached entries returns the third. A value of 0, a negative value or a value beyond
     * the list size returns null.
     */
    public Encouragement getEncouragementForIntensity(int passedIntensity) {
        if(_cachedEncouragements == null ) {
            // A null or empty collection is taken to mean the row was not loaded yet, so the
            // exercise is reloaded from the DAO.
            if(encouragements == null || encouragements.size() <= 0){
                ActiveRecordParentObject.getStaticDao(Exercise.class).refresh(this);
            }
            // Still null after the refresh: nothing is cached, so the next call refreshes again.
            if(encouragements == null) {
                return null;  // This exercise does NOT have any encouragements
            }
            List<Encouragement> tempList = new ArrayList<Encouragement>(encouragements.size()+1);
            try {
                // toArray plus an instanceof filter copies only Encouragement entries into the new
                // list.
                Object[] array = encouragements.toArray();
                for (Object anArray : array) {
                    if (anArray instanceof Encouragement) {
                        Encouragement en = (Encouragement) anArray;
                        tempList.add(en);
                    }
                }
                _cachedEncouragements = tempList;
            } catch (IndexOutOfBoundsException iobe) {
                Log.w(TAG, "Not enough encouragements.  Hope I got one at least.");
                _cachedEncouragements = null;
                if( tempList.size() > 0 && passedIntensity > 0 ) {
                    return tempList.get(passedIntensity-1);
                }
                return null;
            }
        }
        if( passedIntensity > 0 && passedIntensity <= _cachedEncouragements.size() ) {
            return _cachedEncouragements.get(passedIntensity-1);
        }

        return null;
    }

    /**
     * Reloads this exercise when the category reference is still null, then returns whatever the
     * refresh populated.
     */
    public ExerciseCategory getExercise_category() {
        if(exercise_category == null) {
            ActiveRecordParentObject.getStaticDao(Exercise.class).refresh(this);
        }
        return exercise_category;
    }

    /**
     * Returns the intensities in value order, cached after the first complete copy, or an empty
     * list when the collection is still null after a refresh. If the copy fails part way, the
     * partial list is returned without caching. If nothing was copied, the result is null.
     */
    public List<Intensity> getIntensities() {
        if(_cachedIntensities == null) {
            if(intensities == null){
                ActiveRecordParentObject.getStaticDao(Exercise.class).refresh(this);
            }
            if(intensities == null) return Collections.emptyList();
            List<Intensity> tempList = new ArrayList<Intensity>(intensities.size()+1);
            try {
                Object[] array = intensities.toArray();
                for (Object anArray : array) {
                    if (anArray instanceof Intensity) {
                        Intensity in = (Intensity) anArray;
                        tempList.add(in);
                    }
                }
                _cachedIntensities = tempList;
            } catch (IndexOutOfBoundsException iobe) {
                Log.w(TAG, "Not enough inensities.  Hope I got one at least.");
                _cachedIntensities = null;
                if( tempList.size() > 0 ) {
                    return tempList;
                }
            }
        }
        return _cachedIntensities;
    }

    /**
     * Prefers the first assigned intro-execution meme and falls back to a random execution meme,
     * so the result is null only when both lookups find none.
     */
    public Meme getIntroExerciseExecutionMeme() {
        Meme theMeme = getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Intro_Exercise_Execution);
        if(theMeme == null) theMeme = exerciseExecutionMeme();
        return theMeme;
    }


    public String getName() {
        return name;
    }

    /**
     * Always null for an exercise.
     */
    public SetType getSetType() {
        return null;
    }

    /**
     * One-element id list handed to the MemeObject base class.
     */
    @Override
    protected List<Integer> getSingleMediaDownloadMemeTypeIDs() {
        List<Integer> singleMediaTypeIDs = new ArrayList<>();
        singleMediaTypeIDs.add(6000);
        return singleMediaTypeIDs;
    }

    /**
     * Gives the base class one callback whose list is this exercise's intensities, loaded through
     * getIntensities.
     */
    @Override
    protected MemeObject.ObjectsToSpider[] getSpiderObjectCalls() {
        return new MemeObject.ObjectsToSpider[] {
                new MemeObject.ObjectsToSpider()
                    {
                        @Override
                        public List spiders()
                        {
                            return getIntensities();
                        }
                    }
        };
    }

    /**
     * Picks the thumbnail with the greatest height among those of the first assigned execution
     * meme; heights 120, 240 and 180 give 240. Only a strictly taller media replaces the current
     * pick, so ties keep the earlier one and a null height neither replaces nor is replaced. With
     * no thumbnails, the meme's unavailable thumbnail is used. The choice is cached.
     */
    public Media getThumbnailMedia() {
        if( _thumbnailMedia == null ) {
            Meme exerciseExecutionMeme = getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);
            if( exerciseExecutionMeme != null ) {
                List<Media> thumbnailMediaList = exerciseExecutionMeme.getThumbnailMedia();
                if( thumbnailMediaList != null && thumbnailMediaList.size() > 0 ) {
                    for(int i = 0; i < thumbnailMediaList.size(); i++) {
                        Media m = thumbnailMediaList.get(i);
                        // Each thumbnail is refreshed so its height column is loaded before the
                        // comparison.
                        ActiveRecordParentObject.getStaticDao(Media.class).refresh(m);
                        if( m != null ) {
                            if( _thumbnailMedia == null ) {
                                _thumbnailMedia = m;
                            } else if( m.height != null && _thumbnailMedia.height != null && _thumbnailMedia.height < m.height ) {
                                _thumbnailMedia = m;
                            }
                        }
                    }
                } else {
                    _thumbnailMedia = exerciseExecutionMeme.getUnavailableThumbnail();
                }
            }
        }
        return _thumbnailMedia;
    }

    /**
     * The refresh loads equipment, but the answer comes only from the preferences map keyed by
     * this exercise's id. An id missing from the map counts as not available.
     */
    public boolean hasRequiredEquipment() {
        if(this.equipment == null) {
            ActiveRecordParentObject.getStaticDao(Exercise.class).refresh(this);
        }

        Boolean hasExercise = UserPreferences.getHashOfAvailableExercises().get(this.id);
        return hasExercise != null ? hasExercise : false;

    }

    public boolean isBanned() {
        List<Exercise> bannedExercises = UserPreferences.banned_exercises();
        return bannedExercises != null && bannedExercises.contains(this);
    }

    /*
    Checks the application's list of GPS enabled exercise IDs, or BuildConfig.HAS_ALL_GPS_ENABLED_EXERCISES
     */
    public boolean isGPSEnabledExercise() {
        int[] gpsEnabledExerciseIds = ((UltraliteFootApplication) DBObject.sContext.getApplicationContext()).getGpsEnabledExerciseIds();
        boolean isGpsEnabledExercise = false;
        // The loop stops at the first id equal to this exercise's id. When
        // HAS_ALL_GPS_ENABLED_EXERCISES is true, the first iteration already returns true. The
        // flag is read only inside the loop, so an empty id array yields false.
        for(int currId : gpsEnabledExerciseIds) {
            isGpsEnabledExercise = this.id == currId ? true : false;
            isGpsEnabledExercise = BuildConfig.HAS_ALL_GPS_ENABLED_EXERCISES == true ? true : isGpsEnabledExercise;
            if(isGpsEnabledExercise) {
                break;
            }
        }
        return isGpsEnabledExercise;
    }

    public boolean isInvisible() {
        // True only when the preference list exists and contains this exercise; isBanned uses the
        // same test with the ban list.
        List<Exercise> invisibleExercises = UserPreferences.invisibleExercises();
        return invisibleExercises != null && invisibleExercises.contains(this);
    }

    /**
     * Reads the category field directly rather than through getExercise_category, so the category
     * and its exercise_mode must already be loaded.
     */
    boolean isResistance() {
        return exercise_category.exercise_mode.isResistance();
    }

    /**
     * Checks run in order: invisible, missing equipment, banned. The first failure returns false,
     * so the checks after it are skipped.
     */
    public boolean isUsableExercise() {
        if(isInvisible()) {
            String.format("Exercise: %s is on the invisible list. Disregarding.", this.name);
            return false;
        } else if(!hasRequiredEquipment()) {
            if(equipment != null) {
                String.format("Exercise: %s uses unavailable equipment: %s", this.name, this.equipment.name);
            }
            return false;
        } else if(isBanned()) {
            String.format("Exercise: %s is on the ban list. Disregarding", this.name);
            return false;
        }
        return true;
    }


    public boolean isYoga() {
        return isYogaExercise;
    }

    public void setYogaExercise(boolean isYoga)
    {
        this.isYogaExercise = isYoga;
    }

    /**
     * Always returns false; the preference read does not affect the result.
     */
    @Deprecated
    boolean userWantsExerciseDescription() {
        UserPreferences.short_desc_after();
        return false;
    }
}
