/*
 * Supplies the fitness-preference specifics to the shared preferences screen: which activity fetch
 * to run, which titles to show, and where to store the chosen ids.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.R;

import java.util.HashSet;

/**
 * Fragment to load fitness preferences list.
 * <p>
 * This is a child class of ChooseYourPreferencesParentFragment and overrides methods from it.
 */
public class ChooseYourFitnessPreferencesFragment extends ChooseYourPreferencesParentFragment {

    public static ChooseYourFitnessPreferencesFragment newInstance(OnSaveBtnClickListener onSaveBtnClickListener) {
        ChooseYourFitnessPreferencesFragment fragment = new ChooseYourFitnessPreferencesFragment();
        // The listener is set on a field, not in the arguments bundle.
        fragment.onSaveBtnClickListener = onSaveBtnClickListener;
        return fragment;
    }

    @Override
    public void fetchData(GoalAndFitnessPreferenceFetchListener fitnessPreferenceFetchListener) {
        // Delegates loading to the host activity, which reports back through the given listener.
        activity.fetchFitnessData(fitnessPreferenceFetchListener);
    }

    @Override
    public String getOnboardingScreenTitleName() {
        return getString(R.string.fitness_preferences);
    }

    @Override
    public String getScreenTitleName() {
        return getString(R.string.my_fitness_preferences);
    }

    @Override
    public void saveSelectedChipIds(HashSet<Integer> selectedChipIdArray) {
        // Stores the selected ids as the user's fitness preference set.
        UserPreferences.setFitnessId(selectedChipIdArray);
    }
}
