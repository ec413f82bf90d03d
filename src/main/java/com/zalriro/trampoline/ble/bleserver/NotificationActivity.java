/*
 * Activity that finishes during onCreate, so launching it shows nothing and leaves immediately.
 */
package com.zalriro.trampoline.ble.bleserver;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isTaskRoot();
        finish();
    }
}
