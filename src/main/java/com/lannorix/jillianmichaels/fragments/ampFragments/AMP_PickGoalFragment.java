/*
 * Lets the user pick one of the calorie plans in settingsBean as their goal, using a radio group
 * from the fragment_amp_pick_goal layout. onCreateView inflates the layout, then onActivityCreated
 * finds the group and calls initRadioGroup to label and icon its buttons from the plans and check
 * the stored selection. When updateSettingsWithSelection is called, the checked button's position
 * is mapped back to a plan and that plan's id is saved. Plans and buttons are matched by position,
 * so plan i drives child i of the group.
 */
package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.DynamicMealSettingsBean;
import com.evsatec.galloway.R;

public class AMP_PickGoalFragment extends BaseAMPFragment {

    private RadioGroup goalRadioGroup;

    public static AMP_PickGoalFragment instanceOf(Bundle arguments){
        return new AMP_PickGoalFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        goalRadioGroup = view.findViewById(R.id.goal_group);
        initRadioGroup();



    }

    /**
     * Does nothing when settingsBean is null, leaving the buttons as the layout defines them.
     */
    private void initRadioGroup(){
        if (settingsBean != null) {

            DynamicMealSettingsBean.CaloriePlan[] caloriePlans = settingsBean.getCaloriePlans();

            for (int i = 0; i < caloriePlans.length; i++) {

                String title = caloriePlans[i].name;
                // A plan with a null or empty name leaves the matching button with its layout text
                // and icon.
                if (!TextUtils.isEmpty(title)) {

                    // Assumes the group has at least as many children as there are plans and that
                    // each child is a RadioButton.
                    RadioButton button = (RadioButton) goalRadioGroup.getChildAt(i);

                    // The match is a case-sensitive substring test, so a name such as "Weight Loss
                    // Plus" still gets the weight-loss icon, while a name matching none of the
                    // three keeps the layout's icon.
                    if (title.contains("Weight Loss")) {
                        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.checkbox_for_weight_loss, 0, 0);
                    } else if (title.contains("Maintenance")) {
                        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.checkbox_for_maintenance, 0, 0);
                    } else if (title.contains("Muscle Gain")) {
                        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.checkbox_for_muscle_gain, 0, 0);
                    }

                    button.setText(title);
                }
            }
            // Checks the button at the index of the stored plan id; if no id matches, button 0 is
            // checked.
            goalRadioGroup.check(goalRadioGroup.getChildAt(getIndexOfSelectedTitle()).getId());
        }

    }

    /**
     * Does a linear scan for the first plan whose id equals the stored selection; with duplicate
     * ids the earlier one wins, and with no match it returns 0.
     */
    private int getIndexOfSelectedTitle() {

        int index = 0;

        DynamicMealSettingsBean.CaloriePlan[] caloriePlans = settingsBean.getCaloriePlans();
        for (int i = 0; i < caloriePlans.length; i++) {
            if (caloriePlans[i].id == settingsBean.getSelectedCaloriePlanId()){
                index = i;
                break;
            }
        }

        return index;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amp_pick_goal, container, false);
    }

    @Override
    protected String getTitle() {
        return "Pick your Goal";
    }

    @Override
    protected String getButtonText() {
        return "Next";
    }

    @Override
    public void updateSettingsWithSelection() {
        int checkedButtonId = goalRadioGroup.getCheckedRadioButtonId();
        int index =  goalRadioGroup.indexOfChild(goalRadioGroup.findViewById(checkedButtonId));
        // Only the first three buttons (indices 0 to 2) are saved; -1 means nothing is checked and
        // leaves the stored plan unchanged.
        if (index > -1 && index <= 2)
            settingsBean.setSelectedCaloriePlanId(settingsBean.getCaloriePlans()[index].id);
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return R.drawable.amp_pick_goal;
    }


}
