/*
 * Shows the opening screen of a workout template, with the routine's title for the suggested day,
 * a magnitude summary and a skip button. The template comes from instance() or, if that field is
 * empty, from a host WorkoutTemplateDisplayActivity. onCreateView inflates the layout, and
 * onActivityCreated then looks up the views and binds them. An object that is not a
 * WorkoutTemplate leaves the layout exactly as inflated.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.model.MemeObject;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;

import org.acra.R;

public class WorkoutStartUpFragment extends Fragment {

    private MemeObject memeObject;

    private TextView titleTextView;
    private TextView totalTimeTextView;
    private ImageView skipButton;

    /**
     * The object is kept only in a field, not in the argument bundle; a fragment the system
     * recreates takes the host's current workout instead.
     */
    public static WorkoutStartUpFragment instance(MemeObject activity) {
        WorkoutStartUpFragment fragment = new WorkoutStartUpFragment();
        fragment.setMemeObject(activity);
        return fragment;
    }

    private void setMemeObject(MemeObject activity) {
        this.memeObject = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fallback covers a fragment built without instance(), such as one the system
        // recreated, because the field is never saved.
        if (memeObject == null && getActivity() instanceof WorkoutTemplateDisplayActivity) {
            memeObject = ((WorkoutTemplateDisplayActivity) getActivity()).getCurrentWorkoutTemplate();
        }
        // Only templates are bound. Any other MemeObject leaves the title, time and skip button
        // untouched, with no click handler attached.
        if (memeObject != null && memeObject instanceof WorkoutTemplate) {
            final WorkoutTemplate workout = (WorkoutTemplate)memeObject;

            String title = workout.getRoutine().getTitleForDay(workout.suggested_day);
            String time = workout.magnitudeSummary();

            titleTextView = (TextView)getView().findViewById(R.id.title);
            totalTimeTextView = (TextView)getView().findViewById(com.evsatec.galloway.R.id.total_time);
            skipButton = (ImageView)getView().findViewById(com.evsatec.galloway.R.id.skip_button);

            // An empty title or summary keeps whatever text the layout already defines instead of
            // blanking it.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            if (!TextUtils.isEmpty(time)) {
                totalTimeTextView.setText(time);
            }

            // Skip jumps straight to the first entry of workoutActivities(), passing over the
            // start screen.
            skipButton.setOnClickListener(view -> workout.switchToActivity(workout.workoutActivities().get(0)));

            // For generated routines the time stays hidden but keeps its space, because INVISIBLE
            // still takes part in layout while GONE does not.
            if (workout.getRoutine().isGenerated()) {
                totalTimeTextView.setVisibility(View.INVISIBLE);
            } else {
                totalTimeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.evsatec.galloway.R.layout.frag_workout_start_up, container, false);
    }
}
