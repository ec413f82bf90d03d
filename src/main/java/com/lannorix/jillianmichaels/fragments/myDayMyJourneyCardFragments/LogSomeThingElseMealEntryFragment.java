/*
 * A meal card variant for logging "something else" that inflates its own layout. It only wires the
 * card's tap to the click listener inherited from MealEntryCardViewFragment.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;

public class LogSomeThingElseMealEntryFragment extends MealEntryCardViewFragment {

    /**
     * An empty public constructor is needed so Android can recreate the fragment; card info given
     * to the other constructor is not restored that way.
     */
    public LogSomeThingElseMealEntryFragment() {
    }
    public LogSomeThingElseMealEntryFragment(CardInfoBean cardInfoBean) {
        setCardInfo(cardInfoBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_log_something, container, false);
    }

    @Override
    protected void init(@Nullable Bundle state) {
        // Overrides init without calling super, so the parent meal card's own setup does not run
        // here.
        View root = getView();
        View cardView = root.findViewById(R.id.meal_card_view);
        cardView.setOnClickListener(onClickListener);
    }
}
