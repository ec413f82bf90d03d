package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.md_mj_bean.DynamicMealSettingsBean;
import com.lannorix.jillianmichaels.ultralitefoot.AMP_OnBoardingActivity;

/**
 * One step of the AMP onboarding flow inside AMP_OnBoardingActivity. Each step shows its title,
 * top image and button text on the activity's card, writes its selection into the shared
 * settings bean when the continue button is pressed, and then moves the flow on through save().
 */
public abstract class BaseAMPFragment extends Fragment
{
    protected DynamicMealSettingsBean settingsBean;

    protected AMP_OnBoardingActivity activity;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        activity = (AMP_OnBoardingActivity) context;
    }

    /**
     * Runs each time the step's view is created, also when it comes back from the back stack, so
     * the card always shows the visible step.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        activity.setHeading(getTitle());
        activity.setButtonText(getButtonText());
        activity.initLayout(getTopImageDrawableResourceId());
    }

    public void setSettingsBean(DynamicMealSettingsBean settingsBean)
    {
        this.settingsBean = settingsBean;
    }

    /**
     * Writes the step's current selection into settingsBean.
     */
    public abstract void updateSettingsWithSelection();

    /**
     * A step returning true saves on its own and must move the flow on itself.
     */
    public boolean shouldOverrideSaveFunction()
    {
        return false;
    }

    public boolean save()
    {
        activity.saveAndPresentNextFragment();
        return true;
    }

    protected abstract String getButtonText();

    protected abstract String getTitle();

    public abstract int getTopImageDrawableResourceId();
}
