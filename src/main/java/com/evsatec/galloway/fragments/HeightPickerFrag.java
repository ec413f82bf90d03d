/*
 * Lets the user pick a height on the shared ruler picker, with a cm tab and a feet tab. On view
 * creation it reads the stored height in centimeters and shows it in the unit the user prefers.
 * Switching tabs converts the previous picker value to the other unit and notifies the listener.
 * saveSelectedValueToPrefs always stores centimeters, converting values from the feet tab with
 * UtilityMethods.feetToCentimeters and rounding.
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

public class HeightPickerFrag extends BaseRulerPickerFrag {

    public HeightPickerFrag() {
        this(null);
    }

    public HeightPickerFrag(@Nullable OnPickerTabChangedListener listener) {
        super(listener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored centimeters are truncated to int before display, e.g. 175.8 becomes 175.
        int heightCM = (int) UserPreferences.getHeightCentimeters();

        if (UserPreferences.UserWantsMetricUnits()) {
            setPickerType(RulerPicker.PICKER_TYPE.CM);
            showHeightInCm(heightCM);
        } else {
            // Users who do not want metric start on tab 1, the feet tab.
            selectTab(1);
            showHeightInFeet(heightCM);
        }
    }

    @Override
    public void saveSelectedValueToPrefs() {
        float selectedPickerValue = getSelectedPickerValue();
        float valueInCM;
        // Metric values are saved as picked, while values from the feet tab are converted and
        // rounded to whole centimeters.
        if (isMetricPickerSelected())
            valueInCM = selectedPickerValue;
        else
            valueInCM = Math.round(UtilityMethods.feetToCentimeters(selectedPickerValue));

        UserPreferences.setHeightCentimeters(valueInCM);
    }

    @Override
    protected void addTabs(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText("cm"));
        tabLayout.addTab(tabLayout.newTab().setText("feet"));
    }

    @Override
    protected void changePickerTypeForTab(TabLayout.Tab tab) {
        int tabPostion = tab.getPosition();
        // Position 0 is cm and any other position is feet, in the order addTabs adds them.
        RulerPicker.PICKER_TYPE pickerType = tabPostion == 0 ? RulerPicker.PICKER_TYPE.CM : RulerPicker.PICKER_TYPE.FEET;
        setPickerType(pickerType);
        // After setPickerType, the metric check picks the direction: the old value is converted to
        // cm with feetToCentimeters, or rounded and passed to the feet display.
        if (isMetricPickerSelected()) {
            float oldValue = getOldPickerValue();
            double valueAsCM = UtilityMethods.feetToCentimeters(oldValue);
            showHeightInCm((int) Math.round(valueAsCM));
        } else {
            int oldValue = Math.round(getOldPickerValue());
            showHeightInFeet(oldValue);
        }

        // listener comes from the constructor and is null when the no-argument constructor is
        // used.
        if (listener != null)
            listener.onHeightPickerTabChanged(tabPostion);
    }

    private void showHeightInCm(int heightInCm) {
        select(heightInCm);
    }

    private void showHeightInFeet(int heightInCM) {
        // Centimeters go through UtilityMethods.centimetersToInches and are then rounded, e.g. 180
        // cm gives about 70.87, which is selected as 71.
        double inches = UtilityMethods.centimetersToInches(heightInCM);

        // Convert to nearest whole number, this needs to gracefully represent on the UI, so nearest whole number is good
        int roundValue = (int) Math.round(inches);

        select(roundValue);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.height_picker_title);
    }
}
