/*
 * Shows a WebViewFragment whose webViewContainer, once the base finishes activity-created setup,
 * gets bottom padding equal to the _40sdp dimension rounded to whole pixels.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.evsatec.galloway.R;

public class GW_MealWebViewFrag extends WebViewFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webViewContainer.setPadding(0,0,0, Math.round(getResources().getDimension(R.dimen._40sdp)));
    }
}
