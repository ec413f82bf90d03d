/*
 * Drives the download service through Robolectric the way the platform would. Tests start work
 * through the service's static downloadMediaAction or through the preload manager, and those calls
 * leave start intents on the application. deliverStartedServices hands those intents to one
 * service instance. awaitBatchResult alternates that hand-off with idling the looper until a batch
 * broadcast for the request's uuid lands in the shared broadcasts list. setUp gives two workout
 * templates streaming and download URLs on the test server, registers ample free storage and
 * registers the receiver that fills the list; tearDown destroys the service if one was built and
 * stops the session.
 */
package com.lannorix.jillianmichaels.services;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;
import com.evsatec.galloway.R;
import org.robolectric.annotation.Config;
import com.evsatec.galloway.activities.GW_WorkoutPreviewActivity;
import com.lannorix.jillianmichaels.misc.ServerSession;
import org.robolectric.android.controller.ActivityController;
import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media downloads, the preload queue and cancelling (also from a workout preview): LoloDownloadManagerService
 * runs as the system starts it, PRDownloader (stand-in) fetches from the stand-in server.
 * Streaming workouts take their download URL from the template row; the bundled catalogue has
 * none, so the tests give two templates one on the stand-in server, as a catalogue update would.
 * Per-media files are fetched from Media.getMediaDownloadURL(), which holds a hidden token that
 * is no URL here, so such a batch ends as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every batch and progress broadcast the receiver sees, in arrival order. It is never cleared;
     * each test starts with it empty only because JUnit builds a fresh instance per test method.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Built lazily by deliverStartedServices on the first matching start intent. It stays null in
     * a test that starts nothing, which is why tearDown checks it.
     */
    private ServiceController<LoloDownloadManagerService> service;
    private final ServerSession session = new ServerSession();
    /**
     * Base URL read in setUp. The template URLs are made by appending paths such as "streams/"
     * directly, with no separator added.
     */
    private String server;
    /**
     * Last start id handed to the service. It is incremented before each startCommand, so ids
     * begin at 1 and never repeat within a test.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The session starts with no user signed in; only the workout-preview test calls
        // session.start for a signed-in user.
        session.startSignedOut();
        server = System.getProperty("galloway.server.url");
        // the device has 4 GB free
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 1_000_000, 1_000_000);
        // Both templates need URLs written into their rows: 2271 is the single download, and 2275
        // is the second preload in the queue tests.
        streamable(2271);
        streamable(2275);
        // Progress broadcasts are collected as well, which is why awaitBatchResult has to skip
        // them when looking for a result.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_COMPLETE,
                LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_FAILED, LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_CANCELED,
                LoloDownloadManagerService.ACTION_DOWNLOAD_ITEM_PROGRESSION})
            filter.addAction(action);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Destroying the instance ends any download still running, so it cannot leak into the next
        // test.
        if (service != null)
            service.destroy();
        session.stop();
    }

    /**
     * Loads the template row, points its streaming and download URLs at the test server and writes
     * it back through the DAO. The service reads templates from the database, so an in-memory
     * change alone would not reach it. For 2271 the download URL becomes server +
     * "downloads/2271.mp4".
     */
    private WorkoutTemplate streamable(int templateId) {
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        template.streaming_url = server + "streams/" + templateId + ".mp4";
        template.streaming_duration = 600.0;
        template.download_url = server + "downloads/" + templateId + ".mp4";
        ActiveRecordParentObject.getStaticDao(WorkoutTemplate.class).update(template);
        return template;
    }

    /**
     * Copies the varargs media ids into a mutable ArrayList before handing them to the manager,
     * together with the template row read fresh from the database. A call with no ids yields an
     * empty list.
     */
    private PreDownloadManager.PreloadInfo preloadInfo(int templateId, Integer... mediaIds) {
        WorkoutTemplate template = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, templateId);
        return PreDownloadManager.getInstance(app).createPreloadInfoObj(new ArrayList<>(Arrays.asList(mediaIds)), template, 1);
    }

    /** Hands the started intents to the one service instance, as the system does. */
    private void deliverStartedServices() {
        Intent intent;
        // Drains every queued start intent in each call, so several starts queued between rounds
        // are all delivered in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Start intents for other services are taken off the queue and dropped without being
            // run.
            if (!LoloDownloadManagerService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            // Later intents reuse the same instance, as the system does for a running service, so
            // state kept by the service between starts is preserved.
            if (service == null)
                service = Robolectric.buildService(LoloDownloadManagerService.class).create();
            // Flags are 0, marking a plain start rather than a redelivery or retry.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the service and main looper until a batch result for uuid arrives. */
    private Intent awaitBatchResult(String uuid) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give roughly ten seconds, plus looper time, before
        // the AssertionError.
        for (int i = 0; i < 500; i++) {
            deliverStartedServices();
            idle();
            // The whole list is scanned each round, so a result broadcast in an earlier round is
            // still found. The first non-progress broadcast with this uuid is returned, whether it
            // is complete, failed or canceled.
            for (Intent b : broadcasts)
                if (uuid.equals(b.getStringExtra(LoloDownloadManagerService.EXTRA_REQUEST_UUID))
                        && !LoloDownloadManagerService.ACTION_DOWNLOAD_ITEM_PROGRESSION.equals(b.getAction()))
                    return b;
            // The sleep gives the download's own thread time to work between looper runs.
            Thread.sleep(20);
        }
        throw new AssertionError("no batch result");
    }

    /**
     * Video files land in the ".Videos" folder of the app's external files directory, named
     * "<id>-stream.mp4"; template 2271 gives 2271-stream.mp4.
     */
    private File streamFile(int id) {
        return new File(app.getExternalFilesDir(".Videos"), id + "-stream.mp4");
    }

    /** A streaming workout's video is fetched into the app's storage and the batch reports its end. */
    @Test
    public void streamingWorkout_isDownloadedIntoAppStorage() throws Exception {
        // The returned uuid is what every broadcast for this request carries in
        // EXTRA_REQUEST_UUID.
        String uuid = LoloDownloadManagerService.downloadMediaAction(preloadInfo(2271), app);

        Intent result = awaitBatchResult(uuid);

        // The assertion message joins the failing media id (default -1) and the failure status, so
        // a failed batch shows why it failed instead of only the wrong action.
        assertEquals(result.getIntExtra(LoloDownloadManagerService.EXTRA_BATCH_FAILED_AT_MEDIA_ID, -1) + " "
                + result.getStringExtra(LoloDownloadManagerService.EXTRA_BATCH_FAILED_WITH_STATUS),
                LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_COMPLETE, result.getAction());
        assertTrue(streamFile(2271).length() > 0);
        // service.get() is non-null here because awaitBatchResult delivered the start intent that
        // built it. The service posted its foreground notification on the download channel.
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(LoloDownloadManagerService.DOWNLOAD_CHANNEL_ID, shown.getChannelId());
    }

    /** A media file whose address can't be fetched here fails the batch; its row is marked missing. */
    @Test
    public void unreachableMedia_failsTheBatch() throws Exception {
        // A fresh row with no local file and download state unknown gives the service something it
        // must fetch.
        Media video = new Media(); // an exercise video that is not bundled
        video.id = 9001;
        video.file_type = Media.VIDEO_TYPE;
        video.downloaded = Media.DOWNLOAD_UNKNOWN;
        ActiveRecordParentObject.getStaticDao(Media.class).create(video);

        // This overload takes bare media ids rather than a PreloadInfo, so no template URL is
        // involved.
        String uuid = LoloDownloadManagerService.downloadMediaAction(new ArrayList<>(Arrays.asList(9001)), app);
        Intent result = awaitBatchResult(uuid);

        assertEquals(LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_FAILED, result.getAction());
        assertEquals(9001, result.getIntExtra(LoloDownloadManagerService.EXTRA_BATCH_FAILED_AT_MEDIA_ID, -1));
        Media row = DBSearchUtils.GetObjectWithID(Media.class, 9001);
        assertEquals(Media.DOWNLOAD_MISSING, (int) row.downloaded);
        // After the failure the row's androidDownloadId is expected to equal the media id.
        assertEquals(9001L, (long) row.androidDownloadId);
        assertFalse(new File(row.getLocallyStoredMediaPath()).exists());
    }

    /** With 200 MB or less free the batch fails before downloading. */
    @Test
    public void lowStorage_failsTheBatch() throws Exception {
        // Robolectric's StatFs uses 4096-byte blocks, so 40,000 available blocks are about 164 MB,
        // under the 200 MB floor, while the total stays at 1,000,000 blocks.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1_000_000, 40_000, 40_000);

        Intent result = awaitBatchResult(LoloDownloadManagerService.downloadMediaAction(preloadInfo(2271), app));

        assertEquals(LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_FAILED, result.getAction());
        assertEquals("Not enough memory available for downloading media files.",
                result.getStringExtra(LoloDownloadManagerService.EXTRA_BATCH_FAILED_WITH_STATUS));
        // The check happens before any fetch, so no partial stream file is left behind.
        assertFalse(streamFile(2271).exists());
    }

    /** Preloads run one after another, and the finished list outlives the process. */
    @Test
    public void preloadQueue_runsInOrderAndIsKept() throws Exception {
        PreDownloadManager manager = PreDownloadManager.getInstance(app);
        PreDownloadManager.PreloadInfo first = preloadInfo(2271);
        PreDownloadManager.PreloadInfo second = preloadInfo(2275);
        manager.submitWorkoutToPreload(first);
        manager.submitWorkoutToPreload(second);
        // Both statuses are set synchronously by submit: the first preload starts at once and the
        // second waits behind it.
        assertEquals(PreDownloadManager.DOWNLOAD_STATUS.DOWNLOADING, first.getDownloadStatus());
        assertEquals(PreDownloadManager.DOWNLOAD_STATUS.QUEUED, second.getDownloadStatus());

        // The loop stops as soon as both count as preloaded, or after about ten seconds.
        for (int i = 0; i < 500 && manager.getTotalNoOfWorkoutsPreloaded() < 2; i++) {
            deliverStartedServices();
            idle();
            Thread.sleep(20);
        }

        assertEquals(2, manager.getTotalNoOfWorkoutsPreloaded());
        assertTrue(streamFile(2271).exists() && streamFile(2275).exists());
        // Clearing the singleton field forces getInstance to build a new manager. That manager can
        // only know about the finished preloads from what the first one stored, which is what the
        // restored checks rely on.
        ReflectionHelpers.setStaticField(PreDownloadManager.class, "SINGLE_INSTANCE", null);
        PreDownloadManager restored = PreDownloadManager.getInstance(app);
        assertEquals(PreDownloadManager.DOWNLOAD_STATUS.SUCCESS,
                restored.getExistingPreloadInfoObjForTemplateId(2275).getDownloadStatus());
        assertEquals(server + "downloads/2275.mp4", restored.getExistingPreloadInfoObjForTemplateId(2275).downloadUrlForDVD);
    }

    /** Removing the running preload cancels its download and starts the next one. */
    @Test
    public void removingRunningPreload_cancelsItsDownload() throws Exception {
        PreDownloadManager manager = PreDownloadManager.getInstance(app);
        PreDownloadManager.PreloadInfo first = preloadInfo(2271);
        manager.submitWorkoutToPreload(first);
        manager.submitWorkoutToPreload(preloadInfo(2275));

        // Removing the preload that is currently downloading must cancel its batch; the loop then
        // waits until the queued 2275 finishes.
        manager.removePreloadObj(first);
        for (int i = 0; i < 500 && manager.getTotalNoOfWorkoutsPreloaded() < 1; i++) {
            deliverStartedServices();
            idle();
            Thread.sleep(20);
        }

        // Any canceled broadcast counts here. The check is not tied to a uuid, because the
        // preload's uuid is never exposed to the test.
        assertTrue(broadcasts.stream().anyMatch(b -> LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_CANCELED.equals(b.getAction())));
        assertNull(manager.getExistingPreloadInfoObjForTemplateId(2271));
        assertNotNull(manager.getExistingPreloadInfoObjForTemplateId(2275));
        // With 2271 gone, 2275 moves up to the head of the preload list.
        assertEquals(2275, manager.getItemForPreloadList(0).workoutTemplateId);
    }

    /** Start in a workout preview cancels the workout download an earlier start left running. */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void workoutPreviewStart_cancelsTheRunningWorkoutDownload() throws Exception {
        // A signed-in session; runApi below serves the API calls the activity made while being set
        // up.
        session.start();
        // The cast makes putExtra pick the Serializable overload, so the day-number key is present
        // with a null value rather than absent.
        Intent open = new Intent(app, GW_WorkoutPreviewActivity.class).putExtra("extra_routine_id", 2001)
                .putExtra("extra_day_num", (Integer) null).putExtra("key_disable_uncompleted_workouts", false);
        ActivityController<GW_WorkoutPreviewActivity> preview = Robolectric.buildActivity(GW_WorkoutPreviewActivity.class, open).setup();
        session.runApi();
        // About one second of sleeping and idling lets the routine's workouts load before the list
        // is read.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20); // the preview loads the routine's workouts from the DB
            idle();
        }
        // The tall screen qualifier gives these lists room to lay out the rows that getChildAt
        // reads: the first week row, then the first day inside it.
        RecyclerView weeks = preview.get().findViewById(R.id.workout_preview_list_fragment);
        ((RecyclerView) weeks.getChildAt(0).findViewById(R.id.rv_sub_item)).getChildAt(0).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20); // the day's workout opens
            idle();
        }
        Media video = new Media(); // an exercise video still being fetched
        video.id = 9001;
        video.file_type = Media.VIDEO_TYPE;
        video.downloaded = Media.DOWNLOAD_UNKNOWN;
        ActiveRecordParentObject.getStaticDao(Media.class).create(video);
        // The download is started before the click, so it is still running when Start is pressed.
        String uuid = LoloDownloadManagerService.downloadMediaAction(new ArrayList<>(Arrays.asList(9001)), app);

        preview.get().findViewById(R.id.start_workout_button).performClick();

        // awaitBatchResult also delivers the pending start intent, so the service is running the
        // batch when it receives the cancel.
        assertEquals(LoloDownloadManagerService.ACTION_DOWNLOAD_BATCH_CANCELED, awaitBatchResult(uuid).getAction());
        // Walks the activity through the rest of its lifecycle so it releases its resources before
        // tearDown.
        preview.pause().stop().destroy();
    }
}
