/*
 * Supplies the goal specifics to the shared preferences screen: the goal fetch, the titles, and
 * storage of the chosen goal ids. Saving also reports the chosen goals to Segment, once as user
 * traits and once as an onboarding event.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsIdentify;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

import java.util.HashSet;

/**
 * Fragment to load goals list.
 * <p>
 * This is a child class of ChooseYourPreferencesParentFragment and overrides methods from it.
 */
public class ChooseYourGoalsFragment extends ChooseYourPreferencesParentFragment {

    public static ChooseYourGoalsFragment newInstance(OnSaveBtnClickListener onSaveBtnClickListener) {
        ChooseYourGoalsFragment fragment = new ChooseYourGoalsFragment();
        fragment.onSaveBtnClickListener = onSaveBtnClickListener;
        return fragment;
    }

    @Override
    public void fetchData(GoalAndFitnessPreferenceFetchListener goalPreferenceFetchListener) {
        // Delegates loading to the host activity, which reports back through the given listener.
        activity.fetchGoalData(goalPreferenceFetchListener);
    }

    @Override
    public String getOnboardingScreenTitleName() {
        return getString(R.string.choose_your_goal);
    }

    @Override
    public String getScreenTitleName() {
        return getString(R.string.my_goal_option);
    }

    @Override
    public void saveSelectedChipIds(HashSet<Integer> selectedChipIdArray) {
        // Stores the ids passed in by the parent fragment.
        UserPreferences.setGoalId(selectedChipIdArray);

        // Analytics
        HashSet<Integer> selectedChips = adapter.getSelectedChipIdArray();
        HashSet<String> selectedTitles = adapter.getSelectedChipIdNamesArray();
        SegmentAnalyticsIdentify.identifyFitnessGoalIds(selectedChips, selectedTitles);
        // Analytics
        SegmentAnalyticsTrack.AppOnboarding.goalsSelected(selectedChips, selectedTitles);
    }
}
