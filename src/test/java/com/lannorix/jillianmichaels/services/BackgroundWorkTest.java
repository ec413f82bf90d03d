/*
 * Exercises the app's background pieces by invoking them as the platform would and checking what
 * they leave behind. The evidence is broadcasts gathered by collect, alarms and notifications read
 * through Robolectric shadows, rows in a calendar provider registered under the CalendarContract
 * authority, stored preferences and records on the test server. Tests that need the server start
 * their own ServerSession and stop it in finally. The UI-driven tests go through MainScreen to
 * reach cards, dialogs and sheets. calculateStaticMedia runs the missing-media calculation once
 * and hands its completion broadcast to the assertions.
 */
package com.lannorix.jillianmichaels.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.CalendarContract;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.bottomsheets.EventDetailBottomDialogFrag;
import com.evsatec.galloway.fragments.FeaturedEventsFrag;
import com.evsatec.galloway.fragments.GW_RoutineDescriptionFragment;
import com.evsatec.galloway.fragments.GW_RoutinePagerFrag;
import com.evsatec.galloway.fragments.ReminderFrag;
import com.evsatec.galloway.parsers.EventDetailParser;
import com.evsatec.galloway.R;
import com.evsatec.galloway.ScheduleCalenderEvents;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.DataEntryCardViewFragment;
import com.lannorix.jillianmichaels.misc.MainScreen;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.recievers.AddSubscriptionRetryAlarmReciever;
import com.lannorix.jillianmichaels.recievers.SecondChanceWorkoutAlarmReceiver;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.CustomFcmService;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseCore;
import com.lannorix.jillianmichaels.ultralitefoot.firebase.FirebaseUtils;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.segment.analytics.Analytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import standin.calendar.CalendarProviderStandIn;
import standin.firebase.StandInFirebaseCrashlytics;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media calculation, reminders and alarms, push and analytics run
 * as the system starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a receiver for the given actions and returns the list it fills. The list is live:
     * it keeps growing as broadcasts arrive, so callers poll its size while idling.
     */
    private List<Intent> collect(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        // The receiver is never unregistered. Each call adds another one, so a second
        // calculateStaticMedia in the same test counts only broadcasts sent after its own
        // registration.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /**
     * Runs one static-media calculation and returns its completion broadcast, after checking that
     * exactly two broadcasts came and that they share a job id.
     */
    private Intent calculateStaticMedia() throws Exception {
        List<Intent> received = collect(MissingMediaCalculatorService.ACTION_CALCULATION_STARTED,
                MissingMediaCalculatorService.ACTION_CALCULATION_COMPLETE);
        MissingMediaCalculatorService service = Robolectric.buildService(MissingMediaCalculatorService.class).create().get();
        // onHandleWork is called directly on the built instance, skipping the work queue, so the
        // calculation begins during this call.
        service.onHandleWork(new Intent(app, MissingMediaCalculatorService.class)
                .setAction(MissingMediaCalculatorService.ACTION_CALCULATE_STATIC_MEDIA));
        // Up to 500 rounds of 20 ms, stopping once both the start and the completion broadcast
        // have arrived.
        for (int i = 0; i < 500 && received.size() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, received.size());
        // the calculation's thread may finish before the start is announced
        Intent done = received.get(MissingMediaCalculatorService.ACTION_CALCULATION_COMPLETE.equals(received.get(0).getAction()) ? 0 : 1);
        // The defaults -1 and -2 differ, so a broadcast missing the job id fails the check instead
        // of matching the other's default.
        assertEquals(received.get(0).getIntExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, -1),
                received.get(1).getIntExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, -2));
        return done;
    }

    /** The static calculation reports the media not on the device. */
    @Test
    public void staticMediaCalculation_broadcastsTheMissingMedia() throws Exception {
        // bundled media count as present
        assertTrue(calculateStaticMedia().getIntegerArrayListExtra(MissingMediaCalculatorService.EXTRA_MISSING_MEDIA_LIST).isEmpty());

        // Media row 1011 counts as present at first. Setting downloaded to 0 and saving the row
        // makes the calculation report it.
        Media intro = DBSearchUtils.GetObjectWithID(Media.class, 1011);
        intro.downloaded = 0; // its file has gone
        ActiveRecordParentObject.getStaticDao(Media.class).update(intro);

        // The second run registers a fresh receiver, so the first run's broadcasts are not mixed
        // into this result.
        assertEquals(java.util.Collections.singletonList(1011),
                calculateStaticMedia().getIntegerArrayListExtra(MissingMediaCalculatorService.EXTRA_MISSING_MEDIA_LIST));
    }

    /** The My-Day schedule task writes the event and its reminder, sets the exact alarm and tells the server. */
    @Test
    public void scheduleWorkout_writesCalendarEventReminderAndAlarm() throws Exception {
        // Calendar writes go to this provider, and the app needs both calendar permissions before
        // it will write.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ServerSession server = new ServerSession().start();
        try {
            // Stores routine 2001 as the selected routine before the main screen is built, so the
            // screen is built for that routine.
            server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS, "{\"selected_routine\":2001}");
            MainScreen main = new MainScreen(server);
            // Picks the card whose title reads "Schedule your next workout"; cards without a title
            // view are skipped.
            DataEntryCardViewFragment task = null;
            for (DataEntryCardViewFragment card : main.findAll(DataEntryCardViewFragment.class))
                if (card.requireView().findViewById(R.id.data_entry_card_title) != null && "Schedule your next workout".equals(
                        ((android.widget.TextView) card.requireView().findViewById(R.id.data_entry_card_title)).getText().toString()))
                    task = card;
            main.click(task.requireView().findViewById(R.id.data_entry_card));

            // Clicking the card opens the date dialog first; confirming it opens the time dialog.
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months are zero-based, as are GregorianCalendar's, so the same numbers
            // used for start below name the same day.
            date.updateDate(2031, 4, 6);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(7, 30);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            // Built in the default time zone from the same fields the pickers received, so it
            // equals the event start the app computes.
            long start = new GregorianCalendar(2031, 4, 6, 7, 30).getTimeInMillis();
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(start, alarm.triggerAtTime);
            // The alarm's PendingIntent targets the second-chance receiver, the same one the
            // second-chance test fires by hand.
            assertEquals(SecondChanceWorkoutAlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // what a fresh install needs for setExact at API 34+ (SCHEDULE_EXACT_ALARM is not given at install)
            assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.USE_EXACT_ALARM));
            // settle lets the schedule upload reach the server before the record is read back.
            main.settle();
            JSONObject record = findScheduledRecord(server); // the server keeps the schedule on the workout card
            assertNotNull(record);
            // calendar_uuid holds the calendar event's row id as a string, so it can be queried
            // straight from the provider.
            long eventId = Long.parseLong(record.getString("calendar_uuid"));
            assertEquals(start, ScheduleCalenderEvents.queryForEvent(app, eventId));
            // notification_uuid must also be set to a positive number.
            assertTrue(Long.parseLong(record.getString("notification_uuid")) > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Finds the first scheduled record in the My Day response, or returns null when none has a
     * calendar_uuid.
     */
    private static JSONObject findScheduledRecord(ServerSession server) throws Exception {
        String myDay = server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_DAY, null).getJsonResponseString();
        // Matches the smallest brace-delimited object that contains the key and no nested braces,
        // so it picks out one flat record without parsing the whole response.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{[^{}]*\"calendar_uuid\"[^{}]*\\}").matcher(myDay);
        return m.find() ? new JSONObject(m.group()) : null;
    }

    /** The race date picked on a program's description gets its start card and a calendar reminder. */
    @Test
    public void raceDate_onTheProgramDescription_setsTheEventAndItsReminder() throws Exception {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ServerSession server = new ServerSession().start();
        try {
            MainScreen main = new MainScreen(server);
            // Every click in the flow below goes through MainScreen, and each sheet is read from
            // its fragment's current view.
            View description = openFiveKDescription(main);

            main.click(description.findViewById(R.id.select_event_date));
            View sheet = main.find(EventDetailBottomDialogFrag.class).requireView();
            ((TextView) sheet.findViewById(R.id.event_name)).setText("Peachtree 5K");
            ((DatePicker) sheet.findViewById(R.id.datePicker)).updateDate(2031, 3, 20);
            ((TimePicker) sheet.findViewById(R.id.time_picker)).setHour(8);
            ((TimePicker) sheet.findViewById(R.id.time_picker)).setMinute(0);
            // Saving the sheet stores the event and brings back the description with its start
            // card.
            main.click(sheet.findViewById(R.id.save));

            // the 5K plan takes 18 days to race day: the user is early and may set a reminder
            assertEquals(View.VISIBLE, description.findViewById(R.id.card).getVisibility());
            main.click(description.findViewById(R.id.reminder));
            // Saving in the reminder fragment creates the calendar reminder for the event.
            main.click(main.find(ReminderFrag.class).requireView().findViewById(R.id.btn_save));

            // The description view is fetched again before the reminder card is checked rather
            // than reusing the earlier reference.
            description = main.find(GW_RoutineDescriptionFragment.class).requireView();
            assertEquals(View.VISIBLE, description.findViewById(R.id.reminder_card).getVisibility());
            main.activity.onBackPressed(); // leaving the description keeps the event
            idle();
            // Reads back the first event stored in preferences, through the same parser the app
            // uses.
            EventDetailBean event = new EventDetailParser().parseJSONArray(UserPreferences.getStoredEventDetailsJSONArray()).get(0);
            assertEquals("Peachtree 5K", event.getEventName());
            assertEquals(2001, event.getRoutineId());
            // Dividing by 60000 and multiplying back drops seconds and milliseconds; 8:00 plus
            // 42.5 s becomes exactly 8:00, so only the minute is compared.
            assertEquals(new GregorianCalendar(2031, 3, 20, 8, 0).getTimeInMillis(), event.getEventDate().getTime() / 60000 * 60000);
            // the reminder is for the ideal start day, 9:00 as no time was picked, 5 minutes ahead
            assertEquals(new GregorianCalendar(2031, 3, 2, 9, 0).getTimeInMillis(), ScheduleCalenderEvents.queryForEvent(app, event.getCalendarEventId()));
            // The reminder row is looked up by the id stored on the event, and try-with-resources
            // closes the cursor.
            try (Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                    new String[]{CalendarContract.Reminders.MINUTES}, CalendarContract.Reminders._ID + "=?",
                    new String[]{String.valueOf(event.getReminderEventId())}, null)) {
                assertTrue(reminder.moveToFirst());
                assertEquals(5, reminder.getInt(0));
            }
        } finally {
            server.stop();
        }
    }

    /** The Plan tab pins the user's coming events: edit one, open its program, and a finished countdown removes it. */
    @Test
    public void pinnedEvents_onThePlanTab_areEditedOpenedAndRemoved() throws Exception {
        ServerSession server = new ServerSession().start();
        try {
            EventDetailBean event = new EventDetailBean();
            event.setEventName("Peachtree 5K");
            // Ten minutes ahead of the real clock, so the countdown on the pinned row is still
            // running when the screen opens.
            event.setEventDate(new java.util.Date(System.currentTimeMillis() + 10 * 60_000));
            event.setIdealDate(event.getEventDate());
            event.setRoutineId(2001);
            event.setRoutineGroupId(20);
            // Events are stored in preferences before the main screen is built, so the Plan tab
            // shows this one in its first row.
            EventDetailParser.saveEventsToPrefs(new ArrayList<>(java.util.Collections.singletonList(event)));
            MainScreen main = new MainScreen(server);
            RecyclerView events = main.find(FeaturedEventsFrag.class).requireView().findViewById(R.id.recyclerview);
            View row = events.getChildAt(0);
            assertEquals("Peachtree 5K", ((TextView) row.findViewById(R.id.event_name)).getText().toString());

            main.click(row.findViewById(R.id.edit_btn));
            View sheet = main.find(EventDetailBottomDialogFrag.class).requireView();
            ((TextView) sheet.findViewById(R.id.event_name)).setText("Peachtree 10K");
            main.click(sheet.findViewById(R.id.save));
            // The row is read again after saving, because the adapter rebinds the list and the old
            // view may no longer show the event.
            row = events.getChildAt(0);
            assertEquals("Peachtree 10K", ((TextView) row.findViewById(R.id.event_name)).getText().toString());
            assertEquals("Peachtree 10K", new EventDetailParser().parseJSONArray(UserPreferences.getStoredEventDetailsJSONArray()).get(0).getEventName());

            // Tapping the row itself, not its edit button, opens the workout preview for the
            // event's routine.
            main.click(row);
            Intent preview = shadowOf(main.activity).getNextStartedActivity();
            assertEquals(com.evsatec.galloway.activities.GW_WorkoutPreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(2001, preview.getIntExtra("extra_routine_id", -1));

            // Advancing the main looper 11 minutes carries its clock past the event time, ten
            // minutes ahead, so the countdown's end removes the stored event.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(11));
            assertEquals(0, UserPreferences.getStoredEventDetailsJSONArray().length());
        } finally {
            server.stop();
        }
    }

    /** Opens the 5K Program's description as the Workouts tab does. */
    private static View openFiveKDescription(MainScreen main) {
        // Reaches the description through the Workouts tab, the pager's Training page and the
        // first routine of the first group.
        main.selectTab(R.string.nav_workout_title);
        GW_RoutinePagerFrag pager = main.find(GW_RoutinePagerFrag.class);
        // false switches the page without smooth scrolling, and settle then lets its fragment
        // attach.
        pager.getViewPager().setCurrentItem(1, false); // Training
        main.settle();
        // FragmentPagerAdapter tags each page "android:switcher:<container id>:<position>", so
        // position 1 finds the Training list.
        Fragment list = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        RecyclerView rows = list.requireView().findViewById(R.id.routine_grid_view);
        main.click(((RecyclerView) rows.getChildAt(0).findViewById(R.id.routine_group_list)).getChildAt(0));
        return main.find(GW_RoutineDescriptionFragment.class).requireView();
    }

    /** The alarm's receiver posts the second-chance reminder that opens the main screen. */
    @Test
    public void secondChanceAlarm_postsTheReminderNotification() throws Exception {
        // setAlarm takes its year, month, day, hour and minute as separate numbers, the same
        // values the scheduling test enters in its pickers.
        ScheduleCalenderEvents.setAlarm(app, 2031, 4, 6, 7, 30);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();

        // Sending the PendingIntent delivers it to the receiver straight away, without waiting for
        // the trigger time; idle then lets the receiver finish.
        alarm.operation.send();
        idle();

        // The receiver posts its notification under id 1011, which is where the test looks for it.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1011);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.second_chance_title), shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GW_MainActivity.class.getName(), opens.getComponent().getClassName());
        // The extra set to true marks the launch as coming from the second-chance reminder.
        assertTrue(opens.getBooleanExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, false));
    }

    /** The retry alarm restarts the add-subscription action. */
    @Test
    public void subscriptionRetryAlarm_restartsAddSubscription() {
        // An explicit broadcast to the receiver class stands in for the alarm firing.
        app.sendBroadcast(new Intent(app, AddSubscriptionRetryAlarmReciever.class));
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SubscriptionManagerService.class.getName(), started.getComponent().getClassName());
        // The receiver starts the subscription service with this exact action string, so that is
        // the string the test compares.
        assertEquals("com.evsatec.gallowayaction.add_subscription", started.getAction());
    }

    /** A new FCM token is kept in both token stores. */
    @Test
    public void newFcmToken_isStored() {
        CustomFcmService service = Robolectric.buildService(CustomFcmService.class).create().get();
        // onNewToken is called directly on the created service, as the messaging library would on
        // token refresh.
        service.onNewToken("token-one");
        assertEquals("token-one", FirebaseCore.getFirebaseMessagingToken());
        assertEquals("token-one", UserPreferences.getFirebasePushToken());
    }

    /** A data message is shown as a notification that opens the app at its deep link. */
    @Test
    public void dataMessage_isShownWithItsDeepLink() {
        CustomFcmService service = Robolectric.buildService(CustomFcmService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Time to run");
        data.putString("body", "Your plan has a run today.");
        // The payload is a JSON string inside the data bundle; its deepLink field becomes the
        // notification's target.
        data.putString("payload", "{\"deepLink\":\"galloway://plan/today\"}");

        // The message is built from the data bundle alone, so the service takes title and body
        // from the data keys.
        service.onMessageReceived(new RemoteMessage(data));

        // The service posts data messages under notification id 1002.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertNotNull(notification);
        assertEquals("Time to run", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your plan has a run today.", shadowOf(notification).getContentText().toString());
        assertEquals("galloway://plan/today", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    /** Logging out clears the device token on the server. */
    @Test
    public void logout_clearsTheTokenOnTheServer() throws Exception {
        ServerSession server = new ServerSession().start();
        try {
            UserPreferences.setFirebasePushToken("token-two");
            // The token is stored both locally and on the server, so the clearing call has
            // something to remove.
            server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS, "{\"firebase_device_token\":\"token-two\"}");
            assertTrue(new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA, null)
                    .getJsonResponseString()).has("firebase_device_token"));

            FirebaseUtils.clearFirebaseTokenOnServer(app);
            // runApi lets the server answer the queued clear request before the user data is read
            // again.
            server.runApi();

            assertFalse(new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA, null)
                    .getJsonResponseString()).has("firebase_device_token"));
        } finally {
            server.stop();
        }
    }

    /** The main screen's user sync identifies the user to Segment and to Crashlytics. */
    @Test
    public void userSync_identifiesTheUserToAnalytics() throws Exception {
        ServerSession server = new ServerSession().start();
        try {
            // Building the main screen runs the user sync as a side effect; only that side effect
            // is checked.
            new MainScreen(server);
            String userId = UserPreferences.getUserId();
            assertNotNull(userId);
            // Shadow.extract returns the test's replacement for the Crashlytics instance, which
            // records the user id set on it.
            StandInFirebaseCrashlytics crashlytics = Shadow.extract(FirebaseCrashlytics.getInstance());
            assertEquals("jo@example.com", crashlytics.getUserId());
            // Segment applies the identify call on its own thread
            for (int i = 0; i < 100 && !userId.equals(Analytics.with(app).getAnalyticsContext().traits().userId()); i++)
                Thread.sleep(20);
            // Checked only after the wait, because the email trait is written by the same identify
            // call that sets the userId.
            assertEquals("jo@example.com", Analytics.with(app).getAnalyticsContext().traits().email());
        } finally {
            server.stop();
        }
    }
}
