/*
 * Converts event details between JSON and EventDetailBean in both directions. parseJSONArray reads
 * elements that hold routine_group_id at the top and the other fields nested under "data", and
 * saveEventsToPrefs writes beans back in that same shape to UserPreferences. Both sides use the
 * same key constants, so a saved list parsed again sets the same fields, dates included as epoch
 * milliseconds.
 */
package com.evsatec.galloway.parsers;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.beans.EventDetailBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailParser {

    private static final String DATA = "data";
    private static final String EVENT_NAME = "event_name";
    private static final String EVENT_DATE = "event_date";
    private static final String ROUTINE_IMAGE = "routine_image";
    private static final String EVENT_ID = "event_id";
    private static final String REMINDER_EVENT_ID = "reminder_event_id";
    private static final String SUGGESTED_EVENT_WEEK = "suggested_week";
    private static final String IDEAL_DATE = "ideal_date";
    private static final String ROUTINE_ID = "routine_id";
    private static final String ROUTINE_GROUP_ID = "routine_group_id";

    /**
     * Null input gives null; a missing "data" object gives a bean with only the routine group id
     * set.
     */
    private EventDetailBean parseEventDetailJson(JSONObject jsonObject){
        EventDetailBean bean = null;
        if(jsonObject != null){
            bean = new EventDetailBean();
            bean.setRoutineGroupId(jsonObject.optInt(ROUTINE_GROUP_ID));
            JSONObject detailObject = jsonObject.optJSONObject(DATA);
            if(detailObject != null){
                bean.setRoutineId(detailObject.optInt(ROUTINE_ID));
                bean.setEventName(detailObject.optString(EVENT_NAME));
                // optLong yields 0 for a missing date, so the bean gets the epoch Date rather than
                // null.
                bean.setIdealDate(new Date(detailObject.optLong(IDEAL_DATE)));
                bean.setEventDate(new Date(detailObject.optLong(EVENT_DATE)));
                bean.setSuggestedStartWeek(detailObject.optInt(SUGGESTED_EVENT_WEEK));
                bean.setRoutineImage(detailObject.optString(ROUTINE_IMAGE));
                bean.setCalendarEventId(detailObject.optLong(EVENT_ID));
                bean.setReminderEventId(detailObject.optLong(REMINDER_EVENT_ID));
            }
        }

        return bean;
    }

    /**
     * Each array slot produces one entry; a slot that isn't an object becomes a null entry, so the
     * list length always equals the array length and callers may see nulls.
     */
    public List<EventDetailBean> parseJSONArray(JSONArray jsonArray){
        List<EventDetailBean> eventDetailBeanList = null;
        if(jsonArray != null && jsonArray.length() > 0){
            eventDetailBeanList = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++){
                EventDetailBean bean = parseEventDetailJson( jsonArray.optJSONObject(i));
                eventDetailBeanList.add(bean);
            }
        }

        return eventDetailBeanList;
    }

    /**
     * A null list saves nothing, while an empty list saves an empty array; each bean's event and
     * ideal dates must be non-null or getTime throws.
     */
    public static void saveEventsToPrefs(List<EventDetailBean> eventDetailBeanList){
        if(eventDetailBeanList != null){
            JSONArray eventsTopJsonArray = new JSONArray();
            for(final EventDetailBean bean : eventDetailBeanList){
                JSONObject beanJSON = new JSONObject();
                JSONObject beanJSONData = new JSONObject();
                try {
                    beanJSONData.put(EVENT_NAME, bean.getEventName());
                    beanJSONData.put(EVENT_DATE, bean.getEventDate().getTime());
                    beanJSONData.put(ROUTINE_IMAGE, bean.getRoutineImage());
                    beanJSONData.put(EVENT_ID, bean.getCalendarEventId());
                    beanJSONData.put(REMINDER_EVENT_ID, bean.getReminderEventId());
                    beanJSONData.put(SUGGESTED_EVENT_WEEK, bean.getSuggestedStartWeek());
                    beanJSONData.put(IDEAL_DATE, bean.getIdealDate().getTime());
                    beanJSONData.put(ROUTINE_ID, bean.getRoutineId());
                    beanJSON.put(ROUTINE_GROUP_ID, bean.getRoutineGroupId());
                    beanJSON.put(DATA, beanJSONData);
                    // The bean is appended only after every put succeeds, so one that throws
                    // JSONException is left out while the rest are still saved.
                    eventsTopJsonArray.put(beanJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            UserPreferences.saveEventDetailsJSON(eventsTopJsonArray);
        }
    }
}
