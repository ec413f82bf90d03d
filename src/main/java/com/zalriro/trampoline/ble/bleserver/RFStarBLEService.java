/*
 * Bound service that owns a single GATT connection and turns its callbacks into app-wide
 * broadcasts. Clients get the instance from LocalBinder and start a connection with
 * initBluetoothDevice or connect. They then read, write and subscribe through methods that act on
 * the held gatt and return quietly when there is none. Asynchronous results come back only as
 * broadcasts using the action constants below, with values as extras. All clients share the one
 * gatt field, whatever device they pass.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.zalriro.trampoline.ble.bleinterface.OnSendDataFailListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public final class RFStarBLEService extends Service {

	public final static String ACTION_GATT_CONNECTED = "com.zalriro.service.ACTION_GATT_CONNECTED";

	public final static String ACTION_GATT_CONNECTING = "com.zalriro.service.ACTION_GATT_CONNECTING";

	public final static String ACTION_GATT_DISCONNECTED = "com.zalriro.service.ACTION_GATT_DISCONNECTED";

	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zalriro.service.ACTION_GATT_SERVICES_DISCOVERED";
	
	public final static String ACTION_NOTIFY_SUCCESS = "ACTION_NOTIFY_SUCCESS ";
	
	public final static String ACTION_WRITE_SUCCESS = "ACTION_WRITE_SUCCESS";

	public final static String ACTION_SEND_DATA = "com.zalriro.service.senddata";
	
	public final static String ACTION_CAN_WRITE = "com.zalriro.service.ACTION_CAN_WRITE";

	public final static String ACTION_DATA_AVAILABLE = "com.zalriro.service.ACTION_DATA_AVAILABLE";

	public final static String EXTRA_DATA = "com.zalriro.service.EXTRA_DATA";
	
	public final static String ACTION_GAT_RSSI = "com.zalriro.service.RSSI";
	
	public final static String RFSTAR_CHARACTERISTIC_ID = "com.zalriro.service.characteristic";

	private BluetoothGatt gatt;

	public static final String TAG = "bleservice";

	private BluetoothDevice device;

	private final IBinder kBinder = new LocalBinder();
	
	private OnSendDataFailListener mOnSendDataFailListener;

	/**
	 * Hands out this instance directly, which works only for in-process clients.
	 */
	public class LocalBinder extends Binder {
		public RFStarBLEService getService() {
			return RFStarBLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return kBinder;
	}
	
	private static final long DELAY_TIME = 2 * 1000L;
	
	private static final int RESEND_DATA = 0x9e;
	
	private int resendTimes = 1;

	private final BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {

		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// The service list stays empty until discovery finishes and
			// ACTION_GATT_SERVICES_DISCOVERED follows, so characteristic lookups must wait for it.
			// status is not checked here.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
				broadcastUpdate(ACTION_GATT_CONNECTED);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}

		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			// 0 is BluetoothGatt.GATT_SUCCESS, so failed reads broadcast nothing.
			if (status == 0) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Completion of a descriptor write, such as a notification subscription, is
				// reported as ACTION_CAN_WRITE.
				broadcastUpdate(ACTION_CAN_WRITE);
			}
		}
		
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The broadcast carries no RSSI value and is sent only when gatt.connect() returns
			// true.
			if (gatt.connect()) {
				broadcastUpdate(ACTION_GAT_RSSI);
			}
		}
	};

	private void broadcastUpdate(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	/**
	 * Extras are attached only for a non-empty value; otherwise receivers see null for both. The
	 * ID is the full lowercase UUID string, not the four-digit key the device lookups use.
	 */
	private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			sendMessage(data);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			intent.putExtra(RFSTAR_CHARACTERISTIC_ID, characteristic.getUuid().toString());
		}
		sendBroadcast(intent);
	}


	private void sendMessage(byte[] bb) {
		Message m = Message.obtain();
		m.obj = bb;

	}


	/**
	 * With gatt null, the next initBluetoothDevice opens a fresh connection.
	 */
	public void close() {
		if (gatt == null) {
			return;
		}
		gatt.close();
		gatt = null;
	}

	public boolean connect(BluetoothDevice device) {

		return initBluetoothDevice(device);
	}

	/**
	 * Acts on the held gatt, not on the argument. refresh is looked up by reflection and any
	 * exception is swallowed, so the disconnect still runs. The handle is kept for reconnecting.
	 */
	public void disconnect(BluetoothDevice device) {
		if (gatt == null) {
			return;
		}
		
		 try {

	            Method localMethod = gatt.getClass().getMethod("refresh");

	            if (localMethod != null) {
	                localMethod.invoke(gatt);
	            }
	        } catch (Exception e) {
	        }
		
		 gatt.disconnect();
	}

	/**
	 * Returns new empty lists, never null, when there is no device or gatt.
	 */
	public List<BluetoothGattService> getSupportedGattServices(
			BluetoothDevice device) {
		if (device == null) {
			return new ArrayList<>();
		}
		if (gatt == null) {
			return new ArrayList<>();
		}
		return gatt.getServices();
	}



	/**
	 * When a gatt is held, only gatt.connect() is called and its result returned, so the argument
	 * is ignored. Otherwise connectGatt starts an auto-connect and true is returned at once; real
	 * success arrives through onConnectionStateChange.
	 */
	public boolean initBluetoothDevice(BluetoothDevice device) {
		if (gatt != null) {
			if (gatt.connect()) {
				new StringBuilder().append(" 当前连接的设备同address mac : ")
						.append(gatt.getDevice().getAddress());
				return true;
			} else {
				return false;
			}
		}
		gatt = device.connectGatt(this, true, bleGattCallback);
		return true;
	}

	public void readValue(BluetoothDevice device,
			BluetoothGattCharacteristic c) {
		if (gatt == null) {
			return;
		}
		gatt.readCharacteristic(c);
	}

	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
				if(null == device){
					return ;
				}
		if (gatt == null) {
			return;
		}
		// 0x2902 is the standard Client Characteristic Configuration descriptor. getDescriptor
		// returns null when the characteristic lacks it, and setValue would then throw.
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID
						.fromString("00002902-0000-1000-8000-00805F9B34FB"));
		
		if(enabled){
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}else{
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
		// The local flag is set before the descriptor write that informs the peripheral.
		gatt.setCharacteristicNotification(characteristic, enabled);
		gatt.writeDescriptor(descriptor);
	}

	public void writeValue(BluetoothDevice device,
			BluetoothGattCharacteristic c) {
		this.device = device;
		if (device == null) {
			return;
		}

		if (gatt == null) {
			return;
		}
		
		gatt.writeCharacteristic(c);
	}
	
	public void setOnSendDataFailListener(OnSendDataFailListener l){
		this.mOnSendDataFailListener = l;
	}
}
