/*
 * Shows a meal onboarding screen with two buttons and passes each choice to the hosting onboarding
 * activity. The host reference is resolved once the view exists. "Later" records an analytics
 * event and moves to the next onboarding screen. "Choose plan" marks onboarding complete and
 * returns to the main flow under the meal title.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

public class MealOnboardingFragment extends Fragment {

    protected OnboardingActivity activity;

    public static MealOnboardingFragment newInstance() {
        return new MealOnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_meal_onboarding, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button laterButton = view.findViewById(R.id.later_btn);
        Button choosePlanButton = view.findViewById(R.id.choose_plan_btn);

        // The host is cast only when it really is an OnboardingActivity. Under any other host,
        // both buttons still run their side effects but navigate nowhere.
        if (activity == null && getActivity() instanceof OnboardingActivity) {
            activity = (OnboardingActivity) getActivity();
        }

        laterButton.setOnClickListener((view1) -> {
            SegmentAnalyticsTrack.AmpAndMeals.ampOnboardingPostponed();
            if (activity != null) {
                activity.showNextScreen();
            }
        });

        choosePlanButton.setOnClickListener((view2) -> {
            // Completion is stored before the null check, so the preference is set even when no
            // onboarding host is attached.
            UserPreferences.markUserOnboardingComplete();
            if (activity != null) {
                activity.resumeMainActivity(R.string.meal_title);
            }
        });
    }
}
