/*
 * Shows the currently chosen drill name and lets the user switch drills through a bottom-sheet
 * picker, with an info button for two specific drills. Tapping the name builds the picker list
 * from drillsBeans in order, so a picked position is also an index into drillsBeans. A pick
 * updates the name, then the info button's visibility, then the optional listener. Tapping the
 * info button opens a sheet whose text depends on the name currently shown. Views are bound in
 * onViewCreated, so both click paths rely on it having run.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.bottomsheets.GoalPickerBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.MagicMileInfoBottomDialogFrag;

import java.util.ArrayList;
import java.util.List;

public class SelectGoalDrillsTabFrag extends WorkoutPrefsCardBaseFrag  {

    private TextView goalNameTV;
    private ImageView infoBtn;
    /**
     * Drill list from the two-argument constructor; it stays null with the no-argument
     * constructor, which leaves the picker empty.
     */
    private List<DrillsFragment.DrillsBean> drillsBeans;
    private OnItemSelectedListener listener;

    public SelectGoalDrillsTabFrag() {
    }

    public SelectGoalDrillsTabFrag(List<DrillsFragment.DrillsBean> drillsBeans, OnItemSelectedListener listener) {
        this.drillsBeans = drillsBeans;
        this.listener = listener;
    }

    /**
     * Names come out in the same order as drillsBeans, which keeps picker positions aligned with
     * bean indexes; a null list yields an empty list rather than null.
     */
    private List<String> getDrillNamesForGoalPicker() {
        List<String> drillNames = new ArrayList<>();
        if (drillsBeans == null)
            return drillNames;
        for(DrillsFragment.DrillsBean bean : drillsBeans) {
            drillNames.add(bean.getDrillName());
        }
        return drillNames;
    }

    private void showMagicMileBottomSheet() {
        String title;
        String letsGo;
        // Compared case-insensitively against the displayed name; any other name, including
        // Acceleration Gliders, gets the acceleration glider text.
        if (goalNameTV.getText().toString().equalsIgnoreCase("Cadence drill Intervals")) {
            title = getString(R.string.cadence_drill_title);
            letsGo = getString(R.string.cadence_drill_des);
        }
        else {
            title = getString(R.string.acceleration_glider_title);
            letsGo = getString(R.string.acceleration_glider_dec);
        }
        MagicMileInfoBottomDialogFrag dialogFrag = MagicMileInfoBottomDialogFrag.newInstance(title, letsGo);
        dialogFrag.show(getChildFragmentManager(), null);
    }

    private void showGoalPickerBottomSheet() {

        List<String> drillNames = getDrillNamesForGoalPicker();
        // indexOf gives -1 when the shown text is not in the list, for example when drillsBeans is
        // null and the list is empty.
        int selectedItemIndex = drillNames.indexOf(goalNameTV.getText().toString());

        GoalPickerBottomDialogFrag goalPickerBottomDialogFrag = new GoalPickerBottomDialogFrag(drillNames, selectedItemIndex, position -> {
            onGoalPicked(drillNames, position);
        });
        goalPickerBottomDialogFrag.show(getChildFragmentManager(), null);
    }

    private void onGoalPicked(List<String> drillNames, int position) {
        goalNameTV.setText(drillNames.get(position));
        toggleInfoBtnVisibility(drillNames.get(position));
        // Notified last, after the label and info button already reflect the pick; skipped when no
        // listener was passed.
        if(listener != null)
            listener.onItemSelected(position);
    }

    private void toggleInfoBtnVisibility(String drillName) {
        boolean shouldShow =
                drillName.equalsIgnoreCase("Cadence drill Intervals") ||
                drillName.equalsIgnoreCase("Acceleration Gliders");
        infoBtn.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.info_btn:
                showMagicMileBottomSheet();
                break;
            case R.id.goal_name:
                showGoalPickerBottomSheet();
                break;
        }
    }

    /**
     * One listener serves both views and dispatches on view id in handleClick.
     */
    private final View.OnClickListener onClickListener = v -> handleClick(v);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goalNameTV = (TextView) view.findViewById(R.id.goal_name);
        infoBtn = (ImageView) view.findViewById(R.id.info_btn);

        // A non-null list must hold at least one bean, since the first one is read as the initial
        // name.
        if(drillsBeans != null)
            goalNameTV.setText(drillsBeans.get(0).getDrillName());

        goalNameTV.setOnClickListener(onClickListener);
        infoBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void updateData() {

    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_select_goal_drills_tab;
    }
}
