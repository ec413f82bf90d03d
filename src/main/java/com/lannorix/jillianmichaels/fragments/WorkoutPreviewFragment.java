/*
 * Shows a pager of a routine's workout days, loads the selected day's workout template into a
 * child list fragment, and puts subscription, media download and sensor checks in front of
 * starting that workout. Paging calls populateWorkoutListForPosition, which sets the current
 * template, cancels background work and queries the database through
 * TemplateListRefreshQueryExecutor. Tapping start asks MissingMediaCalculatorService which media
 * is missing. MissingMediaCalculationReceiver stores the lists and starts a download, and
 * PreviewDownloadReceiver collects completed ids and opens the workout if the start is still
 * pending. Templates that need a BLE sensor start a scan when set, connect to a known nearby
 * device, and ask the user before continuing without one. The flags startWorkoutClicked,
 * preloadBtnClicked and backgroundJobKilled and the media lists are shared by the click handler,
 * both receivers and the lifecycle methods, and cancelBGProcessing resets them.
 */
package com.lannorix.jillianmichaels.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalriro.trampoline.ble.bleinterface.DeviceScannListener;
import com.zalriro.trampoline.ble.bleserver.BleManager;
import com.zalriro.trampoline.ble.bleserver.MyBleDevice;
import com.zalriro.trampoline.ble.bleserver.SearchDevice;
import com.zalriro.trampoline.ble.eventbus.CommonEvent;
import com.zalriro.trampoline.ble.eventbus.EventUtils;
import com.lannorix.jillianmichaels.adapters.CompositeWorkoutSliderPagerAdapter;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.adapters.WorkoutSliderPagerAdapter;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.CompositeRoutine;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.recievers.MediaItemDownloadReceiver;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.BLEDeviceManagerActivity;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewableBaseActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses are created reflectively by getInstance and can override createPreloadObj,
 * instantiateWorkoutActivityListFragment and isGlobalLoadDialogCancelable to change preloading,
 * the list fragment and the load dialogs; the host must be a WorkoutPreviewableBaseActivity
 * because onAttach casts to it.
 */
public class WorkoutPreviewFragment extends BaseFragment {
    /**
     * Bundle keys used by onSaveInstanceState and restoreInstanceState for the chosen exercise
     * ids, the routine id and the template id; -1 under the template key means no workout was
     * selected.
     */
    public static final String EXTRA_DATA_EXERCISE_LIST = "com.example.workouts.extra_data_exercise_list";
    public static final String EXTRA_DATA_ROUTINE_ID = "com.example.workouts.extra_data_routine_id";
    public static final String EXTRA_DATA_WORKOUT_ID = "com.example.workouts.extra_data_workout_id";
    static final String TAG = WorkoutPreviewFragment.class.getSimpleName();
    /**
     * Argument key for the page to open; onStart reads it with -1 as the value for none.
     */
    public static final String CURRENT_DAY_TO_OPEN = "current_selected_day_to_open";

    /**
     * Set when background processing was halted
     */
    boolean backgroundJobKilled;

    /**
     * stores the ids of the missing media that finished downloading
     */
    ArrayList<Integer> completedMediaList;
    /**
     * Set in onAttach from the host context; many methods check it for null before using it.
     */
    protected WorkoutPreviewableBaseActivity activity;
    /**
     * stores the incomplete/missing media ids
     */
    ArrayList<Integer> missingMediaList;
    /**
     * Non-null while a missing media calculation is awaited; the start handler checks it to avoid
     * enqueueing a second calculation, and it is cleared when the job finishes or is cancelled.
     */
    MissingMediaCalculationReceiver missingMediaCalculationReceiver;
    /**
     * Handle to the running database load of the template's activities, kept so cancelBGProcessing
     * can cancel it; onResultFetched clears it.
     */
    private BaseActivity.DbCreationTestAsyncTask workoutActivityQuery;
    private Button startWorkoutButton;
    protected FragmentManager fragmentManager;
    /**
     * Non-null while a download job is tracked; the load dialogs' dismiss listeners test it to
     * tell whether a download had already started.
     */
    PreviewDownloadReceiver previewDownloadReceiver;
    /**
     * The template shown for the selected day; only setCurrentWorkout writes it, which also pushes
     * it to the application and re-checks its sensor need.
     */
    private WorkoutTemplate _currentWorkout;
    /**
     * Filled from the finished calculation broadcast together with the missing list and reset
     * whenever that list is reset.
     */
    private ArrayList<Integer> requiredMediaList;
    /**
     * Set by subclasses through setPreloadBtnClicked; when true without startWorkoutClicked, a
     * finished calculation creates a preload object instead of downloading for immediate play.
     */
    boolean preloadBtnClicked = false;
    /**
     * The routine whose workouts are previewed
     */
    protected Routine routine;
    /**
     * Becomes true on the first onPageSelected; until then onPageScrolled at page 0 reloads the
     * list, covering the first page, which gets no selection callback.
     */
    private boolean pageSelectedIsInvoked = false;
    /**
     * Set in initView for a rolled-over routine; populateWorkoutListForPosition then resolves both
     * the routine and the template from it by day number.
     */
    private CompositeRoutine compositeRoutine;
    /**
     * Handles the start workout button: checks the subscription, preloads and missing media before opening the workout
     */
    protected View.OnClickListener startButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each tap begins a fresh attempt, clearing the halt and preload flags so the
            // receivers treat the outcome as a start request and not a preload.
            backgroundJobKilled = false;
            preloadBtnClicked = false;

            //log for media completion/missing media lists
            if (completedMediaList != null && missingMediaList != null) {
                new StringBuilder().append("completed").append(completedMediaList.toString());
                new StringBuilder().append("missing").append(missingMediaList.toString());
                ArrayList missingMinusCompleted = new ArrayList(missingMediaList);
                missingMinusCompleted.removeAll(completedMediaList);
                new StringBuilder().append("delta").append(missingMinusCompleted.toString());
            }

