/*
 * Turns server JSON into a completed-workout detail bean with its GPS track, and into maps from
 * workout template id to completed workout id. Parsing is lenient: absent keys fall back to
 * org.json opt defaults, and malformed JSON is printed and yields null instead of throwing. The
 * string form of parseCompletedWorkouts unwraps "completed_workouts" and delegates to the array
 * form, which WorkoutHistoryListParser also calls for each program item.
 */
package com.evsatec.galloway.parsers;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.evsatec.galloway.beans.CompletedWorkoutInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletedWorkoutParser {

    //JSON key names
    private static final String DATA = "data";
    private static final String LOCATION = "location";
    private static final String SUMMARY = "summary";
    private static final String COMMENTS = "user_comments";
    private static final String RATIO = "cardio_ratio";
    private static final String USER_RATING= "user_rating";
    private static final String WEATHER_JSON= "weather_json";

    /**
     * Returns null for empty text, invalid JSON or an empty root; a non-empty root whose "data" is
     * missing or empty still yields a bean with only default fields, e.g. "{}" gives null but
     * {"x":1} gives a blank bean.
     */
    public static CompletedWorkoutInfoBean parseCompletedWorkoutInfo(String JSONStr) {
        CompletedWorkoutInfoBean bean = null;
        if(!TextUtils.isEmpty(JSONStr)) {
            try {
                JSONObject root = new JSONObject(JSONStr);
                if(root.length() > 0){
                    bean = new CompletedWorkoutInfoBean();
                    JSONObject data = root.optJSONObject(DATA);
                    if(data !=null && data.length()>0) {
                        bean.setId(data.optInt("id"));
                        bean.setRoutineName(data.optString("routine_name"));
                        bean.setDay(data.optInt("day"));
                        // optDouble returns NaN for a missing or non-numeric key, so these numeric
                        // fields can be NaN rather than 0.
                        bean.setDistanceInMeters(data.optDouble("distance_meters"));
                        bean.setDurationInSec(data.optDouble("duration_seconds"));
                        bean.setEndedAtInSec(data.optDouble("ended_at_in_seconds"));
                        bean.setCalories(data.optDouble("calories"));
                        // Kept as text; optString gives "" when the key is absent.
                        bean.setMagicMileSeconds(data.optString("magic_mile_seconds"));
                        bean.setWeatherJSON(data.optString(WEATHER_JSON));
                        JSONArray gpsData = data.optJSONArray("gps_data");
                        // The snapshot list is null when gps_data is missing or empty.
                        bean.setSnapshotData(parseGpsData(gpsData));
                        bean.setCommentsDes(data.optString(COMMENTS));
                        bean.setLocation(data.optString(LOCATION));
                        bean.setSummaryDes(data.optString(SUMMARY));
                        bean.setUserRating(data.optInt(USER_RATING));
                        bean.setCardioRatioString(data.optString(RATIO));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Returns null when the JSON is invalid or "completed_workouts" is missing or empty.
     */
    public static HashMap<Integer, Integer> parseCompletedWorkouts(final String rawJson){
        HashMap<Integer, Integer> completedWorkoutMap = null;
        try {
            JSONObject rootJSON = new JSONObject(rawJson);
            final JSONArray jsonArray = rootJSON.optJSONArray("completed_workouts");
            if(jsonArray != null && jsonArray.length() > 0){
                completedWorkoutMap = parseCompletedWorkouts(jsonArray);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return completedWorkoutMap;
    }

    public static HashMap<Integer, Integer> parseCompletedWorkouts(final JSONArray jsonArray){
        HashMap<Integer, Integer> completedWorkoutMap = null;
        if(jsonArray != null && jsonArray.length() > 0){

            completedWorkoutMap = new HashMap<>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                if(object != null){
                    int workoutTemplateID = object.optInt("workout_template_id");
                    // The first entry for each template id wins and later duplicates are skipped,
                    // e.g. [{template 5, id 10}, {template 5, id 12}] gives {5=10}; an entry
                    // lacking workout_template_id lands under key 0.
                    if(!completedWorkoutMap.containsKey(workoutTemplateID)){
                        completedWorkoutMap.put(workoutTemplateID, object.optInt("id"));
                    }
                }
            }
        }

        return completedWorkoutMap;
    }

    /**
     * Entries that are not objects are skipped; a point missing latitude or longitude still gets
     * added, with NaN from optDouble.
     */
    private static List<LatLng> parseGpsData(final JSONArray jsonArray){
        List<LatLng> latLngList = null;
        if(jsonArray != null && jsonArray.length() > 0){
            latLngList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                if(object != null){
                    final double latitude = object.optDouble("latitude");
                    final double longitude = object.optDouble("longitude");

                    latLngList.add(new LatLng(latitude, longitude));
                }
            }
        }

        return latLngList;
    }
}
