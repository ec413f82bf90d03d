/*
 * Card model that extends the base card with three optional attachments: a data entry, a data task
 * and an interaction. Each is held in a plain field with a getter and setter and stays null until
 * it is set.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import com.evsatec.galloway.R;

public class ActionableCellInfoBean extends CardInfoBean {

    private DataEntryBean dataEntryBean;
    private DataTaskBean dataTaskBean;
    private InteractionBean interactionBean;

    public DataEntryBean getDataEntryBean() {
        return dataEntryBean;
    }

    public DataTaskBean getDataTaskBean() {
        return dataTaskBean;
    }

    /**
     * Returns the same drawable resource for every instance; subclasses can override it to choose
     * their own image.
     */
    public int getImageToDisplayOnCard() {
        return R.drawable.ic_line_weight;
    }

    public InteractionBean getInteractionBean() {
        return interactionBean;
    }

    public void setDataEntryBean(DataEntryBean dataEntryBean) {
        this.dataEntryBean = dataEntryBean;
    }

    public void setDataTaskBean(DataTaskBean dataTaskBean) {
        this.dataTaskBean = dataTaskBean;
    }

    public void setInteractionBean(InteractionBean interactionBean) {
        this.interactionBean = interactionBean;
    }
}
