package com.lannorix.jillianmichaels.misc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.InviteOfferCardFragment;
import com.lannorix.jillianmichaels.fragments.InviterBottomDialogFragment;
import com.lannorix.jillianmichaels.fragments.RewardDetailBottomDialogFragment;
import com.lannorix.jillianmichaels.fragments.RewardEarnedCardFragment;
import com.lannorix.jillianmichaels.fragments.RewardEarnedListFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService.WEB_SERVICE_TYPES;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards and invites (N1, N2, N4) from the My Day cards, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        server = new ServerSession().start();
        // Invite and reward cards are offered to users of the US store (currency from the billing client).
        UserPreferences.setCurrencyCode("USD");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A friend signs up and redeems this user's invite code, which earns this user a reward. */
    private String friendRedeemsInvite() throws Exception {
        String promoCode = new JSONObject(server.call(WEB_SERVICE_TYPES.WS_GET_PROMO, null).getJsonResponseString())
                .getJSONObject("promo_info").getString("promo_code");
        String mine = UserPreferences.getAuthToken();
        UserPreferences.setAuthToken(null);
        String friend = new JSONObject(server.call(WEB_SERVICE_TYPES.WS_SIGN_UP,
                "{\"email\":\"friend@example.com\",\"password\":\"longenough\",\"firstname\":\"Al\"}").getJsonResponseString())
                .getString("client_token");
        UserPreferences.setAuthToken(friend);
        server.call(WEB_SERVICE_TYPES.WS_REDEEM_OFFER, "{\"promotion_code\":\"" + promoCode + "\"}");
        UserPreferences.setAuthToken(mine);
        return promoCode;
    }

    /** N1: the earned-reward card, first shown, fetches the reward and opens its detail with the coupon. */
    @Test
    public void earnedRewardCard_opensTheRewardDetailOnce() throws Exception {
        friendRedeemsInvite();
        MainScreen main = new MainScreen(server);

        main.find(RewardEarnedCardFragment.class);
        View detail = main.find(RewardDetailBottomDialogFragment.class).requireView();
        String coupon = ((TextView) detail.findViewById(R.id.reward_detail_coupon_code)).getText().toString();
        assertTrue(coupon, coupon.startsWith("RUNSTORE-"));
    }

    /** N2: tapping the reward card lists the earned rewards. */
    @Test
    public void rewardCard_opensTheRewardsList() throws Exception {
        friendRedeemsInvite();
        MainScreen main = new MainScreen(server);

        main.click(main.find(RewardEarnedCardFragment.class).requireView().findViewById(R.id.earned_reward_card_root_layout));
        RecyclerView list = main.find(RewardEarnedListFragment.class).requireView().findViewById(R.id.reward_detail_list_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** N4: the invite card loads the promo and shares an invite link through the chooser. */
    @Test
    public void inviteCard_loadsThePromoAndShares() {
        MainScreen main = new MainScreen(server);

        main.click(main.find(InviteOfferCardFragment.class).requireView().findViewById(R.id.refer_friend_cardview));
        View sheet = main.find(InviterBottomDialogFragment.class).requireView();
        View share = sheet.findViewById(R.id.share_btn);
        assertTrue(share.isEnabled());
        main.click(share);

        Intent chooser = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
    }
}
