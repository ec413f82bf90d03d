package com.evsatec.galloway.activities;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.GW_RoutineItemAdapter;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.fragments.GW_MealWebViewFrag;
import com.evsatec.galloway.fragments.GW_MyPlanFrag;
import com.evsatec.galloway.fragments.GW_ResourcesFrag;
import com.evsatec.galloway.fragments.GW_RoutineDescriptionFragment;
import com.evsatec.galloway.fragments.GW_RoutineGridFragment;
import com.evsatec.galloway.fragments.GW_RoutineGroupHorizontalListFragment;
import com.evsatec.galloway.fragments.GW_RoutinePagerFrag;
import com.evsatec.galloway.fragments.QuickStartFrag;
import com.evsatec.galloway.fragments.ResourcesFeaturedEventsFrag;
import com.evsatec.galloway.fragments.myJourney.GW_MeFrag;
import com.evsatec.galloway.parsers.EventDetailParser;
import com.google.android.material.tabs.TabLayout;
import com.lannorix.jillianmichaels.customviews.SlideToGenerateView;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.SearchResultFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.CommunityForumFragment;
import com.lannorix.jillianmichaels.misc.MainScreen;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.recievers.SecondChanceWorkoutAlarmReceiver;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.ultralitefoot.CommunityWebViewActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ResumeApplicationActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService.WEB_SERVICE_TYPES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The main screen as the launcher starts it, against the stand-in server: routing, start-up sync,
 * the five tabs and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The session for the current test; the tests read its called set and pass it to every
     * MainScreen they build.
     */
    private ServerSession server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A new session per test, so the calls that server.called records and the app that app
        // refers to belong to this test alone.
        server = new ServerSession().start();
        app = server.app;
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the session is stopped in every case.
        server.stop();
    }

    @Test
    public void signedInStart_showsTheFiveTabsAndMyDayCards() {
        // Building the screen with no intent stands for a signed-in start from the launcher.
        MainScreen main = new MainScreen(server);
        GW_MainActivity activity = main.activity;

        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(5, tabs.getTabCount());
        // Each tab's tag holds its title string, so the selected tab is matched to the Plan title
        // by tag, not by position.
        assertEquals(activity.getString(R.string.plan_title), tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        Fragment plan = main.shown();
        assertTrue(plan instanceof GW_MyPlanFrag);
        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_MY_DAY));
        // The My Day cards are child fragments of the plan fragment, so an empty child list means
        // no card was added.
        assertFalse(plan.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void start_syncsCountryUserDataAndRoutineList() {
        // With the first name cleared first, "Jo" can only come from the user data that start-up
        // fetches.
        UserPreferences.setFirstName("");

        new MainScreen(server);

        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_GET_COUNTRY));
        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST));
        assertEquals("United States", UserPreferences.getCountryName());
        assertEquals("Jo", UserPreferences.getFirstName());
    }

    @Test
    public void start_withPendingProfileChanges_uploadsThemFirst() {
        // With a profile upload pending, start-up must upload the preferences, must not fetch user
        // data in the same start, and must clear the pending flag.
        UserPreferences.setUserPrefsNeedUpload(true);

        new MainScreen(server);

        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS));
        assertFalse(server.called.contains(WEB_SERVICE_TYPES.WS_GET_USER_DATA));
        assertFalse(UserPreferences.userPrefsNeedUpload());
    }

    @Test
    public void start_withoutStaticMedia_startsTheCheckAndRecordsAnEmptyResult() {
        // Without a recorded static download, start-up starts the missing-media check; the
        // broadcasts below stand in for the calculator's own.
        UserPreferences.clearStaticDownload();

        new MainScreen(server);
        // the calculator's broadcasts: job 7 started, then finished with nothing missing
        app.sendBroadcast(new Intent("started_calc").putExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, 7));
        // The finished broadcast carries the same job id as the started one, 7, and an empty
        // missing list, which must count as a completed static download.
        app.sendBroadcast(new Intent("finished_calc").putExtra(MissingMediaCalculatorService.EXTRA_CURRENT_JOB_ID, 7)
                .putIntegerArrayListExtra("missing_media_list", new ArrayList<>()));
        // Runs the queued main-thread work so the receivers handle both broadcasts before the
        // assertion.
        idle();

        assertTrue(UserPreferences.hasStaticDownload());
    }

    @Test
    public void resumeEntry_withoutRunningApp_startsLauncherWithItsExtras() {
        // The entry that the reminder notification uses; with no running main activity it must
        // forward to GW_MainActivity, keep the extra and finish itself.
        Intent intent = new Intent(app, ResumeApplicationActivity.class);
        intent.putExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, true);
        ResumeApplicationActivity resume = Robolectric.buildActivity(ResumeApplicationActivity.class, intent).setup().get();

        Intent next = shadowOf(resume).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, false));
        assertTrue(resume.isFinishing());
    }

    @Test
    public void secondChanceReminder_opensTodaysWorkoutPreview() throws Exception {
        // The alarm receiver is fired directly; idle lets it post its notification, which is then
        // read by id 1011.
        app.sendBroadcast(new Intent(app, SecondChanceWorkoutAlarmReceiver.class));
        idle();

        // the reminder's tap: its own intent, started as the system starts it
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1011);
        reminder.contentIntent.send();
        // The PendingIntent start is recorded on the application's shadow, not on an activity's,
        // so it is read from app.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GW_MainActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is built with the reminder's own intent, so it sees the same extras a
        // tap delivers.
        GW_MainActivity activity = new MainScreen(server, intent).activity;

        Intent next = shadowOf(activity).getNextStartedActivity();
        // the weather card asks for the location permission first
        while (next.getComponent() == null) {
            // Intents without a component are system screens, such as the permission request, and
            // are skipped until the app's own activity comes up.
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(GW_WorkoutPreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void workoutTab_listsRoutineGroupsAndOpensADescription() {
        MainScreen main = new MainScreen(server);

        // The workout tab shows a pager of four pages; page 1 is "Training".
        main.selectTab(R.string.nav_workout_title);

        GW_RoutinePagerFrag pager = (GW_RoutinePagerFrag) main.shown();
        ViewPager viewPager = pager.getViewPager();
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals("Training", viewPager.getAdapter().getPageTitle(1));
        // Without smooth scrolling the page switches at once; settle then lets the page fragment
        // attach.
        viewPager.setCurrentItem(1, false);
        main.settle();
        // "android:switcher:<container id>:<position>" is the tag that a FragmentPagerAdapter
        // gives its pages, so this finds the fragment at position 1.
        GW_RoutineGroupHorizontalListFragment list = (GW_RoutineGroupHorizontalListFragment)
                pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        RecyclerView rows = list.getView().findViewById(R.id.routine_grid_view);
        assertTrue(rows.getAdapter().getItemCount() > 0);

        RecyclerView firstRow = rows.getChildAt(0).findViewById(R.id.routine_group_list);
        // Tapping the first routine of the first row opens its description, which hides the tab
        // bar.
        firstRow.getChildAt(0).performClick();
        main.settle();

        assertTrue(main.shown() instanceof GW_RoutineDescriptionFragment);
        TabLayout tabs = main.activity.findViewById(R.id.main_tab_layout);
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void workoutTab_listsGroupsOfTheGridTileAndOtherTypes() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);
        GW_RoutinePagerFrag pager = (GW_RoutinePagerFrag) main.shown();
        pager.getViewPager().setCurrentItem(1, false);
        main.settle();
        GW_RoutineGroupHorizontalListFragment list = (GW_RoutineGroupHorizontalListFragment)
                pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
        RecyclerView rows = list.getView().findViewById(R.id.routine_grid_view);

        // the groups as a server sends them with the grid-tile and the other type
        List<RoutineGroupTypes> types = ReflectionHelpers.getField(list, "routineGroupTypes");
        // Even positions become OTHER and odd ones ROUTINE_GRID_TILE, e.g. with three groups:
        // OTHER, GRID_TILE, OTHER.
        for (int i = 0; i < types.size(); i++)
            types.get(i).setType((i % 2 == 0 ? GW_RoutineItemAdapter.LAYOUT_TYPE.OTHER : GW_RoutineItemAdapter.LAYOUT_TYPE.ROUTINE_GRID_TILE).ordinal());
        // Rebinds every row with the new view types before measuring.
        rows.getAdapter().notifyDataSetChanged();
        // tall enough for every row
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 8000);

        assertEquals(types.size(), rows.getChildCount());
        // Each row's inner list must show at least one routine, whichever layout type it got.
        for (int i = 0; i < rows.getChildCount(); i++)
            assertTrue(((RecyclerView) rows.getChildAt(i).findViewById(R.id.routine_group_list)).getChildCount() > 0);
    }

    @Test
    public void routineListsKeepTheirGroupsAfterRecreation() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);
        ((GW_RoutinePagerFrag) main.shown()).getViewPager().setCurrentItem(1, false);
        main.settle();
        RecyclerView rows = main.find(GW_RoutineGroupHorizontalListFragment.class).getView().findViewById(R.id.routine_grid_view);
        // The counts and the title are read before recreation, so the screen rebuilt by recreate
        // must match them.
        int groups = rows.getAdapter().getItemCount();
        // The row's view-all button opens the grid of that group's routines on top of the pager.
        main.click(rows.getChildAt(0).findViewById(R.id.view_all_btn));
        int inGrid = ((RecyclerView) main.find(GW_RoutineGridFragment.class).getView().findViewById(R.id.routine_grid_view)).getAdapter().getItemCount();
        String title = ((TextView) main.activity.findViewById(R.id.title_id)).getText().toString();

        main.recreate();

        assertEquals(inGrid, ((RecyclerView) main.find(GW_RoutineGridFragment.class).getView().findViewById(R.id.routine_grid_view)).getAdapter().getItemCount());
        assertEquals(title, ((TextView) main.activity.findViewById(R.id.title_id)).getText().toString());
        // Going back from the grid after recreation must show the horizontal list again, with as
        // many groups as before.
        main.activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(groups, ((RecyclerView) main.find(GW_RoutineGroupHorizontalListFragment.class).getView().findViewById(R.id.routine_grid_view)).getAdapter().getItemCount());
    }

    @Test
    public void qualifierDescriptionWithASavedEventOpensAgain() {
        EventDetailBean event = new EventDetailBean();
        event.setEventName("Boston");
        event.setRoutineGroupId(43);
        event.setRoutineId(2170);
        event.setEventDate(new GregorianCalendar(2031, 3, 20, 8, 0).getTime());
        event.setIdealDate(new GregorianCalendar(2031, 3, 19).getTime());
        // The saved event points at group 43 and routine 2170; the qualifier group below is looked
        // up by that same id.
        EventDetailParser.saveEventsToPrefs(new ArrayList<>(Collections.singletonList(event)));
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);

        RoutineGroup qualifier = null;
        // getRoutineGroupTypesList is private on the activity and is called by reflection; if no
        // group has id 43, qualifier stays null.
        List<RoutineGroupTypes> types = ReflectionHelpers.callInstanceMethod(main.activity, "getRoutineGroupTypesList");
        for (RoutineGroupTypes type : types)
            for (RoutineGroup group : type.getRoutineGroupList())
                if (group.getId() == 43)
                    qualifier = group;
        main.activity.showRoutineDescription(qualifier);
        main.settle();

        assertTrue(main.shown() instanceof GW_RoutineDescriptionFragment);
    }

    @Test
    public void quickStartPage_slideStartsTheFreeRun() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);

        GW_RoutinePagerFrag pager = (GW_RoutinePagerFrag) main.shown();
        // The quick start page sits at pager position 0, under the same switcher tag form as the
        // other pages.
        QuickStartFrag quickStart = (QuickStartFrag)
                pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
        SlideToGenerateView slider = quickStart.getView().findViewById(R.id.slider);
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the drag
        // goes from x 0 to one pixel past the slider's right edge, beyond the full slide.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, slider.getRight() + 1, 0, 0));

        Intent next = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(GW_WorkoutViewActivity.class.getName(), next.getComponent().getClassName());
        // The completed slide stores routine 2275 as the current routine and starts the workout
        // screen.
        assertEquals(2275, UserPreferences.getCurrentRoutine());
    }

    @Test
    public void mealsTab_loadsTheMealPlanWebApp() {
        MainScreen main = new MainScreen(server);

        main.selectTab(R.string.meal_title);

        GW_MealWebViewFrag meals = (GW_MealWebViewFrag) main.shown();
        RelativeLayout container = meals.getView().findViewById(R.id.web_view_container);
        // The web view is the container's last child, so it is taken by index, not by id.
        WebView webView = (WebView) container.getChildAt(container.getChildCount() - 1);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.contains(main.activity.getString(R.string.URL_ENDPOINT_MEAL_PLAN)));
        // The meal plan URL must end with the auth token as the client_token query parameter.
        assertTrue(url.endsWith("?client_token=" + UserPreferences.getAuthToken()));
    }

    @Test
    public void meTab_showsMyJourneyCards() {
        MainScreen main = new MainScreen(server);

        main.selectTab(R.string.me_title);

        Fragment me = main.shown();
        assertTrue(me instanceof GW_MeFrag);
        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_MY_JOURNEY));
        // My Journey cards are child fragments, added after the My Journey call.
        assertFalse(me.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void resourcesTab_opensHelpAndPrivacyPolicy() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.resources_title);
        assertTrue(main.shown() instanceof GW_ResourcesFrag);

        main.click(main.shown().getView().findViewById(R.id.help_btn));
        assertTrue(main.shown() instanceof HelpFragment);

        // Back returns to the resources screen before the second button is tried.
        main.activity.getSupportFragmentManager().popBackStackImmediate();
        main.click(main.shown().getView().findViewById(R.id.privacy_policy_btn));
        // Comparing classes, not instanceof, requires the plain WebViewFragment and rules out any
        // subclass.
        assertEquals(WebViewFragment.class, main.shown().getClass());
        assertEquals("file:///android_asset/privacy_policy.html",
                main.shown().getArguments().getString(WebViewFragment.EXTRA_URL_TO_LOAD));
    }

    @Test
    public void featuredEvents_loadTheResourcesIndexIntoAList() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.resources_title);

        main.click(main.shown().getView().findViewById(R.id.featured_events_btn));

        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_RESOURCES_INDEX));
        Fragment events = main.shown();
        assertTrue(events instanceof ResourcesFeaturedEventsFrag);
        RecyclerView list = events.getView().findViewById(R.id.recyclerview);
        assertTrue(list.getAdapter().getItemCount() > 0);

        // a row with children (Training Tips) opens them in a list of their own
        main.click(list.getChildAt(1).findViewById(R.id.cardview));
        RecyclerView tips = main.shown().getView().findViewById(R.id.recyclerview);
        assertEquals(2, tips.getAdapter().getItemCount());
    }

    @Test
    public void profileIcon_opensSettingsAndLogoutReturnsToOnboarding() {
        MainScreen main = new MainScreen(server);
        GW_MainActivity activity = main.activity;

        main.shown().onOptionsItemSelected(new RoboMenuItem(R.id.main_activity_menu));
        // The profile icon starts settings for a result; the request code 1021 must match the one
        // used when the result is fed back below.
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GW_ProfileSettingsActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1021, profile.requestCode);

        // A RESULT_OK with is_logged_out set must send the user to onboarding and finish the main
        // screen.
        shadowOf(activity).receiveResult(profile.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("is_logged_out", true));
        assertEquals(GW_OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void workoutSearch_opensFromTheWorkoutTabWithPopularTerms() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);

        // The search item is in the menu of the workout tab, so that tab is selected first;
        // opening search fetches the popular search terms.
        shadowOf(main.activity).clickMenuItem(R.id.action_workout_search);
        main.settle();

        assertTrue(main.shown() instanceof SearchResultFragment);
        assertTrue(server.called.contains(WEB_SERVICE_TYPES.WS_POPULAR_SEARCH_SUGGESTION));
        RecyclerView results = main.shown().getView().findViewById(R.id.workout_list);
        assertTrue(results.getAdapter().getItemCount() > 0);
    }

    @Test
    public void communityForum_showsTheForumPageToSignedInUsers() {
        MainScreen main = new MainScreen(server);

        main.activity.openCommunityForum();
        main.settle();

        Fragment forum = main.shown();
        assertTrue(forum instanceof CommunityForumFragment);
        FragmentManager children = forum.getChildFragmentManager();
        // The forum fragment adds its page as a child WebViewFragment tagged with the class's
        // simple name.
        Fragment page = children.findFragmentByTag(WebViewFragment.class.getSimpleName());
        assertTrue(page.getArguments().getString(WebViewFragment.EXTRA_URL_TO_LOAD).contains("/forum?"));
    }

    @Test
    public void communityForumMenu_opensTheBlogWithItsPageHeight() {
        MainScreen main = new MainScreen(server);
        main.activity.openCommunityForum();
        main.settle();

        main.shown().onOptionsItemSelected(new RoboMenuItem(R.id.open_blogs));
        Intent open = shadowOf(main.activity).getNextStartedActivity();
        // The blog opens in its own activity, built here from the intent the menu item started.
        CommunityWebViewActivity blog = Robolectric.buildActivity(CommunityWebViewActivity.class, open).setup().get();
        // idle lets the blog activity add its web view fragment before the fragment is looked up.
        idle();

        String url = blog.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName())
                .getArguments().getString(WebViewFragment.EXTRA_URL_TO_LOAD);
        // The URL is passed as the assertion's message, so a failure prints it; the page height
        // appended to it must not be 0.
        assertTrue(url, url.contains("/blog?app-view=true&android_height="));
        assertFalse(url, url.endsWith("android_height=0"));
    }
}
