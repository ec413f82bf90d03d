/*
 * A TIP card holding one tip's text (title, short and long descriptions), ids for the tip, the
 * trainer and a data-entry task, an offset, a minimum version and a debug string. All values are
 * stored as given with no checks, so any filtering of tips by version or offset is left to
 * callers.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class TipBean extends ActionableCellInfoBean {

    private String createdAt;
    /**
     * Spelled with a capital ID, unlike dataEntryTaskId on InviteOfferCardInfoBean, so mappers
     * that work from accessor names treat the two as different properties.
     */
    private String dataEntryTaskID;
    private String debug;
    private int id;
    private String longDes;
    /**
     * An int stored without range checks, so a negative or 0 value passes through unchanged.
     */
    private int minSecOffset;
    /**
     * An int here, while InviteOfferCardInfoBean keeps minAndroidVersion as a String, so the two
     * cards' version limits need different comparison code.
     */
    private int minimumAndroidVersion;
    private String shortDes;
    private String title;
    private int trainerID;
    private String updatedAt;

    public TipBean() {
        setCellType(CardInfoBean.CellType.TIP);
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDataEntryTaskID() {
        return this.dataEntryTaskID;
    }

    public String getDebug() {
        return this.debug;
    }

    public int getId() {
        return this.id;
    }

    public String getLongDes() {
        return this.longDes;
    }

    public int getMinSecOffset() {
        return this.minSecOffset;
    }

    public int getMinimumAndroidVersion() {
        return this.minimumAndroidVersion;
    }

    public String getShortDes() {
        return this.shortDes;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTrainerID() {
        return this.trainerID;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataEntryTaskID(String dataEntryTaskID) {
        this.dataEntryTaskID = dataEntryTaskID;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLongDes(String longDes) {
        this.longDes = longDes;
    }

    public void setMinSecOffset(int minSecOffset) {
        this.minSecOffset = minSecOffset;
    }

    public void setMinimumAndroidVersion(int minimumAndroidVersion) {
        this.minimumAndroidVersion = minimumAndroidVersion;
    }

    public void setShortDes(String shortDes) {
        this.shortDes = shortDes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainerID(int trainerID) {
        this.trainerID = trainerID;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
