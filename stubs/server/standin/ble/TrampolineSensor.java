/*
 * Stand-in for the BLE fitness sensor (rebounder/trampoline or stepper) that the app pairs with.
 * The sensor is a device that is not present here; this class plays it on Robolectric's Bluetooth
 * stand-ins (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt):
 *  - advertise(): hands a scan result (manufacturer data carrying the sensor's pid) to every LE
 *    scan running on the adapter;
 *  - accepts a GATT connection and offers one service 0x1000 with a notify characteristic 0x3000
 *    (with its 0x2902 configuration descriptor) and a write characteristic 0x2000;
 *  - reads the 20-byte 0xA8 command frames written to it (checksum = low byte of the sum of bytes
 *    0..18), keeps its own state (name, hand, clock, battery, version, session log) and answers
 *    with 20-byte 0xA8 frames on the notify characteristic; frames with a wrong length, header or
 *    checksum and unknown commands get no answer;
 *  - in real-time mode it reports jumps: a rebounder streams accelerometer samples (value high
 *    byte at 14, low byte at 3), a stepper sends one real-time step frame per step.
 * Answers are delivered on the main looper, as a radio would deliver them later.
 */
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class TrampolineSensor {

    public static final String PID_REBOUNDER = "f0";
    public static final String PID_STEPPER = "j0";

    public static final UUID SERVICE = uuid16(0x1000);
    public static final UUID NOTIFY = uuid16(0x3000);
    public static final UUID WRITE = uuid16(0x2000);
    public static final UUID CLIENT_CONFIG = uuid16(0x2902);

    /** Number of session slots; the slot with this index closes a session-log transfer. */
    public static final int SESSION_SLOTS = 50;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String pid;
    private final int rssi;
    private final Handler radio = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private BluetoothGattCharacteristic notifyCharacteristic;

    // device state
    private String name;
    private int hand;
    private long clockSeconds;
    private int battery = 87;
    private String version = "1.0.3";
    private boolean realTime;
    private int realTimeIndex;
    private int steps;
    private final List<int[]> sessions = new ArrayList<>(); // {count, startSeconds, endSeconds}
    private final List<byte[]> commands = new ArrayList<>();

    public TrampolineSensor(BluetoothAdapter adapter, String address, String name, String pid, int rssi) {
        this.adapter = adapter;
        this.device = adapter.getRemoteDevice(address);
        this.name = name;
        this.pid = pid;
        this.rssi = rssi;
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getHand() {
        return hand;
    }

    public long getClockSeconds() {
        return clockSeconds;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Every valid command frame the sensor has accepted, in order. */
    public List<byte[]> getCommands() {
        return commands;
    }

    /** Stores a finished session in the sensor's log (sent on the 0x23 command). */
    public void recordSession(int count, long startSeconds, long endSeconds) {
        sessions.add(new int[]{count, (int) startSeconds, (int) endSeconds});
    }

    /** Sends one advertisement to every LE scan running on the adapter. */
    public void advertise() {
        byte[] record = {
                0x02, 0x01, 0x06,                                      // flags
                0x07, (byte) 0xFF, (byte) pid.charAt(1), (byte) pid.charAt(0), 0x00, 0x00, 0x00, 0x00, // manufacturer data
                (byte) (name.length() + 1), 0x09};                     // complete local name follows
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] scanRecord = new byte[record.length + nameBytes.length];
        System.arraycopy(record, 0, scanRecord, 0, record.length);
        System.arraycopy(nameBytes, 0, scanRecord, record.length, nameBytes.length);
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord);
        }
    }

    /** One jump of the given height: the sample rises to the peak, drops, then goes negative on landing. */
    public void jump(int peak) {
        if (!realTime)
            return;
        if (PID_STEPPER.equals(pid)) {
            steps++;
            long now = clockSeconds;
            send(frame(0x24, realTimeIndex++, 0x00, hi(steps), lo(steps),
                    b3(now), b2(now), b1(now), b0(now), b3(now), b2(now), b1(now), b0(now), 0x00));
        } else {
            sendAcceleration(peak);
            sendAcceleration(peak / 2);
            sendAcceleration(-5);
        }
    }

    /** Sends a raw frame on the notify characteristic, exactly as given. */
    public void send(byte[] frame) {
        radio.post(() -> {
            if (client == null || notifyCharacteristic == null)
                return;
            notifyCharacteristic.setValue(frame);
            client.onCharacteristicChanged(gatt, notifyCharacteristic);
        });
    }

    /** The sensor drops the link (switched off or out of range). */
    public void powerOff() {
        realTime = false;
        if (gatt != null) {
            BluetoothGatt g = gatt;
            radio.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
        }
    }

    /** Builds a 20-byte frame: 0xA8, the given bytes, zeros, checksum at 19. */
    public static byte[] frame(int... content) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xA8;
        for (int i = 0; i < content.length; i++)
            f[i + 1] = (byte) content[i];
        f[19] = checksum(f);
        return f;
    }

    /** Low byte of the unsigned sum of bytes 0..18. */
    public static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < 19; i++)
            sum += f[i] & 0xFF;
        return (byte) sum;
    }

    // ---- radio side ----

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        client = shadowGatt.getGattCallback();

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(write);
        shadowGatt.addDiscoverableService(service);

        // The sensor sits between the phone's GATT and the app's callback to see what is written to it.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                client.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                client.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                client.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                client.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                client.onReadRemoteRssi(g, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                client.onCharacteristicWrite(g, c, status);
                if (WRITE.equals(c.getUuid()) && c.getValue() != null)
                    receive(c.getValue().clone());
            }
        });

        // accept the connection
        radio.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    private void receive(byte[] f) {
        if (f.length != 20 || f[0] != (byte) 0xA8 || f[19] != checksum(f))
            return;
        commands.add(f);
        int command = f[1] & 0xFF;
        switch (command) {
            case 0x22: // battery
                send(frame(0x22, battery));
                break;
            case 0x21: { // version: length, then the text from byte 3
                int[] c = new int[2 + version.length()];
                c[0] = 0x21;
                c[1] = version.length();
                for (int i = 0; i < version.length(); i++)
                    c[2 + i] = version.charAt(i);
                send(frame(c));
                break;
            }
            case 0x60: // set name
                if ((f[2] & 0xFF) == 0xA2) {
                    name = new String(f, 3, 16, StandardCharsets.US_ASCII).trim();
                    send(f.clone());
                }
                break;
            case 0x10: // hand
                hand = f[2];
                send(frame(0x60, 0x10));
                break;
            case 0x11: // clock
                clockSeconds = ((long) (f[2] & 0xFF) << 24) | ((f[3] & 0xFF) << 16) | ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
                send(frame(0x11));
                break;
            case 0x03: // clear the session log
                sessions.clear();
                send(frame(0x03));
                break;
            case 0x04: // factory settings (no arguments); detail requests carry arguments and have no answer
                if (f[2] == 0 && f[3] == 0 && f[4] == 0)
                    sessions.clear();
                break;
            case 0x23: // session log: an opening frame, then every slot; slot SESSION_SLOTS ends it
                send(frame(0x23));
                for (int slot = 1; slot <= SESSION_SLOTS; slot++) {
                    int[] s = slot <= sessions.size() ? sessions.get(slot - 1) : new int[3];
                    if (PID_STEPPER.equals(pid)) {
                        send(frame(0x23, slot, 0x00, hi(s[0]), lo(s[0]),
                                b3(s[1]), b2(s[1]), b1(s[1]), b0(s[1]), b3(s[2]), b2(s[2]), b1(s[2]), b0(s[2]), 0, 0, 0, 0));
                    } else {
                        int duration = s[2] - s[1];
                        send(frame(0x23, slot, 0x00, hi(s[0]), lo(s[0]), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                        send(frame(0x23, slot, 0x00, hi(duration), lo(duration),
                                b3(s[1]), b2(s[1]), b1(s[1]), b0(s[1]), b3(s[2]), b2(s[2]), b1(s[2]), b0(s[2]), 0, 0, 0, 0));
                    }
                }
                break;
            case 0x24: // real-time mode on
                realTime = true;
                if (PID_STEPPER.equals(pid))
                    send(frame(0x24));
                break;
            case 0xD0: // 3D mode
                send(frame(0x62));
                break;
            case 0xA5: // 0x01 switch off, 0x03 restart: both drop the link
                powerOff();
                break;
            default:
                break;
        }
    }

    private void sendAcceleration(int value) {
        byte[] f = new byte[20];
        f[0] = (byte) 0xA8;
        f[1] = 0x24;
        f[2] = (byte) realTimeIndex++;
        f[3] = (byte) value;
        f[14] = (byte) (value >> 8);
        f[19] = checksum(f);
        send(f);
    }

    private static UUID uuid16(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    private static int hi(int v) { return (v >> 8) & 0xFF; }
    private static int lo(int v) { return v & 0xFF; }
    private static int b3(long v) { return (int) ((v >> 24) & 0xFF); }
    private static int b2(long v) { return (int) ((v >> 16) & 0xFF); }
    private static int b1(long v) { return (int) ((v >> 8) & 0xFF); }
    private static int b0(long v) { return (int) (v & 0xFF); }
}
