/*
 * Shows one workout day's title and magnitude summary inside a parent preview fragment, with left
 * and right arrows that ask that parent to swipe. The factory sets the routine, template and day
 * position before the fragment is attached. When no position was given, onStart derives one from
 * the routine's current workout day, then redraws. Views are found in onActivityCreated, and the
 * display update does nothing until all four exist. Across recreation only the routine id and
 * position are saved, and onViewStateRestored reloads the routine from the database and rebuilds
 * the template for that position.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;

public class TemplateInfoFragment extends Fragment {


    private static final String TAG = TemplateInfoFragment.class.getSimpleName();
    private static final String EXTRA_ROUTINE_TEMPLATE = TAG + ".extra_routine";
    private static final String EXTRA_POSITION = TAG + ".extra_position";
    private TextView titleTextView;
    private TextView magnitudeTextView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * -1 means no day has been chosen yet; onStart treats any negative value as a request to use
     * the routine's current day.
     */
    private int position = -1;
    private WorkoutTemplate workoutTemplate;
    private Routine routine;
    /**
     * One shared listener serves both arrows, and onArrowClicked tells them apart by view id.
     */
    private final View.OnClickListener onClickListener = view -> onArrowClicked(view);


    /**
     * Fields are set directly, not through fragment arguments, so after recreation they come back
     * only through onSaveInstanceState.
     */
    public static TemplateInfoFragment instance(Routine routine, WorkoutTemplate template, int position) {
        TemplateInfoFragment fragment = new TemplateInfoFragment();
        fragment.setWorkoutActivityArrayList(template);
        fragment.setPosition(position);
        fragment.setRoutine(routine);
        return fragment;
    }

    private void onArrowClicked(View view) {
        // forward click events to our parent
        final int id = view.getId();
        Fragment parent = getParentFragment();
        // Clicks are ignored when this fragment sits under any other parent or under none.
        if (parent instanceof WorkoutPreviewFragment) {
            WorkoutPreviewFragment previewFragment = (WorkoutPreviewFragment) parent;
            if (id == R.id.left_arrow) {
                previewFragment.swipe(View.FOCUS_LEFT);
            } else if (id == R.id.right_arrow) {
                previewFragment.swipe(View.FOCUS_RIGHT);
            }
        }
    }

    private void updateTemplateDisplay() {
        // Called from onStart and from state restore; it returns early until onActivityCreated has
        // looked up the views.
        if (titleTextView == null || magnitudeTextView == null || leftArrow == null || rightArrow == null) {
            return;
        }

        // Without a routine this branch leaves the title blank. The arrows stay active so the user
        // can still move to other days.
        if (workoutTemplate == null) {
            titleTextView.setText(routine != null ? routine.getTitleForDay(position) : "");
            magnitudeTextView.setText("--");
            leftArrow.setOnClickListener(onClickListener);
            rightArrow.setOnClickListener(onClickListener);
        } else {
            titleTextView.setText(routine.getTitleForDay(position));
            magnitudeTextView.setText(workoutTemplate.magnitudeSummary());

            // Non-progressive routines hide both arrows rather than disabling them, and INVISIBLE
            // keeps their layout space.
            if (workoutTemplate.getRoutine().isProgressive()) {
                leftArrow.setOnClickListener(onClickListener);
                rightArrow.setOnClickListener(onClickListener);
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }

            // The else branch makes the summary visible again, because the same view is updated on
            // every redraw.
            if (workoutTemplate.getRoutine().isGenerated()) {
                magnitudeTextView.setVisibility(View.INVISIBLE);
            } else {
                magnitudeTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    public WorkoutTemplate getWorkoutTemplate() {
        return workoutTemplate;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout inflated in onCreateView, which runs before this callback.
        View root = this.getView();
        titleTextView = root.findViewById(R.id.template_title);
        magnitudeTextView = root.findViewById(R.id.template_magnitude_summary);
        leftArrow = root.findViewById(R.id.left_arrow);
        rightArrow = root.findViewById(R.id.right_arrow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template_info, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // With no routine nothing is written, so a later restore reads Bundle's default of 0 for
        // both the id and the position.
        if (routine != null) {
            outState.putInt(EXTRA_ROUTINE_TEMPLATE, routine.id);
            outState.putInt(EXTRA_POSITION, position);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, created through instance with position 3, this block is skipped. With -1
        // and a routine whose current day is 5, position becomes 5 and the template becomes
        // templateForDayNumber(5).
        if (position < 0) {
            if (routine != null) {
                setPosition(routine.getCurrentWorkoutDay());
                setWorkoutActivityArrayList(routine.templateForDayNumber(position));
            }
        }
        updateTemplateDisplay();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            int templateId = savedInstanceState.getInt(EXTRA_ROUTINE_TEMPLATE);
            // If no record matches, routine becomes null and workoutTemplate keeps its previous
            // value.
            routine = DBSearchUtils.GetObjectWithID(Routine.class, templateId);

            int position_ = savedInstanceState.getInt(EXTRA_POSITION);
            this.position = position_;

            if (routine != null) {
                WorkoutTemplate template = routine.templateForDayNumber(position_);
                workoutTemplate = template;
            }
            updateTemplateDisplay();
        }

        super.onViewStateRestored(savedInstanceState);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    protected void setRoutine(Routine routine) {
        this.routine = routine;
    }

    /**
     * Only stores the template and does not redraw, so a change takes effect on the next onStart
     * or state restore.
     */
    public void setWorkoutActivityArrayList(WorkoutTemplate template) {
        this.workoutTemplate = template;
    }
}
