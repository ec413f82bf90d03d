/*
 * Turns JSON text from the web API into routine group models. parse reads a top-level array of
 * holder objects, building one RoutineGroupTypes per object and filling it with groups from
 * parseRoutineGroup. parsePersonalisedRoutineList instead walks nested single-key objects through
 * parseJsonArray and parseJsonObject, recursing until it reaches an array whose items carry
 * routines, and returns the holders filed by key in a map. parseRoutineGroup recurses into child
 * groups and, depending on should_rollover, fills either composite routines (parseCompRoutines) or
 * plain routines (parseRoutineAssociatedWithGroup). The user's gender and the streaming visibility
 * flag are read during parsing, so the same text can give different results at different times.
 * Each list-returning method gives null rather than an empty list when its input array or string
 * is null or empty.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;
import android.util.Pair;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.routine_group.CompositeRoutineAssociatedWithGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineAssociatedWithGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so one instance can parse any number of responses in turn.
 */
public class RoutineGroupParser implements
        UltralitefootAPIService.AttributeKeys {
    /**
     * Builds one composite entry per JSON object in the array and skips non-object items. Missing
     * id or fitness_level_id become 0 through optInt, and each entry's nested routines array is
     * handed to parseRoutineAssociatedWithGroup. An array holding only non-objects gives an empty
     * list, not null.
     */
    private List<CompositeRoutineAssociatedWithGroup> parseCompRoutines(JSONArray jsonArray) throws JSONException {

        ArrayList<CompositeRoutineAssociatedWithGroup> compositeRoutines = null;

        if (jsonArray != null && jsonArray.length() > 0) {

            compositeRoutines = new ArrayList<CompositeRoutineAssociatedWithGroup>();

            for (int i = 0; i < jsonArray.length(); i++) {

                final JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    CompositeRoutineAssociatedWithGroup compositeRoutine = new CompositeRoutineAssociatedWithGroup();
                    compositeRoutine.setRoutineId(jsonObject.optInt("id"));
                    compositeRoutine.setFitnessLevelID(jsonObject.optInt("fitness_level_id"));
                    compositeRoutine.setRoutineAssociatedWithGroupList(
                            parseRoutineAssociatedWithGroup(
                                    jsonObject.optJSONArray("routines")
                            )
                    );
                    compositeRoutines.add(compositeRoutine);
                }
            }
        }
        return compositeRoutines;

    }

    /**
     * Walks nested objects such as [{"Section":[{"Cardio":[{…routines…}]},{"Strength":[…]}]}]. For
     * "Section" it recurses into the inner array. There, "Cardio" and "Strength" each recurse down
     * to arrays that return a RoutineGroupTypes, which gets named and added to the shared list.
     * The inner call returns null, so the outer call files that list in the map under "Section".
     * The result is a map, a single RoutineGroupTypes or null.
     */
    private Object parseJsonArray(JSONArray jsonArray, List<RoutineGroupTypes> routineGroups) throws JSONException {

        Object object = null;

        if (jsonArray != null && jsonArray.length() > 0) {

            for (int i = 0; i < jsonArray.length(); i++) {

                final JSONObject jsonObject = jsonArray.optJSONObject(i);
                //last item
                if (jsonObject != null && jsonObject.has("routines")) {
                    // The whole array is parsed as groups, not just this item, and the method
                    // returns at once. Items after the first one carrying routines are therefore
                    // not visited here. If no groups come out, the loop goes on to the next item.
                    List<RoutineGroup> routineGroupList = parseRoutineGroup(jsonArray);
                    if (routineGroupList != null && routineGroupList.size() > 0) {
                        RoutineGroupTypes routineGroup = new RoutineGroupTypes();
                        routineGroup.setRoutineGroupList(routineGroupList);
                        return routineGroup;
                    }
                } else {
                    // A null item also reaches this branch; parseJsonObject then returns null and
                    // the item is skipped.
                    Pair<String, JSONArray> parsedJsonObject = parseJsonObject(jsonObject);
                    if (parsedJsonObject != null) {
                        final String key = parsedJsonObject.first;
                        // Passing the same list down lets a deeper level fill it with named
                        // holders, which this level then files under its own key.
                        Object item = parseJsonArray(parsedJsonObject.second, routineGroups);
                        if (item instanceof RoutineGroupTypes) {
                            final RoutineGroupTypes current = (RoutineGroupTypes) item;
                            current.setName(key);
                            routineGroups.add(current);
                        } else {
                            if (object == null) {
                                object = new HashMap<String, List<RoutineGroupTypes>>();
                            }
                            ((HashMap<String, List<RoutineGroupTypes>>) object).put(key, routineGroups);
                            routineGroups = new ArrayList<RoutineGroupTypes>();
                        }
                    }
                }
            }
        }

        return object;
    }

    /**
     * Returns the key and array for a non-empty key whose value is a non-empty array, and null
     * when no key qualifies. If several keys qualify, the last one yielded by keys() wins.
     */
    private Pair<String, JSONArray> parseJsonObject(JSONObject jsonObject) {
        Pair<String, JSONArray> jsonItem = null;

        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    JSONArray routineGroups = jsonObject.optJSONArray(key);
                    if (routineGroups != null && routineGroups.length() > 0) {
                        jsonItem = new Pair<String, JSONArray>(key, routineGroups);
                    }
                }
            }
        }

        return jsonItem;
    }

    /**
     * Missing ids, fitness level and number_of_days become 0, and a missing is_streaming becomes
     * false. Non-object items are skipped.
     */
    private List<RoutineAssociatedWithGroup> parseRoutineAssociatedWithGroup(JSONArray jsonArray) throws JSONException {

        ArrayList<RoutineAssociatedWithGroup> routineAssociatedWithGroups = null;

        if (jsonArray != null && jsonArray.length() > 0) {
            routineAssociatedWithGroups = new ArrayList<RoutineAssociatedWithGroup>();
            for (int i = 0; i < jsonArray.length(); i++) {

                final JSONObject jsonObject = jsonArray.optJSONObject(i);

                if (jsonObject != null) {
                    RoutineAssociatedWithGroup routine = new RoutineAssociatedWithGroup();
                    routine.setFitnessLevelID(jsonObject.optInt("fitness_level_id"));
                    routine.setRoutineId(jsonObject.optInt("id"));
                    routine.setNumOfDays(jsonObject.optInt("number_of_days"));
                    routine.setStreaming(jsonObject.optBoolean("is_streaming", false));
                    routineAssociatedWithGroups.add(routine);
                }
            }
        }
        return routineAssociatedWithGroups;
    }

    /**
     * Throws JSONException when the text is not a JSON array, and returns null for an empty
     * string.
     */
    public List<RoutineGroupTypes> parse(final String jsonStr) throws JSONException {

        ArrayList<RoutineGroupTypes> routineHoldersList = null;
        final boolean isValidString = !TextUtils.isEmpty(jsonStr);

        if (isValidString) {
            final JSONArray jsonArray = new JSONArray(jsonStr);

            final int length = jsonArray.length();
            if (length > 0) {

                routineHoldersList = new ArrayList<RoutineGroupTypes>();

                for (int i = 0; i < length; i++) {

                    final JSONObject jsonObject = jsonArray.optJSONObject(i);

                    if (jsonObject != null) {
                        RoutineGroupTypes routineGroupHolder = new RoutineGroupTypes();
                        // Every holder is marked active, and its type falls back to 2 when the key
                        // is missing.
                        routineGroupHolder.setSortOrder(jsonObject.optInt("sort_order"));
                        routineGroupHolder.setActive(true);
                        routineGroupHolder.setType(jsonObject.optInt("type", 2));
                        routineGroupHolder.setName(jsonObject.optString("name"));
                        List<RoutineGroup> routineGroups = parseRoutineGroup(jsonObject.optJSONArray("routine_groups"));
                        // A holder is kept only if its groups parse to at least one entry. A
                        // holder whose groups are all hidden streaming ones is therefore dropped.
                        if (routineGroups != null && routineGroups.size() > 0) {
                            routineGroupHolder.setRoutineGroupList(routineGroups);
                            routineHoldersList.add(routineGroupHolder);
                        }
                    }
                }
            }
        }

        return routineHoldersList;
    }

    /**
     * Always returns a map. An empty response, or a walk that ends in a RoutineGroupTypes or null
     * instead of a map, gives an empty map.
     */
    public HashMap<String, List<RoutineGroupTypes>> parsePersonalisedRoutineList(String response) throws JSONException {
        Object object = null;
        if (!TextUtils.isEmpty(response)) {
            final JSONArray jsonArray = new JSONArray(response);
            object = parseJsonArray(jsonArray, new ArrayList<RoutineGroupTypes>());
        }
        if (object instanceof HashMap) {
            return (HashMap<String, List<RoutineGroupTypes>>) object;
        }
        return new HashMap<String, List<RoutineGroupTypes>>();
    }


    /**
     * Public and recursive: child groups under routine_groups pass through this same method, so
     * the same image choice and streaming filter apply at every depth.
     */
    public List<RoutineGroup> parseRoutineGroup(JSONArray jsonArray) throws JSONException {

        ArrayList<RoutineGroup> routineGroupList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            routineGroupList = new ArrayList<RoutineGroup>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject groupItemJson = jsonArray.optJSONObject(i);
                if (groupItemJson != null) {

                    RoutineGroup routineGroup = new RoutineGroup();
                    routineGroup.setSortOrder(groupItemJson.optInt("sort_order"));
                    routineGroup.setName(groupItemJson.optString("name"));
                    routineGroup.setId(groupItemJson.optInt("id"));
                    routineGroup.setDescription(groupItemJson.optString("description"));
                    routineGroup.setActive(true);
                    // Read once per group item. Only a value equal to male, ignoring case, selects
                    // the male-specific images.
                    final boolean isMale = UserPreferences.getGender().equalsIgnoreCase("male");

                    final String maleThumbnail = groupItemJson.optString("male_thumbnail_ref", "");
                    // Male art is used only when it is present and is not the text null, which
                    // optString produces for a JSON null value. Otherwise the default
                    // thumbnail_ref is used.
                    if (isMale && !TextUtils.isEmpty(maleThumbnail) && !maleThumbnail.equalsIgnoreCase("null")) {
                        routineGroup.setThumbnailImage(maleThumbnail);
                    } else {
                        routineGroup.setThumbnailImage(groupItemJson.optString("thumbnail_ref"));
                    }

                    final String maleBanner = groupItemJson.optString("male_banner_ref", "");
                    if ((isMale && !TextUtils.isEmpty(maleBanner)) && !maleBanner.equalsIgnoreCase("null")) {
                        routineGroup.setBannerImage(maleBanner);
                    } else {
                        routineGroup.setBannerImage(groupItemJson.optString("banner_ref"));
                    }
                    List<RoutineGroup> childRoutineGroups = parseRoutineGroup(groupItemJson.optJSONArray("routine_groups"));
                    routineGroup.setChildRoutineGroups(childRoutineGroups);

                    routineGroup.setPaidOnly(groupItemJson.optBoolean("paid_only"));

                    routineGroup.setUsesGPS(groupItemJson.optBoolean("uses_gps"));

                    routineGroup.setStreaming(groupItemJson.optBoolean("is_streaming", false));

                    // Falls back to the literal label when the key is absent.
                    routineGroup.setStartButtonText(groupItemJson.optString("start_button_text", "Start workout"));

                    routineGroup.setShouldSkipPreview(groupItemJson.optBoolean("skip_preview", false));

                    routineGroup.setShouldPreventReset(groupItemJson.optBoolean("prevent_reset", false));

                    final boolean shouldRollover = groupItemJson.optBoolean("should_rollover");
                    routineGroup.setShouldRollover(shouldRollover);

                    // Null fallback, so a group without this key carries no gender restriction.
                    routineGroup.setGender(groupItemJson.optString("restrict_to_male_female", null));

                    // Rollover groups read composite_routines and are always added, even when
                    // marked streaming. Other groups read routines and may be dropped by the
                    // streaming check below.
                    if (shouldRollover) {
                        final List<CompositeRoutineAssociatedWithGroup> compositeRoutines =
                                parseCompRoutines(groupItemJson.optJSONArray("composite_routines"));
                        routineGroup.setCompositeRoutineList(compositeRoutines);
                        routineGroupList.add(routineGroup);
                    } else {
                        List<RoutineAssociatedWithGroup> routines =
                                parseRoutineAssociatedWithGroup(groupItemJson.optJSONArray("routines"));
                        routineGroup.setRoutineAssociatedWithGroupList(routines);

                        // streaming groups are left out when streaming is hidden
                        if (SubscriptionManagerService.shouldHideStreaming() && routineGroup.isStreaming()) {
                            // Skips the add for this group only; its already parsed children are
                            // discarded with it.
                            continue;
                        }
                        routineGroupList.add(routineGroup);
                    }
                }
            }
        }
        return routineGroupList;
    }
}
