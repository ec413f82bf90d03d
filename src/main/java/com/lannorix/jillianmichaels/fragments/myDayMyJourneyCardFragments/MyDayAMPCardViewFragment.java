/*
 * Shows a card with one button that starts AMP_OnBoardingActivity. getInstance stores the card
 * data, onCreateView inflates the layout, and init, which needs the inflated view, wires the
 * button. markTick is left empty, so this card never shows a completion mark.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.AMP_OnBoardingActivity;
import com.evsatec.galloway.R;

public class MyDayAMPCardViewFragment extends MyDayCardBaseFragment {

    Button AMPClickButton;

    public static MyDayAMPCardViewFragment getInstance(CardInfoBean cardInfoBean){
        MyDayAMPCardViewFragment frag = new MyDayAMPCardViewFragment();
        frag.setCardInfo(cardInfoBean);
        return frag;
    }

    @Override
    protected void init(@Nullable Bundle b) {
        AMPClickButton=getView().findViewById(R.id.amp_start_button);
        // The intent names AMP_OnBoardingActivity explicitly, and it also carries the SYNC action
        // string and a null data URI.
        AMPClickButton.setOnClickListener(view-> startActivity(new Intent("android.intent.action.SYNC",null,getActivity(),AMP_OnBoardingActivity.class)));
    }

    @Override
    protected void markTick() { }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_day_amp_cardview,container,false);
    }


}
