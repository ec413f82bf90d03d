/*
 * Adds lookup of GATT characteristics by short string keys on top of the base device. A key is the
 * first four hex digits of the most significant 64 bits of a UUID, computed the same way for
 * services and characteristics. Each lookup scans every service and characteristic the bound
 * service currently reports, and the requested operation runs on every match. Keys are compared
 * with equals against lowercase hex, so callers pass lowercase strings such as fff0.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;

@TargetApi(18)
public class CubicBLEDevice extends BLEDevice {

    public CubicBLEDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }

    @Override
    protected void discoverCharacteristicsFromService() {
        try {
            for (BluetoothGattService s : bleService
                    .getSupportedGattServices(device)) {
                // Long.toHexString drops leading zeros, so for
                // 0000fff0-0000-1000-8000-00805f9b34fb the bits 0x0000fff000001000 print as
                // fff000001000 and the key is fff0. Fewer than four hex digits makes substring
                // throw, which the catch below absorbs.
                String findService = Long.toHexString(
                        s.getUuid().getMostSignificantBits()).substring(0, 4);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    String data = Long.toHexString(
                            c.getUuid().getMostSignificantBits()).substring(0,
                            4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds nothing, silently, before discovery has finished, because the service then reports an
     * empty list. The read result arrives later as an ACTION_DATA_AVAILABLE broadcast.
     */
    public void readValue(String serviceID, String characterID) {
        List<BluetoothGattService> gatts = bleService.getSupportedGattServices(device);
        for (BluetoothGattService s : gatts) {
            String service = Long.toHexString(
                    s.getUuid().getMostSignificantBits()).substring(0, 4);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                String charater = Long.toHexString(
                        c.getUuid().getMostSignificantBits()).substring(0, 4);
                if (service.equals(serviceID)) {
                    if (characterID.equals(charater)) {
                        new StringBuilder()
                                .append("charaterUUID read is success  : ")
                                .append(charater);
                        this.readValue(c);
                    }
                }
            }
        }
    }


    public void setNotification(String serviceID, String characterID,
                                boolean val) {
        // Returns early for a null device, but bleService is still dereferenced below, so the
        // service must already be bound.
        if (device == null) {
            return;
        }
        List<BluetoothGattService> gatts = bleService
                .getSupportedGattServices(device);
        for (BluetoothGattService s : gatts) {
            String service = Long.toHexString(
                    s.getUuid().getMostSignificantBits()).substring(0, 4);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                String charater = Long.toHexString(
                        c.getUuid().getMostSignificantBits()).substring(0, 4);
                if (service.equals(serviceID)) {

                    if (characterID.equals(charater)) {
                        this.setCharacteristicNotification(c, val);
                    }
                }
            }
        }
    }


    /**
     * Sends a string in pieces of at most 20 characters, each written with no response. A
     * 45-character string goes out as [0,20), [20,40) and [40,45), and an empty string writes
     * nothing. The limit counts characters, not encoded bytes.
     */
    public void writeValue(String serviceID, String characterID, String data) {
        for (BluetoothGattService s : bleService
                .getSupportedGattServices(device)) {
            String service = Long.toHexString(
                    s.getUuid().getMostSignificantBits()).substring(0, 4);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                String charater = Long.toHexString(
                        c.getUuid().getMostSignificantBits()).substring(0, 4);
                if (service.equals(serviceID)) {
                    if (characterID.equals(charater)) {

                        int length = data.length();
                        int sum = 0;
                        while (length > 0) {
                            String subStr = "";
                            int s1 = 0;
                            int s2 = 0;
                            if (length > 20) {
                                s1 = 20;
                                s2 = sum + s1;
                                subStr = data.substring(sum, s2);
                                sum += 20;
                                length -= 20;

                            } else if (length <= 20 && length > 0) {
                                s1 = length;
                                s2 = sum + s1;
                                subStr = data.substring(sum, s2);
                                length = 0;
                            } else {
                                return;
                            }
                            // All pieces reuse the same characteristic object and are passed on
                            // one after another without waiting for a write callback.
                            c.setValue(subStr);
                            // The write type stays set on the characteristic, so a later
                            // byte-array write to it also goes without response.
                            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            this.writeValue(c);

                        }
                    }
                }
            }
        }
    }


    /**
     * Writes the whole array in one operation, with no splitting and whatever write type the
     * characteristic already carries.
     */
    public void writeValue(String serviceID, String characterID, byte[] data) {
        List<BluetoothGattService> gatts = bleService.getSupportedGattServices(device);
        for (BluetoothGattService s : gatts) {
            String service = Long.toHexString(s.getUuid().getMostSignificantBits()).substring(0, 4);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                String charater = Long.toHexString(c.getUuid().getMostSignificantBits()).substring(0, 4);

                if (service.equals(serviceID)) {
                    if (characterID.equals(charater)) {
                        c.setValue(data);
                        this.writeValue(c);
                    }
                }
            }
        }

    }
}
