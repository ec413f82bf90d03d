package com.lannorix.jillianmichaels.ultralitefoot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Test plumbing: starts the stand-in server for the API service and runs the services the app
 * started (API calls and SubscriptionManagerService) until none is left, idling the main looper
 * in between so results reach their receivers.
 */
final class StandInCalls {

    private StandInCalls() {
    }

    static Application start() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty(UltralitefootAPIService.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences.initSharedPreferences(app);
        return app;
    }

    static void stop() {
        StandInServer.stop();
        System.clearProperty(UltralitefootAPIService.SERVER_URL_PROPERTY);
    }

    /**
     * Runs the started services and returns the WEB_SERVICE_TYPES the API service handled.
     */
    static List<UltralitefootAPIService.WEB_SERVICE_TYPES> run() {
        Application app = RuntimeEnvironment.getApplication();
        List<UltralitefootAPIService.WEB_SERVICE_TYPES> handled = new ArrayList<>();
        boolean ranAny;
        do {
            ranAny = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String className = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
                if (UltralitefootAPIService.class.getName().equals(className)) {
                    handled.add(UltralitefootAPIService.WEB_SERVICE_TYPES.values()[intent.getIntExtra("WS_Type", 0)]);
                    Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
                    ranAny = true;
                } else if (SubscriptionManagerService.class.getName().equals(className)) {
                    Robolectric.buildService(SubscriptionManagerService.class, intent).create().startCommand(0, 1);
                    ranAny = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (ranAny);
        return handled;
    }

    /**
     * Creates an account on the server the way the app's sign-up call does and returns its JSON.
     */
    static JSONObject createAccount(String email, String password) throws Exception {
        final WebApiResponse[] response = new WebApiResponse[1];
        Intent intent = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), UltralitefootAPIService.class);
        intent.putExtra("WS_Type", UltralitefootAPIService.WEB_SERVICE_TYPES.WS_SIGN_UP.ordinal());
        intent.putExtra("json_data", new JSONObject().put("email", email).put("password", password).toString());
        intent.putExtra("status_reciever", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                response[0] = resultData.getParcelable("web_api_response");
            }
        });
        Robolectric.buildIntentService(UltralitefootAPIService.class, intent).create().handleIntent();
        return new JSONObject(response[0].getJsonResponseString());
    }
}
