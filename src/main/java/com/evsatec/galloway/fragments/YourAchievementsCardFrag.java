package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.BadgesCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.google.android.material.card.MaterialCardView;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.YourAchievementsAdapter;

import java.util.List;

public class YourAchievementsCardFrag extends BadgesCardViewFragment {

    //**********************************
    //MARK:- Static Methods
    //**********************************

    /**
     * This is the public factory method of this class, since this class is subclass of Fragment
     * therefore all its initializing belongs here.
     *
     * @param badgesJSONArray: it is just a (raw)String representation of JSONArray received in JSON response during parsing
     */
    public static YourAchievementsCardFrag getInstance(String badgesJSONArray)
    {

        // The data travels in the arguments bundle, and fragment arguments are kept when the
        // framework recreates the fragment through the no-arg constructor.
        YourAchievementsCardFrag frag = new YourAchievementsCardFrag();

        Bundle args = new Bundle();
        args.putString("extra_badges_json_array_string", badgesJSONArray);

        frag.setArguments(args);


        return frag;
    }



    @Override
    protected YourAchievementsAdapter getAdapter(List<BadgeCellInfoBean> cellInfoBeanList)
    {

        return new YourAchievementsAdapter(sActivity, cellInfoBeanList);

    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_your_achievements;
    }

    @Override
    protected void showEmptyBadgesUI(View parent)
    {

        // The superclass handles its empty state first, and this class then also shows its own
        // empty card.
        super.showEmptyBadgesUI(parent);


        // The layout must contain a MaterialCardView with this ID, or the cast fails or the call
        // throws on null.
        MaterialCardView emptyAchievementsCard = (MaterialCardView)parent.findViewById(R.id.empty_achievements);
        emptyAchievementsCard.setVisibility(View.VISIBLE);
    }

}
