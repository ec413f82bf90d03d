package com.evsatec.galloway.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.evsatec.galloway.R;
import com.evsatec.galloway.fragments.GW_MealWebViewFrag;
import com.evsatec.galloway.fragments.GW_MyPlanFrag;
import com.evsatec.galloway.fragments.GW_ResourcesFrag;
import com.evsatec.galloway.fragments.GW_RoutineDescriptionFragment;
import com.evsatec.galloway.fragments.GW_RoutineGroupHorizontalListFragment;
import com.evsatec.galloway.fragments.GW_RoutinePagerFrag;
import com.evsatec.galloway.fragments.QuickStartFrag;
import com.evsatec.galloway.fragments.ResourcesFeaturedEventsFrag;
import com.evsatec.galloway.fragments.myJourney.GW_MeFrag;
import com.google.android.material.tabs.TabLayout;
import com.lannorix.jillianmichaels.customviews.SlideToGenerateView;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.SearchResultFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.CommunityForumFragment;
import com.lannorix.jillianmichaels.recievers.SecondChanceWorkoutAlarmReceiver;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.ultralitefoot.ResumeApplicationActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The main screen as the launcher starts it, against the stand-in server: routing, start-up sync,
 * the five tabs and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private final List<Integer> apiCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("galloway.server.url", "http://127.0.0.1:" + port + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        System.clearProperty("galloway.server.url");
    }

    /**
     * Signs up through the API service, as onboarding does, and keeps the account locally.
     */
    private void signUp() throws Exception {
        final Bundle[] result = new Bundle[1];
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra("WS_Type", UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP.ordinal());
        intent.putExtra("json_data", "{\"email\":\"runner@example.com\",\"password\":\"longenough\",\"firstname\":\"Ann\"}");
        intent.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultData;
            }
        });
        Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
        WebApiResponse response = result[0].getParcelable("web_api_response");
        UserPreferences.setAuthToken(new JSONObject(response.getJsonResponseString()).getString("client_token"));
    }

    /**
     * Runs the API calls the screens started, delivers their answers and lets the screens react,
     * until no call is left.
     */
    private void settle() {
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean ran = false;
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (UltralitefootAPIService.class.getName().equals(service.getComponent().getClassName())) {
                    apiCalls.add(service.getIntExtra("WS_Type", -1));
                    Robolectric.buildIntentService(UltralitefootAPIService.class, service).create().handleIntent();
                    ran = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!ran) {
                return;
            }
        }
    }

    private GW_MainActivity launch(Intent intent) {
        ActivityController<GW_MainActivity> controller = Robolectric.buildActivity(GW_MainActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private GW_MainActivity launch() {
        return launch(new Intent(app, GW_MainActivity.class));
    }

    private static Fragment shownFragment(GW_MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_content_container);
    }

    private void selectTab(GW_MainActivity activity, int titleRes) {
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(titleRes).equals(tabs.getTabAt(i).getTag())) {
                ((View) tabs.getTabAt(i).view).performClick();
            }
        }
        settle();
    }

    private boolean called(UltralitefootAPIService.WEB_SERVICE_TYPES type) {
        return apiCalls.contains(type.ordinal());
    }

    // A1, C5
    @Test
    public void signedInStart_showsTheFiveTabsAndMyDayCards() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(activity.getString(R.string.plan_title), tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        Fragment plan = shownFragment(activity);
        assertTrue(plan instanceof GW_MyPlanFrag);
        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_DAY));
        assertFalse(plan.getChildFragmentManager().getFragments().isEmpty());
    }

    // A3
    @Test
    public void start_syncsCountryUserDataAndRoutineList() throws Exception {
        signUp();
        UserPreferences.setFirstName("");

        launch();

        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_COUNTRY));
        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST));
        assertEquals("United States", UserPreferences.getCountryName());
        assertEquals("Ann", UserPreferences.getFirstName());
    }

    @Test
    public void start_withPendingProfileChanges_uploadsThemFirst() throws Exception {
        signUp();
        UserPreferences.setUserPrefsNeedUpload(true);

        launch();

        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS));
        assertFalse(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA));
        assertFalse(UserPreferences.userPrefsNeedUpload());
    }

    // A4
    @Test
    public void start_withoutStaticMedia_startsTheCheckAndRecordsAnEmptyResult() throws Exception {
        signUp();
        UserPreferences.clearStaticDownload();

        launch();
        // the calculator's broadcasts: job 7 started, then finished with nothing missing
        app.sendBroadcast(new Intent("started_calc").putExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, 7));
        app.sendBroadcast(new Intent("finished_calc").putExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, 7)
                .putIntegerArrayListExtra("missing_media_list", new ArrayList<>()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserPreferences.hasStaticDownload());
    }

    // A5
    @Test
    public void resumeEntry_withoutRunningApp_startsLauncherWithItsExtras() {
        Intent intent = new Intent(app, ResumeApplicationActivity.class);
        intent.putExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, true);
        ResumeApplicationActivity resume = Robolectric.buildActivity(ResumeApplicationActivity.class, intent).setup().get();

        Intent next = shadowOf(resume).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, false));
        assertTrue(resume.isFinishing());
    }

    // J2, A5
    @Test
    public void secondChanceReminder_opensTodaysWorkoutPreview() throws Exception {
        signUp();
        app.sendBroadcast(new Intent(app, SecondChanceWorkoutAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        // the reminder's tap: its own intent, started as the system starts it
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1011);
        reminder.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), intent.getComponent().getClassName());
        GW_MainActivity activity = launch(intent);

        Intent next = shadowOf(activity).getNextStartedActivity();
        // the weather card asks for the location permission first
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(GW_WorkoutPreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    // C1, C3
    @Test
    public void workoutTab_listsRoutineGroupsAndOpensADescription() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        selectTab(activity, R.string.nav_workout_title);

        GW_RoutinePagerFrag pager = (GW_RoutinePagerFrag) shownFragment(activity);
        ViewPager viewPager = pager.getViewPager();
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals("Training", viewPager.getAdapter().getPageTitle(1));
        viewPager.setCurrentItem(1, false);
        settle();
        GW_RoutineGroupHorizontalListFragment list = (GW_RoutineGroupHorizontalListFragment)
                pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        RecyclerView rows = list.getView().findViewById(R.id.routine_grid_view);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        RecyclerView firstRow = rows.getChildAt(0).findViewById(R.id.routine_group_list);
        firstRow.getChildAt(0).performClick();
        settle();

        assertTrue(shownFragment(activity) instanceof GW_RoutineDescriptionFragment);
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(View.GONE, tabs.getVisibility());
    }

    // C2
    @Test
    public void quickStartPage_slideStartsTheFreeRun() throws Exception {
        signUp();
        GW_MainActivity activity = launch();
        selectTab(activity, R.string.nav_workout_title);

        GW_RoutinePagerFrag pager = (GW_RoutinePagerFrag) shownFragment(activity);
        QuickStartFrag quickStart = (QuickStartFrag)
                pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        SlideToGenerateView slider = quickStart.getView().findViewById(R.id.slider);
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, slider.getRight() + 1, 0, 0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GW_WorkoutViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2275, UserPreferences.getCurrentRoutine());
    }

    // C4
    @Test
    public void mealsTab_loadsTheMealPlanWebApp() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        selectTab(activity, R.string.meal_title);

        GW_MealWebViewFrag meals = (GW_MealWebViewFrag) shownFragment(activity);
        RelativeLayout container = meals.getView().findViewById(R.id.web_view_container);
        WebView webView = (WebView) container.getChildAt(container.getChildCount() - 1);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.contains(activity.getString(R.string.URL_ENDPOINT_MEAL_PLAN)));
        assertTrue(url.endsWith("?client_token=" + UserPreferences.getAuthToken()));
    }

    // C6
    @Test
    public void meTab_showsMyJourneyCards() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        selectTab(activity, R.string.me_title);

        Fragment me = shownFragment(activity);
        assertTrue(me instanceof GW_MeFrag);
        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY));
        assertFalse(me.getChildFragmentManager().getFragments().isEmpty());
    }

    // C7
    @Test
    public void resourcesTab_opensHelpAndPrivacyPolicy() throws Exception {
        signUp();
        GW_MainActivity activity = launch();
        selectTab(activity, R.string.resources_title);
        assertTrue(shownFragment(activity) instanceof GW_ResourcesFrag);

        shownFragment(activity).getView().findViewById(R.id.help_btn).performClick();
        settle();
        assertTrue(shownFragment(activity) instanceof HelpFragment);

        activity.getSupportFragmentManager().popBackStackImmediate();
        shownFragment(activity).getView().findViewById(R.id.privacy_policy_btn).performClick();
        settle();
        assertEquals(WebViewFragment.class, shownFragment(activity).getClass());
        assertEquals("file:///android_asset/privacy_policy.html",
                shownFragment(activity).getArguments().getString(WebViewFragment.EXTRA_URL_TO_LOAD));
    }

    // C8
    @Test
    public void featuredEvents_loadTheResourcesIndexIntoAList() throws Exception {
        signUp();
        GW_MainActivity activity = launch();
        selectTab(activity, R.string.resources_title);

        shownFragment(activity).getView().findViewById(R.id.featured_events_btn).performClick();
        settle();

        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_RESOURCES_INDEX));
        Fragment events = shownFragment(activity);
        assertTrue(events instanceof ResourcesFeaturedEventsFrag);
        RecyclerView list = events.getView().findViewById(R.id.recyclerview);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    // C9
    @Test
    public void profileIcon_opensSettingsAndLogoutReturnsToOnboarding() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        shownFragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.main_activity_menu));
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GW_ProfileSettingsActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1021, profile.requestCode);

        shadowOf(activity).receiveResult(profile.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("is_logged_out", true));
        assertEquals(GW_OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // O1
    @Test
    public void workoutSearch_opensFromTheWorkoutTabWithPopularTerms() throws Exception {
        signUp();
        GW_MainActivity activity = launch();
        selectTab(activity, R.string.nav_workout_title);

        shadowOf(activity).clickMenuItem(R.id.action_workout_search);
        settle();

        assertTrue(shownFragment(activity) instanceof SearchResultFragment);
        assertTrue(called(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_POPULAR_SEARCH_SUGGESTION));
        RecyclerView results = shownFragment(activity).getView().findViewById(R.id.workout_list);
        assertTrue(results.getAdapter().getItemCount() > 0);
    }

    // O2
    @Test
    public void communityForum_showsTheForumPageToSignedInUsers() throws Exception {
        signUp();
        GW_MainActivity activity = launch();

        activity.openCommunityForum();
        settle();

        Fragment forum = shownFragment(activity);
        assertTrue(forum instanceof CommunityForumFragment);
        FragmentManager children = forum.getChildFragmentManager();
        Fragment page = children.findFragmentByTag(WebViewFragment.class.getSimpleName());
        assertTrue(page.getArguments().getString(WebViewFragment.EXTRA_URL_TO_LOAD).contains("/forum?"));
    }
}
