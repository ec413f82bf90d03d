/*
 * Shows a workout count and a calorie count on a card. getInstance stores the two numbers in the
 * fragment's arguments Bundle, and onViewCreated reads them back into fields and writes them to
 * the two text views. Because the values travel through arguments rather than fields alone, the
 * framework hands them back when it recreates the fragment.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.evsatec.galloway.R;

public class WorkoutsCaloriesCardViewFragment extends CardBaseFragment {

    /**
     * Keys shared by getInstance, which writes the arguments, and onViewCreated, which reads them;
     * they are protected so subclasses can use the same keys.
     */
    protected static final String EXTRA_WORKOUT_COUNT = "extra_workout_count";
    protected static final String EXTRA_CALORIE_COUNT = "extra_calorie_count";

    private TextView workoutsNumber;
    private TextView caloriesNumber;
    private int workoutCount;
    private int calorieCount;


    public static WorkoutsCaloriesCardViewFragment getInstance(int workoutCount, int calorieCount) {
        WorkoutsCaloriesCardViewFragment workoutsCaloriesCardViewFragment = new WorkoutsCaloriesCardViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_WORKOUT_COUNT, workoutCount);
        bundle.putInt(EXTRA_CALORIE_COUNT, calorieCount);
        workoutsCaloriesCardViewFragment.setArguments(bundle);
        return workoutsCaloriesCardViewFragment;

    }

    public WorkoutsCaloriesCardViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workouts_calories, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        workoutsNumber = (TextView) view.findViewById(R.id.workouts_number);
        caloriesNumber = (TextView) view.findViewById(R.id.calories_number);
        Bundle bundle = getArguments();
        // With no arguments, such as when the no-arg constructor is used directly, both counts
        // stay at 0 and "0" is displayed.
        if (null != bundle) {
            workoutCount = bundle.getInt(EXTRA_WORKOUT_COUNT, 0);
            calorieCount = bundle.getInt(EXTRA_CALORIE_COUNT, 0);
        }
        workoutsNumber.setText(String.valueOf(workoutCount));
        caloriesNumber.setText(String.valueOf(calorieCount));
    }
}
