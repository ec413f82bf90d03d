/*
 * Task card for a workout schedule entry, which marks itself with its cell type when built and
 * always shows the clock drawable.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import com.evsatec.galloway.R;

public class WorkoutScheduleEntryCellInfoBean extends ActionableCellInfoBean {
    public WorkoutScheduleEntryCellInfoBean() {
        setCellType(CellType.WORKOUT_SCHEDULE_TASK_CARD);
    }

    @Override
    public int getImageToDisplayOnCard() {
        return R.drawable.ic_clock;
    }
}
