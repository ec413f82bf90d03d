/*
 * Wraps the Android calendar provider and AlarmManager in static helpers. addEvent inserts a
 * one-hour event into the calendar chosen by getPrimaryCalendarId and returns the new row id.
 * Callers pass that id to setReminder, queryForEvent, updateEvent and removeEvent, so addEvent
 * must succeed before any of them has a row to act on. The insert helpers catch their failures and
 * return 0, so a returned 0 signals that no id was obtained. setAlarm works apart from the
 * provider and schedules an exact wake-up broadcast to the receiver at the given local time.
 */
package com.evsatec.galloway;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.lannorix.jillianmichaels.recievers.SecondChanceWorkoutAlarmReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utility class for interacting with calender events
 * */
public class ScheduleCalenderEvents {

    private final static String TAG = ScheduleCalenderEvents.class.getSimpleName();
    private final static int SECOND_CHANCE_REMINDER_DELAY_IN_MINS = 0;
    
    private ScheduleCalenderEvents(){
        
    }

     /**
     * Add a calendar event lasting one hour to the primary calendar.
     *
     */
    public static long addEvent(Context context, String title, int year, int monthOfYear, int dayOfMonth, int hour, int minute){
        // Stays 0 if the insert is denied or fails, because both catch blocks only print the
        // trace; callers should treat 0 as no event.
        long calendarEventId = 0;
        // GregorianCalendar takes a zero-based month, so monthOfYear 0 is January; the fields are
        // read in the device's default time zone, the same zone written to EVENT_TIMEZONE below.
        GregorianCalendar calDate = new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute);

