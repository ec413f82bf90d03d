/*
 * Fitness-level screen used in onboarding and from the main activity. It adds a continue button to
 * the parent's radio-group screen. A click saves any changed level and then, only under
 * OnboardingActivity, moves to the next screen.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.view.View;
import android.widget.Button;

import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

public class FitnessLevelOnboardingFragment extends FitnessLevelSelectionFragment
{
	private Button continueButton;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.continue_btn)
			{
				// This call is synchronous, so the new level is already stored in UserPreferences
				// before the next screen is shown.
				applyChangesIfDirty();
				if (activity instanceof OnboardingActivity) activity.showNextScreen();
			}
		}
	};

	@Override
	protected int getLayoutToInflate()
	{
		return R.layout.frag_onboard_workout_level_selection;
	}

	@Override
	protected void initLayout(View fragView)
	{
		super.initLayout(fragView);
		continueButton = (Button) fragView.findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(onClickListener);

		// Under MainActivity the button only saves, since the listener advances only for an
		// OnboardingActivity host.
		if (activity instanceof MainActivity) continueButton.setText(getString(R.string.save_button_title));
	}

}
