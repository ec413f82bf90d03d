/*
 * Progress card model: an actionable card typed CURRENT_PROGRESS at construction. It carries a
 * routine id and name, a progress value and top and bottom labels, plus a readiness check over
 * three of them.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import android.text.TextUtils;

public class CurrentProgressBean extends ActionableCellInfoBean {

    private String bottomLabel;
    private float progress;
    private int routineId;
    private String routineName;
    private String topLabel;

    public CurrentProgressBean() {
        setCellType(CellType.CURRENT_PROGRESS);
    }

    public String getBottomLabel() {
        return bottomLabel;
    }

    public float getProgress() {
        return progress;
    }

    public int getRoutineId() {
        return routineId;
    }

    public String getRoutineName() {
        return routineName;
    }

    public String getTopLabel() {
        return topLabel;
    }

    //Use this method when evaluating if the card does have the required data fields ready to show
    public boolean hasProgressData() {
        // All three conditions must hold: progress strictly above zero and both labels non-empty.
        // A progress of exactly 0 or a null label makes the card report no data; the routine id
        // and name are not checked.
        boolean hasProgress = (getProgress() > 0.0f) && !TextUtils.isEmpty(getBottomLabel()) && !TextUtils.isEmpty(getTopLabel());
        return hasProgress;
    }

    public void setBottomLabel(String bottomLabel) {
        this.bottomLabel = bottomLabel;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRoutineId(int routineId) {
        this.routineId = routineId;
    }

    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }

    public void setTopLabel(String topLabel) {
        this.topLabel = topLabel;
    }


}
