package com.lannorix.jillianmichaels.misc;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher starts it for the signed-in user of a {@link ServerSession}.
 */
public class MainScreen {

    public GW_MainActivity activity;
    private final ServerSession server;
    private final ActivityController<GW_MainActivity> controller;

    public MainScreen(ServerSession server) {
        this(server, new Intent(server.app, GW_MainActivity.class));
    }

    /** Started with the given intent (e.g. a notification's). */
    public MainScreen(ServerSession server, Intent intent) {
        this.server = server;
        // Location was granted when asked, so the weather card's permission request does not stay
        // open (its result would take the next fragment result in line).
        shadowOf(server.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(GW_MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Recreates the activity as the system does after a rotation. */
    public void recreate() {
        activity = controller.recreate().get();
        settle();
    }

    /** Runs the API calls the screens started until none is left. */
    public void settle() {
        server.runApi();
    }

    /** The fragment the tabs show. */
    public Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_content_container);
    }

    public void selectTab(int titleRes) {
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(titleRes).equals(tabs.getTabAt(i).getTag())) {
                ((View) tabs.getTabAt(i).view).performClick();
            }
        }
        settle();
    }

    public void click(View view) {
        assertNotNull(view);
        view.performClick();
        settle();
    }

    public void click(int id) {
        click(activity.findViewById(id));
    }

    public <T extends Fragment> T find(Class<T> type) {
        return find(activity, type);
    }

    /** The first added fragment of the type anywhere under the activity. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    public <T extends Fragment> T findOrNull(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /** Every added fragment of the type under the activity. */
    public <T extends Fragment> java.util.List<T> findAll(Class<T> type) {
        java.util.List<T> all = new java.util.ArrayList<>();
        collect(activity.getSupportFragmentManager(), type, all);
        return all;
    }

    private static <T extends Fragment> void collect(FragmentManager manager, Class<T> type, java.util.List<T> all) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded()) {
                if (type.isInstance(fragment)) {
                    all.add(type.cast(fragment));
                }
                collect(fragment.getChildFragmentManager(), type, all);
            }
        }
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
