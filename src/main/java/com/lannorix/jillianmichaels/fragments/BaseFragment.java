/*
 * Manages the hosting activity's collapsing toolbar for every fragment built on it. On each resume
 * it finds the activity's app bar layout, expands it without animation and restores the toolbar's
 * scroll flags. This undoes an earlier removeScrollFlags call, so scrolling comes back when the
 * user returns. customToolBarVisibility shows or hides the support action bar, but only when the
 * host is a BaseActivity that has one. Each helper does nothing when the activity, app bar,
 * toolbar or layout params are missing.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.evsatec.galloway.R;

public class BaseFragment extends Fragment
{

    /**
     * Shows or hides the support action bar of the hosting activity.
     *
     * @param show
     */
    protected void customToolBarVisibility(boolean show)
    {
        // getActivity is null once the fragment is detached; instanceof is false for null, so no
        // separate null check is needed.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity)
        {
            BaseActivity baseActivity = (BaseActivity) activity;
            ActionBar supportActionBar = baseActivity.getSupportActionBar();
            if (supportActionBar != null)
            {
                if (show)
                {
                    supportActionBar.show();
                }
                else
                {
                    supportActionBar.hide();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When coming back to this Fragment, first set the Toolbar to visible.
        Activity activity = getActivity();
        if (activity != null)
        {
            AppBarLayout appBarLayout = activity.findViewById(R.id.app_bar_layout);
            if (appBarLayout != null)
            {

                appBarLayout.setExpanded(true /* set expanded */, false /* don't animate */);
                // The flags live on the activity's shared toolbar, so they are restored on each
                // resume whatever another screen left behind.
                resetScrollFlags();
            }
        }
    }

    protected void removeScrollFlags()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            final AppBarLayout appBarLayout = activity.findViewById(R.id.app_bar_layout);
            if (appBarLayout != null)
            {

                // Turns off the overscroll effect on the app bar while the toolbar is pinned.
                appBarLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
                Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);

                if (toolbar != null)
                {
                    // The cast expects the toolbar to be a direct child of the AppBarLayout,
                    // because only then are its params AppBarLayout.LayoutParams.
                    AppBarLayout.LayoutParams layoutParam = (AppBarLayout.LayoutParams) toolbar
                            .getLayoutParams();

                    if (layoutParam != null)
                    {
                        // Zero clears every scroll flag, so the toolbar stays fixed instead of
                        // scrolling away with the content.
                        layoutParam.setScrollFlags(0);
                    }
                }
            }
        }
    }

    protected void resetScrollFlags()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            final AppBarLayout appBarLayout = activity.findViewById(R.id.app_bar_layout);
            if (appBarLayout != null)
            {
                Toolbar toolbar = appBarLayout.findViewById(R.id.toolbar);

                if (toolbar != null)
                {
                    AppBarLayout.LayoutParams layoutParam = (AppBarLayout.LayoutParams) toolbar
                            .getLayoutParams();

                    if (layoutParam != null)
                    {
                        // The toolbar scrolls off with the content and returns on any downward
                        // scroll, at first only to its collapsed height.
                        layoutParam.setScrollFlags(
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS |
                                        AppBarLayout.LayoutParams
                                                .SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
                    }
                }
            }
        }
    }
}
