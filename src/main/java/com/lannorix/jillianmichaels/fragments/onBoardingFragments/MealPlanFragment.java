/*
 * Lets the user pick a meal plan from a swipeable carousel built from a JSON array, then stores
 * the chosen plan's id. Each resume wires the choose button and asks the host activity to populate
 * meal plan data. When onMealPlanDownloaded is called, it filters the array, builds the pager
 * adapter, opens the page of the previously saved plan and hides the progress bar. The click
 * handler saves the id of the visible page and then either continues onboarding or starts a
 * subscription purchase, depending on the host type.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealPlanFragment extends Fragment {

    private final static String TAG = "MealPlanFragment";

    private ProgressBar carouselProgressBar;

    protected GenericParentActivity activity;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pager position indexes the filtered array because the adapter was built from
            // that same array. If filtering returned null, the field stays null, no plan id is
            // saved, and the navigation below still runs.
            try {
                if(jsonArray != null && jsonArray.length() > 0) {
                    JSONObject mealPlanObject = jsonArray.getJSONObject(viewPager.getCurrentItem());
                    // optInt yields 0 when the entry has no usable "id".
                    UserPreferences.setMealPlan(mealPlanObject.optInt("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An onboarding host sends the selection and advances, a MainActivity host starts the
            // subscription purchase instead, and any other host does nothing further.
            if (activity instanceof OnboardingActivity) {
                OnboardingActivity onboardingActivity = (OnboardingActivity)activity;
                onboardingActivity.sendSelectedMealPlanToServer();
                onboardingActivity.showNextScreen();
            } else if (activity instanceof MainActivity){
                ((MainActivity) activity).purchaseSubscription();
            }
        }
    };
    private ViewPager viewPager;
    private Button choosePlanBtn;
    private JSONArray jsonArray;

    /**
     * Keeps only entries whose "name" is non-empty, in their original order, and logs and skips
     * entries that are not JSON objects. Returns null for a null or empty input, and an empty
     * array when no entry qualifies. Example: [{name:"A"},{name:""},{id:3}] yields [{name:"A"}].
     */
    private JSONArray getCleanMealPlanJson(JSONArray array) {
        JSONArray cleanArray = null;
        if(array != null && array.length() > 0) {
            cleanArray = new JSONArray();
            for(int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String cleanId = jsonObject.optString("name");
                    if(!TextUtils.isEmpty(cleanId))
                        cleanArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cleanArray;
    }

    /**
     * Linear search for the first entry whose "id" equals previousValue. Returns 0, the first
     * page, when nothing matches or the array is null or empty. Example: ids [4,7,9] with
     * previousValue 7 give index 1.
     */
    private int getPreviousSelectedMealIndexInJson(int previousValue) {
        int indexToShow = 0;
        if(jsonArray != null && jsonArray.length() > 0) {
            for(int i = 0; i< jsonArray.length(); i++) {
                try {
                    JSONObject mealPlanObject = jsonArray.getJSONObject(i);
                    int checkMealPlan = mealPlanObject.optInt("id");
                    if(checkMealPlan == previousValue) {
                        indexToShow = i;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return indexToShow;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the view is inflated, so getView() returns it here. The cached views are
        // needed later by onResume and onMealPlanDownloaded.
        activity = (GenericParentActivity) getActivity();


        //Get all views
        View view = getView();
        choosePlanBtn = (Button) view.findViewById(R.id.meal_choose_plan_btn);
        viewPager = (ViewPager) view.findViewById(R.id.meal_plan_pager);
        carouselProgressBar = view.findViewById(R.id.meal_plan_carousel_progress_bar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onboard_meal_plan, container, false);
        return view;
    }

    /**
     * Set up view pager adapter for meal plan list
     */
    public void onMealPlanDownloaded(JSONArray jsonArray) {
        this.jsonArray = getCleanMealPlanJson(jsonArray);
        int previousValue = UserPreferences.getMealPlan();
        // The raw argument is used only when filtering returned null, which happens only for a
        // null or empty input.
        viewPager.setAdapter(new MealPlanAdapter(getChildFragmentManager(), this.jsonArray != null ? this.jsonArray : jsonArray));
        viewPager.setCurrentItem(getPreviousSelectedMealIndexInJson(previousValue));
        carouselProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data request repeats on every resume, so the host is asked for meal plan data again
        // each time the fragment returns to the foreground.
        choosePlanBtn.setOnClickListener(onClickListener);
        activity.populateMealPlanData();
    }

    /**
     * Each page is a CarouselFragment showing the entry's "name" and "image_ref" strings.
     * FragmentStatePagerAdapter may destroy and recreate off-screen pages, so getItem can run more
     * than once for the same position.
     */
    private class MealPlanAdapter extends FragmentStatePagerAdapter {

        private JSONArray jsonArray;

        public MealPlanAdapter(FragmentManager fm, JSONArray jsonArray) {
            super(fm);
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Fragment getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(position);
                return CarouselFragment.instance(jsonObject.optString("name"), jsonObject.optString("image_ref"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


}
