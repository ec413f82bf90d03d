/*
 * Pages through the days of a composite routine with one TemplateInfoFragment per day, turning
 * 0-based pager positions into 1-based day numbers for every routine lookup. Page titles show the
 * day within the current routine, and preview titles show that routine's name. setPrimaryItem
 * records the fragment the pager is showing, so callers can reach it through getCurrentFragment.
 */
package com.lannorix.jillianmichaels.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lannorix.jillianmichaels.fragments.TemplateInfoFragment;
import com.lannorix.jillianmichaels.interfaces.SliderPagerAdapterInterface;
import com.lannorix.jillianmichaels.model.CompositeRoutine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;

public class CompositeWorkoutSliderPagerAdapter extends FragmentStatePagerAdapter implements SliderPagerAdapterInterface {

    private CompositeRoutine compositeRoutine;
    private Fragment mCurrentFragment;


    public CompositeWorkoutSliderPagerAdapter(CompositeRoutine compositeRoutine, FragmentManager fm){
        super(fm);
        this.compositeRoutine = compositeRoutine;
    }
    @Override
    public int getCount() {
        // A null routine gives zero pages.
        return compositeRoutine != null ? compositeRoutine.getTotalDays() : 0;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: position 0 asks the routine for day 1, and position 4 asks for day 5.
        int day = position+1;
        WorkoutTemplate workoutTemplate = getWorkoutTemplateForPosition(position);
        // FragmentStatePagerAdapter can destroy pages that leave range and call this again to
        // rebuild them, so each call builds a new fragment from the routine.
        Fragment templateInfoFragment = TemplateInfoFragment.instance(compositeRoutine.getRoutineForDayNumber(day), workoutTemplate, compositeRoutine.getDayInCurrentRoutine(day));
        return templateInfoFragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The label comes from getDayInCurrentRoutine for that day, not from the absolute day
        // number position+1.
        return  "Day  " + compositeRoutine.getDayInCurrentRoutine(position+1);
    }
    @Override
    public String getPreviewTitle(int position) {
        return compositeRoutine.getRoutineForDayNumber(position+1).name;
    }

    @Override
    public WorkoutTemplate getWorkoutTemplateForPosition(int position) {
        WorkoutTemplate workoutTemplate = compositeRoutine.getWorkoutTemplateForDayNumber(position+1);
        return workoutTemplate;
    }
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This is a reference comparison, so the field changes only when the pager's primary page
        // becomes a different fragment object.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
