/*
 * Runs the profile settings screen inside a GenericParentActivity host, wiring each row to a child
 * fragment, a dialog or another activity. Child screens replace R.id.content_view through the
 * child fragment manager and go on its back stack. The action bar up item and the hardware back
 * key pop that stack, and when it empties the root action bar look is restored. onCreateView
 * inflates the layout, onActivityCreated binds views and listeners, and onResume refreshes the
 * name row and the back-key handling. Most handlers do nothing while the activity field is null.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.AboutYouFragment;
import com.lannorix.jillianmichaels.fragments.upsell.BaseUpsellFragment;
import com.lannorix.jillianmichaels.fragments.upsell.ManageSubscriptionFragment;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.FitnessSettingsActivity;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ProfileSettingsActivity;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseUtils;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

/**
 * Protected members such as getProfileName, showProfile, onBackStackEmpty and
 * getFitnessSettingsClass can be overridden by subclasses to change the name shown, the profile
 * screen, the back-stack reaction or the fitness settings target.
 */
public class ProfileSettingsFragment extends Fragment{
    private TextView profileUserName;
    private TextView networkPreferenceTextView;
    private TextView logOutTextView;
    private TextView manageSubscriptionTextView;
    private TextView helpTextView;
    private TextView privacyPolicyTextView;
    private TextView appVersionTextView;
    private TextView fitnessSettingsTextView;

    /**
     * Stays null when the host is not a GenericParentActivity or before onActivityCreated has run,
     * which is why most handlers check it first.
     */
    protected GenericParentActivity activity;

