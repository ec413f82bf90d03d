/*
 * One no-argument callback, stored by the BLE service through its setter.
 */
package com.zalriro.trampoline.ble.bleinterface;

public interface OnSendDataFailListener {

	public void onSendDataFail();
}
