/*
 * Holds one logged meal entry: calories, consumed and created times, a description, numeric
 * meal-type and recipe ids, and app-source fields such as bundle identifier, name and URL scheme.
 * It is a flat mutable holder with no validation, so an id of 0 or a null string looks the same as
 * an unset value.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class MealEntryRecordBean {
    private String appBundleIdentifier;
    private String appName;
    private int calories;
    private String consumedAt;
    private String createdAt;
    /**
     * A flag rather than a removal: a record marked deleted still carries all its data, so callers
     * must filter on isDeleted() themselves.
     */
    private boolean deleted;
    private String description;
    /**
     * A long, unlike the int meal-type and recipe ids beside it.
     */
    private long id;
    private String imageRef;
    /**
     * A second meal-type id stored alongside mealTypeId; the two are set independently, and
     * nothing here requires them to match.
     */
    private int linkedMealTypeId;
    private int mealTypeId;
    private int recipeId;
    private String urlScheme;

    private String uuid;

    public String getAppBundleIdentifier() {
        return this.appBundleIdentifier;
    }

    public String getAppName() {
        return this.appName;
    }

    public int getCalories() {
        return this.calories;
    }

    public String getConsumedAt() {
        return this.consumedAt;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDescription() {
        return this.description;
    }

    public long getId() {
        return this.id;
    }

    public String getImageRef() {
        return this.imageRef;
    }

    public int getLinkedMealTypeId() {
        return this.linkedMealTypeId;
    }

    public int getMealTypeId() {
        return this.mealTypeId;
    }

    public int getRecipeId() {
        return this.recipeId;
    }

    /**
     * The accessor pair is named UUID in capitals while the field is uuid. JavaBeans introspection
     * keeps a name that starts with two capitals unchanged, so tools built on it see a property
     * called UUID.
     */
    public String getUUID() {
        return this.uuid;
    }

    public String getUrlScheme() {
        return this.urlScheme;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setAppBundleIdentifier(String appBundleIdentifier) {
        this.appBundleIdentifier = appBundleIdentifier;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setConsumedAt(String consumedAt) {
        this.consumedAt = consumedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageRef(String imageRef) {
        this.imageRef = imageRef;
    }

    public void setLinkedMealTypeId(int linkedMealTypeId) {
        this.linkedMealTypeId = linkedMealTypeId;
    }

    public void setMealTypeId(int mealTypeId) {
        this.mealTypeId = mealTypeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }
}
