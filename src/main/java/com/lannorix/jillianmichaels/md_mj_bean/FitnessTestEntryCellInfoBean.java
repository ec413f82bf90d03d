/*
 * Actionable card typed FITNESS_TEST_ENTRY_TASK_CARD at construction; its image override returns
 * the same drawable as its parent.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import com.evsatec.galloway.R;

public class FitnessTestEntryCellInfoBean extends ActionableCellInfoBean {


    public FitnessTestEntryCellInfoBean() {
        setCellType(CellType.FITNESS_TEST_ENTRY_TASK_CARD);
    }

    @Override
    public int getImageToDisplayOnCard() {
        return R.drawable.ic_line_weight;
    }
}
