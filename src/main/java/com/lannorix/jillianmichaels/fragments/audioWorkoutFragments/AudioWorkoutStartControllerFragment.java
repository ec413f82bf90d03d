/*
 * Turns the inherited workout start controller's back and forward buttons into 30-second audio
 * skip controls. Each click calls skipAudioBy. It finds the VisualWorkoutContainerFragment in the
 * activity's fragment manager by its simple class name tag, then finds the VideoFragment in that
 * fragment's child manager the same way, and asks it to move playback.
 */
package com.lannorix.jillianmichaels.fragments.audioWorkoutFragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannorix.jillianmichaels.fragments.VideoFragment;
import com.lannorix.jillianmichaels.fragments.VisualWorkoutContainerFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutStartControllerFragment;
import com.evsatec.galloway.R;

public class AudioWorkoutStartControllerFragment extends WorkoutStartControllerFragment {

    /**
     * helper method to skip audio playback forward or back.
     * use negative number to skip back
     * @param ms - deals in millisecond units
     *           +ve value to skip forward and -ve value to skip backward
     */
    private void skipAudioBy(int ms){
        // sActivity is filled from getActivity on first use; if the fragment is detached and it
        // stays null, the skip does nothing.
        if(sActivity == null) {
            sActivity = getActivity();
        }
        if(sActivity != null) {
            Fragment vwcFragment = sActivity.getSupportFragmentManager()
                    .findFragmentByTag(VisualWorkoutContainerFragment.class.getSimpleName());
            if(vwcFragment != null) {
                Fragment fragment = vwcFragment.getChildFragmentManager()
                        .findFragmentByTag(VideoFragment.class.getSimpleName());
                // The instanceof test also covers a missing fragment, since a null result fails
                // it.
                if (fragment instanceof VideoFragment) {
                    ((VideoFragment) fragment).skipMediaPlaybackBy(ms);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        getBackwardBtn().setBackgroundResource(R.drawable.ic_reverse_30_sec);
        getForwardBtn().setBackgroundResource(R.drawable.ic_forward_30_sec);
        getBackwardBtn().setOnClickListener(view -> {
            // -30 * 1000 gives -30000 ms, which moves playback back 30 seconds; the forward button
            // passes +30000.
            skipAudioBy(-30 * 1000);
        });

        getForwardBtn().setOnClickListener(view -> {
            skipAudioBy(30 * 1000);
        });
    }
}
