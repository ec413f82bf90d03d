/*
 * A tab screen that lists links to help, the privacy policy and the community discussion, and
 * shows a version label. onCreateView inflates the layout, and onActivityCreated then looks up the
 * views, fills in the version text and attaches one shared click listener. That listener picks the
 * target by the clicked view's id and forwards it to the host activity. Each forwarded call is
 * skipped while the activity reference is null, and the title and toolbar elevation are set on
 * that same activity.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;

public class ResourceFragment extends TabBaseFragment {
    private TextView helpTextView, privacyPolicyTextView, appVersionTextView, discussionTextView;
    /**
     * A single listener serves all three links, so onLinkClicked has to tell them apart by view
     * id.
     */
    private View.OnClickListener onClickListener = view -> onLinkClicked(view);

    private void onLinkClicked(View v) {
        int resId = v.getId();
        // Any id not listed does nothing; the version label never gets this listener.
        switch (resId) {
            case R.id.help_textview:
                if (activity != null) {
                    activity.showHelpFragment();
                }
                break;

            case R.id.privacy_policy_textview:
                if (activity != null) {
                    activity.showPrivacyPolicyFragment();
                }
                break;

            case R.id.discussion_textview:
                if (activity != null) {
                    activity.openCommunityForum();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.community_title));
        }

        // onActivityCreated runs after onCreateView, so this is the layout inflated there.
        View view = getView();

        helpTextView = view.findViewById(R.id.help_textview);
        privacyPolicyTextView = view.findViewById(R.id.privacy_policy_textview);
        appVersionTextView = view.findViewById(R.id.app_version_textview);
        discussionTextView = view.findViewById(R.id.discussion_textview);
        String appVersionStr = getString(R.string.version_text);
        // The version values are fixed literals here. The version_text resource must take a string
        // and then an integer placeholder, or String.format throws.
        appVersionStr = String.format(appVersionStr, "1.0.7", 17);
        appVersionTextView.setText(appVersionStr);

        helpTextView.setOnClickListener(onClickListener);
        privacyPolicyTextView.setOnClickListener(onClickListener);
        discussionTextView.setOnClickListener(onClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resource, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                // Elevation is reset on every resume, so the toolbar shadow stays off each time
                // this tab comes back.
                activity.getSupportActionBar().setElevation(0);
            }
        }
    }
}
