/*
 * Lets the user choose one entry from a list of names with a NumberPicker and reports the chosen
 * index, not the name, to an OnItemSelectedListener on done. The picker range runs from 0 to the
 * list size minus one, so each index maps to the name at that position. Subclasses can change the
 * title and the range through the protected hooks.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;

import java.util.List;

public class GoalPickerBottomDialogFrag extends BaseBottomDialogFrag {

    private final List<String> drillNames;
    private final OnItemSelectedListener listener;
    private int defaultIndex;

    /**
     * This form leaves the names and listener null, giving a picker limited to 0 whose done button
     * only closes the sheet.
     */
    public GoalPickerBottomDialogFrag(){
        drillNames = null;
        listener = null;
    }

    public GoalPickerBottomDialogFrag(List<String> drillNames, int defaultIndex, OnItemSelectedListener listener) {
        this.drillNames = drillNames;
        this.listener = listener;
        this.defaultIndex = defaultIndex;
    }

    @Override
    protected int getLayoutToInflate() {
        return com.evsatec.galloway.R.layout.frag_select_goal_bottom_dialog;
    }

    protected String getTitle(){
        return getString(com.evsatec.galloway.R.string.select_goal);
    }

    protected int getMaxValue(){
        return drillNames != null ? drillNames.size() - 1 : 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTV = view.findViewById(com.evsatec.galloway.R.id.title);
        titleTV.setText(getTitle());

        NumberPicker pickerDrillNames = view.findViewById(com.evsatec.galloway.R.id.number_picker);

        // The maximum is set before the displayed values so the range already matches the array
        // length. For three names the range is 0 to 2, and value 1 shows the second name.
        pickerDrillNames.setMaxValue(getMaxValue());
        pickerDrillNames.setDisplayedValues(drillNames != null ? drillNames.toArray(new String[0]) : null);
        pickerDrillNames.setValue(defaultIndex);
        TextView doneBtn = view.findViewById(com.evsatec.galloway.R.id.done_btn);

        doneBtn.setOnClickListener(v -> {

            int selected = pickerDrillNames.getValue();

            if(listener != null){
                listener.onItemSelected(selected);
            }

            dismiss();

        });

    }
}
