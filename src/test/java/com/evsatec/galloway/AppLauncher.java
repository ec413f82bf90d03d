package com.evsatec.galloway;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Plain main: starts the stand-in server and drives Robolectric through JUnit to run the app (see LaunchScreen). */
public class AppLauncher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
