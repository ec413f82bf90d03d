package com.lannorix.jillianmichaels.ultralitefoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.fragments.GW_AboutYouFrag;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.NetworkPreferenceFragment;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Profile settings from the Me tab (G1-G7) with a signed-in account on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        app = StandInCalls.start();
        UserPreferences.clearValues();
        UserPreferences.setAuthToken(StandInCalls.createAccount("me@example.com", "password1").getString("client_token"));
        UserPreferences.setFirstName("Ann");
        UserPreferences.setLastName("Runner");
    }

    @After
    public void tearDown() {
        StandInCalls.stop();
    }

    private static ProfileSettingsFragment open(GW_ProfileSettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.profile_frag);
    }

    private static Fragment click(ProfileSettingsFragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getChildFragmentManager().findFragmentById(R.id.content_view);
    }

    // G1: edit profile, then Done uploads user data and app prefs and closes with RESULT_OK.
    @Test
    public void editProfileUploadsAndCloses() {
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        ProfileSettingsFragment fragment = open(activity);

        assertTrue(click(fragment, R.id.profile_user_name) instanceof GW_AboutYouFrag);
        UserPreferences.setUserPrefsNeedUpload(true);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.settings_edit_done));
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = StandInCalls.run();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA));
        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // G2 / G3 / G4: network preference, help and privacy policy open inside the profile screen.
    @Test
    public void networkHelpAndPrivacyOpenInside() {
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        ProfileSettingsFragment fragment = open(activity);

        assertTrue(click(fragment, R.id.network_preference_textview) instanceof NetworkPreferenceFragment);
        assertTrue(click(fragment, R.id.help_textview) instanceof HelpFragment);
        Fragment privacy = click(fragment, R.id.privacy_policy_textview);
        assertEquals(WebViewFragment.class.getSimpleName(), privacy.getTag());
        assertEquals("file:///android_asset/privacy_policy.html", privacy.requireArguments().getString("com.evsatec.gallowayurl_to_load"));
    }

    // G5: log out clears the server push token and the local account.
    @Test
    public void logOutClearsAccount() {
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        ProfileSettingsFragment fragment = open(activity);

        click(fragment, R.id.log_out_textview);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> calls = StandInCalls.run();

        assertTrue(calls.contains(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_CLEAR_FIREBASE_TOKEN));
        assertNull(UserPreferences.getAuthToken());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_logged_out", false));
    }

    // G6: fitness settings open for result 1021 and Save closes them with RESULT_OK.
    @Test
    public void fitnessSettingsOpenAndSave() {
        GW_ProfileSettingsActivity activity = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup().get();
        click(open(activity), R.id.fitness_settings);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1021, started.requestCode);
        assertEquals(FitnessSettingsActivity.class.getName(), started.intent.getComponent().getClassName());

        FitnessSettingsActivity settings = Robolectric.buildActivity(FitnessSettingsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.fitness_settings_save_btn).performClick();
        StandInCalls.run();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    // G7: a picked photo is cropped square for the profile and the path goes back to the caller.
    @Test
    public void profilePhotoIsCroppedSquare() throws Exception {
        File photo = new File(app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(app, ImageProcessingActivity.class)
                .putExtra("image_extra", photo.getAbsolutePath())
                .putExtra("profile_status", true)
                .putExtra("extra_x_aspect_ratio", 2)
                .putExtra("extra_y_aspect_ratio", 2);
        ImageProcessingActivity activity = Robolectric.buildActivity(ImageProcessingActivity.class, intent).setup().get();

        activity.findViewById(R.id.crop_image_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String croppedPath = shadowOf(activity).getResultIntent().getStringExtra("crop_image_extra");
        assertNotNull(croppedPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(croppedPath, options);
        assertEquals(300, options.outWidth);
        assertEquals(300, options.outHeight);
    }
}
