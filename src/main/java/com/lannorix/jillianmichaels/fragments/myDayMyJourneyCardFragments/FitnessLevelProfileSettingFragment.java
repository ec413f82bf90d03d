/*
 * Reuses the onboarding fitness-level selection screen in profile settings, changing only the
 * layout it inflates.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import com.lannorix.jillianmichaels.fragments.onBoardingFragments.FitnessLevelSelectionFragment;
import com.evsatec.galloway.R;

public class FitnessLevelProfileSettingFragment extends FitnessLevelSelectionFragment
{
    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_fitness_level_profile_setting;
    }
}
