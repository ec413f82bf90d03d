/*
 * Static helpers that store and read the Galloway walk/run trainer's settings in the user
 * SharedPreferences. The three Galloway exercises are looked up by name and cached. The magic mile
 * time is stored in seconds and converted to metric when read. The run pace is an intensity offset
 * measured from index 32 of the pace lists; the walk pace is a value from -4 to 5 measured from
 * index 4. Saving the magic mile reruns updateTrainingPace, which rebuilds the run offset from the
 * routine race type's pace.
 */
package com.lannorix.jillianmichaels.engine.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.GallowayIntensity;
import com.evsatec.galloway.beans.PaceInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Catalogs User preferences and currently known preference/ settings
 * for the galloway walk run trainer.
 */

public class GallowayPreferences extends UserPreferences {

    /**
     * Filled lazily by the accessors below. A null lookup result is not cached, so a missing
     * exercise is searched again on every call.
     */
    private static Exercise runExercise;
    private static Exercise shuffleExercise;
    private static Exercise walkExercise;

    /**
     * Builds a single search term that matches the "name" column against the given value exactly.
     */
    private static Exercise findFirstExerciseForType(String name){
        List<DBSearchUtils.DBSearchItem> items = new ArrayList<DBSearchUtils.DBSearchItem>();
        items.add(new DBSearchUtils.DBSearchItem("name", name));
        Exercise item = DBSearchUtils.GetFirstObjectForTerms(Exercise.class, items);
        return item;
    }

    public static Exercise gallowayRun(){
        // The check and the assignment are not synchronized, so two threads can both run the
        // lookup. Either result is stored.
        if(runExercise == null){
            runExercise = findFirstExerciseForType("Galloway - Run");
        }

        return runExercise;
    }

    public static Exercise gallowayShuffleWalk(){
        if(shuffleExercise == null){
            shuffleExercise = findFirstExerciseForType("Galloway - Shuffle Walk");
        }

        return shuffleExercise;
    }

    public static Exercise gallowayWalk(){
        if(walkExercise == null){
            walkExercise = findFirstExerciseForType("Galloway - Walk");
        }

        return walkExercise;
    }

    private static final String CURRENT_MAGIC_MILE_KEY = "current_magic_mile";

    /**
     * Returns the stored magic mile time in seconds, converted to per kilometer
     * when the user wants metric units.
     */
    public static int getCurrentMagicMile(){
        // The default is 720 seconds (12 minutes) when nothing is stored. For metric users the
        // stored value is converted by minPerMileToMinKM and rounded to whole seconds.
        int result = 60 * 12; // Default of 12 minutes

        result = UserPreferences.getUserPreferences().getInt(CURRENT_MAGIC_MILE_KEY, result);

        if(UserPreferences.UserWantsMetricUnits()){
            double doubleMile = UtilityMethods.minPerMileToMinKM(result);
            result = (int)Math.round(doubleMile);
        }

        return result;
    }

    public static Exercise restExerciseForCurrentExercise(Exercise exercise){
        Exercise result = null;
        // This compares references, so only the cached instance returned by gallowayWalk matches.
        // A walk rests with a shuffle walk; run, null and everything else rest with a walk.
        if(exercise == gallowayWalk()){
            result = gallowayShuffleWalk();
        }
        else{
            result = gallowayWalk();
        }
        return result;
    }

    // TODO: Restructure this class so that these are non-magic numbers
    public static String runPaceString(){
        int final_index = 0;
        int offset = (int)UserPreferences.UserIntensityOffset();
        // Index 32 is the middle pace and the offset shifts from it. For example, an offset of
        // -3.7 is truncated to -3, which gives index 29.
        final_index = 32 + offset;

        String intensity = "";
        if(UserPreferences.isOutdoorSelected()){
            List<Double> outsidePaces = GallowayIntensity.availableRunPacesForOutside();
            double value = 0.0;
            if(final_index >= 0 && final_index < outsidePaces.size()){
                value = outsidePaces.get(final_index).doubleValue();
            }
            else{ // Fallthrough
                // An out-of-range index falls back to the middle pace at index 32, which assumes
                // the list holds at least 33 entries.
                value = outsidePaces.get(32).doubleValue();
            }

            if(UserPreferences.UserWantsMetricUnits()){
                value = UtilityMethods.minPerMileToMinKM(value);
            }

            final boolean showShortMinuteSeconds = false;
            // Outdoor paces are seconds per mile (per km for metric) and are shown as a time.
            intensity = UtilityMethods.timeDisplayForSeconds(value, showShortMinuteSeconds);
        }
        else {
            List<Double> treadmillIncrements = GallowayIntensity.availableRunPacesForTreadmill();
            double value = 0.0;
            if(final_index >= 0 && final_index < treadmillIncrements.size()){
                value = treadmillIncrements.get(final_index).doubleValue();
            }
            else{ // Fall through
                value = treadmillIncrements.get(32).doubleValue();
            }

            if(UserPreferences.UserWantsMetricUnits()){
                value = UtilityMethods.mphToKMPH(value);
            }

            // Treadmill values are speeds in mph (km/h for metric), formatted with two decimals in
            // the default locale. For example, 6.5 becomes "6.50", or "6,50" in comma locales.
            intensity = String.format(Locale.getDefault(), "%.02f", value);
        }

        return intensity;
    }

