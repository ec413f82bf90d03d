/*
 * Shows the annual-upgrade promo card. init logs that the card was presented and makes the card
 * tappable only when the card info is an NYNY2019UpsellBean. A tap logs the tap and asks the
 * hosting activity to upgrade the subscription to annual. When the activity calls back, the
 * upgrade is logged and an enclosing MyDayMyJourneyParentFragment reloads its data. Neither
 * markTick nor the interaction counters are used.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.fragments.MyDayMyJourneyParentFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.NYNY2019UpsellBean;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

public class NyNyUpsellCardViewFragment extends MyDayCardBaseFragment {
    private CardView nynyPromoCardView;

    public NyNyUpsellCardViewFragment() { }

    public static NyNyUpsellCardViewFragment getInstance(CardInfoBean cardInfoBean){
        NyNyUpsellCardViewFragment instance = new NyNyUpsellCardViewFragment();
        instance.setCardInfo(cardInfoBean);
        return instance;
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceStateBundle) {
        View rootView = getView();
        // Logged on every init, so a recreated fragment logs the presentation again.
        SegmentAnalyticsTrack.Ecommerce.nynyCardPresented();
        nynyPromoCardView = rootView.findViewById(R.id.nyny_promo_card);
        // Any other card info leaves the card without a click listener.
        if(cardInfoBean != null && cardInfoBean instanceof NYNY2019UpsellBean){
           NYNY2019UpsellBean nynyCardBean = (NYNY2019UpsellBean) cardInfoBean;

            nynyPromoCardView.setOnClickListener(nynyPromoCardClickListener);
        }
    }

    @Override
    protected void markTick() {

    }

    /**
     * sActivity is read at tap time. With no activity, a tap does nothing, not even the analytics
     * event.
     */
    private View.OnClickListener nynyPromoCardClickListener = (view) -> {
        if(sActivity != null) {
            SegmentAnalyticsTrack.Ecommerce.nynyCardTapped();
            // The SKU and result arguments are not read. Each callback logs a success and triggers
            // the refresh.
            sActivity.upgradeSubToAnnual((SkuDetails skuDetails, String result) -> {
                SegmentAnalyticsTrack.Ecommerce.nynyUpgradeSuccessful();
                Fragment parentFragment = getParentFragment();
                // The refresh is skipped unless the parent is a MyDayMyJourneyParentFragment.
                if(parentFragment != null && parentFragment instanceof MyDayMyJourneyParentFragment){
                    MyDayMyJourneyParentFragment myDayMyJourneyParentFragment = (MyDayMyJourneyParentFragment) parentFragment;
                    myDayMyJourneyParentFragment.refreshData();
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nyny_upsell_card_view, container,false);
    }
}
