/*
 * A plain holder for one recipe: name, preparation text, calories, serving count, image reference,
 * meal-type id and string timestamps. Unlike the other beans here, the timestamp fields are named
 * created and updated rather than createdAt and updatedAt, so any mapping code keyed on names must
 * use these.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class RecipeBean {
    private int calories;
    private String created;
    private int id;
    private String imageRef;
    private int mealTypeId;
    private String name;
    private String preparation;
    /**
     * Any int is accepted, including 0 or a negative number, so code that divides by serves must
     * guard against 0 itself.
     */
    private int serves;
    private String updated;

    public int getCalories() {
        return this.calories;
    }

    public String getCreated() {
        return this.created;
    }

    public int getId() {
        return this.id;
    }

    public String getImageRef() {
        return this.imageRef;
    }

    public int getMealTypeId() {
        return this.mealTypeId;
    }

    public String getName() {
        return this.name;
    }

    public String getPreparation() {
        return this.preparation;
    }

    public int getServes() {
        return this.serves;
    }

    public String getUpdated() {
        return this.updated;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageRef(String imageRef) {
        this.imageRef = imageRef;
    }

    public void setMealTypeId(int mealTypeId) {
        this.mealTypeId = mealTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreparation(String preparation) {
        this.preparation = preparation;
    }

    public void setServes(int serves) {
        this.serves = serves;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
