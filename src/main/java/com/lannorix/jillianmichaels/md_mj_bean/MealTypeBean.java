/*
 * Describes one meal type: its name, an int offset, a percentage of daily calories kept as a long,
 * a linked meal-type id and string timestamps. Values are stored as given, so nothing keeps
 * pctDailyCals between 0 and 100 or makes the percentages of several types add up to a total.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class MealTypeBean {

    private String createdAt;
    private int id;
    /**
     * Stored independently of id; nothing checks that it names an existing type or that it differs
     * from id.
     */
    private int linkedMealTypeId;
    private String name;
    private int offset;
    private long pctDailyCals;
    private String updatedAt;

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getId() {
        return this.id;
    }

    public int getLinkedMealTypeId() {
        return this.linkedMealTypeId;
    }

    public String getName() {
        return this.name;
    }

    public int getOffset() {
        return this.offset;
    }

    public long getPctDailyCals() {
        return this.pctDailyCals;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkedMealTypeId(int linkedMealTypeId) {
        this.linkedMealTypeId = linkedMealTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPctDailyCals(long pctDailyCals) {
        this.pctDailyCals = pctDailyCals;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
