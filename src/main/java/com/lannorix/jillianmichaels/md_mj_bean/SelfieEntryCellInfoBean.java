/*
 * A SELFIE_ENTRY_TASK_CARD card whose only data is a fixed drawable resource id returned for
 * display.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import com.evsatec.galloway.R;

public class SelfieEntryCellInfoBean extends ActionableCellInfoBean {

    public SelfieEntryCellInfoBean() {
        setCellType(CardInfoBean.CellType.SELFIE_ENTRY_TASK_CARD);
    }

    public int getImageToDisplayOnCard() {
        return R.drawable.ic_camera_add_photo;
    }
}
