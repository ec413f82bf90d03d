/*
 * Holds one calendar-linked event for a routine: the event name and date, an ideal date, the
 * routine and routine group ids, an image reference string and a suggested start week, plus the
 * ids of a calendar event and a reminder event. Every field has a plain getter and setter with no
 * checks; only the two event ids start at a value other than zero or null.
 */
package com.evsatec.galloway.beans;

import java.util.Date;

public class EventDetailBean
{
    /**
     * Starts at -1 rather than the zero an unset long would get, so a stored id of 0 can be told
     * apart from one never set; the reminder id below follows the same rule.
     */
    private long calendarEventId = -1L;
    private Date eventDate;
    private String eventName;
    /**
     * Both Date setters keep the caller's object itself, and Date is mutable, so changing it
     * afterwards changes this bean.
     */
    private Date idealDate;
    private long reminderEventId = -1L;
    private int routineGroupId;
    private int routineId;
    private String routineImage;
    private int suggestedStartWeek;

    public long getCalendarEventId() {
        return calendarEventId;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getIdealDate() {
        return idealDate;
    }

    public long getReminderEventId() {
        return reminderEventId;
    }

    public int getRoutineGroupId() {
        return routineGroupId;
    }

    public int getRoutineId() {
        return routineId;
    }

    public String getRoutineImage() {
        return routineImage;
    }

    public int getSuggestedStartWeek() {
        return suggestedStartWeek;
    }

    public void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setIdealDate(Date idealDate) {
        this.idealDate = idealDate;
    }

    public void setReminderEventId(long reminderEventId) {
        this.reminderEventId = reminderEventId;
    }

    public void setRoutineGroupId(int routineGroupId) {
        this.routineGroupId = routineGroupId;
    }

    public void setRoutineId(int routineId) {
        this.routineId = routineId;
    }

    public void setRoutineImage(String routineImage) {
        this.routineImage = routineImage;
    }

    public void setSuggestedStartWeek(int suggestedStartWeek) {
        this.suggestedStartWeek = suggestedStartWeek;
    }
}
