/*
 * Holds one user's interaction data for a tip as plain mutable fields, read and written only
 * through getters and setters, with no validation and no derived values. Timestamps stay as raw
 * strings and are never parsed here, so any format check or time comparison is left to the caller.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class InteractionBean {

    private String createdAt;
    private String expirationDate;

    private int id;

    private String lastOpened;
    private String lastPresented;
    /**
     * A String identifier kept apart from the int id; nothing here links one to the other or
     * converts between them.
     */
    private String myDayUserInteractionId;
    /**
     * Both counters start at 0 on a new instance and have no increment method or upper bound;
     * callers set the whole value, so the counting happens outside this class.
     */
    private int numOpens;
    private int numViews;
    /**
     * tipId and tipType are set independently, and nothing checks that they agree.
     */
    private int tipId;
    private String tipType;
    private String updatedAt;
    private int userId;

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    public int getId() {
        return this.id;
    }

    public String getLastOpened() {
        return this.lastOpened;
    }

    public String getLastPresented() {
        return this.lastPresented;
    }

    public String getMyDayUserInteractionId() {
        return this.myDayUserInteractionId;
    }

    public int getNumOpens() {
        return this.numOpens;
    }

    public int getNumViews() {
        return this.numViews;
    }

    public int getTipId() {
        return this.tipId;
    }

    public String getTipType() {
        return this.tipType;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastOpened(String lastOpened) {
        this.lastOpened = lastOpened;
    }

    public void setLastPresented(String lastPresented) {
        this.lastPresented = lastPresented;
    }

    public void setMyDayUserInteractionId(String myDayUserInteractionId) {
        this.myDayUserInteractionId = myDayUserInteractionId;
    }

    public void setNumOpens(int numOpens) {
        this.numOpens = numOpens;
    }

    public void setNumViews(int numViews) {
        this.numViews = numViews;
    }

    public void setTipId(int tipId) {
        this.tipId = tipId;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
