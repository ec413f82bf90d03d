/*
 * Runs the in-workout settings screen, where the user can step to the next or previous workout
 * activity, leave the screen, or pick a new run pace. onAttach keeps the host as a
 * WorkoutViewActivity, and onViewCreated fills the pace and unit labels from preferences and
 * routes all four clicks to one id-based handler. Picking a pace stores an intensity offset,
 * refreshes these labels, then asks the nested countdown fragment to redraw its own labels.
 * onResume and onPause show and hide the host's system UI buttons.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardioCountdownFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.lannorix.jillianmichaels.model.GallowayIntensity;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.bottomsheets.PacePicker;

import java.util.List;

public class GW_WorkoutSettingsFrag extends Fragment {

    /**
     * Set only in onAttach through a cast, so a host that is not a WorkoutViewActivity throws
     * ClassCastException there; the back button uses it without a null check.
     */
    private WorkoutViewActivity activity;
    private TextView paceText, paceUnitTV;

    private final View.OnClickListener onClickListener = this::onButtonClick;

    /**
     * Finds the countdown in two steps: the container by its simple class name in the activity's
     * fragment manager, then the countdown by name in the container's child manager. If the host
     * is not GW_WorkoutViewActivity, or either lookup fails, or the countdown is not the GW
     * subclass, nothing is refreshed.
     */
    private void changeTrainingPaceInWorkoutView() {

        if (getActivity() instanceof GW_WorkoutViewActivity) {
            VisualWorkoutContainerFragment parentFragment = (VisualWorkoutContainerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
            if (parentFragment != null) {
                CardioCountdownFragment countdown = (CardioCountdownFragment) parentFragment.getChildFragmentManager().findFragmentByTag(CardioCountdownFragment.class.getSimpleName());
                if (countdown instanceof GW_CardioCountdownFragment) {
                    ((GW_CardioCountdownFragment) countdown).setupLabels();
                }
            }
        }
    }

    /**
     * Outdoor mode shows a pace and indoor mode shows a speed, so metric indoor gives "kph" and
     * imperial outdoor gives "min/mi".
     */
    private String getUnit() {

        boolean metricPref = UserPreferences.UserWantsMetricUnits();
        boolean outDoorEnabled = UserPreferences.isOutdoorSelected();

        if (metricPref) {
            return (outDoorEnabled) ? "min/km" : "kph";
        } else {
            return (outDoorEnabled) ? "min/mi" : "mph";
        }
    }

    @Nullable
    private WorkoutTemplate getWorkoutTemplate() {

        return (activity != null) ? activity.getCurrentWorkoutTemplate() : null;
    }

    /**
     * The picker index is shifted by 32 before it is stored, so index 32 stores offset 0 and index
     * 35 stores 3. The label is then rebuilt from GallowayPreferences, not from the picked list
     * entry.
     */
    private void onPaceSelected(int index) {

        UserPreferences.setUserIntensityOffset(index - 32);
        paceText.setText(String.format("%s", GallowayPreferences.runPaceString()));
        paceUnitTV.setText(getUnit());

        changeTrainingPaceInWorkoutView();
    }


    private void onButtonClick(View v) {
        int id = v.getId();
        if(id == R.id.next_work_btn) { //next workout
            moveToNextWorkoutActivity();
        } else if (id == R.id.previous_work_btn) { //previous workout
            moveToPreviousActivity();
        } else if (id == R.id.back_btn) { //go back
            activity.onBackPressed();
        } else if (id == R.id.pace_text) {//run pace

            openChangePaceBottomDialogFrag(GallowayIntensity.getRunPaceListForPicker(), this::onPaceSelected);
        }
    }

    /**
     * Does nothing when there is no template or nextActivity returns null. The local name shadows
     * the field, hence this.activity for the skip.
     */
    private void moveToNextWorkoutActivity() {

        WorkoutTemplate wt = getWorkoutTemplate();
        if (wt != null) {
            WorkoutActivity activity = wt.nextActivity();
            if (activity != null) {
                this.activity.skipToActivity(activity);
            }
        }
    }

    private void moveToPreviousActivity() {

        WorkoutTemplate wt = getWorkoutTemplate();
        if(wt != null) {
            WorkoutActivity activity = wt.previousActivity();
            if (activity != null) {
                this.activity.skipToActivity(activity);
            }
        }
    }

    private void openChangePaceBottomDialogFrag(List<String> data, OnItemSelectedListener listener) {

        // The starting selection is the current label's position in the list; a label missing from
        // the list passes -1.
        PacePicker pacePicker = PacePicker.newInstance(PacePicker.PICKER_TYPE.RUN_PACE_PICKER, data, data.indexOf(paceText.getText().toString()), listener);

        pacePicker.show(getChildFragmentManager(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (WorkoutViewActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gw_workout_settings, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the system UI buttons are shown only while this screen is
        // resumed.
        activity.hideSystemUIButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.showSystemUIButtons();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView nextBtn = view.findViewById(R.id.next_work_btn);
        ImageView previousBtn = view.findViewById(R.id.previous_work_btn);
        ImageView backBtn = view.findViewById(R.id.back_btn);

        paceUnitTV = view.findViewById(R.id.pace_unit);

        paceText = view.findViewById(R.id.pace_text);
        paceText.setText(String.format("%s", GallowayPreferences.runPaceString()));
        paceUnitTV.setText(getUnit());

        // All four views share one listener that dispatches on view id, so a new button needs both
        // a listener here and a branch in onButtonClick.
        paceText.setOnClickListener(onClickListener);

        backBtn.setOnClickListener(onClickListener);
        previousBtn.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);
    }
}
