/*
 * Drives the subscription code through Robolectric against a ServerSession that starts signed out,
 * and checks what the upsell, restore, manage-subscription, cancel-survey and promo screens show.
 * It also checks that none of these screens grants a subscription without a purchase.
 * UserPreferences is the static store that SubscriptionManagerService reads for its entitlement
 * checks, so each test clears it and then writes only the values it needs. The screen tests call
 * idle() after setup and after each click, before they read views, dialogs or started intents. The
 * sync tests start SubscriptionManagerService by intent action and then let the session run the
 * queued services.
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
import android.app.AlarmManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.activities.GW_UpsellActivity;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.NyNyUpsellCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.NYNY2019UpsellBean;
import com.lannorix.jillianmichaels.fragments.upsell.BaseUpsellFragment;
import com.lannorix.jillianmichaels.fragments.upsell.ManageSubscriptionFragment;
import com.lannorix.jillianmichaels.fragments.upsell.SamsungUpsellPromoFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.recievers.AddSubscriptionRetryAlarmReciever;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.utills.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standin.server.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The subscription jobs with the billing stand-in answering unpaid, the entitlement rules
 * of SubscriptionManagerService, its server sync, and Security's refusal of every purchase without the key.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * One purchase record for the signature checks: a product id and a token, using the same SKU
     * that later tests store as the purchased one.
     */
    private static final String PURCHASE_JSON = "{\"productId\":\"gway_1month_399_7daytrial\",\"purchaseToken\":\"tok\"}";

    private Application app;
    /**
     * The session owns the application, so app is taken from it, not from RuntimeEnvironment.
     */
    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        // The session starts signed out, so tests that need a signed-in user set an auth token
        // themselves after this.
        server = new ServerSession().startSignedOut();
        app = server.app;
        // UserPreferences is static and outlives a single test. Without this clear, an expiry date
        // or purchase token left by one test would change the entitlement assertions of the next.
        UserPreferences.clearValues();
    }

    @After
    public void tearDown() {
        // failedAddSubscriptionSchedulesRetryAlarm has already stopped the session by this point,
        // so stop runs a second time for that test.
        server.stop();
    }

    /**
     * Returns today shifted by a number of days, as yyyy-MM-dd in the US locale, the form the
     * tests store as an expiry date. date(-1) is yesterday, date(0) is today and date(30) is
     * thirty days on. Calendar.add rolls over month and year ends, so 31 January plus one day
     * gives 1 February.
     */
    private static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    @Test
    public void securityRefusesEmptyOrInvalidKey() {
        // A fixed Base64 string serves as the signature in all three calls. Without a usable key,
        // none of the calls may pass.
        String signature = "bm90IGEgc2lnbmF0dXJl";

        // An empty key and a key that is not Base64 key material must each return false, not
        // throw, or the test errors.
        assertFalse(Security.verifyPurchase("", PURCHASE_JSON, signature));
        assertFalse(Security.verifyPurchase("not a key", PURCHASE_JSON, signature));
        // The app's own key resource is empty, so every purchase is refused.
        assertFalse(Security.verifyPurchase(app.getString(R.string.base64_encoded_public_key), PURCHASE_JSON, signature));
    }

    @Test
    public void subscriptionIsValidThroughItsExpiryDayOnly() {
        // After the clear there is no expiry date, so there is no subscription and streaming is
        // hidden.
        assertFalse(SubscriptionManagerService.hasValidSubscription());
        assertTrue(SubscriptionManagerService.shouldHideStreaming());

        // An expiry of yesterday is already past.
        UserPreferences.setSubscriptionExpiryDate(date(-1));
        assertFalse(SubscriptionManagerService.hasValidSubscription());

        // An expiry of today still counts, so the expiry day itself is included. Once the
        // subscription is valid, streaming is no longer hidden.
        UserPreferences.setSubscriptionExpiryDate(date(0));
        assertTrue(SubscriptionManagerService.hasValidSubscription());
        assertFalse(SubscriptionManagerService.shouldHideStreaming());
    }

    // The upsell lists the store's prices; a plan and Continue open the store (no error), which the user
    // leaves without buying: nothing is granted; close answers RESULT_OK.
    @Test
    public void upsellShowsPricesAndEndsUnpaid() {
        GW_UpsellActivity activity = Robolectric.buildActivity(GW_UpsellActivity.class).setup().get();
        idle();

        // The upsell fragment is found by the simple name of BaseUpsellFragment, used as its tag.
        // Both prices come from the store's product details.
        View upsell = activity.getSupportFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName()).requireView();
        assertEquals("$39.99", ((TextView) upsell.findViewById(R.id.yearly_price_textview)).getText().toString());
        assertEquals("$3.99", ((TextView) upsell.findViewById(R.id.monthly_price_textview)).getText().toString());
        // Picking the monthly plan before Continue decides which SKU the purchase flow starts
        // with.
        upsell.findViewById(R.id.relative_layout_monthly_sub_item_container).performClick();
        idle();
        upsell.findViewById(R.id.continue_btn).performClick();
        idle();
        // The latest dialog being a ProgressDialog shows the purchase flow started and no error
        // alert replaced it. The global loading view is hidden again afterwards.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(activity.isGlobalLoadViewVisible());
        assertNull(UserPreferences.getPurchaseToken());
        assertFalse(SubscriptionManagerService.hasValidSubscription());

        // Close reports RESULT_OK to the caller even without a purchase, and finishes the
        // activity.
        upsell.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // Restore finds no purchase in the store and says so.
    @Test
    public void restoreFindsNothingAndSaysSo() {
        GW_UpsellActivity activity = Robolectric.buildActivity(GW_UpsellActivity.class).setup().get();
        idle();

        Fragment upsell = activity.getSupportFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName());
        // Restore asks the store for past purchases. An empty answer leads to the alert checked
        // below.
        upsell.requireView().findViewById(R.id.txt_restore_previous_in_app_purchase).performClick();
        idle();

        assertEquals("No previous active purchases found!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No expiry date or token is written, and the activity stays open so the user can still
        // buy.
        assertNull(UserPreferences.getSubscriptionExpiryDate());
        assertNull(UserPreferences.getPurchaseToken());
        assertFalse(activity.isFinishing());
    }

    // Manage subscription without a subscription offers the upsell instead.
    @Test
    public void manageSubscriptionWithoutSubscriptionOffersUpsell() {
        // The auth token makes the profile screen treat the user as signed in. No expiry date is
        // set, so there is no subscription.
        UserPreferences.setAuthToken("token");
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        idle();
        ProfileSettingsFragment fragment = (ProfileSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.profile_frag);

        fragment.requireView().findViewById(R.id.manage_subscription).performClick();
        idle();

        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You don't have any active subscription as of now, would you like to buy one?",
                shadowOf(dialog).getMessage().toString());
        // Confirming the dialog starts the upsell for a result, which is read back through the
        // next started-for-result intent.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent upsell = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GW_UpsellActivity.class.getName(), upsell.getComponent().getClassName());
    }

    // With the server's billing date in force, manage subscription opens; the store holds no purchase:
    // bought elsewhere, no plan to switch to.
    @Test
    public void manageSubscriptionOpensForServerSubscription() {
        UserPreferences.setAuthToken("token");
        // An expiry thirty days ahead gives a valid subscription, while the store holds no
        // matching purchase.
        UserPreferences.setSubscriptionExpiryDate(date(30));
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        idle();
        ProfileSettingsFragment fragment = (ProfileSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.profile_frag);

        fragment.requireView().findViewById(R.id.manage_subscription).performClick();
        idle();

        // The manage screen is added to the profile fragment's child fragment manager under the
        // same tag as the upsell.
        Fragment manage = fragment.getChildFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName());
        assertTrue(manage instanceof ManageSubscriptionFragment);
        // Since the store has no purchase, the non_google_play_sub_alert text is shown, the yearly
        // plan is not offered and no store page is opened.
        assertEquals(activity.getString(R.string.non_google_play_sub_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(manage.requireView().findViewById(R.id.relative_layout_yearly_sub_item_container).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // The cancel survey walks its four steps and ends on the Play subscriptions page for the
    // purchased SKU.
    @Test
    public void cancelSurveyEndsOnPlaySubscriptionsPage() {
        // This stored SKU is the one that appears in the Play subscriptions link at the end.
        UserPreferences.setPurchasedSkuId("gway_1month_399_7daytrial");
        CancelSubscriptionActivity activity = Robolectric.buildActivity(CancelSubscriptionActivity.class).setup().get();
        // Each pass idles and then presses Next. On the second pass a reason is checked first, so
        // four presses carry the survey past its last page.
        for (int step = 1; step <= 4; step++) {
            idle();
            if (step == 2) {
                RadioGroup reasons = activity.findViewById(R.id.cancel_reason_selection_group);
                reasons.check(R.id.too_expensive_selection_button);
            }
            activity.findViewById(R.id.next_button).performClick();
        }

        // The last Next opens a VIEW intent for Play's account subscriptions page with the SKU and
        // this app's package, then finishes the survey. No subscription is granted.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=gway_1month_399_7daytrial&package="
                + BuildConfig.APPLICATION_ID, play.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(SubscriptionManagerService.hasValidSubscription());
    }

    // Leaving the survey for another app and coming back keeps one set of answers on its page.
    @Test
    public void cancelSurveyPageKeepsOneSetOfAnswersAfterTheAppReturns() {
        // The controller is kept so the activity can later go through pause, stop, restart, start
        // and resume, as when the user goes to another app and back.
        ActivityController<CancelSubscriptionActivity> controller = Robolectric.buildActivity(CancelSubscriptionActivity.class).setup();
        // Two Next presses reach the page that holds the yes/no answer group.
        for (int step = 1; step <= 2; step++) {
            idle();
            controller.get().findViewById(R.id.next_button).performClick();
        }
        idle();
        controller.pause().stop().restart().start().resume();
        idle();

        View answers = controller.get().findViewById(R.id.yes_no_selection_group);
        // A single child in the answers' parent shows that coming back did not add a second set of
        // answers.
        assertEquals(1, ((ViewGroup) answers.getParent()).getChildCount());
    }

    // The My-Day annual upgrade card opens the store (no error); the user leaves without buying.
    @Test
    public void annualUpgradeCardGrantsNothing() {
        // With no auth token and no expiry date, the card runs for a user without a subscription.
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        NyNyUpsellCardViewFragment card = NyNyUpsellCardViewFragment.getInstance(new NYNY2019UpsellBean());
        // The card is added straight into the activity's content view, and commitNow makes its
        // view exist before the click.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        idle();

        card.requireView().findViewById(R.id.nyny_promo_card).performClick();
        idle();

        // As with the upsell, a ProgressDialog means the store was opened without an error, and
        // leaving it stores nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(activity.isGlobalLoadViewVisible());
        assertNull(UserPreferences.getPurchaseToken());
        assertFalse(SubscriptionManagerService.hasValidSubscription());
    }

    // The server, which reaches no store, refuses to register a stored purchase (the add action then sets its
    // retry alarm); a subscription the server does hold comes back through the get action with result 5.
    @Test
    public void subscriptionStateSyncsWithTheServer() throws Exception {
        // The account is created on the session's server, so the server accepts the client token
        // for this user.
        String token = server.createAccount("buyer@example.com", "password1").getString("client_token");
        UserPreferences.setAuthToken(token);
        // The SKU, purchase token and purchase date together make up the stored purchase that the
        // add action sends.
        UserPreferences.setPurchasedSkuId("gway_1month_399_7daytrial");
        UserPreferences.setPurchaseToken("purchase-token");
        UserPreferences.setPurchaseDate(System.currentTimeMillis());

        app.startService(new Intent(app, SubscriptionManagerService.class).setAction("com.evsatec.gallowayaction.add_subscription"));
        // runServices lets the started service carry out its job before the checks.
        server.runServices();
        // The server's refusal leaves a scheduled retry alarm and still no subscription.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(SubscriptionManagerService.hasValidSubscription());

        // The server is then given a subscription for this token and SKU directly.
        StandInServer.getState().grantSubscription(token, "gway_1month_399_7daytrial");
        // The one-element array lets the anonymous ResultReceiver hand its code back to the test.
        // With a null handler, the receiver's onReceiveResult runs on the thread that sends the
        // result.
        final int[] resultCode = new int[1];
        Intent get = new Intent(app, SubscriptionManagerService.class).setAction("com.evsatec.gallowayaction.get_subscription");
        get.putExtra("com.evsatec.gallowayaction.sub_update_listener", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle resultData) {
                resultCode[0] = code;
            }
        });
        app.startService(get);
        server.runServices();

        assertEquals(5, resultCode[0]);
        // Only year and month are compared, so the check holds on any day. A run in March expects
        // April of the same year, and a run in December expects January of the next.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM", Locale.US).format(nextMonth.getTime()),
                new SimpleDateFormat("yyyy-MM", Locale.US).format(UserPreferences.getSubscriptionExpiryDate()));
    }

    @Test
    public void failedAddSubscriptionSchedulesRetryAlarm() {
        // The purchase is stored, then the server is stopped so the add request fails.
        UserPreferences.setAuthToken("token");
        UserPreferences.setPurchasedSkuId("gway_1month_399_7daytrial");
        UserPreferences.setPurchaseToken("purchase-token");
        server.stop();

        app.startService(new Intent(app, SubscriptionManagerService.class).setAction("com.evsatec.gallowayaction.add_subscription"));
        server.runServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm holds a PendingIntent whose saved intent targets the retry
        // receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AddSubscriptionRetryAlarmReciever.class.getName(), retry.getComponent().getClassName());

        // Delivering that intent to the receiver by hand, as the alarm would, starts the add
        // action again.
        new AddSubscriptionRetryAlarmReciever().onReceive(app, retry);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals("com.evsatec.gallowayaction.add_subscription", restarted.getAction());
    }

    // A partner deep link picks its promotional upsell in the base upsell activity.
    @Test
    public void samsungDeepLinkShowsItsPromoUpsell() {
        // The deep-link flag alone chooses which upsell fragment the base activity shows.
        UserPreferences.setIsSamsungDeepLink(true);
        // This is the base UpsellActivity, not GW_UpsellActivity, and its fragment is found under
        // the same tag.
        UpsellActivity activity = Robolectric.buildActivity(UpsellActivity.class).setup().get();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName())
                instanceof SamsungUpsellPromoFragment);
    }
}
