/*
 * Lists Bluetooth LE devices in two ListViews, one for devices whose MAC addresses the user has
 * picked before and one for other devices found in range, and connects to a chosen device through
 * BleManager. onResume registers for events and checks permissions, then starts a 30-second scan.
 * Each result passes through deviceScannListener, which drops weak signals, refreshes RSSI on rows
 * already shown, and files the device by whether its address is in knownDeviceMACs; known devices
 * that are not connected are connected at once. Tapping a row moves the device to the other list
 * and updates the stored addresses. A CANWRITE event ends the activity with RESULT_OK.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zalriro.trampoline.ble.bleinterface.DeviceScannListener;
import com.zalriro.trampoline.ble.bleserver.BleManager;
import com.zalriro.trampoline.ble.bleserver.MyBleDevice;
import com.zalriro.trampoline.ble.eventbus.CommonEvent;
import com.zalriro.trampoline.ble.eventbus.EventUtils;
import com.lannorix.jillianmichaels.adapters.DeviceConnectionUI_Adapter;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class BLEDeviceManagerActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = BLEDeviceManagerActivity.class.getSimpleName();
    public static final String KEY_SENSOR_TYPE = "ble_sensor_type_key";
    public static final int REQUEST_CODE_FOR_RESULT = 1101;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private ListView deviceConnectedListView;
    private ListView deviceAvailableListView;

    /**
     * Addresses the user has chosen. They are loaded from UserPreferences in onCreate and kept in
     * step with it in onItemClick, and they decide which list a scanned device lands in.
     */
    private HashSet<String> knownDeviceMACs = new HashSet<>();
    /**
     * The sets hold membership and the lists are copies handed to the adapters. After a set
     * changes, its list must be cleared, refilled and its adapter notified, or the ListView shows
     * stale rows.
     */
    private HashSet<MyBleDevice> availableDevices = new HashSet<>();
    private HashSet<MyBleDevice> connectedDevices = new HashSet<>();
    private ArrayList<MyBleDevice> availableDeviceList = new ArrayList<>();
    private ArrayList<MyBleDevice> connectedDeviceList = new ArrayList<>();

    private ProgressBar activitySpinner;
    /**
     * Set by startScan and cleared by stopScan. The menu button and the handshake-failure path
     * check it so they do not start a second scan.
     */
    private boolean isScanning = false;
    private int deviceType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bledevice_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        knownDeviceMACs.addAll(UserPreferences.getKnownBluetoothMACs());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bledevice_manager, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event registration made in onResume is undone here, as is the scan listener set by
        // startScan.
        EventUtils.unRegistEvent(this);
        BleManager.getInstance().clearDeviceScanListener(deviceScannListener);
    }

    /**
     * Each branch acts only when both type and what equal the same constant. A CANWRITE event
     * hides the spinner, returns RESULT_OK and closes the screen. A DISCONNECT event only
     * refreshes the list. A HANDSHAKE_FAILURE event starts a new scan unless one is running.
     */
    @Subscribe
    public void onEventMainThread(CommonEvent event) {
        // device connected
        if (event.type == CommonEvent.CANWRITE && event.what == CommonEvent.CANWRITE) {
            if (activitySpinner != null) {
                activitySpinner.setVisibility(View.GONE);
            }
            notifyDataSetChanged(deviceConnectedListView);
            Toast.makeText(this, "Good luck!", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();// go back to previous activity
        } else if (event.type == CommonEvent.DISCONNECT && event.what == CommonEvent.DISCONNECT) {
            // device disconnected: make sure the list of devices is updated
            notifyDataSetChanged(deviceConnectedListView);
            Toast.makeText(this, "Disconnected!", Toast.LENGTH_SHORT).show();
        } else if (event.type == CommonEvent.HANDSHAKE_FAILURE && event.what == CommonEvent.HANDSHAKE_FAILURE) {
            if (!isScanning) {
                startScan();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.scan_button) {
            if (!isScanning) {
                startScan();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a missing location or (from Android 12) Bluetooth permission stops the scan; storage
        // may not be grantable.
        if (!checkPermissions()) {
            // requestCode is not checked, so a denial from any request ends the screen while a
            // required permission is missing.
            finish(); //go back to previous activity
        }
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {/*do nothing*/}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the results and calls onPermissionsDenied or onPermissionsGranted.
        // Granting does nothing here, so this callback never starts a scan.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventUtils.registEvent(this);
        // Only location and, from Android 12, Bluetooth are checked here. If one is missing, the
        // full permission set is requested.
        if (checkPermissions()) {
            // A new scan starts on every resume while the permissions are held.
            startScan();
        } else {
            requestPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setTitle("Devices");
        // The views are looked up in onStart, so they are null before it first runs. startScan,
        // stopScan and the notify helpers check for null because of this.
        deviceConnectedListView = findViewById(R.id.connectedDeviceList);
        deviceAvailableListView = findViewById(R.id.availableDeviceList);
        activitySpinner = findViewById(R.id.progress_spinner);

        BleManager.getInstance().enableAllSensorTypesIfEmpty();
        MyBleDevice connectedDevice = BleManager.getInstance().getMyBleDevice();
        // HashSet.add returns false when an equal device is already present. As a result, repeated
        // onStart calls add the manager's current device to the list only once.
        if (connectedDevice != null && connectedDevices.add(connectedDevice)) {
            connectedDeviceList.add(connectedDevice);
        }
        // Each onStart builds fresh adapters over the same lists and reattaches the click
        // listener.
        setAdapter(deviceConnectedListView, connectedDeviceList);
        setAdapter(deviceAvailableListView, availableDeviceList);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean checkPermissions() {
        // Location is always required. BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked only on
        // Android 12 (API S) and later.
        int hasACCESS_FINE_LOCATIONPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // From Android 12 a scan also needs the Bluetooth scan and connect permissions.
        return hasACCESS_FINE_LOCATIONPermission == PackageManager.PERMISSION_GRANTED
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || EasyPermissions.hasPermissions(this, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT));
    }

    //Permissions
    private void requestPermissions() {
        // The request asks for all five permissions, including storage, which checkPermissions
        // ignores. It uses request code 100.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN};

        boolean hasACCESS_FINE_LOCATIONPermission = EasyPermissions.hasPermissions(getApplicationContext(), perms);
        if (hasACCESS_FINE_LOCATIONPermission) {//check if have authorized permission
            // The scan starts right away only when all five permissions are already held.
            startScan();//start scan
        } else {
            EasyPermissions.requestPermissions(this, "Location services are required to connect bluetooth sensors",
                    100, perms);
        }
    }

    private void startScan() {
        if (activitySpinner != null) {
            activitySpinner.setVisibility(View.VISIBLE);
        }
        isScanning = true;
        BleManager.getInstance().setDeviceScanListener(deviceScannListener);
        // 30 * 1000L gives a 30,000 ms scan window. Discoveries arrive at deviceScannListener
        // until onScannFinished is called.
        BleManager.getInstance().scanLeDevice(true, 30 * 1000L);

    }

    private void stopScan() {
        // Only the local flag and the spinner are reset here. The scan in BleManager is not
        // stopped.
        isScanning = false;
        if (activitySpinner != null) {
            activitySpinner.setVisibility(View.GONE);
        }
    }

    //listeners for scanning
    private DeviceScannListener deviceScannListener = new DeviceScannListener() {
        @Override
        public void onDeviceDiscovered(BluetoothDevice device, int rssi, String advData) {
            MyBleDevice scannedDevice = new MyBleDevice(device, rssi, advData);
            Log.e(TAG, "Discovered scanned device: " + scannedDevice.getDevice().getAddress());
            // Weak signals are ignored. For example, a device at -75 dBm or exactly -70 is
            // skipped, while one at -60 goes on.
            if (scannedDevice.getRssi() <= -70) {
                return;
            }
            // Rows already shown hold their own MyBleDevice objects. Any row with the same
            // BluetoothDevice gets the new RSSI, because the adapters display those objects.
            ArrayList<MyBleDevice> list = new ArrayList<MyBleDevice>(availableDeviceList);
            list.addAll(connectedDeviceList);
            for (MyBleDevice mbd : list) {
                if (mbd.getDevice().equals(device)) {
                    mbd.setRssi(scannedDevice.getRssi());
                }
            }
            // Devices the user chose before go to the upper list.
            if (knownDeviceMACs.contains(scannedDevice.getDevice().getAddress())) {

                //remove it from the "connected" list
                for (Iterator<MyBleDevice> iterator = connectedDevices.iterator(); iterator.hasNext(); ) {
                    MyBleDevice connected = iterator.next();
                    if (connected.getDevice().equals(scannedDevice.getDevice())) {
                        iterator.remove();
                    }
                }

                // When the manager is already connected or connecting to this device, its own
                // MyBleDevice is stored instead, so the row shows the manager's connection state.
                if (BleManager.getInstance().isGivenDeviceConnected(scannedDevice) ||
                        BleManager.getInstance().isGivenDeviceConnectionInProgress(scannedDevice)) {
                    scannedDevice = BleManager.getInstance().getMyBleDevice();
                }
                connectedDevices.add(scannedDevice);
                connectedDeviceList.clear();
                connectedDeviceList.addAll(connectedDevices);
                // The state is compared by ordinal. A known device is connected automatically only
                // while it is NOT_CONNECTED, so devices that are connected or connecting are left
                // alone.
                if (scannedDevice.getConnectionState().ordinal() == MyBleDevice.ConnectionState.NOT_CONNECTED.ordinal()) {
                    connectToSelectedDevice(scannedDevice);
                }
            } else {
                //remove it from the "available" list
                for (Iterator<MyBleDevice> iterator = availableDevices.iterator(); iterator.hasNext(); ) {
                    MyBleDevice available = iterator.next();
                    if (available.getDevice().equals(scannedDevice.getDevice())) {
                        iterator.remove();
                    }
                }
                availableDevices.add(scannedDevice);
                availableDeviceList.clear();
                availableDeviceList.addAll(availableDevices);
            }
            notifyDataSetChanged(deviceAvailableListView);
            notifyDataSetChanged(deviceConnectedListView);
        }

        @Override
        public void onScannFinished() {
            stopScan();
        }
    };


    private void connectToSelectedDevice(MyBleDevice myBleDevice) {
        // The scan is stopped before connecting. The spinner stays visible until a CANWRITE event
        // hides it.
        BleManager.getInstance().stopScan();
        if (activitySpinner != null) {
            activitySpinner.setVisibility(View.VISIBLE);
        }
        BleManager.getInstance().connect(getApplicationContext(), myBleDevice);
    }

    //listener for device list click events
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap in the lower list remembers and stores the address, moves the device to the
            // upper set and connects to it.
            if (adapterView == deviceAvailableListView) {
                MyBleDevice myBleDevice = availableDeviceList.get(i);
                knownDeviceMACs.add(myBleDevice.getDevice().getAddress());
                UserPreferences.addKnownBluetoothMAC(myBleDevice.getDevice().getAddress());
                availableDevices.remove(myBleDevice);
                connectedDevices.add(myBleDevice);
                connectToSelectedDevice(myBleDevice);
            } else {
                // A tap in the upper list forgets the address and moves the device back to the
                // available set. It disconnects only when the device is the one the manager
                // currently holds.
                MyBleDevice myBleDevice = connectedDeviceList.get(i);
                knownDeviceMACs.remove(myBleDevice.getDevice().getAddress());
                UserPreferences.removeKnownBluetoothMAC(myBleDevice.getDevice().getAddress());
                connectedDevices.remove(myBleDevice);
                availableDevices.add(myBleDevice);

                BleManager manager = BleManager.getInstance();
                if (null != manager.getMyBleDevice()) {
                    if (manager.getMyBleDevice().getDevice().equals(myBleDevice.getDevice())) {
                        manager.disconnect();
                    }
                }
            }

            // Both lists are rebuilt from the sets, because either branch changed both sets.
            connectedDeviceList.clear();
            connectedDeviceList.addAll(connectedDevices);
            availableDeviceList.clear();
            availableDeviceList.addAll(availableDevices);
            notifyDataSetChanged(deviceAvailableListView);
            notifyDataSetChanged(deviceConnectedListView);
        }
    };

    private void setAdapter(ListView listView, ArrayList<MyBleDevice> dataSource) {

        // A null dataSource leaves the view without an adapter. A null listView gets nothing
        // attached.
        if (null == dataSource) {
            return;
        }
        DeviceConnectionUI_Adapter connectionUI_Adapter = new DeviceConnectionUI_Adapter(dataSource, this);

        if (null != listView) {
            listView.setAdapter(connectionUI_Adapter);
            listView.setOnItemClickListener(onItemClickListener);
        }
    }

    private void notifyDataSetChanged(ListView listView) {
        // Nothing happens unless the view exists and already carries a DeviceConnectionUI_Adapter,
        // which setAdapter attaches in onStart.
        if (null != listView && listView.getAdapter() instanceof DeviceConnectionUI_Adapter) {
            DeviceConnectionUI_Adapter connectionUI_adapter = (DeviceConnectionUI_Adapter) listView.getAdapter();
            if (null != connectionUI_adapter)
                connectionUI_adapter.notifyDataSetChanged();
        }

    }
}
