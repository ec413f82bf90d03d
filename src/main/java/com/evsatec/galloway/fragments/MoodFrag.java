/*
 * Full-screen mood picker that hides the action bar while it is shown. When a MotionLayout
 * transition completes on a state whose id matches one of the four mood ids, it saves that mood's
 * ordinal in UserPreferences and schedules leaving the screen through the activity's back handling
 * 2.5 seconds later. When any transition starts, it locks the choice by clearing the image
 * backgrounds, the click listeners and the label. isMoodSet limits the save to the first completed
 * mood transition, and onDestroyView cancels any exit still pending. The host must be a
 * GW_MainActivity, which onAttach casts to.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

public class MoodFrag extends Fragment {
    static final String TAG = "MoodFrag";
    private static final int TOTAL_ANIM_DURATION_IN_MS = 1200 * 2;
    private GW_MainActivity activity;
    private final Handler exitHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after the first save, so later completed transitions neither save again nor schedule a
     * second exit.
     */
    boolean isMoodSet;

    public enum MOOD_TYPE {
        HAPPY, SAD, NEUTRAL, TIRED
    }

    /**
     * Leaves through the host's onBackPressed, the same path the back button takes.
     */
    final void exit() {
        activity.onBackPressed();
    }

    /**
     * Maps a MotionLayout state id to a MOOD_TYPE ordinal: happy gives 0, sad 1, neutral 2 and
     * tired 3. Any other id gives -1, which the caller treats as "not a mood state".
     */
    final int getMoodTypeForBtnId(@IdRes int btnId) {
        if (btnId == R.id.second_half_happy) {
            return MOOD_TYPE.HAPPY.ordinal();
        } else if (btnId == R.id.second_half_sad) {
            return MOOD_TYPE.SAD.ordinal();
        } else if (btnId == R.id.second_half_neutral) {
            return MOOD_TYPE.NEUTRAL.ordinal();
        } else if (btnId == R.id.second_half_tired) {
            return MOOD_TYPE.TIRED.ordinal();
        }
        return -1;
    }

    /*OVERRIDEN METHODS**/
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other kind of activity.
        this.activity = (GW_MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mood, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending exit is dropped once the screen has gone, e.g. left through Back.
        exitHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MotionLayout motionLayout = view.findViewById(R.id.motion_layout);
        ImageView neutralImg = view.findViewById(R.id.neutral);
        ImageView tiredImg = view.findViewById(R.id.tired);
        ImageView happyImg = view.findViewById(R.id.happy);
        ImageView sadImg = view.findViewById(R.id.sad);
        TextView moodTv = view.findViewById(R.id.mood_tv);

        motionLayout.setTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                // i is the id of the state just reached, so completing on an intermediate state
                // returns -1 and saves nothing.
                if (!isMoodSet && getMoodTypeForBtnId(i) != -1) {
                    UserPreferences.saveMoodType(getMoodTypeForBtnId(i));
                    // Posted on exitHandler rather than the view, so that onDestroyView can remove
                    // it if the screen is left earlier.
                    exitHandler.postDelayed(MoodFrag.this::exit, 2500L);
                    isMoodSet = true;
                }
            }

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                // Starting any transition locks the choice: all four images lose their background
                // and click listener, and the prompt text is hidden.
                happyImg.setBackgroundResource(android.R.color.transparent);
                sadImg.setBackgroundResource(android.R.color.transparent);
                tiredImg.setBackgroundResource(android.R.color.transparent);
                neutralImg.setBackgroundResource(android.R.color.transparent);
                happyImg.setOnClickListener(null);
                sadImg.setOnClickListener(null);
                tiredImg.setOnClickListener(null);
                neutralImg.setOnClickListener(null);
                moodTv.setVisibility(View.GONE);
            }
        });

        ImageView backBtn = view.findViewById(R.id.back_btn);
        // The back button exits at once, without waiting for the delayed exit.
        backBtn.setOnClickListener(v -> exit());
    }
}
