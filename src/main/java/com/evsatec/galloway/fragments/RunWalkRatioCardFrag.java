/*
 * Shows the run and walk intervals of the user's current cardio ratio and lets the user change
 * either one. Both labels are formatted from the seconds in CardioRatio.currentRatio(). Tapping a
 * label opens a PacePicker with that side's choices and the index of the shown text. A selection
 * finds the CardioRatio that pairs the new value with the other side's current value, stores its
 * id through UserPreferences, updates the label and calls resetCurrentCardioRatio. updateData
 * redraws both labels from the current ratio.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.lannorix.jillianmichaels.model.CardioRatio;
import com.evsatec.galloway.R;
import com.evsatec.galloway.bottomsheets.PacePicker;

import java.util.List;

public class RunWalkRatioCardFrag extends WorkoutPrefsCardBaseFrag {

    private TextView runRatioTV, walkRatioTV;

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_run_walk_ratio;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        runRatioTV = view.findViewById(R.id.run_ratio);
        walkRatioTV = view.findViewById(R.id.walk_ratio);
        CardioRatio currentRatio = CardioRatio.currentRatio();
        // exercise_interval feeds the run label and rest_interval the walk label, both as seconds.
        String formattedRunText = UtilityMethods.timeDisplayForSeconds(currentRatio.exercise_interval.intValue(), false, true);
        String formattedWalkText = UtilityMethods.timeDisplayForSeconds(currentRatio.rest_interval.intValue(), false, true);
        runRatioTV.setText(formattedRunText);
        walkRatioTV.setText(formattedWalkText);
        runRatioTV.setOnClickListener(onClickListener);
        walkRatioTV.setOnClickListener(onClickListener);
    }

    /**
     * The picker is shown on the child fragment manager, so it belongs to this card.
     */
    private void openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE pickerType, List<String> ratioList, int currentSelectedIndex, OnItemSelectedListener onItemSelectedListener) {
        PacePicker pacePicker = PacePicker.newInstance(pickerType, ratioList, currentSelectedIndex, onItemSelectedListener);
        pacePicker.show(getChildFragmentManager(), null);

    }

    private final View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        // Fetched at click time and captured by the picker callback, so the selection pairs with
        // the ratio as it was when the picker opened.
        final CardioRatio currentRatio = CardioRatio.currentRatio();
        if (id == R.id.run_ratio) {
            List<String> runDatalist = currentRatio.runDataForPicker();
            final String runRatio = runRatioTV.getText().toString();
            // Matches the label text against the picker strings; if none is equal, indexOf gives
            // -1, which is passed on unchanged.
            int currentSelectedIndex = runDatalist.indexOf(runRatio);
            openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE.RUN_RATIO_PICKER, runDatalist, currentSelectedIndex, new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    CardioRatio cardioRatio = currentRatio.cardioRatioForExerciseInterval(currentRatio.getRunDataAt(selectedIndex), currentRatio.rest_interval);
                    UserPreferences.setUserCardioRatioKey(cardioRatio.id);
                    // The label takes the picker's own string, so the next tap finds it again with
                    // indexOf.
                    runRatioTV.setText(currentRatio.runDataForPicker().get(selectedIndex));
                    currentRatio.resetCurrentCardioRatio();
                }
            });
        } else {
            List<String> walkDataList = currentRatio.walkDataForPicker();
            final String runRatio = walkRatioTV.getText().toString();
            int currentSelectedIndex = walkDataList.indexOf(runRatio);
            openChangePaceBottomDialogFrag(PacePicker.PICKER_TYPE.WALK_RATIO_PICKER, walkDataList, currentSelectedIndex, new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int selectedIndex) {
                    CardioRatio cardioRatio = currentRatio.cardioRatioForExerciseInterval(currentRatio.exercise_interval, currentRatio.getWalkDataAt(selectedIndex));
                    UserPreferences.setUserCardioRatioKey(cardioRatio.id);
                    walkRatioTV.setText(currentRatio.walkDataForPicker().get(selectedIndex));
                    currentRatio.resetCurrentCardioRatio();
                }
            });
        }
    };


    /**
     * Writes to both labels, so it needs the views assigned in onViewCreated; it uses the same
     * formatting, so the labels match their first display.
     */
    @Override
    protected void updateData() {
        CardioRatio currentRatio = CardioRatio.currentRatio();
        String formattedRunText = UtilityMethods.timeDisplayForSeconds(currentRatio.exercise_interval.intValue(), false, true);
        String formattedWalkText = UtilityMethods.timeDisplayForSeconds(currentRatio.rest_interval.intValue(), false, true);
        runRatioTV.setText(formattedRunText);
        walkRatioTV.setText(formattedWalkText);
    }
}
