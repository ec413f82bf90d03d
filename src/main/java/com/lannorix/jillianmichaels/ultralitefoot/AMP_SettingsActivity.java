/*
 * Sets up the action bar for the meal-plan settings screens: it shows the home/up button with the
 * title hidden and swaps the up indicator for a back-arrow drawable.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class AMP_SettingsActivity extends BaseActivity
{
    @Override
    public ActionBar initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            showHomeAndUpButton();

            actionBar.setDisplayShowTitleEnabled(false);
        }

        return actionBar;
    }


    @Override
    protected void setUpIndicatorColor()
    {
        Drawable backIcon
                = ContextCompat.getDrawable(AMP_SettingsActivity.this, R.drawable.jm_back_arrow);
        // Replaces the default up indicator with the app's back arrow.
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
    }
}
