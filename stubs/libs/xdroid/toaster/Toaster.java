/*
 * Stand-in for the xdroid library's xdroid.toaster.Toaster, written for this project: shows a
 * toast from any thread (it is shown on the main thread).
 */
package xdroid.toaster;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import xdroid.core.Global;

public final class Toaster {

    private Toaster() {
    }

    public static void toastLong(String message) {
        Runnable show = () -> Toast.makeText(Global.getContext(), message, Toast.LENGTH_LONG).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
