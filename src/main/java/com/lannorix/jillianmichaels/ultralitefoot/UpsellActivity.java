/*
 * Fills one container with the upsell fragment and, for the legal pages, swaps a web view fragment
 * into that same container as a back stack entry, so Back brings the offer back.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.upsell.BaseUpsellFragment;

/**
 * Full-screen host for the upsell fragment, tagged with BaseUpsellFragment's simple name so
 * BaseActivity.startInApp finds it. The fragment closes this activity with RESULT_OK; the privacy
 * policy and terms open over it from the local assets.
 */
public class UpsellActivity extends BaseActivity {

    /**
     * Protected so a subclass can supply another upsell fragment; the default comes from
     * BaseUpsellFragment.getUpsellFragment().
     */
    protected BaseUpsellFragment getUpsellFragment() {
        return BaseUpsellFragment.getUpsellFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upsell);

        // After a recreation the fragment manager restores the fragment by itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.upsell_fragment_container, getUpsellFragment(), BaseUpsellFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public void showPrivacyPolicy() {
        showWebPage(GenericParentActivity.PRIVACY_POLICY_HTML_FILENAME);
    }

    public void showTermsOfService() {
        showWebPage(GenericParentActivity.TERMS_OF_SERVICE_HTML_FILENAME);
    }

    private void showWebPage(String url) {
        Bundle args = new Bundle();
        args.putString("com.evsatec.gallowayurl_to_load", url);
        Fragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);

        // commitAllowingStateLoss lets a tap after onSaveInstanceState still switch pages, at the
        // cost of losing that change if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.upsell_fragment_container, webViewFragment, WebViewFragment.class.getSimpleName())
                .addToBackStack(WebViewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }
}
