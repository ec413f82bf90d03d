/*
 * Shows the pause between two workout activities: what was just finished, from its
 * CompletedActivity, and what comes next. instance() copies both objects out of a
 * VisualControlItem into plain fields. onActivityCreated casts them to WorkoutActivity, looks up
 * the views and chooses one of two displays. The yoga display is a single "Next:" line. The
 * standard display has a previous panel and a next panel, each hidden when its side is missing.
 * The fields are not stored in arguments, so a recreated fragment has a null memeObject and leaves
 * the layout as inflated.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.evsatec.galloway.R;

public class WorkoutTransitionFragment extends Fragment {

    private static final String TAG = "WorkoutTransitionFragment";

    /**
     * The upcoming activity. When it is null, onActivityCreated binds nothing.
     */
    private MemeObject memeObject;
    /**
     * The activity just left. It may be null, for example before the first activity, and then the
     * previous panel is hidden.
     */
    private MemeObject previousMemeObject;

    private LinearLayout mainContainer;
    private LinearLayout prevWorkoutContainer;
    private LinearLayout nextWorkoutContainer;

    private TextView prevWorkoutTitletextView;
    private TextView prevWorkoutTimetextView;
    private TextView nextWorkoutTitletextView;
    private TextView nextWorkoutTimetextView;
    private TextView yogaNextWorkoutTitleTextView;

    /**
     * Copied from the next activity's isYoga() and used only to choose between
     * displayYogaTransition and displayTransition.
     */
    private boolean isYogaTransition;

    /**
     * Each panel is switched to GONE when its side is null, so the remaining panel can take the
     * freed space. The previous panel shows the completed record's exercise name and magnitude
     * summary. The next panel shows the activity's title and its execution's summary string.
     */
    private void displayTransition(CompletedActivity prevActivity, WorkoutActivity nextActivity) {

        if (prevActivity == null) {
            prevWorkoutContainer.setVisibility(View.GONE);
        } else {
            prevWorkoutContainer.setVisibility(View.VISIBLE);
            prevWorkoutTitletextView.setText(prevActivity.exerciseName);
            prevWorkoutTimetextView.setText(prevActivity.magnitudeSummaryString());
        }

        if (nextActivity == null) {
            nextWorkoutContainer.setVisibility(View.GONE);
        } else {
            nextWorkoutContainer.setVisibility(View.VISIBLE);
            nextWorkoutTitletextView.setText(nextActivity.exerciseTitle());
            nextWorkoutTimetextView.setText(String.valueOf(nextActivity.getExecution().summaryString()));
        }

    }

    /**
     * Hides both standard panels and shows one line, for example "Next: Child's Pose". With a null
     * activity nothing changes, so the yoga line keeps the visibility the layout gives it.
     */
    private void displayYogaTransition(WorkoutActivity nextActivity) {
        if (nextActivity != null) {
            prevWorkoutContainer.setVisibility(View.GONE);
            nextWorkoutContainer.setVisibility(View.GONE);
            yogaNextWorkoutTitleTextView.setVisibility(View.VISIBLE);
            yogaNextWorkoutTitleTextView.setText(String.format("Next: %s", nextActivity.exerciseTitle()));
        }
    }

    public static WorkoutTransitionFragment instance(MemeObject.VisualControlItem visualController) {
        WorkoutTransitionFragment fragment = new WorkoutTransitionFragment();
        fragment.setMemeObject(visualController.getEventObject());
        fragment.setPreviousMemeObject(visualController.getPreviousObject());
        return fragment;
    }

    private void setMemeObject(MemeObject activity) {
        this.memeObject = activity;
    }

    private void setPreviousMemeObject(MemeObject activity) {
        this.previousMemeObject = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing to show without a next object. This is the case after recreation, because the
        // fields are not restored.
        if (memeObject == null) {
            return;
        }

        CompletedActivity prevActivity = null;

        // Both casts throw ClassCastException if the objects are not WorkoutActivity instances. A
        // null previousMemeObject casts to null without error.
        WorkoutActivity nextActivty = (WorkoutActivity)memeObject;
        WorkoutActivity prevWorkoutActivity = (WorkoutActivity)previousMemeObject;

        // The previous side is shown from its completion record rather than its plan, so
        // prevActivity stays null when there is no previous activity.
        if (prevWorkoutActivity != null) {
            prevActivity = prevWorkoutActivity.getCompletedActivity();
        }

        if (nextActivty != null) {
            isYogaTransition = nextActivty.isYoga();
        }

        View view = getView();

        // Views are looked up only after onCreateView has inflated frag_workout_transition, which
        // is why this work is done here rather than in the constructor path.
        mainContainer = (LinearLayout)view.findViewById(R.id.main_container);
        prevWorkoutContainer = (LinearLayout)view.findViewById(R.id.prev_activity_container);
        nextWorkoutContainer = (LinearLayout)view.findViewById(R.id.next_activity_container);

        prevWorkoutTitletextView = (TextView)view.findViewById(R.id.prev_activity_title);
        prevWorkoutTimetextView = (TextView)view.findViewById(R.id.prev_activity_time);
        nextWorkoutTitletextView = (TextView)view.findViewById(R.id.next_activity_title);
        nextWorkoutTimetextView = (TextView)view.findViewById(R.id.next_activity_time);

        yogaNextWorkoutTitleTextView = view.findViewById(R.id.yoga_next_activity_title);

        // The yoga flag comes only from the next activity, so the previous activity's record is
        // never shown in yoga mode.
        if (isYogaTransition) {
            displayYogaTransition(nextActivty);
        } else {
            displayTransition(prevActivity, nextActivty);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_transition, container, false);
    }
}
