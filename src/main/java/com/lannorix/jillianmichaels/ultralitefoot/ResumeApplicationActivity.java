package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by app notifications (e.g. "Workout Completed"). When the app is still running below it,
 * closing is enough: the app comes back as the user left it. Otherwise it starts the launcher
 * screen and hands on the extras and data it was opened with.
 */
public class ResumeApplicationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                Intent intent = getIntent();
                if (intent.getExtras() != null) {
                    launchIntent.putExtras(intent.getExtras());
                }
                launchIntent.setData(intent.getData());
                startActivity(launchIntent);
            }
        }
        finish();
    }
}
