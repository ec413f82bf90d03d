/*
 * Adapts the onboarding equipment-selection screen for profile settings by supplying its own
 * layouts and a container id. The base class's image and name hooks are left empty, and no custom
 * layout params are given.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.lannorix.jillianmichaels.fragments.onBoardingFragments.EquipmentSelectionFragment;
import com.evsatec.galloway.R;

public class EquipmentSelectionProfileSettingFragment extends EquipmentSelectionFragment
{
    /**
     * Stored by the setter for subclasses to use; this class never calls it.
     */
    protected OnEquipmentSelectionChangeListener listener;
    @Override
    protected int getCheckboxesContainerViewId() {
        return R.id.container;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_equipment_selection_profile_setting;
    }

    @Override
    protected void setImageOnCheckbox(CheckBox buttonToSetImageOn, int position) {
        // no implementation required
    }

    @Override
    protected void setEquipmentNamesOnTextView() {
        // no implementation required
    }

    @Override
    protected int getCheckboxLayoutToInflate() {
        return R.layout.layout_profile_equipment_checkbox_item;
    }

    @Override
    protected ViewGroup.LayoutParams getCheckboxLayoutParamsIfAny() {
        // Returning null means no explicit layout params are supplied for the inflated checkboxes.
        return null;
    }
    /**
     * Extends Parcelable, so implementations can be written into a Bundle or Parcel.
     */
    public interface OnEquipmentSelectionChangeListener extends Parcelable {
        void onEquipmentSelectionStringChanged(String[] newSelection);
    }
    public void setOnEquipmentSelectionStringChangeListener(OnEquipmentSelectionChangeListener listener) {
        this.listener = listener;
    }
}
