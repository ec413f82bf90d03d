/*
 * Hosts the workout tab's pager of routine groups and supplies the inherited pager fragment with
 * its adapter, a page listener and pager settings. The factory stores the group list that
 * initAdapter later hands to the adapter. It also takes a sub-tab index from user preferences: an
 * index above -1 is applied and then cleared. When a page is selected, the listener looks up that
 * page's fragment in the child fragment manager and, if it is a template info page, refreshes all
 * of its cards.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.RoutinePagerFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.GW_RoutineGroupPagerAdapter;

import java.util.List;

public class GW_RoutinePagerFrag extends RoutinePagerFragment
{
    private List<RoutineGroupTypes> routineGroupTypesList;

    public static GW_RoutinePagerFrag getInstance(List<RoutineGroupTypes> routineGroupTypesList)
    {
        GW_RoutinePagerFrag frag = new GW_RoutinePagerFrag();
        frag.routineGroupTypesList = routineGroupTypesList;
        // Only an index above -1 counts as a request. The clear call right after it makes a stored
        // tab apply to this instance alone.
        int subTabIndex = UserPreferences.getSubTabIndexForWorkoutTab();
        if(subTabIndex > -1)
        {
            frag.setIndexOfTabItemToShow(subTabIndex);
            UserPreferences.clearSubTabIndexForWorkoutTab();
        }
        return frag;
    }

    @Override
    protected ViewPager.OnPageChangeListener getOnPageChangeListener()
    {
        return new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

            @Override
            public void onPageSelected(int position)
            {
                // Pager adapters tag their pages as "android:switcher:<pagerId>:<position>"
                Fragment frag = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
                // A page that is not a template info fragment, or is not created yet (lookup
                // returns null), is ignored, since instanceof is false for null.
                if(frag instanceof GW_TemplateInfoFragment)
                {
                    GW_TemplateInfoFragment tempFrag = (GW_TemplateInfoFragment) frag;
                    tempFrag.updateAllCardsData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state){}
        };
    }

    @Override
    protected GW_RoutineGroupPagerAdapter initAdapter()
    {
        // The child fragment manager is used because the pages are nested inside this fragment.
        // routineGroupTypesList is whatever getInstance stored, so an instance created without the
        // factory passes null here.
        return new GW_RoutineGroupPagerAdapter(getChildFragmentManager() , routineGroupTypesList);
    }

    @Override
    protected boolean canHaveOptionsMenu()
    {
        return false;
    }

    @Override
    protected void setCustomTabLayout(){}

    @Override
    public void onViewCreated(@NonNull View view , @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view , savedInstanceState);
        // Keeps three pages on each side of the current one alive, so their fragments stay in the
        // child manager and can be found by tag when selected.
        getViewPager().setOffscreenPageLimit(3);
    }
}
