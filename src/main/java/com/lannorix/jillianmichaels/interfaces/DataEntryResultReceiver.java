/*
 * Callback contract through which a data-entry result is handed back as an Android Bundle.
 */
package com.lannorix.jillianmichaels.interfaces;

import android.os.Bundle;

public interface DataEntryResultReceiver {
    void onDataEntryResultReceived(Bundle b);
}
