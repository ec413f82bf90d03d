/*
 * A card that shows the run and walk paces, each with a unit label, and lets the user change
 * either pace through a PacePicker bottom sheet. Both pace TextViews share one click listener. The
 * picker receives the option list and the index of the text currently shown; on selection it
 * writes the new value to preferences and refreshes that TextView from GallowayPreferences.
 * updateData, called through the base class, rereads both paces and the unit, so the card follows
 * preference changes made elsewhere.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.lannorix.jillianmichaels.model.GallowayIntensity;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.google.android.material.textview.MaterialTextView;
import com.evsatec.galloway.R;
import com.evsatec.galloway.bottomsheets.PacePicker;

import java.util.List;

public class PaceCardFrag extends WorkoutPrefsCardBaseFrag {

    private MaterialTextView runPaceTV;
    private MaterialTextView walkPaceTV;
    private TextView runPaceUnit;
    private TextView walkPaceUnit;
    private GenericParentActivity activity;

    /*PRIVATE HELPER METHODS*/
    private String getUnit() {
        //Unit depends on the metric and outdoor preferences
        boolean wantsMetric = UserPreferences.UserWantsMetricUnits();
        boolean isOutdoor = UserPreferences.isOutdoorSelected();
        // Metric outdoors gives "min/km", metric indoors "kph", imperial outdoors "min/mi" and
        // imperial indoors "mph". Both paces share this unit.
        return wantsMetric ? isOutdoor ? "min/km" : "kph" : isOutdoor ? "min/mi" : "mph";
    }

    private void initRunAndWalkPace() {
        runPaceTV.setText(GallowayPreferences.runPaceString());
        walkPaceTV.setText(GallowayPreferences.walkPaceString());
    }

    private void initUnit() {
        String unitToDisplay = getUnit();
        runPaceUnit.setText(unitToDisplay);
        walkPaceUnit.setText(unitToDisplay);
    }

    private void openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE type, List<String> options,
                                                int selected, OnItemSelectedListener listener) {
        PacePicker.newInstance(type, options, selected, listener).show(getChildFragmentManager(), null);
    }

    /**
     * Any view whose id is not run_pace is treated as the walk pace.
     */
    private final View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.run_pace) {
            List<String> runPaceOptions = GallowayIntensity.getRunPaceListForPicker();
            // indexOf returns -1 when the shown text is not in the option list, and that -1 is
            // passed to the picker unchanged.
            int selectedRunIndex = runPaceOptions.indexOf(runPaceTV.getText().toString());
            openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE.RUN_PACE_PICKER,
                    runPaceOptions, selectedRunIndex,
                    option -> {
                        // The run pick is stored as an intensity offset of the selected value
                        // minus 32. So 32 stores 0, 30 stores -2 and 40 stores 8. The text is then
                        // reread from preferences rather than taken from the picked option.
                        UserPreferences.setUserIntensityOffset(option - 32);
                        runPaceTV.setText(GallowayPreferences.runPaceString());
                    });
        } else {
            List<String> walkPaceOptions = GallowayIntensity.getWalkPaceListForPicker();
            int selectedWalkIndex = walkPaceOptions.indexOf(walkPaceTV.getText().toString());
            openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE.WALK_PACE_PICKER, walkPaceOptions, selectedWalkIndex,
                    option -> {
                        // The walk pick is stored as it is, with no offset, unlike the run pick.
                        GallowayPreferences.setWalkIntensity(option);
                        walkPaceTV.setText(GallowayPreferences.walkPaceString());
                    });
        }
    };



    /*OVERRIDEN METHODS*/
    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_pace_card;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (GenericParentActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runPaceTV = view.findViewById(R.id.run_pace);
        walkPaceTV = view.findViewById(R.id.walk_pace);
        runPaceTV.setOnClickListener(onClickListener);
        walkPaceTV.setOnClickListener(onClickListener);
        runPaceUnit = view.findViewById(R.id.run_pace_unit);
        walkPaceUnit = view.findViewById(R.id.walk_pace_unit);
        // Unit and paces are independent of each other, so setting them in this order, the reverse
        // of updateData's, gives the same result.
        initUnit();
        initRunAndWalkPace();
    }

    @Override
    protected void updateData() {
        initRunAndWalkPace();
        initUnit();
    }
}