    /**
     * Applied during setup, again whenever the child back stack becomes empty, and once more on
     * detach.
     */
    public static final String ACTION_BAR_TITLE = "My Profile";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // For any other host, activity stays null and the whole binding block below is skipped, so
        // the inflated rows get no click listeners.
        if (getActivity() instanceof GenericParentActivity) {
            activity = (GenericParentActivity) getActivity();
        }
        View rootView = getView();
        // Without this call onCreateOptionsMenu is never invoked, and the done item would not
        // appear.
        setHasOptionsMenu(true);
        if (rootView != null && activity != null) {
            profileUserName = rootView.findViewById(R.id.profile_user_name);
            networkPreferenceTextView = rootView.findViewById(R.id.network_preference_textview);
            logOutTextView = rootView.findViewById(R.id.log_out_textview);
            manageSubscriptionTextView = rootView.findViewById(R.id.manage_subscription);
            fitnessSettingsTextView = rootView.findViewById(R.id.fitness_settings);
            helpTextView = rootView.findViewById(R.id.help_textview);
            privacyPolicyTextView = rootView.findViewById(R.id.privacy_policy_textview);
            appVersionTextView = rootView.findViewById(R.id.app_version_textview);

            manageSubscriptionTextView.setOnClickListener(v -> {
                showManageSubscription();
            });

            networkPreferenceTextView.setOnClickListener(v -> {
                showNetworkSettingPreferences();
            });

            logOutTextView.setOnClickListener(v -> {
                logOutFromApp();
            });

            fitnessSettingsTextView.setOnClickListener(v -> {
                showFitnessSettingsScreen();
            });

            // The version label is built from fixed literals passed into the version_text format
            // string, not read from package metadata.
            String versionText = String.format(getString(R.string.version_text),
                    "1.0.7", 17);
            appVersionTextView.setText(versionText);

            helpTextView.setOnClickListener(v -> {
                // commitAllowingStateLoss keeps a tap after the host's state is saved from
                // throwing, at the cost that such a transaction may be lost on restore.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_view, new HelpFragment(), HelpFragment.class.getSimpleName())
                        .addToBackStack(HelpFragment.class.getSimpleName())
                        .commitAllowingStateLoss();


            });

            privacyPolicyTextView.setOnClickListener(v -> {
                showPrivacyPolicyFragment();
            });

            // Fires on every push and pop, but only a count of 0 means the root list is showing
            // again, so the action bar is set up for it anew.
            getChildFragmentManager().addOnBackStackChangedListener(() -> {
                int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();

                if (backStackEntryCount == 0) {
                    onBackStackEmpty();
                }
            });

            initActionBarTitle();
        }
    }

    /**
     * Returns true only when an entry was popped, so the caller consumes the event; false lets the
     * host apply its own back or up behaviour. With Help open the count is 1, the pop takes it to
     * 0, and the listener above then calls onBackStackEmpty.
     */
    private boolean goBack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null && canGoBack(fragmentManager)) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    public boolean canGoBack(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount() > 0;
    }

    /**
     * Sets title, zero elevation, white background and the up arrow, and returns null when there
     * is no activity or no support action bar.
     */
    private ActionBar initActionBarTitle() {
        ActionBar actionBar = null;
        if (activity != null && activity.getSupportActionBar() != null) {
            actionBar = activity.getSupportActionBar();
            actionBar.setTitle(ACTION_BAR_TITLE);
            actionBar.setElevation(0);
            setActionBarColor(actionBar, R.color.white);
            // The enclosing check guarantees the support action bar is non-null, which
            // setHomeAsUpEnable relies on.
            setHomeAsUpEnable(true);
        }
        return actionBar;
    }

    /**
     * Asks for confirmation first; on Yes it clears the server-side Firebase token and the stored
     * preferences, and only if that clearing succeeds does it sign out of Segment, report
     * RESULT_OK with is_logged_out and finish the host. If clearing fails the dialog just closes
     * and the user stays on this screen.
     */
    private void logOutFromApp() {
        if (activity != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Logout");
            alertDialog.setMessage("Are you sure you want to log out from the app?");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Yes", (dialog, which) -> {
                FirebaseUtils.clearFirebaseTokenOnServer(activity);
                boolean clearedUserPreferences = UserPreferences.clearValues();
                if (clearedUserPreferences) {
                    Intent intent = new Intent();
                    intent.putExtra("is_logged_out", clearedUserPreferences);
                    //Clear out the segment user data
                    SegmentAnalyticsTrack.Login.signedOut();
                    UserPreferences.clearUserId();
                    UserPreferences.clearEmail();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                dialog.dismiss();
            });
            alertDialog.setNegativeButton("No", (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.show();

        }
    }

    /**
     * Reached only from showManageSubscription when no valid subscription exists; choosing Yes
     * hands the purchase flow to the host activity.
     */
    private void showAlertForSubscription() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage("You don't have any active subscription as of now, would you like to buy one?");
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity != null)
                    activity.purchaseSubscription();

                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showFitnessSettingsScreen() {
        if (activity != null) {
            // Started through the activity, so the result for request code 1021 arrives in the
            // host's onActivityResult, not this fragment's.
            Intent intentFitnessSettings = new Intent(activity, getFitnessSettingsClass());
            activity.startActivityForResult(intentFitnessSettings, 1021);
        }
    }

    private void showManageSubscription() {
        if (activity != null) {
            // Subscribers get ManageSubscriptionFragment on the child back stack, tagged with
            // BaseUpsellFragment's name; everyone else gets the purchase prompt.
            boolean isSubscribed = SubscriptionManagerService.hasValidSubscription();
            if (isSubscribed) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.content_view, new ManageSubscriptionFragment(), BaseUpsellFragment.class.getSimpleName())
                        .addToBackStack(BaseUpsellFragment.class.getSimpleName())
                        .commitAllowingStateLoss();

            } else {
                showAlertForSubscription();
            }
        }
    }

    private void showNetworkSettingPreferences() {
        if (activity != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_view, new NetworkPreferenceFragment(), NetworkPreferenceFragment.class.getSimpleName())
                    .addToBackStack(NetworkPreferenceFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    private void showPrivacyPolicyFragment() {
        // The page is a bundled asset, yet it opens only when checkConnection reports a
        // connection; otherwise a long toast is shown instead.
        if (activity != null && UtillFunctions.checkConnection(activity.getApplicationContext())) {
            Bundle args = new Bundle();
            // The screen title and asset URL are handed over as string arguments set before the
            // fragment is added.
            args.putString("extra_screen_title", getString(R.string.privacy_policy_screen_title));
            args.putString("com.evsatec.gallowayurl_to_load", "file:///android_asset/privacy_policy.html");
            Fragment webViewFragment = new WebViewWithCustomToolBarFrag();
            webViewFragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_view, webViewFragment, WebViewFragment.class.getSimpleName())
                    .addToBackStack(WebViewFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            Toast.makeText(activity.getApplicationContext(), "No network connection available-- please find a wifi network or check cell coverage", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dereferences the support action bar without a check; inside this class it is only reached
     * from initActionBarTitle after that check.
     */
    protected void setHomeAsUpEnable(boolean isEnable) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(isEnable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the root's layout params are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile_settings, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts the root title back on the host's action bar as this fragment leaves it.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(ACTION_BAR_TITLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Supplies the settings_edit_done item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_settings_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Done uploads pending preference changes through the host and stays open; with nothing
        // pending it finishes only a ProfileSettingsActivity host. Either way the event is
        // consumed.
        if (menuItem.getItemId() == R.id.settings_edit_done && activity != null) {
            if (UserPreferences.userPrefsNeedUpload()) {
                activity.updateUserInfo();
            } else if (activity instanceof ProfileSettingsActivity) {
                activity.finish();
            }
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            return goBack();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluated on each resume, so a change in guest status or saved name since the last
        // resume shows up. Guests see a create-account prompt that opens sign-up; others see their
        // name, which opens AboutYouFragment.
        if (profileUserName != null) {
            if (UserPreferences.isGuestUser()) {
                profileUserName.setText(R.string.create_your_account_title);
                profileUserName.setOnClickListener(v -> {
                    if (activity != null) {
                        activity.openSignUpActivity();
                    }

                });
            } else {
                profileUserName.setText(getProfileName());
                profileUserName.setOnClickListener(v -> {
                    showProfile();
                });
            }
        }

        View rootView = getView();
        if (rootView != null) {
            // The root must be focusable and hold focus to receive key events at all.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_UP handles each back press once rather than on both down
                // and up; when goBack returns false, the activity's normal back handling runs.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    return goBack();
                }
                return false;
            });
        }

    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either case falls back to the
     * about_you_profile_title string.
     */
    protected String getProfileName() {
        String cName = UserPreferences.getCompleteName();
        if (TextUtils.isEmpty(cName)) {
            return getResources().getString(R.string.about_you_profile_title);
        } else {
            return cName;
        }
    }

    protected void setActionBarColor(ActionBar actionBar, int colorId) {
        // Below API 23 the older Resources.getColor is used; from 23 on ResourcesCompat resolves
        // the color with a null theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorId)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(getResources(), colorId, null)));
        }
    }

    /**
     * By default restores the root action bar state set up in initActionBarTitle.
     */
    protected void onBackStackEmpty() {
        initActionBarTitle();
    }

    /**
     * Pushes AboutYouFragment onto the child back stack, so back or up returns to the settings
     * list.
     */
    protected void showProfile() {
        if (activity != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_view, new AboutYouFragment(), AboutYouFragment.class.getSimpleName())
                    .addToBackStack(AboutYouFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

        }
    }

    /**
     * Default target of showFitnessSettingsScreen.
     */
    protected Class getFitnessSettingsClass() {
        return FitnessSettingsActivity.class;
    }

}
