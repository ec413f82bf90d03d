/*
 * Extends the card base with a settable areMultiCards flag that subclasses can read, defaulting to
 * false.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

public abstract class MultiCardBaseFragment extends MyDayCardBaseFragment {
    protected boolean areMultiCards = false;

    public void setMultiCards(boolean isMultiCards){
        this.areMultiCards = isMultiCards;
    }
}
