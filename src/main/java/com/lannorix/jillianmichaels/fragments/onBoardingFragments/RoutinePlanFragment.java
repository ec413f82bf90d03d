/*
 * Lets the user pick a workout routine group from a swipeable carousel and stores the routine
 * settings that follow from that choice. Each resume wires the choose button and asks the
 * onboarding host to populate the routine group list. onRoutineGroupListDownloaded then filters
 * the groups by gender, moves the previously chosen group to the front and builds the pager. On
 * click, the visible group and the saved fitness level decide which routine ids are stored. The
 * flow then advances, first showing an indoor/outdoor dialog for groups that use GPS.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.FitnessLevel;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Load routine plan, load views from UI, set adapters etc
 */
public class RoutinePlanFragment extends Fragment {

    private final static String TAG = "RoutinePlanFragment";

    private ProgressBar carouselProgressBar;

    protected OnboardingActivity activity;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pager index maps directly into routineGroupList because the adapter was built
            // from the same list instance.
            if (routineGroupList != null && !routineGroupList.isEmpty()) {
                RoutineGroup routineGroup = routineGroupList.get(viewPager.getCurrentItem());
                FitnessLevel fitnessLevel = UserPreferences.getFitnessLevel();
                int fitnessLevelForCurrentRoutine = fitnessLevel.rank;
                boolean shouldRollover = routineGroup.shouldRollover();
                UserPreferences.setIfRoutineRollover(shouldRollover);
                // The rollover flag and group id are saved first, whichever branch below runs.
                UserPreferences.setRoutineGroup(routineGroup.getId());
                int routineToSet = routineGroup.getRoutineIDForFitnessLevel(fitnessLevel);
                // A rollover group stores the routine id as the composite routine and resets the
                // current routine to 0. Any other group resets the composite to 0 and loads the
                // Routine row by id, leaving the current routine unchanged if no row matches.
                if (shouldRollover) {
                    UserPreferences.setCompositeRoutineById(routineToSet);
                    UserPreferences.setCurrentRoutineById(0);
                } else {
                    UserPreferences.setCompositeRoutineById(0);
                    Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, routineToSet);
                    if (routine != null) {
                        UserPreferences.setCurrentRoutine(routine);
                    }
                }

                // For a GPS group, advancing waits until the indoor/outdoor dialog is dismissed,
                // however it is closed.
                if (routineGroup.usesGPS()) {
                    activity.indoorOutdoorOptionSelectorDialog(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.showNextScreen();
                        }
                    });
                } else {
                    activity.showNextScreen();
                }
            }
        }
    };

    private ViewPager viewPager;
    private Button choosePlanBtn;
    private List<RoutineGroup> routineGroupList;

    public RoutinePlanFragment() { }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires an OnboardingActivity host; any other host throws ClassCastException
        // here. Views are read after inflation so onResume and the download callback can use them.
        activity = (OnboardingActivity) getActivity();

        //Get all views
        View view = getView();
        choosePlanBtn = (Button) view.findViewById(R.id.routine_choose_plan_btn);
        viewPager = (ViewPager) view.findViewById(R.id.routine_plan_pager);
        carouselProgressBar = view.findViewById(R.id.routine_plan_carousel_progress_bar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onboard_routine_plan, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        choosePlanBtn.setOnClickListener(onClickListener);
        // Runs on every resume, so the group list is requested again each time the fragment comes
        // back to the foreground.
        activity.populateRoutineGroupList();
    }

    /**
     * Set up view pager adapter for routine plan list
     *
     * @param list RoutineGroup list
     */
    public void onRoutineGroupListDownloaded(List<RoutineGroup> list) {
        int previousValue = UserPreferences.getRoutinePlan();
        List<RoutineGroup> filteredList = new ArrayList<>(list.size());
        for (RoutineGroup group : list) {
            if (group.isGenderSpecific()) {
                if (!group.getGender().toLowerCase().equals(UserPreferences.getGender().toLowerCase())) {
                    continue;
                }
            }
            if (group.getId() == previousValue) { //Put the previously selected plan in first
                filteredList.add(0, group);
            } else {
                filteredList.add(group);
            }
        }
        routineGroupList = filteredList;

        // The new adapter replaces any earlier one, so a repeated download rebuilds the carousel
        // from the fresh list.
        viewPager.setAdapter(new RoutinePlanAdapter(getChildFragmentManager(), routineGroupList));
        carouselProgressBar.setVisibility(View.GONE);
    }

    /**
     * Each page is a CarouselFragment built from the group's name and thumbnail image, fetched by
     * position from the same list used for clicks.
     */
    private class RoutinePlanAdapter extends FragmentStatePagerAdapter {

        private List<RoutineGroup> routineGroupList;

        public RoutinePlanAdapter(FragmentManager fm, List<RoutineGroup> routineGroupList) {
            super(fm);
            this.routineGroupList = routineGroupList;
        }

        @Override
        public int getCount() {
            return routineGroupList.size();
        }

        @Override
        public Fragment getItem(int position) {
            RoutineGroup routineGroup = routineGroupList.get(position);
            return CarouselFragment.instance(routineGroup.getName(), routineGroup.getThumbnailImage());
        }
    }

}
