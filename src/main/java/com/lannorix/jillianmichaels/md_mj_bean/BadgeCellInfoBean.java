/*
 * Badge card model: an actionable card whose constructor fixes the cell type to BADGE. Beyond that
 * it only carries badge text, an image reference and two integer counts, each through a plain
 * getter and setter with no checks.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class BadgeCellInfoBean extends ActionableCellInfoBean {
    private String description;
    private String imgRef;
    private String name;
    private int possible;
    private int rank;
    private String routineName;
    private String shortName;

    /**
     * The cell type is set at construction, so getCellType returns BADGE with no further call;
     * setCellType is protected, so only subclasses and classes in this package can change it
     * later.
     */
    public BadgeCellInfoBean() {
        setCellType(CellType.BADGE);
    }

    public String getDescription() {
        return description;
    }

    public String getImgRef() {
        return imgRef;
    }

    public String getName() {
        return name;
    }

    public int getPossible() {
        return possible;
    }

    public int getRank() {
        return rank;
    }

    public String getRoutineName() {
        return routineName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgRef(String imgRef) {
        this.imgRef = imgRef;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPossible(int possible) {
        this.possible = possible;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRoutineName(String routineName) {
        this.routineName = routineName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
