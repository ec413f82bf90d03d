/*
 * Shows the selected drill's interval in a text view and lets the user pick another one from a
 * bottom-sheet picker, remembering the routine id linked to that interval. The drill list arrives
 * through the constructor. onViewCreated selects the first drill and its first interval, and
 * showIntervalsForDrillBeanAtPosition later switches drills, resetting to interval 0. Each pick
 * updates the text and passes the same index to setRoutineId, so the interval list and the linked
 * routine id list are read as parallel lists.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.bottomsheets.PacePicker;

import java.util.ArrayList;
import java.util.List;

public class IntervalFrag extends WorkoutPrefsCardBaseFrag {

    /**
     * The picker reports an index into the selected drill's interval list, and that same index
     * selects the linked routine id.
     */
    private final OnItemSelectedListener onIntervalPickedListener = itemPos -> {
        this.intervalTV.setText(String.valueOf(this.selectedDrillBean.getIntervalList().get(itemPos)));
        setRoutineId(itemPos);
    };
    private TextView intervalTV;
    private List<DrillsFragment.DrillsBean> drillsBeanList;
    private DrillsFragment.DrillsBean selectedDrillBean;
    private int linkedRoutineIdWithInterval;

    public IntervalFrag() {
    }

    public IntervalFrag(List<DrillsFragment.DrillsBean> drillsBeanList) {
        this.drillsBeanList = drillsBeanList;
    }

    /**
     * Intervals are turned into strings so the picker's start index can be found by matching the
     * shown text; if the text matches no entry, indexOf gives -1.
     */
    private List<String> getIntervalListForPicker() {
        List<String> stringList = new ArrayList<>();
        for (Integer integer : selectedDrillBean.getIntervalList()) {
            stringList.add(String.valueOf(integer));
        }

        return stringList;
    }

    private void openIntervalPicker() {
        PacePicker.newInstance(PacePicker.PICKER_TYPE.INTERVAL_PICKER, getIntervalListForPicker(), getIntervalListForPicker().indexOf(intervalTV.getText().toString()), onIntervalPickedListener).show(getChildFragmentManager(), null);
    }

    /**
     * Any exception while reading the id at pos leaves the linked id at 0, such as from a shorter
     * id list, a missing list or no selected drill. For example, intervals [30, 60] with ids [5]
     * and pos 1 gives 0.
     */
    private void setRoutineId(int pos) {
        try {
            linkedRoutineIdWithInterval = selectedDrillBean.getLinkedRoutineId().get(pos);
        } catch (Exception e) {
            linkedRoutineIdWithInterval = 0;
        }
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_interval;
    }

    public int getLinkedRoutineIdWithInterval() {
        return linkedRoutineIdWithInterval;
    }

    @Override
    protected void updateData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        intervalTV = view.findViewById(R.id.interval_value);

        // With the no-argument constructor the list is null, so no drill is selected and the text
        // keeps its inflated value; setRoutineId(0) then falls back to 0.
        if (drillsBeanList != null) {
            selectedDrillBean = drillsBeanList.get(0);
            intervalTV.setText(String.valueOf(selectedDrillBean.getIntervalList().get(0)));
        }

        setRoutineId(0);

        intervalTV.setOnClickListener(v -> openIntervalPicker());
    }

    /**
     * Needs onViewCreated to have run, because it writes to intervalTV; pos indexes the list
     * passed to the constructor.
     */
    public void showIntervalsForDrillBeanAtPosition(int pos) {
        selectedDrillBean = drillsBeanList.get(pos);
        intervalTV.setText(String.valueOf(selectedDrillBean.getIntervalList().get(0)));
        setRoutineId(0);

    }
}
