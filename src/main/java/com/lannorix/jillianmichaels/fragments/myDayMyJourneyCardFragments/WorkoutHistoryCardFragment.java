/*
 * Shows a static card that opens the workout results screen when tapped, but only when the host
 * activity is MainActivity.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;

public class WorkoutHistoryCardFragment extends CardBaseFragment {

    private CardView cardView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view is available here because onCreateView has already inflated the layout
        // containing the R.id.card view.
        cardView = getView().findViewById(R.id.card);
        cardView.setOnClickListener(v -> {
            if (null != sActivity && sActivity instanceof MainActivity) {
                ((MainActivity) sActivity).showResultsFragment();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_view_workout_history_card,container, false);
    }
}
