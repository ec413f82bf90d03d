/*
 * Shows a dismissible alert for the first data-entry card in a list. The list constructor sorts
 * the given cards by ascending position and passes the first one to setCardInfo. init then wires
 * the inherited onDataTaskClickListener to the card area and puts the lowercased data task name
 * into the alert title. The close button removes this fragment through its parent fragment
 * manager. onCreateView inflates the alert's own layout, which must contain every id that init
 * looks up.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyDayDataTaskAlertFragment extends DataEntryCardViewFragment {

    private List<CardInfoBean> dataEntryCards;

    public MyDayDataTaskAlertFragment() {
        // Sets no card info, so init leaves the title as the layout has it.
        this.dataEntryCards = new ArrayList<>();
    }

    public MyDayDataTaskAlertFragment(List<CardInfoBean> dataEntryCards) {
        this.dataEntryCards = dataEntryCards;
        // Sorting changes the order of the caller's list as well.
        setCardInfo(getLatestCardInfo());
    }

    private CardInfoBean getLatestCardInfo(){
        Collections.sort(dataEntryCards, new Comparator<CardInfoBean>() {
            @Override
            public int compare(CardInfoBean cardInfoBean, CardInfoBean otherCardInfoBean) {
                // For example, positions 3 and 1 give 2, a positive result, so the card at
                // position 1 sorts first.
                return (int) (cardInfoBean.getPositionInTheList() - otherCardInfoBean.getPositionInTheList());
            }
        });
        // An empty list yields null card info.
        return dataEntryCards.size()>=1 ? dataEntryCards.get(0) : null;
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceStateBundle) {
        RelativeLayout layout = getView().findViewById(R.id.data_entry_card);
        ImageView closeButton = getView().findViewById(R.id.my_day_alert_view_close_btn);
        TextView alertTitle = getView().findViewById(R.id.my_day_alert_title_text);
        layout.setOnClickListener(onDataTaskClickListener);
        if(cardInfoBean != null && cardInfoBean instanceof ActionableCellInfoBean){
            actionableCellInfoBean = (ActionableCellInfoBean) cardInfoBean;
            // The lowercased task name is the format argument of the my_day_alert_title string.
            alertTitle.setText(getString(R.string.my_day_alert_title, actionableCellInfoBean.getDataTaskBean().getName().toLowerCase()));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getParentFragmentManager();
                if(fragmentManager != null){
                    // commitAllowingStateLoss lets the removal run after the host has saved its
                    // state, where commit would throw.
                    fragmentManager.beginTransaction().remove(MyDayDataTaskAlertFragment.this).commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_day_data_task_alert_view,container,false);
    }
}
