/*
 * Reuses the run/walk ratio card behaviour and supplies only the workout-settings card layout.
 */
package com.evsatec.galloway.fragments;

import com.evsatec.galloway.R;

public class WorkoutSettingsRunWalkRatioCard extends RunWalkRatioCardFrag {

    @Override
    protected int getLayoutToInflate()
    {
        return R.layout.frag_workout_settings_run_walk_ratio_card;
    }
}
