/*
 * Backs a two-page ViewPager2 with one WorkoutHistoryListFrag per page, and both pages get the
 * same WorkoutHistoryListBean. Position 0 builds the programs list and every other position builds
 * the free-runs list. FragmentStateAdapter calls createFragment whenever a page needs a fragment,
 * so each call returns a new instance configured through setWorkoutHistoryListType.
 */
package com.evsatec.galloway.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evsatec.galloway.beans.WorkoutHistoryListBean;
import com.evsatec.galloway.fragments.WorkoutHistoryListFrag;

public class WorkoutHistoryListContainerPagerAdapter extends FragmentStateAdapter {

    private final WorkoutHistoryListBean workoutHistoryListBean;

    public WorkoutHistoryListContainerPagerAdapter(WorkoutHistoryListBean workoutHistoryListBean, @NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.workoutHistoryListBean = workoutHistoryListBean;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        WorkoutHistoryListFrag.WorkoutHistoryListType type = position == 0 ?
                WorkoutHistoryListFrag.WorkoutHistoryListType.PROGRAMS :
                WorkoutHistoryListFrag.WorkoutHistoryListType.FREE_RUNS;

        return new WorkoutHistoryListFrag(workoutHistoryListBean).setWorkoutHistoryListType(type);
    }

    @Override
    public int getItemCount() {
        // Positions 0 and 1 map to the two list types; a larger count would only add more
        // free-runs pages.
        return 2;
    }
}
