/*
 * Stand-in for the xdroid library's xdroid.core.Global, written for this project: gives the
 * application context and its resources anywhere, without the app having to hand them over. The
 * running application is asked from the framework (ActivityThread.currentApplication()).
 */
package xdroid.core;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

public final class Global {

    private static Method currentApplication;

    private Global() {
    }

    public static Context getContext() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            Context application = (Context) currentApplication.invoke(null);
            if (application == null) {
                throw new IllegalStateException("No application is running");
            }
            return application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reach the running application", e);
        }
    }

    public static Resources getResources() {
        return getContext().getResources();
    }
}
