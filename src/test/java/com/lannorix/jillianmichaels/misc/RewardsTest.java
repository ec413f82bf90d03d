/*
 * Robolectric tests that seed rewards, invites and badges through a ServerSession, then open the
 * app's screens and check what they show and what they send back. Each test gets its own session,
 * started before it and stopped after it. The helpers set up the server side first: a second user
 * redeeming this user's promo code, or an uploaded workout. Only then is a MainScreen built, so
 * its cards find that state when they first load. The auth token in UserPreferences is shared
 * global state; the helpers swap it to act as another user and put it back before returning.
 */
package com.lannorix.jillianmichaels.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.InviteOfferCardFragment;
import com.lannorix.jillianmichaels.fragments.InviterBottomDialogFragment;
import com.lannorix.jillianmichaels.fragments.RewardDetailBottomDialogFragment;
import com.lannorix.jillianmichaels.fragments.RewardEarnedCardFragment;
import com.lannorix.jillianmichaels.fragments.RewardEarnedListFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService.WEB_SERVICE_TYPES;

import org.json.JSONArray;
import org.json.JSONObject;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import com.evsatec.galloway.fragments.GW_MyDayBadgeCardViewFrag;
import com.evsatec.galloway.fragments.YourAchievementsCardFrag;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.BadgeDialogFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards, badges and invites from the My Day cards, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Every call, upload and screen in a test goes through this session, so what one test stores
     * never reaches the next.
     */
    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        // Started before each test so the helpers and MainScreen have a server to call.
        server = new ServerSession().start();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the session is always stopped.
        server.stop();
    }

    /** A friend signs up and redeems this user's invite code, which earns this user a reward. */
    private String friendRedeemsInvite() throws Exception {
        // Read while the token is still this user's; the WS_GET_PROMO response keeps the code
        // under promo_info.promo_code.
        String promoCode = new JSONObject(server.call(WEB_SERVICE_TYPES.WS_GET_PROMO, null).getJsonResponseString())
                .getJSONObject("promo_info").getString("promo_code");
        // The sign-up must go out with no token and the redeem with the friend's, so this user's
        // token is kept aside until both are done.
        String mine = UserPreferences.getAuthToken();
        UserPreferences.setAuthToken(null);
        String friend = new JSONObject(server.call(WEB_SERVICE_TYPES.WS_SIGN_UP,
                "{\"email\":\"friend@example.com\",\"password\":\"longenough\",\"firstname\":\"Al\"}").getJsonResponseString())
                .getString("client_token");
        // The client_token from the sign-up response becomes the active token, so the redeem below
        // is made by the friend.
        UserPreferences.setAuthToken(friend);
        server.call(WEB_SERVICE_TYPES.WS_REDEEM_OFFER, "{\"promotion_code\":\"" + promoCode + "\"}");
        // Restored before returning, so the caller's later calls and screens act as this user
        // again.
        UserPreferences.setAuthToken(mine);
        return promoCode;
    }

    /** The earned-reward card, first shown, fetches the reward and opens its detail with the coupon. */
    @Test
    public void earnedRewardCard_opensTheRewardDetailOnce() throws Exception {
        // The reward must exist on the server before the screen is built, because the card asks
        // for it when first shown.
        friendRedeemsInvite();
        MainScreen main = new MainScreen(server);

        // Only finds the card, with no tap, so the detail dialog found next must have been opened
        // by the card itself.
        main.find(RewardEarnedCardFragment.class);
        View detail = main.find(RewardDetailBottomDialogFragment.class).requireView();
        String coupon = ((TextView) detail.findViewById(R.id.reward_detail_coupon_code)).getText().toString();
        // The coupon is passed as the message, so a failure shows the text that came back.
        assertTrue(coupon, coupon.startsWith("RUNSTORE-"));
    }

    /** The reward card says what it opens; tapping it lists the earned rewards. */
    @Test
    public void rewardCard_opensTheRewardsList() throws Exception {
        friendRedeemsInvite();
        MainScreen main = new MainScreen(server);

        // The label is searched for only inside the card root; get(0) throws if no view there
        // carries the my_rewards text.
        View card = main.find(RewardEarnedCardFragment.class).requireView().findViewById(R.id.earned_reward_card_root_layout);
        ArrayList<View> label = new ArrayList<>();
        card.findViewsWithText(label, main.activity.getString(R.string.my_rewards), View.FIND_VIEWS_WITH_TEXT);
        // isShown is false if this view or any of its parents is hidden, so this checks the label
        // can actually be seen.
        assertTrue(label.get(0).isShown());
        main.click(card);
        RecyclerView list = main.find(RewardEarnedListFragment.class).requireView().findViewById(R.id.reward_detail_list_recyclerView);
        // One friend redeemed one invite, so exactly one earned reward is listed.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * The rewards list asks again each time its view is rebuilt; when the server refuses (signed
     * out there), the loading view still goes.
     */
    @Test
    public void rewardsList_refusedOnRebuildHidesTheLoadingView() throws Exception {
        friendRedeemsInvite();
        MainScreen main = new MainScreen(server);
        main.click(main.find(RewardEarnedCardFragment.class).requireView().findViewById(R.id.earned_reward_card_root_layout));
        RewardEarnedListFragment list = main.find(RewardEarnedListFragment.class);

        // A token the server refuses, set after the list first loaded, so only the refetch fails.
        UserPreferences.setAuthToken("expired");
        FragmentManager manager = main.activity.getSupportFragmentManager();
        // Detaching and reattaching keeps the fragment but rebuilds its view, which makes it ask
        // again; commitNow runs each step at once, so the loading view can be checked before
        // anything settles.
        manager.beginTransaction().detach(list).commitNow();
        manager.beginTransaction().attach(list).commitNow();
        assertTrue(main.activity.isGlobalLoadViewVisible());
        main.settle();

        // The last recorded call shows that the rebuild requested the earned rewards again instead
        // of reusing what it had.
        assertEquals(WEB_SERVICE_TYPES.WS_EARNED_REWARDS, server.called.get(server.called.size() - 1));
        assertFalse(main.activity.isGlobalLoadViewVisible());
    }

    /** Starts the activity the given one started and runs the services it starts, as the system would. */
    private FragmentActivity next(Activity from) throws Exception {
        // Robolectric only records started activities. The recorded intent is built into a real
        // activity, and setup() takes it through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // asSubclass throws ClassCastException if the started activity is not a FragmentActivity.
        FragmentActivity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), intent).setup().get();
        // Services the new activity started are run here; the test runner does not run them by
        // itself.
        server.runServices();
        return activity;
    }

    /**
     * Onboarding swaps each step into this one container, so the fragment in it is the step now on
     * screen.
     */
    private static Fragment current(FragmentActivity onboarding) {
        return onboarding.getSupportFragmentManager().findFragmentById(R.id.onboard_fragments_container);
    }

    /**
     * The invite card shares a link; a new user opening the app with it sees who invited them, makes an
     * account, and the invitee screen then redeems the offer, which grants no subscription.
     */
    @Test
    public void inviteLink_opensTheInviteeScreenWhichRedeems() throws Exception {
        MainScreen main = new MainScreen(server);
        main.click(main.find(InviteOfferCardFragment.class).requireView().findViewById(R.id.refer_friend_cardview));
        main.click(main.find(InviterBottomDialogFragment.class).requireView().findViewById(R.id.share_btn));
        // Share goes through a chooser; the link is the EXTRA_TEXT of the intent wrapped inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(main.activity).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        // Clearing the prefs drops the inviter's session, so the app opens as it would for a new
        // user.
        UserPreferences.clearValues();
        // The link is the launch intent's data, as if it had been opened from outside the app.
        Activity launcher = Robolectric.buildActivity(GW_MainActivity.class, new Intent(server.app, GW_MainActivity.class)
                .setData(Uri.parse(link))).setup().get();
        FragmentActivity onboarding = next(launcher);
        View invitee = current(onboarding).requireView();
        assertEquals("Jo has invited you", ((TextView) invitee.findViewById(R.id.invitee_desc)).getText().toString());
        // main.click is used on views of the onboarding activity too, not only on the main screen.
        main.click(invitee.findViewById(R.id.get_started_btn));
        View signUp = current(onboarding).requireView();
        ((TextView) signUp.findViewById(R.id.email_textView)).setText("friend@example.com");
        ((TextView) signUp.findViewById(R.id.password_textview)).setText("longenough");
        ((TextView) signUp.findViewById(R.id.confirm_password_textview)).setText("longenough");
        main.click(signUp.findViewById(R.id.create_account_btn));
        View aboutYou = current(onboarding).requireView();
        ((TextView) aboutYou.findViewById(R.id.first_name_selection).findViewById(R.id.main_text)).setText("Al");
        ((TextView) aboutYou.findViewById(R.id.last_name_selection).findViewById(R.id.main_text)).setText("Friend");
        main.click(aboutYou.findViewById(R.id.continue_btn));

        // Continue leads to one activity and then to the redeeming one; each next() starts the
        // following activity and runs its services.
        FragmentActivity redeeming = next(next(onboarding));
        assertEquals("Your offer has been redeemed.", ShadowToast.getTextOfLatestToast());
        // After redeeming, the user is not marked as referred and has no valid subscription; the
        // activity that follows the redeeming screen stays open.
        assertFalse(UserPreferences.isUserAReferredUser());
        assertFalse(SubscriptionManagerService.hasValidSubscription());
        assertFalse(next(redeeming).isFinishing());
    }

    /** A workout finished now, uploaded as CompletedWorkout.exportBinaryData writes it. */
    private void finishAWorkout() throws Exception {
        // Times are in seconds; the workout ends now and began 1800 s (30 minutes) earlier.
        long end = System.currentTimeMillis() / 1000;
        JSONObject workout = new JSONObject().put("object_id", "run-1").put("routine_id", 2275).put("routine_name", "Quick Start")
                .put("workout_template_id", 2275).put("started_at_seconds", end - 1800).put("ended_at_seconds", end);
        File file = new File(server.app.getFilesDir(), "workout.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The workout goes into a one-item JSON array, which is written as UTF-8 bytes encoded
            // in Base64.
            out.write(Base64.getEncoder().encode(new JSONArray().put(workout).toString().getBytes(StandardCharsets.UTF_8)));
        }
        // The file is sent under the name filePath.
        server.upload(WEB_SERVICE_TYPES.WS_UPLOAD_COMPLETED_WORKOUT, "filePath", file);
    }

    /** The first workout earns a badge: its My-Day card opens the badge dialog once, and Me lists it. */
    @Test
    public void firstWorkout_earnsABadgeForMyDayAndAchievements() throws Exception {
        // Uploaded before the screen is built, so the badge has already been earned when My Day
        // first loads.
        finishAWorkout();
        MainScreen main = new MainScreen(server);
        View card = main.find(GW_MyDayBadgeCardViewFrag.class).requireView();
        assertEquals("First Steps", ((TextView) card.findViewById(R.id.data_entry_card_title)).getText().toString());
        // The dialog opened on its own when the card was first shown; no tap came before it.
        View dialog = main.find(BadgeDialogFragment.class).requireView();
        assertEquals("First Steps", ((TextView) dialog.findViewById(R.id.badge_title_textview)).getText().toString());
        main.click(dialog.findViewById(R.id.close));

        // Me lists the same single badge.
        main.selectTab(R.string.me_title);
        RecyclerView badges = main.find(YourAchievementsCardFrag.class).requireView().findViewById(R.id.horizontal_list_adapter_view_badges);
        assertEquals(1, badges.getAdapter().getItemCount());

        // A second MainScreen on the same session is the app opened again; the badge is still
        // earned but has already been shown.
        MainScreen again = new MainScreen(server);
        again.find(GW_MyDayBadgeCardViewFrag.class);
        // findOrNull gives null when no such dialog is showing, which shows the dialog opens only
        // on the first showing.
        assertNull(again.findOrNull(BadgeDialogFragment.class));
    }
}
