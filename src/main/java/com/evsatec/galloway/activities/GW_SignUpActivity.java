/*
 * Reuses the onboarding activity as a sign-up screen that guests enter at account creation and
 * that finishes with RESULT_OK on any completed step instead of routing onward.
 */
package com.evsatec.galloway.activities;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.fragments.GW_SignInFrag;

public class GW_SignUpActivity extends GW_OnboardingActivity {

    @Override
    protected Fragment getFirstOnboardingFragment() {
        if (UserPreferences.isGuestUser()) {
            try {
                // Reflection needs GW_SignUpFrag's public no-argument constructor; on failure the
                // trace is printed and the intro fragment is used.
                return getCreateAccountFragmentClass().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                return super.getFirstOnboardingFragment();
            }
        }
        return super.getFirstOnboardingFragment();
    }

    @Override
    public void showNextScreen() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected Class<GW_SignInFrag> getSignInFragmentClass() {
        return GW_SignInFrag.class;
    }
}
