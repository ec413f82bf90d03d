/*
 * Shows the meal plan as four swipeable tabs, each a WebViewFragment that loads a web page for its
 * tab with the user's auth token attached as a query parameter. onCreateView inflates the layout,
 * and onActivityCreated looks up the pager, progress bar and tab strip. onResume then builds a
 * fresh MealPlanPagerAdapter, attaches it and links the tab strip to the pager. onPause detaches
 * and drops the adapter, so every resume starts with a new set of pages. The two string arrays are
 * read in parallel by position: the endpoints give each page's URL and the page count, and the
 * names give the tab titles.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;

import java.util.HashMap;

public class MealPlanPagerFragment extends Fragment{
    private static final String TAG = "MealPlanPagerFragment";


    /**
     * Format for a page URL: the first %s takes the base URL followed by a tab endpoint, and the
     * second takes the auth token.
     */
    public static final String ALT_WEB_VIEW_BASE_RESOURCE_PATH = "%s?client_token=%s";
    /**
     * Starting offset for loadNextPage; it is reset to 0 on each resume and raised by one on each
     * loadNextPage call that finds an adapter.
     */
    private int roundRobinIndex;
    private MealPlanPagerAdapter mealPlanPagerAdapter;
    private MainActivity activity;

    private ProgressBar mProgressBar;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /**
     * Indexed by page position. Its length sets the page count, so MEAL_PLAN_TAB_NAMES needs an
     * entry at every index used here.
     */
    private static String[] MEAL_PLAN_TAB_URL_ENDPOINTS = {
            "today_tab",
            "groceries_tab",
            "recipes_tab",
            "plan_tab",
    };

    private static String[] MEAL_PLAN_TAB_NAMES = {
            "Today",
            "Groceries",
            "Recipes",
            "Plan",
    };


    public static MealPlanPagerFragment getInstance() {
        return new MealPlanPagerFragment();
    }


    /**
     * Runs only while the fragment is both visible and resumed, and only while an adapter exists,
     * which it does not between onPause and the next onResume. It walks every page except the one
     * at roundRobinIndex, starting just after it: with 4 pages and roundRobinIndex 1, i runs from
     * 1 to 3 and gives indexes 2, 3 and 0.
     */
    public void loadNextPage() {
        if(isVisible() && isResumed()) {
            if (mealPlanPagerAdapter != null) {
                for (int i = 1; i < mealPlanPagerAdapter.getCount(); i++) {
                    int index = (roundRobinIndex + i) % mealPlanPagerAdapter.getCount();
                    WebViewFragment frag = (WebViewFragment) mealPlanPagerAdapter.getItem(index);
                }
                roundRobinIndex++;
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout from onCreateView, which has already run by the time this
        // callback fires.
        View rootView = getView();
        mViewPager = rootView.findViewById(R.id.viewpager);
        mProgressBar = rootView.findViewById(com.facebook.share.R.id.progress_bar);
        tabLayout = (TabLayout) rootView.findViewById(R.id.indicator);

        // activity stays null when the host is not a MainActivity, and onResume then skips the
        // toolbar changes.
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_routine_pager_with_indicator, container, false);
        return rootView;
    }


    @Override
    public void onPause() {
        // Pairs with onResume, which rebuilds the adapter and its page map, so no pages survive a
        // pause.
        mealPlanPagerAdapter = null;
        mViewPager.setAdapter(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        roundRobinIndex = 0;
        // Because the adapter is new each time, getItem creates each page again and reads the auth
        // token at that point.
        mealPlanPagerAdapter = new MealPlanPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mealPlanPagerAdapter);
        mViewPager.setCurrentItem(0);
        // Keeps up to four pages on each side of the current one; with four tabs, every page stays
        // alive once it has been created.
        mViewPager.setOffscreenPageLimit(4);
        mProgressBar.setVisibility(View.GONE);
        // This must follow setAdapter so that the tabs are built from this adapter's page titles.
        tabLayout.setupWithViewPager(mViewPager);
        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.nav_meal_plan_title));
            activity.getSupportActionBar().setElevation(0);
        }
        super.onResume();

    }


    private static class MealPlanPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by page position. getItem makes a position's page on its first request and returns
         * the stored one after that.
         */
        private HashMap<Integer, WebViewFragment> webViewFragmentsMap = new HashMap<>();

        public MealPlanPagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @Override
        public int getCount() {
            return MEAL_PLAN_TAB_URL_ENDPOINTS.length;
        }

        @Override
        public Fragment getItem(int position) {
            // For position 1, the URL becomes WEB_BASE_URL followed by groceries_tab?client_token=
            // and then the token.
            WebViewFragment fragment = webViewFragmentsMap.get(position);
            if (fragment == null) {
                Bundle args = new Bundle();
                args.putString(WebViewFragment.EXTRA_URL_TO_LOAD, String.format(ALT_WEB_VIEW_BASE_RESOURCE_PATH,
                        BuildConfig.WEB_BASE_URL + MEAL_PLAN_TAB_URL_ENDPOINTS[position], UserPreferences.getAuthToken()));
                args.putBoolean(WebViewFragment.EXTRA_SHOULD_INTERCEPT_REQUEST, true);
                fragment = new WebViewFragment();
                fragment.setArguments(args);
                webViewFragmentsMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MEAL_PLAN_TAB_NAMES[position];
        }
    }



}
