/*
 * Scans for BLE devices through one shared instance and passes results to a DeviceScannListener
 * via SearchDeviceCallback, which reads and writes this object's handler, listener and pid
 * directly. scanLeDevice starts a scan and schedules its own stop on the handler. stopScan cancels
 * that timer, reports onScannFinished and halts the scan. connectBle ends any scan, picks the
 * UUIDs set from the address text and records the address as pid.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.zalriro.trampoline.ble.bleinterface.DeviceScannListener;
import com.zalriro.trampoline.ble.utils.UUIDs;

public class SearchDevice {
    static SearchDevice searcher;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getinstance.
     */
    Handler handler = new Handler();
    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback mLeScanCallback = new SearchDeviceCallback(this);
    private static BluetoothAdapter mBluetoothAdapter;
    DeviceScannListener scannListener;
    String pid;

    private SearchDevice() {
    }

    public static SearchDevice getinstance() {
        if (searcher == null) {
            searcher = new SearchDevice();
        }
        // getDefaultAdapter returns null where Bluetooth is absent; startScan and stopScan then
        // skip the adapter.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return searcher;
    }

    public void connectBle(String address) {
        if (address == null) {
            return;
        }
        // stopScan fires onScannFinished even when no scan was running.
        stopScan();
        swichDevice(address);
        pid = address;
    }

    public BluetoothDevice getDeviceByMac(String mac) {
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        return device;
    }

    public String getPid() {
        return pid;
    }

    public DeviceScannListener getScannListener() {
        return scannListener;
    }

    public void scanLeDevice(final boolean enable, long delayMillis) {
        if (enable) {
            // Example: a delayMillis of 10000 stops the scan ten seconds later, unless an earlier
            // stopScan removes this pending stop.
            handler.postDelayed(() -> {
                stopScan();
            }, delayMillis);
            startScan();
        } else {
            stopScan();
        }
    }


    public void setScannListener(DeviceScannListener scannListener) {
        this.scannListener = scannListener;
    }

    @SuppressLint("NewApi")
    public void startScan() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    @SuppressLint("NewApi")
    public void stopScan() {
        // Clears every pending post on this handler, including the timeout and any scan-result
        // parsing still queued by SearchDeviceCallback.
        handler.removeCallbacksAndMessages(null);
        if (scannListener != null) {
            scannListener.onScannFinished();
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public void swichDevice(String str){
        if(str == null)return ;
        // The prefix test runs first, so "NKU1" takes the first set, "M2" or "XKU" take the
        // second, and anything else leaves UUIDs unchanged.
        if(str.startsWith("A")||str.startsWith("N")){
            UUIDs.SUUID_NOTIFE = "1000";
            UUIDs.CUUID_NOTIFE = "3000";
            UUIDs.CUUID_NOTIFE1 = "0003";
            UUIDs.SUUID_WRITE = "1000";
            UUIDs.CUUID_WRITE = "2000";
        }else if (str.contains("KU")||str.contains("M")){
            UUIDs.SUUID_NOTIFE = "ffe0";
            UUIDs.CUUID_NOTIFE = "ffe4";
            UUIDs.SUUID_WRITE = "ffe5";
            UUIDs.CUUID_WRITE = "ffe9";
            UUIDs.CUUID_NOTIFE1 = "ffe4";
        }
    }


}
