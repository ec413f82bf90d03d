/*
 * Lets the user choose the weekdays and meals the plan covers, using checkboxes from the
 * fragment_amp_pick_schedule layout. onActivityCreated finds each checkbox by id and sets it from
 * the day and meal values in settingsBean. When updateSettingsWithSelection is called, it copies
 * every box back into those same values. Both steps depend on the array positions lining up with
 * the fixed day and meal order in the id arrays.
 */
package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

public class AMP_PickScheduleFragment extends BaseAMPFragment {

    /**
     * Slot 0 is Monday and slot 6 is Sunday, matching checkboxIds position for position.
     */
    private CheckBox[] daysCheckBox = new CheckBox[7];
    private int[] checkboxIds = new int[] {
            R.id.checkbox_monday, R.id.checkbox_tuesday, R.id.checkbox_wednesday,
            R.id.checkbox_thursday, R.id.checkbox_friday, R.id.checkbox_saturday,
            R.id.checkbox_sunday
    };

    /**
     * Filled in breakfast, lunch, snack, dinner order to match mealIds, which the read and write
     * code both rely on.
     */
    private CheckBox[] mealCheckBoxes = new CheckBox[4];
    private int[] mealIds = new int[] {
            R.id.meal_plan_breakfast, R.id.meal_plan_lunch, R.id.meal_plan_snack,
            R.id.meal_plan_dinner
    };

    private List<String> scheduleDays = new ArrayList<>();
    private String[] days = new String[7];

    public static AMP_PickScheduleFragment instanceOf(Bundle arguments) {
        return new AMP_PickScheduleFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        // Must run before the setChecked calls below, because until then every slot in
        // daysCheckBox is null.
        for (int i = 0; i < daysCheckBox.length; i++) {
            daysCheckBox[i] = view.findViewById(checkboxIds[i]);
        }

        // Any positive day value counts as scheduled, so a stored 0 leaves the box unchecked and 1
        // or 3 checks it.
        daysCheckBox[0].setChecked(settingsBean.getMondaySettings() > 0);
        daysCheckBox[1].setChecked(settingsBean.getTuesdaySettings() > 0);
        daysCheckBox[2].setChecked(settingsBean.getWednesdaySettings() > 0);
        daysCheckBox[3].setChecked(settingsBean.getThursdaySettings() > 0);
        daysCheckBox[4].setChecked(settingsBean.getFridaySettings() > 0);
        daysCheckBox[5].setChecked(settingsBean.getSaturdaySettings() > 0);
        daysCheckBox[6].setChecked(settingsBean.getSundaySettings() > 0);

        for (int i = 0; i < mealCheckBoxes.length; i++) {
            mealCheckBoxes[i] = view.findViewById(mealIds[i]);
        }

        mealCheckBoxes[0].setChecked(settingsBean.isBreakfastEnabled());
        mealCheckBoxes[1].setChecked(settingsBean.isLunchEnabled());
        mealCheckBoxes[2].setChecked(settingsBean.isSnackEnabled());
        mealCheckBoxes[3].setChecked(settingsBean.isDinnerEnabled());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amp_pick_schedule, container, false);
    }

    @Override
    protected String getTitle() {
        return "Pick your Schedule";
    }

    @Override
    protected String getButtonText() {
        return "Next";
    }

    @Override
    public void updateSettingsWithSelection() {
        // Each day is written back as 1 or 0, so a stored 3 that stays checked comes back as 1
        // after this screen.
        settingsBean.setMondaySettings(daysCheckBox[0].isChecked() ? 1 : 0);
        settingsBean.setTuesdaySettings(daysCheckBox[1].isChecked() ? 1 : 0);
        settingsBean.setWednesdaySettings(daysCheckBox[2].isChecked() ? 1 : 0);
        settingsBean.setThursdaySettings(daysCheckBox[3].isChecked() ? 1 : 0);
        settingsBean.setFridaySettings(daysCheckBox[4].isChecked() ? 1 : 0);
        settingsBean.setSaturdaySettings(daysCheckBox[5].isChecked() ? 1 : 0);
        settingsBean.setSundaySettings(daysCheckBox[6].isChecked() ? 1 : 0);
        // Meal flags are stored as booleans and round-trip exactly, unlike the day values above.
        settingsBean.setBreakfastEnabled(mealCheckBoxes[0].isChecked());
        settingsBean.setLunchEnabled(mealCheckBoxes[1].isChecked());
        settingsBean.setSnackEnabled(mealCheckBoxes[2].isChecked());
        settingsBean.setDinnerEnabled(mealCheckBoxes[3].isChecked());
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return R.drawable.amp_pick_schedule;
    }


}
