/*
 * Runs the onboarding flow. onCreate picks the opening screen from stored preferences, the show
 * methods swap screens in one container, and the account methods build a JSON body and start the
 * API service. Replies come back through onServerResponseReceived. For login, sign-up and guest
 * registration it loads the returned profile into UserPreferences, sends the FCM token with the
 * new auth token, and then calls showNextScreen. UserPreferences is the shared state: fragments
 * write the e-mail and password there before logIn or signUpNewUser read them back.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.InviteFriendInviteeScreenFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.AboutYouFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.CreateYourAccountFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.FitnessLevelOnboardingFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.IntroFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.RoutinePlanFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.SignInFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseUtils;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the onboarding fragments in R.id.onboard_fragments_container, each tagged with its class
 * simple name. Subclasses choose the fragments and decide in showNextScreen where each step
 * leads. Sign-in, sign-up, guest registration and forgot password go to the server through
 * UltralitefootAPIService; a failed request shows the server's error through the shared receiver.
 */
public abstract class OnboardingActivity extends GenericParentActivity {

    /**
     * Subclasses override these class getters to use their own sign-in, sign-up or about-you
     * screens. showFragment creates the class by reflection, so it needs an accessible no-argument
     * constructor.
     */
    protected Class<? extends SignInFragment> getSignInFragmentClass() {
        return SignInFragment.class;
    }

    protected Class<? extends CreateYourAccountFragment> getCreateAccountFragmentClass() {
        return CreateYourAccountFragment.class;
    }

    protected Class<? extends AboutYouFragment> getAboutYouFragClass() {
        return AboutYouFragment.class;
    }

    /**
     * Used when neither special case in onCreate applies. If it returns null, showFragment returns
     * early and the container stays empty.
     */
    protected Fragment getFirstOnboardingFragment() {
        return new IntroFragment();
    }

    /**
     * A signed-in user missing either of these is taken to the fitness level step first.
     */
    protected boolean hasFitnessLevelAndMealPlanSet() {
        // A meal plan of 0 or below counts as not set.
        return UserPreferences.hasFitnessLevelSet() && UserPreferences.getMealPlan() > 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // A recreated activity keeps the fragments the manager restored.
        if (savedInstanceState == null) {
            Fragment firstFragment;
            // The checks run in order. A stored auth token without a fitness level or meal plan
            // comes before the referral screen, so a referred user who already signed in still
            // finishes setup first.
            if (!TextUtils.isEmpty(UserPreferences.getAuthToken()) && !hasFitnessLevelAndMealPlanSet()) {
                firstFragment = new FitnessLevelOnboardingFragment();
            } else if (UserPreferences.isUserAReferredUser()) {
                firstFragment = new InviteFriendInviteeScreenFragment();
            } else {
                firstFragment = getFirstOnboardingFragment();
            }
            // The first screen is not put on the back stack, so back from it leaves the activity
            // instead of showing an empty container.
            showFragment(firstFragment, false);
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }
        // The simple class name is the tag, which is how populateRoutineGroupList finds
        // RoutinePlanFragment later. Two screens of the same class share a tag.
        String tag = fragment.getClass().getSimpleName();
        if (addToBackStack) {
            // commitAllowingStateLoss lets the swap run even after the state is saved, for example
            // when a server reply arrives in the background. Such a change can be lost if the
            // activity is recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.onboard_fragments_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.onboard_fragments_container, fragment, tag).commitAllowingStateLoss();
        }
    }

