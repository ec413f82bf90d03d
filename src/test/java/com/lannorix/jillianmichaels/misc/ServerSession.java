package com.lannorix.jillianmichaels.misc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user against the stand-in server, and the system's part for the API service: the
 * intents the app starts for UltralitefootAPIService are handed to the IntentService the way the
 * system would run them.
 */
public class ServerSession {

    public final Application app = RuntimeEnvironment.getApplication();

    public ServerSession start() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty(UltralitefootAPIService.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        final String[] token = new String[1];
        Intent signUp = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        signUp.putExtra("WS_Type", UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP.ordinal());
        signUp.putExtra("json_data", "{\"email\":\"jo@example.com\",\"password\":\"longenough\",\"firstname\":\"Jo\"}");
        signUp.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                WebApiResponse response = resultData.getParcelable("web_api_response");
                try {
                    token[0] = new JSONObject(response.getJsonResponseString()).getString("client_token");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        Robolectric.buildIntentService(UltralitefootAPIService.class, signUp).create().handleIntent();
        UserPreferences.setAuthToken(token[0]);
        return this;
    }

    public void stop() {
        StandInServer.stop();
        System.clearProperty(UltralitefootAPIService.SERVER_URL_PROPERTY);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every started API-service intent (also those started while running), delivering the
     * results on the main looper. Other started services are kept and returned.
     */
    public List<Intent> runApi() {
        List<Intent> others = new ArrayList<>();
        idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getClassName().equals(UltralitefootAPIService.class.getName())) {
                Robolectric.buildIntentService(UltralitefootAPIService.class, next).create().handleIntent();
                idle();
            } else {
                others.add(next);
            }
        }
        return others;
    }

    /** Calls the API directly (for reading back what the server keeps). */
    public WebApiResponse call(UltralitefootAPIService.WEB_SERVICE_TYPES type, String json) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        if (json != null)
            intent.putExtra("json_data", json);
        return call(type, intent);
    }

    /** Uploads a file the way the app's upload calls do (its path in the given extra). */
    public WebApiResponse upload(UltralitefootAPIService.WEB_SERVICE_TYPES type, String pathExtra, java.io.File file) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra(pathExtra, file.getAbsolutePath());
        return call(type, intent);
    }

    private WebApiResponse call(UltralitefootAPIService.WEB_SERVICE_TYPES type, Intent intent) {
        final WebApiResponse[] out = new WebApiResponse[1];
        intent.putExtra("WS_Type", type.ordinal());
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        intent.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                out[0] = resultData.getParcelable("web_api_response");
            }
        });
        Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
        return out[0];
    }
}
