/*
 * Turns a meme ID string and a MemeObject into a Meme for playback. A single shared instance holds
 * a fixed map from ID strings to MemeTypeKind. generateMeme looks up the kind, then branches on
 * that kind, or on the raw ID, and on the object's runtime class (ExecutionSet, Execution,
 * WorkoutSegment). It draws the meme from a global MemeType pool, a database record matched by a
 * numeric value, or the object's exercise, intensity or segment type. Branches that fully own a
 * kind set memeTypeKind to null, which turns off the final fallback that asks the object itself; a
 * result that is still null is logged and returned.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.MemeType.MemeTypeKind;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MemeGenerator{
    private static final String TAG = "MemeGenerator";
    /**
     * Eagerly created when the class loads, so getInstance always returns this same instance and
     * the map is built once.
     */
    private static MemeGenerator ourInstance = new MemeGenerator();
    /**
     * Keys must match exactly and are case-sensitive, including the spaced and mixed-case ones.
     * Both quick_exercise_intro_media and exercise_intro_media map to Exercise_Introduction, so
     * generateMeme checks memeID again to tell them apart.
     */
    private HashMap<String,MemeTypeKind> memeKindMap;

    /**
     * Private so that only the static field above can build the generator.
     */
    private MemeGenerator() {
        memeKindMap = new HashMap<>();
        memeKindMap.put("personal_pre_media", MemeTypeKind.Personal_Pre);
        memeKindMap.put("personal_post_media", MemeTypeKind.Personal_Post);
        memeKindMap.put("first_time_pre_media", MemeTypeKind.First_Time_Pre);
        memeKindMap.put("intensity_cardio_media", MemeTypeKind.Intensity_Cardio);
        memeKindMap.put("switch_activity_backward", MemeTypeKind.Switch_Activity_backward);
        memeKindMap.put("switch_activity_forward", MemeTypeKind.Switch_Activity_Forward);
        memeKindMap.put("getNavigationTime", MemeTypeKind.Navigation_Duration);
        memeKindMap.put("volume_media", MemeTypeKind.Volume);
        memeKindMap.put("navigation_pre_media", MemeTypeKind.Navigation_Pre);
        memeKindMap.put("transition_exercise_media", MemeTypeKind.Transition_Exercise);
        memeKindMap.put("exercise_transition_still", MemeTypeKind.Intro_Exercise_Execution);
        memeKindMap.put("exercise_description_media", MemeTypeKind.Exercise_Description);
        memeKindMap.put("cadence description", MemeTypeKind.Cadence_Description);
        memeKindMap.put("anticipation_media", MemeTypeKind.Anticipation);
        memeKindMap.put("repetition_media", MemeTypeKind.Counting_General);
        memeKindMap.put("quick_exercise_intro_media", MemeTypeKind.Exercise_Introduction);
        memeKindMap.put("exercise_intro_media", MemeTypeKind.Exercise_Introduction);
        memeKindMap.put("exercise_execution_media", MemeTypeKind.Exercise_Execution);
        memeKindMap.put("execution_pre_media", MemeTypeKind.Execution_Pre);
        memeKindMap.put("rest_interval_media", MemeTypeKind.Rest_Interval);
        memeKindMap.put("hold_media", MemeTypeKind.Hold);
        memeKindMap.put("workout_pre_media", MemeTypeKind.Workout_Pre);
        memeKindMap.put("workout_post_media", MemeTypeKind.Workout_Post);
        memeKindMap.put("workout_overview_media", MemeTypeKind.Workout_Overview);
        memeKindMap.put("set_type_media", MemeTypeKind.Set_Type);
        memeKindMap.put("segment_post_media", MemeTypeKind.Segment_Post);
        memeKindMap.put("segment_pre_media", MemeTypeKind.Segment_Pre);
        memeKindMap.put("duration_media", MemeTypeKind.Duration);
        memeKindMap.put("smart_rest_begin", MemeTypeKind.Smart_Rest_Begin);
        memeKindMap.put("smart_rest_on_pace",MemeTypeKind.Smart_Rest_On_Pace);
        memeKindMap.put("transition_set_media",MemeTypeKind.Transition_Set);
        memeKindMap.put("Execution (Manual Pre)",MemeTypeKind.Execution_Manual_Pre);
    }

    public static MemeGenerator getInstance() {
        return ourInstance;
    }

    @Nullable
    public Meme generateMeme(@NonNull String memeID, @NonNull MemeObject memeObject)
    {
        // An ID missing from the map leaves the kind null. Null matches none of the kind checks,
        // so such IDs reach a meme only through the explicit memeID.equals branches below.
        MemeTypeKind memeTypeKind = null;
        if(memeKindMap.containsKey(memeID))
            memeTypeKind = memeKindMap.get(memeID);
        Meme  meme = null;
        // These kinds ignore the object and draw from the global pool for the kind. The kind is
        // cleared so that an empty or missing pool yields null instead of falling back to the
        // object's own memes.
        if( memeTypeKind == MemeTypeKind.Switch_Activity_backward || memeTypeKind == MemeTypeKind.Switch_Activity_Forward
                || memeTypeKind == MemeTypeKind.Personal_Post  || memeTypeKind == MemeTypeKind.Execution_Manual_Pre
                || memeTypeKind == MemeTypeKind.First_Time_Pre || memeTypeKind == MemeTypeKind.Execution_Pre
                || memeTypeKind == MemeTypeKind.Transition_Exercise || memeTypeKind  == MemeTypeKind.Transition_Set)
        {
            MemeType memeType = MemeType.GetMemeType(memeTypeKind);
            meme = (memeType != null) ? memeType.getRandomMeme() : null;
            memeTypeKind = null;

        }
        else if(memeObject instanceof ExecutionSet) {
            ExecutionSet executionSet = (ExecutionSet) memeObject;
            // The kind is not cleared here, so if the pool gives nothing, the fallback at the end
            // asks the set itself for an Anticipation meme.
            if (memeTypeKind == MemeTypeKind.Anticipation)
            {
                MemeType memeType = MemeType.GetMemeType(memeTypeKind);
                meme = (memeType != null)?memeType.getRandomMeme():null;
            }
            else if(memeTypeKind == MemeTypeKind.Counting_General) {
                // The magnitude is rounded to the nearest whole number before the exact-value
                // lookup. For example, 11.6 becomes 12 and selects the Rep record whose value is
                // 12; with no such record the meme stays null.
                long value = Math.round(executionSet.getMagnitude());
                Rep rep = DBSearchUtils.GetFirstObjectForTerms(Rep.class, Collections.singletonList(new DBSearchUtils.DBSearchItem("value",value)));
                meme = (rep!= null)?rep.getRandomMeme():null;
                memeTypeKind = null;
            }
            else if(memeTypeKind == MemeTypeKind.Duration) {
                MemeObject duration = null;
                // Time-based sets take precedence over distance-based ones. If a set uses neither,
                // duration stays null, the meme is null, and no fallback runs because the kind is
                // cleared.
                if(executionSet.uses_duration()) {
                    duration = Duration.GetDurationForTimeInSeconds(executionSet.totalExerciseTime());
                }
                else if(executionSet.uses_distance()) {
                    duration = Duration.GetLocalizedDurationForDistanceInMeters(executionSet.totalDistanceInMeters());
                }
                meme = (duration!= null)?duration.getRandomMeme():null;
                memeTypeKind = null;
            }
            else if(memeTypeKind == MemeTypeKind.Repetition) {
                long value = Math.round(executionSet.getMagnitude());
                Rep rep = DBSearchUtils.GetFirstObjectForTerms(Rep.class,Collections.singletonList(new DBSearchUtils.DBSearchItem("value",value)));
                meme = (rep!= null)?rep.getRandomMeme():null;
                memeTypeKind = null;
            }
            else if(memeID.equals("hold_media"))
            {
                long value = Math.round(executionSet.getMagnitude());
                Hold hold = DBSearchUtils.GetFirstObjectForTerms(Hold.class,Collections.singletonList(new DBSearchUtils.DBSearchItem("value",value)));
                meme = (hold != null)?hold.getRandomMemeOfType(MemeTypeKind.Hold):null;
                memeTypeKind = null;
            }
            else if(memeTypeKind == MemeTypeKind.Rest_Interval )
            {

                // The rest length is mapped to a RestInterval object, and a null result leaves the
                // meme null.
                MemeObject restInterval = RestInterval.getRestInterval(executionSet.restLength());
                meme = (restInterval != null)?restInterval.getRandomMeme():null;
                memeTypeKind = null;
            }
            else if(memeID.equals("tabata_rest_interval_media"))
            {

                NavigationDuration navigationDuration = DBSearchUtils.GetFirstObjectForTerms(NavigationDuration.class,Collections.singletonList(new DBSearchUtils.DBSearchItem("value",executionSet.tabataRestLength())));
                meme = (navigationDuration != null)?navigationDuration.getRandomMeme():null;
                memeTypeKind = null;
            }

            else if(memeTypeKind == MemeTypeKind.Exercise_Description)
            {
                // Takes the first assigned description meme of the set's chosen exercise. The kind
                // is kept, so a null result falls back to the set's own description memes.
                meme = executionSet.execution.chosenExercise().getFirstAssignedMemeOfType(memeTypeKind);
            }
        }
        else if(memeObject instanceof Execution)
        {

            Execution execution = (Execution)memeObject;
            // The chosen exercise can be null, so the exercise-based branches below check it
            // first.
            Exercise exercise = execution.chosenExercise();
            if(memeTypeKind == MemeTypeKind.Set_Type)
            {
                // Both the exercise and its set type must be present; otherwise the meme is null
                // and, with the kind cleared, no fallback runs.
                meme = (exercise != null && exercise.getSetType() != null)?exercise.getSetType().getRandomMemeOfType(MemeTypeKind.Set_Type):null;
                memeTypeKind = null;
            }
            else if(memeTypeKind == MemeTypeKind.Exercise_Introduction)
            {
                // With no exercise the kind is kept, so the fallback asks the execution itself for
                // an Exercise_Introduction meme.
                if(exercise != null)
                {
                    if(memeID.equals("quick_exercise_intro_media"))
                    {
                        // The quick ID prefers the dedicated quick-intro kind and uses the general
                        // introduction only when the exercise has no quick one.
                        meme = exercise.getRandomMemeOfType(MemeTypeKind.Quick_Exercise_Introduction);
                        if(meme == null)
                            meme = exercise.getRandomMemeOfType(MemeTypeKind.Exercise_Introduction);
                    }
                    else
                        meme = exercise.getRandomMemeOfType(memeTypeKind);
                    memeTypeKind = null;

                }
            }
            else if( memeTypeKind == MemeTypeKind.Exercise_Execution)
            {
                if(exercise != null)
                    meme = exercise.getRandomMemeOfType(memeTypeKind);
            }
            else if(memeTypeKind == MemeTypeKind.Exercise_Description)
            {
                if(exercise != null) {
                    meme = exercise.getRandomMemeOfType(memeTypeKind);
                }

            }
            else if(memeID.equals("exercise_visual_media"))
            {
                if(exercise != null) {

                    // Picks the first description meme that has at least one visual media item.
                    for (Meme exDescriptionMeme: exercise.getAllMemesOfType(MemeTypeKind.Exercise_Description))
                    {
                        List<Media> mediaList = exDescriptionMeme.getVisualMedia();
                        if(mediaList != null && mediaList.size() > 0)
                        {
                            meme = exDescriptionMeme;
                            break;
                        }
                    }
                   // An execution meme with visual media takes precedence over a description meme
                   for (Meme exExecutionMeme: exercise.getAllMemesOfType(MemeTypeKind.Exercise_Execution))
                   {
                       List<Media> mediaList = exExecutionMeme.getVisualMedia();
                       if(mediaList != null && mediaList.size() > 0)
                       {
                           meme = exExecutionMeme;
                           break;
                       }
                   }
                }
            }
            else if(memeTypeKind == MemeTypeKind.Volume)
            {
                // The number of sets remaining selects the Volume record whose value equals it,
                // for example 3 sets left selects value 3.
                int value = execution.setsRemaining();
                Volume volume = DBSearchUtils.GetFirstObjectForTerms(Volume.class,Collections.singletonList(new DBSearchUtils.DBSearchItem("value",value)));
                if(volume != null)
                    meme = volume.getRandomMeme();

            }
            else if(memeTypeKind == MemeTypeKind.Navigation_Duration)
            {
                // The execution's navigation time is the exact value searched in the
                // NavigationDuration table.
                final long navTime = execution.navigation_time();
                NavigationDuration navigationDuration = DBSearchUtils.GetFirstObjectForTerms(NavigationDuration.class,Collections.singletonList(new DBSearchUtils.DBSearchItem("value",navTime)));
                meme = (navigationDuration != null)?navigationDuration.getRandomMeme():null;
                memeTypeKind = null;
            }
            else if(memeID.equals("exercise_intro_override_cardio_media"))
            {
                meme = execution.chosenIntensity().getRandomMemeOfType(MemeTypeKind.Exercise_Introduction);
            }
            else if(memeTypeKind == MemeTypeKind.Intensity_Cardio)
            {
                // Cardio intensity memes come from the chosen intensity. The kind is kept, so a
                // null result falls back to the execution's own memes of this kind.
                meme = execution.chosenIntensity().getRandomMemeOfType(memeTypeKind);
            }
            else if (memeTypeKind == MemeTypeKind.Intro_Exercise_Execution)
            {
                // The intro meme is used only if it has image media. Otherwise an
                // Exercise_Execution meme from the same execution replaces it, and that
                // replacement is not checked for images.
                meme = execution.getRandomMemeOfType(memeTypeKind);
                if(meme == null || meme.getImageMedia().size() <= 0)
                {
                    meme = execution.getRandomMemeOfType(MemeTypeKind.Exercise_Execution);
                }
            }
        }
        else if (memeObject instanceof WorkoutSegment)
        {
            WorkoutSegment workoutSegment = (WorkoutSegment)memeObject;
            if(memeTypeKind == MemeTypeKind.Segment_Pre)
            {
                // Segment pre-roll memes come from the segment's type, using the first assigned
                // one; the kind is kept, so the segment itself is the fallback.
                meme = workoutSegment.segment_type.getFirstAssignedMemeOfType(memeTypeKind);
            }

        }

        // Shared fallback for every branch that left the kind set, including known kinds that no
        // branch matched for this object class. Such kinds go straight to the object's own random
        // meme of that kind.
        if(meme == null && memeTypeKind != null)
            meme = memeObject.getRandomMemeOfType(memeTypeKind);
        if(meme == null)
            Log.w(TAG, "Error creating meme of type: " + memeID + "\nFor Object :" + memeObject);
        return meme;
    }

}
