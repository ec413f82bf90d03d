/*
 * Builds a DynamicMealSettingsBean from a settings JSON string by walking every top-level key and
 * sending each one to the matching bean setter. parse creates the bean, parseJSONObject iterates
 * the keys, and parseItem matches each key by name ignoring case and silently ignores names it
 * does not know. A "preferences" object is fed back through parseJSONObject, so its nested keys
 * fill the same bean. A JSONException inside one key is printed and skips only that key, so the
 * other keys are still read.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.md_mj_bean.DynamicMealSettingsBean;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMealSettingsParser {

    /**
     * Both opt lookups run before the branches so each branch can tell whether the value is an
     * array or an object; each returns null when the value is absent or of the other type. Because
     * the try wraps the whole method, any getInt, getString or getBoolean failure ends the work
     * for this key only.
     */
    private void parseItem(DynamicMealSettingsBean settingsBean, String key, JSONObject jsonObject){
        try {
            JSONObject internalObject = jsonObject.optJSONObject(key);
            JSONArray  internalArray  = jsonObject.optJSONArray(key);

            // Array entries that are not objects are skipped. An object lacking "name" or an
            // integer "id" throws, which drops it and every later entry, while entries already
            // appended stay in the bean.
            if(key.equalsIgnoreCase("calorie_plans") && internalArray != null){
                for (int i = 0; i < internalArray.length(); i++) {
                    Object o = internalArray.get(i);
                    if(o instanceof JSONObject){
                        JSONObject actualObj = (JSONObject)o;
                        settingsBean.appendCaloriePlan(actualObj.getString("name"), actualObj.getInt("id"));
                    }
                }
            }else if(key.equalsIgnoreCase("meal_plans") && internalArray != null){
                for (int i = 0; i < internalArray.length(); i++) {
                    Object o = internalArray.get(i);
                    if(o instanceof JSONObject){
                        JSONObject actualObj = (JSONObject)o;
                        settingsBean.appendMealPlan(actualObj.getString("name"), actualObj.getInt("id"));
                    }
                }
            }else if(key.equalsIgnoreCase("current_calorie_plan")){
                // getInt also accepts a numeric string such as "3"; any other value throws and the
                // setter is not called.
                settingsBean.setSelectedCaloriePlanId(jsonObject.getInt("current_calorie_plan"));
            }else if(key.equalsIgnoreCase("current_plan")){
                settingsBean.setSelectedMealPlanId(jsonObject.getInt("current_plan"));
            }else if(key.equalsIgnoreCase("preferences") && internalObject != null){
                // It should be JSONObject all the time!
                parseJSONObject(internalObject, settingsBean);
            }else if(key.equalsIgnoreCase("num_people")){
                settingsBean.setNumPeople(jsonObject.getInt(key));
            }else if(key.equalsIgnoreCase("num_meal_repeats")){
                // The "num_meal_repeats" value is what the bean stores as its number of servings.
                settingsBean.setNumServings(jsonObject.getInt(key));
            }else if(key.equalsIgnoreCase("shopping_day_of_week")){
                settingsBean.setShoppingDay(jsonObject.getInt(key));
            }else if(key.equalsIgnoreCase("breakfast_enabled")){
                settingsBean.setBreakfastEnabled(jsonObject.getBoolean("breakfast_enabled"));
            }else if(key.equalsIgnoreCase("lunch_enabled")){
                settingsBean.setLunchEnabled(jsonObject.getBoolean("lunch_enabled"));
            }else if(key.equalsIgnoreCase("dinner_enabled")){
                settingsBean.setDinnerEnabled(jsonObject.getBoolean("dinner_enabled"));
            }else if(key.equalsIgnoreCase("snack_enabled")){
                settingsBean.setSnackEnabled(jsonObject.getBoolean("snack_enabled"));
            }else if(key.equalsIgnoreCase("monday_settings")){
                settingsBean.setMondaySettings(jsonObject.getInt("monday_settings"));
            }else if(key.equalsIgnoreCase("tuesday_settings")){
                settingsBean.setTuesdaySettings(jsonObject.getInt("tuesday_settings"));
            }else if(key.equalsIgnoreCase("wednesday_settings")){
                settingsBean.setWednesdaySettings(jsonObject.getInt("wednesday_settings"));
            }else if(key.equalsIgnoreCase("thursday_settings")){
                settingsBean.setThursdaySettings(jsonObject.getInt("thursday_settings"));
            }else if(key.equalsIgnoreCase("friday_settings")){
                settingsBean.setFridaySettings(jsonObject.getInt("friday_settings"));
            }else if(key.equalsIgnoreCase("saturday_settings")){
                settingsBean.setSaturdaySettings(jsonObject.getInt("saturday_settings"));
            }else if(key.equalsIgnoreCase("sunday_settings")){
                settingsBean.setSundaySettings(jsonObject.getInt("sunday_settings"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJSONObject(JSONObject rootJSONObject, DynamicMealSettingsBean settingsBean){
        // Keys are visited in whatever order JSONObject.keys() yields, so no setter may depend on
        // another key having been read first.
        Iterator<String> keys = rootJSONObject.keys();

        while(keys.hasNext()){
            String key = keys.next();
            parseItem(settingsBean, key, rootJSONObject);
        }

    }

    /**
     * This method should be called to get the respective bean from the JSON String.
     *
     * @param jsonString the settings JSON
     * @return DynamicMealSettingsBean
     */
    public DynamicMealSettingsBean parse(String jsonString){
        // The bean is always returned, never null; on empty or malformed input the caller gets it
        // with its default values.
        DynamicMealSettingsBean dynamicMealSettingsBean = new DynamicMealSettingsBean();

        // A null or empty string skips parsing and leaves the bean untouched.
        if(!TextUtils.isEmpty(jsonString)){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                parseJSONObject(jsonObject, dynamicMealSettingsBean);
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, since parseItem catches its own
                // exceptions; in that case no field is set.
                e.printStackTrace();
            }
        }

        return dynamicMealSettingsBean;
    }
}
