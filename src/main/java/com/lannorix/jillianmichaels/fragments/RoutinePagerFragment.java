package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;

/**
 * Workout tab: a ViewPager (R.id.container) with a tab row above it. Subclasses supply the
 * adapter, the page listener and any custom look of the tabs.
 */
public abstract class RoutinePagerFragment extends TabBaseFragment {

    private ViewPager viewPager;
    /**
     * Page to open first; -1 keeps the pager on its first page.
     */
    private int indexOfTabItemToShow = -1;

    protected abstract ViewPager.OnPageChangeListener getOnPageChangeListener();

    protected abstract PagerAdapter initAdapter();

    protected abstract void setCustomTabLayout();

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndexOfTabItemToShow(int indexOfTabItemToShow) {
        this.indexOfTabItemToShow = indexOfTabItemToShow;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_routine_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.container);
        TabLayout tabLayout = view.findViewById(R.id.indicator);

        viewPager.setAdapter(initAdapter());
        ViewPager.OnPageChangeListener onPageChangeListener = getOnPageChangeListener();
        if (onPageChangeListener != null) {
            viewPager.addOnPageChangeListener(onPageChangeListener);
        }
        // The tabs take their labels from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        setCustomTabLayout();

        if (indexOfTabItemToShow > -1) {
            viewPager.setCurrentItem(indexOfTabItemToShow, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.nav_workout_title));
        }
    }
}
