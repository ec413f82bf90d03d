/*
 * Tests BLE pairing, the sensor command API and jump counting by driving a TrampolineSensor
 * through the app's BleManager, with Robolectric's shadows standing in for the system. setUp
 * clears the BLE singletons, enables the shadow adapter, binds RFStarBLEService and registers a
 * Recorder on the default EventBus, so each test starts from empty BLE state and can read back
 * every event BleManager posts. Tests either pair through BLEDeviceManagerActivity or call
 * connect() directly, then idle the main looper so callbacks and events land before asserting.
 * tearDown disconnects before unregistering, so disconnect events still reach the recorder.
 */
package com.lannorix.jillianmichaels.model;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.annotation.Config;
import android.app.AlertDialog;
import com.evsatec.galloway.activities.GW_WorkoutPreviewActivity;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.lannorix.jillianmichaels.misc.ServerSession;
import org.robolectric.shadows.ShadowActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.evsatec.galloway.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BLEDeviceManagerActivity;
import com.zalriro.trampoline.ble.bleserver.BleManager;
import com.zalriro.trampoline.ble.bleserver.MyBleDevice;
import com.zalriro.trampoline.ble.bleserver.RFStarBLEService;
import com.zalriro.trampoline.ble.bleserver.SearchDevice;
import com.zalriro.trampoline.ble.eventbus.CommonEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ble.TrampolineSensor;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static com.lannorix.jillianmichaels.misc.ServerSession.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pairing, the sensor command API and trampoline jump counting against the
 * stand-in sensor, plus the frame checks BleManager makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BleSensorTest {

    /**
     * The address each test's sensor advertises. Pairing expects it among the known MACs, and the
     * main-data day reports it with the colons dropped, as C47F51001234.
     */
    private static final String MAC = "C4:7F:51:00:12:34";

    /**
     * Collects every event posted on the default EventBus while registered. The single subscriber
     * takes Object, so events of any class are recorded, including those that are not
     * CommonEvents.
     */
    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        /**
         * Walks all recorded events and keeps overwriting the match, so it returns the latest
         * CommonEvent of the given type, or null when none was posted.
         */
        CommonEvent last(int type) {
            CommonEvent found = null;
            for (Object e : events)
                if (e instanceof CommonEvent && ((CommonEvent) e).type == type)
                    found = (CommonEvent) e;
            return found;
        }
    }

    /**
     * One recorder per test instance; it is registered in setUp and unregistered in tearDown, so
     * its events list covers only this test.
     */
    private final Recorder recorder = new Recorder();
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Runs before each test; every step must happen before a test connects, scans or opens the
     * device manager.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a fresh process: the BLE singletons start empty and pick up this test's adapter
        for (String[] f : new String[][]{{"bleManager"}, {"searcher", "mBluetoothAdapter"}}) {
            // The first group names a field of BleManager, the second two fields of SearchDevice.
            // Each is set to null through reflection, so the names must match static fields or
            // setUp fails with NoSuchFieldException.
            Class<?> owner = f[0].equals("bleManager") ? BleManager.class : SearchDevice.class;
            for (String name : f) {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter, scanning and connecting would have nothing to run on; the
        // adapter is kept so each TrampolineSensor is built against it.
        shadowOf(adapter).setEnabled(true);
        // the system binds RFStarBLEService when BLEDevice asks for it
        Intent bind = new Intent(app, RFStarBLEService.class);
        RFStarBLEService service = Robolectric.buildService(RFStarBLEService.class, bind).create().get();
        // Any bindService with an intent equal to bind now connects to this one created service
        // instance through its own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RFStarBLEService.class), service.onBind(bind));
        // as on a device, unbinding does not report the service as lost
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        // Disconnects before the recorder is unregistered, so one test's connection cannot carry
        // into the next, whose setUp only nulls the singleton fields.
        BleManager.getInstance().disconnect();
        EventBus.getDefault().unregister(recorder);
    }

    /**
     * Connects BleManager straight to the sensor's device with signal strength -50 and the given
     * product id, skipping the scan and device list. The idle lets the connection callbacks queued
     * on the main looper run, so the returned manager is already connected.
     */
    private BleManager connect(TrampolineSensor sensor, String pid) {
        BleManager ble = BleManager.getInstance();
        ble.connect(app, new MyBleDevice(sensor.getDevice(), -50, pid));
        idle();
        return ble;
    }

    @Test
    public void pairing_scansListsConnectsRemembersAndForgets() {
        // Permissions are granted before the activity is set up, so it can scan at once instead of
        // asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NF-JUMP", TrampolineSensor.PID_REBOUNDER, -50);

        ActivityController<BLEDeviceManagerActivity> controller = Robolectric.buildActivity(BLEDeviceManagerActivity.class).setup();
        BLEDeviceManagerActivity activity = controller.get();
        sensor.advertise();
        idle();

        ListView available = activity.findViewById(R.id.availableDeviceList);
        // Exactly one sensor advertises, so exactly one row is expected, and position 0 is that
        // sensor.
        assertEquals(1, available.getAdapter().getCount());
        available.performItemClick(null, 0, 0);
        idle();

        assertTrue(sensor.isConnected());
        assertTrue(BleManager.getInstance().isCorrectSensorConnected(BleManager.SensorType.REBOUNDER));
        assertTrue(UserPreferences.getKnownBluetoothMACs().contains(MAC));
        // A successful pairing finishes the manager with RESULT_OK; the rebounder start test
        // relies on that result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();

        // opened again: the connected sensor is listed as connected; tapping it forgets it
        ActivityController<BLEDeviceManagerActivity> again = Robolectric.buildActivity(BLEDeviceManagerActivity.class).setup();
        ListView connected = again.get().findViewById(R.id.connectedDeviceList);
        assertEquals(1, connected.getAdapter().getCount());
        connected.performItemClick(null, 0, 0);
        idle();

        assertFalse(UserPreferences.getKnownBluetoothMACs().contains(MAC));
        assertFalse(BleManager.getInstance().isDeviceConnected());
        // After forgetting, the sensor is removed from the known MACs, disconnected, and the
        // connected list empties.
        assertEquals(0, connected.getAdapter().getCount());
        again.pause().stop().destroy();
    }

    @Test
    public void manager_listsTheConnectedSensorOnceAfterComingBack() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        connect(new TrampolineSensor(adapter, MAC, "NF-JUMP", TrampolineSensor.PID_REBOUNDER, -50), TrampolineSensor.PID_REBOUNDER);

        ActivityController<BLEDeviceManagerActivity> controller = Robolectric.buildActivity(BLEDeviceManagerActivity.class).setup();
        // Takes the activity through leaving and coming back; the connected sensor must then
        // appear once, not a second time.
        controller.pause().stop().restart().resume();
        idle();

        ListView connected = controller.get().findViewById(R.id.connectedDeviceList);
        assertEquals(1, connected.getAdapter().getCount());
        // Destroys the activity so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /** Location and Bluetooth granted, storage not grantable on this Android version: the manager stays. */
    @Test
    public void manager_staysOpenWithLocationGrantedAndStorageDenied() {
        // No permissions are granted before setup, so the activity has to request them; the
        // request is read back from the shadow.
        ActivityController<BLEDeviceManagerActivity> controller = Robolectric.buildActivity(BLEDeviceManagerActivity.class).setup();
        BLEDeviceManagerActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Builds the answer the system would give: for each requested permission its current check
        // result, granted for location and Bluetooth and denied for the rest.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        // Despite the denied entries the manager must stay open.
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Location granted, Bluetooth not yet: the manager asks for Bluetooth before it scans. */
    @Test
    public void manager_asksForBluetoothBeforeScanningWithOnlyLocationGranted() {
        // Only location is granted, so Bluetooth scanning permission is still missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<BLEDeviceManagerActivity> controller = Robolectric.buildActivity(BLEDeviceManagerActivity.class).setup();

        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The null check comes first, so a missing request fails the assertion and does not throw.
        assertTrue(request != null && Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
        controller.pause().stop().destroy();
    }

    @Test
    public void commandApi_sensorAnswersAreDecoded() {
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NJ-STEP", TrampolineSensor.PID_STEPPER, -50);
        BleManager ble = connect(sensor, TrampolineSensor.PID_STEPPER);
        assertTrue(ble.isDeviceConnected());
        assertEquals(0x24, sensor.getCommands().get(0)[1]); // real-time mode is switched on once writable
        assertTrue(ble.isRealTime());

        // The recorded session lasts from start to start + 300, so the main data is expected to
        // report 300 s of Duration and 120 steps.
        long start = 1_600_000_000L;
        sensor.recordSession(120, start, start + 300);
        // The six commands are sent back to back, and one idle then delivers all the answers; each
        // is checked through the latest event of its type.
        ble.GetBattery();
        ble.GetDeviceVersion();
        ble.SetDeviceName("Hall".getBytes(StandardCharsets.US_ASCII));
        ble.SetHand(1);
        ble.SetDeviceDate((byte) 1);
        ble.GetMianData();
        idle();

        // The battery answer arrives as a JSON object in the event's msg, whose battery field is
        // read as an int.
        assertEquals(87, JsonParser.parseString(recorder.last(CommonEvent.GETBATTERY).msg).getAsJsonObject().get("battery").getAsInt());
        assertEquals("1.0.3", recorder.last(CommonEvent.GETVERSION).msg);
        assertEquals("Success", recorder.last(CommonEvent.SETDEVICENAME).msg);
        assertEquals("Hall", sensor.getName());
        assertEquals("Success", recorder.last(CommonEvent.SETHAND).msg);
        assertEquals(1, sensor.getHand());
        assertEquals("Success", recorder.last(CommonEvent.SETDEVICETIME).msg);
        // Setting the device date should set the sensor's clock to the current time; a 60 s margin
        // allows for the test's own run time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sensor.getClockSeconds()) < 60);

        JsonArray days = JsonParser.parseString(recorder.last(CommonEvent.MAINDATAFINISH).msg).getAsJsonArray();
        assertEquals(1, days.size());
        JsonObject day = days.get(0).getAsJsonObject();
        assertEquals(120, day.get("Steps").getAsInt());
        assertEquals(300, day.get("Duration").getAsInt());
        assertEquals("C47F51001234", day.get("Mac").getAsString());
    }

    /** The stepper's sessions of one day come back as one day with their steps added up. */
    @Test
    public void stepperMainData_sessionsOfOneDayMakeOneDay() {
        // A fresh stepper sensor, connected directly, so its two sessions are the only ones it
        // reports.
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NJ-STEP", TrampolineSensor.PID_STEPPER, -50);
        BleManager ble = connect(sensor, TrampolineSensor.PID_STEPPER);
        long start = 1_600_000_000L;
        sensor.recordSession(432, start, start + 300);
        // Starts an hour after the first session, so both sessions are expected to fall on the
        // same day.
        sensor.recordSession(77, start + 3600, start + 3660);
        ble.GetMianData();
        idle();

        JsonArray days = JsonParser.parseString(recorder.last(CommonEvent.MAINDATAFINISH).msg).getAsJsonArray();
        assertEquals(1, days.size());
        // 432 + 77 steps make the 509, and 300 s + 60 s of session length make the 360 s Duration.
        assertEquals(509, days.get(0).getAsJsonObject().get("Steps").getAsInt());
        assertEquals(360, days.get(0).getAsJsonObject().get("Duration").getAsInt());
    }

    /**
     * Starting the rebounder workout (template 24011) without a connected sensor goes through
     * the device manager (request 1101); once the sensor is paired the workout opens with it.
     */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void rebounderWorkoutStart_pairsTheSensorAndOpensTheWorkout() throws Exception {
        // Granted up front, so the device manager opened later scans without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NF-JUMP", TrampolineSensor.PID_REBOUNDER, -50);
        // start() also signs up and stores the auth token, so the preview's API calls run as a
        // signed-in user; the finally block stops the session's server.
        ServerSession session = new ServerSession().start();
        try {
            // as GenericParentActivity.openWorkoutPreviewActivity opens it
            Intent open = new Intent(app, GW_WorkoutPreviewActivity.class).putExtra("extra_routine_id", 2401)
                    .putExtra("extra_day_num", (Integer) null).putExtra("key_disable_uncompleted_workouts", false);
            ActivityController<GW_WorkoutPreviewActivity> preview = Robolectric.buildActivity(GW_WorkoutPreviewActivity.class, open).setup();
            // Runs the API-service intents the preview started, delivering their results, before
            // it loads its list.
            session.runApi();
            runFor(1000); // the preview loads the routine's workouts from the DB
            // Clicks the first workout of the first week's inner list; the tall screen from
            // @Config gives the lists room to lay out these rows.
            RecyclerView weeks = preview.get().findViewById(R.id.workout_preview_list_fragment);
            ((RecyclerView) weeks.getChildAt(0).findViewById(R.id.rv_sub_item)).getChildAt(0).performClick();
            runFor(1000);
            preview.get().findViewById(R.id.start_workout_button).performClick();
            // the system runs the media check the start queued (the template's media is bundled)
            session.runMissingMediaCalculation(24011);
            runFor(1000);
            // no sensor is connected: "Connect now" opens the device manager
            AlertDialog connect = null;
            // Keeps the last shown dialog that is exactly an AlertDialog, which is the prompt to
            // connect a sensor.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.getClass() == AlertDialog.class)
                    connect = (AlertDialog) d;
            connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The manager was started for a result; its intent is reused both to build the manager
            // and to hand the result back.
            ShadowActivity.IntentForResult request = shadowOf(preview.get()).getNextStartedActivityForResult();
            // Pausing and stopping the preview matches it being covered by the manager.
            preview.pause().stop();
            ActivityController<BLEDeviceManagerActivity> manager = Robolectric.buildActivity(BLEDeviceManagerActivity.class, request.intent).setup();
            sensor.advertise();
            idle();
            ((ListView) manager.get().findViewById(R.id.availableDeviceList)).performItemClick(null, 0, 0);
            idle();
            assertEquals(Activity.RESULT_OK, shadowOf(manager.get()).getResultCode());
            manager.pause().stop().destroy();

            // Restarted first, then given the result, then resumed: the order in which the system
            // returns a result to an activity coming back to the front.
            preview.restart();
            shadowOf(preview.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
            preview.resume();
            idle();

            Intent workout = shadowOf(preview.get()).getNextStartedActivity();
            assertEquals(GW_WorkoutViewActivity.class.getName(), workout.getComponent().getClassName());
            assertEquals(24011, workout.getIntExtra("extra_data_template_id", -1));
            // The workout must be started as needing the BLE connection, with the rebounder still
            // connected.
            assertTrue(workout.getBooleanExtra("extra_key_needs_ble_connection", false));
            assertTrue(BleManager.getInstance().isCorrectSensorConnected(BleManager.SensorType.REBOUNDER));
            preview.pause().stop().destroy();
        } finally {
            session.stop();
        }
    }

    /** Lets the app's background threads run and deliver to the main looper. */
    private static void runFor(long millis) {
        // Runs on the wall clock for the given time, moving the main looper 20 ms forward and
        // sleeping 20 ms each round, so background threads and the looper advance together. Unlike
        // runUntil it waits for the full time, with no condition.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void trampolineCounting_countsTheJumpsTheSensorSends() {
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NF-JUMP", TrampolineSensor.PID_REBOUNDER, -50);
        BleManager ble = connect(sensor, TrampolineSensor.PID_REBOUNDER);
        assertTrue(ble.isCorrectSensorConnected(BleManager.SensorType.REBOUNDER));

        // Counted without the workout screen: the counter is started by hand and its rep emissions
        // are collected in reps.
        TimedTrampolineCounting counting = new TimedTrampolineCounting();
        List<Long> reps = new ArrayList<>();
        counting.repCountingSubject.subscribe(reps::add);
        counting.start();
        sensor.jump(45);
        sensor.jump(200);
        idle();
        assertEquals(2, counting.count);
        // The jumps 45 and 200 add up to 245, and the expected elevation of 2.45 is that sum
        // divided by 100.
        assertEquals(2.45, counting.currentElevationInMeters, 1e-9);

        counting.pause();
        sensor.jump(60);
        idle();
        // While paused, the 60 jump must not be counted.
        assertEquals(2, counting.count);

        counting.resume();
        sensor.jump(60);
        idle();
        assertEquals(3, counting.count);
        // Each counted jump emits one rep, so three reps match the three counted jumps; the paused
        // one emitted none.
        assertEquals(3, reps.size());
    }

    /**
     * In the workout, the rebounder template (24011, shortened to 6 s) plays with the sensor
     * connected; the jumps it sends are counted by the set's TimedTrampolineCounting and saved
     * with the set when the workout ends.
     */
    @Test
    public void rebounderWorkout_countsTheSensorsJumpsAndSavesThem() throws Exception {
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NF-JUMP", TrampolineSensor.PID_REBOUNDER, -50);
        connect(sensor, TrampolineSensor.PID_REBOUNDER);
        // Not started: this test uses the session only to open the workout screen and to end it in
        // stop().
        ServerSession workout = new ServerSession();
        try {
            // 6 / 60.0 = 0.1 minutes shortens the set to 6 s; true starts it as needing the BLE
            // sensor, already connected above.
            WorkoutTemplate playing = workout.startWorkout(24011, 6 / 60.0, true).get().getCurrentWorkoutTemplate();
            // Jumps are sent only once the set's clock runs, so none arrive before the set can
            // count them.
            runUntil(() -> currentSet(playing) != null && currentSet(playing).currentExerciseTime() > 0, 10000);
            ExecutionSet set = currentSet(playing);
            sensor.jump(45);
            sensor.jump(60);
            sensor.jump(50);
            idle();
            assertEquals(3, set.currentRepCount());

            runUntil(playing::isFinished, 20000);
            String[] saved = ActiveRecordParentObject.getStaticDao(ExecutionSet.class).queryRaw(
                    "SELECT reps FROM completedset WHERE engineObjectId = ?", "24011").getFirstResult();
            assertEquals("3", saved[0]);
        } finally {
            workout.stop();
        }
    }

    private static ExecutionSet currentSet(WorkoutTemplate workout) {
        // Null until the workout has a current activity, which is why runUntil checks it before
        // reading the exercise time.
        return workout.currentActivity() == null ? null : workout.currentActivity().getExecution().currentExecutionSet();
    }

    @Test
    public void frames_checksumLengthAndUnknownCommand() {
        TrampolineSensor sensor = new TrampolineSensor(adapter, MAC, "NJ-STEP", TrampolineSensor.PID_STEPPER, -50);
        connect(sensor, TrampolineSensor.PID_STEPPER);
        // Clears the events of connecting, so only the frames sent below are counted.
        recorder.events.clear();

        byte[] badChecksum = TrampolineSensor.frame(0x60, 0xA2, 'H', 'i');
        // One byte is changed after framing, so the frame no longer passes BleManager's check and
        // must not be read as the command it was built from.
        badChecksum[19]++;
        sensor.send(badChecksum);
        idle();
        assertNull(recorder.last(CommonEvent.SETDEVICENAME));
        // The frame still yields exactly one event, which is how it is read as an unknown frame.
        assertEquals(1, recorder.events.size()); // read as an unknown frame

        recorder.events.clear();
        // A two-byte packet is too short for a frame and must produce no event at all.
        sensor.send(new byte[]{(byte) 0xA8, 0x22});
        idle();
        assertTrue(recorder.events.isEmpty());

        sensor.send(TrampolineSensor.frame(0x7E, 0x01));
        idle();
        assertEquals(1, recorder.events.size());
        // This frame yields one event, and it is not a CommonEvent.
        assertFalse(recorder.events.get(0) instanceof CommonEvent);
    }
}
