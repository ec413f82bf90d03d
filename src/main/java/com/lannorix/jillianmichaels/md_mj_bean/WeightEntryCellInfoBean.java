/*
 * A WEIGHT_ENTRY_TASK_CARD card that supplies a fixed drawable resource id for its image; the
 * fully qualified R is the same class as the imported one.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import com.evsatec.galloway.R;

public class WeightEntryCellInfoBean extends ActionableCellInfoBean {

    public WeightEntryCellInfoBean() {
        setCellType(CardInfoBean.CellType.WEIGHT_ENTRY_TASK_CARD);
    }

    public int getImageToDisplayOnCard() {
        return com.evsatec.galloway.R.drawable.ic_line_weight;
    }
}
