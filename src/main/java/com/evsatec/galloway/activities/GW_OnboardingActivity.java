/*
 * Runs this app's onboarding on top of OnboardingActivity. The overridden hooks supply the app's
 * sign-in, sign-up, about-you and intro fragments and its sign-up and upsell activities.
 * showNextScreen picks the next step from the tag of the fragment in the onboarding container,
 * plus the stored auth token, guest flag and onboarding-complete flag. A back-stack listener,
 * re-registered on each onResumeFragments, keeps the toolbar's up arrow matched to the back-stack
 * depth.
 */
package com.evsatec.galloway.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.InviteFriendInviteeScreenFragment;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.fragments.GW_AboutYouFrag;
import com.evsatec.galloway.fragments.GW_IntroFrag;
import com.evsatec.galloway.fragments.GW_SignInFrag;
import com.evsatec.galloway.fragments.GW_SignUpFrag;

public class GW_OnboardingActivity extends OnboardingActivity {

    private static final String TAG = GW_OnboardingActivity.class.getSimpleName();

    /**
     * Kept in a field so the same instance can be removed and re-added; a new lambda each time
     * could never be unregistered.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener =
            () -> syncActionBarArrowState(getSupportFragmentManager().getBackStackEntryCount());

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return GW_SignUpActivity.class;
    }

    @Override
    protected boolean hasFitnessLevelAndMealPlanSet()
    {
        return true;
    }

    @Override
    protected Class<GW_SignInFrag> getSignInFragmentClass() {
        return GW_SignInFrag.class;
    }

    @Override
    protected Class<GW_SignUpFrag> getCreateAccountFragmentClass() {
        return GW_SignUpFrag.class;
    }

    @Override
    protected Class<GW_AboutYouFrag> getAboutYouFragClass() {
        return GW_AboutYouFrag.class;
    }

    @Override
    protected Class<GW_UpsellActivity> getUpsellActivityClass() {
        return GW_UpsellActivity.class;
    }

    @Override
    protected Fragment getFirstOnboardingFragment() {
        return new GW_IntroFrag();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    @Override
    protected void onResumeFragments() {
        // Removing before adding keeps one registration however often fragments resume; otherwise
        // each resume would add another copy and the arrow sync would run several times per
        // change.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        super.onResumeFragments();
    }

    @Override
    public void showCreateAccountFragment() {
        super.showCreateAccountFragment();
    }

    @Override
    public void showNextScreen() {
        // Routing needs each onboarding fragment to be added with its simple class name as tag.
        // For example, GW_SignUpFrag for a guest leads to the main activity, and for a registered
        // user it leads to About you. An empty container does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.onboard_fragments_container);
        if (fragment != null) {
            String tag = fragment.getTag();
            if (tag == null){
                Log.w(TAG, "showNextScreen: Tag is missing for fragment" + fragment.getClass().getSimpleName(), null);
                return;
            }
            if (tag.equalsIgnoreCase(GW_IntroFrag.class.getSimpleName())) {
                // An intro with no auth token yet registers a guest account first; with a token
                // the main activity resumes.
                if (TextUtils.isEmpty(UserPreferences.getAuthToken())) {
                    registerAsGuestUser();
                } else {
                    resumeMainActivity();
                }
            } else if (tag.equalsIgnoreCase(GW_SignUpFrag.class.getSimpleName())) {
                if (UserPreferences.isGuestUser()) {
                    resumeMainActivity();
                } else {
                    showAboutYouFragment();
                }
            } else if (tag.equalsIgnoreCase(InviteFriendInviteeScreenFragment.class.getSimpleName())
                    && (!UserPreferences.isUserOnboardingComplete() || UserPreferences.isGuestUser())) {
                // An invited user first makes an account and finishes onboarding; the invitee
                // screen shown after that redeems the offer.
                if (TextUtils.isEmpty(UserPreferences.getAuthToken()) || UserPreferences.isGuestUser()) {
                    // This branch applies only while onboarding is unfinished or the user is a
                    // guest; a fully onboarded registered user falls to the final else and resumes
                    // the main activity.
                    showCreateAccountFragment();
                } else {
                    showAboutYouFragment();
                }
            } else if (tag.equalsIgnoreCase(GW_AboutYouFrag.class.getSimpleName())) {
                // What About you stored goes to the server as the profile's save sends it; the
                // reply opens the main screen (OnboardingActivity.onServerResponseReceived).
                updateUserInfo();
            } else {
                resumeMainActivity();
            }
        }
    }

    @Override
    public ActionBar initActionBar() {
        // The toolbar is found by id, so the content view must already hold R.id.toolbar; onCreate
        // calls this only after super.onCreate.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        return getSupportActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back; the item still goes to super and its result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
