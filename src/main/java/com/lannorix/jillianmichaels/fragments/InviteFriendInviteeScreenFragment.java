/*
 * Shows the invitee side of a referral during onboarding. It fills in the referring user's name,
 * reports a referee-reward event, and picks which controls to show from stored preferences. Both
 * buttons share one listener that refreshes the FCM token into preferences and, inside
 * OnboardingActivity, moves on to the next screen. When onboarding is already complete and the
 * user is neither a guest nor subscribed, it also asks the activity to redeem the offer.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseCore;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

public class InviteFriendInviteeScreenFragment extends Fragment {

    private Button getStartedBtn;
    private TextView inviteeText;
    private Button   continueBtn;
    private TextView rewardDesc;

    private RelativeLayout waitingMsgContainer;

    /**
     * One handler serves both buttons. The token fetch always runs before the screen advances, and
     * outside OnboardingActivity a click only fetches the token.
     */
    final private View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        if (id == R.id.get_started_btn || id == R.id.continue_btn) {
            FirebaseCore.forceFetchFcmTokenToUserPreferences();
            if (getActivity() instanceof OnboardingActivity) {
                ((OnboardingActivity) getActivity()).showNextScreen();
            }
        }
    };

    public InviteFriendInviteeScreenFragment() {
        //Required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_friend_invitee_screen, container
                , false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views must be bound before initData runs, because it reads all of these fields.
        getStartedBtn = view.findViewById(R.id.get_started_btn);
        inviteeText = view.findViewById(R.id.invitee_desc);
        continueBtn = view.findViewById(R.id.continue_btn);
        rewardDesc = view.findViewById(R.id.reward_desc);
        waitingMsgContainer = view.findViewById(R.id.waiting_msg_container);

        getStartedBtn.setOnClickListener(onClickListener);
        continueBtn.setOnClickListener(onClickListener);
        // This fires on every view creation, so a recreated view reports the event again.
        SegmentAnalyticsTrack.ReferralAndPromo.refereeRewardActivated();
        initData();
    }

    private void initData() {
        inviteeText.setText(getResources().getString(R.string.has_invited_you_text
                , UserPreferences.getReferringUserName()));
        // If onboarding is incomplete, only the name text is set and the layout's default
        // visibilities stay as they are. Otherwise Get Started is hidden, guests see Continue and
        // other users see the waiting message.
        if (UserPreferences.isUserOnboardingComplete()) {
            getStartedBtn.setVisibility(View.GONE);
            if(UserPreferences.isGuestUser()) {
                continueBtn.setVisibility(View.VISIBLE);
            } else {
                waitingMsgContainer.setVisibility(View.VISIBLE);
            }
            rewardDesc.setText(getResources().getString(R.string.free_week));
            if (getActivity() instanceof OnboardingActivity) {
                // The redeem call needs an OnboardingActivity host and a non-guest user without a
                // valid subscription.
                if (!SubscriptionManagerService.hasValidSubscription()
                        && !UserPreferences.isGuestUser()) {
                    ((OnboardingActivity) getActivity()).hitRedeemOfferApi();
                }
            }
        }
    }
}
