/*
 * Sign-in screen that adds inline error messages on the email and password fields, a styled
 * two-part sign-up prompt that opens account creation, and a hidden action bar while it is shown.
 * Both validation overrides call the inherited check and show its result on the matching text
 * input layout. They therefore rely on onViewCreated having found those layouts first.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.fragments.onBoardingFragments.SignInFragment;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.google.android.material.textfield.TextInputLayout;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_OnboardingActivity;

public class GW_SignInFrag extends SignInFragment
{
    private TextInputLayout emailTextInputLayout , passTextInputLayout;

    @Override
    public void onViewCreated(@NonNull View view , @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view , savedInstanceState);

        emailTextInputLayout = view.findViewById(R.id.email_input_layout);
        passTextInputLayout = view.findViewById(R.id.password_input_layout);

        TextView signUpTextView = view.findViewById(R.id.sign_up_textview);
        SpannableString spannableString = new SpannableString(getString(R.string.not_registered_yet));
        // Characters 0 to 19 of the prompt are styled white and characters 19 to 37 in the accent
        // color. These offsets are tied to the resource text, so a changed string needs new
        // offsets.
        UtillFunctions.getStyledDescription(spannableString , 0 , 19 , true , false , Color.WHITE);
        UtillFunctions.getStyledDescription(spannableString , 19 , 37 , true , true , getResources().getColor(R.color.colorAccent));
        signUpTextView.setText(spannableString);
        signUpTextView.setOnClickListener(v ->
        {
            // The tap does nothing unless the host is the onboarding activity.
            if(activity instanceof GW_OnboardingActivity)
                ((GW_OnboardingActivity) activity).showCreateAccountFragment();
        });
    }

    @Override
    protected boolean isEmailValid()
    {
        boolean emailVal = super.isEmailValid();
        // On success, error mode is turned off and the message set to null, so an earlier error
        // disappears once the field is corrected.
        emailTextInputLayout.setErrorEnabled(!emailVal);
        emailTextInputLayout.setError(emailVal ? null : "Please enter valid email id");
        return emailVal;
    }

    @Override
    protected boolean isPasswordValid()
    {
        boolean passVal = super.isPasswordValid();
        passTextInputLayout.setErrorEnabled(!passVal);
        passTextInputLayout.setError(passVal ? null : "Please enter valid password");
        return passVal;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Hidden on every resume, because the sign-up screen shows the action bar again in its own
        // onResume.
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null)
            actionBar.hide();
    }
}
