/*
 * Holds a user's meal-planning preferences and serialises the selected ones to JSON. Scalar
 * settings sit in plain fields with getters and setters: shopping day, people, servings,
 * per-weekday ints, four meal toggles and the selected plan ids. The available calorie and meal
 * plans are kept in arrays that the append methods grow one element at a time, or that their
 * setters replace whole. toJSONObject nests the scalar settings under a preferences key and writes
 * no plan arrays.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMealSettingsBean {
    private int shoppingDay;
    private int numPeople;
    /**
     * Written to JSON under num_meal_repeats, not under a servings key.
     */
    private int numServings; // Daily meal repeats
    private int selectedMealPlanId;
    private int selectedCaloriePlanId;

    /**
     * Per-weekday values are opaque ints copied into the JSON unchanged; nothing here interprets
     * them.
     */
    private int mondaySettings;
    private int tuesdaySettings;
    private int wednesdaySettings;
    private int thursdaySettings;
    private int fridaySettings;
    private int saturdaySettings;
    private int sundaySettings;

    private boolean breakfastEnabled;
    private boolean dinnerEnabled;
    private boolean lunchEnabled;
    private boolean snackEnabled;

    /**
     * Both arrays are null until a plan is appended or set. The getters return the stored array
     * itself, so callers can see and change its elements.
     */
    private CaloriePlan[] caloriePlans;
    private MealPlan[] mealPlans;

    public DynamicMealSettingsBean() {

    }

    /**
     * Copies the existing plans into an array one slot longer and puts the new plan last, so n
     * appends copy O(n squared) elements in total. A null array counts as empty, so the first call
     * yields length 1. Duplicate names or ids are not checked.
     */
    public void appendCaloriePlan(String name, int id) {
        int length = caloriePlans != null ? caloriePlans.length : 0;
        CaloriePlan[] newPlans = new CaloriePlan[length + 1];

        for(int i = 0; i < length; i++) {
            newPlans[i] = caloriePlans[i];
        }

        // Example: with two plans stored, length is 2, the new array has 3 slots and the new plan
        // goes at index 2.
        newPlans[length] = new CaloriePlan(name, id);

        caloriePlans = newPlans;
    }

    /**
     * Same growth scheme as appendCaloriePlan, applied to the meal plans.
     */
    public void appendMealPlan(String name, int id) {
        int length = mealPlans != null ? mealPlans.length : 0;
        MealPlan[] newPlans = new MealPlan[length + 1];

        for(int i = 0; i < length; i++) {
            newPlans[i] = mealPlans[i];
        }

        newPlans[length] = new MealPlan(name, id);

        mealPlans = newPlans;
    }

    public CaloriePlan[] getCaloriePlans() {
        return caloriePlans;
    }

    public int getFridaySettings() {
        return fridaySettings;
    }

    public MealPlan[] getMealPlans() {
        return mealPlans;
    }

    public int getMondaySettings() {
        return mondaySettings;
    }

    public int getNumPeople() {
        return numPeople;
    }

    public int getNumServings() {
        return numServings;
    }

    public int getSaturdaySettings() {
        return saturdaySettings;
    }

    public int getSelectedCaloriePlanId() {
        return selectedCaloriePlanId;
    }

    public int getSelectedMealPlanId() {
        return selectedMealPlanId;
    }

    public int getShoppingDay() {
        return shoppingDay;
    }

    public int getSundaySettings() {
        return sundaySettings;
    }

    public int getThursdaySettings() {
        return thursdaySettings;
    }

    public int getTuesdaySettings() {
        return tuesdaySettings;
    }

    public int getWednesdaySettings() {
        return wednesdaySettings;
    }

    public boolean isBreakfastEnabled() {
        return breakfastEnabled;
    }

    public boolean isDinnerEnabled() {
        return dinnerEnabled;
    }

    public boolean isLunchEnabled() {
        return lunchEnabled;
    }

    public boolean isSnackEnabled() {
        return snackEnabled;
    }

    public void setBreakfastEnabled(boolean breakfastEnabled) {
        this.breakfastEnabled = breakfastEnabled;
    }

    /**
     * Replaces the array reference outright; a later append copies from it into a new array and
     * leaves the passed array unchanged.
     */
    public void setCaloriePlans(CaloriePlan[] caloriePlans) {
        this.caloriePlans = caloriePlans;
    }

    public void setDinnerEnabled(boolean dinnerEnabled) {
        this.dinnerEnabled = dinnerEnabled;
    }

    public void setFridaySettings(int fridaySettings) {
        this.fridaySettings = fridaySettings;
    }

    public void setLunchEnabled(boolean lunchEnabled) {
        this.lunchEnabled = lunchEnabled;
    }

    public void setMealPlans(MealPlan[] mealPlans) {
        this.mealPlans = mealPlans;
    }

    public void setMondaySettings(int mondaySettings) {
        this.mondaySettings = mondaySettings;
    }

    public void setNumPeople(int numPeople) {
        this.numPeople = numPeople;
    }

    public void setNumServings(int numServings) {
        this.numServings = numServings;
    }

    public void setSaturdaySettings(int saturdaySettings) {
        this.saturdaySettings = saturdaySettings;
    }

    public void setSelectedCaloriePlanId(int selectedCaloriePlanId) {
        this.selectedCaloriePlanId = selectedCaloriePlanId;
    }

    public void setSelectedMealPlanId(int selectedMealPlanId) {
        this.selectedMealPlanId = selectedMealPlanId;
    }

    public void setShoppingDay(int shoppingDay) {
        this.shoppingDay = shoppingDay;
    }

    public void setSnackEnabled(boolean snackEnabled) {
        this.snackEnabled = snackEnabled;
    }

    public void setSundaySettings(int sundaySettings) {
        this.sundaySettings = sundaySettings;
    }

    public void setThursdaySettings(int thursdaySettings) {
        this.thursdaySettings = thursdaySettings;
    }

    public void setTuesdaySettings(int tuesdaySettings) {
        this.tuesdaySettings = tuesdaySettings;
    }

    public void setWednesdaySettings(int wednesdaySettings) {
        this.wednesdaySettings = wednesdaySettings;
    }

    public static enum Settings {
    }

    /**
     * Builds a new object on each call: data holds the one key preferences, whose object gets
     * sixteen settings. Plan names and arrays are not included, only the selected ids.
     */
    public JSONObject toJSONObject() {
        JSONObject data = new JSONObject();
        JSONObject preferences = new JSONObject();

        try {
            // putOpt skips null values, but each value here is a primitive boxed to a non-null
            // object, so each of the sixteen keys is written.
            preferences.putOpt("meal_plan_id", selectedMealPlanId);
            preferences.putOpt("num_people", numPeople);
            preferences.putOpt("num_meal_repeats", numServings);
            preferences.putOpt("monday_settings", mondaySettings);
            preferences.putOpt("tuesday_settings", tuesdaySettings);
            preferences.putOpt("wednesday_settings", wednesdaySettings);
            preferences.putOpt("thursday_settings", thursdaySettings);
            preferences.putOpt("friday_settings", fridaySettings);
            preferences.putOpt("saturday_settings", saturdaySettings);
            preferences.putOpt("sunday_settings", sundaySettings);
            preferences.putOpt("breakfast_enabled", breakfastEnabled);
            preferences.putOpt("lunch_enabled", lunchEnabled);
            preferences.putOpt("snack_enabled", snackEnabled);
            preferences.putOpt("dinner_enabled", dinnerEnabled);
            preferences.putOpt("shopping_day_of_week", shoppingDay);
            // The key for the calorie plan id is plural, calorie_plans_id, unlike meal_plan_id
            // above; the JSON keys do not follow the field names.
            preferences.putOpt("calorie_plans_id", selectedCaloriePlanId);

            data.put("preferences", preferences);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its enclosing settings bean
     * and must be created through one; its fields are public and mutable.
     */
    public class CaloriePlan {
        public String name;
        public int id;

        public CaloriePlan(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Same shape as CaloriePlan: a public name and id, created with an enclosing bean.
     */
    public class MealPlan {
        public String name;
        public int id;

        public MealPlan(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }
}
