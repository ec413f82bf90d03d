/*
 * Rebuilds pre-download records from a JSON array into PreloadInfo objects, reading each field by
 * the public EXTRA_ key constants. getPreloadListFromJSON walks the array and, for each object
 * entry, fills a PreloadInfo using three helpers: one for lists of positive media ids, one for the
 * workout-to-exercise id map, and one that turns a status string into a DOWNLOAD_STATUS. Missing
 * scalar fields fall back to the opt defaults (0, "" or false) rather than failing.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.adapters.PreDownloadManager.DOWNLOAD_STATUS;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager.PreloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreDownloadParser {

    /**
     * Keys for the PreloadInfo JSON
     */
    public static final String EXTRA_MISSING_MEDIA_LIST 	          = "extra_missing_media_list";
    public static final String EXTRA_COMPLETED_MEDIA_LIST               = "extra_completed_media_list";
    public static final String EXTRA_ROUTINE_ID 			          = "extra_routine_id";
    public static final String EXTRA_ROUTINE_NAME 			          = "extra_routine_name";
    public static final String EXTRA_DAY_NUM 				          = "extra_day_num";
    public static final String EXTRA_WORKOUT_TEMP_ID 			  = "extra_workout_temp_id";
    public static final String EXTRA_PROGRESS 			  		  = "extra_progress";
    public static final String EXTRA_THUMBNAIL_IMG 		  		  = "extra_thumbnail_img";
    public static final String EXTRA_TOTAL_DOWNLOAD_SIZE 		  = "extra_total_download_size";
    public static final String EXTRA_DVD_DOWNLOAD_URL                   = "extra_dvd_download_url";
    public static final String EXTRA_STATUS						  = "extra_status";
    /**
     * The stored JSON must use this exact string, which does not follow the "extra_" prefix the
     * other keys use.
     */
    public static final String EXTRA_STREAMABLE_KEY                     = "is_workout_streamable";
    public static final String EXTRA_WORKOUT_TYPE                       = "extra_workout_type";

    /**
     * Keeps only strictly positive values; optInt yields 0 for non-numeric entries, so those drop
     * out along with zero and negative ids. For example [3, 0, "x", 7] gives [3, 7], while [0, -2]
     * gives null rather than an empty list.
     */
    private ArrayList<Integer> getAllArrayElementsFromJSONArray(JSONArray jsonArray){
        ArrayList<Integer> integerArrayList = null;

        if(jsonArray != null){

            for (int i = 0; i < jsonArray.length(); i++) {
                int temp = jsonArray.optInt(i);

                if(temp > 0){

                    if(integerArrayList == null){
                        integerArrayList = new ArrayList<>();
                    }

                    integerArrayList.add(temp);
                }
            }
        }

        return integerArrayList;
    }

    /**
     * Despite the name, this reads a JSONObject whose keys are numeric strings, e.g. {"12": 40}
     * becomes {12=40}. Values use optInt, so a non-numeric value maps to 0, and a non-numeric key
     * makes Integer.parseInt throw NumberFormatException, which nothing here catches. Returns null
     * when the object is null or has no non-empty key.
     */
    private HashMap<Integer, Integer> getAllMapElementsFromJSONArray(JSONObject jsonArray) {
        HashMap<Integer, Integer> mapObj = null;

        if(jsonArray != null){

            Iterator<String> keys = jsonArray.keys();

            while(keys != null && keys.hasNext()){
                String key = keys.next();

                if(!TextUtils.isEmpty(key)){

                    if(mapObj == null){
                        mapObj = new HashMap<>();
                    }

                    mapObj.put(Integer.parseInt(key), jsonArray.optInt(key));
                }
            }

        }
        return mapObj;
    }

    /**
     * Matching ignores case; any other text, including the "" that optString returns for a missing
     * key, yields null.
     */
    private DOWNLOAD_STATUS getDownloadStatusFromJSON(String jsonString){
        DOWNLOAD_STATUS status = null;

        if(jsonString != null){

            if(jsonString.equalsIgnoreCase("DOWNLOADING")){
                status = DOWNLOAD_STATUS.DOWNLOADING;
            }else if(jsonString.equalsIgnoreCase("QUEUED")){
                status = DOWNLOAD_STATUS.QUEUED;
            }else if(jsonString.equalsIgnoreCase("ERROR")){
                status = DOWNLOAD_STATUS.ERROR;
            }else if(jsonString.equalsIgnoreCase("SUCCESS")){
                status = DOWNLOAD_STATUS.SUCCESS;
            }
        }

        return status;
    }

    /**
     * Returns null, not an empty list, when the array is null or holds no object entries, so
     * callers must check for null. Entries that are not objects are skipped.
     */
    public ArrayList<PreloadInfo> getPreloadListFromJSON(JSONArray arrayOfPreDownloads){
        ArrayList<PreloadInfo> preloadInfos = null;

        if(arrayOfPreDownloads != null){

            for (int i = 0; i < arrayOfPreDownloads.length(); i++) {

                JSONObject object = arrayOfPreDownloads.optJSONObject(i);

                if(object != null){

                    PreloadInfo info = new PreloadInfo();

                    if(preloadInfos == null){
                        preloadInfos = new ArrayList<>();
                    }

                    ArrayList<Integer> missingList = getAllArrayElementsFromJSONArray(object.optJSONArray(EXTRA_MISSING_MEDIA_LIST));


                    // The helper returns null for an absent or all-invalid array, so an empty list
                    // is put in its place and both media lists on the info are never null.
                    if(missingList != null){
                        info.missingMediaList = missingList;
                    }else{
                        info.missingMediaList  = new ArrayList<>();
                    }

                    ArrayList<Integer> completedList = getAllArrayElementsFromJSONArray(object.optJSONArray(EXTRA_COMPLETED_MEDIA_LIST));

                    if(completedList != null){
                        info.completedMediaList = completedList;
                    }else{
                        info.completedMediaList  = new ArrayList<>();
                    }

                    // This mapping, unlike the two lists, is left null when "workout_exercise_ids"
                    // is missing or empty.
                    info.workoutAndExercisesIdMapping = getAllMapElementsFromJSONArray(object.optJSONObject("workout_exercise_ids"));

                    info.routineId            = object.optInt(EXTRA_ROUTINE_ID);
                    info.routineName          = object.optString(EXTRA_ROUTINE_NAME);
                    info.dayNum               = object.optInt(EXTRA_DAY_NUM);
                    info.workoutTemplateId    = object.optInt(EXTRA_WORKOUT_TEMP_ID);
                    info.progress             = object.optInt(EXTRA_PROGRESS);
                    info.thumbnailURL         = object.optString(EXTRA_THUMBNAIL_IMG);
                    info.totalSizeInMB        = object.optInt(EXTRA_TOTAL_DOWNLOAD_SIZE);
                    info.isStreaming          = object.optBoolean(EXTRA_STREAMABLE_KEY);
                    info.workoutType          = object.optString(EXTRA_WORKOUT_TYPE);
                    info.downloadUrlForDVD    = object.optString(EXTRA_DVD_DOWNLOAD_URL);
                    // An unrecognised or missing status reaches setDownloadStatus as null.
                    info.setDownloadStatus(getDownloadStatusFromJSON(object.optString(EXTRA_STATUS)));

                    preloadInfos.add(info);
                }
            }
        }

        return preloadInfos;
    }

}
