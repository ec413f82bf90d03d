/*
 * Equipment-selection screen used both in onboarding and from the main activity. It gives the
 * parent class its own layouts and adds a continue button. The button hands a callback to the
 * parent's applyChangesIfDirty, and that callback moves to the next screen only when the host is
 * an OnboardingActivity. Under MainActivity the same button is relabelled as a save button.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

public class EquipmentSelectionOnboardingFragment extends EquipmentSelectionFragment
{
	private Button continueButton;

	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.continue_btn)
			{
				// The callback is passed to applyChangesIfDirty instead of running here, so the
				// parent decides when advancing happens relative to applying the changes.
				applyChangesIfDirty(() -> {
					if (activity instanceof OnboardingActivity) activity.showNextScreen();
				}, true, true);
			}
		}
	};

	@Override
	protected int getLayoutToInflate()
	{
		return R.layout.frag_onboard_equipment_selection;
	}

	@Override
	protected int getCheckboxesContainerViewId()
	{
		return R.id.container;
	}

	@Override
	protected int getCheckboxLayoutToInflate()
	{
		return R.layout.layout_onboard_equipment_checkbox_item;
	}

	@Override
	protected ViewGroup.LayoutParams getCheckboxLayoutParamsIfAny()
	{
		return null;
	}

	@Override
	protected void setImageOnCheckbox(CheckBox checkbox, int equipmentID)
	{

	}

	@Override
	protected void setEquipmentNamesOnTextView()
	{

	}


	@Override
	protected void initLayout(View fragView)
	{
		super.initLayout(fragView);
		// continue_btn is the same id the click listener checks for, so clicks from this button
		// take the apply-and-advance path.
		continueButton = (Button) fragView.findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(onClickListener);

		// Under MainActivity a click only applies changes and never advances, because of the
		// instanceof check in the listener.
		if (activity instanceof MainActivity) continueButton.setText(getString(R.string.save_button_title));
	}

}
