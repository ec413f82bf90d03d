/*
 * Plain record describing a data task: an id, a name, a type from the nested enum, a repeat
 * interval in days, an expiry-hours value held as a string, and created and updated strings. The
 * enum pairs each of its four constants with a fixed name string, read through getDataEntryName.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class DataTaskBean {

    public enum DataEntryType {
        WORKOUT_SCHEDULE_ENTRY("WorkoutScheduleEntry"),
        SELFIE_ENTRY("SelfieEntry"),
        WEIGHT_ENTRY("WeightEntry"),
        FITNESS_TEST_ENTRY("FitnessTestEntry");

        private String dataEntryName;

        DataEntryType(String dataEntryName) {
            this.dataEntryName = dataEntryName;
        }

        public String getDataEntryName() {
            return dataEntryName;
        }

        /**
         * Returns the constant itself, so calling it on any constant yields that same constant.
         */
        public DataEntryType getDataEntryType() {

            return this;
        }
    }

    private String createdAt;
    private DataEntryType dataEntryType;
    /**
     * Held as a string, not a number; callers must convert it before doing any arithmetic.
     */
    private String expireHours;
    private int id;
    private String name;
    private int repeatIntervalDays;
    private String updatedAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public DataEntryType getDataEntryType() {
        return dataEntryType;
    }

    public String getExpireHours() {
        return expireHours;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRepeatIntervalDays() {
        return repeatIntervalDays;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataEntryType(DataEntryType dataEntryType) {
        this.dataEntryType = dataEntryType;
    }

    public void setExpireHours(String expireHours) {
        this.expireHours = expireHours;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatIntervalDays(int repeatIntervalDays) {
        this.repeatIntervalDays = repeatIntervalDays;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
