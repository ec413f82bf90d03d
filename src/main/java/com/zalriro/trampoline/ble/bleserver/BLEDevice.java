/*
 * Wraps one BluetoothDevice and reaches it through the bound GATT service. The constructor
 * registers a receiver for the service's GATT broadcasts and binds the service. When binding
 * completes, the service starts the connection, and reads, writes, notification changes and
 * reconnects are then forwarded to it. Broadcasts are relayed to one delegate, tagged with this
 * device's address, and closeDevice undoes the registration and binding.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalriro.trampoline.ble.bleinterface.OnSendDataFailListener;

import java.util.Calendar;
import java.util.List;

/**
 * ble 设备接口层
 *
 */

@SuppressLint("NewApi")
public abstract class BLEDevice {


    String type;

    String typeID;

    String planID;

    String classID;

    String HistoryID;

    protected Context context = null;

    public String deviceName = null;

    public String deviceMac = null;

    /**
     * Null until binding completes. readValue, writeValue, setCharacteristicNotification,
     * getBLEGattServices, reconnect and setOnSendDataFailListener all dereference it, so none of
     * them may run before onServiceConnected.
     */
    protected RFStarBLEService bleService = null;

    public BluetoothDevice device = null;

    public RFStarBLEBroadcastReceiver delegate = null;


    Intent serviceIntent;

    private int countDisconted = 0;

    protected final static int RECONNETING = 0;


    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding is asynchronous, so the connection starts here rather than in the
            // constructor.
            bleService = ((RFStarBLEService.LocalBinder) service).getService();
            bleService.initBluetoothDevice(device);

        }

        public void onServiceDisconnected(ComponentName name) {
            context.unregisterReceiver(gattUpdateRecevice);
            context.unbindService(serviceConnection);
            bleService = null;
        }
    };

    private BroadcastReceiver gattUpdateRecevice = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The extra exists only on data broadcasts with a non-empty value, so characteristicId
            // is null for connection, discovery and write-ready events. The address comes from
            // this object, not from the intent, so each registered instance tags the same
            // broadcast with its own address.
            String characteristicId = intent
                    .getStringExtra(RFStarBLEService.RFSTAR_CHARACTERISTIC_ID);
            if (delegate != null) {
                delegate.onReceive(context, intent, device.getAddress(),
                        characteristicId);

            }

        }

    };


    public interface RFStarBLEBroadcastReceiver {
        void onReceive(Context context, Intent intent, String deviceMac,
                       String characteristicId);

    }

    public BLEDevice(Context context, BluetoothDevice device) {
        this.device = device;
        this.deviceName = this.device.getName();
        this.deviceMac = this.device.getAddress();
        this.context = context;
        registerReceiver();
        // serviceIntent has no initializer, so it is always null here and binding always happens.
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (serviceIntent == null) {
            serviceIntent = new Intent(this.context, RFStarBLEService.class);
            this.context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }


    protected abstract void discoverCharacteristicsFromService();

    /**
     * ACTION_NOTIFY_SUCCESS and ACTION_WRITE_SUCCESS are not in the filter, so broadcasts with
     * those actions never reach the delegate.
     */
    protected IntentFilter bleIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RFStarBLEService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(RFStarBLEService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(RFStarBLEService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(RFStarBLEService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(RFStarBLEService.ACTION_GAT_RSSI);
        intentFilter.addAction(RFStarBLEService.ACTION_GATT_CONNECTING);
        intentFilter.addAction(RFStarBLEService.ACTION_SEND_DATA);
        intentFilter.addAction(RFStarBLEService.ACTION_CAN_WRITE);
        return intentFilter;
    }


    public void readValue(BluetoothGattCharacteristic c) {
        if (c != null) {
            bleService.readValue(device, c);
        }
    }


    public void writeValue(BluetoothGattCharacteristic c) {
        if (c != null) {
            bleService.writeValue(device, c);
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic c,
                                              boolean value) {
        if (c != null) {
            bleService.setCharacteristicNotification(device, c, value);
        }
    }

    public void setBLEBroadcastDelegate(RFStarBLEBroadcastReceiver delegate) {
        this.delegate = delegate;
    }


    /**
     * Releases the GATT handle, stops relaying, unregisters the receiver, then unbinds.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * call this once per object.
     */
    public void closeDevice(){
        if (bleService !=null){
            bleService.close();
        }
        setBLEBroadcastDelegate(null);
        ungisterReceiver();
        context.unbindService(serviceConnection);
    }


    /**
     * Keeps the GATT handle, so reconnect reuses it. closeGatt instead releases it, and the next
     * reconnect then opens a new connection.
     */
    public void disconnectedDevice(){
        if (bleService == null) {return;}
        bleService.disconnect(device);
    }


    public void closeGatt(){
        if (bleService == null) {return;}
        bleService.close();
    }


    public List<BluetoothGattService> getBLEGattServices() {
        return bleService.getSupportedGattServices(device);
    }

    /**
     * Seven bytes: year low byte, year high byte, month, day, hour, minute, second. Calendar.MONTH
     * counts from 0 and + binds tighter than &, so January becomes 0 + 1 = 1 before masking.
     */
    protected byte[] getSystemTime() {
        byte[] dateTime = new byte[7];
        Calendar calendar = Calendar.getInstance();
        dateTime[0] = (byte) (calendar.get(Calendar.YEAR) & 0xFF);
        dateTime[1] = (byte) (calendar.get(Calendar.YEAR) >> 8 & 0xFF);
        dateTime[2] = (byte) (calendar.get(Calendar.MONTH) + 1 & 0xFF);
        dateTime[3] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xFF);
        dateTime[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF);
        dateTime[5] = (byte) (calendar.get(Calendar.MINUTE) & 0xFF);
        dateTime[6] = (byte) (calendar.get(Calendar.SECOND) & 0xFF);
        return dateTime;
    }

    public void registerReceiver() {
        context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
    }

    public void ungisterReceiver() {
        context.unregisterReceiver(gattUpdateRecevice);
    }

    public void reconnect() {
        bleService.connect(device);
    }

    public void setOnSendDataFailListener(OnSendDataFailListener listener) {
        bleService.setOnSendDataFailListener(listener);
    }
}
