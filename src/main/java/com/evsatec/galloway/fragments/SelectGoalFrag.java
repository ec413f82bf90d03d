/*
 * Inflates the static select-goal layout without attaching it to the container, leaving attachment
 * to the fragment framework; it has no state or other behavior.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;

public class SelectGoalFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_select_goal, container, false);
    }
}
