/*
 * Plain record for a data entry: its id, a user id, a task id, a record id and type, and several
 * date values kept as strings. Each getter and setter stores or returns the value unchanged with
 * no validation, so numeric fields read 0 and strings read null until set. The actionable card
 * holds one of these in its data entry field.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class DataEntryBean {
    /**
     * Date values stay strings; nothing in this class parses or compares them, so any format the
     * caller supplies is kept as given.
     */
    private String actionDate;
    private String createdAt;
    private int dataEnryTaskId;
    private String expirationDate;
    private long id;
    private String liveDate;
    private String recordId;
    private String recordType;
    private String updatedAt;
    private int userID;

    public String getActionDate() {
        return actionDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDataEnryTaskId() {
        return dataEnryTaskId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public long getId() {
        return id;
    }

    public String getLiveDate() {
        return liveDate;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUserID() {
        return userID;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataEnryTaskId(int dataEnryTaskId) {
        this.dataEnryTaskId = dataEnryTaskId;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
