/*
 * Lets the user pick a date and time for a titled workout event and, on save, adds it to the
 * device calendar with a reminder. newInstance stores the title, the default date and the
 * listener, and the date and time pickers write into the year, month, day, hour and minute fields
 * and refresh the labels. Save starts a chain of runtime permission checks, WRITE_CALENDAR first
 * and then READ_CALENDAR, which may pass through rationale or settings dialogs and resumes in
 * onRequestPermissionsResult or onActivityResult. Once both are granted, addEventOnCalender
 * creates the event and reminder, and OnReminderSet pops this fragment and reports to the
 * listener.
 */
package com.evsatec.galloway.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.fragments.BaseFragment;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.ScheduleCalenderEvents;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.bottomsheets.DatePickerBottomDialogFrag;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderFrag extends BaseFragment {

    private TextView eventDate, eventTime;
    /**
     * Set only by newInstance, so an instance recreated by the system has no listener and
     * OnReminderSet then skips the callback.
     */
    private OnReminderSetListener onReminderSetListener;
    /**
     * Assigned in onAttach by casting the context; dialogs, permission checks and the calendar
     * calls all go through it.
     */
    private GW_MainActivity activity;
    private Date dateForEvent;
    private String title;
    /**
     * Zero means not picked yet; month is zero-based as Calendar uses it, since it is passed to
     * Calendar.set and filled from Calendar.MONTH.
     */
    private int year, month, day, hour, minute;
    /**
     * Ids returned by ScheduleCalenderEvents, kept so they can be handed to the listener after
     * saving.
     */
    private long calenderEventId;
    private long reminderId;

    /**
     * Request codes tell onRequestPermissionsResult which permission answered; the write code is
     * also reused for the settings screen so onActivityResult can recognise its return.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CALENDAR = 1004;
    private static final int MY_PERMISSIONS_REQUEST_READ_CALENDAR = 1003;
    private static final String ARG_DATE_FOR_EVENT = "dateForEvent";
    private static final String ARG_TITLE = "title";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_reminder, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventDate = view.findViewById(R.id.select_event_date);
        eventTime = view.findViewById(R.id.event_time);
        Button btnSave = view.findViewById(R.id.btn_save);
        eventDate.setOnClickListener(onClickListener);
        eventTime.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        // The fields are already set when built through newInstance; after recreation they are
        // null and come back from the arguments Bundle.
        if (dateForEvent == null && getArguments() != null) {
            dateForEvent = (Date) getArguments().getSerializable(ARG_DATE_FOR_EVENT);
            title = getArguments().getString(ARG_TITLE);
        }
        // The date label starts from the given event date, while the time label keeps its layout
        // text until a time is picked.
        eventDate.setText(getFormattedDate(dateForEvent));
    }

    /**
     * Write permission is checked before read, and the event is saved only when both are granted;
     * otherwise the flow continues asynchronously in onRequestPermissionsResult or in one of the
     * dialogs.
     */
    private void checkCalenderPermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_CALENDAR);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CALENDAR);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED){
                addEventOnCalender();
                OnReminderSet();
            }else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                String[] permissions = new String[]{Manifest.permission.READ_CALENDAR};
                requestPermissions(permissions, MY_PERMISSIONS_REQUEST_READ_CALENDAR);
            }
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // True when the user denied before without choosing not to be asked again, so a dialog
            // explains the need before the request is repeated.
            boolean  shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
            if (shouldShowRationale ){
                showPermissionRationaleDialog();
            }else {
                String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR};
                requestPermissions(permissions, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            }
        }
    }

    /**
     * Builds the event from the picked fields; for example, a picked time of 18:30 with no picked
     * date takes the day from dateForEvent and keeps 18:30, because the 9:00 default applies only
     * when hour and minute are both zero.
     */
    private void addEventOnCalender(){
        // No date picked: use the given event date, and 9:00 if no time was picked either
        if (year == 0 && month ==0 && day == 0 ){
            Calendar now = Calendar.getInstance();
            now.setTime(dateForEvent);
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
            if (hour == 0 && minute == 0){
                hour = 9;
                minute = 0;
            }
        }

        calenderEventId = ScheduleCalenderEvents.addEvent(activity, title,year, month,day,hour, minute);
        // The reminder is attached to the event id from the previous line, so this call must
        // follow addEvent.
        reminderId = ScheduleCalenderEvents.setReminder(activity, calenderEventId, 5);
    }

    /**
     * Pops this fragment before notifying the listener; the listener gets the date fields and both
     * ids but not the hour or minute.
     */
    private void OnReminderSet() {
        activity.getSupportFragmentManager().popBackStackImmediate();
        if (onReminderSetListener != null){
            onReminderSetListener.onReminderSet(year, month, day,calenderEventId, reminderId);
        }
    }

    /**
     * One listener serves the date label, the time label and the save button, telling them apart
     * by view id.
     */
    private final View.OnClickListener onClickListener = view -> {
        int id = view.getId();
        if (id == R.id.select_event_date) {
            openDatePicker();
        } else if (id == R.id.event_time) {
            openTimePicker();
        } else if (id == R.id.btn_save) {
            checkCalenderPermission();
        }
    };

    private String getFormattedDate(Date date) {
        // Uses the device's default date style and locale, so the label text varies by locale.
        DateFormat dateFormat = DateFormat.getDateInstance();
        return dateFormat.format(date);
    }

    private String getFormattedTime(Date time) {
        // Uses a 12-hour clock with an AM/PM marker, e.g. 14:05 shows as "02 : 05 PM".
        SimpleDateFormat df = new SimpleDateFormat("hh : mm a", Locale.getDefault());
        return df.format(time);
    }

    /**
     * These values are set on fields, and the title and date are also kept in the arguments
     * Bundle so a recreated instance gets them back; only this instance holds the listener. The
     * date must be non-null, because onViewCreated formats it.
     */
    public static ReminderFrag newInstance(String title, Date dateForEvent, OnReminderSetListener onReminderSetListener) {
        ReminderFrag reminderFrag = new ReminderFrag();
        reminderFrag.onReminderSetListener = onReminderSetListener;
        reminderFrag.dateForEvent = dateForEvent;
        reminderFrag.title = title;
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE_FOR_EVENT, dateForEvent);
        args.putString(ARG_TITLE, title);
        reminderFrag.setArguments(args);
        return reminderFrag;
    }

    /**
     * The picker callback stores the chosen date and updates the label; hour and minute stay as
     * they were.
     */
    private void openDatePicker() {
        DatePickerBottomDialogFrag bottomDatePickerFrag = new DatePickerBottomDialogFrag((year, month, day) -> {
            ReminderFrag.this.year = year;
            ReminderFrag.this.month = month;
            ReminderFrag.this.day = day;
            setEventDate();
        });
        bottomDatePickerFrag.show(getChildFragmentManager(), null);
    }

    private void openTimePicker() {
        TimePickerDialog mTimePicker;
        // The dialog opens at the current time of day, and the false argument gives it a 12-hour
        // view.
        Calendar cal = Calendar.getInstance();
        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startMinute = cal.get(Calendar.MINUTE);
        mTimePicker = new TimePickerDialog(activity, (timePicker, selectedHour, selectedMinute) -> {
            ReminderFrag.this.hour = selectedHour;
            ReminderFrag.this.minute = selectedMinute;
            setEventTime();

        }, startHour, startMinute, false);
        mTimePicker.show();
    }

    private void setEventDate() {
        Calendar now = Calendar.getInstance();
        // Calendar.set with three arguments keeps the current time of day, which has no effect
        // because only the date part is formatted.
        now.set(year, month, day);
        eventDate.setText(getFormattedDate(now.getTime()));
    }

    private void setEventTime() {
        Calendar now = Calendar.getInstance();
        // Only hour and minute reach the label, so the date fields may still be zero here.
        now.set(year, month, day ,hour, minute);
        eventTime.setText(getFormattedTime(now.getTime()));
    }

    /**
     * Shown when write permission is denied and no rationale may be shown, since the system will
     * not prompt again; it opens this app's details screen in Settings.
     */
    private void showDialogToOpenApplicationSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("App needs Calender permission for scheduling your workout. Please allow it in Settings.");
        builder.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                    activity.getPackageName(), null));
            // Started with the write request code so that onActivityResult reruns the permission
            // check when the user comes back.
            startActivityForResult(intent, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled; Enable asks for write permission again, and Disable just
     * closes it, leaving nothing saved.
     */
    private void showPermissionRationaleDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("App needs Calender permission for scheduling your workout. Please enable it");
        builder.setPositiveButton("Enable", (dialog, which) -> {
            String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR};
            requestPermissions(permissions, MY_PERMISSIONS_REQUEST_WRITE_CALENDAR);
            dialog.dismiss();
        });
        builder.setNegativeButton("Disable", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission check runs again for this request code, since the settings screen
        // returns no result code to rely on.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_CALENDAR){
            checkCalenderPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_WRITE_CALENDAR:
                // A granted write permission chains straight to the read request; an empty result
                // array, as after a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] Permissions = new String[]{Manifest.permission.READ_CALENDAR};
                    requestPermissions(Permissions, MY_PERMISSIONS_REQUEST_READ_CALENDAR);
                } else {
                    boolean  shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
                    if (shouldShowRationale){
                        showPermissionRationaleDialog();
                    }else {
                        showDialogToOpenApplicationSettings();
                    }
                }

                break;
            // A denied read permission ends the flow with no message, and the user must press save
            // again.
            case MY_PERMISSIONS_REQUEST_READ_CALENDAR:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addEventOnCalender();
                    OnReminderSet();
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not GW_MainActivity makes this cast throw ClassCastException.
        activity = (GW_MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the toolbar and sets its title each time this screen resumes.
        customToolBarVisibility(true);
        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.reminder));
        }
    }

    /**
     * Implemented by the caller of newInstance and called once per successful save, after this
     * fragment has been popped.
     */
    public interface OnReminderSetListener {
        void onReminderSet(int year, int month, int day , long calenderEventId, long reminderId);
    }
}
