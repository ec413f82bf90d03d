/*
 * A MEAL card that bundles references to a meal type, a recipe and a logged meal entry, along with
 * a name and banned and favorite flags. The setters store the passed objects by reference, so
 * later changes to a shared MealTypeBean, RecipeBean or MealEntryRecordBean also show through this
 * card. Any of the three may be null until set, so check before reading their fields.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class MealCellInfoBean extends ActionableCellInfoBean {
    private MealTypeBean mealTypeBean;
    private String name;
    private RecipeBean recipeBean;
    private MealEntryRecordBean recordBean;
    /**
     * Both flags default to false and are independent, so nothing stops a meal from being banned
     * and favorite at once.
     */
    private boolean banned;
    private boolean favorite;

    public MealCellInfoBean() {
        setCellType(CardInfoBean.CellType.MEAL);
    }

    public MealTypeBean getMealTypeBean() {
        return this.mealTypeBean;
    }

    public String getName() {
        return this.name;
    }

    public RecipeBean getRecipeBean() {
        return this.recipeBean;
    }

    public MealEntryRecordBean getRecordBean() {
        return this.recordBean;
    }

    public boolean isBanned() {
        return this.banned;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setMealTypeBean(MealTypeBean mealTypeBean) {
        this.mealTypeBean = mealTypeBean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecipeBean(RecipeBean recipeBean) {
        this.recipeBean = recipeBean;
    }

    public void setRecordBean(MealEntryRecordBean mealEntryRecordBean) {
        this.recordBean = mealEntryRecordBean;
    }
}
