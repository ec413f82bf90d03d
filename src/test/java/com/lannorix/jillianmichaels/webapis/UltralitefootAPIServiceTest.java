package com.lannorix.jillianmichaels.webapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.parsers.RoutineGroupParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/**
 * Round trips of the API service to the stand-in server on loopback: one GET list, one POST with
 * json_data, one file upload, one delete, and the two error paths the response handlers check.
 */
@RunWith(RobolectricTestRunner.class)
public class UltralitefootAPIServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty(UltralitefootAPIService.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        app = RuntimeEnvironment.getApplication();
        UserPreferences.initSharedPreferences(app);
        Bundle signUp = call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP,
                "{\"email\":\"runner@example.com\",\"password\":\"longenough\",\"firstname\":\"Ann\"}");
        UserPreferences.setAuthToken(new JSONObject(response(signUp).getJsonResponseString()).getString("client_token"));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        System.clearProperty(UltralitefootAPIService.SERVER_URL_PROPERTY);
    }

    /**
     * Runs one intent through the service the way a caller builds it and returns the result
     * bundle sent with code 3.
     */
    private Bundle call(UltralitefootAPIService.WEB_SERVICE_TYPES type, String jsonData, Object... extras) {
        final Bundle[] result = new Bundle[1];
        Intent intent = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), UltralitefootAPIService.class);
        intent.putExtra("WS_Type", type.ordinal());
        intent.putExtra("can_hide_visible_progress_bar", true);
        intent.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(3, resultCode);
                result[0] = resultData;
            }
        });
        if (jsonData != null) {
            intent.putExtra("json_data", jsonData);
        }
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) intent.putExtra((String) extras[i], (Integer) value);
            else if (value instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) value);
            else intent.putExtra((String) extras[i], (String) value);
        }
        Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
        assertNotNull(result[0]);
        assertEquals(type.ordinal(), result[0].getInt("WS_Type"));
        assertTrue(result[0].getBoolean("can_hide_visible_progress_bar"));
        return result[0];
    }

    private static WebApiResponse response(Bundle bundle) {
        return bundle.getParcelable("web_api_response");
    }

    private JSONObject myJourney() throws Exception {
        WebApiResponse journey = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null));
        assertEquals(200, journey.getHttpStatusCode());
        return new JSONObject(journey.getJsonResponseString());
    }

    @Test
    public void routineGroupList_isReadByTheRoutineGroupParser() throws Exception {
        WebApiResponse list = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST, null, "trainer_id", 100070));

        assertNull(list.getException());
        assertEquals(200, list.getHttpStatusCode());
        List<RoutineGroupTypes> holders = new RoutineGroupParser().parse(list.getJsonResponseString());
        assertEquals("Training Programs", holders.get(0).getName());
        assertEquals(20, holders.get(0).getRoutineGroupList().get(0).getId());
    }

    @Test
    public void weightEntry_postedWithJsonData_showsInMyJourneyAndDeleteRemovesIt() throws Exception {
        WebApiResponse posted = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD, "{\"weight\":72.5}"));
        assertEquals(200, posted.getHttpStatusCode());

        JSONArray weights = myJourney().getJSONObject("weight_data").getJSONArray("weights");
        assertEquals(1, weights.length());
        assertEquals(72.5, weights.getJSONArray(0).getDouble(0), 0.001);

        long id = weights.getJSONArray(0).getLong(2);
        WebApiResponse deleted = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE, "{\"id\":" + id + "}"));
        assertEquals(200, deleted.getHttpStatusCode());
        assertEquals(0, myJourney().getJSONObject("weight_data").getJSONArray("weights").length());
    }

    @Test
    public void profilePhoto_uploadedAsFile_becomesTheJourneyProfilePhoto() throws Exception {
        File photo = new File(app.getCacheDir(), "selfie.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});

        WebApiResponse uploaded = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_USER_PHOTO_UPLOAD, null,
                "photoFilePath", photo.getPath(), "isProfilePic", true));

        assertEquals(200, uploaded.getHttpStatusCode());
        String imageRef = new JSONObject(uploaded.getJsonResponseString()).getString("image_ref");
        assertEquals(imageRef, myJourney().getJSONObject("photos").getString("profile_photo"));
    }

    @Test
    public void wrongPassword_givesNon200WithTheErrorTheHandlersShow() {
        WebApiResponse login = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_LOGIN,
                "{\"email\":\"runner@example.com\",\"password\":\"wrong-one\"}"));

        assertNull(login.getException());
        assertEquals(400, login.getHttpStatusCode());
        assertEquals("Invalid email or password.", UtilityMethods.parseErrorMessage(login.getHttpErrorMessage()));
    }

    @Test
    public void serverDown_givesAResponseCarryingTheException() {
        StandInServer.stop();

        WebApiResponse country = response(call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_COUNTRY, null));

        assertNotNull(country.getException());
        assertEquals(0, country.getHttpStatusCode());
    }
}
