/*
 * Runs the onboarding intro screen, letting the IntroFragment base play the video at the returned
 * fixed URL. The action bar is hidden every time the screen resumes. When the base shows the video
 * buttons, the placeholder image is hidden and the continue button gets the accent colour.
 * onAttach casts the host to OnboardingActivity, so the fragment must be attached to one, and
 * onViewCreated must run before showVideoButtons because that is where introImageView is found.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.fragments.onBoardingFragments.IntroFragment;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;

public class GW_IntroFrag extends IntroFragment {

    @Override
    protected String getIntroMediaSource() {
        return "https://media.example/intro_video.mp4";
    }

    private OnboardingActivity activity;
    private ImageView introImageView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an OnboardingActivity. Keeping it
        // here means activity is set before onResume reads it.
        activity = (OnboardingActivity) context;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gw_intro, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        introImageView = view.findViewById(R.id.intro_img);
    }

    @Override
    protected void showVideoButtons() {
        super.showVideoButtons();
        // INVISIBLE, unlike GONE, keeps the image's space in the layout, so nearby views do not
        // shift when the buttons appear.
        introImageView.setVisibility(View.INVISIBLE);
        continueButton.setBackgroundResource(R.color.colorAccent);
    }
}
