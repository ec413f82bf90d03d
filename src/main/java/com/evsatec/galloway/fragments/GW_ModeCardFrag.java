/*
 * Offers a workout-preferences card where two checkboxes act as a mutually exclusive choice
 * between treadmill and outside. Checking one locks it as the choice and resets the other. It then
 * records the result through UserPreferences: treadmill adds one equipment record, and outside
 * removes it and stores the outdoor flag. The outside listener also asks a GW_TemplateInfoFragment
 * parent to refresh its pace card. updateData replays the saved choice through these same
 * listeners once they are attached.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Equipment;
import com.evsatec.galloway.R;

public class GW_ModeCardFrag extends WorkoutPrefsCardBaseFrag {

    private CheckBox treadmillCheckbox, outSideCheckbox;
    private TextView treadmillTitle,outsideTitle;

    private void checkOutsideCheckBox() {
        // The chosen box is disabled so the user cannot uncheck it; only checking the other box
        // re-enables it through the uncheck helper.
        outSideCheckbox.setEnabled(false);
        outsideTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tick, 0, 0, 0);
        outsideTitle.setTextColor(getResources().getColor(R.color.colorAccent));
        outsideTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void checkTreadMillCheckBox() {
        treadmillCheckbox.setEnabled(false);
        treadmillTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tick, 0, 0, 0);
        treadmillTitle.setTextColor(getResources().getColor(R.color.colorAccent));
        treadmillTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void unCheckTreadMillCheckbox() {
        treadmillCheckbox.setEnabled(true);
        treadmillCheckbox.setChecked(false);
        treadmillTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        treadmillTitle.setTextColor(getResources().getColor(R.color.inactive_grey));
        treadmillTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    private void uncheckOutsideCheckBox() {
        outSideCheckbox.setEnabled(true);
        // If outside was checked, setChecked(false) fires its listener with isChecked false, which
        // stores the outdoor flag as false and refreshes the pace card.
        outSideCheckbox.setChecked(false);
        outsideTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        outsideTitle.setTextColor(getResources().getColor(R.color.inactive_grey));
        outsideTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_gw_mode;
    }

    /**
     * Throws until the view exists. Once it does, it returns "Outside" whenever treadmill is
     * unchecked, including when neither box is checked.
     */
    public String getSelectedCheckBoxString()
    {
        if(getView()==null)
        {
            throw new IllegalStateException("View has not been initialized");
        }
        return treadmillCheckbox.isChecked()?"Treadmill":"Outside";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        treadmillCheckbox = view.findViewById(R.id.treadmill_selection_btn);
        outSideCheckbox = view.findViewById(R.id.outside_selection_btn);
        treadmillTitle = view.findViewById(R.id.treadmill_title);
        outsideTitle = view.findViewById(R.id.outside_title);

        treadmillCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(compoundButton.isChecked()) {
                checkTreadMillCheckBox();
                uncheckOutsideCheckBox();
                // Adds the equipment with ID 258015 to the available list; checking outside
                // removes the same record.
                UserPreferences.addAvailableEquipment((DBSearchUtils.GetObjectWithID(Equipment.class,258015)));
            }
        });

        outSideCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(compoundButton.isChecked()) {
                checkOutsideCheckBox();
                unCheckTreadMillCheckbox();
                UserPreferences.removeAvailableEquipment((DBSearchUtils.GetObjectWithID(Equipment.class,258015)));
            }
            // Runs on both check and uncheck. Choosing treadmill unchecks outside and so writes
            // false here.
            UserPreferences.setOutdoorSelected(isChecked);
            updatePaceCardData();
        });

        // Runs after both listeners are attached, so restoring the saved choice goes through them
        // and updates equipment and the pace card.
        updateData();
    }

    private void updatePaceCardData() {
        // instanceof is false for a null parent, so without a GW_TemplateInfoFragment parent
        // nothing happens.
        if(getParentFragment() instanceof GW_TemplateInfoFragment) {
            ((GW_TemplateInfoFragment)getParentFragment()).updatePaceCardData();
        }
    }

    @Override
    protected void updateData() {
        if(UserPreferences.isOutdoorSelected()) {
            outSideCheckbox.setChecked(true);
        }
        else {
            treadmillCheckbox.setChecked(true);
        }
    }
}