            // Only the start button's id is acted on; any other view given this listener does
            // nothing.
            if (view.getId() == R.id.start_workout_button) {
                //clicked the start workout button
                //run a test to see if we can show the workout view. If not, make the user subscribe or purchase.

                if (!SubscriptionManagerService.hasValidSubscription() && (routine.isPaidOnly() || !Routine.shouldProceedForSecond7MinuteWorkout(activity))) {
                    // Without a valid subscription, a paid-only routine or one that
                    // shouldProceedForSecond7MinuteWorkout rejects goes to purchase; with a valid
                    // subscription this branch is skipped whatever the routine.
                    activity.purchaseSubscription();
                } else if (SubscriptionManagerService.shouldHideStreaming() && routine.is_streaming == 1) {
                    // Streaming routines, marked by is_streaming equal to 1, are refused when the
                    // subscription service says streaming should be hidden.
                    Toast.makeText(activity.getApplicationContext(), "Please contact customer service for assistance with this workout.", Toast.LENGTH_LONG).show();
                } else {
                    //the user may start this workout, check next whether it can start immediately or media must be downloaded first
                    activity.clearDownloaderAndMediaCalculation(activity);
                    // A successful preload for this template skips every media check and opens the
                    // workout directly; any other status, or no record, goes on to the missing
                    // media path.
                    PreDownloadManager preDownloadManager = PreDownloadManager.getInstance(activity.getApplicationContext());
                    //check to see if this workout is predownloaded
                    PreDownloadManager.PreloadInfo preloadInfo = preDownloadManager.getExistingPreloadInfoObjForTemplateId(currentWorkout().id);

                    if (preloadInfo == null || preloadInfo.getDownloadStatus() != PreDownloadManager.DOWNLOAD_STATUS.SUCCESS) {
                        // Only one preload may run at a time, so while PreDownloadManager reports
                        // a current download the start is refused.
                        if (preDownloadManager.getCurrentDownloadObj() != null) {
                            Toast.makeText(activity, "A preload is already in progress, please wait for it to finish", Toast.LENGTH_SHORT).show();
                        } else {
                            // Marks that the user wants to play now; the receivers open the
                            // workout only while this stays true, and dismissing the load dialog,
                            // onPause, a cancel or cleanUp resets it.
                            startWorkoutClicked = true;

                            // A non-null missing list means a calculation already finished for
                            // this template, so its result is reused instead of calculating again.
                            if (missingMediaList != null) {
                                // Example: missing [4, 9] with completed [9, 4] opens the workout
                                // at once, while completed [4] moves on to the connection and
                                // storage checks.
                                if (completedMediaList != null && completedMediaList.containsAll(missingMediaList)) {
                                    //all missing media was downloaded, show the workout
                                    openWorkoutActivity();
                                } else {
                                    // checkDataConnectionIsValid shows its own toast or dialog and
                                    // returns false when downloading cannot go ahead, so only the
                                    // true case continues here.
                                    if (checkDataConnectionIsValid()) {

                                        File filesDir = activity.getFilesDir();
                                        new StringBuilder().append(filesDir.getAbsolutePath());

                                        // When getAvailableSpaceInMB reports 200 or less no
                                        // download is attempted; dismissing the dialog resets
                                        // startWorkoutClicked so a later tap starts fresh.
                                        long freeSpace = UtillFunctions.getAvailableSpaceInMB(filesDir);
                                        if (freeSpace <= 200) {

                                            // alert dialog explaining storage on phone
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle("Storage space");
                                            builder.setMessage("Your device doesn't have enough storage space. Please free up some space and then try again.");
                                            builder.setPositiveButton("OK", (DialogInterface.OnClickListener) (dialogInterface, which) -> {
                                                dialogInterface.dismiss();
                                            });

                                            builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                                                activity.hideGlobalLoadView();
                                                startWorkoutClicked = false;
                                            });

                                            builder.show();
                                        } else {
                                            //not completed, show the loading view while downloading
                                            activity.showGlobalLoadView(true, "Generating workout", null, null, 1, isGlobalLoadDialogCancelable()).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                                                // No download is started here; the load view waits
                                                // on whatever PreviewDownloadReceiver the finished
                                                // calculation registered, and closing it while no
                                                // receiver exists abandons the start.
                                                if (previewDownloadReceiver == null) {
                                                    //dismissed before a download started
                                                    startWorkoutClicked = false;
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                //general loading text
                                activity.showGlobalLoadView(true, "Generating workout", null, null, 1, isGlobalLoadDialogCancelable()).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                                    // Closing the load view before the calculation has produced a
                                    // download receiver drops the start request; once a receiver
                                    // exists the flag is left for the receiver to clear.
                                    if (previewDownloadReceiver == null) {
                                        //dismissed before a download started
                                        startWorkoutClicked = false;
                                    }
                                });
                                // A calculation already awaited is not restarted; its finished
                                // broadcast sees startWorkoutClicked and downloads or opens the
                                // workout.
                                if (missingMediaCalculationReceiver == null) {
                                    startMissingWorkoutMediaCalculation(currentWorkout());
                                }
                            }
                        }
                    } else {
                        //preload previously existed
                        openWorkoutActivity();//go ahead and open workout activity
                    }
                }
            }
        }
    };
    /**
     * Progress dialog shown while a BLE connection is pending; connection events in
     * onEventMainThread dismiss and clear it, and onStop hides it.
     */
    private SweetAlertDialog connectDeviceDialog;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private FragmentStatePagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    /**
     * Mirrors the current template's requiresBLEDevice result, written by setNeedsBLEDevice.
     */
    private boolean bleDeviceRequired = false;
    /**
     * Id of the calculation job this fragment waits for, taken from the 'started_calc' broadcast;
     * -1 means none, and broadcasts carrying other job ids are ignored.
     */
    private int mediaCalculationJobId = -1;
    boolean startWorkoutClicked;
    private SearchDevice searchDevices;
    /**
     * The device a connection was started for; while it is non-null further discoveries start no
     * new connection, and a CANWRITE event clears it.
     */
    private MyBleDevice pendingBLEDevice;
    /**
     * Scan callback registered in startScan and removed in onStop.
     */
    private DeviceScannListener deviceScannListener = new DeviceScannListener() {
        @Override
        public void onDeviceDiscovered(BluetoothDevice bluetoothDevice, int rssi, String advertisingName) {
            MyBleDevice myBleDevice = new MyBleDevice(bluetoothDevice, rssi, advertisingName);
            Log.e(TAG, "Discovered scanned device: " + myBleDevice.getDevice().getAddress());
            // Connects automatically only when the reported RSSI is above -70, the address is in
            // the user's known MAC list, a workout is selected and BleManager has the advertised
            // sensor type enabled; any other discovery is only logged.
            if (myBleDevice.getRssi() > -70 && UserPreferences.getKnownBluetoothMACs().contains(myBleDevice.getDevice().getAddress()) && currentWorkout() != null && BleManager.getInstance().isSensorTypeActive(advertisingName)) {
                connectToSelectedDevice(myBleDevice);
            }
        }

        @Override
        public void onScannFinished() {

        }
    };

    /**
     * Stops the database load and the missing media calculation and resets the start-tracking
     * state so the next tap recalculates from scratch; previewDownloadReceiver is not touched, so
     * a running download still reports to its receiver.
     */
    private void cancelBGProcessing() {
        // Only a query still running is cancelled; a finished or already cancelled one is left
        // alone.
        if (workoutActivityQuery != null && !workoutActivityQuery.isComplete() && !workoutActivityQuery.isCancelled()) {
            workoutActivityQuery.cancel(true);
        }
        MissingMediaCalculatorService.cancelMissingMediaCalculationAction(activity);

        if (completedMediaList != null && missingMediaList != null) {
            new StringBuilder().append("completed").append(completedMediaList.toString());
            new StringBuilder().append("missing").append(missingMediaList.toString());
            ArrayList missingMinusCompleted = new ArrayList(missingMediaList);
            missingMinusCompleted.removeAll(completedMediaList);
            new StringBuilder().append("delta").append(missingMinusCompleted.toString());
        }

        // Nulling the lists sends the next start tap down the calculation branch again, and -1
        // makes the calculation receiver ignore later broadcasts from the old job.
        startWorkoutClicked = false;
        //clear the completed num list
        completedMediaList = null;
        missingMediaList = null;
        requiredMediaList = null;
        mediaCalculationJobId = -1;

        // Unregistering keeps a late broadcast from the cancelled job from reaching this fragment.
        if (missingMediaCalculationReceiver != null && activity != null) {
            activity.unregisterReceiver(missingMediaCalculationReceiver);
            missingMediaCalculationReceiver = null;
        }
    }

    /**
     * queries the system to determine if the data connection is valid, shows appropriate messages and alerts if not. Should be called from
     * the UI thread
     *
     * @return true if the connection is valid
     */
    final boolean checkDataConnectionIsValid() {
        // Returns true only when a connection exists and the data setting does not restrict
        // downloads on mobile data; every other path shows a toast or dialog and returns false.
        boolean canConnect = UtillFunctions.checkConnection(activity.getApplicationContext());
        if (!canConnect) {
            Toast.makeText(activity.getApplicationContext(), "No network connection available-- please find a wifi network or check cell " + "coverage", Toast.LENGTH_LONG).show();
            activity.hideGlobalLoadView();
        } else if (UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_ALL.ordinal() && UtillFunctions.isMobileData(activity.getApplicationContext())) {
            // When all downloads are restricted on mobile data, CANCEL opens the workout with
            // whatever media is already on the device instead of downloading.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Download Restricted");
            builder.setMessage("Downloading media is restricted over cellular network. Tap OK to change the data preferences in app settings. and download all the workout media.");
            builder.setPositiveButton("OK", (dialogInterface, which) -> {
                dialogInterface.dismiss();
                activity.openUserProfileSettings();
            });
            builder.setNegativeButton("CANCEL", (dialogInterface, which) -> {
                dialogInterface.dismiss();
                openWorkoutActivity();
            });
            builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                activity.hideGlobalLoadView();
            });
            builder.show();

        } else if (UserPreferences.getDataSettings() == LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal() && UtillFunctions.isMobileData(activity.getApplicationContext())) {
            // With only videos restricted on mobile data, CANCEL opens the workout if every
            // missing id is already completed, otherwise it shows the load view to wait for a
            // download; this path needs both media lists to be set.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Download Restricted");
            builder.setMessage("Downloading Videos is restricted over cellular network. Tap OK to change the data preferences in app settings. and download " + "all the Workout Videos.");
            builder.setPositiveButton("OK", (dialogInterface, which) -> {
                dialogInterface.dismiss();
                activity.openUserProfileSettings();
            });

            builder.setNegativeButton("CANCEL", (dialogInterface, which) -> {
                dialogInterface.dismiss();
                if (completedMediaList.containsAll(missingMediaList)) {
                    openWorkoutActivity();
                } else {
                    //general loading text
                    activity.showGlobalLoadView(true, "Generating workout", null, null, 1, isGlobalLoadDialogCancelable()).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                        startWorkoutClicked = false;
                    });
                }
            });
            // Dismissing the dialog by any button hides the global load view.
            builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                activity.hideGlobalLoadView();
            });
            builder.show();
            return false;
        } else {
            return true;
        }
        // Reached after the no-connection toast and after the all-restricted dialog.
        return false;
    }

    /**
     * Before Android 12 (VERSION_CODES.S) fine location is the only permission checked; from then
     * on BLUETOOTH_CONNECT and BLUETOOTH_SCAN are needed too.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Called from onDestroy so the download receiver does not outlive the fragment.
     */
    private void clearDownloadReceiverRegistration() {
        if (previewDownloadReceiver != null) {
            previewDownloadReceiver.unregisterToCallbacks(activity);
            previewDownloadReceiver = null;
        }
    }

    /**
     * Does nothing while another connection is pending; the progress dialog is reused if present
     * and made non-cancelable, so only a connection event in onEventMainThread closes it.
     */
    private void connectToSelectedDevice(MyBleDevice myBleDevice) {
        if (getActivity() == null) {
            return;
        }
        if (pendingBLEDevice == null) {
            if (connectDeviceDialog == null) {
                connectDeviceDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            }
            connectDeviceDialog.setCancelable(false);
            connectDeviceDialog.setTitleText("Connecting to sensor");
            connectDeviceDialog.show();
            Log.w(TAG, "Started Connect To Device: " + myBleDevice.getDevice().getAddress());
            pendingBLEDevice = myBleDevice;
            BleManager.getInstance().connect(getActivity(), myBleDevice);
        }
    }

    /**
     * Records the template's own routine as current and marks rollover when that routine has a
     * composite routine, then hands the template to the activity; showSamples is true only when
     * the required sensor is connected.
     */
    private void continueToWorkout(WorkoutTemplate requiredTemplate, boolean showSamples) {
        Routine routine = requiredTemplate.getRoutine();
        UserPreferences.setCurrentRoutine(routine);
        UserPreferences.setIfRoutineRollover(routine.getCompositeRoutine() != null);

        setWorkoutTemplateInApplication(requiredTemplate);
        activity.openWorkoutView(requiredTemplate, showSamples);
    }

    /**
     * Creates the given subclass through its no-argument constructor and assigns the routine
     * directly; returns null for a null routine or when reflection fails, so callers must check.
     * The routine is not put in the arguments, so after re-creation restoreInstanceState rebuilds
     * it from the saved id.
     */
    public static WorkoutPreviewFragment getInstance(final Routine WORKOUT_ROUTINE, Class workoutFragmentClass) {
        if (WORKOUT_ROUTINE == null) {
            return null;
        }
        WorkoutPreviewFragment workoutFragment = null;
        try {
            workoutFragment = (WorkoutPreviewFragment) workoutFragmentClass.newInstance();
            workoutFragment.routine = WORKOUT_ROUTINE;
        } catch (IllegalAccessException | java.lang.InstantiationException i) {
            i.printStackTrace();
        }
        return workoutFragment;
    }

    /**
     * Indicates whether this workout requires a ble sensor to be connected
     *
     * @return true if this workout requires a sensor
     */
    private boolean needsBLEDevice() {
        return bleDeviceRequired;
    }

    /**
     * Opens the workout view for the current workout. If the workout needs a sensor that is not connected, the user is asked
     * to connect one or to continue without it.
     */
    final void openWorkoutActivity() {
        if (activity != null) {
            // Called once media is ready; hides the load view, then opens the workout or, for a
            // sensor workout without its sensor, asks the user first.
            activity.hideGlobalLoadView();
            final WorkoutTemplate requiredTemplate = currentWorkout();
            if (requiredTemplate != null) {
                if (requiredTemplate.requiresBLEDevice()) {
                    // The sensor type is derived from the routine group type name, and
                    // isCorrectSensorConnected decides whether samples can be shown.
                    BleManager.SensorType sensorType = BleManager.getInstance().workoutNameToSensorType(requiredTemplate.getRoutine().getRoutineGroupTypeName());
                    boolean isConnected = BleManager.getInstance().isCorrectSensorConnected(sensorType);

                    if (!isConnected) {
                        // While BleManager's lock is held a connection is under way, so the scan
                        // stops and the user is told to wait instead of being asked.
                        if (BleManager.getInstance().isReentrantLockActive()) {
                            stopScan();
                            Toast.makeText(getActivity().getApplicationContext(), "Trying to connect to BLE Sensor", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Connect Sensor");
                        builder.setMessage("Would you like to connect a sensor now or continue to the workout without a sensor?");
                        builder.setPositiveButton("Connect now", (dialog, which) -> {
                            // Only the workout's sensor type is enabled before opening the device
                            // manager; its RESULT_OK with code 1101 comes back through
                            // onActivityResult to this method.
                            BleManager.getInstance().clearEnabledSensorTypes();
                            BleManager.getInstance().enableSensorType(sensorType);
                            Intent enableBTIntent = new Intent(getActivity(), BLEDeviceManagerActivity.class);
                            startActivityForResult(enableBTIntent, 1101);
                        });
                        builder.setNeutralButton("Continue without sensor", (dialog, which) -> {
                            continueToWorkout(requiredTemplate, false);
                        });
                        builder.show();
                        return;
                    }
                    continueToWorkout(requiredTemplate, true);
                } else {

                    continueToWorkout(requiredTemplate, false);
                }
            }
            // Clearing the template makes populateWorkoutListForPosition treat the next page as
            // new; the early returns above keep it for the sensor dialog and the pending
            // connection.
            setCurrentWorkout(null);
        }
    }

    /**
     * fills the workout preview list fragment with workouts if the specified day has templates or clears it if it does not
     *
     * @param day - the pager position of the day to show
     */
    private void populateWorkoutListForPosition(int day) {
        // Progressive routines number days from 1 at page 0, so page p reads day p + 1; others use
        // the page index as the day number. Example: page 2 of a progressive routine reads day 3.
        if (routine.isProgressive()) {
            day += 1;
        }
        new StringBuilder().append("populateWorkoutListForDay: ").append(day);
        WorkoutTemplate template = null;
        // For a rolled-over composite routine the routine field itself is replaced by that day's
        // routine, so later subscription and streaming checks use the day's routine.
        if (UserPreferences.isRoutineRollover() && compositeRoutine != null) {
            routine = compositeRoutine.getRoutineForDayNumber(day);
            template = compositeRoutine.getWorkoutTemplateForDayNumber(day);
        } else if (routine != null) {
            template = routine.templateForDayNumber(day);
        }

        // The same template object as before only reloads the list, without cancelling work or
        // starting a query; the comparison is by reference, so a separately loaded equal template
        // counts as new.
        if (currentWorkout() != null && template == currentWorkout()) {
            //we already have the template, don't query again
            WorkoutActivityListFragment list = getWorkoutListFragment();
            if (list != null) {
                list.loadList(currentWorkout());
            }
        } else {
            preloadBtnClicked = false;

            // The media lists belonged to the previous template, so cancelBGProcessing drops them
            // along with any running load or calculation.
            setCurrentWorkout(template);
            cancelBGProcessing();//cancels operations that are in the background
            if (template != null) {
                setWorkoutTemplateInApplication(template);
                if (activity != null) {
                    // Starts an asynchronous load of the template's activities; the executor fills
                    // the list fragment when it completes.
                    workoutActivityQuery = activity.queryToDB(new TemplateListRefreshQueryExecutor(currentWorkout(), getWorkoutListFragment()));
                    makeBottomButtonVisible(true);
                }
            } else if (activity != null) {
                WorkoutActivityListFragment list = getWorkoutListFragment();
                if (list != null) {
                    //no template for this day, clear the list
                    list.loadList(null);
                }
                makeBottomButtonVisible(false);
            }
        }
    }

    /**
     * Listens for the service's 'started_calc', 'finished_calc' and 'cancel_calc' broadcasts,
     * replacing any earlier receiver so only one is registered at a time.
     */
    private void registerMissingMediaCalculationReceiver() {
        if (activity != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("started_calc");
            intentFilter.addAction("finished_calc");
            intentFilter.addAction("cancel_calc");

            //unregister the receiver if it exists
            if (missingMediaCalculationReceiver != null) {
                activity.unregisterReceiver(missingMediaCalculationReceiver);
                missingMediaCalculationReceiver = null;
            }

            missingMediaCalculationReceiver = new MissingMediaCalculationReceiver();
            activity.registerReceiver(missingMediaCalculationReceiver, intentFilter);
        }
    }

    private void resetAndRefillWorkoutListForPos(int position) {
        resetWorkoutList();
        populateWorkoutListForPosition(position);
    }

    /**
     * Resets the workout day shown by the workout activity list fragment
     */
    private void resetWorkoutList() {
        WorkoutActivityListFragment list = getWorkoutListFragment();
        if (list != null) {
            list.resetWorkoutDay();
        }
    }

    /**
     * Restores the routine, the current workout and the pager position from the saved instance state
     *
     * @param savedInstanceState bundle containing saved state
     */
    private void restoreInstanceState(@Nullable Bundle savedInstanceState) {
        // Only runs on re-creation; a routine assigned by getInstance and a template already set
        // are kept as they are.
        if (savedInstanceState != null) {
            int currentRoutineId, currentWorkoutIndex;
            if (routine == null) {
                currentRoutineId = savedInstanceState.getInt(EXTRA_DATA_ROUTINE_ID, -1);
                //we need to initialize to the current routine
                if (currentRoutineId == -1) {
                    Log.w(TAG, "No routine specified in bundle and none assigned to index-- getting default");
                    // With no id in the bundle, the user's current routine is used instead.
                    currentRoutineId = UserPreferences.getCurrentRoutine();
                }

                if (currentRoutineId == -1) {
                    Log.e(TAG, "SOMETHING WENT WRONG");
                }

                routine = DBSearchUtils.GetObjectWithID(Routine.class, currentRoutineId);
                // A null name marks a routine that was not fully loaded, so it is refreshed
                // through its DAO.
                if (routine.name == null) {
                    //this item needs a refresh
                    ActiveRecordParentObject.getStaticDao(Routine.class).refresh(routine);
                }
            }

            WorkoutTemplate currentWorkout = currentWorkout();
            if (currentWorkout == null) {
                currentWorkoutIndex = savedInstanceState.getInt(EXTRA_DATA_WORKOUT_ID, -1);
                if (currentWorkoutIndex != -1) {
                    currentWorkout = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, currentWorkoutIndex);
                    ArrayList<Integer> selectedChosenExerciseList = savedInstanceState.getIntegerArrayList(EXTRA_DATA_EXERCISE_LIST);
                    // Saved chosen exercises replace the template's selection only when the list
                    // is non-empty.
                    if (selectedChosenExerciseList != null && selectedChosenExerciseList.size() > 0) {
                        //restore the chosen exercises
                        currentWorkout.setChosenExercises(selectedChosenExerciseList);
                    }

                    setCurrentWorkout(currentWorkout);
                }
            }

            if (viewPager != null) {
                int day;
                //this is the day number
                //but we need page index which is day - 1

                if (currentWorkout == null || UserPreferences.isRoutineRollover()) {
                    //if we have rolled over the routine we need to fetch
                    //by that routine ID. If not, use the enumerated
                    //suggested day
                    day = routine.getCurrentWorkoutDay();
                    // For a rollover the composite routine's current day wins over the routine's
                    // own day.
                    if (UserPreferences.isRoutineRollover()) {
                        day = routine.getCompositeRoutine().getCurrentWorkoutDay();
                    }
                } else {
                    day = currentWorkout.suggested_day;
                }
                // Pages are day - 1; for example suggested_day 3 opens page 2, without animation.
                viewPager.setCurrentItem(day - 1, false);
            }
        }
    }

    private void setNeedsBLEDevice(boolean needsBLEDevice) {
        // Called from setCurrentWorkout each time a non-null template is set.
        this.bleDeviceRequired = needsBLEDevice;
        if (!needsBLEDevice) {
            return;
        }
        // Scanning starts only when a sensor is needed and the required permissions are granted.
        // Otherwise the permission request with code 100 is issued.
        if (checkPermissions()) {
            startScan();
        } else {
            requestPermissions();
        }
    }

    /**
     * Keeps the application's current workout in step with this fragment; a null template is not
     * pushed, so the application keeps the last non-null one.
     */
    private void setWorkoutTemplateInApplication(WorkoutTemplate workoutTemplate) {
        if (workoutTemplate != null && activity != null) {
            UltraliteFootApplication application = (UltraliteFootApplication) activity.getApplication();
            if (application != null) {
                application.setCurrentWorkout(workoutTemplate);
            }
        }
    }

    private void setupPageChangeListener() {
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly, and each call at page 0 before the first
                // selection reloads that page.
                if (position == 0) {
                    //force a refresh the first time we hit the first workout
                    if (!pageSelectedIsInvoked) {
                        resetAndRefillWorkoutListForPos(position);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // notifyDataSetChanged is skipped while the pager has no height, that is before it
                // has been laid out.
                if (viewPager.getHeight() != 0) {
                    pagerAdapter.notifyDataSetChanged();
                }

                pageSelectedIsInvoked = true;
                // Each selection resets the list's day and then loads the template for the new
                // page.
                resetAndRefillWorkoutListForPos(position);
            }
        };
    }

    private void startScan() {
        // Enables just the current routine's sensor type before scanning; without permissions the
        // user is sent to the device section and no request is made here.
        if (currentWorkout() != null) {
            String type = currentWorkout().getRoutine().getRoutineGroupTypeName();
            //get active selected type
            if (type != null) {
                BleManager.SensorType workoutSensorType = BleManager.getInstance().workoutNameToSensorType(type);
                if (workoutSensorType != null) {
                    BleManager.getInstance().clearEnabledSensorTypes();
                    BleManager.getInstance().enableSensorType(workoutSensorType);
                }
            }
        }


        if (checkPermissions()) {
            Log.w(TAG, "Started Scan");
            // The listener is set before the scan starts so discoveries reach deviceScannListener.
            BleManager.getInstance().setDeviceScanListener(deviceScannListener);
            BleManager.getInstance().scanLeDevice(true, 30000);
        } else {
            Log.w(TAG, "Request Permissions");
            Toast.makeText(getActivity().getApplicationContext(), "Please go to Device section to establish a connection", Toast.LENGTH_LONG).show();
        }
    }


    private void stopScan() {
        BleManager.getInstance().stopScan();
    }

    protected void createPreloadObj() {
        //hook for subclasses that create pre-load objects
    }

    public WorkoutTemplate currentWorkout() {
        return _currentWorkout;
    }

    protected MissingMediaCalculationReceiver getMissingMediaCalculationReceiver() {
        return missingMediaCalculationReceiver;
    }

    protected ArrayList<Integer> getMissingMediaList() {
        return missingMediaList;
    }

    /**
     * The list fragment is looked up by its class simple name, the tag initView adds it under;
     * returns null before it has been added.
     */
    protected WorkoutActivityListFragment getWorkoutListFragment() {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        return (WorkoutActivityListFragment) fragmentManager.findFragmentByTag(WorkoutActivityListFragment.class.getSimpleName());
    }

    /**
     * Marks the background job as killed and cancels the background processing
     */
    public void haltDownloading() {
        // The flag stops the calculation receiver from starting downloads and the download
        // receiver from updating progress; onResume clears it through resumeFromDescription.
        backgroundJobKilled = true;
        cancelBGProcessing();
    }

    protected void initActionBarForWorkoutPreview() {
        activity.initActionBarForWorkoutPreview(getString(R.string.nav_today_workout_title));
    }

    /**
     * Replaces any list fragment left from an earlier view with a new one, wires the start button
     * and picks the adapter: a composite adapter for a rolled-over routine with a composite
     * routine, otherwise one over the plain routine.
     */
    protected void initView(@NonNull View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        startWorkoutButton = view.findViewById(R.id.start_workout_button);

        WorkoutActivityListFragment workoutPreviewListFragment = getWorkoutListFragment();
        if (workoutPreviewListFragment != null) {
            // A list fragment restored by the child manager is removed before the new one is added
            // under the same tag.
            fragmentManager.beginTransaction().remove(workoutPreviewListFragment).commit();
        }

        workoutPreviewListFragment = instantiateWorkoutActivityListFragment();
        fragmentManager.beginTransaction().replace(R.id.workout_preview_list_fragment, workoutPreviewListFragment, WorkoutActivityListFragment.class.getSimpleName()).commit();

        //set the button on click listeners
        startWorkoutButton.setOnClickListener(startButtonOnClick);

        //a rolled over routine pages through its composite routine
        if (UserPreferences.isRoutineRollover()) {
            compositeRoutine = routine.getCompositeRoutine();
            if (compositeRoutine != null) {
                pagerAdapter = new CompositeWorkoutSliderPagerAdapter(compositeRoutine, fragmentManager);
                viewPager.setAdapter(pagerAdapter);
                setupPageChangeListener();
                //page selected is not called the first time a page is loaded, so scrolling events
                //are used to force a refresh the first time
                viewPager.addOnPageChangeListener(onPageChangeListener);
                // Returning keeps the plain routine adapter from replacing the composite one.
                return;
            }
        }

        pagerAdapter = new WorkoutSliderPagerAdapter(routine, fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        setupPageChangeListener();
        //page selected is not called the first time a page is loaded, so scrolling events
        //are used to force a refresh the first time
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Hook for subclasses to supply their own list fragment type.
     */
    protected WorkoutActivityListFragment instantiateWorkoutActivityListFragment() {
        return new WorkoutActivityListFragment();
    }

    /**
     * Subclasses return false to stop the user from cancelling the load dialogs.
     */
    protected boolean isGlobalLoadDialogCancelable() {
        return true;
    }

    protected void makeBottomButtonVisible(boolean visible) {
        if (startWorkoutButton != null) {
            startWorkoutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //a sensor was connected in the device manager, proceed to the workout
        if (resultCode == Activity.RESULT_OK && requestCode == 1101) {
            openWorkoutActivity();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity type.
        activity = (WorkoutPreviewableBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring in onCreate sets the routine and template before onViewCreated and onStart use
        // them.
        restoreInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.frag_workout_preview, container, false);
        } catch (InflateException inflateException) {
            // If inflation fails the existing view is returned, which is null before the first
            // inflation.
            view = getView();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download receiver survives onStop so a download started here can still finish; it is
        // released only here.
        clearDownloadReceiverRegistration();
    }

    @Subscribe
    public void onEventMainThread(CommonEvent event) {
        // Receives BLE events from the bus registered in onStart: a CANWRITE event ends the
        // pending connection and the scan, and that, a HANDSHAKE_FAILURE or a DISCONNECT closes
        // the connecting dialog.
        boolean connectFinished = (event.type == CommonEvent.CANWRITE && event.what == CommonEvent.CANWRITE);
        if (connectFinished) {
            if (pendingBLEDevice != null) {
                Log.w(TAG, "Finished connect to device: " + pendingBLEDevice.getDevice().getAddress());
            }
            pendingBLEDevice = null;
            stopScan();
        }
        boolean readyToSendCommand = (event.type == CommonEvent.HANDSHAKE_FAILURE && event.what == CommonEvent.HANDSHAKE_FAILURE);
        boolean deviceInitializationError = (event.type == CommonEvent.DISCONNECT);
        boolean stopLoadView = connectFinished || readyToSendCommand || deviceInitializationError;
        if (stopLoadView && connectDeviceDialog != null) {
            connectDeviceDialog.dismiss();
            connectDeviceDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops a pending start, so a download that finishes later does not
        // open the workout.
        startWorkoutClicked = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            customToolBarVisibility(true);

            initActionBarForWorkoutPreview();
        }
        WorkoutTemplate currentWorkout = currentWorkout();
        setWorkoutTemplateInApplication(currentWorkout);

        if (currentWorkout != null) {
            makeBottomButtonVisible(true);
        } else {
            makeBottomButtonVisible(false);
        }

        // Returning after haltDownloading clears the halt so later calculations download and
        // report progress again.
        if (backgroundJobKilled) {
            resumeFromDescription();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only ids are saved; restoreInstanceState reloads the objects from the database.
        if (routine != null) {
            outState.putInt(EXTRA_DATA_ROUTINE_ID, routine.id);
        }
        WorkoutTemplate currentWorkout = currentWorkout();
        if (currentWorkout != null) {
            outState.putInt(EXTRA_DATA_WORKOUT_ID, currentWorkout.id);
            if (currentWorkout.hasChosenExercises()) {
                outState.putIntegerArrayList(EXTRA_DATA_EXERCISE_LIST, currentWorkout.getChosenExerciseList());
            }
        } else {
            // -1 is written explicitly so restoring knows no workout was selected.
            outState.putInt(EXTRA_DATA_WORKOUT_ID, -1);
        }
    }

    @Override
    public void onStart() {
        WorkoutTemplate currentWorkout = currentWorkout();
        // Picks today's template when none is set: the routine's current day, or the composite's
        // for a rollover, selects a template and the page day - 1.
        if (currentWorkout == null && routine != null) {
            int day = routine.getCurrentWorkoutDay();

            if (UserPreferences.isRoutineRollover()) {
                //if we have rolled over the routine, use the day of
                //the composite routine
                CompositeRoutine compositeRoutine = routine
                        .getCompositeRoutine();
                day = compositeRoutine == null ? day : compositeRoutine
                        .getCurrentWorkoutDay();
            }

            // Progressive routines look the template up by day, others by day - 1; for example day
            // 4 gives template 4 or 3, and page 3 in both cases.
            if (routine.isProgressive()) {
                currentWorkout = routine
                        .templateForDayNumber(day);
            } else {
                currentWorkout = routine
                        .templateForDayNumber(day - 1);
            }

            setCurrentWorkout(currentWorkout);
            //the pager position is the day number - 1
            int position = day - 1;
            if (viewPager != null) {
                //set the current viewpager item
                viewPager.setCurrentItem(position, false);
            }
        }
        if (currentWorkout != null) {
            makeBottomButtonVisible(true);
        } else {
            makeBottomButtonVisible(false);
        }

        // Registration here pairs with the unregistration in onStop.
        EventUtils.registEvent(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            //check for a day to open passed in the arguments
            //and set the current item
            int position = arguments.getInt(CURRENT_DAY_TO_OPEN, -1);
            // A passed value is a day number unless it is 0 or the routine enumerates templates,
            // in which case it is the page index. Example: 5 opens page 4, or page 5 when
            // enumerating; a missing value becomes page 0 only for enumerating routines.
            if (routine.shouldEnumerateTemplates() && position < 0) {
                position = 0;
            }

            if (position >= 0 && viewPager != null) {
                if (position == 0 || routine.shouldEnumerateTemplates()) {
                    viewPager.setCurrentItem(position);
                } else {
                    //decrement day number to position
                    viewPager.setCurrentItem(position - 1);
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the database load and the calculation, hides the dialogs and detaches
        // the scan listener; the download receiver stays registered until onDestroy.
        EventUtils.unRegistEvent(this);
        if (activity != null) {
            activity.hideGlobalLoadView();
        }
        cancelBGProcessing();
        BleManager.getInstance().clearDeviceScanListener(deviceScannListener);
        if (connectDeviceDialog != null) {
            connectDeviceDialog.hide();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child manager is fetched before initView, which needs it to swap the list fragment.
        fragmentManager = getChildFragmentManager();
        initView(view);
    }

    public void refreshExercises() {
        //reload the workout preview, clearing the selected exercises
        if (activity != null) {
            // Reloads the current template's list with its chosen exercises cleared; the
            // executor's onResultFetched hides this load view.
            activity.showGlobalLoadView(true, null, null, null, 0);
            cancelBGProcessing();
            //set the query object

            workoutActivityQuery = activity.queryToDB(new TemplateListRefreshQueryExecutor(currentWorkout(), getWorkoutListFragment(), true));
            makeBottomButtonVisible(true);
        }
    }

    protected void requestPermissions() {
        // Asks for location and both Bluetooth permissions on every version, under request code
        // 100.
        EasyPermissions.requestPermissions(this, "Location services are required to connect bluetooth sensors", 100, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    public void resumeFromDescription() {
        backgroundJobKilled = false;
    }

    protected void setBackgroundJobKilled(boolean backgroundJobKilled) {
        this.backgroundJobKilled = backgroundJobKilled;
    }

    /**
     * Setting a non-null template starts a BLE scan, or requests permissions, only when
     * requiresBLEDevice returns true. Setting null only clears the field.
     */
    protected void setCurrentWorkout(WorkoutTemplate currentWorkout) {
        this._currentWorkout = currentWorkout;
        setWorkoutTemplateInApplication(currentWorkout);
        if (currentWorkout != null) {
            setNeedsBLEDevice(currentWorkout.requiresBLEDevice());
        }
    }

    protected void setPreloadBtnClicked(boolean preloadBtnClicked) {
        this.preloadBtnClicked = preloadBtnClicked;
    }

    protected void startMissingWorkoutMediaCalculation(WorkoutTemplate template) {
        // The receiver is registered before the work is enqueued so the 'started_calc' broadcast
        // carrying the job id reaches it; the service gets the template id and its chosen exercise
        // ids.
        if (template != null && activity != null) {
            registerMissingMediaCalculationReceiver();

            Intent missingWorkoutMediaCalculationIntent = new Intent(activity, MissingMediaCalculatorService.class);
            missingWorkoutMediaCalculationIntent.setAction("workout_calc");
            missingWorkoutMediaCalculationIntent.putExtra("workout_template_id", template.id);
            missingWorkoutMediaCalculationIntent.putExtra("workout_exercise_ids", template.getChosenExerciseList());
            MissingMediaCalculatorService.enqueueWork(activity, missingWorkoutMediaCalculationIntent);
        }
    }

    public void swipe(int direction) {
        if (viewPager != null) {
            // Scrolls the pager one page in the given focus direction, such as View.FOCUS_LEFT or
            // View.FOCUS_RIGHT.
            boolean handled = viewPager.arrowScroll(direction);
            new StringBuilder().append("Scrolling handled correctly: ").append(handled);
        }
    }

    /**
     * Loads the workout activities of a template from the DB and fills the list fragment with them
     */
    private class TemplateListRefreshQueryExecutor implements BaseActivity.DBQueryExecutor {
        private WorkoutTemplate workoutTemplate;
        private WorkoutActivityListFragment fragment;
        /**
         * Checked between activities and before delivering the result, so cancelling ends the loop
         * early and skips filling the list.
         */
        private boolean cancelled;
        /**
         * When true, dbQueryExecution clears the template's chosen exercises before reading them,
         * as refreshExercises asks.
         */
        private boolean shouldClearSelectedExercises;

        /**
         * Class Constructor.
         *
         * @param workoutTemplate workout template
         * @param fragment        the list fragment that shows the exercises
         */
        private TemplateListRefreshQueryExecutor(WorkoutTemplate workoutTemplate
                , WorkoutActivityListFragment fragment) {
            this(workoutTemplate, fragment, false);
        }

        /**
         * Class Constructor.
         *
         * @param workoutTemplate          workout template
         * @param fragment                 the list fragment that shows the exercises
         * @param clearSelectedExercises a flag to clear the selected exercises of the workout
         */
        private TemplateListRefreshQueryExecutor(WorkoutTemplate workoutTemplate
                , WorkoutActivityListFragment fragment, boolean clearSelectedExercises) {
            this.workoutTemplate = workoutTemplate;
            this.fragment = fragment;
            this.shouldClearSelectedExercises = clearSelectedExercises;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public Object dbQueryExecution() {
            if (workoutTemplate == null) {
                return null;
            }

            if (shouldClearSelectedExercises) {
                workoutTemplate.clearSelectedExercises();
            }

            List<WorkoutActivity> workoutActivities = workoutTemplate.workoutActivities();
            for (int i = 0; !cancelled && i < workoutActivities.size(); i++) {
                WorkoutActivity workoutActivity = workoutActivities.get(i);

                if (!cancelled) {
                    Exercise exercise = workoutActivity.chosenExercise();
                    if (exercise != null) {
                        //get the thumbnail
                        exercise.getThumbnailMedia();
                    }
                }

            }
            return workoutTemplate;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void onResultFetched(Object result) {
            //put the workout into the list
            if (fragment != null && !cancelled) {
                fragment.loadList(workoutTemplate);
                // Clearing the handle marks the load as done, leaving nothing for
                // cancelBGProcessing to cancel.
                workoutActivityQuery = null;
                Log.w(TAG, "activity query callback on paused downloading");
            }

            // The load view is hidden even after a cancel, which also ends the spinner from
            // refreshExercises.
            if (activity != null) {
                activity.hideGlobalLoadView();
            }
        }


    }

    /**
     * Follows one calculation job: 'started_calc' records its id, then 'finished_calc' or
     * 'cancel_calc' with that id ends it and unregisters this receiver. Each started broadcast
     * overwrites the id, so the newest job wins.
     */
    private class MissingMediaCalculationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentAction = intent.getAction();

                if (intentAction != null) {
                    if (intentAction.equalsIgnoreCase("started_calc")) {
                        //assign the job id so we can ignore other jobs
                        mediaCalculationJobId = intent.getIntExtra("current_calculate_job", -1);
                    } else if (mediaCalculationJobId >= 0 && (intent.getIntExtra("current_calculate_job", -1) == mediaCalculationJobId)) {

                        if (intentAction.equalsIgnoreCase("finished_calc")) {
                            missingMediaList = intent.getIntegerArrayListExtra("missing_media_list");
                            requiredMediaList = intent.getIntegerArrayListExtra("required_media_list");
                            // The completed list starts empty with room for the missing count; a
                            // null missing list also gives an empty completed list.
                            completedMediaList = missingMediaList == null ? new ArrayList<>() : new ArrayList<>(missingMediaList.size());
                            // A paid-only routine without a valid subscription stops here after
                            // storing the lists and before any download; the job id and the
                            // registration are left as they are.
                            if (routine.isPaidOnly() && !SubscriptionManagerService.hasValidSubscription()) {
                                //paid routine without a subscription, nothing to download
                                return;
                            }

                            if (missingMediaList != null && missingMediaList.size() > 0 && !backgroundJobKilled) {
                                File filesDir = activity.getFilesDir();
                                long space = UtillFunctions.getAvailableSpaceInMB(filesDir);
                                if (space <= 150) {
                                    UserPreferences.hasStaticDownload();
                                }
                                String downloadAction = null;
                                // Downloads start for a start request or when no preload was asked
                                // for; only a preload request without a start goes to
                                // createPreloadObj. Example: startWorkoutClicked false with
                                // preloadBtnClicked true creates a preload object.
                                if (startWorkoutClicked || !preloadBtnClicked) {
                                    downloadAction = LoloDownloadManagerService.downloadMediaAction(missingMediaList, activity);
                                } else {
                                    //we need to create a preloadable object
                                    createPreloadObj();
                                }

                                Thread.currentThread().getStackTrace().toString();
                                // An empty action means no download job was created, so no
                                // receiver is registered.
                                if (!TextUtils.isEmpty(downloadAction)) {
                                    //a download job was created for the missing media items
                                    previewDownloadReceiver = new PreviewDownloadReceiver(downloadAction);
                                    previewDownloadReceiver.registerForCallBacks(activity);
                                    //show the download dialog
                                    if (startWorkoutClicked && isResumed()) {
                                        if (checkDataConnectionIsValid()) {
                                            activity.showGlobalLoadView(true, "Generating workout", null, null, 1, isGlobalLoadDialogCancelable()).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {

                                            });
                                        }
                                    }
                                }
                            } else if (missingMediaList != null && missingMediaList.size() == 0 && (startWorkoutClicked || preloadBtnClicked)) {
                                //there was nothing left to download
                                //open the workout activity if the workout was launched
                                if (preloadBtnClicked) {
                                    // With nothing missing, a preload request creates its object
                                    // and a start request opens the workout at once; the preload
                                    // wins if both flags are set.
                                    createPreloadObj();
                                } else {
                                    openWorkoutActivity();
                                }
                            }

                            //nullify the calculation Id
                            mediaCalculationJobId = -1;
                            // The field is cleared so the start handler may begin a new
                            // calculation, and the receiver then unregisters itself.
                            missingMediaCalculationReceiver = null;
                            //unregister the receiver
                            activity.unregisterReceiver(this);
                        } else if (intentAction.equalsIgnoreCase("cancel_calc") && intent.getIntExtra("current_calculate_job", -1) == mediaCalculationJobId) {
                            // A cancel for this job drops the start request; the receiver
                            // unregisters only if it is still the current one, because
                            // cancelBGProcessing may already have done so.
                            mediaCalculationJobId = -1;
                            startWorkoutClicked = false;
                            if (missingMediaCalculationReceiver == this) {

                                missingMediaCalculationReceiver = null;
                                //unregister the receiver
                                activity.unregisterReceiver(this);
                            }


                        }
                    }
                }
            }
        }
    }


    /**
     * Tracks one download job by the action key from LoloDownloadManagerService: completed ids go
     * to completedMediaList, progress drives the load dialog, and finishing or failing resets the
     * start state.
     */
    private class PreviewDownloadReceiver extends MediaItemDownloadReceiver {
        PreviewDownloadReceiver(String key) {
            super(key);
        }

        private void cleanUp() {
            //called when a job finishes or fails
            startWorkoutClicked = false;
            preloadBtnClicked = false;
            if (activity != null) {
                // The load view is left up after a halt.
                if (!backgroundJobKilled && activity.isGlobalLoadViewVisible()) {
                    activity.hideGlobalLoadView();
                }
                if (previewDownloadReceiver == this) {
                    //un-register only if this is the current receiver
                    unregisterToCallbacks(activity);
                    previewDownloadReceiver = null;
                }
            }
        }

        private void showProgressiveDialog(int progress, int total) {
            // Replaces the plain load view with a progress dialog sized to total files at the
            // current progress; back closes it, and its dismiss drops the start request.
            final ProgressDialog progressDialog = activity.showGlobalLoadView(false, "Generating Custom Workout...", "Our advanced algorithm is tailoring your workout to your profile.", "%1d of %2d Files", total);

            activity.setProgres(progress);
            progressDialog.setCancelable(isGlobalLoadDialogCancelable());

            progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
                startWorkoutClicked = false;
            });

            progressDialog.setOnKeyListener((DialogInterface.OnKeyListener) (dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                    activity.hideGlobalLoadView();
                }
                return true; // pretend we've processed it
            });
        }

        @Override
        public void onCancel() {
            // A cancelled download drops both lists, so the next tap recalculates missing media.
            cleanUp();
            WorkoutPreviewFragment.this.completedMediaList = null;
            WorkoutPreviewFragment.this.missingMediaList = null;
            requiredMediaList = null;
        }

        @Override
        public void onComplete(int id) {
            new StringBuilder().append("Got media complete: ").append(id);

            // Ids are ignored once a cancel, an error or cancelBGProcessing has cleared the lists.
            if (completedMediaList != null) {
                completedMediaList.add(id);

                if (completedMediaList != null && missingMediaList != null) {
                    new StringBuilder().append("completed").append(completedMediaList.toString());
                    new StringBuilder().append("missing").append(missingMediaList.toString());
                    ArrayList missingMinusCompleted = new ArrayList(missingMediaList);
                    missingMinusCompleted.removeAll(completedMediaList);
                    new StringBuilder().append("delta").append(missingMinusCompleted.toString());

                    // Ids still missing are looked up in the database, and any already resident is
                    // only logged.
                    if (missingMinusCompleted.size() > 0) {
                        //check to see if these media items exist on the device
                        Iterator<Integer> iterator = missingMinusCompleted.iterator();
                        while (iterator.hasNext()) {
                            Integer next = iterator.next();
                            Media media = DBSearchUtils.GetObjectWithID(Media.class, next);
                            if (media.isResident()) {
                                Log.e(TAG, "Got false negative for existing media " + next);
                            }
                        }
                    }
                }

                // Only the current receiver acts on completion: it opens the workout if a start is
                // still pending, then cleans up; a completed list that does not cover the missing
                // list is only logged.
                if (previewDownloadReceiver == this) {
                    if (activity != null && missingMediaList != null) {
                        if (!completedMediaList.containsAll(missingMediaList)) {
                            Log.e(TAG, "Mismatched download completion/" + missingMediaList.size());
                        }

                        if (startWorkoutClicked) {
                            openWorkoutActivity();
                            activity.hideGlobalLoadView();
                        } else {
                            Log.w(TAG, "Start not clicked.");
                        }
                    }
                    cleanUp();
                }
            }
        }

        @Override
        public void onError(String errorMessage, int errorSubCode, int itemId) {
            // cleanUp runs first so the dialog is gone, then the lists are dropped and the error
            // message is shown, provided an activity is attached.
            Log.e(TAG, "Got media download error: " + errorSubCode + "\n" + errorMessage + itemId);

            if (completedMediaList != null && missingMediaList != null) {
                new StringBuilder().append("completed").append(completedMediaList.toString());
                new StringBuilder().append("missing").append(missingMediaList.toString());
                ArrayList missingMinusCompleted = new ArrayList(missingMediaList);
                missingMinusCompleted.removeAll(completedMediaList);
                new StringBuilder().append("delta").append(missingMinusCompleted.toString());
            }
            cleanUp();
            if (activity != null) {
                WorkoutPreviewFragment.this.completedMediaList = null;
                WorkoutPreviewFragment.this.missingMediaList = null;
                requiredMediaList = null;
                Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onProgress(int id, int progress, int total) {
            new StringBuilder().append("Got media progress: ").append(id);

            if (completedMediaList != null && missingMediaList != null) {
                new StringBuilder().append("completed").append(completedMediaList.toString());
                new StringBuilder().append("missing").append(missingMediaList.toString());
                ArrayList missingMinusCompleted = new ArrayList(missingMediaList);
                missingMinusCompleted.removeAll(completedMediaList);
                new StringBuilder().append("delta").append(missingMinusCompleted.toString());
            }

            if (completedMediaList != null) {
                // Progress events also add their id, so an id can appear twice once its completion
                // arrives; containsAll is not affected.
                completedMediaList.add(id);

                // The dialog updates only for a visible, unhalted start request: the first event
                // turns the plain load view into a progress dialog, and each later one adds 1.
                if (activity != null && !backgroundJobKilled && isResumed() && startWorkoutClicked) {
                    //increment progress
                    if (activity.isGlobalLoadViewProgressive()) {
                        activity.incrementProgress(1);
                    } else {
                        showProgressiveDialog(progress, total);
                    }
                }
            }
        }
    }
}
