/*
 * Holds the shared life cycle and interaction counting for My Day cards. onActivityCreated takes
 * the interaction bean from the card info, then calls the subclass's init, then calls markTick if
 * the card counts as completed. The counters change that bean in place, stamp the time and set the
 * dirty flag. getInteractionBeanToUpload hands the bean out only while the flag is set, and
 * undirty clears it.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InteractionBean;
import com.lannorix.jillianmichaels.utills.UtillFunctions;

import java.util.Calendar;

public abstract class MyDayCardBaseFragment extends CardBaseFragment {
    private InteractionBean interactionBean;
    private boolean isDirty;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Card info that is not an ActionableCellInfoBean leaves interactionBean null. Both
        // counters then do nothing and isCompleted returns false.
        if(cardInfoBean != null && cardInfoBean instanceof ActionableCellInfoBean) {
            interactionBean = ((ActionableCellInfoBean) cardInfoBean).getInteractionBean();
        }
        // init runs first, so an open recorded during init already counts toward completion.
        init(savedInstanceState);
        if(isCompleted()){
            markTick();
        }
    }

    protected boolean isCompleted(){
        // Only opens count here: 5 views and 0 opens is not completed.
        return interactionBean != null && interactionBean.getNumOpens() >0;
    }

    protected abstract void markTick();

    protected void incrementNoOfOpens(){
        if(interactionBean != null){
            isDirty = true;
            int opensCount = interactionBean.getNumOpens();
            opensCount = opensCount + 1;
            interactionBean.setNumOpens(opensCount);
            interactionBean.setLastOpened(UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(Calendar.getInstance()));
        }

    }

    protected void incrementNoOfViews(){
        if(interactionBean != null){
            isDirty = true;
            int viewCount = interactionBean.getNumViews();
            viewCount = viewCount + 1;
            interactionBean.setNumViews(viewCount);
            interactionBean.setLastPresented(UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(Calendar.getInstance()));
        }

    }

    /**
     * Returns null while clean, so only changes made since the last undirty are handed out.
     */
    public InteractionBean getInteractionBeanToUpload(){
        if(isDirty) {
            return interactionBean;
        }
        return null;
    }

    public void undirty(){
        isDirty = false;
    }

    protected abstract void init(@Nullable Bundle savedInstanceStateBundle);

}