    private void showFragment(Class<? extends Fragment> fragmentClass) {
        try {
            // Screens opened by class always go on the back stack, so back returns to the previous
            // step. A class that can't be instantiated is only logged, and the current screen
            // stays.
            showFragment(fragmentClass.newInstance(), true);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void showLoginFragment() {
        showFragment(getSignInFragmentClass());
    }

    public void showCreateAccountFragment() {
        showFragment(getCreateAccountFragmentClass());
    }

    public void showAboutYouFragment() {
        showFragment(getAboutYouFragClass());
    }

    public void resumeMainActivity() {
        // finish takes onboarding out of the task, so back from the main screen does not come
        // here.
        startActivity(UtillFunctions.getLauncherActivityIntent(this));
        finish();
    }

    /**
     * Opens the main screen on the tab whose title is the given string resource.
     */
    public void resumeMainActivity(int tabTitleRes) {
        Intent mainIntent = UtillFunctions.getLauncherActivityIntent(this);
        // The extra carries the resource id itself, not the resolved string.
        mainIntent.putExtra(MainActivity.KEY_TAB_TO_OPEN, tabTitleRes);
        startActivity(mainIntent);
        finish();
    }

    /**
     * The device details of the sign-up JSON plus the FCM token, so the server can reach this
     * device once the account exists.
     */
    private JSONObject getAccountRequestJSON() throws JSONException {
        // Starts from the sign-up JSON, or from an empty object when that returns null.
        JSONObject jsonObject = UserPreferences.generateSignUpJSON(getApplicationContext());
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // A token payload that isn't valid JSON throws here. The callers only print the exception,
        // so no request starts and the user gets no feedback.
        JSONObject fcmJSON = new JSONObject(FirebaseUtils.getJsonPayloadStringWithFcmToken());
        // opt gives null when the payload has no token, and put with null removes the key, so the
        // request then has no token field.
        jsonObject.put("firebase_device_token", fcmJSON.opt("firebase_device_token"));
        return jsonObject;
    }

    private void startAccountRequest(UltralitefootAPIService.WEB_SERVICE_TYPES webServiceType, JSONObject jsonObject) {
        Intent intentForService = getIntentForService(webServiceType, true, true);
        // The body travels as a string extra under json_data. The reply returns through
        // onServerResponseReceived.
        intentForService.putExtra("json_data", jsonObject.toString());
        startService(intentForService);
    }

    public void registerAsGuestUser() {
        try {
            startAccountRequest(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REGISTER_GUEST_USER, getAccountRequestJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SignInFragment stores the e-mail and password before calling this.
     */
    public void logIn() {
        try {
            JSONObject jsonObject = getAccountRequestJSON();
            // The credentials are added over the device fields; put replaces any email or password
            // key already there.
            jsonObject.put("email", UserPreferences.getEmail());
            jsonObject.put("password", UserPreferences.getPassword());
            startAccountRequest(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_LOGIN, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CreateYourAccountFragment stores the e-mail and password before calling this. A guest's
     * token goes along so the server turns the guest account into this one.
     */
    public void signUpNewUser() {
        try {
            JSONObject jsonObject = getAccountRequestJSON();
            jsonObject.put("email", UserPreferences.getEmail());
            jsonObject.put("password", UserPreferences.getPassword());
            // A null or empty token leaves client_token out, so a user with no guest token signs
            // up as a new account.
            if (!TextUtils.isEmpty(UserPreferences.getAuthToken())) {
                jsonObject.put("client_token", UserPreferences.getAuthToken());
            }
            startAccountRequest(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void forgotPassword(String email) {
        try {
            // Unlike the other requests, this body holds only the e-mail argument, with no device
            // fields or FCM token.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", email);
            startAccountRequest(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FORGOT_PASSWORD, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openPrivacyPolicy() {
        showPrivacyPolicy(R.id.onboard_fragments_container);
    }

    public void openTermsOfService() {
        showTermsOfService(R.id.onboard_fragments_container);
    }

    /**
     * Works like populateMealPlanData: with no cached list it requests one, and the response
     * calls this again to hand the groups to RoutinePlanFragment if it is added.
     */
    public void populateRoutineGroupList() {
        List<RoutineGroupTypes> routineGroupTypesList = getRoutineGroupTypesList();
        // A null list means nothing has been cached yet. An empty list still counts as loaded, and
        // the fragment gets an empty list.
        if (routineGroupTypesList != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(RoutinePlanFragment.class.getSimpleName());
            // If RoutinePlanFragment is not added under its tag, the groups are dropped. Types
            // with a null group list are skipped, and the rest are flattened in order into one
            // list.
            if (fragment instanceof RoutinePlanFragment) {
                List<RoutineGroup> routineGroups = new ArrayList<>();
                for (RoutineGroupTypes routineGroupTypes : routineGroupTypesList) {
                    if (routineGroupTypes.getRoutineGroupList() != null) {
                        routineGroups.addAll(routineGroupTypes.getRoutineGroupList());
                    }
                }
                ((RoutinePlanFragment) fragment).onRoutineGroupListDownloaded(routineGroups);
            }
        } else {
            fetchRoutineListFromServer(false);
        }
    }

    /**
     * MealPlanFragment stores the chosen plan in UserPreferences before calling this.
     */
    public void sendSelectedMealPlanToServer() {
        // Sets the needs-upload flag first, then asks uploadAppPrefs to send the stored
        // preferences, which now hold the chosen plan.
        UserPreferences.setUserPrefsNeedUpload(true);
        uploadAppPrefs(false);
    }

    @Override
    protected void onServerResponseReceived(int webServiceType, WebApiResponse webApiResponse) {
        // Services are compared by enum ordinal, so these checks rely on WEB_SERVICE_TYPES keeping
        // the same order as the value the service sends back.
        if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_LOGIN.ordinal()
                || webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP.ordinal()
                || webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REGISTER_GUEST_USER.ordinal()) {
            try {
                // The reply is the user's profile, with the auth token under client_token.
                UserPreferences.loadServerPreferences(new JSONObject(webApiResponse.getJsonResponseString()));
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that isn't JSON stops here. There are no analytics, no token upload and
                // no next screen, so the user stays on the current step.
                return;
            }

            // Guest registration is tracked as neither a sign-in nor a sign-up.
            if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_LOGIN.ordinal()) {
                SegmentAnalyticsTrack.Login.signedIn();
            } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP.ordinal()) {
                SegmentAnalyticsTrack.Login.signedUp();
            }

            try {
                // This runs after loadServerPreferences, so getAuthToken returns the token just
                // received. A failure here is only logged and does not block showNextScreen.
                FirebaseUtils.uploadFcmTokenToServer(getApplicationContext(), UserPreferences.getAuthToken(), FirebaseUtils.getJsonPayloadStringWithFcmToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showNextScreen();
        } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FORGOT_PASSWORD.ordinal()) {
            // The local string is the fallback. A JSON reply's messages field replaces it, and a
            // reply that isn't JSON keeps it.
            String message = getString(R.string.forgot_password_sent);
            try {
                message = new JSONObject(webApiResponse.getJsonResponseString()).optString("messages", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA.ordinal()) {
            // About you's profile is stored; the preferences follow, as the profile's save chains them.
            uploadAppPrefs(false);
            // resumeMainActivity finishes this activity, so onboarding ends after the about-you
            // profile is saved.
            resumeMainActivity();
        } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST.ordinal()
                && getRoutineGroupTypesList() != null) {
            // The list must be non-null first. Otherwise populateRoutineGroupList would start
            // another fetch, and a reply that left the list null would repeat the request each
            // time.
            populateRoutineGroupList();
        }
    }
}
