/*
 * A free-run template fragment fixed to routine id 2271 and to position 0. getInstance loads that
 * routine from the database and sets it only when it is found. addFragsForCategory builds the card
 * list once, in this order: template pace info, summary, pace, run-walk ratio and mode.
 */
package com.evsatec.galloway.fragments;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.Routine;

import java.util.ArrayList;

public class MagicMilesFragment extends GW_FreeRunParentTemplateInfoFragment {

    public static MagicMilesFragment getInstance() {
        MagicMilesFragment fragment = new MagicMilesFragment();

        // getRoutineId is called before the fragment is attached, which works because it returns a
        // constant.
        Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, fragment.getRoutineId());
        if (routine != null) {
            fragment.setRoutine(routine);
        }

        return fragment;
    }

    @Override
    protected int getRoutineId() {
        return 2271;
    }

    @Override
    public void setPosition(int position) {
        // Any requested position is replaced by 0.
        super.setPosition(0);
    }

    @Override
    protected void addFragsForCategory() {
        // The list is built only while it is null, so repeat calls keep the existing cards.
        if (fragList == null) {
            fragList = new ArrayList<>();
            fragList.add(TemplatePaceInfoCardFrag.newInstance(getWorkoutTemplate()));
            fragList.add(new SummaryCardViewFrag(getWorkoutTemplate().desc));
            fragList.add(new PaceCardFrag());
            fragList.add(new RunWalkRatioCardFrag());
            fragList.add(new GW_ModeCardFrag());
        }
    }
}
