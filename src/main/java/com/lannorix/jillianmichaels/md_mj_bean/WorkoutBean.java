/*
 * A WORKOUT card carrying one WorkoutRecordBean reference, stored as passed and null until set.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class WorkoutBean extends ActionableCellInfoBean {
    private WorkoutRecordBean recordBean;

    public WorkoutBean() {
        setCellType(CellType.WORKOUT);
    }

    public WorkoutRecordBean getRecordBean() {
        return recordBean;
    }

    public void setRecordBean(WorkoutRecordBean recordBean) {
        this.recordBean = recordBean;
    }
}
