/*
 * Fills the My Journey tab: it requests journey data once the views are ready and again on
 * refreshData, then maps the JSON reply to cards. The upload-profile-picture,
 * workouts-and-calories and workout-history cards are added whenever the root object has keys.
 * Badges, weight graph and progress photos are added only when their section is present and
 * non-empty. The parent fragment sorts this list by card position afterwards, so the order built
 * here is not the display order.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.BadgesCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.ProgressCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.UploadProfilePicFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WeightGraphCardFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutHistoryCardFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutsCaloriesCardViewFragment;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJourneyFragment extends MyDayMyJourneyParentFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requested after super has looked up the parent's views, and the base receiver handles
        // the reply.
        hitMyJourneyApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.me_title));
        }
    }

    @Override
    protected List<CardBaseFragment> getAllCardsToInflate(String jsonResponse) {
        List<CardBaseFragment> cardBaseFragmentList = new ArrayList<>();
        // An empty body gives an empty list, and the parent then shows no cards.
        if (TextUtils.isEmpty(jsonResponse)) return cardBaseFragmentList;
        try {
            JSONObject rootJsonObject = new JSONObject(jsonResponse);
            // An empty object {} also gives an empty list.
            if (rootJsonObject.length() > 0) {
                JSONObject photoJsonObject = rootJsonObject.optJSONObject("photos");
                // The photos object feeds both this profile card and the progress card below; a
                // missing section still adds the profile card, with a null URL.
                addUploadProfileFragment(photoJsonObject, cardBaseFragmentList);

                JSONObject workoutJsonObject = rootJsonObject.optJSONObject("workout_stats");
                int workoutCount = getWorkoutCount(workoutJsonObject);
                int calorieCount = getCalorieCount(workoutJsonObject);
                // Always added, with zero counts when workout_stats is missing or empty.
                cardBaseFragmentList.add(WorkoutsCaloriesCardViewFragment.getInstance(workoutCount, calorieCount));

                JSONArray badgesJsonArray = rootJsonObject.optJSONArray("badges");
                if (badgesJsonArray != null && badgesJsonArray.length() > 0) {
                    cardBaseFragmentList.add(BadgesCardViewFragment.getInstance(badgesJsonArray.toString()));
                }

                JSONObject weightDataJsonObject = rootJsonObject.optJSONObject("weight_data");
                if (weightDataJsonObject != null && weightDataJsonObject.length() > 0) {
                    cardBaseFragmentList.add(WeightGraphCardFragment.getInstance(weightDataJsonObject.toString()));
                }

                if (photoJsonObject != null && photoJsonObject.length() > 0) {
                    cardBaseFragmentList.add(ProgressCardViewFragment.getInstance(photoJsonObject.toString()));
                }
                cardBaseFragmentList.add(new WorkoutHistoryCardFragment());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardBaseFragmentList;
    }

    protected void addUploadProfileFragment(JSONObject photoJsonObject, List<CardBaseFragment> cardBaseFragmentList) {
        String profilePicURL = getProfilePicURL(photoJsonObject);
        cardBaseFragmentList.add(UploadProfilePicFragment.getInstance(profilePicURL,
                UploadProfilePicFragment.class));
    }

    /**
     * optInt falls back to 0 when the key is missing or not numeric; for example, {calorie_count:
     * 300} gives a workout count of 0 and a calorie count of 300.
     */
    protected int getWorkoutCount(JSONObject workoutJsonObject) {
        return workoutJsonObject != null && workoutJsonObject.length() > 0 ?
                workoutJsonObject.optInt("workout_count") : 0;
    }

    protected int getCalorieCount(JSONObject workoutJsonObject) {
        return workoutJsonObject != null && workoutJsonObject.length() > 0 ?
                workoutJsonObject.optInt("calorie_count") : 0;
    }

    /**
     * Null when the section is missing or empty; optString gives an empty string, not null, when
     * the object has keys but no profile_photo.
     */
    protected String getProfilePicURL(JSONObject photoJsonObject) {
        return photoJsonObject != null && photoJsonObject.length() > 0 ?
                photoJsonObject.optString("profile_photo") : null;
    }

    @Override
    public void refreshData() {
        hitMyJourneyApi();
    }
}
