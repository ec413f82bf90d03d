/*
 * Gives ProfileSettingsActivity this app's sign-up and upsell activity classes and the color
 * resource for its action bar, leaving the settings behaviour to the base class.
 */
package com.evsatec.galloway.activities;

import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ProfileSettingsActivity;
import com.evsatec.galloway.R;

public class GW_ProfileSettingsActivity extends ProfileSettingsActivity {

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return GW_SignUpActivity.class;
    }

    @Override
    protected Class<GW_UpsellActivity> getUpsellActivityClass() {
        return GW_UpsellActivity.class;
    }

    @Override
    protected int getActionBarColor() {
        return R.color.bg_color;
    }

}
