/*
 * Holds one scan result: the Bluetooth device, its signal strength, a PID string and a connection
 * state that starts as NOT_CONNECTED. All fields are mutable through setters, and nothing here
 * changes the state on its own.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

public class MyBleDevice {

    private BluetoothDevice device;

    private ConnectionState connectionState;

    private int rssi;

    private String PID;

    public MyBleDevice(BluetoothDevice device, int rssi, String pid) {
        this.device = device;
        this.rssi = rssi;
        PID = pid;
        this.connectionState = ConnectionState.NOT_CONNECTED;
    }

    /**
     * Two entries are equal when both wrap non-null devices that compare equal. An entry with a
     * null device is unequal even to itself, and any other object compares unequal through
     * Object.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MyBleDevice)) {
            return super.equals(obj);
        } else {
            MyBleDevice device2 = (MyBleDevice)obj;
            return device2.device != null && this.device != null && this.device.equals(device2.device);
        }
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getPID() {
        return PID;
    }

    public int getRssi() {
        return rssi;
    }

    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public enum ConnectionState {
        NOT_CONNECTED, CONNECTING, CONNECTED;
        private ConnectionState() {
        }
    }
}
