/*
 * First step of the subscription-cancellation flow, filling in the page hooks of its base
 * fragment. It titles the page, hides the input area and labels the button as the next step. When
 * an expiry date is stored, it shows the description with that date formatted in.
 * getKeyValueMapping returns null, so this step supplies no key-value data. onResume records
 * STEP_ONE before the base class resumes.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Cancel subscription flow first fragment.
 */

public class CancelSubsFirstFragment extends CancelSubscriptionBaseFragment
{
    @Override
    protected void displayTextDescription(TextView textView)
    {
        Date subscriptionExpiryDate = UserPreferences.getSubscriptionExpiryDate();
        // Without a stored expiry date, the description keeps whatever text the layout gave it.
        if (subscriptionExpiryDate != null)
        {
            // Two-digit day, full month name and four-digit year in the default locale; the result
            // fills the resource string's format placeholder.
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
            String pageContent = getString(R.string.cancel_subs_first_page_desc);
            textView.setText(String.format(pageContent, dateFormat.format(subscriptionExpiryDate)));
        }
    }

    @Override
    protected void displayTextTitle(TextView textView)
    {
        textView.setText(getString(R.string.how_to_say_goodbye));
    }

    @Override
    protected HashMap<String, String> getKeyValueMapping()
    {
        return null;
    }

    @Override
    protected void initView(FrameLayout input, View root)
    {
        input.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        // Set before super.onResume, so anything that reads the current step while the base
        // resumes sees STEP_ONE.
        setCurrentStep(CancelSubscriptionBaseFragment.StepNumber.STEP_ONE);
        super.onResume();
    }

    @Override
    protected void setButtonText(Button buttonText)
    {
        buttonText.setText(getString(R.string.next_step));
    }

    /**
     * Factory that passes the given bundle straight through as the fragment's arguments.
     */
    public static CancelSubsFirstFragment getInstance(Bundle extras)
    {
        CancelSubsFirstFragment cancelSubsFirstFragment = new CancelSubsFirstFragment();
        cancelSubsFirstFragment.setArguments(extras);
        return cancelSubsFirstFragment;
    }
}
