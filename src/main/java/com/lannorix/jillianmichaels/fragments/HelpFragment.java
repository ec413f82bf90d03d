/*
 * Shows the help screen, with links to contact support by email, open the support website, restore
 * past purchases and clear the cache. onActivityCreated finds the views, fills the two description
 * texts from getSupportEmailId and getSupportWebsiteUrl, and attaches one shared click listener to
 * the four actions, which switches on the view id. The restore and clear-cache actions are passed
 * on to the hosting BaseActivity, and onResume sets the action bar title through that activity.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

public class HelpFragment extends Fragment {

    private static final String TAG = "HelpFragment";

    private TextView contactSupportBtn;
    private TextView visitSupportWebsiteBtn;
    private TextView restorePastPurchasesBtn;
    private TextView clearCacheBtn;

    private TextView directlySupportEmailDisplayText;

    private TextView directlySupportWebsiteDisplayText;

    /**
     * Host activity as BaseActivity, set in onActivityCreated; it is null until then, which is why
     * onResume and clear cache check it.
     */
    BaseActivity activity;

    public HelpFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates against the container without attaching, so the container supplies the layout
        // parameters.
        return inflater.inflate(R.layout.frag_help, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            ActionBar actionbar = activity.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(getString(R.string.nav_help_title));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        // The cast throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();

        contactSupportBtn = (TextView) rootView.findViewById(R.id.textview_contact_support);
        visitSupportWebsiteBtn = (TextView) rootView.findViewById(R.id.textview_support_website);
        directlySupportEmailDisplayText = (TextView) rootView.findViewById(R.id.textview_contact_support_desc);
        directlySupportWebsiteDisplayText = (TextView) rootView.findViewById(R.id.textview_support_website_desc);
        restorePastPurchasesBtn = (TextView) rootView.findViewById(R.id.textview_restore_past_purchases);
        clearCacheBtn = (TextView) rootView.findViewById(R.id.textview_clear_cache);

        // Fills each description string from its format resource, using the same email and URL
        // getters as the click actions.
        directlySupportEmailDisplayText.setText(getString(R.string.contact_support_desc_text, getSupportEmailId()));
        directlySupportWebsiteDisplayText.setText(getString(R.string.support_website_desc_text, getSupportWebsiteUrl()));

        contactSupportBtn.setOnClickListener(onClickListener);
        visitSupportWebsiteBtn.setOnClickListener(onClickListener);
        restorePastPurchasesBtn.setOnClickListener(onClickListener);
        clearCacheBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // Builds a mailto URI whose body starts with blank lines for the user's message,
                // followed by the account email, app build details, OS release and device model.
                case R.id.textview_contact_support: {

                    StringBuilder contactInfo = new StringBuilder();
                    contactInfo.append("\n\n\n\n\n\n\n\n\n\n").append("email").append(": ").append(UserPreferences.getEmail()).append("\n")
                            .append("app_version_code").append(": ").append(17).append("\n")
                            .append("app_version_name").append(": ").append("1.0.7").append("\n")
                            .append("system_version").append(": ").append(Build.VERSION.RELEASE).append("\n")
                            .append("device_model").append(": ").append(UtillFunctions.getDeviceModelString()).append("\n")
                            .append("system_name").append(": ").append("Android");

                    StringBuilder emailToIntent = new StringBuilder();
                    // Uri.encode escapes the body, newlines included, so it survives as one query
                    // parameter of the mailto URI.
                    emailToIntent.append("mailto:").append(getSupportEmailId()).append("?body=").append(Uri.encode(contactInfo.toString()));

                    // ACTION_SENDTO with mailto data limits the chooser to apps that handle email
                    // addresses.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(emailToIntent.toString()));

                    String title = "Choose an email provider :";
                    Intent chooser = Intent.createChooser(emailIntent, title);
                    startActivity(chooser);
                }
                break;

                case R.id.textview_support_website:
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(getSupportWebsiteUrl()));
                    startActivity(browser);
                    break;

                case R.id.textview_restore_past_purchases:
                    // The callback ignores its result and message, so the restore analytics event
                    // is logged whenever the callback runs, tagged with this class's simple name.
                    activity.restorePreviousPurchases((skuDetails, message) -> {
                        SegmentAnalyticsTrack.Ecommerce.restorePurchase("1.0.7", HelpFragment.this.getClass().getSimpleName());
                    });
                    break;

                case R.id.textview_clear_cache:
                    if (activity != null) {
                        activity.clearCache();
                    }
                    break;
            }
        }
    };

    /**
     * Protected, so a subclass can change the address used both in the displayed text and in the
     * email intent.
     */
    protected String getSupportEmailId() {
        return getString(R.string.support_email_id);
    }

    /**
     * Also protected; the same URL is shown in the description and opened by the website action.
     */
    protected String getSupportWebsiteUrl() {
        return getString(R.string.support_website_url);
    }

}
