/*
 * Shows a two-tab pager of training groups and events and sets the toolbar title. onViewCreated
 * wires a ViewPager2 to a FragmentStateAdapter owned by this fragment, and a TabLayoutMediator
 * labels each tab from tabTitle by position. onAttach keeps the hosting GW_MainActivity so that
 * onResume can set the toolbar title each time this screen comes back.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

public class GroupsAndEventsFrag extends Fragment {

    /**
     * Indexed by page position, so its length must cover every page getItemCount reports.
     */
    private final String[] tabTitle = {"Training Groups", "Events"};
    private GW_MainActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be GW_MainActivity; any other host throws
        // ClassCastException during attach.
        activity = (GW_MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_groups_and_events, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 pager = view.findViewById(R.id.container);
        // The adapter uses this fragment's child fragment manager and view lifecycle, so the page
        // fragments belong to this fragment, not to the activity.
        pager.setAdapter(new GroupsAndEventsViewPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle()));

        // The mediator is attached after the adapter is set, because attach needs the pager's
        // adapter to build the tabs.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitle[position]);
            }
        });
        tabLayoutMediator.attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Set on every resume rather than once, so the title is restored when returning to
            // this fragment.
            activity.setToolBarTitle(getString(R.string.groups_and_events));
        }
    }

    /**
     * The three constructors mirror FragmentStateAdapter's; onViewCreated uses the
     * manager-and-lifecycle one.
     */
    private static class GroupsAndEventsViewPagerAdapter extends FragmentStateAdapter {
        public GroupsAndEventsViewPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public GroupsAndEventsViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public GroupsAndEventsViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return new ExpandableCardViewFrag(ExpandableCardViewFrag.EXPANDABLE_FRAG_NAME.TRAINING_GROUP_INFO);
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages, one per entry in tabTitle.
            return 2;
        }
    }
}
