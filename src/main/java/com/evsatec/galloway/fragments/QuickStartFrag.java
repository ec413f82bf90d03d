/*
 * Info screen that gives its parent template fragment three cards (pace, run/walk ratio, mode) and
 * a fixed routine id to start, and stays pinned at position 0.
 */
package com.evsatec.galloway.fragments;

import java.util.ArrayList;

public class QuickStartFrag extends GW_FreeRunParentTemplateInfoFragment {

    public static QuickStartFrag getInstance() {
        return new QuickStartFrag();
    }

    @Override
    protected void addFragsForCategory() {
        // Builds the list only once; later calls keep the existing list.
        if (fragList == null) {
            fragList = new ArrayList<>();
            fragList.add(new PaceCardFrag());
            fragList.add(new RunWalkRatioCardFrag());
            fragList.add(new GW_ModeCardFrag());
        }
    }

    @Override
    protected int getRoutineId() {
        //when clicked start this routine
        return 2275;
    }


    @Override
    public void setPosition(int position) {
        //this is just the info screen!
        super.setPosition(0);
    }
}
