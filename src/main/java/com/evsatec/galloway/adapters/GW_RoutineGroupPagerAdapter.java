/*
 * Builds the four workout-tab pages for a ViewPager on top of RoutineGroupPagerAdapter. The page
 * count and the tab labels come from PAGE_TITLES, and getItem maps each index constant to its
 * fragment. The routine group type list is the only state: it is passed to the superclass and kept
 * here for the Training page.
 */
package com.evsatec.galloway.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.adapters.RoutineGroupPagerAdapter;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.evsatec.galloway.fragments.DrillsFragment;
import com.evsatec.galloway.fragments.GW_RoutineGroupHorizontalListFragment;
import com.evsatec.galloway.fragments.MagicMilesFragment;
import com.evsatec.galloway.fragments.QuickStartFrag;

import java.util.List;

/**
 * Workout tab pages: the free runs (Quick Start, Drills, Magic Mile) around one page that lists
 * every routine group type. The training page is at index 1, the index ProgressInfoFrag asks for
 * when the user picks a program.
 */
@SuppressWarnings({"deprecation"})
public class GW_RoutineGroupPagerAdapter extends RoutineGroupPagerAdapter {

    private static final int QUICK_START_PAGE = 0;
    private static final int TRAINING_PAGE = 1;
    private static final int DRILLS_PAGE = 2;
    private static final int MAGIC_MILE_PAGE = 3;

    // Titles are in the same order as the page index constants, so PAGE_TITLES[TRAINING_PAGE] is
    // "Training"; adding a page needs a title, a constant and a case in getItem.
    private static final String[] PAGE_TITLES = {
            "Quick Start",
            "Training",
            "Drills",
            "Magic Mile",
    };

    // The Training page is built from this list each time getItem reaches index 1.
    private final List<RoutineGroupTypes> routineGroupTypesList;

    public GW_RoutineGroupPagerAdapter(FragmentManager fm, List<RoutineGroupTypes> routineGroupTypesList) {
        super(fm, routineGroupTypesList);
        this.routineGroupTypesList = routineGroupTypesList;
    }

    @Override
    public int getCount() {
        return PAGE_TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case QUICK_START_PAGE:
                // The free-run pages come from their getInstance factories, while the Training
                // page is a new fragment on every call.
                return QuickStartFrag.getInstance();
            case TRAINING_PAGE:
                return new GW_RoutineGroupHorizontalListFragment(routineGroupTypesList);
            case DRILLS_PAGE:
                return DrillsFragment.getInstance();
            case MAGIC_MILE_PAGE:
                return MagicMilesFragment.getInstance();
            default:
                // Positions outside 0..3 give no fragment; getCount keeps the pager inside that
                // range.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (position >= 0 && position < PAGE_TITLES.length) ? PAGE_TITLES[position] : null;
    }
}
