/*
 * Base for fragments shown as tabs in MainActivity. onActivityCreated keeps the host when it is a
 * MainActivity, and each onResume resets the toolbar to a plain title and turns the options menu
 * on or off through canHaveOptionsMenu. The menu's main item forwards to the activity's
 * menuOptionsItemSelected.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;

public abstract class TabBaseFragment extends BaseFragment {

    public MainActivity activity;

    /**
     * Subclasses return false to get no options menu; onResume applies it.
     */
    protected boolean canHaveOptionsMenu() { return true;}

    /**
     * Clears the title through the activity, makes the returned custom view visible, then has the
     * bar show its standard title rather than the custom view.
     */
    protected void initToolBar() {
        if (activity != null) {
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                View customActionBarView = activity.setToolBarTitle("");
                if (customActionBarView != null) {
                    customActionBarView.setVisibility(View.VISIBLE);
                }
                bar.setDisplayShowCustomEnabled(false);
                bar.setDisplayShowTitleEnabled(true);
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_activity_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_activity_menu) {
            if (activity != null) {
                activity.menuOptionsItemSelected();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        initToolBar();
        setHasOptionsMenu(canHaveOptionsMenu());
    }
}
