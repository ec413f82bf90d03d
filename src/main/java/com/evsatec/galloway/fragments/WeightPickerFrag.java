/*
 * Lets the user pick a body weight on a ruler picker with kg and lbs tabs. The weight preference
 * is kept in kilograms. When the view is created it is read and shown in the unit the user
 * prefers. A tab switch converts the current value to the new unit, and saving converts it back to
 * kg.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.customviews.RulerPicker;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.BaseRulerPickerFrag;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;

public class WeightPickerFrag extends BaseRulerPickerFrag {


    public WeightPickerFrag()
    {
        this(null);
    }

    public WeightPickerFrag(OnPickerTabChangedListener listener)
    {
        super(listener);
    }



    /**
     * Multiplies whole kilograms by the KG picker factor so that select lands on the matching
     * ruler mark.
     */
    private void showWeightInKG(int userWeightKg)
    {
        final int multiFactor = RulerPicker.PICKER_TYPE.KG.getDivideFactor();
        userWeightKg *= multiFactor;

        select(userWeightKg);
    }

    private void showWeightInLBS(int userWeightKg)
    {
        final int multiFactor = RulerPicker.PICKER_TYPE.LBS.getDivideFactor();
        // Converts kg to pounds, scales by the LBS factor and then rounds, so the result keeps the
        // picker's resolution instead of being truncated.
        int userWeightLbs = (int)Math.round(UtilityMethods.lbsForKg(userWeightKg)*multiFactor);
        select(userWeightLbs);

    }

    @Override
    protected void addTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText("kg"));
        tabLayout.addTab(tabLayout.newTab().setText("lbs"));
    }

    @Override
    protected void changePickerTypeForTab(TabLayout.Tab tab) {

        int tabPosition = tab.getPosition();


        // Position 0 is kg and any other position is lbs, matching the order in which addTabs
        // creates the tabs.
        setPickerType(tabPosition==0? RulerPicker.PICKER_TYPE.KG: RulerPicker.PICKER_TYPE.LBS);

        if(isMetricPickerSelected())
        {
            // The value from before the switch is read as pounds and rounded to whole kilograms
            // before scaling.
            int newWeightKg = (int)Math.round(UtilityMethods.kgForLbs(getOldPickerValue()));

            showWeightInKG(newWeightKg);
        }
        else
        {
            // The old value is rounded and passed to showWeightInLBS, which treats its argument as
            // kilograms and converts it.
            int newWeightLbs = Math.round(getOldPickerValue());
            showWeightInLBS(newWeightLbs);
        }


        // The listener is null when the fragment is built through the no-argument constructor.
        if(null!=listener)
            listener.onWeightPickerTabChanged(tabPosition);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.weight_picker_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The cast drops any fraction, so a stored 70.8 kg is shown as 70.
        int userWeightKg = (int) UserPreferences.getWeightKG();

        if(UserPreferences.UserWantsMetricUnits())
        {
            setPickerType(RulerPicker.PICKER_TYPE.KG);

            showWeightInKG(userWeightKg);
        }
        else
        {
            // Index 1 is the lbs tab, the second one added in addTabs.
            selectTab(1);
            showWeightInLBS(userWeightKg);
        }


    }

    @Override
    public void saveSelectedValueToPrefs() {

        float selectedValue = getSelectedPickerValue();

        if(!isMetricPickerSelected())
        {
            // Pounds are converted and rounded to whole kilograms, so the preference always holds
            // kg.
            selectedValue = Math.round(UtilityMethods.kgForLbs(selectedValue));
        }

        UserPreferences.setWeightKG(selectedValue);
    }
}
