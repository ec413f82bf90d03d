/*
 * Placeholder card for the end of a routine. getInstance stores the card data through setCardInfo,
 * the view is an inflated placeholder layout, and init, markTick and the click handler all have
 * empty bodies.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;

public class RoutineEndCardViewFragment extends MultiCardBaseFragment {
    public static RoutineEndCardViewFragment getInstance(CardInfoBean cardInfoBean) {
        RoutineEndCardViewFragment routineEndCardViewFragment = new RoutineEndCardViewFragment();
        routineEndCardViewFragment.setCardInfo(cardInfoBean);
        return routineEndCardViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_placeholder, container, false);
        return rootView;
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void markTick() {

    }

    /**
     * The returned listener has an empty body, so invoking it does nothing.
     */
    protected View.OnClickListener getCardOnClickListener() {
        return  view -> {

        };
    }
}
