/*
 * Scan callbacks reporting a discovered device with its RSSI and record, and scan completion.
 */
package com.zalriro.trampoline.ble.bleinterface;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索设备的回调接口
 */
public interface DeviceScannListener {

	void onDeviceDiscovered(BluetoothDevice device, int rssi, String scanRecord);

	void onScannFinished();
}
