package com.lannorix.jillianmichaels.misc;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService.WEB_SERVICE_TYPES;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A user (signed in, or not yet) against the stand-in server, and the system's part for the API
 * service: the intents the app starts for UltralitefootAPIService (and SubscriptionManagerService)
 * are handed to the services the way the system would run them.
 */
public class ServerSession {

    public final Application app = RuntimeEnvironment.getApplication();
    /** The API calls the app started, as runApi/runServices ran them. */
    public final List<WEB_SERVICE_TYPES> called = new ArrayList<>();

    /** Starts the server and points the API service at it, with no one signed in. */
    public ServerSession startSignedOut() throws Exception {
        int port = StandInServer.start(0);
        System.setProperty("galloway.server.url", "http://127.0.0.1:" + port + "/");
        return this;
    }

    public ServerSession start() throws Exception {
        startSignedOut();
        Intent signUp = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        signUp.putExtra("json_data", "{\"email\":\"jo@example.com\",\"password\":\"longenough\",\"firstname\":\"Jo\"}");
        UserPreferences.setAuthToken(new JSONObject(call(WEB_SERVICE_TYPES.WS_SIGN_UP, signUp)
                .getJsonResponseString()).getString("client_token"));
        return this;
    }

    public void stop() {
        StandInServer.stop();
        System.clearProperty("galloway.server.url");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every started API-service intent (also those started while running), delivering the
     * results on the main looper. Other started services are kept and returned.
     */
    public List<Intent> runApi() {
        return run(false);
    }

    /**
     * Runs the started API-service intents and SubscriptionManagerService starts until none is
     * left, and returns the API calls made.
     */
    public List<WEB_SERVICE_TYPES> runServices() {
        int from = called.size();
        run(true);
        return new ArrayList<>(called.subList(from, called.size()));
    }

    private List<Intent> run(boolean subscriptions) {
        List<Intent> others = new ArrayList<>();
        idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            String name = component != null ? component.getClassName() : "";
            if (name.equals(UltralitefootAPIService.class.getName())) {
                called.add(WEB_SERVICE_TYPES.values()[next.getIntExtra("WS_Type", 0)]);
                Robolectric.buildIntentService(UltralitefootAPIService.class, next).create().handleIntent();
            } else if (subscriptions && name.equals(SubscriptionManagerService.class.getName())) {
                Robolectric.buildService(SubscriptionManagerService.class, next).create().startCommand(0, 1);
            } else {
                others.add(next);
                continue;
            }
            idle();
        }
        return others;
    }

    /** Calls the API directly (for reading back what the server keeps). */
    public WebApiResponse call(WEB_SERVICE_TYPES type, String json) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        if (json != null)
            intent.putExtra("json_data", json);
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        return call(type, intent);
    }

    /** Uploads a file the way the app's upload calls do (its path in the given extra). */
    public WebApiResponse upload(WEB_SERVICE_TYPES type, String pathExtra, File file) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra(pathExtra, file.getAbsolutePath());
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        return call(type, intent);
    }

    /** Creates an account (no one's token sent, so no guest is claimed) and returns the server's answer. */
    public JSONObject createAccount(String email, String password) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, UltralitefootAPIService.class);
        intent.putExtra("json_data", new JSONObject().put("email", email).put("password", password).toString());
        return new JSONObject(call(WEB_SERVICE_TYPES.WS_SIGN_UP, intent).getJsonResponseString());
    }

    private WebApiResponse call(WEB_SERVICE_TYPES type, Intent intent) {
        final WebApiResponse[] out = new WebApiResponse[1];
        intent.putExtra("WS_Type", type.ordinal());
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
