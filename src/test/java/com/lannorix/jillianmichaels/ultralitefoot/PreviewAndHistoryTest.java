/*
 * Robolectric tests drive workout preview, workout start, completion, history, average pace,
 * sharing, preloading, exercise swap and the store-rating prompt, using the bundled workout
 * database and a fresh ServerSession per test. Data reaches the server either through
 * uploadedToServer, which posts a Base64 JSON body to the upload web service, or through
 * finishedLocally, which writes the records through the model classes. After each tap the test has
 * to pump the app's asynchronous work before asserting: session.runApi runs pending web calls,
 * runDbQueries lets AsyncTask database queries deliver, and views stay empty until both have run
 * in the order the screen needs. Intents for started activities are collected into the shared
 * started list by startedActivity, so one test can look for several of them.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.activities.GW_UpsellActivity;
import com.evsatec.galloway.fragments.myJourney.AvgPaceHistoryCardFrag;
import com.evsatec.galloway.fragments.myJourney.AvgPaceHistoryDetailFrag;
import com.evsatec.galloway.activities.GW_WorkoutHistoryActivity;
import com.evsatec.galloway.activities.GW_WorkoutPreviewActivity;
import com.evsatec.galloway.activities.GW_WorkoutViewActivity;
import com.evsatec.galloway.fragments.WorkoutHistoryListContainerFrag;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.WorkoutUploadService;
import com.evsatec.galloway.fragments.GW_WorkoutHistoryItemDetailFrag;
import com.evsatec.galloway.fragments.CommentCardViewFrag;
import com.evsatec.galloway.fragments.RatioFrag;
import com.evsatec.galloway.fragments.WorkoutRatingFrag;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.misc.MainScreen;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

/**
 * Program preview, starting a workout, completion and history against the stand-in server and
 * the bundled workout database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PreviewAndHistoryTest {

    /** 5K Program: 3 weeks, templates 20011-20019. */
    private static final int FIVE_K = 2001;
    /** Half Marathon Program, paid only. */
    private static final int HALF_MARATHON = 2501;
    /** Quick Start, a free run. */
    private static final int QUICK_START = 2275;
    /** Audio Run, audio-only template 23011. */
    private static final int AUDIO_RUN = 2301;

    /**
     * The Robolectric application; the tests cast it to UltraliteFootApplication to read the
     * current workout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSession session;
    /**
     * Shared by startedActivity and lastStarted; once an intent is drained from the shadow queue
     * it lives here until cleared, so later lookups still find it.
     */
    private final java.util.List<Intent> started = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server state, and tearDown stops it, so no uploads or accounts
        // carry over between tests.
        session = new ServerSession().start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void previewMarksTheWorkoutsCompletedOnTheServer() throws Exception {
        // Seeds day 1 of the 5K program (template 20011) as finished, so the preview's first day
        // should show a tick while day 2 does not.
        int serverId = uploadedToServer(FIVE_K, 20011, 1);

        GW_WorkoutPreviewActivity preview = openPreview(FIVE_K);

        RecyclerView weeks = preview.findViewById(R.id.workout_preview_list_fragment);
        assertEquals(3, weeks.getAdapter().getItemCount());
        // Each week row holds a nested list of days; the tall screen set in @Config lets the rows
        // be laid out, so getChildAt can reach them by index.
        RecyclerView firstWeek = weeks.getChildAt(0).findViewById(R.id.rv_sub_item);
        View day1 = firstWeek.getChildAt(0);
        assertEquals(View.VISIBLE, day1.findViewById(R.id.tick).getVisibility());
        assertEquals(View.GONE, firstWeek.getChildAt(1).findViewById(R.id.tick).getVisibility());

        // a completed day opens its result from the server
        day1.performClick();
        // The completed day's tap issues a web call, and the detail fragment is added, under the
        // simple class name as its tag, only after that response is delivered.
        session.runApi();
        Fragment detail = preview.getSupportFragmentManager()
                .findFragmentByTag(GW_WorkoutHistoryItemDetailFrag.class.getSimpleName());
        assertNotNull(detail);
    }

    @Test
    public void startChecksTheMediaAndOpensTheWorkoutView() {
        GW_WorkoutPreviewActivity preview = openPreview(FIVE_K);
        tapDay(preview, 0);
        preview.findViewById(R.id.start_workout_button).performClick();

        // the system runs the queued media calculation; all of this template's media is bundled
        session.runMissingMediaCalculation(20011);
        // Polls for up to 5000 ms because the workout view is started only after the media check
        // finishes asynchronously.
        ServerSession.runUntil(() -> startedActivity(GW_WorkoutViewActivity.class) != null, 5000);

        Intent workout = startedActivity(GW_WorkoutViewActivity.class);
        assertEquals(20011, workout.getIntExtra("extra_data_template_id", -1));
        assertTrue(workout.hasExtra("extra_data_exercise_list"));
        // The default is true, so this passes only when the extra is present and false, and fails
        // when the extra is missing.
        assertFalse(workout.getBooleanExtra("extra_key_needs_ble_connection", true));
        // Starting the workout also sets the application's current workout to the tapped template.
        assertEquals(20011, ((UltraliteFootApplication) app).getCurrentWorkout().id);
    }

    @Test
    public void paidOnlyProgramWithoutSubscriptionOpensTheUpsell() {
        GW_WorkoutPreviewActivity preview = openPreview(HALF_MARATHON);
        // opening a paid-only program already asks for the purchase
        assertNotNull(startedActivity(GW_UpsellActivity.class));
        // Cleared so that the check below sees only the upsell started by the Start tap, not the
        // one started when the program was opened.
        started.clear();

        tapDay(preview, 0);
        preview.findViewById(R.id.start_workout_button).performClick();
        // The decision between upsell and workout view depends on database queries, which have to
        // finish before the assertions.
        runDbQueries();

        assertNotNull(startedActivity(GW_UpsellActivity.class));
        assertNull(startedActivity(GW_WorkoutViewActivity.class));
    }

    @Test
    public void secondWorkoutWithin24HoursOpensTheUpsell() {
        // One workout finished locally on day 1; starting day 2 (index 1) right after is what hits
        // the 24-hour limit.
        finishedLocally(20011);
        GW_WorkoutPreviewActivity preview = openPreview(FIVE_K);
        tapDay(preview, 1);
        preview.findViewById(R.id.start_workout_button).performClick();
        runDbQueries();

        assertNotNull(startedActivity(GW_UpsellActivity.class));
    }

    @Test
    public void finishedQuickStartIsUploadedMarkedAndListed() throws Exception {
        // a Quick Start run shortened to about a second
        Fragment done = ServerSession.completion(session.startWorkout(QUICK_START, 0.02).get());
        // Lets the completion screen load its views and queries before the finish button is
        // pressed.
        ShadowLooper.idleMainLooper();
        // the run's record as the screen's own queries load it (the DAO caches it from here on)
        CompletedWorkout run = CompletedWorkout.getCompletedWorkoutForTemplateId(QUICK_START);
        done.getView().findViewById(R.id.finished_button).performClick();
        // The finish starts the upload service, which Robolectric does not run by itself; the loop
        // below runs every WorkoutUploadService intent that runApi returned.
        ShadowLooper.idleMainLooper();
        // the system runs the upload service the finish started
        for (Intent service : session.runApi())
            if (service.getComponent().getClassName().equals(WorkoutUploadService.class.getName()))
                Robolectric.buildIntentService(WorkoutUploadService.class, service).create().handleIntent();

        // queryRaw returns columns as strings, so the uploaded flag is compared with "1" for the
        // row of the record loaded before finishing.
        assertEquals("1", ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).queryRaw(
                "SELECT uploaded FROM completedworkout WHERE id = ?", String.valueOf(run.id)).getFirstResult()[0]);
        // The server's history must now list the Quick Start run as the first free-run item.
        JSONObject history = new JSONObject(session.call(
                UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_WORKOUT_HISTORY, null).getJsonResponseString());
        assertEquals("Quick Start", history.getJSONObject("data").getJSONArray("free_run_items").getJSONObject(0)
                .getString("routine_name"));
    }

    @Test
    public void historyListsFreeRunsAndDeletesOne() throws Exception {
        // Quick Start's id 2275 is passed as both routine and template id, so the run is listed
        // with the free runs.
        uploadedToServer(QUICK_START, QUICK_START, 1);
        // setup() runs the lifecycle up to resume; then runApi delivers the history fetch and
        // runDbQueries lets the lists build.
        GW_WorkoutHistoryActivity history = Robolectric.buildActivity(GW_WorkoutHistoryActivity.class).setup().get();
        session.runApi();
        runDbQueries();

        ViewPager2 pager = history.findViewById(R.id.pro_and_run_viewPager);
        // Page 1 holds the free runs; false switches without smooth scrolling, so the page changes
        // at once.
        pager.setCurrentItem(1, false);
        runDbQueries();
        Fragment detail = null;
        // the free-run page lists the run; tapping it opens its details from the server
        for (Fragment page : history.getSupportFragmentManager()
                .findFragmentByTag(WorkoutHistoryListContainerFrag.class.getSimpleName()).getChildFragmentManager().getFragments()) {
            // Only the page that is showing is resumed, because ViewPager2 holds off-screen pages
            // below resumed; so only the free-run list is tapped.
            if (page.getView() != null && page.isResumed()) {
                RecyclerView list = page.getView().findViewById(R.id.recyclerview);
                list.getChildAt(0).performClick();
            }
        }
        session.runApi();
        runDbQueries();
        // The detail replaces the list in the activity's own container, not inside the pager.
        detail = history.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail instanceof GW_WorkoutHistoryItemDetailFrag);

        detail.getView().findViewById(R.id.delete_btn).performClick();
        // The positive button confirms the delete; the runApi below sends the delete and the list
        // fetch that follows it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.runApi();
        runDbQueries();

        JSONObject left = new JSONObject(session.call(
                UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_WORKOUT_HISTORY, null).getJsonResponseString());
        assertEquals(0, left.getJSONObject("data").getJSONArray("free_run_items").length());
        // the detail closes and the list is fetched again (now empty)
        assertFalse(history.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GW_WorkoutHistoryItemDetailFrag);
    }

    @Test
    public void workoutResultInTheHistoryStaysAfterRecreation() throws Exception {
        // The server's id for the seeded run, taken from the "ids" array of the upload response.
        int id = uploadedToServer(QUICK_START, QUICK_START, 1);
        ActivityController<GW_WorkoutHistoryActivity> controller = Robolectric.buildActivity(GW_WorkoutHistoryActivity.class).setup();
        session.runApi();
        // the result opens as a tap on the run in the list opens it
        controller.get().hitCompletedWorkoutInfoAPI(id);
        session.runApi();
        // Card count before recreation, compared after it to show that every card is restored.
        int cards = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().size();

        // Destroys and rebuilds the activity; the fragment manager restores the detail fragment,
        // and runApi then refills its cards from the server.
        controller.recreate();
        session.runApi();

        Fragment detail = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail instanceof GW_WorkoutHistoryItemDetailFrag);
        assertEquals(cards, detail.getChildFragmentManager().getFragments().size());
        // The ratio must be the cardio_ratio string that uploadedToServer stored, "00:30/00:30".
        assertEquals("00:30/00:30", ((TextView) detail.getChildFragmentManager().findFragmentByTag(RatioFrag.class.getSimpleName())
                .requireView().findViewById(R.id.cardio_ratio)).getText().toString());
    }

    @Test
    public void audioWorkoutOpensTheWorkoutViewWithoutPreview() {
        // The preview is needed only as an activity that can open the audio workout.
        GW_WorkoutPreviewActivity host = openPreview(FIVE_K);

        // The audio program 2301 resolves to its one template, 23011, which the workout view
        // receives.
        host.openAudioWorkoutView(AUDIO_RUN);
        ServerSession.runUntil(() -> startedActivity(GW_WorkoutViewActivity.class) != null, 5000);

        assertEquals(23011, startedActivity(GW_WorkoutViewActivity.class).getIntExtra("extra_data_template_id", -1));
        assertEquals(23011, ((UltraliteFootApplication) app).getCurrentWorkout().id);
    }

    @Test
    public void shareScreenBuildsTheShareIntentForTheProcessedPhoto() throws Exception {
        // Completed workout id 1 and a program name are the extras the share screen reads.
        Intent intent = new Intent(app, PostWorkoutSocialShareActivity.class)
                .putExtra("extra_program_name", "5K Program").putExtra("extra_completed_workout_id", 1);
        PostWorkoutSocialShareActivity share = Robolectric.buildActivity(PostWorkoutSocialShareActivity.class, intent).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "some.share.target";
        target.activityInfo.name = "ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);

        // the selfie fragment hands over its processed photo (the camera is the device's)
        File photo = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "selfie.jpg");
        // An empty file is enough; the share screen takes it as the processed photo's file.
        photo.createNewFile();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The same 10x10 bitmap is passed for both bitmap arguments.
        share.onPhotoProcessedListener.onPhotoProcessed(bitmap, bitmap, photo);
        share.findViewById(R.id.other_share).performClick();

        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("content", ((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void preloadedWorkoutIsDownloadedAndListed() {
        GW_WorkoutPreviewActivity host = openPreview(FIVE_K);
        // A singleton per application, so its state outlives the preview screen.
        PreDownloadManager preloads = PreDownloadManager.getInstance(app);
        // A single media id, 1001, for template 20011 on day 1.
        ArrayList<Integer> media = new ArrayList<>(Collections.singletonList(1001));
        PreDownloadManager.PreloadInfo preload = preloads.createPreloadInfoObj(media,
                DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, 20011), 1);

        // Submitting sets the status to DOWNLOADING at once and starts the download service.
        preloads.submitWorkoutToPreload(preload);
        assertEquals(PreDownloadManager.DOWNLOAD_STATUS.DOWNLOADING, preload.getDownloadStatus());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(LoloDownloadManagerService.class.getName(), download.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built and given the intent
        // by hand (flags 0, startId 1).
        Robolectric.buildService(LoloDownloadManagerService.class, download).create().startCommand(0, 1);
        // The download completes asynchronously; this waits up to 5 s for SUCCESS.
        ServerSession.runUntil(() -> preload.getDownloadStatus() == PreDownloadManager.DOWNLOAD_STATUS.SUCCESS, 5000);

        host.showPreloadWorkoutListFragment();
        runDbQueries();
        RecyclerView list = host.findViewById(R.id.preloaded_workouts_recyclerview);
        // the storage-usage card, then the preloaded workout
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the storage card, so the preloaded workout is row 1, titled with its program's
        // name.
        TextView title = list.getChildAt(1).findViewById(R.id.preloaded_workout_title);
        assertEquals("5K Program", title.getText().toString());
    }

    @Test
    public void averagePaceCardOpensItsHistoryAndASwipeDeletesARun() throws Exception {
        uploadedToServer(QUICK_START, QUICK_START, 1); // 5 km in 30 minutes
        // Metric units make the pace show per km: 30 minutes over 5 km is 6.0 minutes, shown as
        // "6:00 min/km".
        UserPreferences.setUnitInMetrics(true);
        MainScreen main = new MainScreen(session);
        main.selectTab(R.string.me_title);
        runDbQueries();

        Fragment me = main.shown();
        AvgPaceHistoryCardFrag card = null;
        for (Fragment child : me.getChildFragmentManager().getFragments())
            if (child instanceof AvgPaceHistoryCardFrag)
                card = (AvgPaceHistoryCardFrag) child;
        // The card's container is what opens the detail.
        card.getView().findViewById(R.id.container).performClick();
        runDbQueries();
        Fragment detail = main.shown();
        assertTrue(detail instanceof AvgPaceHistoryDetailFrag);

        // a left swipe on the row, as the list's ItemTouchHelper reports it, then OK
        RecyclerView rows = detail.getView().findViewById(R.id.recyclerview);
        assertEquals("6:00 min/km", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration; the test
        // takes it to be the last one.
        ItemTouchHelper swipe = (ItemTouchHelper) rows.getItemDecorationAt(rows.getItemDecorationCount() - 1);
        // Robolectric cannot drive a real drag, so the private callback is read by reflection and
        // onSwiped is called as the helper would call it.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(swipe, "mCallback");
        callback.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The confirmation is an androidx AlertDialog, which
        // ShadowAlertDialog.getLatestAlertDialog (framework dialogs only) would not return;
        // ShadowDialog.getLatestDialog does.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sends the delete request that the confirmation started.
        session.runApi();

        JSONObject left = new JSONObject(session.call(
                UltralitefootAPIService.WEB_SERVICE_TYPES.WS_FETCH_WORKOUT_HISTORY, null).getJsonResponseString());
        assertEquals(0, left.getJSONObject("data").getJSONArray("free_run_items").length());
    }

    @Test
    public void averagePaceHistoryStaysAfterRecreation() throws Exception {
        uploadedToServer(QUICK_START, QUICK_START, 1);
        MainScreen main = new MainScreen(session);
        main.selectTab(R.string.me_title);
        runDbQueries();
        // Opens the average-pace detail through MainScreen's click.
        main.click(main.find(AvgPaceHistoryCardFrag.class).getView().findViewById(R.id.container));
        runDbQueries();

        // After recreation the detail and its single row must come back.
        main.recreate();
        runDbQueries();

        RecyclerView rows = main.shown().getView().findViewById(R.id.recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    // The average pace shows decimal minutes as minutes and seconds: 4.6 minutes is 4:36.
    @Test
    public void averagePaceOfDecimalMinutesShowsItsSeconds() {
        assertEquals("4:36", UtilityMethods.getSimpleTimeFormatForDecimalTime(4.6));
    }

    @Test
    public void averagePaceSwipeOnTheNewestRowDeletesThatRun() throws Exception {
        // The first upload's id is kept; the second upload (routine and template 2271) is the
        // newer run, so it is row 0 and the one swiped away.
        int older = uploadedToServer(QUICK_START, QUICK_START, 1);
        uploadedToServer(2271, 2271, 1);
        MainScreen main = new MainScreen(session);
        main.selectTab(R.string.me_title);
        runDbQueries();
        for (Fragment child : main.shown().getChildFragmentManager().getFragments())
            if (child instanceof AvgPaceHistoryCardFrag)
                child.getView().findViewById(R.id.container).performClick();
        runDbQueries();

        // the list shows the newest run first
        RecyclerView rows = main.shown().getView().findViewById(R.id.recyclerview);
        ItemTouchHelper swipe = (ItemTouchHelper) rows.getItemDecorationAt(rows.getItemDecorationCount() - 1);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(swipe, "mCallback");
        callback.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.runApi();

        // My Journey's avg_pace_history must then hold only the older run.
        JSONArray paces = new JSONObject(session.call(
                UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null).getJsonResponseString())
                .getJSONArray("avg_pace_history");
        assertEquals(1, paces.length());
        assertEquals(older, paces.getJSONObject(0).getInt("completed_workout_id"));
    }

    @Test
    public void swapPicksTheOtherExerciseOfThePool() {
        // Only the activity is used; swap and exercise lists run on it.
        GW_MainActivity main = new MainScreen(session).activity;
        // The first activity of template 20012 starts with exercise 100841, which the swap should
        // change to 100842.
        WorkoutActivity run = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, 20012).workoutActivities().get(0);
        assertEquals(100841, run.chosenExercise().id);

        main.openSwapExercise(run);
        runDbQueries();
        ListView list = main.findViewById(android.R.id.list);
        int walk = -1;
        // Each row's view is built through the adapter so its title can be read; rows without an
        // exercise_title are skipped, and walk stays -1 if no row says "Walk".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.exercise_title);
            if (title != null && "Walk".contentEquals(title.getText()))
                walk = i;
        }
        // The position and the id passed are the same index.
        list.performItemClick(list.getChildAt(walk), walk, walk);
        // Runs the main looper one second ahead, so delayed work after the click can finish.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(100842, run.chosenExercise().id);
    }

    @Test
    public void reviewPromptOnceEnoughWorkoutsAreDoneOpensTheStore() {
        // One finished workout: a threshold of 2 shows no prompt, a threshold of 1 does.
        finishedLocally(20011);
        // Template 20012 at speed factor 30; only the activity is needed to call
        // checkReviewStatus.
        WorkoutViewActivity view = session.startWorkout(20012, 30).get();
        ShadowLooper.idleMainLooper();

        // fewer finished workouts than the prompt waits for: no prompt
        UserPreferences.setShowReviewOnNumberWorkouts(2);
        view.checkReviewStatus();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UserPreferences.setShowReviewOnNumberWorkouts(1);
        view.checkReviewStatus();
        // The positive button opens the store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with id= and the app's own package name.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        // Accepting the prompt stores the current version name as the last one rated.
        assertEquals(BuildConfig.VERSION_NAME, UserPreferences.getLastReviewedVersion());
    }

    @Test
    public void finishSavesRatingCommentRatioAndTheMagicMileThenOpensThePlanTab() throws Exception {
        // the Magic Mile run shortened to about 1.6 m (its magnitude is in quarter miles)
        UserPreferences.setUserCardioRatioKey(1);
        GW_WorkoutViewActivity view = session.startWorkout(2271, 0.004).get();
        Fragment done = ServerSession.completion(view);
        ShadowLooper.idleMainLooper();

        // The good-mood button is saved as rating 4, as the row assertion below checks.
        done.getChildFragmentManager().findFragmentByTag(WorkoutRatingFrag.class.getSimpleName())
                .getView().findViewById(R.id.good_mood).performClick();
        ((TextView) done.getChildFragmentManager().findFragmentByTag(CommentCardViewFrag.class.getSimpleName())
                .getView().findViewById(R.id.comment_desc_edit_text)).setText("Felt strong");
        // The shown ratio is read before finishing and must match the saved cardioRatioString
        // exactly.
        String ratio = ((TextView) done.getChildFragmentManager().findFragmentByTag(RatioFrag.class.getSimpleName())
                .getView().findViewById(R.id.cardio_ratio)).getText().toString();
        done.getView().findViewById(R.id.finished_button).performClick();
        ShadowLooper.idleMainLooper();

        CompletedWorkout saved = CompletedWorkout.getCompletedWorkoutForTemplateId(2271);
        String[] row = ActiveRecordParentObject.getStaticDao(CompletedWorkout.class).queryRaw(
                "SELECT workoutRating, userComments, cardioRatioString FROM completedworkout WHERE id = ?",
                String.valueOf(saved.id)).getFirstResult();
        // The raw query returns strings, so the rating is compared with "4".
        assertArrayEquals(new String[]{"4", "Felt strong", ratio}, row);
        assertTrue(saved.hasMagicMile());
        // Finishing a Magic Mile stores its time, cut to an int, as the current Magic Mile.
        assertEquals((int) saved.getMagicMileTime(), GallowayPreferences.getCurrentMagicMile());
        Intent main = startedActivity(GW_MainActivity.class);
        // The main screen is started with the plan tab to open, and the workout view finishes.
        assertEquals(R.string.plan_title, main.getIntExtra(MainActivity.KEY_TAB_TO_OPEN, 0));
        assertTrue(view.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private Intent lastStarted() {
        // Called only to drain the shadow queue into started; no intent's component is Object, so
        // its result is ignored.
        startedActivity(Object.class);
        // Returns the most recently started intent, or null if none has been started.
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }


    /** Taps the n-th day of the first week and waits for its template page. */
    private void tapDay(GW_WorkoutPreviewActivity preview, int n) {
        RecyclerView weeks = preview.findViewById(R.id.workout_preview_list_fragment);
        // Relies on the tall @Config screen, so the first week and the requested day are laid-out
        // children.
        RecyclerView firstWeek = weeks.getChildAt(0).findViewById(R.id.rv_sub_item);
        firstWeek.getChildAt(n).performClick();
        // The day's template page loads by database query, so the query has to finish before Start
        // is tapped.
        runDbQueries();
    }

    /** The activities the app started so far (kept, so that several can be looked for). */
    private Intent startedActivity(Class<?> activityClass) {
        Intent next;
        // getNextStartedActivity removes each intent from the shadow queue, which is why they are
        // kept in started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            started.add(next);
        // The first match in start order wins; intents without a component, such as implicit ones,
        // are skipped.
        for (Intent intent : started)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName()))
                return intent;
        return null;
    }

    /**
     * A workout of the template finished on this device: the record the template creates when
     * it starts, one activity done, then finished (as WorkoutTemplate.start/stop do it).
     */
    private CompletedWorkout finishedLocally(int templateId) {
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        WorkoutActivity activity = template.workoutActivities().get(0);
        // The record is attached to the template reached through the activity's segment, which may
        // be a different object from the one looked up above.
        WorkoutTemplate owner = activity.workout_segment.workout_template;
        CompletedWorkout done = CompletedWorkout.createCompletedWorkoutForTemplate(owner);
        // Sets the private field that start would set, so uploadCompletedWorkout finds the record.
        ReflectionHelpers.setField(owner, "_completedWorkout", done);
        // Exactly one activity is recorded as done.
        CompletedActivity.createCompletedActivityForActivity(activity);
        // the end of the workout: finished, exported and handed to the upload service
        owner.uploadCompletedWorkout();
        return done;
    }

    /** Opens the preview as GenericParentActivity.openWorkoutPreviewActivity does. */
    private GW_WorkoutPreviewActivity openPreview(int routineId) {
        Intent intent = new Intent(app, GW_WorkoutPreviewActivity.class);
        // A null Integer is put, so the preview gets no day to preselect.
        intent.putExtra("extra_day_num", (Integer) null);
        intent.putExtra("extra_routine_id", routineId);
        // false leaves days that are not completed enabled, so any day can be tapped.
        intent.putExtra("key_disable_uncompleted_workouts", false);
        GW_WorkoutPreviewActivity preview = Robolectric.buildActivity(GW_WorkoutPreviewActivity.class, intent).setup().get();
        // The program preview needs its web calls answered before its database queries can fill
        // the lists.
        session.runApi();
        runDbQueries();
        return preview;
    }

    /** The app's DB queries run on AsyncTask threads; this lets them finish and deliver. */
    private static void runDbQueries() {
        // 40 rounds of 20 ms looper time plus a 25 ms sleep give the AsyncTask threads about 1.8 s
        // of real time; the idle calls deliver their results on the main looper.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A workout of the template as another device of this user uploaded it: the body the
     * server takes (Base64 of a JSON array, as CompletedWorkout.exportBinaryData writes it).
     */
    private int uploadedToServer(int routineId, int templateId, int day) throws Exception {
        // Times are in seconds: the run ends now and started 1800 s (30 minutes) earlier.
        long end = System.currentTimeMillis() / 1000;
        // Every seed is named "5K Program" whatever its routine; one completed set of 5000
        // distance and 300 calories gives the 5 km run the pace tests use.
        JSONObject workout = new JSONObject().put("object_id", "seed-" + templateId).put("routine_id", routineId)
                .put("routine_name", "5K Program").put("workout_template_id", templateId).put("day_number", day)
                .put("started_at_seconds", end - 1800).put("ended_at_seconds", end).put("cardio_ratio", "00:30/00:30")
                .put("completed_activities", new JSONArray().put(new JSONObject().put("completed_sets",
                        new JSONArray().put(new JSONObject().put("distance", 5000).put("calories", 300)))));
        // The same file is overwritten on each call.
        File file = new File(app.getFilesDir(), "seed.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The body is Base64 of the UTF-8 text of a JSON array with one workout.
            out.write(Base64.getEncoder().encode(new JSONArray().put(workout).toString().getBytes(StandardCharsets.UTF_8)));
        }
        // The file is sent under the "filePath" key; the id the server assigned is the first entry
        // of "ids".
        return new JSONObject(session.upload(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_COMPLETED_WORKOUT, "filePath", file)
                .getJsonResponseString()).getJSONArray("ids").getInt(0);
    }
}
