/*
 * Abstract picker screen built from a ruler, a tab bar and increase and decrease buttons that step
 * the ruler one item either way. The ruler reports each pick through a listener that stores the
 * number and shows the formatted text. Switching tabs first saves the current number as the old
 * value, then lets the subclass change the picker type, so it can convert that value into the new
 * unit. Subclasses supply the title, the tabs, the tab-switch behaviour and saving to preferences.
 * onViewCreated wires the views and selects tab 0 for metric users or tab 1 otherwise.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.customviews.RulerPicker;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;

public abstract class BaseRulerPickerFrag extends Fragment
{
    private static final String TAG = "BaseRulerPickerFrag";
    /**
     * The base class only stores this; subclasses use it to tell the host which height or weight
     * tab was chosen.
     */
    protected BaseRulerPickerFrag.OnPickerTabChangedListener listener;
    private RulerPicker rulerPicker;
    private TextView displayValueTextView;
    private TabLayout tabLayout;

    /**
     * Last number the ruler reported; it stays 0 until the first pick arrives.
     */
    private float selectedPickerValue = 0;
    /**
     * Number captured just before a tab switch, read by subclasses through getOldPickerValue while
     * converting to the new unit.
     */
    private float oldPickerValue = 0;
    private final RulerPicker.OnValuePickedListener onValuePickedListener = new RulerPicker
            .OnValuePickedListener() {
        @Override
        public void onValuePicked(float value)
        {
            selectedPickerValue = value;
        }

        @Override
        public void onValuePicked(String unit)
        {
            displayValueTextView.setText(unit);
        }
    };

    private final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout
            .OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // Captured before the subclass changes the picker type, so the pre-switch number
            // survives any new value the ruler reports afterwards.
            oldPickerValue = getSelectedPickerValue();
            changePickerTypeForTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {

        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.increase_btn)
            {
                rulerPicker.movePickerToNextItem();
            }
            else if (id == R.id.decrease_btn)
            {
                rulerPicker.movePickerToPreviousItem();
            }
        }
    };

    public BaseRulerPickerFrag(BaseRulerPickerFrag.OnPickerTabChangedListener listener)
    {
        this.listener = listener;
    }

    protected abstract void changePickerTypeForTab(TabLayout.Tab tab);

    @LayoutRes
    protected int getLayoutToInflate()
    {
        return R.layout.frag_ruler_picker;
    }

    protected final float getOldPickerValue()
    {
        return oldPickerValue;
    }

    protected final RulerPicker getRulerPicker()
    {
        return rulerPicker;
    }

    public float getSelectedPickerValue()
    {
        return selectedPickerValue;
    }

    protected abstract String getTitle();

    public boolean isMetricPickerSelected()
    {
        // CM and KG count as metric; every other picker type is treated as imperial.
        return (rulerPicker.getPickerType() == RulerPicker.PICKER_TYPE.CM) ||
                (rulerPicker.getPickerType() == RulerPicker.PICKER_TYPE.KG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState)
    {
        return inflater.inflate(getLayoutToInflate(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rulerPicker = view.findViewById(R.id.ruler_picker);
        displayValueTextView = view.findViewById(R.id.display_picker_value);

        rulerPicker.setOnValuePickedListener(onValuePickedListener);

        view.findViewById(R.id.decrease_btn).setOnClickListener(onClickListener);
        view.findViewById(R.id.increase_btn).setOnClickListener(onClickListener);

        tabLayout = view.findViewById(R.id.tab_layout);
        // Tabs are added before the listener is attached, so any selection made while adding them
        // does not reach changePickerTypeForTab.
        addTabs(tabLayout);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        boolean wantsMetricUnits = UserPreferences.UserWantsMetricUnits();
        // Metric users start on tab 0 and others on tab 1, so addTabs must add at least two tabs
        // with the metric one first.
        int pickerTypeIndex = 0;
        if (!wantsMetricUnits)
        {
            pickerTypeIndex = 1;
        }

        tabLayout.selectTab(tabLayout.getTabAt(pickerTypeIndex));

        TextView title = view.findViewById(R.id.title);
        title.setText(getTitle());
    }

    protected abstract void addTabs(TabLayout tabLayout);

    public abstract void saveSelectedValueToPrefs();

    protected final void select(int value)
    {
        rulerPicker.movePickerTo(value);
    }

    /**
     * Select the given tab by the position index.
     *
     * @param position
     */
    public void selectTab(int position)
    {
        // A position below the tab count selects that tab and a larger one throws; before the view
        // exists tabLayout is null and nothing happens.
        if (tabLayout != null &&
                position < tabLayout.getTabCount())
        {
            // select the tab
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
        else if (tabLayout != null)
        {
            throw new IndexOutOfBoundsException("Position :" + position + " exceeds tab count: " +
                    tabLayout
                            .getTabCount());
        }
    }

    protected final void setPickerType(RulerPicker.PICKER_TYPE pickerType)
    {
        rulerPicker.setPickerType(pickerType);
    }

    public interface OnPickerTabChangedListener
    {
        void onHeightPickerTabChanged(int position);

        void onWeightPickerTabChanged(int position);
    }
}
