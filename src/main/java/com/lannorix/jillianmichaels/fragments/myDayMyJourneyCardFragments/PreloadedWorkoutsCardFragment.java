/*
 * Shows how many workouts are preloaded and opens their list on tap. init reads the count from
 * PreDownloadManager once, so the number only changes when init runs again. A tap goes to
 * MainActivity's preload list.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;

import java.util.Locale;

public class PreloadedWorkoutsCardFragment extends MyDayCardBaseFragment {

    @Override
    protected void markTick() { }

    @Override
    protected void init(@Nullable Bundle savedInstanceStateBundle) {
        View rootView = getView();
        // All setup is skipped when the view is absent.
        if(rootView != null) {
            TextView fragmentTitleText = rootView.findViewById(R.id.preload_workout_count);
            CardView parentContainer = rootView.findViewById(R.id.preloaded_workouts_card_container);
            parentContainer.setOnClickListener((view) -> {
                // A host that is not a MainActivity, or no host at all, makes the tap do nothing.
                if(sActivity instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity) sActivity;
                    mainActivity.showPreloadWorkoutListFragment();
                }
            });
            int preloadedCount = PreDownloadManager.getInstance(sActivity.getApplicationContext()).getTotalNoOfWorkoutsPreloaded();
            // Zero-padded to two digits in the default locale: 5 shows "05", 12 shows "12" and 120
            // shows "120".
            fragmentTitleText.setText(String.format(Locale.getDefault(), "%02d", preloadedCount));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_preloaded_workouts_card, container,false);
    }
}
