/*
 * Keeps the app's user settings, account details, purchase data and equipment choices as static
 * state. The values live in two SharedPreferences files, and some are held in memory.
 * initSharedPreferences has to run first, because the accessors read the stored preference handles
 * without a null check. The equipment methods keep two cached Equipment lists in step with their
 * stored id sets, and after each change they rebuild a map of exercise ids that is also stored.
 * Server sync works in both directions: generateUserPreferencesJSON builds an upload payload from
 * stored values and database rows, and loadServerPreferences writes a server response back through
 * the setters and reports whether any stored value changed.
 */
package com.lannorix.jillianmichaels.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.db.DBSearchUtils.DBSearchItem;
import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CompositeRoutine;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.FitnessLevel;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutSegment;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.WorkoutHistoryObject;
import com.lannorix.jillianmichaels.model.routine_group.RoutineAssociatedWithGroup;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsIdentify;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evsatec.galloway.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.core.Global;

/**
 * Every member is static and there are no instance fields, so all callers in the process share one
 * set of preference handles, caches and session flags.
 */
public class UserPreferences {

    public static final String DEBUG_LOG_OUT = "Debug_Log_out";

    private static final String TAG = UserPreferences.class.getSimpleName();
    private static final String USER_FIRST_TIME_ONBOARDING_KEY = "is_user_first_time_onboarding_key";
    private static final String WORKOUT_TAB_PRESENTED_TO_GUEST_USER_KEY = "is_workout_tab_presented_to_guest_user";
    /**
     * Key of the flag written by setUserPrefsNeedUpload and read by userPrefsNeedUpload; unlike
     * needsServerDownload, this flag outlives the process.
     */
    private static final String HAS_DIRTY_USER_PREFS = "user_prefs_need_upload";
    private static final String USER_WANTS_METRIC_KEY_KEY = "user_wants_metric";
    /**
     * Name of the user preferences file. getDeviceId opens the same file through its own Context,
     * so the device id sits beside the other user values and is erased with them by clearValues.
     */
    private static final String SHARED_PREF_KEY = "ultralitefoot_user_data";
    private static final String BATTERY_OPTIMIZATION_KEY = "battery_optimization";
    private static final String TRIGGER_REVIEW_WORKOUT_COUNT_KEY = "review_on_avail_workouts";
    private static final String DATE_OF_LAST_REVIEW_KEY = "lastReviewCheck";
    private static final String LAST_REVIEWED_VERSION_KEY = "last_reviewed_version";
    private static final String KEY_CACHED_ROUTINE_ID = "cached_routine_id";
    private static final String FITNESS_ID_SET_KEY = "key_fitness_id_set";
    private static final String GOAL_ID_SET_KEY = "key_goal_id_set";
    private static final String EMAIL_ADDRESS_KEY = "email_address";
    private static final String USER_ID_KEY = "user_id";
    private static final String FIRSTNAME_KEY = "firstname";
    private static final String LASTNAME_KEY = "lastname";
    private static final String GENDER_KEY = "gender";
    private static final String COUNTRY_NAME_KEY = "country_name";
    private static final String DATE_OF_BIRTH_KEY = "dob";
    private static final String HEIGHT_CENTIMETERS_KEY = "height";
    private static final String WEIGHT_KG_KEY = "weight";
    private static final String PROFILE_PIC_KEY = "profile_pic";
    private static final String PASSWORD_KEY = "password";
    private static final String CARDIO_RATIO_KEY = "cardio_ratio";
    private static final String CURRENT_ROUTINE_KEY = "current_routine";
    private static final String MEAL_PLAN_KEY = "meal_plan";
    private static final String MEAL_PLAN_NAME_KEY = "key_meal_plan_name";
    private static final String ROUTINE_PLAN_KEY = "routine_plan";
    private static final String CURRENT_ROUTINE_RACE_TYPE = "current_routine_race_type";
    private static final String FITNESS_LEVEL_KEY = "fitness_level";
    private static final String CURRENT_EQUIP_KEY = "current_equipment";
    private static final String CURRENT_GYM_EQUIP_KEY = "current_gym_equipment";
    /**
     * These three JSON field names are used both when building the upload array
     * (addToEquipmentJsonArrayForServer) and when reading the server array
     * (setEquipmentToPrefFromServer), so both directions share one entry format.
     */
    private static final String KEY_EQUIPMENT_ID = "equipment_id";
    private static final String KEY_EQUIPMENT_LOCATION = "workout_location_id";
    private static final String KEY_EQUIPMENT_IS_AVAILABLE = "available";
    private static final String DEFAULT_GYM_EQUIPMENT_STATE = "default_gym_equipment_state";
    private static final String WORKOUT_COMPLETED_COUNT = "total_no_of_workouts_completed";
    private static final String ROUTINE_PAGER_LAST_VISITED_INDEX_KEY = "routine_pager_last_visited_index";
    private static final String DEVICE_ID_KEY = "device_id_key";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String IS_YAHOO_DEEP_LINK_KEY = "is_yahoo_deep_link";
    /**
     * Location ids written into each equipment JSON entry. setEquipmentToPrefFromServer matches on
     * them to split one server array into the home set and the gym set; an entry with any other
     * location value is ignored by both.
     */
    private static final int EQUIPMENT_HOME_LOCATION = 1;
    private static final int EQUIPMENT_GYM_LOCATION = 2;
    private static final String IS_SAMSUNG_DEEP_LINK_KEY = "is_samsung_deep_link";
    private static final String IS_T_MOBILE_DEEP_LINK_KEY = "is_tmobile_deep_link";
    private static final String IS_USING_GYM_EQUIPMENTS = "is_using_gym_equipments";
    private static final String MEAL_SHOPPING_DAY_KEY = "meal_shopping_day";
    private static final String SHOULD_ROLLOVER_KEY = "should_rollover";
    private static final String AUTH_TOKEN_KEY = "client_token";
    private static final String DID_PRE_REGISTER_KEY = "did_pre_register";
    private static final String KEY_OUTDOOR_IS_SELECTED = "outdoor_selected_key";
    private static final String REST_NAV_TIME_KEY = "rest_navigation_time";
    private static final String GYM_GEN_TUTORIAL_PRESENTED_KEY = "gym_gen_tutorial_presented";
    private static final String INTENSITY_OFFSET_KEY = "intensity_offset";
    private static final String COMPOSITE_ROUTINE_KEY = "composite_routine";
    private static final String SUBSCRIPTION_EXP_DATE_KEY = "subscription_expiry_date_key";
    private static final String FIREBASE_PUSH_TOKEN_KEY = "firebase_push_token";
    private static final String PURCHASE_TOKEN_KEY = "purchase_token";
    private static final String PURCHASE_DATE_KEY = "purchase_date";
    private static final String PURCHASED_SKU_ID_KEY = "purchased_sku_id";
    private static final String PURCHASED_SKU_PRICE_KEY = "purchased_sku_price";
    private static final String PURCHASED_SKU_CURR_CODE_KEY = "purchased_sku_currency_code";
    private static final String MOOD_TYPE_KEY = "mood_type";
    private static final String SHOE_TRACKER_KEY = "shoe_tracker_data";
    private static final String STATIC_DOWNLOAD_KEY = "static_download";
    private static final String AMP_WIZARD_COMPLETE_KEY = "amp_wizard_complete";
    private static final String CAN_DEFER_AMP_KEY = "can_defer_amp";
    private static final String AMP_LIVE_DATE_KEY = "amp_live_date";
    private static final String AMP_PEOPLE_NUMBER_KEY = "amp_people_number";
    private static final String AMP_BATCH_COOKING_KEY = "amp_batch_cooking";
    private static final String PROMO_NAME_KEY = "promotion_name";
    private static final String REFERRING_USER_NAME_KEY = "referring_user_name";
    private static final String REFERRING_USER_EMAIL_KEY = "referring_user_email";
    private static final String SUBSCRIPTION_JSON_KEY = "subscription_json_key";
    private static final String PROMO_CODE_KEY = "promotion_code";
    private static final String KEY_EVENT_DETAILS_JSON = "event_details_json";
    private static final String AB_TOKEN_KEY = "ab_token";
    private static final String KEY_SUB_TAB_INDEX_FOR_WORKOUT_TAB = "sub_tab_index_of_workout_tab";
    private static final String WEATHER_CARD_JSON_KEY = "weather_card_json";
    private static final String DATA_SETTINGS_KEY = "data_settings";
    private static final String EXTRA_CURRENCY_CODE = "extra_currency_code";
    private static final String EXTRA_PRELOADS_JSON = "EXTRA_PRELOADS_JSON";
    private static final String KNOWN_BLUETOOTH_DEVICE_ADDRESSES = "known_bluetooth_addresses";
    /**
     * Key for the stored set of exercise id strings that saveAvailExListBundle writes and
     * getHashOfAvailableExercises reads back on first use.
     */
    private static final String AVAIL_EXS_DATA_KEY = "avail_exs";          // Used by HashMap
    /**
     * Both handles are null until initSharedPreferences assigns them. The routine file holds only
     * the per-routine day numbers used by the deprecated currentDay and setCurrentDay.
     */
    private static SharedPreferences __routinePreferences;
    private static SharedPreferences __userPreferences;
    /**
     * Application context kept for the database queries in setCurrentRoutineForFitnessLevelId and
     * setRoutineGroupForRoutineId; both return without doing anything while it is null.
     */
    private static Context context;
    /**
     * The last activity, segment and equipment are held only in memory: they are never written to
     * preferences and are lost when the process ends or clearValues runs.
     */
    private static WorkoutActivity _lastActivity;
    private static WorkoutSegment _lastSegment;
    private static Equipment _lastEquipment;
    /**
     * Lazily built lists. Null means the next getter call rebuilds the list from the stored id
     * set. The add, remove and clear-and-set methods change these lists in place and then write
     * them back.
     */
    private static List<Equipment> _cachedAvailableEquipment;
    private static List<Equipment> _cachedAvailableGymEquipment;
    /**
     * Fallback that getNavigationTime returns when no value has been stored; clearValues sets it
     * back to 3.
     */
    private static long navTime = 3;
    /**
     * Map from exercise id to true; null means it has not been built yet or was dropped by
     * setIsUsingGymEquipments.
     */
    private static HashMap<Integer, Boolean> __exIdHash;                   // Used by HashMap
    private static int _intensityOffset = 0;
    private static boolean inSession = false;
    /**
     * Starts true at each process start, so a fresh process reports that a server download is
     * needed until setUserPrefsNeedDownload(false) is called.
     */
    private static boolean needsServerDownload = true;
    /**
     * Date-only pattern used to format and parse the birthday and also to parse the subscription
     * expiry string; for example "1990-04-12" parses to local midnight of that day.
     */
    private static SimpleDateFormat birthdateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A stored value of 0 is the marker for "no live date", which is what setAMPLiveDate(null)
     * writes, so that case returns null rather than a Date at the epoch.
     */
    public static Date AMPLiveDate() {
        long currentTime = System.currentTimeMillis();
        long liveDate = __userPreferences.getLong(AMP_LIVE_DATE_KEY, 0);
        if (liveDate == 0) {
            return null;
        } else {
            return new Date(liveDate);
        }
    }

    /**
     * Long.MIN_VALUE is returned when no offset is stored, so a caller can tell "never set" from a
     * stored offset of 0.
     */
    public static long UserIntensityOffset() {
        return __userPreferences.getLong(INTENSITY_OFFSET_KEY, Long.MIN_VALUE);
    }

    public static boolean UserPrefsNeedDownload(){
        return needsServerDownload;
    }

    public static boolean UserWantsMetricUnits() { return __userPreferences.getBoolean(USER_WANTS_METRIC_KEY_KEY, false); }

