/*
 * Shows the shoe advice expandable cards through a ShoeAdviceAdapter built from header and
 * description arrays, and sets the shoe advice action bar title on each resume.
 */
package com.evsatec.galloway.activities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.ShoeAdviceAdapter;
import com.evsatec.galloway.fragments.ExpandableCardViewFrag;

public class ShoeAdviceFragment extends ExpandableCardViewFrag {

    private GW_ProfileSettingsActivity activity;

    public ShoeAdviceFragment() {
        super(EXPANDABLE_FRAG_NAME.SHOE_ADVICE);
    }

    @Override
    protected ShoeAdviceAdapter getAdapter(String[] headers, String[] descriptions) {
        return new ShoeAdviceAdapter(headers, descriptions);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast requires the host to be GW_ProfileSettingsActivity; any other host throws
        // ClassCastException here.
        activity = (GW_ProfileSettingsActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is shown again when the user returns to this
        // fragment from another screen.
        if (activity != null) {

            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null)
                actionBar.setTitle(getString(R.string.shoe_advice));
        }
    }
}
