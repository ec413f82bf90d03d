/*
 * Lets the user schedule a workout from a card. When the card is ready and carries a data task, it
 * secures write and then read calendar permission, then shows a date picker followed by a time
 * picker. The chosen moment is kept in the fragment's year, month, day, hour and minute fields. It
 * either updates an existing calendar event or creates a new event with a reminder, and sets an
 * alarm in both cases. A JSON request describing the entry, its task and the scheduled record is
 * then sent through a started service, and the server reply refreshes the parent card list.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyDayMyJourneyParentFragment;
import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataEntryBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataTaskBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutRecordBean;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;
import com.evsatec.galloway.ScheduleCalenderEvents;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleWorkoutFragment extends CardBaseFragment {

    private static final String TAG = ScheduleWorkoutFragment.class.getSimpleName();
    /**
     * Request codes that tell the write and read permission results apart; the write code is also
     * used when opening the settings screen, so onActivityResult can recognize the return from it.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 11011;
    private static final int MY_PERMISSIONS_REQUEST_READ_CALENDAR = 22022;
    /**
     * Time from the time picker, with hour in 0–23 even though the picker shows a 12-hour clock;
     * createJsonToUploadSchedule reads these fields for the record's schedule date.
     */
    private int hour, minute;

    /**
     * Receives the schedule upload reply and ignores both the error code and the body, so any
     * reply, success or not, refreshes the parent card list when the parent is the expected type.
     */
    private class ScheduleWorkoutServerResponse implements OnServerResponseReceiver {

        @Override
        public void onServerResponseReceived(int errorCode, WebApiResponse webApiResponse) {
            Fragment fragment = getParentFragment();
            // A card hosted under any other parent gets no refresh.
            if (fragment == null || !(fragment instanceof MyDayMyJourneyParentFragment)) {
                return;
            }
            ((MyDayMyJourneyParentFragment) fragment).refreshData();
        }
    }

    /**
     * Factory that hands the card bean over before the fragment is returned, and so before it is
     * attached.
     */
    public static ScheduleWorkoutFragment getInstance(CardInfoBean cellInfoBean) {
        ScheduleWorkoutFragment fragment = new ScheduleWorkoutFragment();
        fragment.setCardInfo(cellInfoBean);
        return fragment;
    }

    /**
     * The card bean cast to its actionable type; stays null unless onActivityCreated finds an
     * ActionableCellInfoBean, and while it is null createJsonToUploadSchedule returns null.
     */
    private ActionableCellInfoBean actionableCellInfoBean;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scheduling flow starts by itself once the activity exists, but only for actionable
        // cards with a data task; createJsonToUploadSchedule later uses that data task without a
        // null check and relies on this guard.
        if (cardInfoBean != null && cardInfoBean instanceof ActionableCellInfoBean) {
            actionableCellInfoBean = (ActionableCellInfoBean) cardInfoBean;
            if (actionableCellInfoBean.getDataTaskBean() != null) {
                /*call calender view*/
                checkCalenderPermission();
            }
        }
    }

    /**
     * Seeds the date picker with today's date; confirming stores the picked day and chains
     * straight into the time picker, while dismissing it ends the flow with nothing scheduled.
     */
    private void calendarViewDate() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(sActivity, (datePicker, year, month, day) -> {
            // The lambda parameters shadow the fields, so the qualified this is needed to store
            // them; month stays zero-based as Calendar reports it, which GregorianCalendar also
            // expects.
            ScheduleWorkoutFragment.this.year = year;
            ScheduleWorkoutFragment.this.month = month;
            ScheduleWorkoutFragment.this.day = day;
            calendarViewTime();
        }, year, month, day);
        dialog.show();
    }

    /**
     * Picked date with a zero-based month, so the third month is stored as 2; the time picker
     * callback and the JSON builder read these fields instead of receiving them as arguments.
     */
    private int year, month, day;

    /**
     * Runs the two permissions one after the other: a granted write request triggers the read
     * request, and a granted read request opens the date picker.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, MY_PERMISSIONS_REQUEST_READ_CALENDAR);
                } else {
                    // When write is denied, the rationale dialog is used while the system still
                    // allows asking again; otherwise only the settings screen can grant it.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
                    if (showRationale) {
                        showPermissionRationaleDialog();
                    } else {
                        showDialogToOpenApplicationSettings();
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_CALENDAR: {
                // A denied read permission ends the flow here, with no dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    calendarViewDate();
                }
                break;
            }
        }
    }

    /**
     * Opens this app's details page in system settings with the write request code, so
     * onActivityResult reruns the permission check on return; Cancel just closes the dialog and
     * ends the flow.
     */
    private void showDialogToOpenApplicationSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
        builder.setMessage("App needs Calender permission for scheduling your workout. Please allow it in Settings.");
        builder.setPositiveButton("Settings", (dialogInterface, i) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", sActivity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Enable asks for write permission again, and the answer comes back through
     * onRequestPermissionsResult; Disable ends the flow.
     */
    private void showPermissionRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sActivity);
        builder.setMessage("App needs Calender permission for scheduling your workout. Please enable it");
        builder.setPositiveButton("Enable", (dialogInterface, i) -> {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton("Disable", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setCancelable(false);
        builder.create().show();
    }

    /* Check calendar permission */
    private void checkCalenderPermission() {
        // Checks write first and read only once write is held, the same order
        // onRequestPermissionsResult follows; when both are already held, the date picker opens at
        // once without any request.
        int permissionCheck = ContextCompat.checkSelfPermission(sActivity, Manifest.permission.WRITE_CALENDAR);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissionCheck = ContextCompat.checkSelfPermission(sActivity, Manifest.permission.READ_CALENDAR);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                calendarViewDate();
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, MY_PERMISSIONS_REQUEST_READ_CALENDAR);
            }
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // On this first denial path, the rationale dialog is shown if the system asks for one,
            // else the permission is requested directly; the settings screen is offered only from
            // the result callback.
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
            if (showRationale) {
                showPermissionRationaleDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
        }
    }

    /**
     * Seeds the time picker with the current time on a 12-hour display; its callback chooses
     * between updating and creating the calendar event and then uploads the schedule.
     */
    private void calendarViewTime() {
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(sActivity, (timePicker, hour, minute) -> {
            ScheduleWorkoutFragment.this.hour = hour;
            ScheduleWorkoutFragment.this.minute = minute;
            /* Check for update or add event to calendar */
            long calendarUUID = 0, notificationUUID = 0;
            // An existing schedule is recognized only for workout cards whose record already has a
            // schedule date. Both ids are parsed in one try block, so if the notification id is
            // not a number, an already parsed calendar id is kept and the notification id stays 0.
            if (actionableCellInfoBean != null && actionableCellInfoBean instanceof WorkoutBean) {
                WorkoutRecordBean workoutRecordBean = ((WorkoutBean) actionableCellInfoBean).getRecordBean();
                if (workoutRecordBean != null && !TextUtils.isEmpty(workoutRecordBean.getScheduleDate())) {
                    try {
                        calendarUUID = Long.parseLong(workoutRecordBean.getCalendarUUID());
                        notificationUUID = Long.parseLong(workoutRecordBean.getNotificationUUID());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Either stored id above 0 counts as an existing schedule; for example a calendar id
            // of 42 with a notification id of 0 takes the update path, but the upload then carries
            // no record because createJsonToUploadSchedule needs both above 0.
            if (calendarUUID > 0 || notificationUUID > 0) {
                // Inside the lambda, this is the fragment, so this.hour and this.minute are the
                // fields just set; the existing event is moved to the new time and the alarm is
                // set again.
                ScheduleCalenderEvents.updateEvent(sActivity, year, month, day, this.hour, this.minute, calendarUUID);
                ScheduleCalenderEvents.setAlarm(sActivity, year, month, day, this.hour, this.minute);
                /*hit api*/
                String jsonToUploadSchedule = createJsonToUploadSchedule(calendarUUID, notificationUUID);
                if (!TextUtils.isEmpty(jsonToUploadSchedule)) {
                    hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SCHEDULE_WORKOUT, new ScheduleWorkoutServerResponse(), jsonToUploadSchedule);
                }
            } else {
                // With no stored ids, a new calendar event is created, a reminder is attached to
                // its returned id and an alarm is set; the returned event and reminder ids go into
                // the upload as calendar_uuid and notification_uuid.
                long eventId = ScheduleCalenderEvents
                        .addEvent(sActivity, getString(R.string.schedule_workout_event_title), year, month, day, this.hour,
                                this.minute);
                long notificationId = ScheduleCalenderEvents.setReminder(sActivity, eventId, 5);
                ScheduleCalenderEvents.setAlarm(sActivity, year, month, day, this.hour, this.minute);
                /*hit api*/
                String jsonToUploadSchedule = createJsonToUploadSchedule(eventId, notificationId);
                if (!TextUtils.isEmpty(jsonToUploadSchedule)) {
                    hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SCHEDULE_WORKOUT, new ScheduleWorkoutServerResponse(), jsonToUploadSchedule);
                }
            }
        }, hour, minute, false);
        dialog.show();
    }

    /**
     * Builds the request as a JSON string, or returns null when there is no actionable card or a
     * JSON error occurs, and callers skip the upload on null. data_entry gets the current time as
     * action_date, plus id and live_date when present. The record, holding the picked date and
     * time and the template id, is added only when both ids are above 0.
     */
    private String createJsonToUploadSchedule(long eventId, long notificationId) {
        String jsonToUploadWorkoutSchedule = null;
        if (actionableCellInfoBean == null) {
            return jsonToUploadWorkoutSchedule;
        }
        try {
            JSONObject reqData = new JSONObject();
            JSONObject dataEntry = new JSONObject();
            DataEntryBean dataEntryBean = actionableCellInfoBean.getDataEntryBean();
            if (dataEntryBean != null) {
                long dataEntryId = dataEntryBean.getId();
                if (dataEntryId > 0) {
                    dataEntry.put("id", dataEntryId);
                }
                if (!TextUtils.isEmpty(dataEntryBean.getLiveDate())) {
                    dataEntry.put("live_date", dataEntryBean.getLiveDate());
                }
            }
            Calendar value = Calendar.getInstance();
            String actionDate = UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(value);
            dataEntry.put("action_date", actionDate);
            reqData.put("data_entry", dataEntry);
            DataTaskBean dataTaskBean = actionableCellInfoBean.getDataTaskBean();
            // Assumes the data task has an entry type; onActivityCreated starts the flow only when
            // the data task exists.
            String dataEntryType = dataTaskBean.getDataEntryType().getDataEntryName();
            JSONObject dataEntryTask = new JSONObject();
            // putOpt skips null values, so a missing id or type name leaves its key out instead of
            // failing.
            dataEntryTask.putOpt("id", dataTaskBean.getId());
            dataEntryTask.putOpt("data_entry_type", dataEntryType);
            reqData.put("data_entry_task", dataEntryTask);

            if (eventId > 0 && notificationId > 0) {
                JSONObject record = new JSONObject();
                record.putOpt("calendar_uuid", eventId);
                record.putOpt("notification_uuid", notificationId);
                record.putOpt("record_type", dataEntryType);
                record.putOpt("workout_template_id", getCurrentTemplateId());
                // Built from the picked fields in the device's default time zone; for example a
                // 6:30 PM pick gives hour 18 and minute 30, and month stays zero-based as stored.
                GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute);
                String scheduleDate = UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(calendar);
                record.putOpt("schedule_date", scheduleDate);
                reqData.put("record", record);
            }
            jsonToUploadWorkoutSchedule = reqData.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonToUploadWorkoutSchedule;
    }

    /**
     * Returns the next workout template id of the current routine, or 0 when no routine id above 0
     * is stored or the database lookup finds nothing.
     */
    private int getCurrentTemplateId() {
        int routineID = UserPreferences.getCurrentRoutine();
        Routine routine = null;
        if (routineID > 0) {
            routine = DBSearchUtils.GetObjectWithID(Routine.class, routineID);
        }

        if (routine != null) {
            return routine.nextWorkoutTemplateId();
        }
        return 0;
    }

    /**
     * Puts the JSON under the json_data key of the service intent and starts it from the host
     * activity; empty data or a null sActivity means nothing is sent.
     */
    private void hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES serviceType, OnServerResponseReceiver responseReceiver,
            String requestData) {
        if (TextUtils.isEmpty(requestData)) {
            return;
        }
        Intent intent = getIntentForService(serviceType, responseReceiver, true, false);
        intent.putExtra("json_data", requestData);
        if (sActivity != null) {
            sActivity.startService(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen is started with the write request code, and the permission check is
        // repeated on return, since that screen reports no result code to rely on.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_CALENDAR) {
            checkCalenderPermission();
        }
    }
}