    /**
     * getAvailableEquipment is called first so the cache is loaded before
     * _cachedAvailableEquipment is touched. An item already present (matched by equals through
     * contains) is ignored, so nothing is written and no rebuild runs. Otherwise the list is
     * stored as an id set and the exercise map is rebuilt.
     */
    public static void addAvailableEquipment(Equipment equipment) {
        if (!getAvailableEquipment().contains(equipment)) {
            _cachedAvailableEquipment.add(equipment);
            UserPreferences.setAvailableEquipment(_cachedAvailableEquipment);
            refreshAvailExIdList();
        }
    }

    /**
     * Items are checked only against the loaded list, not against each other, so an item repeated
     * in equipments is added once per occurrence; the stored id set is a HashSet and keeps it
     * once. The write and rebuild run even when nothing new was added.
     */
    public static void addAvailableEquipments(List<Equipment> equipments) {
        List<Equipment> list = getAvailableEquipment();
        List<Equipment> listToAdd = new ArrayList<>();
        for (Equipment equipment : equipments) {
            if (!list.contains(equipment)) {
                listToAdd.add(equipment);
            }
        }
        _cachedAvailableEquipment.addAll(listToAdd);
        UserPreferences.setAvailableEquipment(_cachedAvailableEquipment);
        refreshAvailExIdList();
    }

    /**
     * Same steps as addAvailableEquipments, applied to the gym list and the gym id set.
     */
    public static void addAvailableGymEquipments(List<Equipment> equipments) {
        List<Equipment> list = getAvailableGymEquipment();
        List<Equipment> listToAdd = new ArrayList<>();
        for (Equipment equipment : equipments) {
            if (!list.contains(equipment)) {
                listToAdd.add(equipment);
            }
        }
        _cachedAvailableGymEquipment.addAll(listToAdd);
        UserPreferences.setAvailableGymEquipment(_cachedAvailableGymEquipment);
        refreshAvailExIdList();
    }

    /**
     * This is used to store the MAC addresses of Bluetooth devices that
     * the user has connected to through the app in the past.
     * These addresses are then used to optionally automatically connect
     * to the device during a workout.
     *
     * This data is read from:
     * @use getKnownBluetoothMACs()
     *
     * @param mac The MAC Address of the device that has been connected by the user
     */
    public static void addKnownBluetoothMAC(String mac) {
        // The set from getKnownBluetoothMACs is copied before it is changed, because a set
        // returned by SharedPreferences.getStringSet must not be modified. Adding a MAC that is
        // already known leaves the set as it was.
        HashSet<String> set = new HashSet<>(getKnownBluetoothMACs());
        set.add(mac);
        __userPreferences.edit().putStringSet(KNOWN_BLUETOOTH_DEVICE_ADDRESSES, set).apply();
    }

    /**
     * Writes one entry for each item of equipmentList, whether or not it is available. For
     * example, a home list [A, B] with available [B] gives {id A, location 1, available false} and
     * {id B, location 1, available true}, both appended to the shared equipmentArray.
     */
    private static void addToEquipmentJsonArrayForServer(List<Equipment> equipmentList,
                                                         List<Equipment> availableEquipmentList,
                                                         JSONArray equipmentArray,
                                                         int workoutLocationId) throws JSONException {
        for (Equipment equipment : equipmentList) {
            JSONObject equipmentObject = new JSONObject();
            equipmentObject.put(KEY_EQUIPMENT_ID, equipment.id);
            equipmentObject.put(KEY_EQUIPMENT_LOCATION, workoutLocationId);
            equipmentObject.put(KEY_EQUIPMENT_IS_AVAILABLE, availableEquipmentList.contains(equipment));
            equipmentArray.put(equipmentObject);
        }
    }

    @Deprecated
    public static List<Exercise> banned_exercises() {
        // Returns an unmodifiable empty list, so a caller that tries to add to it gets
        // UnsupportedOperationException.
        return Collections.unmodifiableList(java.util.Collections.<Exercise>emptyList());
    }

    public static double calorieFudgeFactor() {
        return 1.0;
    }

    /**
     * This will clear all available Gym Equipment in the application and set it to new equipment, except Default Items
     *
     **/
    public static void clearAndSetAvailableGymEquipments(List<Equipment> newItems) {
        // Works directly on _cachedAvailableGymEquipment without calling the getter, so the gym
        // cache must already be loaded. Only items whose id is in defaultEquipment survive, and
        // newItems is appended after them. For example, a cache [item 37000, X] with newItems [Y]
        // becomes [item 37000, Y]. A default item that is also in newItems is listed twice, but it
        // is stored once.
        List<Equipment> existingItems = new ArrayList<>();
        for (Equipment equipment : _cachedAvailableGymEquipment) {
            if (defaultEquipment().contains(String.valueOf(equipment.id)))
                existingItems.add(equipment);
        }
        _cachedAvailableGymEquipment.clear();
        _cachedAvailableGymEquipment.addAll(existingItems);
        _cachedAvailableGymEquipment.addAll(newItems);
        UserPreferences.setAvailableGymEquipment(_cachedAvailableGymEquipment);
        refreshAvailExIdList();
    }

    /**
     * This will clear all available home Equipment in the application and set it to new equipment, except Default Items
     *
     **/
    public static void clearAndSetAvailableHomeEquipments(List<Equipment> newItems) {
        // Home version of clearAndSetAvailableGymEquipments, with the same precondition:
        // _cachedAvailableEquipment must already have been loaded by getAvailableEquipment.
        List<Equipment> existingItems = new ArrayList<>();
        for (Equipment equipment : _cachedAvailableEquipment) {
            if (defaultEquipment().contains(String.valueOf(equipment.id)))
                existingItems.add(equipment);
        }
        _cachedAvailableEquipment.clear();
        _cachedAvailableEquipment.addAll(existingItems);
        _cachedAvailableEquipment.addAll(newItems);
        UserPreferences.setAvailableEquipment(_cachedAvailableEquipment);
        refreshAvailExIdList();
    }

    public static void clearCachedRoutine() {
        __userPreferences.edit().remove(KEY_CACHED_ROUTINE_ID).apply();
    }

    public static void clearCurrentRoutine() {
        __userPreferences.edit().remove(CURRENT_ROUTINE_KEY).apply();
    }

    public static void clearEmail() {
        __userPreferences.edit().remove(EMAIL_ADDRESS_KEY).apply();
    }

    public static void clearFirebasePushToken() {
        __userPreferences.edit().remove(FIREBASE_PUSH_TOKEN_KEY).apply();
    }

    public static void clearPreloadJSON() {
        __userPreferences.edit().remove(EXTRA_PRELOADS_JSON).apply();
    }

    public static void clearReferringParams() {
        // Removes all four referral fields in one edit, so after this isUserAReferredUser returns
        // false.
        __userPreferences.edit().remove(REFERRING_USER_EMAIL_KEY)
                .remove(REFERRING_USER_NAME_KEY)
                .remove(PROMO_CODE_KEY)
                .remove(PROMO_NAME_KEY)
                .apply();
    }

    public static void clearStaticDownload() {
        // Writes -1 instead of removing the key. -1 is also the default in staticDownloadMillis,
        // so hasStaticDownload is false either way.
        __userPreferences.edit().putLong(STATIC_DOWNLOAD_KEY, -1).apply();
    }

    public static void clearSubTabIndexForWorkoutTab() {
        __userPreferences.edit().remove(KEY_SUB_TAB_INDEX_FOR_WORKOUT_TAB).apply();
    }

    public static void clearT_MobileDeepLink() {
        __userPreferences.edit().remove(IS_T_MOBILE_DEEP_LINK_KEY).apply();
    }

    public static void clearUserId() {
        __userPreferences.edit().remove(USER_ID_KEY).apply();
    }

    public static boolean clearValues() {
        // commit writes both files synchronously, unlike the apply calls used elsewhere, so the
        // wipe is on disk when this returns. The device id is in the user file too, so the next
        // getDeviceId call creates a new UUID. __exIdHash and needsServerDownload keep their
        // values. The commit results are ignored and the method returns true.
        __routinePreferences.edit().clear().commit();
        __userPreferences.edit().clear().commit();
        _lastActivity = null;
        _lastSegment = null;
        _lastEquipment = null;
        _cachedAvailableEquipment = null;
        _cachedAvailableGymEquipment = null;
        navTime = 3;
        _intensityOffset = 0;
        inSession = false;
        return true;
    }

    public static void clearWorkoutData() {
        // Passing null stores -1 as the current routine id, which is also the read default in
        // getCurrentRoutine; the stored race type is not changed.
        UserPreferences.setCurrentRoutine(null);
    }

    public static void clearYahooDeepLink() {
        __userPreferences.edit().remove(IS_YAHOO_DEEP_LINK_KEY).apply();
    }

    @Deprecated
    public static int coachingInterval() {
        return 10000;
    }

    @Deprecated
    public static int currentDay(@NonNull Routine routine) {
        // The routine id as a decimal string is the key in the routine file; for example routine
        // 42 reads key "42", and an unset day reads as 1.
        return __routinePreferences.getInt(String.valueOf(routine.id), 1);
    }

    public static int currentDayOfWeek() {
        // Calendar numbers the days 1 for Sunday through 7 for Saturday; getNextShoppingDay relies
        // on this range.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static Set<String> defaultEquipment() {
        // A new mutable set is built on each call, so callers may change it freely. It is the
        // fallback when no home or gym id set is stored, and it also marks the items that the
        // clear-and-set methods keep.
        Set<String> mDefaultEquipmentIds = new HashSet<>();
        mDefaultEquipmentIds.add("37000");
        mDefaultEquipmentIds.add("209000");
        mDefaultEquipmentIds.add("258082");
        mDefaultEquipmentIds.add("38000");
        return mDefaultEquipmentIds;
    }

    public static void deferAMPOnBoard() {
        // Marks onboarding as not done and deferral as used up, then moves the live date forward
        // so that shouldThrowAMPOnboarding returns false until the next shopping day.
        setUserCompletedAMPOnboarding(false);
        setUserCanDeferAMP(false);
        Date currentDate = new Date();
        // Update to wait until the next shopping day for this to appear again.
        setAMPLiveDate(getNextShoppingDay());
    }

    public static boolean didPreRegister() {
        return __userPreferences.getBoolean(DID_PRE_REGISTER_KEY, false);
    }