    public static void saveCurrentMagicMileInMilesPerSec(int value){
        int cachedValue = value;
        if(UserPreferences.UserWantsMetricUnits()){
            // For metric users the value is converted with milesToKM and rounded up before it is
            // stored.
            cachedValue = (int)Math.ceil(UtilityMethods.milesToKM(cachedValue));
        }
        SharedPreferences prefs = UserPreferences.getUserPreferences();
        prefs.edit().putInt(CURRENT_MAGIC_MILE_KEY, cachedValue).apply();

        // Recomputes the run intensity offset so that it follows the newly saved value.
        updateTrainingPace();
    }



    private static final String WALK_INTENSITY_KEY = "walk_intensity";

    public static void setWalkIntensity(int index){
        // A caller index of 0–9 is stored as -4 to 5; for example, 4 is stored as 0. Nothing is
        // clamped here; walkIntensity clamps on read.
        index -= 4; // zero index this, this isn't normal, its -4 to 5
        SharedPreferences prefs = UserPreferences.getUserPreferences();
        prefs.edit().putInt(WALK_INTENSITY_KEY, index).apply();
    }




    /**
     * Routine pace determination.  Derives the run intensity offset from the
     * pace of the current routine race type.
     */
    public static void updateTrainingPace(){
        // If a race type is set, load its pace and find the matching
        // index among the outdoor run paces.
        final String currentRaceType = UserPreferences.getRoutineRaceType();

        // A null or empty race type leaves the stored intensity offset unchanged.
        if(!TextUtils.isEmpty(currentRaceType)){
            PaceInfoBean bean = new PaceInfoBean(currentRaceType);
            int age = bean.getPace();

            List<Double> baselinePaces = GallowayIntensity.availableRunPacesForOutside();
            if(UserPreferences.UserWantsMetricUnits()){
                // In metric the pace from the bean is converted by milesToKM and truncated to an
                // int before it is compared.
                age = (int)UtilityMethods.milesToKM(age);
            }

            int index = 0;

            // Walks the list from index 0 while each pace is at least the target and stops at the
            // first smaller one, so this relies on paces running from slowest to fastest. For
            // example, with paces 600, 580, 560 and a target of 570, the result is index 1. If the
            // first pace is already smaller, the index stays 0.
            for(int i_it = 0; i_it < baselinePaces.size(); i_it++){
                double paceForIndex = baselinePaces.get(i_it).doubleValue();
                if(paceForIndex >= age){ // Largest index is the winner.
                    index = i_it;
                }
                else{
                    break;
                }
            }

            // store relative to the middle index
            UserPreferences.setUserIntensityOffset(index - 32);
        }
    }

    public static int walkIntensity(){
        synchronized (GallowayPreferences.class){
            SharedPreferences prefs = UserPreferences.getUserPreferences();
            // An unset key yields Integer.MIN_VALUE, which the clamp turns into -4. Stored values
            // above 5 become 5.
            int original_value = prefs.getInt(WALK_INTENSITY_KEY, Integer.MIN_VALUE);

            // Run a much needed bounds check
            original_value = Math.max(-4, original_value);
            original_value = Math.min(5, original_value);

            return original_value;
        }
    }

    public static String walkPaceString(){
        int walk_val = walkIntensity();
        // walkIntensity keeps this index between 0 and 9. An index outside the list falls back to
        // index 0, unlike the run pace, which falls back to 32.
        int final_index = 4 + walk_val;
        String intensity = "";

        if(UserPreferences.isOutdoorSelected()){
            List<Double> outsidePaces = GallowayIntensity.availableWalkPacesForOutside();
            double outVal = 0.0;

            if(final_index >= 0 && final_index < outsidePaces.size()){
                outVal = outsidePaces.get(final_index).doubleValue();
            }
            else{ // Fallthough!
                outVal = outsidePaces.get(0).doubleValue();
            }

            if(UserPreferences.UserWantsMetricUnits()){
                outVal = UtilityMethods.minPerMileToMinKM(outVal);
            }

            boolean showHour = false;
            intensity = UtilityMethods.timeDisplayForSeconds(outVal, showHour);
        }
        else{
            List<Double> treadmillIncrements = GallowayIntensity.availableWalkPacesForTreadmill();
            double value = 0.0;
            if(final_index >= 0 && final_index < treadmillIncrements.size()){
                value = treadmillIncrements.get(final_index).doubleValue();
            }
            else{ // Fall through
                value = treadmillIncrements.get(0).doubleValue();
            }

            if(UserPreferences.UserWantsMetricUnits()){
                value = UtilityMethods.mphToKMPH(value);
            }

            intensity = String.format(Locale.getDefault(), "%.02f", value);
        }

        return intensity;
    }
}
