/*
 * A countdown screen for a rest period. It supplies the countdown length from the workout object
 * held by the base class and hides the circular progress view when the timer ends. instance()
 * stores that object before the fragment is shown.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.model.Execution;
import com.lannorix.jillianmichaels.model.ExecutionSet;
import com.lannorix.jillianmichaels.model.MemeObject;
import com.evsatec.galloway.R;

public class RestViewFragment extends CountdownViewFragment {

    private final static String TAG = "RestViewFragment";

    @Override
    protected long getMaxCountdownValue() {
        // Stays 0 when there is no object, or when a set is neither resting nor in tabata rest.
        // The base countdown then gets zero.
        long restValue = 0;
        if (memeObject != null) {
            if (memeObject instanceof Execution) {
                Execution execution = (Execution) memeObject;
                restValue = execution.navigation_time();
            } else if (memeObject instanceof ExecutionSet) {
                ExecutionSet executionSet = (ExecutionSet) memeObject;

                // Normal rest is checked first, so a set that reports both states uses
                // restLength().
                if (executionSet.isResting()) {
                    restValue = executionSet.restLength();
                } else if (executionSet.isTabataResting()) {
                    restValue = executionSet.tabataRestLength();
                }
            }

            new StringBuilder().append("rest value for Execution is : ").append(restValue);
        }

        return restValue;
    }

    @Override
    protected void onCountDownTimerFinished() {
        hideCircularProgressView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_rest_view, container, false);
    }

    /**
     * Creates the fragment and attaches the object whose rest time will be counted down.
     */
    public static RestViewFragment instance(MemeObject execution) {
        RestViewFragment restViewFragment = new RestViewFragment();
        restViewFragment.setMemeObject(execution);
        return restViewFragment;
    }
}
