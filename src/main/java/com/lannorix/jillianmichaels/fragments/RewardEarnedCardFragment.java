/*
 * A day-feed card for an earned reward. The card bean comes from getInstance, or from JSON saved
 * in onSaveInstanceState and parsed again on recreation. In init, a reward card with zero recorded
 * views gets its view count incremented and triggers the earned-reward web service. The response
 * receiver parses a reward list and opens the detail bottom sheet for the first entry. Tapping the
 * card replaces the tab content with the full earned-reward list.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.RewardCardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.lannorix.jillianmichaels.parsers.RewardInfoListParser;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardEarnedCardFragment extends MyDayCardBaseFragment {

    /**
     * Bundle key for the card's raw JSON across recreation.
     */
    private static final String REWARD_CARDS_JSON = "reward_cards_json";

    public static RewardEarnedCardFragment getInstance(CardInfoBean cardInfoBean) {
        RewardEarnedCardFragment rewardEarnedCardFragment = new RewardEarnedCardFragment();
        rewardEarnedCardFragment.initFragBeans(cardInfoBean);
        return rewardEarnedCardFragment;
    }

    private void hitEarnRewardApi(RewardCardInfoBean rewardCardInfoBean) {
        if (rewardCardInfoBean != null) {
            // The request is sent through getIntentForService, and EarnRewardResponseReceiver
            // receives its result.
            Intent webServiceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_EARNED_REWARD, new EarnRewardResponseReceiver(), true, true);
            // The service receives the reward's coupon code under this extra.
            webServiceIntent.putExtra("coupon_code", rewardCardInfoBean.getCouponCode());
            requireActivity().startService(webServiceIntent);
        }
    }

    @Override
    protected void markTick() {

    }

    private void initFragBeans(CardInfoBean cardInfoBean) {
        setCardInfo(cardInfoBean);
    }

    /**
     * Reverses onSaveInstanceState. A missing key, invalid JSON or a null parse leaves
     * cardInfoBean null, and init then skips the reward check.
     */
    private void reInitFragBeans(Bundle passedBundle) {
        if (passedBundle != null) {
            String cardInfoJson = passedBundle.getString(REWARD_CARDS_JSON);
            if (!TextUtils.isEmpty(cardInfoJson)) {
                try {
                    JSONObject rawCardObject = new JSONObject(cardInfoJson);
                    CardInfoBean cardInfoBean = new MyDayJsonParser().parseACard(rawCardObject);
                    if (cardInfoBean != null) {
                        initFragBeans(cardInfoBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean shouldPopUpRewardDetailView(RewardCardInfoBean rewardCardInfoBean) {
        boolean status = false;

        // Only an unseen card pops up the reward. For example, numViews 0 gives true, and 1 or
        // more gives false.
        int numViews = rewardCardInfoBean.getInteractionBean().getNumViews();

        if (numViews == 0) {
            status = true;
        }

        return status;
    }

    private void showEarnedRewardDetailListViewFragment() {
        RewardEarnedListFragment rewardEarnedListFragment = new RewardEarnedListFragment();
        // Because of addToBackStack, pressing back returns to this card's screen.
        // commitAllowingStateLoss lets the commit go through after state is saved, but the
        // transaction may be lost on restore.
        sActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.tab_content_container,
                        rewardEarnedListFragment, rewardEarnedListFragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showRewardDetailView(RewardInfoBean rewardInfoBean) {

        DialogFragment rewardDetailDialogFragment = RewardDetailBottomDialogFragment.getInstance(rewardInfoBean);
        rewardDetailDialogFragment.show(requireActivity().getSupportFragmentManager(), rewardDetailDialogFragment.getClass().getSimpleName());
    }


    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        CardView rewardEarnedCardView = requireView().findViewById(R.id.earned_reward_card_root_layout);

        // cardInfoBean is only null after recreation, so the saved JSON is read only then.
        if (cardInfoBean == null) {
            reInitFragBeans(savedInstanceState);
        }

        if (cardInfoBean instanceof RewardCardInfoBean) {
            RewardCardInfoBean rewardCardInfoBean = (RewardCardInfoBean) cardInfoBean;

            if (shouldPopUpRewardDetailView(rewardCardInfoBean)) {
                // The view count is bumped before the request goes out, whatever the request's
                // outcome.
                incrementNoOfViews();

                hitEarnRewardApi(rewardCardInfoBean);
            }
        }

        // The listener is attached whatever the card type, so every card opens the list.
        rewardEarnedCardView.setOnClickListener(view -> {
            showEarnedRewardDetailListViewFragment();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_earned_card, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // reInitFragBeans reads this JSON back when the fragment is recreated.
        String rawCardInfo = cardInfoBean.getRawJson();
        if (!TextUtils.isEmpty(rawCardInfo)) {
            outState.putString(REWARD_CARDS_JSON, rawCardInfo);
        }
    }

    private class EarnRewardResponseReceiver implements CardBaseFragment.OnServerResponseReceiver {

        @Override
        public void onServerResponseReceived(int serviceInt, WebApiResponse webApiResponse) {
            String jsonResponseString = webApiResponse.getJsonResponseString();
            // Responses from other services are ignored. A null or empty list shows nothing, and
            // only the first reward is ever displayed.
            if (serviceInt == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_EARNED_REWARD.ordinal()) {
                RewardInfoListParser rewardInfoListParser = new RewardInfoListParser();
                List<RewardInfoBean> rewardInfoBeanList = rewardInfoListParser.parse(jsonResponseString);
                if (rewardInfoBeanList != null && rewardInfoBeanList.size() > 0) {
                    RewardInfoBean rewardInfoBean = rewardInfoBeanList.get(0);
                    showRewardDetailView(rewardInfoBean);
                }
            }
        }
    }
}