    /**
     * JSONObject.put removes the key when the value is null, so a field with no stored value is
     * left out of the object. null is returned only when building the object throws JSONException.
     */
    public static JSONObject generateRedeemOfferJSON() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("referrer_email", getReferringUserEmail());
            jsonObject.put("promotion_code", getPromoCode());
            jsonObject.put("client_token", getAuthToken());
            return jsonObject;
        } catch (JSONException e) {
            Log.e(TAG, "Error generating Json : " + e.getMessage());
        }
        return null;
    }

    /**
     * The names are added only when they are non-empty. The device fields match the block in
     * generateUserPreferencesJSON. getDeviceId can create and store a new device id as a side
     * effect of building this payload.
     */
    public static JSONObject generateSignUpJSON(Context context){
        try {
            JSONObject jsonObject = new JSONObject();
            String str = getFirstName();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("firstname", str);
            str = getLastName();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("lastname", str);

            jsonObject.put("bundle_identifier", "com.example.runapp");
            jsonObject.put("app_version", String.valueOf(17));
            jsonObject.put("system_version", Build.VERSION.RELEASE);
            jsonObject.put("device_id", getDeviceId(context));
            jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
            jsonObject.put("machine_name", System.getProperty("os.arch"));
            jsonObject.put("device_model", UtillFunctions.getDeviceModelString());
            jsonObject.put("system_name", "Android");

            return jsonObject;
        } catch (JSONException e) {
            Log.e(TAG, "Error generating JSON: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds the full profile upload. Empty strings and non-positive ids are left out, while
     * height, weight, unit system, device fields and the equipment array are always present.
     */
    public static JSONObject generateUserPreferencesJSON(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            String str = getFirstName();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("firstname", str);
            str = getLastName();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("lastname", str);
            str = getGender();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("gender", str);
            // Height and weight are always sent; when unset they are 0 and 70, the defaults of
            // their getters.
            jsonObject.put("height", getHeightCentimeters());
            jsonObject.put("weight", getWeightKG());
            str = getBirthdayString();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("dob", str);
            str = getFirebasePushToken();
            if (!TextUtils.isEmpty(str))
                jsonObject.put("firebase_device_token", str);

            jsonObject.put("measurement_unit", UserWantsMetricUnits() ? "metric" : "imperial");

            // getFitnessLevel falls back to id 3 when nothing is stored, so a level can be sent
            // even if the user never chose one, as long as that row exists and its rank is
            // positive.
            FitnessLevel currentFitnessLevel = getFitnessLevel();
            if (currentFitnessLevel != null) {
                int fitnessLevelRank = currentFitnessLevel.rank;
                if (fitnessLevelRank > 0) {
                    jsonObject.put("fitness_level", fitnessLevelRank);
                }
            }

            int mealPlan = getMealPlan();
            if (mealPlan > 0) {
                jsonObject.put("meal_plan_id", mealPlan);
            }

            // Routine fields are sent only for a positive id; the stored default is -1, and
            // clearWorkoutData also writes -1.
            int currentRoutine = getCurrentRoutine();
            if (currentRoutine > 0) {
                jsonObject.put("selected_routine", currentRoutine);
            }

            // One routine_data entry describes the current routine's most recent completed
            // workout. With no completed workout, last_day_number and ended_at_in_seconds are both
            // 0. When the routine row is missing from the database, routine_data is left out.
            currentRoutine = getCurrentRoutine();
            if (currentRoutine > 0) {
                Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, currentRoutine);
                if (routine != null) {
                    CompletedWorkout completedWorkout = routine.lastCompletedWorkout();
                    long lastDayNumber = 0;
                    double lastWorkoutDate = 0;
                    if (completedWorkout != null) {
                        lastDayNumber = completedWorkout.dayNumber;
                        // Milliseconds are turned into fractional seconds, for example 12,345 ms
                        // becomes 12.345. setRoutineData reverses this by multiplying by 1000 and
                        // rounding.
                        lastWorkoutDate = completedWorkout.getEndDate().getTime() / 1000.0;
                    }

                    JSONArray jsonArray = new JSONArray();
                    JSONObject routineObject = new JSONObject();
                    routineObject.put("routine_id", currentRoutine);
                    routineObject.put("last_day_number", lastDayNumber);
                    routineObject.put("ended_at_in_seconds", lastWorkoutDate);
                    jsonArray.put(routineObject);
                    jsonObject.put("routine_data", jsonArray);
                }
            }

            jsonObject.put("bundle_identifier", "com.example.runapp");
            jsonObject.put("app_version", String.valueOf(17));
            jsonObject.put("system_version", Build.VERSION.RELEASE);
            jsonObject.put("device_id", getDeviceId(context));
            jsonObject.put("locale", context.getResources().getConfiguration().locale.toString());
            jsonObject.put("machine_name", System.getProperty("os.arch"));
            jsonObject.put("device_model", UtillFunctions.getDeviceModelString());
            jsonObject.put("system_name", "Android");
            // The equipment array lists every optional home and gym item with its availability
            // flag, in the same format that setEquipmentToPrefFromServer reads back.
            jsonObject.put("available_location_equipment", getEquipmentJSONArrayForServer());

            return jsonObject;
        } catch (JSONException e) {
            Log.e(TAG, "Error generating JSON: " + e.getMessage());
        }
        return null;
    }

    public static String getAbToken() {
        return __userPreferences.getString(AB_TOKEN_KEY, null);
    }

    /**
     * Joins the five gym id resource arrays in a fixed order; an id that appears in more than one
     * array is kept each time.
     */
    public static List<String> getAllGymEquipmentIds(){
        List<String> mOptionalGymEquipmentIds = new ArrayList<>();
        mOptionalGymEquipmentIds.addAll(Arrays.asList(Global.getResources().getStringArray(R.array.gym_equipment_ids_for_machines)));
        mOptionalGymEquipmentIds.addAll(Arrays.asList(Global.getResources().getStringArray(R.array.gym_equipment_ids_for_attachments)));
        mOptionalGymEquipmentIds.addAll(Arrays.asList(Global.getResources().getStringArray(R.array.gym_equipment_ids_for_free_weights)));
        mOptionalGymEquipmentIds.addAll(Arrays.asList(Global.getResources().getStringArray(R.array.gym_equipment_ids_for_benches)));
        mOptionalGymEquipmentIds.addAll(Arrays.asList(Global.getResources().getStringArray(R.array.gym_equipment_ids_for_miscellaneous)));
        return mOptionalGymEquipmentIds;
    }

    /**
     * Uses the same five arrays as getAllGymEquipmentIds but resolves each id to an Equipment row,
     * so ids without a database row are dropped and this list can be shorter than the id list.
     */
    public static List<Equipment> getAllGymEquipments() {
        List<Equipment> optionalEquipments = new ArrayList<>();
        optionalEquipments.addAll(getOptionalEquipment(R.array.gym_equipment_ids_for_machines));
        optionalEquipments.addAll(getOptionalEquipment(R.array.gym_equipment_ids_for_attachments));
        optionalEquipments.addAll(getOptionalEquipment(R.array.gym_equipment_ids_for_free_weights));
        optionalEquipments.addAll(getOptionalEquipment(R.array.gym_equipment_ids_for_benches));
        optionalEquipments.addAll(getOptionalEquipment(R.array.gym_equipment_ids_for_miscellaneous));
        return optionalEquipments;
    }

    public static List<String> getAllHomeEquipmentIds(){
        // Arrays.asList returns a fixed-size list backed by the resource array, so add or remove
        // on the result throws UnsupportedOperationException.
        return Arrays.asList(Global.getResources().getStringArray(R.array.optional_equipment));
    }

    public static String getAmpBatchCooking() {
        return __userPreferences.getString(AMP_BATCH_COOKING_KEY, null);
    }

    public static String getAmpPeopleNumber() {
        return __userPreferences.getString(AMP_PEOPLE_NUMBER_KEY, null);
    }

    public static String getAuthToken() {
        return __userPreferences.getString(AUTH_TOKEN_KEY, null);
    }

    public static List<Equipment> getAvailableEquipment() {
        // On first use, the stored home id set is read, falling back to defaultEquipment when none
        // is stored, and each id is resolved to an Equipment row. Ids with no row are skipped.
        // Integer.decode also accepts hex and octal prefixes, and a non-numeric id throws
        // NumberFormatException. The cache list itself is returned, so changes a caller makes to
        // it alter the cache but reach storage only through setAvailableEquipment.
        if (_cachedAvailableEquipment == null) {
            List<Equipment> list = new ArrayList<>();
            Set<String> idList = __userPreferences.getStringSet(CURRENT_EQUIP_KEY, defaultEquipment());
            if (idList != null) {
                Equipment equipment;
                for (String equipmentId : idList) {
                    equipment = DBSearchUtils.GetObjectWithID(Equipment.class, Integer.decode(equipmentId));
                    if (equipment != null) {
                        list.add(equipment);
                    }
                }
                _cachedAvailableEquipment = list;
            }
        }
        return _cachedAvailableEquipment;
    }

    public static List<Equipment> getAvailableGymEquipment() {
        // Gym version of getAvailableEquipment. It uses the same defaultEquipment fallback, so
        // before any gym set is stored the gym list holds the same default items as the home list.
        if (_cachedAvailableGymEquipment == null) {
            List<Equipment> list = new ArrayList<>();
            Set<String> idList = __userPreferences.getStringSet(CURRENT_GYM_EQUIP_KEY, defaultEquipment());
            if (idList != null) {
                Equipment equipment;
                for (String equipmentId : idList) {
                    equipment = DBSearchUtils.GetObjectWithID(Equipment.class, Integer.decode(equipmentId));
                    if (equipment != null) {
                        list.add(equipment);
                    }
                }
                _cachedAvailableGymEquipment = list;
            }
        }
        return _cachedAvailableGymEquipment;
    }

    /**
     * @return the {@link Date} formatted string from {@link #getBirthdayString()}.
     * @see #getBirthdayString()
     */
    public static Date getBirthday() {
        // Returns null when no birthday is stored, when it is empty, or when it does not parse as
        // yyyy-MM-dd; a parse failure is logged.
        String birthday = getBirthdayString();
        Date date = null;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                date = birthdateFormat.parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG,  e.getMessage());
            }
        }
        return date;
    }

    public static String getBirthdayString() {
        return __userPreferences.getString(DATE_OF_BIRTH_KEY, null);
    }

    public static int getCachedRoutineId() {
        // -1 means no routine is cached; setCachedRoutineId never stores ids that
        // UtilityMethods.isWorkoutFreeRun accepts.
        return __userPreferences.getInt(KEY_CACHED_ROUTINE_ID, -1);
    }

    public static int getCardioRatioKey() {
        return __userPreferences.getInt(CARDIO_RATIO_KEY, 0);
    }

    public static String getCompleteName() {
        // A name part is skipped when it is empty or is the text "null" in any letter case, and
        // the space is added only when both parts remain. For example, first "Ann" with last
        // "NULL" gives "Ann", and with neither part set the result is "".
        StringBuffer sb = new StringBuffer();
        String firstName = getFirstName();
        String lastName = getLastName();
        if (!TextUtils.isEmpty(firstName) && !firstName.equalsIgnoreCase("null"))
            sb.append(firstName);
        if (!TextUtils.isEmpty(lastName) && !lastName.equalsIgnoreCase("null")) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(lastName);
        }
        return sb.toString();
    }

    public static int getCompositeRoutineId() {
        return __userPreferences.getInt(COMPOSITE_ROUTINE_KEY, -1);
    }

    public static String getCountryName() {
        return __userPreferences.getString(COUNTRY_NAME_KEY, null);
    }

    public static String getCurrencyCode() {
        return __userPreferences.getString(EXTRA_CURRENCY_CODE, null);
    }

    public static int getCurrentRoutine() {
        // -1 is returned when no routine has been chosen, the same value that clearWorkoutData
        // stores.
        return __userPreferences.getInt(CURRENT_ROUTINE_KEY, -1);
    }

    public static int getDataSettings() {
        return __userPreferences.getInt(DATA_SETTINGS_KEY, -1);
    }

    private static boolean getDefaultGymEquipmentStateFromPref(){
        // The default is true, so gym equipment is in its default state until
        // setAvailableEquipmentFromServer stores false after its first run.
        return __userPreferences.getBoolean(DEFAULT_GYM_EQUIPMENT_STATE, true);
    }

    public static String getDeviceId(Context context) {
        // Reads the preferences file through the given context rather than __userPreferences, so
        // it works even before initSharedPreferences. The first call stores a random UUID, and
        // later calls return that same id until the file is cleared.
        String deviceId = null;
        deviceId = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE).edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    public static String getDrupalSubscriptionJsonObject() {
        return __userPreferences.getString(SUBSCRIPTION_JSON_KEY, null);
    }

    public static String getEmail() {
        return __userPreferences.getString(EMAIL_ADDRESS_KEY, null);
    }

    private static JSONArray getEquipmentJSONArrayForServer() throws JSONException {
        // Home entries come first, then gym entries, each tagged with its location id. Only items
        // listed in the optional resource arrays are sent, so an available item whose id is in
        // none of those arrays does not appear.
        List<Equipment> homeEquipmentList = getHomeOptionalEquipment();
        List<Equipment> gymEquipmentList = getAllGymEquipments();
        List<Equipment> homeAvailableList = getAvailableEquipment();
        List<Equipment> gymAvailableList = getAvailableGymEquipment();
        JSONArray equipmentArray = new JSONArray();
        addToEquipmentJsonArrayForServer(homeEquipmentList, homeAvailableList, equipmentArray, EQUIPMENT_HOME_LOCATION);
        addToEquipmentJsonArrayForServer(gymEquipmentList, gymAvailableList, equipmentArray, EQUIPMENT_GYM_LOCATION);
        return equipmentArray;
    }

    public static String getFirebasePushToken() {
        return __userPreferences.getString(FIREBASE_PUSH_TOKEN_KEY, null);
    }

    public static String getFirstName() {
        return __userPreferences.getString(FIRSTNAME_KEY, null);
    }

    public static FitnessLevel getFitnessLevel() {
        // The default id 3 is used when no level is stored. The result is null only when the id is
        // not positive or no FitnessLevel row has that id.
        FitnessLevel level = null;
        final int DEFAULT_FITNESS_ID = 3;
        int id = __userPreferences.getInt(FITNESS_LEVEL_KEY, DEFAULT_FITNESS_ID);
        if (id > 0) {
            level = DBSearchUtils.GetObjectWithID(FitnessLevel.class, id);
        }
        return level;
    }

    public static int getFitnessLevelId() {
        // Uses the same default of 3 as getFitnessLevel, while hasFitnessLevelSet uses 0, so this
        // returns 3 even when hasFitnessLevelSet is false.
        return __userPreferences.getInt(FITNESS_LEVEL_KEY, 3);
    }

    /**
     * A missing or empty set gives {1}, the same value that setFitnessId stores for an empty
     * input. Otherwise each non-empty string is parsed in set iteration order. Empty strings are
     * skipped but the array keeps the set's size, so {"4", "", "2"} yields two parsed values
     * followed by 0. Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public static int[] getFitnessPreferencesArray() {
        int fitnessArray[];
        Set<String> stringSet = __userPreferences.getStringSet(FITNESS_ID_SET_KEY, null);
        if (stringSet == null || stringSet.size() <= 0) {
            fitnessArray = new int[1];
            fitnessArray[0] = 1;
        }else {
            fitnessArray = new int[stringSet.size()];
            int count = 0;
            for (String element : stringSet) {
                if (!TextUtils.isEmpty(element)) {
                    fitnessArray[count] = Integer.parseInt(element);
                    count++;
                }
            }
        }
        return fitnessArray;
    }

    public static String getGender() {
        return __userPreferences.getString(GENDER_KEY, "female");
    }

    /**
     * Same parsing and defaults as getFitnessPreferencesArray, applied to the goal id set that
     * setGoalId writes.
     */
    public static int[] getGoalIdArray() {
        int goalArray[];
        Set<String> stringSet = __userPreferences.getStringSet(GOAL_ID_SET_KEY, null);
        if (stringSet == null || stringSet.size() <= 0) {
            goalArray = new int[1];
            goalArray[0] = 1;
        } else {
            goalArray = new int[stringSet.size()];
            int count = 0;
            for (String element : stringSet) {
                if (!TextUtils.isEmpty(element)) {
                    goalArray[count] = Integer.parseInt(element);
                    count++;
                }
            }
        }
        return goalArray;
    }

    public static int getGroceryShoppingDayOfWeek() {
        // 0 means no shopping day is stored. That value lies outside Calendar's 1 to 7 range, and
        // getNextShoppingDay then treats it as earlier in the week than any day.
        return __userPreferences.getInt(MEAL_SHOPPING_DAY_KEY, 0);
    }

    public static HashMap<Integer, Boolean> getHashOfAvailableExercises() {
        // The first call loads the stored id set into a new map. When nothing is stored,
        // refreshAvailExIdList rebuilds the map from the database and stores it. The returned map
        // is the shared field, not a copy.
        if (__exIdHash == null) {
            Set<String> idSet = __userPreferences.getStringSet(AVAIL_EXS_DATA_KEY, Collections.<String>emptySet());
            if (idSet != null && idSet.size() > 0) {
                __exIdHash = new HashMap<>(idSet.size());
                for (String idString : idSet) {
                    __exIdHash.put(Integer.decode(idString), true);
                }
            } else {
                refreshAvailExIdList();
            }
        }
        return __exIdHash;
    }

    public static float getHeightCentimeters() {
        return __userPreferences.getFloat(HEIGHT_CENTIMETERS_KEY, 0);
    }

    /**
     *
     * @return list of equipment available for users home environment
     */
    public static List<Equipment> getHomeOptionalEquipment() {
        // Resolves the optional_equipment resource ids to Equipment rows; these are the home items
        // offered for selection and the home entries sent to the server.
        return UserPreferences.getOptionalEquipment(R.array.optional_equipment);
    }

    public static boolean getIsUsingGymEquipments() {
        return __userPreferences.getBoolean(IS_USING_GYM_EQUIPMENTS, false);
    }

    /**
     * @return Set containing all of the known Bluetooth device MAC addresses attached to this device
     */
    public static Set<String> getKnownBluetoothMACs() {
        // The returned set comes straight from SharedPreferences and must not be modified;
        // addKnownBluetoothMAC and removeKnownBluetoothMAC copy it before making changes. With
        // nothing stored, an empty immutable set is returned.
        return __userPreferences.getStringSet(KNOWN_BLUETOOTH_DEVICE_ADDRESSES, Collections.<String>emptySet());
    }

    public static int getLastKnownVersion() {
        return __userPreferences.getInt(APP_VERSION_KEY, 0);
    }

    public static String getLastName() {
        return __userPreferences.getString(LASTNAME_KEY, null);
    }

    public static String getLastReviewedVersion() {
        return __userPreferences.getString(LAST_REVIEWED_VERSION_KEY, null);
    }

    public static int getMealPlan() {
        return __userPreferences.getInt(MEAL_PLAN_KEY, 0);
    }

    public static String getMealPlanName() {
        return __userPreferences.getString(MEAL_PLAN_NAME_KEY, null);
    }

    public static int getMoodType() {
        return __userPreferences.getInt(MOOD_TYPE_KEY, -1);
    }

    public static long getNavigationTime() {
        // The in-memory navTime serves as the default, so an unset preference reads as 3 unless
        // navTime has been changed.
        return __userPreferences.getLong(REST_NAV_TIME_KEY, navTime);
    }

    public static Date getNextShoppingDay() {
        // Finds the next occurrence of the stored shopping weekday, strictly after today. With
        // today Wednesday (4): shopping day Friday (6) gives 6 − 4 = 2 days ahead, Monday (2)
        // gives 2 + 7 − 4 = 5, and Wednesday itself gives 7. With no day stored (0), the result is
        // 7 − today, which on Saturday is 0, that is, today. The current time of day is kept.
        int currentDayOfWeek = currentDayOfWeek();
        int groceryShoppingDay = getGroceryShoppingDayOfWeek();
        int dayOffset = (groceryShoppingDay <= currentDayOfWeek ? groceryShoppingDay + 7
                : groceryShoppingDay) - currentDayOfWeek;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }

    /**
     * The list keeps the order of the resource array, and ids with no Equipment row are left out.
     * Integer.decode throws NumberFormatException on an id that is not numeric.
     */
    public static List<Equipment> getOptionalEquipment(int arrayId) {
        List<Equipment> optionalEquipments = new ArrayList<>();
        String equipmentIds[] = getOptionalEquipmentIds(arrayId);
        int len = equipmentIds.length;
        Equipment equipment;
        for (int i = 0; i < len; i++) {
            Integer equipment_id = Integer.decode(equipmentIds[i]);
            equipment = DBSearchUtils.GetObjectWithID(Equipment.class, equipment_id);
            if (equipment != null)
                optionalEquipments.add(equipment);
        }
        return optionalEquipments;
    }

    private static String[] getOptionalEquipmentIds(int id) {
        String equipmentIds[] = Global.getResources().getStringArray(id);
        return equipmentIds;
    }

    public static String getPassword() {
        return __userPreferences.getString(PASSWORD_KEY, null);
    }

    public static Equipment getPreviousEquipment() {
        // The previous activity, segment and equipment are held in memory only, set through their
        // setters, and are null after clearValues or a process restart.
        return _lastEquipment;
    }

    public static String getProfilePic() {
        return __userPreferences.getString(PROFILE_PIC_KEY, null);
    }

    public static String getPromoCode() {
        return __userPreferences.getString(PROMO_CODE_KEY, null);
    }

    public static String getPromoName() {
        return __userPreferences.getString(PROMO_NAME_KEY, null);
    }

    public static long getPurchaseDate() {
        return __userPreferences.getLong(PURCHASE_DATE_KEY, 0L);
    }

    public static String getPurchaseToken() {
        return __userPreferences.getString(PURCHASE_TOKEN_KEY, null);
    }

    public static String getPurchasedSkuCurrencyCode() {
        return __userPreferences.getString(PURCHASED_SKU_CURR_CODE_KEY, null);
    }

    public static String getPurchasedSkuId() {
        return __userPreferences.getString(PURCHASED_SKU_ID_KEY, null);
    }

    public static String getPurchasedSkuPrice() {
        return __userPreferences.getString(PURCHASED_SKU_PRICE_KEY, null);
    }

    public static String getReferringUserEmail() {
        return __userPreferences.getString(REFERRING_USER_EMAIL_KEY, null);
    }

    public static String getReferringUserName() {
        return __userPreferences.getString(REFERRING_USER_NAME_KEY, null);
    }

    public static long getResetTimeForRoutine(long routineId) {
        // The key is the routine id written as a plain decimal string, for example "42" for
        // routine 42, in the same file as the named keys. 0 means no reset time is stored.
        return __userPreferences.getLong("" + routineId, 0);
    }

    public static String getReviewString() {
        return __userPreferences.getString(DATE_OF_LAST_REVIEW_KEY, null);
    }

    public static int getRoutinePagerLastVisitedIndex() {
        return __userPreferences.getInt(ROUTINE_PAGER_LAST_VISITED_INDEX_KEY, 0);
    }

    public static int getRoutinePlan() {
        return __userPreferences.getInt(ROUTINE_PLAN_KEY, 0);
    }

    public static String getRoutineRaceType() {
        // "Marathon" is returned when setRoutineRaceType has never been called or its value was
        // removed.
        return __userPreferences.getString(CURRENT_ROUTINE_RACE_TYPE, "Marathon");
    }

    public static String getShoeTrackerData() {
        return __userPreferences.getString(SHOE_TRACKER_KEY, null);
    }

    public static JSONArray getStoredEventDetailsJSONArray() {
        // Returns null when nothing is stored or the stored text is not a valid JSON array; parse
        // errors are only printed.
        JSONArray eventsJSONArray = null;
        String jsonString = __userPreferences.getString(KEY_EVENT_DETAILS_JSON, null);
        if (jsonString != null) {
            try {
                eventsJSONArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return eventsJSONArray;
    }

    public static JSONArray getStoredPreloadJSONArray() {
        // Same behavior as getStoredEventDetailsJSONArray, for the preload array that
        // savePreloadJSON writes and clearPreloadJSON removes.
        JSONArray preloadJSONArray = null;
        String jsonString = __userPreferences.getString(EXTRA_PRELOADS_JSON, null);
        if (jsonString != null) {
            try {
                preloadJSONArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return preloadJSONArray;
    }

    public static int getSubTabIndexForWorkoutTab() {
        return __userPreferences.getInt(KEY_SUB_TAB_INDEX_FOR_WORKOUT_TAB, -1);
    }

    public static Date getSubscriptionExpiryDate() {
        // Parsed with the date-only pattern. DateFormat.parse reads from the start and ignores any
        // trailing text, so a stored value with a time after the date still gives midnight of that
        // date. An empty or unparseable value gives null.
        Date date = null;
        String expiryDateString = __userPreferences.getString(SUBSCRIPTION_EXP_DATE_KEY, null);
        if (!TextUtils.isEmpty(expiryDateString)) {
            try {
                date = birthdateFormat.parse(expiryDateString);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG,  e.getMessage());
            }
        }
        return date;
    }

    public static int getTotalNoOfWorkoutsCompleted() {
        return __userPreferences.getInt(WORKOUT_COMPLETED_COUNT, 0);
    }

    public static String getUserId() {
        return __userPreferences.getString(USER_ID_KEY, null);
    }

    protected static SharedPreferences getUserPreferences() {
        // Returns the shared handle itself, so callers in this package or in subclasses can read
        // or edit keys directly, bypassing the typed accessors.
        return __userPreferences;
    }

    public static String getWeatherCardJSONString() {
        return __userPreferences.getString(WEATHER_CARD_JSON_KEY, null);
    }

    public static float getWeightKG() {
        // 70 is returned until a weight is stored.
        return __userPreferences.getFloat(WEIGHT_KG_KEY, 70);
    }

    public static boolean hasFitnessLevelSet() {
        // Uses 0 as the default instead of getFitnessLevelId's 3, so it reports whether a level
        // was ever stored. A stored 0 also counts as unset.
        return __userPreferences.getInt(FITNESS_LEVEL_KEY, 0) != 0;
    }

    public static boolean hasStaticDownload() {
        return staticDownloadMillis() != -1;
    }

    public static void initSharedPreferences(Context ctx) {
        // Must run before the other accessors. The routine file is named after Routine's simple
        // class name. Calling it again replaces the handles and context but leaves the in-memory
        // caches as they are.
        context = ctx;
        __routinePreferences = ctx.getSharedPreferences(Routine.class.getSimpleName(), Context.MODE_PRIVATE);
        __userPreferences = ctx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
    }

    @Deprecated
    public static List<Exercise> invisibleExercises() {
        return Collections.unmodifiableList(java.util.Collections.<Exercise>emptyList());
    }

    public static boolean isGuestUser() {
        // An account counts as a guest when its stored email contains "unclaimed--" anywhere; with
        // no email stored the result is false.
        boolean isGuestUser = false;
        String userName = UserPreferences.getEmail();
        if (!TextUtils.isEmpty(userName) && userName.contains("unclaimed--")) {
            isGuestUser = true;
        }
        return isGuestUser;
    }

    public static boolean isGymGenTutorialPresented() {
        return __userPreferences.getBoolean(GYM_GEN_TUTORIAL_PRESENTED_KEY, false);
    }

    public static boolean isOutdoorSelected() {
        return __userPreferences.getBoolean(KEY_OUTDOOR_IS_SELECTED, false);
    }

    public static boolean isRoutineRollover() {
        return __userPreferences.getBoolean(SHOULD_ROLLOVER_KEY, false);
    }

    public static boolean isSamsungDeepLink() {
        return __userPreferences.getBoolean(IS_SAMSUNG_DEEP_LINK_KEY, false);
    }

    public static boolean isUserAReferredUser() {
        // All four referral fields must be non-empty, so one missing field makes the user count as
        // not referred.
        String referringMail = getReferringUserEmail();
        String referringName = getReferringUserName();
        String promoCode = getPromoCode();
        String promoName = getPromoName();
        boolean valid = !TextUtils.isEmpty(referringMail) && !TextUtils.isEmpty(referringName)
                && !TextUtils.isEmpty(promoCode) && !TextUtils.isEmpty(promoName);
        return valid;
    }

    public static boolean isUserOnboardingComplete() {
        return __userPreferences.getBoolean(USER_FIRST_TIME_ONBOARDING_KEY, false);
    }

    public static boolean isWorkoutTabPresentedToGuestUser() {
        return __userPreferences.getBoolean(WORKOUT_TAB_PRESENTED_TO_GUEST_USER_KEY, false);
    }

    public static boolean isYahooDeepLink() {
        return __userPreferences.getBoolean(IS_YAHOO_DEEP_LINK_KEY, false);
    }

    public static WorkoutSegment last_segment() {
        return _lastSegment;
    }

    /**
     * Reads every field with opt* calls, so a missing field becomes "", NaN or the given default
     * and its setter is skipped. NaN fails the height > 0 and weight > 0 tests, so those two stay
     * unchanged when absent. should_refresh becomes true when any stored value differs from the
     * server's value.
     */
    public static boolean loadServerPreferences(JSONObject serverPreferences) {
        String clientToken = serverPreferences.optString(AUTH_TOKEN_KEY);
        String email = serverPreferences.optString("email");
        String firstName = serverPreferences.optString(FIRSTNAME_KEY);
        String lastName = serverPreferences.optString(LASTNAME_KEY);
        String gender = serverPreferences.optString(GENDER_KEY);
        String birthday = serverPreferences.optString(DATE_OF_BIRTH_KEY);
        double height = serverPreferences.optDouble(HEIGHT_CENTIMETERS_KEY);
        double weight = serverPreferences.optDouble(WEIGHT_KG_KEY);
        String unitOfMeasurement = serverPreferences.optString("measurement_unit");
        int mealPlanID = serverPreferences.optInt("meal_plan_id", 0);
        String mealPlanName = serverPreferences.optString("meal_plan_name");
        JSONArray routineData = serverPreferences.optJSONArray("routine_data");
        JSONArray equipmentArray = serverPreferences.optJSONArray("available_location_equipment");
        int selectedRoutineId = serverPreferences.optInt("selected_routine", 0);
        int fitnessLevelRank = serverPreferences.optInt("fitness_level", 0);
        boolean hasLegacyMeals = serverPreferences.optBoolean("has_legacy_meals", false);
        int shoppingDay = serverPreferences.optInt("shopping_day_of_week", 0);
        int workoutCount = serverPreferences.optInt("workout_count", 0);
        boolean should_refresh = false;

        // The subscription value is stored as text whenever it is present; an object value is
        // stored as its JSON text. getJSONObject throws when the key is missing or not an object,
        // and that is caught, so an expiry date is stored only from an object with a non-empty
        // next_billing_date.
        try {
            String subscriptionString = serverPreferences.optString("subscription");
            if (!TextUtils.isEmpty(subscriptionString))
                UserPreferences.setDrupalSubscriptionJsonObject(subscriptionString);
            JSONObject subscriptionJSONObject = serverPreferences.getJSONObject("subscription");
            if (subscriptionJSONObject != null) {
                String subscriptionExpiry = subscriptionJSONObject.optString("next_billing_date", null);
                if (!TextUtils.isEmpty(subscriptionExpiry))
                    UserPreferences.setSubscriptionExpiryDate(subscriptionExpiry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A positive rank is compared with the rank of the current level, whose id defaults to 3.
        // The server's level is looked up by rank and stored only when a row with that rank
        // exists.
        if (fitnessLevelRank > 0) {
            int currentFitnessLevelRank = getFitnessLevel().rank;
            should_refresh = fitnessLevelRank != currentFitnessLevelRank; // default to false if equal
            List<DBSearchItem> terms = Collections.<DBSearchItem>singletonList(new DBSearchItem("rank", fitnessLevelRank));
            FitnessLevel serverFitnessLevel = DBSearchUtils.GetFirstObjectForTerms(FitnessLevel.class, terms);
            if (serverFitnessLevel != null) {
                setFitnessLevel(serverFitnessLevel);
            }
        }
        // For each text field an empty server value is ignored, so the server cannot clear a
        // stored value here. A non-empty value is compared with the stored one before it is
        // written.
        if (!TextUtils.isEmpty(clientToken)) {
            should_refresh = should_refresh || !clientToken.equals(getAuthToken());
            setAuthToken(clientToken);
        }
        if (!TextUtils.isEmpty(email)) {
            should_refresh = should_refresh || !email.equals(getEmail());
            setEmail(email);
        }
        if (!TextUtils.isEmpty(firstName)) {
            should_refresh = should_refresh || !firstName.equals(getFirstName());
            setFirstName(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            should_refresh = should_refresh || !lastName.equals(getLastName());
            setLastName(lastName);
        }
        if (!TextUtils.isEmpty(gender)) {
            should_refresh = should_refresh || !gender.equals(getGender());
            setGender(gender);
        }
        if (!TextUtils.isEmpty(birthday)) {
            should_refresh = should_refresh || !birthday.equals(getBirthdayString());
            setBirthdayString(birthday);
        }
        if (!TextUtils.isEmpty(unitOfMeasurement)) {
            // Only a case-insensitive "metric" selects metric units; any other non-empty value,
            // such as "imperial", stores false.
            boolean metric = unitOfMeasurement.toLowerCase().equals("metric");
            should_refresh = should_refresh || metric != UserWantsMetricUnits();
            setUnitInMetrics(metric);
        }
        if (height > 0) {
            // The server value is cast to float before comparing, because the stored height is a
            // float; a value kept exactly as stored then compares equal.
            should_refresh = should_refresh || (float) height != getHeightCentimeters();
            setHeightCentimeters((float) height);
        }
        if (weight > 0) {
            should_refresh = should_refresh || weight != getWeightKG();
            setWeightKG((float) weight);
        }
        if (mealPlanID > 0) {
            should_refresh = should_refresh || mealPlanID != getMealPlan();
            setMealPlan(mealPlanID);
        }
        if (!TextUtils.isEmpty(mealPlanName)) {
            // The meal plan name is compared ignoring case, so "Keto" against a stored "keto" does
            // not count as a change; the server's spelling is stored anyway.
            should_refresh = should_refresh || !mealPlanName.equalsIgnoreCase(getMealPlanName());
            setMealPlanName(mealPlanName);
        }
        // setRoutineData is placed before should_refresh in the || so it runs whenever the array
        // is non-empty; with the order reversed, an earlier change would skip importing workouts.
        if (routineData != null) {
            if (routineData.length() > 0 && (setRoutineData(routineData) || should_refresh))
                should_refresh = true;
        }

        // Called even when the server sent no equipment array, because
        // setAvailableEquipmentFromServer also applies the default gym state and rebuilds the
        // caches. It comes first in the || for the same reason as setRoutineData.
        if (setAvailableEquipmentFromServer(equipmentArray) || should_refresh) {
            should_refresh = true;
        }
        // A positive routine id is stored as current and its routine group is looked up from the
        // database; a different id from the stored one counts as a change.
        if (selectedRoutineId > 0) {
            int currentSelectedRoutineId = getCurrentRoutine();
            if (should_refresh || selectedRoutineId != currentSelectedRoutineId)
                should_refresh = true;
            setCurrentRoutineById(selectedRoutineId);
            setRoutineGroupForRoutineId(selectedRoutineId);
        }

        // The identify call runs only after the new user id is stored.
        String userId = serverPreferences.optString(USER_ID_KEY);
        if (!TextUtils.isEmpty(userId)) {
            should_refresh = should_refresh || !userId.equals(getUserId());
            setUserId(userId);
            SegmentAnalyticsIdentify.identifyUserIdIfNotDone();
        }
        // optBoolean returns false when the field is absent, so a response without it overwrites a
        // stored true with false.
        boolean didPreRegister = serverPreferences.optBoolean(DID_PRE_REGISTER_KEY);
        setDidPreRegister(didPreRegister);
        // Legacy meals allow deferral and clear the live date, so shouldThrowAMPOnboarding can
        // return true again unless onboarding is complete.
        if (hasLegacyMeals) {
            setUserCanDeferAMP(true);
            setAMPLiveDate(null);
        }
        // Both are written on every call, and a missing field defaults to 0, so a response without
        // them resets the workout count and shopping day.
        setTotalNoOfWorkoutsCompleted(workoutCount);
        setGroceryShoppingDayOfWeek(shoppingDay);
        return should_refresh;
    }

    public static void markGymGenTutorialPresented() {
        __userPreferences.edit().putBoolean(GYM_GEN_TUTORIAL_PRESENTED_KEY, true).apply();
    }

    public static void markUserOnboardingComplete() {
        __userPreferences.edit().putBoolean(USER_FIRST_TIME_ONBOARDING_KEY, true).apply();
    }

    public static void markWorkoutTabPresentedToGuestUser() {
        __userPreferences.edit().putBoolean(WORKOUT_TAB_PRESENTED_TO_GUEST_USER_KEY, true).apply();
    }

    public static boolean needsRequestBatteryOptimization() {
        // The flag that setRequestedBatteryOptimization writes is inverted, so this returns true
        // until a request has been recorded.
        boolean alreadyRequestedBattery = __userPreferences.getBoolean(BATTERY_OPTIMIZATION_KEY, false);
        return !alreadyRequestedBattery;
    }

    public static WorkoutActivity previous_activity() {
        return _lastActivity;
    }

    private static void refreshAvailExIdList() {
        // Goes over every Equipment row from DBSearchUtils.GetAllObjects, not the cached available
        // lists, and marks each exercise from availableExercises as true. The new map replaces
        // __exIdHash and is then stored through saveAvailExListBundle.
        List<Equipment> optionalEquipments = DBSearchUtils.GetAllObjects(Equipment.class);
        __exIdHash = new HashMap<>(100);
        Equipment opEquipment;
        for (Iterator iterator = optionalEquipments.iterator(); iterator.hasNext(); ) {
            opEquipment = (Equipment) iterator.next();
            List<Exercise> exercises = opEquipment.availableExercises();
            for (Iterator iterator2 = exercises.iterator(); iterator2.hasNext(); ) {
                Exercise object = (Exercise) iterator2.next();
                __exIdHash.put(object.id, true);
            }
        }
        saveAvailExListBundle(__exIdHash);
    }

    public static void removeAvailableEquipment(Equipment equipment) {
        // Nothing is written or rebuilt when the item is not in the list. List.remove drops only
        // the first equal element.
        if (getAvailableEquipment().contains(equipment)) {
            _cachedAvailableEquipment.remove(equipment);
            UserPreferences.setAvailableEquipment(_cachedAvailableEquipment);
            refreshAvailExIdList();
        }
    }

    public static void removeAvailableEquipments(List<Equipment> equipments) {
        // Only items present in the list are collected, but the cache is written and the exercise
        // map rebuilt even when none matched. removeAll drops every equal element.
        List<Equipment> list = getAvailableEquipment();
        List<Equipment> listToRemove = new ArrayList<>();
        for (Equipment equipment : equipments) {
            if (list.contains(equipment)) {
                listToRemove.add(equipment);
            }
        }
        _cachedAvailableEquipment.removeAll(listToRemove);
        UserPreferences.setAvailableEquipment(_cachedAvailableEquipment);
        refreshAvailExIdList();
    }

    public static void removeAvailableGymEquipments(List<Equipment> equipments) {
        // Gym version of removeAvailableEquipments, with the same write and rebuild even when
        // nothing was removed.
        List<Equipment> list = getAvailableGymEquipment();
        List<Equipment> listToRemove = new ArrayList<>();
        for (Equipment equipment : equipments) {
            if (list.contains(equipment)) {
                listToRemove.add(equipment);
            }
        }
        _cachedAvailableGymEquipment.removeAll(listToRemove);
        UserPreferences.setAvailableGymEquipment(_cachedAvailableGymEquipment);
        refreshAvailExIdList();
    }

    /**
     * Removes a MAC address from the set of known Bluetooth devices.
     *
     * @see #getKnownBluetoothMACs()
     *
     * @param mac The MAC Address of the device to forget
     */
    public static void removeKnownBluetoothMAC(String mac) {
        // Works on a copy for the same reason as addKnownBluetoothMAC; removing an unknown MAC
        // leaves the stored set unchanged.
        HashSet<String> set = new HashSet<>(getKnownBluetoothMACs());
        set.remove(mac);
        __userPreferences.edit().putStringSet(KNOWN_BLUETOOTH_DEVICE_ADDRESSES, set).apply();
    }

    public static void resetRoutineAssociatedWithRoutineGroup(List<RoutineAssociatedWithGroup> routineAssociatedWithGroups) {
        // Stamps every routine in the list with the current time as its reset time; a null list
        // does nothing, and a non-positive routine id clears that id's key instead, per
        // setRoutineResetDate.
        if (routineAssociatedWithGroups != null) {
            for (RoutineAssociatedWithGroup associatedWithGroup : routineAssociatedWithGroups) {
                setRoutineResetDate(associatedWithGroup.getRoutineId(), System.currentTimeMillis());
            }
        }
    }

    private static void saveAvailExListBundle(HashMap<Integer, Boolean> hashMap) {
        // Only ids mapped to true are stored, for example {5: true, 9: false} becomes {"5"}. apply
        // writes asynchronously, so the set reaches disk after this returns.
        Set<String> set = new HashSet<>(hashMap.size());
        Boolean b;
        for (Integer intKey : hashMap.keySet()) {
            b = hashMap.get(intKey);
            if (b) {
                set.add(String.valueOf(intKey));
            }
        }
        __userPreferences.edit().putStringSet(AVAIL_EXS_DATA_KEY, set).apply();
    }

    public static void saveEventDetailsJSON(JSONArray jsonArray) {
        // Stored as JSONArray.toString text, which getStoredEventDetailsJSONArray parses back.
        __userPreferences.edit().putString(KEY_EVENT_DETAILS_JSON, jsonArray.toString()).apply();
    }

    public static void saveMoodType(int type) {
        __userPreferences.edit().putInt(MOOD_TYPE_KEY, type).apply();
    }

    public static void savePreloadJSON(JSONArray preloadJSONArray) {
        __userPreferences.edit().putString(EXTRA_PRELOADS_JSON, preloadJSONArray.toString()).apply();
    }

    public static void saveWeatherCardJSONString(String jsonString) {
        __userPreferences.edit().putString(WEATHER_CARD_JSON_KEY, jsonString).apply();
    }

    /**
     * null is stored as 0, which AMPLiveDate reads back as null.
     */
    public static void setAMPLiveDate(Date liveDate) {
        long time;
        if (liveDate != null) {
            time = liveDate.getTime();
        } else {
            time = 0;
        }
        __userPreferences.edit().putLong(AMP_LIVE_DATE_KEY, time).apply();
    }

    public static void setAbToken(String s) {
        __userPreferences.edit().putString(AB_TOKEN_KEY, s).apply();
    }

    public static void setAmpBatchCooking(String batchCooking) {
        __userPreferences.edit().putString(AMP_BATCH_COOKING_KEY, batchCooking).apply();
    }

    public static void setAmpPeopleNumber(String peopleNumber) {
        __userPreferences.edit().putString(AMP_PEOPLE_NUMBER_KEY, peopleNumber).apply();
    }

    public static void setAuthToken(String token) {
        __userPreferences.edit().putString(AUTH_TOKEN_KEY, token).apply();
    }

    public static void setAvailableEquipment(List<Equipment> list) {
        // The given list becomes the cache itself, with no copy. A null or empty list stores null,
        // which SharedPreferences treats as removing the key, so a later reload falls back to
        // defaultEquipment; the cache keeps the empty list until it is dropped. The exercise map
        // is not rebuilt here, so callers call refreshAvailExIdList.
        _cachedAvailableEquipment = list;
        Set<String> idList = null;
        if (list != null && list.size() > 0) {
            idList = new HashSet<>();
            Equipment equipment;
            for (int a = 0; a < list.size(); a++) {
                equipment = list.get(a);
                idList.add(String.valueOf(equipment.id));
            }
        }
        __userPreferences.edit().putStringSet(CURRENT_EQUIP_KEY, idList).apply();
    }

    public static boolean setAvailableEquipmentFromServer(JSONArray equipments) {
        // While the default gym state is still stored, the result is true whatever the server
        // sent. After the first successful run that state is false, so later calls report a change
        // only when a stored id set changed.
        boolean should_refresh = false;
        try {
            boolean defaultGymEquipmentState = getDefaultGymEquipmentStateFromPref();
            if (defaultGymEquipmentState) {
                // While the default gym state is set, all gym equipment is marked as available.
                Set<String> allGymEquipmentIds = new HashSet<>(defaultEquipment());
                allGymEquipmentIds.addAll(getAllGymEquipmentIds());
                __userPreferences.edit().putStringSet(CURRENT_GYM_EQUIP_KEY, allGymEquipmentIds).apply();
                should_refresh = true;
            }

            // The whole array is passed once for each location; each pass keeps only the entries
            // tagged with its location id.
            if (equipments!=null) {
                boolean homeRefresh = setEquipmentToPrefFromServer(equipments, CURRENT_EQUIP_KEY, EQUIPMENT_HOME_LOCATION);
                boolean gymRefresh = setEquipmentToPrefFromServer(equipments, CURRENT_GYM_EQUIP_KEY, EQUIPMENT_GYM_LOCATION);
                should_refresh = should_refresh || homeRefresh || gymRefresh;
            }

            // Drop the cached lists and rebuild them from the updated equipment sets.
            _cachedAvailableEquipment = null;
            _cachedAvailableGymEquipment = null;
            getAvailableEquipment();
            getAvailableGymEquipment();

            // The default gym state only applies until server preferences have been loaded.
            setDefaultGymEquipmentStateToPref(false);
            return should_refresh;
        } catch (JSONException e) {
            // A parse failure can only come from setEquipmentToPrefFromServer, before the caches
            // are dropped and before the default gym state is cleared, so both keep their earlier
            // values.
            Log.e(TAG, "Error parsing equipment data: " + equipments.toString());
        }
        return should_refresh;
    }

    public static void setAvailableGymEquipment(List<Equipment> list) {
        // Gym version of setAvailableEquipment: an empty list removes the stored gym set, and a
        // later reload then falls back to defaultEquipment.
        _cachedAvailableGymEquipment = list;
        Set<String> idList = null;
        if (list != null && list.size() > 0) {
            idList = new HashSet<>();
            Equipment equipment;
            for (int a = 0; a < list.size(); a++) {
                equipment = list.get(a);
                idList.add(String.valueOf(equipment.id));
            }
        }
        __userPreferences.edit().putStringSet(CURRENT_GYM_EQUIP_KEY, idList).apply();
    }

    public static void setBirthday(Date birth) {
        // A null date is ignored, so this cannot clear a stored birthday; setBirthdayString(null)
        // removes it.
        if (birth != null) {
            String birthday = birthdateFormat.format(birth);
            setBirthdayString(birthday);
        }
    }

    public static void setBirthdayString(String birthday) {
        __userPreferences.edit().putString(DATE_OF_BIRTH_KEY, birthday).apply();
    }

    public static void setCachedRoutineId(int routineId) {
        // Ids for which UtilityMethods.isWorkoutFreeRun returns true are not stored, so the
        // earlier cached id stays.
        if (UtilityMethods.isWorkoutFreeRun(routineId)) {
            return;
        }
        __userPreferences.edit().putInt(KEY_CACHED_ROUTINE_ID, routineId).apply();
    }

    public static void setCompositeRoutineById(int templateId) {
        __userPreferences.edit().putInt(COMPOSITE_ROUTINE_KEY, templateId).apply();
    }

    public static void setCountryName(String countryName) {
        __userPreferences.edit().putString(COUNTRY_NAME_KEY, countryName).apply();
    }

    public static void setCurrencyCode(String currencyCode) {
        __userPreferences.edit().putString(EXTRA_CURRENCY_CODE, currencyCode).apply();
    }

    @Deprecated
    public static void setCurrentDay(@NonNull Routine routine, int day) {
        // The per-routine day is kept in the separate routine file, keyed by the routine id
        // string.
        SharedPreferences.Editor edit = __routinePreferences.edit();
        edit.putInt(String.valueOf(routine.id), day).apply();
    }

    public static void setCurrentRoutine(Routine routine) {
        // The race type is saved for any non-null routine, but the id only for a non-supplemental
        // one, so a supplemental routine updates the race type and leaves the earlier current id.
        // A null routine stores -1.
        int id = -1;
        if (routine != null) {
            id = routine.id;
            setRoutineRaceType(routine.raceType());
        }
        if (routine == null || !routine.isSupplemental())
            setCurrentRoutineById(id);
    }

    public static void setCurrentRoutineById(int routineId) {
        __userPreferences.edit().putInt(CURRENT_ROUTINE_KEY, routineId).apply();
    }

    public static void setCurrentRoutineForFitnessLevelId(String fitnessId) {
        // Runs only with a positive stored routine plan and a context. It takes the first row of
        // the group for the given fitness id. In rollover mode it searches composite routines,
        // stores the composite id and uses that composite's current routine. Otherwise it stores
        // the routine and writes 0 as the composite id, which differs from the -1 read default. No
        // match leaves both stored values unchanged.
        int routineOrderId = getRoutinePlan();
        if (routineOrderId > 0) {
            Context context = UserPreferences.context;
            if (context != null) {
                SQLiteDatabase sqLiteDatabase = WorkoutDatabaseHelper.sharedDBHelper(context).getReadableDatabase();
                if (sqLiteDatabase != null && routineOrderId > 0) {
                    String query = "select r.id from routine r INNER JOIN routine_group_item rgr on r.id=rgr.routine_id where rgr.routine_group_id=? AND r.fitness_level_id=?";
                    if (isRoutineRollover()) {
                        query = "select cr.id from composite_routine cr INNER JOIN routine_group_item rgr on cr.id=rgr.composite_routine_id where rgr.routine_group_id=? AND cr.fitness_level_id=?";
                    }
                    String args[] = {String.valueOf(routineOrderId), fitnessId};
                    // The group id and fitness id are passed as bound ? arguments, not joined into
                    // the SQL text.
                    Cursor cursor = sqLiteDatabase.rawQuery(query, args);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int routineId = cursor.getInt(0);
                            if (routineId > 0) {
                                if (isRoutineRollover()) {
                                    UserPreferences.setCompositeRoutineById(routineId);
                                    CompositeRoutine compositeRoutine = DBSearchUtils.GetObjectWithID(CompositeRoutine.class, routineId);
                                    UserPreferences.setCurrentRoutineById(compositeRoutine.getCurrentRoutine().id);
                                } else {
                                    UserPreferences.setCurrentRoutineById(routineId);
                                    UserPreferences.setCompositeRoutineById(0);
                                }
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                }
            }
        }
    }

    public static void setDataSettings(int dataSettings) {
        __userPreferences.edit().putInt(DATA_SETTINGS_KEY, dataSettings).apply();
    }

    private static void setDefaultGymEquipmentStateToPref(boolean defaultEquipmentState){
        __userPreferences.edit().putBoolean(DEFAULT_GYM_EQUIPMENT_STATE, defaultEquipmentState).apply();
    }

    public static void setDidPreRegister(boolean didPreRegister) {
        __userPreferences.edit().putBoolean(DID_PRE_REGISTER_KEY, didPreRegister).apply();
    }

    public static void setDrupalSubscriptionJsonObject(String subscriptionString) {
        __userPreferences.edit().putString(SUBSCRIPTION_JSON_KEY, subscriptionString).apply();
    }

    public static void setEmail(String email) {
        // A non-empty email is also set as the crash reporter's user id. A null email is still
        // passed to putString, which SharedPreferences treats as removing the key.
        if (email != null && !email.isEmpty()) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId(email);
        }

        __userPreferences.edit().putString(EMAIL_ADDRESS_KEY, email).apply();
    }

    /**
     * Applies the server's equipment availability for one location to the stored set.
     *
     * @return true if the stored set changed
     */
    private static boolean setEquipmentToPrefFromServer(JSONArray equipmentServerArray, String key, int locationId) throws JSONException {
        // Starts from the stored set for this location, or defaultEquipment when none is stored,
        // and edits a copy, because the set from getStringSet must not be modified and the
        // original is needed for the final comparison.
        Set<String> equipments = __userPreferences.getStringSet(key, defaultEquipment());
        Set<String> equipmentsForServer = new HashSet<>(equipments);
        for (int i = 0; i < equipmentServerArray.length(); i++) {
            JSONObject equipmentObject = equipmentServerArray.getJSONObject(i);
            // getInt and getBoolean throw JSONException when an entry lacks an id or availability
            // flag, and the check runs before the location test, so such an entry aborts the
            // update for both locations. optInt gives 0 for a missing location, which matches
            // neither location id.
            String equipmentId = String.valueOf(equipmentObject.getInt(KEY_EQUIPMENT_ID));
            boolean isAvailable = equipmentObject.getBoolean(KEY_EQUIPMENT_IS_AVAILABLE);
            if (equipmentObject.optInt(KEY_EQUIPMENT_LOCATION) == locationId) {
                // For example, a stored home set {"10", "20"} with entries {20, location 1,
                // false}, {30, location 1, true} and {40, location 2, true} becomes {"10", "30"}
                // in the home pass, and the result is true.
                if (isAvailable) {
                    equipmentsForServer.add(equipmentId);
                } else {
                    equipmentsForServer.remove(equipmentId);
                }
            }
        }
        // The set is written even when unchanged, and the return value compares it with the set
        // read at the start.
        __userPreferences.edit().putStringSet(key, equipmentsForServer).apply();
        return !equipmentsForServer.equals(equipments);
    }

    public static void setFirebasePushToken(String firebasePushToken) {
        __userPreferences.edit().putString(FIREBASE_PUSH_TOKEN_KEY, firebasePushToken).apply();
    }

    public static void setFirstName(String firstName) {
        __userPreferences.edit().putString(FIRSTNAME_KEY, firstName).apply();
    }

    public static void setFitnessId(HashSet<Integer> items) {
        // An empty set stores {"1"}, the same value getFitnessPreferencesArray returns when
        // nothing is stored; the order of the ids does not matter in a string set.
        Set<String> stringSet = new HashSet<>();
        List<Integer> list = new ArrayList<>(items);
        if (items != null && items.size() > 0) {
            for (int a = 0; a < items.size(); a++) {
                stringSet.add(list.get(a) + "");
            }
        } else {
            stringSet.add("1");
        }

        __userPreferences.edit().putStringSet(FITNESS_ID_SET_KEY, stringSet).apply();
    }

    public static void setFitnessLevel(FitnessLevel fitnessLevel) {
        __userPreferences.edit().putInt(FITNESS_LEVEL_KEY, fitnessLevel.id).apply();
    }

    public static void setGender(String gender) {
        __userPreferences.edit().putString(GENDER_KEY, gender).apply();
    }

    public static void setGoalId(HashSet<Integer> items) {
        // Goal version of setFitnessId: an empty set stores {"1"}, which getGoalIdArray also
        // returns when nothing is stored.
        Set<String> stringSet = new HashSet<>();
        List<Integer> list = new ArrayList<>(items);
        if (items != null && items.size() > 0) {
            for (int a = 0; a < items.size(); a++) {
                stringSet.add(list.get(a) + "");

            }
        }else{
            stringSet.add("1");
        }
        __userPreferences.edit().putStringSet(GOAL_ID_SET_KEY, stringSet).apply();
    }

    public static void setGroceryShoppingDayOfWeek(int day) {
        __userPreferences.edit().putInt(MEAL_SHOPPING_DAY_KEY, day).apply();
    }

    public static void setHeightCentimeters(float height) {
        __userPreferences.edit().putFloat(HEIGHT_CENTIMETERS_KEY, height).apply();
    }

    public static void setIfRoutineRollover(boolean isRollover) {
        __userPreferences.edit().putBoolean(SHOULD_ROLLOVER_KEY, isRollover).apply();
    }

    public static void setIsSamsungDeepLink(boolean isSamsungDeepLink) {
        __userPreferences.edit().putBoolean(IS_SAMSUNG_DEEP_LINK_KEY, isSamsungDeepLink).apply();
    }

    public static void setIsUsingGymEquipments(boolean flag) {
        // Acts only when the flag changes. It then drops the exercise map from memory and storage,
        // so the next getHashOfAvailableExercises call rebuilds it through refreshAvailExIdList.
        if (getIsUsingGymEquipments() != flag) {
            __userPreferences.edit().putBoolean(IS_USING_GYM_EQUIPMENTS, flag).apply();
            __exIdHash = null;
            __userPreferences.edit().remove(AVAIL_EXS_DATA_KEY).apply();
        }
    }

    public static void setIsYahooDeepLink(boolean isYahooDeepLink) {
        __userPreferences.edit().putBoolean(IS_YAHOO_DEEP_LINK_KEY, isYahooDeepLink).apply();
    }

    public static void setLastKnownVersion(int version) {
        __userPreferences.edit().putInt(APP_VERSION_KEY, version).apply();
    }

    public static void setLastName(String lastName) {
        __userPreferences.edit().putString(LASTNAME_KEY, lastName).apply();
    }

    public static void setLastReviewedVersion(String appVersion) {
        __userPreferences.edit().putString(LAST_REVIEWED_VERSION_KEY, appVersion).apply();
    }

    public static void setMealPlan(int meal) {
        __userPreferences.edit().putInt(MEAL_PLAN_KEY, meal).apply();
    }

    public static void setMealPlanName(String mealPlanName) {
        __userPreferences.edit().putString(MEAL_PLAN_NAME_KEY, mealPlanName).apply();
    }

    public static void setNavigationTime(long navigationTime) {
        // After this, getNavigationTime returns the stored value and no longer the in-memory
        // navTime default.
        __userPreferences.edit().putLong(REST_NAV_TIME_KEY, navigationTime).apply();
    }

    public static void setOutdoorSelected(boolean isOutdoorSelected) {
        __userPreferences.edit().putBoolean(KEY_OUTDOOR_IS_SELECTED, isOutdoorSelected).apply();
    }

    public static void setPassword(String password) {
        __userPreferences.edit().putString(PASSWORD_KEY, password).apply();
    }

    public static void setPreviousEquipment(Equipment equipment) {
        _lastEquipment = equipment;
    }

    public static void setPrevious_activity(WorkoutActivity a) {
        _lastActivity = a;
    }

    public static void setProfilePic(String profilePic) {
        // A null picture is ignored, so this cannot clear a stored profile picture.
        if (profilePic == null) {
            return;
        }
        __userPreferences.edit().putString(PROFILE_PIC_KEY, profilePic).apply();
    }

    public static void setPurchaseDate(long purchaseDate) {
        __userPreferences.edit().putLong(PURCHASE_DATE_KEY, purchaseDate).apply();
    }

    public static void setPurchaseToken(String purchaseToken) {
        __userPreferences.edit().putString(PURCHASE_TOKEN_KEY, purchaseToken).apply();
    }

    public static void setPurchasedSkuCurrencyCode(String currencyCode) {
        // The same code is also written to the general currency key that getCurrencyCode reads.
        __userPreferences.edit().putString(PURCHASED_SKU_CURR_CODE_KEY, currencyCode).apply();
        setCurrencyCode(currencyCode);
    }

    public static void setPurchasedSkuId(String skuId) {
        __userPreferences.edit().putString(PURCHASED_SKU_ID_KEY, skuId).apply();
    }

    public static void setPurchasedSkuPrice(String price) {
        __userPreferences.edit().putString(PURCHASED_SKU_PRICE_KEY, price).apply();
    }

    public static void setReferringUserParams(String mailId, String referringUserName,
                                              String promoCode, String promoName) {
        // All four referral fields are written in one edit; isUserAReferredUser needs every one of
        // them non-empty.
        __userPreferences.edit().putString(REFERRING_USER_EMAIL_KEY, mailId)
                .putString(REFERRING_USER_NAME_KEY, referringUserName)
                .putString(PROMO_CODE_KEY, promoCode)
                .putString(PROMO_NAME_KEY, promoName)
                .apply();
    }

    public static void setRequestedBatteryOptimization(boolean value) {
        __userPreferences.edit().putBoolean(BATTERY_OPTIMIZATION_KEY, value).apply();
    }

    public static boolean setRoutineData(JSONArray routineData) {
        // For each entry, a completed workout is imported when the server's last completion is
        // later than the local one. getString also returns a numeric value as text, so the time
        // may arrive as a number or a string. A missing field throws JSONException and stops the
        // loop, leaving earlier entries imported. A non-numeric time throws NumberFormatException,
        // which this method does not catch.
        boolean should_refresh = false;
        if (routineData != null) {
            try {
                for (int i = 0; i < routineData.length(); i++) {
                    JSONObject routeItem = routineData.getJSONObject(i);
                    int routineId = routeItem.getInt("routine_id");
                    double lastCompletionDate = Double.parseDouble(routeItem.getString("ended_at_in_seconds"));
                    int lastCompletionDay = routeItem.getInt("last_day_number");
                    Routine routineObject = DBSearchUtils.GetObjectWithID(Routine.class, routineId);
                    if (routineObject != null) {
                        WorkoutHistoryObject lastWorkout = routineObject.lastCompletedWorkout();
                        // With no local workout, Long.MIN_VALUE makes any server time count as
                        // newer.
                        long lastCompletionDateLong = lastWorkout != null ? lastWorkout.getEndDate().getTime() : Long.MIN_VALUE;
                        // Seconds become milliseconds with rounding, for example 12.3456 s becomes
                        // 12346 ms.
                        long lastCompletionDateFromServer = Math.round(lastCompletionDate * 1000);
                        // A newer server time returns true even when no matching template is found
                        // below.
                        if (lastCompletionDateLong < lastCompletionDateFromServer) {
                            should_refresh = true;
                            List<DBSearchItem> terms = new ArrayList<>();
                            terms.add(new DBSearchItem("routine_id", routineId));
                            terms.add(new DBSearchItem("suggested_day", lastCompletionDay));
                            WorkoutTemplate workoutTemplate = DBSearchUtils.GetFirstObjectForTerms(WorkoutTemplate.class, terms);
                            if (workoutTemplate != null) {
                                CompletedWorkout workout = CompletedWorkout.createCompletedWorkoutForTemplate(workoutTemplate);
                                Date completionDate = new Date(lastCompletionDateFromServer);
                                // The start is set 1 ms before the end, so the imported workout
                                // has a minimal duration; it is also flagged as already uploaded.
                                workout.setStartDate(new Date(lastCompletionDateFromServer - 1));
                                workout.setEndDate(completionDate);
                                workout.setUploaded(true);
                                ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).update(workout);
                            } else {
                                Log.e(TAG, "Error finding template for routine " + routineId + " day " + lastCompletionDay);
                            }
                        }
                    } else {
                        Log.e(TAG, "Error finding routine for id: " + routineId);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing routine data: " + routineData.toString());
            }
        }
        return should_refresh;
    }

    public static void setRoutineGroup(int routinePlanId) {
        // The group id is stored under the routine plan key, which getRoutinePlan and
        // setCurrentRoutineForFitnessLevelId read.
        __userPreferences.edit().putInt(ROUTINE_PLAN_KEY, routinePlanId).apply();
    }

    public static void setRoutineGroupForRoutineId(int routineId) {
        // Looks up routine_group_item by item_id and stores the group id of the first row found
        // when it is positive; no row, a non-positive id or a missing context leaves the stored
        // plan unchanged.
        if (routineId > 0) {
            Context context = UserPreferences.context;
            if (context != null) {
                SQLiteDatabase sqLiteDatabase = WorkoutDatabaseHelper.sharedDBHelper(context).getReadableDatabase();
                if (sqLiteDatabase != null) {
                    String[] columns = new String[]{"routine_group_id"};
                    String where = "item_id=?";
                    String whereArgs[] = new String[]{String.valueOf(routineId)};
                    Cursor cursor = sqLiteDatabase.query("routine_group_item", columns, where, whereArgs, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int planId = cursor.getInt(0);
                            if (planId > 0) {
                                setRoutineGroup(planId);
                            }
                        }
                        cursor.close();
                    }
                }
            }
        }
    }

    public static void setRoutinePagerLastVisitedIndex(int routinePagerLastVisitedIndex) {
        __userPreferences.edit().putInt(ROUTINE_PAGER_LAST_VISITED_INDEX_KEY, routinePagerLastVisitedIndex).apply();
    }

    public static void setRoutineRaceType(String raceType) {
        __userPreferences.edit().putString(CURRENT_ROUTINE_RACE_TYPE, raceType).apply();
    }

    public static void setRoutineResetDate(long routineId, long updated_at) {
        // The key is the routine id as text, the same key getResetTimeForRoutine reads. For
        // example (42, t) with t > 0 stores t under "42", while (42, 0) removes that key.
        if (updated_at > 0 && routineId > 0)
            __userPreferences.edit().putLong("" + routineId, updated_at).apply();
        else
            __userPreferences.edit().remove("" + routineId).apply();
    }

    public static void setShoeTrackerData(String shoeTrackerData) {
        __userPreferences.edit().putString(SHOE_TRACKER_KEY, shoeTrackerData).apply();
    }

    public static void setShowReviewOnNumberWorkouts(int numberOfWorkouts) {
        // showReviewOnNumberWorkouts reads this back and returns 1 when nothing is stored.
        __userPreferences.edit().putInt(TRIGGER_REVIEW_WORKOUT_COUNT_KEY, numberOfWorkouts).apply();
    }

    public static void setStaticDownloadMillis(long updated_at) {
        // -1 is the marker for no static download; storing it has the same effect as
        // clearStaticDownload.
        __userPreferences.edit().putLong(STATIC_DOWNLOAD_KEY, updated_at).apply();
    }

    public static void setSubTabIndexForWorkoutTab(int selectedTabId) {
        __userPreferences.edit().putInt(KEY_SUB_TAB_INDEX_FOR_WORKOUT_TAB, selectedTabId).apply();
    }

    public static void setSubscriptionExpiryDate(String expiryDate) {
        __userPreferences.edit().putString(SUBSCRIPTION_EXP_DATE_KEY, expiryDate).apply();
    }

    public static void setTotalNoOfWorkoutsCompleted(int totalWorkoutsCompleted) {
        __userPreferences.edit().putInt(WORKOUT_COMPLETED_COUNT, totalWorkoutsCompleted).apply();
    }

    public static void setUnitInMetrics(boolean userPreference) {
        __userPreferences.edit().putBoolean(USER_WANTS_METRIC_KEY_KEY, userPreference).apply();
    }

    public static void setUserCanDeferAMP(boolean canDefer) {
        __userPreferences.edit().putBoolean(CAN_DEFER_AMP_KEY, canDefer).apply();
    }

    public static void setUserCardioRatioKey(int value) {
        __userPreferences.edit().putInt(CARDIO_RATIO_KEY, value).apply();
    }

    public static void setUserCompletedAMPOnboarding(boolean b) {
        // Set master variable that keeps track of whether or not user has seen the AMP onboarding.
        __userPreferences.edit().putBoolean(AMP_WIZARD_COMPLETE_KEY, b).apply();
    }

    public static void setUserId(String userId) {
        __userPreferences.edit().putString(USER_ID_KEY, userId).apply();
    }

    public static void setUserIntensityOffset(long offset) {
        __userPreferences.edit().putLong(INTENSITY_OFFSET_KEY, offset).apply();
    }

    public static void setUserPrefsNeedDownload(boolean flag){
        // Held in memory only, so every new process starts with true.
        needsServerDownload= flag;
    }

    public static void setUserPrefsNeedUpload(boolean flag) {
        // Persisted, unlike the download flag, so it survives restarts until it is set to false.
        __userPreferences.edit().putBoolean(HAS_DIRTY_USER_PREFS, flag).apply();
    }

    public static void setWeightKG(float weight) {
        __userPreferences.edit().putFloat(WEIGHT_KG_KEY, weight).apply();
    }

    public static void setWorkoutInSession(boolean a) {
        // Memory only; clearValues and a process restart both reset it to false.
        inSession = a;
    }

    public static void set_lastSegment(WorkoutSegment s) {
        _lastSegment = s;
    }

    public static int short_desc_after() {
        return 0;
    }

    /**
     * Never shown once onboarding is complete or the build flag is off. Otherwise it is shown
     * while there is no live date or once the live date has been reached.
     */
    public static boolean shouldThrowAMPOnboarding() {
        if (UserPreferences.userCompletedAMPOnboarding() || !BuildConfig.NEED_TO_SHOW_AMP_ONBOARDING) {
            return false;
        } else {
            Date liveDate = UserPreferences.AMPLiveDate();
            Date currentDate = new Date();
            // A live date equal to the current time already counts as reached.
            return (liveDate == null || liveDate.getTime() <= currentDate.getTime());
        }
    }

    public static int showReviewOnNumberWorkouts() {
        return __userPreferences.getInt(TRIGGER_REVIEW_WORKOUT_COUNT_KEY, 1);
    }

    public static long staticDownloadMillis() {
        return __userPreferences.getLong(STATIC_DOWNLOAD_KEY, -1);
    }

    @Deprecated
    public static int tabataRestLength() { return 30; }

    public static HashMap<Integer, Boolean> usableExercisesForAvailableEquipment() {
        // Builds a fresh map from every Equipment row, with the same result as
        // refreshAvailExIdList, but the map is neither cached nor stored; each call queries the
        // database again.
        HashMap<Integer, Boolean> hashMap = new HashMap<>(500);
        List<Equipment> optionalEquipments = DBSearchUtils.GetAllObjects(Equipment.class);
        for (Equipment opEquipment : optionalEquipments) {
            List<Exercise> exercises = opEquipment.availableExercises();
            for (Exercise exercise : exercises) {
                hashMap.put(exercise.id, true);
            }
        }
        return hashMap;
    }

    public static boolean userCanDeferAMP() {
        return __userPreferences.getBoolean(CAN_DEFER_AMP_KEY, false);
    }

    public static boolean userCompletedAMPOnboarding() {
        // Stays false until setUserCompletedAMPOnboarding(true) is called; deferAMPOnBoard writes
        // false explicitly.
        return __userPreferences.getBoolean(AMP_WIZARD_COMPLETE_KEY, false);
    }

    @Deprecated
    public static double userMaxHR() { return 190.0; }

    public static boolean userPrefsNeedUpload() {
        // Defaults to false, so nothing counts as pending upload until
        // setUserPrefsNeedUpload(true) is called.
        return __userPreferences.getBoolean(HAS_DIRTY_USER_PREFS, false);
    }

    public static boolean workoutInSession() {
        return inSession;
    }
}
