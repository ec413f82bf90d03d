/*
 * Robolectric tests for the profile settings screen: each test starts a signed-out ServerSession,
 * creates an account on it and stores the client token and name in UserPreferences, and only then
 * builds GW_ProfileSettingsActivity so the screen reads them. The helper open finds the settings
 * fragment, click opens a sub screen inside that fragment's content_view, and loadedUrl reads what
 * a WebView loaded. idle from ServerSession runs pending main-thread and background work after
 * each step. server.runServices runs the services the screens started and returns the web call
 * types they made, which the tests check with contains.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.bottomsheets.DatePickerBottomDialogFrag;
import com.evsatec.galloway.fragments.GW_AboutYouFrag;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.NetworkPreferenceFragment;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.misc.ServerSession;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Profile settings from the Me tab with a signed-in account on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * Taken from the server session, so files and preferences belong to the application the
     * session set up.
     */
    private android.app.Application app;
    private GW_ProfileSettingsActivity activity;
    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        // Signed out so that setUp can create its own account and then sign in with that token.
        server = new ServerSession().startSignedOut();
        app = server.app;
        // Cleared before the account's values are written, so only this setup's profile is stored.
        UserPreferences.clearValues();
        // The token comes from the "client_token" field of the new account's response.
        UserPreferences.setAuthToken(server.createAccount("me@example.com", "password1").getString("client_token"));
        UserPreferences.setEmail("me@example.com");
        UserPreferences.setFirstName("Ann");
        UserPreferences.setLastName("Runner");
        // Built last, so the screen starts with the signed-in profile.
        activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ProfileSettingsFragment open() {
        // The settings fragment in profile_frag is in place only after pending work has run.
        idle();
        return (ProfileSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.profile_frag);
    }

    private static Fragment click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
        // Returns the sub screen opened in the fragment's content_view, or null when the click
        // opened nothing there.
        return fragment.getChildFragmentManager().findFragmentById(R.id.content_view);
    }

    private static String loadedUrl(Fragment webFragment) {
        ViewGroup container = webFragment.requireView().findViewById(R.id.web_view_container);
        // The WebView is the first child of its container.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    // Edit profile's Save stores the new name and gender and returns to the list; Done uploads
    // the changed user data and app prefs and closes with RESULT_OK.
    @Test
    public void editProfileUploadsAndCloses() {
        ProfileSettingsFragment fragment = open();
        Fragment aboutYou = click(fragment, R.id.profile_user_name);
        assertTrue(aboutYou instanceof GW_AboutYouFrag);

        ((TextView) aboutYou.requireView().findViewById(R.id.first_name_selection).findViewById(R.id.main_text)).setText("Anna");
        aboutYou.requireView().findViewById(R.id.male_button).performClick();
        // Continue saves the name and gender and closes the sub screen, which is why content_view
        // is empty afterwards.
        aboutYou.requireView().findViewById(R.id.continue_btn).performClick();
        idle();
        assertEquals("Anna", UserPreferences.getFirstName());
        assertEquals("Male", UserPreferences.getGender());
        assertNull(fragment.getChildFragmentManager().findFragmentById(R.id.content_view));

        // The menu item is driven directly with a RoboMenuItem carrying the Done id.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.settings_edit_done));
        // Runs the services Done started and returns the web calls they made.
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA));
        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // Done on the birthday calendar, left as it opened, keeps the stored birthday.
    @Test
    public void birthdayDoneKeepsTheShownDate() {
        // GregorianCalendar months are zero-based, so the Calendar.MAY constant is used instead of
        // 5.
        UserPreferences.setBirthday(new GregorianCalendar(1990, Calendar.MAY, 17).getTime());
        Fragment aboutYou = click(open(), R.id.profile_user_name);
        TextView birthday = aboutYou.requireView().findViewById(R.id.age_selection).findViewById(R.id.main_text);
        birthday.performClick();
        idle();
        Fragment picker = aboutYou.getChildFragmentManager().findFragmentByTag(DatePickerBottomDialogFrag.class.getSimpleName());
        picker.requireView().findViewById(R.id.done).performClick();

        // The field keeps the stored date, shown as "May 17, 1990".
        assertEquals("May 17, 1990", birthday.getText().toString());
        assertEquals(new GregorianCalendar(1990, Calendar.MAY, 17).getTime(), UserPreferences.getBirthday());
    }

    // The network choice is stored on Continue and the screen closes back to the list.
    @Test
    public void networkPreferenceSavedOnContinue() {
        ProfileSettingsFragment fragment = open();
        Fragment network = click(fragment, R.id.network_preference_textview);
        assertTrue(network instanceof NetworkPreferenceFragment);

        network.requireView().findViewById(R.id.restrict_video_media_download_button).performClick();
        network.requireView().findViewById(R.id.continue_btn).performClick();
        idle();

        // The data setting is stored as the enum's ordinal.
        assertEquals(LoloDownloadManagerService.DataSetting.RESTRICT_VIDEO.ordinal(), UserPreferences.getDataSettings());
        assertNull(fragment.getChildFragmentManager().findFragmentById(R.id.content_view));
    }

    // Help's restore purchases asks the store, which holds no purchase of this user; nothing is restored.
    @Test
    public void helpRestorePurchasesRestoresNothing() {
        Fragment help = click(open(), R.id.help_textview);
        assertTrue(help instanceof HelpFragment);

        // Restore opens a dialog instead of a sub screen, so the fragment click returns is
        // ignored.
        click(help, R.id.textview_restore_past_purchases);

        assertEquals("No previous active purchases found!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is restored, so the app has no valid subscription.
        assertFalse(SubscriptionManagerService.hasValidSubscription());
    }

    // Privacy policy and terms of service load the app's own asset pages.
    @Test
    public void privacyAndTermsLoadFromAssets() {
        Fragment privacy = click(open(), R.id.privacy_policy_textview);
        assertEquals(WebViewFragment.class.getSimpleName(), privacy.getTag());
        assertEquals("file:///android_asset/privacy_policy.html", loadedUrl(privacy));

        // The terms are placed in content_view through the activity's own fragment manager, not
        // inside the settings fragment.
        activity.showTermsOfService(R.id.content_view);
        idle();
        Fragment terms = activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
        assertEquals("file:///android_asset/terms_of_service.html", loadedUrl(terms));
    }

    // Log out clears the server push token and the local account.
    @Test
    public void logOutClearsAccount() {
        click(open(), R.id.log_out_textview);
        // Confirms the log out; runServices then runs the call that clears the push token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_CLEAR_FIREBASE_TOKEN));
        assertNull(UserPreferences.getAuthToken());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries is_logged_out set to true for the screen that opened the settings.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_logged_out", false));
    }

    // Fitness settings open for result 1021; a new level and the rebounder are saved and uploaded;
    // the rebounder unticked stays off, the defaults kept once each.
    @Test
    public void fitnessSettingsSaveNewLevel() throws Exception {
        // With AsyncTasks run inline, the settings screen's data is loaded as soon as it is
        // created.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the screens' DB queries finish at once
        click(open(), R.id.fitness_settings);
        // The fitness settings are started for a result, with request code 1021.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1021, started.requestCode);
        assertEquals(FitnessSettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        // Robolectric does not launch started activities, so the settings activity is built by
        // hand from the recorded intent.
        FitnessSettingsActivity settings = Robolectric.buildActivity(FitnessSettingsActivity.class, started.intent).setup().get();
        idle();
        // The hard level is stored as fitness level id 2, named "Advanced".
        settings.findViewById(R.id.hard_selection_button).performClick();
        int rebounder = 2; // the bundled Rebounder; its checkbox has its id
        ((CheckBox) settings.findViewById(rebounder)).setChecked(true);
        settings.findViewById(R.id.fitness_settings_save_btn).performClick();
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertEquals(2, UserPreferences.getFitnessLevel().id);
        assertEquals("Advanced", UserPreferences.getFitnessLevel().name);
        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // The server lists only the rebounder, equipment 2 at location 1, as available.
        assertEquals("[{\"equipment_id\":2,\"workout_location_id\":1,\"available\":true}]", serverEquipment());

        // Built again from the same intent to check that the saved tick is loaded back.
        settings = Robolectric.buildActivity(FitnessSettingsActivity.class, started.intent).setup().get();
        idle();
        CheckBox box = settings.findViewById(rebounder);
        assertTrue(box.isChecked());
        box.setChecked(false);
        settings.findViewById(R.id.fitness_settings_save_btn).performClick();
        server.runServices();

        // The same entry stays on the server with available false instead of being removed.
        assertEquals("[{\"equipment_id\":2,\"workout_location_id\":1,\"available\":false}]", serverEquipment());
        assertEquals(4, UserPreferences.getAvailableEquipment().size()); // the defaults, once each
    }

    // Without the optional equipment in the database the fitness settings still open and save.
    @Test
    public void fitnessSettingsOpenWithoutOptionalEquipment() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Removes equipment 2 from the database before the screen opens.
        ActiveRecordParentObject.getStaticDao(Equipment.class).deleteById(2); // the only optional one
        FitnessSettingsActivity settings = Robolectric.buildActivity(FitnessSettingsActivity.class).setup().get();
        idle();

        // Save still finishes the activity when that equipment's checkbox is not there.
        settings.findViewById(R.id.fitness_settings_save_btn).performClick();
        idle();
        assertTrue(settings.isFinishing());
    }

    private String serverEquipment() throws Exception {
        // Reads the user's equipment as the server holds it, as JSON text to compare whole.
        return new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA, null)
                .getJsonResponseString()).getJSONArray("available_location_equipment").toString();
    }

    // Edit profile's photo button: gallery pick, square crop, upload, stored as profile picture.
    @Test
    public void profilePhotoPickedCroppedAndUploaded() throws Exception {
        File photo = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400x300 JPEG is the picked photo; its 300 px height fixes the crop size checked at
            // the end.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Fragment aboutYou = click(open(), R.id.profile_user_name);
        // The picture editor sits inside the About You screen's fragment_container_view.
        Fragment picture = aboutYou.getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        picture.requireView().findViewById(R.id.edit_user_profile_pic_btn).performClick();
        idle();

        // Item 0 of the photo source dialog is the gallery pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Hands the picked file's Uri back as the gallery's result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // The pick result starts the crop screen for a result, which is built by hand below.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageProcessingActivity cropper = Robolectric.buildActivity(ImageProcessingActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_image_btn).performClick();
        // The crop screen's result code and intent are passed back to the settings activity, which
        // uploads the photo.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = server.runServices();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_USER_PHOTO_UPLOAD));
        String saved = UserPreferences.getProfilePic();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the saved file: a square crop of 400x300 takes
        // the shorter side, 300x300.
        BitmapFactory.decodeFile(saved, options);
        assertEquals(300, options.outWidth);
        assertEquals(300, options.outHeight);
    }
}
