package com.evsatec.galloway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import standin.server.StandInServer;

/**
 * Not a test (no *Test name, surefire skips it): AppLauncher runs it to "start" the app. It starts the stand-in server,
 * points the app at it, launches the manifest's launcher activity and follows the screens the app opens, as a first-time
 * user does, printing each screen's visible view tree and saving a PNG screenshot of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchScreen {
    @Before
    public void startServer() throws Exception {
        int port = StandInServer.start(Integer.getInteger("standin.port", 0));
        System.setProperty("galloway.server.url", "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(app, start(intent));
        // a first start opens onboarding: go on as a new user does, with the intro's Continue button
        View continueButton = activity.findViewById(R.id.continue_btn);
        if (continueButton != null && continueButton.isShown()) {
            System.out.println(">> tap \"" + ((TextView) continueButton).getText() + "\"");
            continueButton.performClick();
            settle();
            activity = follow(app, activity);
        }
        // the main screen opens on the tab its own code picks; go on to the Plan tab, as the user does
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        String plan = activity.getString(R.string.plan_title);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (plan.equals(tab.getTag()) && !tab.isSelected()) {
                System.out.println(">> tap the \"" + plan + "\" tab");
                tab.view.performClick();
                settle();
                activity = follow(app, activity);
                System.out.println("== " + activity.getClass().getName());
                dump(activity.getWindow().getDecorView(), "");
            }
        }
        View root = activity.getWindow().getDecorView();
        String png = System.getProperty("screenshot", "target/screenshot.png");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /** Starts each activity the app opens from the given one, as the system would, and returns the last one. */
    private static Activity follow(Application app, Activity activity) throws Exception {
        for (int hop = 0; hop < 4; hop++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) {
                // a system screen (e.g. the location permission request): nothing of the app's to start
                System.out.println("(system screen: " + next.getAction() + ")");
                continue;
            }
            activity = start(next);
        }
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        dump(root, "");
        return activity;
    }

    /** Runs the main looper and, as the system would, the services the app starts, until the app is quiet. */
    private static void settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(cls)) {
                // Robolectric delivers a ResultReceiver's result on the sender's thread, so the work runs on the main
                // thread here, where a device would deliver the result
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("(service " + intent.getComponent() + " did not run: " + e + ")");
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof TabLayout) {
            StringBuilder names = new StringBuilder();
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                names.append(i == 0 ? "" : " | ").append(tab.getTag() != null ? tab.getTag() : tab.getText()).append(tab.isSelected() ? " (selected)" : "");
            }
            text = " tabs: " + names;
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}