        try {
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, calDate.getTimeInMillis());
            // End is start plus 3,600,000 ms (60*60*1000), which gives the fixed one-hour length;
            // updateEvent uses the same sum, so a rescheduled event keeps that length.
            values.put(CalendarContract.Events.DTEND, calDate.getTimeInMillis()+60*60*1000);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, context.getString(R.string.schedule_workout_event_desc));
            // An event needs a calendar id; getPrimaryCalendarId falls back to 1 when it finds no
            // primary calendar.
            values.put(CalendarContract.Events.CALENDAR_ID, getPrimaryCalendarId(context));
            values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
            values.put(CalendarContract.Events.CUSTOM_APP_URI, "myAppointment://1");
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());

            System.out.println(Calendar.getInstance().getTimeZone().getID());
            Uri eventUri = null;
            // A SecurityException here leaves eventUri null, so the parse below throws and the
            // outer catch returns 0.
            try {
                eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            }
            catch (SecurityException e){
                e.printStackTrace();
            }
            // The provider returns the new event's URI, whose last path segment is its numeric row
            // id.
            calendarEventId = Long.parseLong(eventUri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendarEventId;
    }


    // Method return the ID of the primary calendar of user. returns 1 if none is found
    private static int getPrimaryCalendarId(Context context){
        // Returned unchanged when the query yields no rows, no row is marked primary, or the
        // device is below API 23.
        int primaryCalendarId = 1;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor calendarCursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{ CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY}, null, null, null);

        // The primary check runs only on API 23 and up; otherwise the loop is skipped and the
        // default of 1 is returned.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && calendarCursor != null && calendarCursor.moveToFirst()) {
            do {
                int idColIndex = calendarCursor.getColumnIndex(CalendarContract.Calendars._ID);
                // If _ID is missing from the cursor, column 0 is read instead, which is the _ID
                // position in the projection above.
                int colIdVal = (idColIndex != -1) ? idColIndex : 0;
                int calId = calendarCursor.getInt(colIdVal);
                int index = -1;
                try {
                    index = calendarCursor.getColumnIndex(CalendarContract.Calendars.IS_PRIMARY);
                }
                catch (NullPointerException e){
                   e.getMessage();
                }
                // Example: rows (3, 0) then (5, 1) give 5, because the first row is skipped and
                // the second sets the result and breaks out of the loop.
                if (index != -1){
                    int isPrimary = calendarCursor.getInt(index);
                    if(isPrimary == 1){
                        primaryCalendarId = calId;
                        break;
                    }
                }

            } while (calendarCursor.moveToNext());
        }

        // The cursor is closed whether or not the loop ran, including when the SDK check skipped
        // it.
        if (calendarCursor != null) {
            calendarCursor.close();
        }

        return primaryCalendarId;
    }

    /**
     * Query the calendar and returns the event start time in millis
     */
    public static long queryForEvent(Context context, long eventId){
        // Stays 0 when the query returns null or no row matches eventId, for example after the
        // event was deleted.
        long startTime = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        // Only the start column is projected, so column index 0 below is dtstart.
        Cursor cursor = contentResolver.query(eventUri, new String[]{"dtstart"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            startTime = cursor.getLong(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return startTime;
    }

    /**
     * Remove the event and associated reminders from the calendar
     * */
    public static void removeEvent(Context context, long calendarEventId, long reminderEventId){
        ContentResolver cr = context.getContentResolver();


        // Both deletes go by row id, so an id that matches no row deletes nothing; the event and
        // the reminder are removed independently.
        int eventRowsDeleted = cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId), null, null);

        int reminderRowsDeleted = cr.delete(ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderEventId), null, null);
    }

    /**
     * Add a reminder for the event. Note: this has to be called separately
     * from {@see #addEvent}. It creates a single alert reminder the given
     * number of minutes before the event
     * @param eventId The id of the event in the calendar
     * */
    public static long setReminder(Context context, long eventId, int minutes){
        // Stays 0 if the insert is denied or fails, the same convention as addEvent.
        long reminderEventId=0;
        ContentResolver cr = context.getContentResolver();

        try {
            ContentValues values = new ContentValues();
            //we are creating the reminder for the event the same amount of mins before it
            values.put(CalendarContract.Reminders.MINUTES ,minutes);
            // Links the reminder to its event row, so eventId must be an id returned by addEvent.
            values.put(CalendarContract.Reminders.EVENT_ID , eventId);
            values.put(CalendarContract.Reminders.METHOD , CalendarContract.Reminders.METHOD_ALERT);

            Uri reminderUri = null;

            try{
                reminderUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            }
            catch (SecurityException e){
                e.printStackTrace();
            }

            // If the insert was denied, reminderUri is null here, and the resulting exception is
            // caught below, leaving 0.
            reminderEventId = Long.parseLong(reminderUri.getLastPathSegment());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reminderEventId;
    }

    public static void setAlarm(Context context, int year, int monthOfYear, int dayOfMonth, int hour, int minute){

        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        // The delay constant is added to the minute; with its value 0 the alarm fires at the given
        // time, and a sum past 59 rolls into the next hour because GregorianCalendar is lenient.
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute+SECOND_CHANCE_REMINDER_DELAY_IN_MINS);

        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        int requestCode = 0;
        Intent intent = new Intent(context, SecondChanceWorkoutAlarmReceiver.class);

        // A fixed request code with an identical intent makes each call resolve to the same
        // PendingIntent, so a new setAlarm replaces the earlier alarm instead of adding a second
        // one; FLAG_IMMUTABLE is required from Android 12.
        alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    public static int updateEvent(Context context, int year, int monthOfYear, int dayOfMonth, int hour, int minute, long eventId){
        ContentResolver cr = context.getContentResolver();
        GregorianCalendar calDate = new GregorianCalendar(year, monthOfYear, dayOfMonth, hour, minute);

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, calDate.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, calDate.getTimeInMillis()+60*60*1000);

        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        // Only start and end change; the title, description and calendar keep their values.
        // Returns the number of rows updated, 0 when eventId matches no event.
        int rows = cr.update(eventUri, values, null, null);

        return rows;
   }
}
