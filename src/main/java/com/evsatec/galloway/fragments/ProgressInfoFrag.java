/*
 * Shows a progress card for a training routine: a disabled seek bar, week labels, and a button
 * that opens either a routine preview or the workout tab. init binds the views, then fills the
 * card from the precomputed labels in the CurrentProgressBean or, when the bean has no progress
 * data, from the current routine loaded from the database. From local data, a workout day past the
 * race-day template switches the card to a recovery-week display; otherwise the bar shows the
 * current week out of the total weeks. The cardIsSetupFromLocalData flag set during init later
 * decides which routine id the click handler opens.
 */
package com.evsatec.galloway.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CurrentProgressBean;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.google.android.material.textview.MaterialTextView;
import com.evsatec.galloway.R;

public class ProgressInfoFrag extends MyDayCardBaseFragment {

    /**
     * Set only when the card is filled from the database routine; the click handler reads it to
     * choose the stored current routine over the bean's routine id.
     */
    private boolean cardIsSetupFromLocalData;
    /**
     * Kept after init because the click listener runs later and re-checks hasProgressData and
     * getRoutineId on it.
     */
    private CurrentProgressBean currentProgressBean;
    /**
     * Sub-tab index stored before opening the workout tab when there is no routine to preview.
     */
    private static final int INDEX_OF_TRAINING_TAB = 1;


    /**
     * The card info must be set before init runs, since init reads cardInfoBean to decide how to
     * fill the card.
     */
    public static ProgressInfoFrag getInstance(CardInfoBean cardInfoBean) {
        ProgressInfoFrag progressInfoFrag = new ProgressInfoFrag();
        progressInfoFrag.setCardInfo(cardInfoBean);
        return progressInfoFrag;
    }

