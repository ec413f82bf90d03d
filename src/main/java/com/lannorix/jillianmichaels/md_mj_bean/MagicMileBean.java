/*
 * An actionable card tagged MAGIC_MILE at construction that adds only a raceType string, stored as
 * given and null until set.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class MagicMileBean extends ActionableCellInfoBean {

    private String raceType;

    public MagicMileBean() {
        setCellType(CardInfoBean.CellType.MAGIC_MILE);
    }

    public String getRaceType() {
        return this.raceType;
    }

    public void setRaceType(String raceType) {
        this.raceType = raceType;
    }
}
