/*
 * Parses the workout history response into a WorkoutHistoryListBean holding program items and
 * free-run items read from "data". Each program item gets its routine group ids and a
 * template-to-workout map built by CompletedWorkoutParser.parseCompletedWorkouts. Errors are
 * handled leniently: invalid JSON is printed and yields null.
 */
package com.evsatec.galloway.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutHistoryListParser implements UltralitefootAPIService.AttributeKeys, UltralitefootAPIService.ParameterKeys{

    private static final String DATA = "data";
    private static final String PROGRAM_ITEMS = "program_items";
    private static final String FREE_RUN_ITEMS= "free_run_items";
    private static final String ROUTINE_ID = "routine_id";
    private static final String ROUTINE_NAME = "routine_name";
    private static final String ROUTINE_GROUP_IDS = "routine_group_ids";
    private static final String START_DATE = "start_date";
    private static final String COMPLETED_WORKOUT_ID = "completed_workout_id";
    private static final String ENDED_IN_SECONDS = "ended_at_in_seconds";

    /**
     * Returns null for empty text, invalid JSON, an empty root, missing or empty "data", or when
     * both item arrays are missing or empty; the bean also keeps the raw JSON, e.g. program_items
     * [] with one free run gives a bean with only the free run list set.
     */
    public WorkoutHistoryListBean parseJSON(final String rawJson){
        WorkoutHistoryListBean bean = null;
        if(!TextUtils.isEmpty(rawJson)) {
            try {
                JSONObject root = new JSONObject(rawJson);
                if(root.length() > 0){
                    JSONObject dataJSON = root.optJSONObject(DATA);
                    if(dataJSON != null && dataJSON.length() > 0){
                        JSONArray programJSONArr = dataJSON.optJSONArray(PROGRAM_ITEMS);
                        JSONArray freeRunJSONArr = dataJSON.optJSONArray(FREE_RUN_ITEMS);
                        if((programJSONArr != null && programJSONArr.length() > 0) ||
                                (freeRunJSONArr != null && freeRunJSONArr .length() > 0)){
                            bean = new WorkoutHistoryListBean();
                            bean.setRawJSON(rawJson);
                        }
                        // Each block's condition implies the one that created the bean, so bean is
                        // never null here.
                        if(programJSONArr != null && programJSONArr.length() > 0){
                            List<WorkoutHistoryListBean.ProgramItem> programItemList = parseProgramItems(programJSONArr);
                            bean.setProgramItemsList(programItemList);
                        }
                        if(freeRunJSONArr != null && freeRunJSONArr.length() > 0){
                            List<WorkoutHistoryListBean.FreeRunItem> freeRunItemList = parseFreeRunItems(freeRunJSONArr);
                            bean.setFreeRunItemsList(freeRunItemList);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Entries that are not objects are skipped; a null or empty array gives null.
     */
    private List<WorkoutHistoryListBean.FreeRunItem> parseFreeRunItems(final JSONArray jsonArray){
        List<WorkoutHistoryListBean.FreeRunItem> freeRunItemList = null;
        if(jsonArray != null && jsonArray.length() > 0){
            freeRunItemList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                if(object != null){
                    final WorkoutHistoryListBean.FreeRunItem freeRunItem = new WorkoutHistoryListBean.FreeRunItem();
                    freeRunItem.setRoutineName(object.optString(ROUTINE_NAME));
                    // The end time is kept as text: optString turns a numeric value into its
                    // string form and gives "" when absent.
                    freeRunItem.setEndedInSeconds(object.optString(ENDED_IN_SECONDS));
                    freeRunItem.setCompletedWorkoutID(object.optInt(COMPLETED_WORKOUT_ID));
                    freeRunItemList.add(freeRunItem);
                }
            }
        }
        return freeRunItemList;
    }

    /**
     * An empty object yields null, which parseProgramItems drops from its list.
     */
    private WorkoutHistoryListBean.ProgramItem parseProgramItem(final JSONObject jsonObject){
        WorkoutHistoryListBean.ProgramItem programItem = null;
        if(jsonObject != null && jsonObject.length() > 0){
            programItem = new WorkoutHistoryListBean.ProgramItem();
            programItem.setRoutineName(jsonObject.optString(ROUTINE_NAME));
            programItem.setRoutineId(jsonObject.optInt(ROUTINE_ID));
            // The id list is null when routine_group_ids is missing or empty.
            programItem.setRoutineGroupIds(parseRoutineGroupIds(jsonObject.optJSONArray(ROUTINE_GROUP_IDS)));
            programItem.setStartDate(jsonObject.optString(START_DATE));
            // The map is null when the item has no non-empty "completed_workouts" array.
            programItem.setCompletedWorkoutMap(CompletedWorkoutParser.parseCompletedWorkouts(jsonObject.optJSONArray("completed_workouts")));
        }
        return programItem;
    }

    private List<WorkoutHistoryListBean.ProgramItem> parseProgramItems(final JSONArray jsonArray){
        List<WorkoutHistoryListBean.ProgramItem> programItemList = null;
        if(jsonArray != null && jsonArray.length() > 0){
            programItemList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                if(object != null){
                    final WorkoutHistoryListBean.ProgramItem programItem = parseProgramItem(object);
                    if(programItem != null){
                        programItemList.add(programItem);
                    }
                }
            }
        }
        return programItemList;
    }

    /**
     * optInt coerces numeric strings and yields 0 for anything else, e.g. ["3","x"] gives [3, 0].
     */
    private List<Integer> parseRoutineGroupIds(final JSONArray jsonArray){
        List<Integer> routineGroupIDList = null;
        if(jsonArray != null && jsonArray.length() > 0){
            routineGroupIDList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                routineGroupIDList.add(jsonArray.optInt(i));
            }
        }
        return routineGroupIDList;
    }
}
