/*
 * Pages a ViewPager through one routine-list tab per routine group type, followed by one final
 * workout-generator tab. The count, the page fragments and the titles all follow the same index
 * rule: a position below the list size maps to the group at that index, and the position equal to
 * the size is the generator.
 */
package com.lannorix.jillianmichaels.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lannorix.jillianmichaels.fragments.RoutineListFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutGeneratorFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;

import java.util.List;

/**
 * Silences the deprecation warnings from FragmentPagerAdapter and its single-argument constructor.
 */
@SuppressWarnings({"deprecation"})
public class RoutineGroupPagerAdapter extends FragmentPagerAdapter {

    private List<RoutineGroupTypes> routineGroupTypesList;

    public RoutineGroupPagerAdapter(FragmentManager fm, List<RoutineGroupTypes> routineGroupTypesList) {
        super(fm);
        this.routineGroupTypesList = routineGroupTypesList;
    }

    @Override
    public int getCount() {
        // One extra page for the generator, and a null list gives no pages at all. With three
        // group types the count is four: positions 0 to 2 are routine lists and 3 is the
        // generator.
        return routineGroupTypesList != null ? routineGroupTypesList.size() + 1 : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (routineGroupTypesList != null && position <= routineGroupTypesList.size()) {
            if (position == routineGroupTypesList.size()) {
                return new WorkoutGeneratorFragment();
            } else {
                return RoutineListFragment.newInstance(routineGroupTypesList.get(position).getRoutineGroupList());
            }
        }

        // Reached only for a null list or a position past the generator page, and the count allows
        // neither.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (routineGroupTypesList != null && position <= routineGroupTypesList.size()) {
            if (position == routineGroupTypesList.size()) {
                return "Generate Workout";//TODO revisit hardcoded string
            } else {
                return routineGroupTypesList.get(position).getName();
            }
        }
        return null;
    }
}
