/*
 * Parses a JSON array of fitness goal types and fitness preference types into beans, marking each
 * item as selected when its id appears in the user's stored id list. For each element, parse finds
 * which wrapper key is present and loads the matching id array from UserPreferences into the
 * selectedIdArray field. It then calls parsePreferenceTypeJsonObject, which builds the type bean,
 * and parsePreferenceInfoJsonObject, which checks that field through isSelected. The field is
 * therefore shared state that must be set before the helpers run, and concurrent parse calls on
 * one instance would share it.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.beans.FitnessPreferenceTypeBean;
import com.lannorix.jillianmichaels.beans.FitnessPreferencesBean;
import com.lannorix.jillianmichaels.beans.GoalInfoBean;
import com.lannorix.jillianmichaels.beans.GoalTypeBean;
import com.lannorix.jillianmichaels.beans.PreferenceParentBean;
import com.lannorix.jillianmichaels.beans.PreferenceTypeParentBean;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesParser {

    private int[] selectedIdArray;

    /**
     * Linear scan of the stored ids; the first match ends it.
     */
    private boolean isSelected(int value) {
        boolean isSelected = false;
        for (int i = 0; i < selectedIdArray.length; i++) {

            if (selectedIdArray[i] == value) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * isFitnessGoals picks a GoalInfoBean with timestamp and metric fields, or a
     * FitnessPreferencesBean with a type id; the shared fields are then set on either one. Missing
     * keys become 0, false or "".
     */
    private PreferenceParentBean parsePreferenceInfoJsonObject(JSONObject jsonObject, boolean isFitnessGoals) throws JSONException {
        PreferenceParentBean preferenceInfo = null;
        if (jsonObject != null) {
            if (isFitnessGoals) {
                preferenceInfo = new GoalInfoBean();
                ((GoalInfoBean) preferenceInfo).setCreatedAt(jsonObject.optString("created_at"));
                ((GoalInfoBean) preferenceInfo).setUpdatedAt(jsonObject.optString("updated_at"));
                ((GoalInfoBean) preferenceInfo).setMetricName(jsonObject.optString("metric_name"));
            } else {
                preferenceInfo = new FitnessPreferencesBean();
                ((FitnessPreferencesBean) preferenceInfo).setPreferenceTypeId(jsonObject.optInt("fitness_preference_type_id"));
            }
            preferenceInfo.setId(jsonObject.optInt("id"));
            preferenceInfo.setActive(jsonObject.optBoolean("is_active"));
            preferenceInfo.setSortOrder(jsonObject.optInt("sort_order"));
            preferenceInfo.setName(jsonObject.optString("name"));
            preferenceInfo.setSelected(isSelected(preferenceInfo.getId()));

        }
        return preferenceInfo;
    }

    private PreferenceTypeParentBean parsePreferenceTypeJsonObject(JSONObject jsonObject) throws JSONException {
        PreferenceTypeParentBean parentBean = null;
        boolean isGoals = false;
        if (jsonObject != null) {

            // A goal type is chosen only when "fitness_goals" is a non-empty array. Otherwise
            // "fitness_preferences" is read and a FitnessPreferenceTypeBean is built, even though
            // parse may already have loaded the goal id array for this element.
            JSONArray fitnessArray = jsonObject.optJSONArray("fitness_goals");
            if (fitnessArray != null && fitnessArray.length() > 0) {
                isGoals = true;
                parentBean = new GoalTypeBean();
            } else {
                fitnessArray = jsonObject.optJSONArray("fitness_preferences");
                parentBean = new FitnessPreferenceTypeBean();
            }

            // Unlike the items' fields, these use getString and getInt, so a missing name or a
            // non-integer is_active throws JSONException out of parse.
            parentBean.setName(jsonObject.getString("name"));
            parentBean.setIsActive(jsonObject.getInt("is_active"));

            ArrayList<PreferenceParentBean> preferencesList = new ArrayList<>();
            // The list stays empty when the chosen array is missing or empty.
            if (fitnessArray != null && fitnessArray.length() > 0) {

                for (int i = 0; i < fitnessArray.length(); i++) {
                    JSONObject info = fitnessArray.getJSONObject(i);
                    if (info != null) {
                        preferencesList.add(parsePreferenceInfoJsonObject(info, isGoals));
                    }
                }
            }
            parentBean.setPreferenceList(preferencesList);
        }
        return parentBean;
    }

    /**
     * Returns null for a null or empty string or an empty array; malformed JSON or a non-object
     * element throws JSONException to the caller. Elements with neither wrapper key are skipped.
     */
    public List<PreferenceTypeParentBean> parse(String jsonString) throws JSONException {

        if (!TextUtils.isEmpty(jsonString)) {
            JSONArray array = new JSONArray(jsonString);
            if (array.length() > 0) {
                JSONObject object;
                List<PreferenceTypeParentBean> preferenceTypeParentBeans = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    if (object != null) {
                        // When both wrapper keys are present, the goal type wins.
                        JSONObject typeObject = object.optJSONObject("fitness_goal_type");
                        if (typeObject == null) {
                            typeObject = object.optJSONObject("fitness_preference_type");
                            selectedIdArray = UserPreferences.getFitnessPreferencesArray();
                        } else {
                            selectedIdArray = UserPreferences.getGoalIdArray();
                        }
                        if (typeObject != null) {
                            preferenceTypeParentBeans.add(parsePreferenceTypeJsonObject(typeObject));
                        }
                    }
                }
                return preferenceTypeParentBeans;
            }
        }
        return null;
    }

}
