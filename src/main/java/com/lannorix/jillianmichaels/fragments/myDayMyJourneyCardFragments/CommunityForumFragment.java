/*
 * Shows the community forum inside a tab, with a custom toolbar carrying back, forward and refresh
 * buttons. onActivityCreated builds that toolbar and finds the guest prompt views, and initToolBar
 * installs the toolbar once it exists. onResume then either shows the guest sign-up prompt or
 * loads the forum in a child web view fragment. The web fragment reports its history state through
 * CommForumNavButtonListener, and the toolbar clicks drive the fragment held in the shared field.
 * The overflow menu opens blog, podcast or FAQ pages in a separate activity.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.TabBaseFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.WebViewWithCustomToolBarFrag;
import com.lannorix.jillianmichaels.ultralitefoot.CommunityWebViewActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.net.URI;
import java.net.URISyntaxException;

public class CommunityForumFragment extends TabBaseFragment
{

    private static final String TAG = CommunityForumFragment.class.getSimpleName();
    /**
     * Set only by showWebView; it stays null for guests or while offline, and the navigation
     * clicks check for that.
     */
    private WebViewFragment fragment = null;
    /**
     * Built in onActivityCreated and handed to the action bar by initToolBar.
     */
    private View customToolBarView;
    private View guestTitleView;
    private View guestRegisterBtnView;

    @Override
    protected void initToolBar() {
        // Both checks are needed because customToolBarView exists only after onActivityCreated, so
        // an earlier call changes nothing.
        if(activity != null && customToolBarView != null) {
            // The standard title is hidden so the custom navigation bar can fill the whole toolbar
            // width.
            activity.setToolBarTitle("").setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            activity.getSupportActionBar().setCustomView(customToolBarView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        customToolBarView = LayoutInflater.from(getContext()).inflate(R.layout.community_forum_nav_bar_layout, null);
        ImageView backBtn = (ImageView) customToolBarView.findViewById(R.id.back_btn);
        ImageView forwardBtn = (ImageView) customToolBarView.findViewById(R.id.forward_btn);
        ImageView refreshBtn = (ImageView) customToolBarView.findViewById(R.id.refresh_btn);

        // Both buttons start disabled because no page history exists yet;
        // CommForumNavButtonListener enables them as the web view navigates.
        backBtn.setEnabled(false);
        forwardBtn.setEnabled(false);
        backBtn.setOnClickListener(navClickListener);
        forwardBtn.setOnClickListener(navClickListener);
        // Refresh gets a listener only for signed-in users, since guests never get a web view to
        // reload.
        if(!UserPreferences.isGuestUser()) {
            refreshBtn.setOnClickListener(navClickListener);
        }
        SegmentAnalyticsTrack.OtherEvents.openedForum();
        
        // The guest prompt views live in the fragment's own layout, not in the toolbar, so they
        // are looked up from the root view.
        View view = getView();
        if (view != null) {
            guestTitleView = view.findViewById(R.id.community_guest_text);
            guestRegisterBtnView = view.findViewById(R.id.community_guest_register);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.community_forum_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.fragment_community_forum, viewGroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String endPoint;
        // Each menu item maps to a path segment, for example open_faq sends "help-and-faqs", that
        // CommunityWebViewActivity receives as "extra_web_end_point"; unknown items go to the base
        // class.
        switch (itemId) {
            case R.id.open_blogs:
                endPoint = "blog";
                break;
            case R.id.open_podcasts:
                endPoint = "podcast";
                break;
            case R.id.open_faq:
                endPoint = "help-and-faqs";
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        if (!TextUtils.isEmpty(endPoint)) {
            Intent communityWebViewIntent = new Intent(activity, CommunityWebViewActivity.class);
            communityWebViewIntent.putExtra("extra_web_end_point", endPoint);
            startActivity(communityWebViewIntent);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the base-class toolbar setup instead of this class's override, so the custom
        // navigation bar is not left on the shared action bar when the tab loses focus.
        super.initToolBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a user who signs up elsewhere and returns gets the prompt
        // hidden and the forum loaded.
        if (UserPreferences.isGuestUser()) {
            if (guestTitleView != null) {
                guestTitleView.setVisibility(View.VISIBLE);
            }
            if (guestRegisterBtnView != null) {
                guestRegisterBtnView.setVisibility(View.VISIBLE);
                // The cast assumes the host is MainActivity, which owns the sign-up screen.
                guestRegisterBtnView.setOnClickListener(view -> {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).openSignUpActivity();
                    }
                });
            }
        } else {
            if (guestTitleView != null) {
                guestTitleView.setVisibility(View.GONE);
            }
            if (guestRegisterBtnView != null) {
                guestRegisterBtnView.setVisibility(View.GONE);
            }
            // Called on each resume, so the forum is reloaded with a fresh URL every time the tab
            // returns.
            showWebView();
        }
    }

    /**
     * Builds a fresh forum URL and, when online, replaces the container contents with a new
     * WebViewWithCustomToolBarFrag; offline it only shows a toast and leaves the old content.
     */
    private void showWebView() {
        URI uri = null;
        try {
            uri = new URI("https://staging.fitness-forum.example/forum");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(uri != null) {
            // query suffix keeps the web view from serving a cached page
            String uriStr = (new StringBuilder(uri.toString())).toString() + "?" + System.currentTimeMillis() + (Math.random() * 10000);
            if (UtillFunctions.checkConnection(getContext().getApplicationContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("com.evsatec.gallowayurl_to_load", uriStr);
                // Asks the web fragment to intercept its requests and hands it the listener that
                // keeps the toolbar buttons in step.
                bundle.putBoolean("should_intercept_request", true);
                bundle.putSerializable("nav_btn_state_listener", new CommForumNavButtonListener());
                fragment = new WebViewWithCustomToolBarFrag();
                fragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // The tag lets the refresh handler find this fragment again through
                // findFragmentByTag.
                fragmentTransaction.replace(R.id.web_content_container, fragment, WebViewFragment.class.getSimpleName());
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, at the cost of the change being lost if the state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(getContext().getApplicationContext(), "No network connection available-- please find a wifi network or check cell coverage", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Static, so it keeps no reference to the fragment; the toolbar view to update is passed in on
     * each call.
     */
    private static class CommForumNavButtonListener implements WebViewFragment.WebNavButtonStateListener {

        @Override
        public void onWebNavButtonStateChanged(View customToolbarView, boolean canGoBack, boolean canGoForward) {
            // The view can be null, and each button is checked on its own so a layout without one
            // of them still works.
            if(customToolbarView != null) {
                ImageView backBtn = (ImageView) customToolbarView.findViewById(R.id.back_btn);
                ImageView forwardBtn = (ImageView) customToolbarView.findViewById(R.id.forward_btn);
                if(backBtn != null) {
                    backBtn.setEnabled(canGoBack);
                }
                if(forwardBtn != null) {
                    forwardBtn.setEnabled(canGoForward);
                }
            }
        }
    }

    /**
     * Back and forward do nothing until showWebView has created the web fragment.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.back_btn) {
                if(fragment != null) {
                    fragment.goBack();
                }
            } else if (id == R.id.forward_btn) {
                if(fragment != null) {
                    fragment.goForward();
                }
            } else if(id == R.id.refresh_btn) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                if(childFragmentManager != null) {
                    // Refresh looks for the current web fragment by tag, then showWebView swaps in
                    // a new one that loads a new cache-busting URL.
                    Fragment webViewFrag = childFragmentManager.findFragmentByTag(WebViewFragment.class.getSimpleName());
                    if(webViewFrag != null) {
                        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                        fragmentTransaction.remove(webViewFrag);
                    }
                    showWebView();
                }
            }
        }
    };

}
