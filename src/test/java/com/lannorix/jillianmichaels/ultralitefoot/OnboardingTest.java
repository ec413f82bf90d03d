/*
 * Runs the onboarding screens under Robolectric against a ServerSession that setUp starts signed
 * out, after UserPreferences has been cleared. Tests build an activity, move through its fragments
 * with current(), type() and click(), then call server.runServices() and check the result.
 * runServices() returns the web service types that ran. The checks read three places: the stored
 * preferences, the latest toast, and the next started activity. The server object lives for one
 * test and tearDown stops it. The helpers that read a fragment or click call idle() before the
 * next step reads the container.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.activities.GW_OnboardingActivity;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.activities.GW_SignUpActivity;
import com.evsatec.galloway.bottomsheets.DatePickerBottomDialogFrag;
import com.evsatec.galloway.fragments.GW_AboutYouFrag;
import com.evsatec.galloway.fragments.GW_IntroFrag;
import com.evsatec.galloway.fragments.GW_SignInFrag;
import com.evsatec.galloway.fragments.GW_SignUpFrag;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Onboarding as GW_MainActivity opens it against the stand-in server, and the checks the
 * sign-in and create-account screens make before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Built fresh in each setUp. Tests use it to create accounts beforehand, run the queued
     * requests and read stored user data.
     */
    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        server = new ServerSession().startSignedOut();
        // Preferences are cleared after the server starts, so each test begins with no token, no
        // email and no onboarding flag.
        UserPreferences.clearValues();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls idle() and then returns the fragment currently in onboard_fragments_container. Every
     * check of which screen is showing goes through here.
     */
    private static Fragment current(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboard_fragments_container);
    }

    /**
     * requireView() throws if the fragment has no view, so this must only be used on a fragment
     * that is showing.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.requireView().findViewById(id)).setText(text);
    }

    /**
     * Ends with idle(), like current(), so the effects of the click are applied before the caller
     * goes on.
     */
    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
    }

    private static void assertOpensMain(Activity activity) {
        // getNextStartedActivity() takes the next started intent off the shadow's list. A second
        // call would look at a later start, not this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GW_MainActivity.class.getName(), next.getComponent().getClassName());
        // Besides starting main, the onboarding activity must finish itself.
        assertTrue(activity.isFinishing());
    }

    /** Intro, then sign in; returns the sign-in screen. */
    private static Fragment openSignIn(FragmentActivity activity) {
        // Each step asserts the fragment type, so a wrong screen fails at the step where it
        // appears.
        Fragment intro = current(activity);
        assertTrue(intro instanceof GW_IntroFrag);
        click(intro, R.id.sign_in_btn);
        Fragment signIn = current(activity);
        assertTrue(signIn instanceof GW_SignInFrag);
        return signIn;
    }

    /** Intro, sign in, then its sign-up link; returns the create-account screen. */
    private static Fragment openCreateAccount(FragmentActivity activity) {
        // The create-account screen is reached only through the sign-in screen's sign-up link.
        click(openSignIn(activity), R.id.sign_up_textview);
        Fragment signUp = current(activity);
        assertTrue(signUp instanceof GW_SignUpFrag);
        return signUp;
    }

    /**
     * Overwrites all three fields each time, so the same screen can be refilled between attempts.
     */
    private static void fillAccount(Fragment signUp, String email, String password, String confirmation) {
        type(signUp, R.id.email_textView, email);
        type(signUp, R.id.password_textview, password);
        type(signUp, R.id.confirm_password_textview, confirmation);
    }

    // A first start with no account leaves the main screen for onboarding, which opens on the intro.
    @Test
    public void firstStartWithoutAccountOpensOnboarding() {
        // setup() takes the activity through create, start and resume. Any redirect it makes is
        // therefore already recorded when the next line reads it.
        GW_MainActivity main = Robolectric.buildActivity(GW_MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GW_OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The onboarding activity is built from the intent main started, so it opens as main
        // asked.
        GW_OnboardingActivity onboarding = Robolectric.buildActivity(GW_OnboardingActivity.class, next).setup().get();
        assertTrue(current(onboarding) instanceof GW_IntroFrag);
    }

    // The intro's Continue registers a guest on the server and opens the main screen.
    @Test
    public void introContinueRegistersGuestAndOpensMain() {
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        click(current(activity), R.id.continue_btn);
        // The guest registration request runs only on this call, so the token is checked after it.
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REGISTER_GUEST_USER));
        assertFalse(TextUtils.isEmpty(UserPreferences.getAuthToken()));
        assertOpensMain(activity);
    }

    // Signing in with a server account stores its token and opens the main screen.
    @Test
    public void signInStoresTokenAndOpensMain() throws Exception {
        // The token the server issued is kept, so the test can require that sign-in stores exactly
        // that value.
        String token = server.createAccount("ann@example.com", "password1").getString("client_token");
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        Fragment signIn = openSignIn(activity);
        type(signIn, R.id.email_textView, "ann@example.com");
        type(signIn, R.id.password_textview, "password1");
        click(signIn, R.id.login_btn);
        // Clicking login queues the request, and runServices() performs it. The token and email
        // are checked after this call.
        server.runServices();

        assertEquals(token, UserPreferences.getAuthToken());
        assertEquals("ann@example.com", UserPreferences.getEmail());
        assertOpensMain(activity);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStaysSignedOut() throws Exception {
        server.createAccount("ann@example.com", "password1");
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        Fragment signIn = openSignIn(activity);
        type(signIn, R.id.email_textView, "ann@example.com");
        type(signIn, R.id.password_textview, "wrong-password");
        click(signIn, R.id.login_btn);
        server.runServices();

        // The toast shows the server's error text. The token stays null and the activity does not
        // finish.
        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(UserPreferences.getAuthToken());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordShowsServerAnswer() throws Exception {
        server.createAccount("ann@example.com", "password1");
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        Fragment signIn = openSignIn(activity);
        // Only the email is filled. No password is typed before the forgot-password link is
        // clicked.
        type(signIn, R.id.email_textView, "ann@example.com");
        click(signIn, R.id.forgot_password_textView);
        server.runServices();

        assertEquals("Password reset instructions were sent to ann@example.com.", ShadowToast.getTextOfLatestToast());
    }

    // The sign-in screen's privacy link shows the policy page from the app's assets.
    @Test
    public void signInPrivacyLinkShowsPolicy() {
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        click(openSignIn(activity), R.id.privacy_policy_textview);

        Fragment policy = current(activity);
        // The policy screen is recognised by its fragment tag, not by its class.
        assertEquals(WebViewFragment.class.getSimpleName(), policy.getTag());
        ViewGroup container = policy.requireView().findViewById(R.id.web_view_container);
        // The WebView is the first child of web_view_container, and its last loaded URL points
        // into the app's assets.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void signInRejectsEmailWithoutAt() {
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        Fragment signIn = openSignIn(activity);
        type(signIn, R.id.email_textView, "ann.example.com");
        type(signIn, R.id.password_textview, "password1");
        click(signIn, R.id.login_btn);

        assertEquals("Please enter valid e-mail Id.", ShadowToast.getTextOfLatestToast());
        // The email check happens on the device. runServices() lists no WS_LOGIN, so no login
        // request was queued.
        assertFalse(server.runServices().contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_LOGIN));
    }

    // Create account: bad e-mail, short password and mismatched confirmation send nothing.
    @Test
    public void createAccountRejectsBadInput() {
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();
        Fragment signUp = openCreateAccount(activity);

        // All three bad inputs are tried on the same screen, and each check reads only the latest
        // toast. For example, "short" has 5 characters, fewer than 8, so it fails the length check
        // even with a matching confirmation.
        fillAccount(signUp, "ann.example.com", "password1", "password1");
        click(signUp, R.id.create_account_btn);
        assertEquals("Please enter valid e-mail address", ShadowToast.getTextOfLatestToast());

        fillAccount(signUp, "ann@example.com", "short", "short");
        click(signUp, R.id.create_account_btn);
        assertEquals("Password can't be less than 8 characters!", ShadowToast.getTextOfLatestToast());

        fillAccount(signUp, "ann@example.com", "password1", "password2");
        click(signUp, R.id.create_account_btn);
        assertEquals("Password doesn't match with Confirm Password!", ShadowToast.getTextOfLatestToast());

        // One runServices() after all three attempts shows that none of them queued a sign-up.
        assertFalse(server.runServices().contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP));
        assertNull(UserPreferences.getAuthToken());
    }

    // A new account goes on to About you, whose Continue sends the name, height and weight to the
    // server, then opens main.
    @Test
    public void createAccountThenAboutYouOpensMain() throws Exception {
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();
        Fragment signUp = openCreateAccount(activity);

        fillAccount(signUp, "new@example.com", "password1", "password1");
        click(signUp, R.id.create_account_btn);
        server.runServices();

        // The token is stored once the sign-up request has run. The flow then moves to About you
        // rather than to main.
        assertFalse(TextUtils.isEmpty(UserPreferences.getAuthToken()));
        Fragment aboutYou = current(activity);
        assertTrue(aboutYou instanceof GW_AboutYouFrag);

        View view = aboutYou.requireView();
        ((TextView) view.findViewById(R.id.first_name_selection).findViewById(R.id.main_text)).setText("Ann");
        ((TextView) view.findViewById(R.id.last_name_selection).findViewById(R.id.main_text)).setText("Runner");
        // The name fields are each a main_text view nested inside their selection row. The test
        // types directly into those views before Continue.
        click(aboutYou, R.id.continue_btn);
        server.runServices();

        // Reads back what the server stored through a direct WS_GET_USER_DATA call with no
        // parameters.
        JSONObject stored = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA, null).getJsonResponseString());
        assertEquals("Ann Runner", stored.getString("firstname") + " " + stored.getString("lastname"));
        // Requires a nonzero height first, so the next comparison is against a real value and not
        // 0 against 0.
        assertTrue(UserPreferences.getHeightCentimeters() > 0);
        assertEquals(UserPreferences.getHeightCentimeters(), stored.getDouble("height"), 0.01);
        assertEquals(UserPreferences.getWeightKG(), stored.getDouble("weight"), 0.01);
        assertOpensMain(activity);
    }

    @Test
    public void aboutYouWithTheBirthdayPickerOpenSurvivesRotation() throws Exception {
        ActivityController<GW_OnboardingActivity> controller = Robolectric.buildActivity(GW_OnboardingActivity.class).setup();
        Fragment signUp = openCreateAccount(controller.get());
        fillAccount(signUp, "new@example.com", "password1", "password1");
        click(signUp, R.id.create_account_btn);
        server.runServices();
        // Opens the birthday picker on About you before the activity is recreated.
        click(current(controller.get()), R.id.age_selection);

        // recreate() destroys the activity and builds a new one from its saved state. Later reads
        // must use controller.get() again instead of the old instance.
        controller.recreate();

        Fragment aboutYou = current(controller.get());
        assertTrue(aboutYou instanceof GW_AboutYouFrag);
        // The picker is looked up by tag in About you's child fragment manager. Finding it shows
        // the dialog was restored there after the rebuild.
        assertNotNull(aboutYou.getChildFragmentManager().findFragmentByTag(DatePickerBottomDialogFrag.class.getSimpleName()));
    }

    @Test
    public void takenEmailShowsServerError() throws Exception {
        // The account is created first, so the sign-up below uses an email the server already has.
        server.createAccount("ann@example.com", "password1");
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();
        Fragment signUp = openCreateAccount(activity);

        fillAccount(signUp, "ann@example.com", "password1", "password1");
        click(signUp, R.id.create_account_btn);
        server.runServices();

        assertEquals("Email has already been taken.", ShadowToast.getTextOfLatestToast());
        assertNull(UserPreferences.getAuthToken());
    }

    // A guest later registers from the profile's account row, keeping the guest's account.
    @Test
    public void guestRegistersThroughSignUpActivity() {
        GW_OnboardingActivity onboarding = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();
        click(current(onboarding), R.id.continue_btn);
        server.runServices();
        // The guest token is kept, so the test can show that registering later leaves it
        // unchanged.
        String guestToken = UserPreferences.getAuthToken();

        GW_ProfileSettingsActivity profile = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        // idle() runs before the click so the profile screen has finished its pending work first.
        idle();
        profile.findViewById(R.id.profile_user_name).performClick();
        Intent signUpIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(GW_SignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        GW_SignUpActivity signUpActivity = Robolectric.buildActivity(GW_SignUpActivity.class, signUpIntent).setup().get();
        Fragment signUp = current(signUpActivity);
        assertTrue(signUp instanceof GW_SignUpFrag);
        fillAccount(signUp, "later@example.com", "password1", "password1");
        click(signUp, R.id.create_account_btn);
        server.runServices();

        // The token still equals the guest's, so registering kept the guest account and stored the
        // new email.
        assertEquals(guestToken, UserPreferences.getAuthToken());
        assertEquals("later@example.com", UserPreferences.getEmail());
        // The sign-up activity reports RESULT_OK to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(signUpActivity).getResultCode());
        assertTrue(signUpActivity.isFinishing());
    }

    // The invitee screen of a referred user who finished onboarding sends the redeem request;
    // an unknown referrer gets the server's refusal, the flow moves on and no subscription appears.
    @Test
    public void invitedUserRedeemOfferMovesOnWithoutSubscription() throws Exception {
        // Everything the onboarding activity reads is put in preferences before it is built: a
        // valid token, the email, referral details and the onboarding-complete flag.
        UserPreferences.setAuthToken(server.createAccount("invitee@example.com", "password1").getString("client_token"));
        UserPreferences.setEmail("invitee@example.com");
        UserPreferences.setReferringUserParams("nobody@example.com", "Nobody", "NOCODE", "Spring");
        UserPreferences.markUserOnboardingComplete();
        GW_OnboardingActivity activity = Robolectric.buildActivity(GW_OnboardingActivity.class).setup().get();

        // No screen is touched. Building the activity is enough to queue the redeem and
        // subscription requests that run here.
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_REDEEM_OFFER));
        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_SUBSCRIPTION));
        assertEquals("This offer code is not valid.", ShadowToast.getTextOfLatestToast());
        // After the refusal the referral flag is cleared, no subscription is valid, and the flow
        // still goes on to main.
        assertFalse(UserPreferences.isUserAReferredUser());
        assertFalse(SubscriptionManagerService.hasValidSubscription());
        assertOpensMain(activity);
    }
}
