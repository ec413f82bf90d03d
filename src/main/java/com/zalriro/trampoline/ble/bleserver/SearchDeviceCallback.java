/*
 * Reads a two-character pid from each scan advertisement and reports the device to SearchDevice's
 * listener once BleManager accepts that pid as an active sensor type, then clears pid.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class SearchDeviceCallback implements BluetoothAdapter.LeScanCallback {
    final SearchDevice searchDevice;

    SearchDeviceCallback(SearchDevice searchDevice) {
        this.searchDevice = searchDevice;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi,
                         final byte[] scanRecord) {
        // Parsing and listener calls run on SearchDevice's handler thread rather than the scan
        // callback thread.
        searchDevice.handler.post(() -> {
            for (int i = 0; i < scanRecord.length; i++) {
                // 0xFF marks manufacturer data; the byte before it is the field length.
                // The pid is read from the next two bytes in reverse order.
                if (i >= 1 && i + 2 < scanRecord.length) {
                    if(scanRecord[i] == (byte)0xff&&(scanRecord[i-1]==0x07||scanRecord[i-1]==0x0D)){
                        searchDevice.pid = new String(new byte[]{scanRecord[i + 2], scanRecord[i + 1]});
                    }else if(scanRecord[i] == (byte)0xff&&scanRecord[i-1] == (byte)0x1B){
                        searchDevice.pid = new String(new byte[]{scanRecord[i + 2], scanRecord[i + 1]});
                    }
                }
                // Checked at every index with whatever pid holds at that point; the first match
                // reports once and ends the loop.
                if (searchDevice.scannListener != null&&BleManager.getInstance().isSensorTypeActive(searchDevice.pid)) {
                    searchDevice.scannListener.onDeviceDiscovered(device,rssi, searchDevice.pid);
                    searchDevice.pid = null;
                    break;
                }
            }
        });
    }


}