    @Override
    protected void markTick() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_progress_info, container, false);
    }

    private TextView description;
    private TextView currentWeekTextview;
    private SeekBar seekBar;
    private MaterialTextView programScheduleOrPickAProgram;
    private TextView routineNameTextView;


    /**
     * Returns the suggested day of the first template, in getOrderedWorkoutTemplates order, whose
     * desc equals "RACE DAY!" ignoring case; if none matches it throws a RuntimeException that
     * propagates out of init.
     */
    private int getSuggestedRaceDay(Routine localRoutine) {
        for (WorkoutTemplate workoutTemplate : localRoutine.getOrderedWorkoutTemplates()) {
            // A template with an empty desc is refreshed through the static DAO so that the check
            // below sees its stored desc.
            if (workoutTemplate != null && TextUtils.isEmpty(workoutTemplate.desc)) {
                ActiveRecordParentObject.<WorkoutTemplate>getStaticDao(WorkoutTemplate.class).refresh(workoutTemplate);
            }
            if (workoutTemplate != null && !TextUtils.isEmpty(workoutTemplate.desc) && workoutTemplate.desc.equalsIgnoreCase("RACE DAY!")) {
                return workoutTemplate.getSuggestedDay();
            }
        }
        //no race day was found! -> unlikely
        throw new RuntimeException("No race day found! for routineID: " + localRoutine.id);
    }

    /**
     * seekbarProgress is measured against the bar's current max: the local-data path sets the max
     * to the total weeks first, while the bean and recovery paths rely on a scale of 100.
     */
    private void updateProgressCardUi(String currentWeekTopTitle, String progressDescription, String textOnGraph, int seekbarProgress) {
        routineNameTextView.setText(getString(R.string.remaining_week_brackets, currentWeekTopTitle));
        programScheduleOrPickAProgram.setText(R.string.program_schedule);
        description.setText(progressDescription);
        currentWeekTextview.setText(textOnGraph);
        // The thumb becomes a running figure tinted with the error red through SRC_ATOP; this step
        // is skipped if the drawable cannot be loaded.
        Drawable drawable = ContextCompat.getDrawable(sActivity, R.drawable.ic_running_man);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(sActivity, R.color.red_error), PorterDuff.Mode.SRC_ATOP));
            seekBar.setThumb(drawable);
        }
        seekBar.setProgress(seekbarProgress);
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        // getView() must be non-null here, so init has to run after onCreateView has inflated the
        // layout.
        View view = getView();
        description = view.findViewById(R.id.description);
        currentWeekTextview = view.findViewById(R.id.current_week_textview);
        seekBar = view.findViewById(R.id.seekbar);
        // Disabled so the bar only displays progress and ignores touches.
        seekBar.setEnabled(false);
        seekBar.setPadding(0, 0, 0, 0);
        programScheduleOrPickAProgram = view.findViewById(R.id.program_schedule);
        routineNameTextView = view.findViewById(R.id.current_week_textview_description);
        //read from DB the information about the routine
        if (cardInfoBean instanceof CurrentProgressBean) {
            currentProgressBean = (CurrentProgressBean) cardInfoBean;
            if (currentProgressBean.hasProgressData()) {
                // The bean's progress is scaled by 100 and truncated, e.g. 0.456 becomes 45, to
                // fit the seek bar's default max of 100.
                updateProgressCardUi(((CurrentProgressBean) cardInfoBean).getRoutineName(), currentProgressBean.getBottomLabel(), currentProgressBean.getTopLabel(), (int) (currentProgressBean.getProgress() * 100));
            } else {
                // If no routine matches the stored current id, the card keeps its layout defaults
                // and cardIsSetupFromLocalData stays false.
                final Routine localRoutine = DBSearchUtils.<Routine>GetObjectWithID(Routine.class, UserPreferences.getCurrentRoutine());
                if (localRoutine != null) {
                    cardIsSetupFromLocalData = true;
                    final int suggestedRaceDay = getSuggestedRaceDay(localRoutine);
                    // Past the suggested race day the bar is set to 100 on its default scale, with
                    // the recovery texts.
                    if (localRoutine.getCurrentWorkoutDay() > suggestedRaceDay) {
                        updateProgressCardUi(localRoutine.name, getString(R.string.optional_recovery_run_week), getString(R.string.recovery_week), 100);
                    } else {
                        //Else proceed: with the routine progress
                        final int totalWorkoutWeeks = localRoutine.getTotalWorkoutDays() / 7;
                        seekBar.setMax(totalWorkoutWeeks);
                        // Days 1 to 7 give week 1. Day 20 gives week 3,
                        // so with 8 total weeks 5 remain.
                        int currentWeek = (localRoutine.getCurrentWorkoutDay() - 1) / 7 + 1;
                        //If currentWeek == 0 -> use Week1
                        if (currentWeek == 0) {
                            currentWeek = 1;
                        }
                        // In the final week this is 0, e.g. week 8 of 8.
                        final int remainingWeeks = totalWorkoutWeeks - currentWeek;
                        String progressDescription = String.format(getString(R.string.remaining_week), remainingWeeks);
                        String textOnGraph = String.format(getString(R.string.week_placeholder), currentWeek);
                        // Progress is counted in weeks here, to match the max set above, e.g. 3 on
                        // a bar of 8.
                        updateProgressCardUi(localRoutine.name, progressDescription, textOnGraph, currentWeek);
                    }
                }
            }
            // The listener is attached on both paths, even when nothing was filled, so the button
            // can still lead to the workout tab.
            programScheduleOrPickAProgram.setOnClickListener(v -> {
                // When there is a routine to show, opens its preview using the stored current
                // routine for local data and the bean's routine id otherwise.
                if (currentProgressBean.hasProgressData() || cardIsSetupFromLocalData) {
                    if (sActivity instanceof MainActivity) {
                        ((MainActivity) sActivity).openWorkoutPreviewActivity(cardIsSetupFromLocalData ? UserPreferences.getCurrentRoutine() : currentProgressBean.getRoutineId());
                        return;
                    }
                }
                // Reached when there is no progress to preview; if the host is not MainActivity,
                // the click does nothing.
                if (sActivity instanceof MainActivity) {
                    UserPreferences.setSubTabIndexForWorkoutTab(INDEX_OF_TRAINING_TAB);
                    ((MainActivity) sActivity).openTabForTag(getString(R.string.nav_workout_title));
                }
            });
        }
    }
}
