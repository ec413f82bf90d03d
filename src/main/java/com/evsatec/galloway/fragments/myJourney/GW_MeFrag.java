/*
 * Builds the ordered list of cards for the journey screen from one JSON profile response. The
 * cards are the profile header, the workout stats, the workout history, the pace history, the
 * achievements and the weight graph. Each card gets its section as a string, or null when that
 * section is missing or empty, so it can show its own empty state. A string that cannot be parsed,
 * or an empty top-level object, yields no cards.
 */
package com.evsatec.galloway.fragments.myJourney;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyJourneyFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.UploadProfilePicFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WeightGraphCardFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutHistoryCardFragment;
import com.evsatec.galloway.fragments.YourAchievementsCardFrag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GW_MeFrag extends MyJourneyFragment {
    @Override
    protected void addUploadProfileFragment(JSONObject photosObject, List<CardBaseFragment> list) {
        // A missing photos section becomes an empty object, so optString gives an empty string and
        // getProfilePicURL still gets an object.
        if (photosObject == null) {
            photosObject = new JSONObject();
        }
        UserPreferences.setProfilePic(photosObject.optString("profile_photo"));
        // The cast holds because getInstance is asked to build a GW_MyJourneyUserInfo.
        GW_MyJourneyUserInfo frag = (GW_MyJourneyUserInfo) UploadProfilePicFragment.getInstance(getProfilePicURL(photosObject), GW_MyJourneyUserInfo.class);
        list.add(frag);
    }

    @Override
    protected List<CardBaseFragment> getAllCardsToInflate(String jsonStr) {
        List<CardBaseFragment> cardBaseFragmentList = new ArrayList<>();

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject data = new JSONObject(jsonStr);
                if (data.length() > 0) {
                    addUploadProfileFragment(data.optJSONObject("photos"), cardBaseFragmentList);
                    JSONObject workoutStatsObject = data.optJSONObject("workout_stats");
                    cardBaseFragmentList.add(GW_WorkoutCaloriesCardFrag.getInstance(
                            getWorkoutCount(workoutStatsObject),
                            getCalorieCount(workoutStatsObject),
                            getMilesCount(workoutStatsObject),
                            getVerticalDistanceCount(workoutStatsObject)));
                    cardBaseFragmentList.add(new WorkoutHistoryCardFragment());
                    JSONArray avgPaceHistoryObject = data.optJSONArray("avg_pace_history");
                    // An empty array such as [] is passed as null, the same as a missing key, so
                    // the card hides its chart.
                    cardBaseFragmentList.add(AvgPaceHistoryCardFrag.getInstance(avgPaceHistoryObject != null && avgPaceHistoryObject.length() > 0 ? avgPaceHistoryObject.toString() : null));
                    JSONArray badgesArray = data.optJSONArray("badges");
                    cardBaseFragmentList.add(YourAchievementsCardFrag.getInstance(badgesArray != null && badgesArray.length() > 0 ? badgesArray.toString() : null));
                    JSONObject weigthDataObject = data.optJSONObject("weight_data");
                    cardBaseFragmentList.add(WeightGraphCardFragment.getInstance(weigthDataObject != null && weigthDataObject.length() > 0 ? weigthDataObject.toString() : null));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cardBaseFragmentList;
    }

    private int getMilesCount(JSONObject workoutStatsObject) {
        // Missing or empty stats give 0; optInt also gives 0 for a missing or non-numeric key.
        return workoutStatsObject != null && workoutStatsObject.length() > 0 ? workoutStatsObject.optInt("distance_count") : 0;
    }

    private int getVerticalDistanceCount(JSONObject workoutStatsObject) {
        return workoutStatsObject != null && workoutStatsObject.length() > 0 ? workoutStatsObject.optInt("vertical_distance_count") : 0;
    }
}
