/*
 * Account-creation screen that shows email, password and confirm-password validation results as
 * inline errors on their text input layouts, and styles the already-have-an-account prompt. Each
 * validation override calls the inherited check, shows or clears the error, and returns that same
 * result, so the inherited form logic alone decides validity. On resume it shows the action bar
 * with the sign-up title, undoing the hiding done by the sign-in screen.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.fragments.onBoardingFragments.CreateYourAccountFragment;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.google.android.material.textfield.TextInputLayout;
import com.evsatec.galloway.R;

public class GW_SignUpFrag extends CreateYourAccountFragment
{
    private TextInputLayout emailInputLayout , passwordInputLayout , confirmPassInputLayout;

    @Override
    public void onViewCreated(@NonNull View view , @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view , savedInstanceState);

        emailInputLayout = view.findViewById(R.id.email_input_layout);
        passwordInputLayout = view.findViewById(R.id.password_input_layout);
        confirmPassInputLayout = view.findViewById(R.id.confirm_pass_input_layout);

        SpannableString spannableString = new SpannableString(getString(R.string.already_have_an_account_title));
        // Characters 0 to 19 become white, then characters 18 to 23 take the accent color, so the
        // two ranges share character 18. The offsets are tied to the string resource text.
        UtillFunctions.getStyledDescription(spannableString , 0 , 19 , true , false , Color.WHITE);
        UtillFunctions.getStyledDescription(spannableString , 18 , 23 , true , true , getResources().getColor(R.color.colorAccent));
        getAlreadyHaveAccountTextView().setText(spannableString);
    }

    @Override
    protected boolean isPasswordValid()
    {
        boolean passVal = super.isPasswordValid();
        // Turning error mode off on success removes both the message and the space it reserved
        // beneath the field.
        passwordInputLayout.setErrorEnabled(!passVal);
        passwordInputLayout.setError(passVal ? null : "Please enter a valid password");
        return passVal;
    }

    @Override
    protected boolean isConfirmPassValid()
    {
        // The two passwords are compared in the inherited check; this override only displays the
        // outcome.
        boolean confirmPassVal = super.isConfirmPassValid();
        confirmPassInputLayout.setErrorEnabled(!confirmPassVal);
        confirmPassInputLayout.setError(confirmPassVal ? null : "Password doesn't match with Confirm Password!");
        return confirmPassVal;
    }

    @Override
    protected boolean isEmailValid()
    {
        boolean emailVal = super.isEmailValid();
        emailInputLayout.setErrorEnabled(!emailVal);
        emailInputLayout.setError(emailVal ? null : "Please enter a valid email address");
        return emailVal;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.show();
            // The title is set only when an action bar exists.
            activity.setToolBarTitle(getString(R.string.sign_up));
        }
    }
}
