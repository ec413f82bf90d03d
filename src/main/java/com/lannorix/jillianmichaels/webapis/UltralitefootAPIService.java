/*
 * Each queued intent goes through onHandleIntent, which reads the type ordinal and the extras, has
 * buildRequest turn them into a Request, and has execute send it through ServerInteractor.
 * IntentService handles the intents on one worker thread, one after another, so a slow call delays
 * every call queued behind it. buildRequest and execute are static and keep no state, so other
 * code can call them without starting the service. Every API path goes through api(), which puts
 * the base URL in front of the path and adds the client token. The search and weather requests are
 * built directly and carry no token.
 */
package com.lannorix.jillianmichaels.webapis;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs every server call of the app, one intent at a time. Callers send an ACTION_SYNC intent with
 * "WS_Type" (a WEB_SERVICE_TYPES ordinal), an optional "status_reciever", the
 * "can_hide_visible_progress_bar" flag, an optional "json_data" body and the per-call extras. The
 * request goes out through ServerInteractor and the answer comes back as result code 3 with a
 * WebApiResponse under "web_api_response", plus "WS_Type" and "can_hide_visible_progress_bar".
 *
 * The base URLs are the BuildConfig ones, unless the system property "galloway.server.url" is
 * set: then the API, search and weather calls all go to that server under fixed sub paths.
 */
public class UltralitefootAPIService extends IntentService {

    private static final String TAG = "UltralitefootAPIService";

    /**
     * onHandleIntent sends every result with this one code, whether the call worked or not, so
     * receivers learn the outcome from the WebApiResponse and not from the code.
     */
    public static final int RESULT_CODE_RESPONSE = 3;

    /**
     * The property is read again on every request through System.getProperty, so a change applies
     * to the next call. An empty value counts as unset.
     */
    private static final String SERVER_URL_PROPERTY = "galloway.server.url";
    /**
     * These are appended after serverUrl makes sure the property ends in a slash: a value S
     * without one gives S + "/mobile_client/v1/", and "users/me" then follows it directly.
     */
    private static final String API_SUB_PATH = "mobile_client/v1/";
    private static final String SEARCH_SUB_PATH = "search/";
    private static final String WEATHER_SUB_PATH = "weather/";

    /**
     * The ordinal is what travels in the intents and result bundles.
     */
    public enum WEB_SERVICE_TYPES {
        /**
         * The ordinal is what travels, so adding constants anywhere but the end shifts the numbers
         * that senders use. WS_LOGIN, ordinal 0, is also what a missing WS_Type extra turns into.
         */
        WS_LOGIN,
        WS_SIGN_UP,
        WS_FORGOT_PASSWORD,
        WS_REGISTER_GUEST_USER,
        WS_GET_USER_DATA,
        WS_UPDATE_USER_DATA,
        WS_UPLOAD_APP_PREFS,
        WS_CLEAR_FIREBASE_TOKEN,
        WS_GET_COUNTRY,
        WS_IS_A_B_TEST,
        WS_ROUTINE_GROUP_LIST,
        WS_PERSONALISED_ROUTINE_GROUP_LIST,
        WS_MEAL_PLAN_LIST,
        WS_FETCH_GOALS_LIST,
        WS_FETCH_FITNESS_DATA,
        WS_REDEEM_OFFER,
        WS_ADD_SUBSCRIPTION,
        WS_GET_SUBSCRIPTION,
        WS_MY_DAY,
        WS_MY_JOURNEY,
        WS_RESET_MY_DAY_DATA,
        WS_RESET_ROUTINE,
        WS_UPLOAD_INTERACTIONS,
        WS_WEIGHT_ENTRY_UPLOAD,
        WS_WEIGHT_ENTRY_EDIT,
        WS_WEIGHT_ENTRY_DELETE,
        WS_MEAL_ENTRY_POST_UPLOAD,
        WS_MEAL_ENTRY_PUT_UPLOAD,
        WS_MEAL_ENTRY_DELETE,
        WS_USER_PHOTO_UPLOAD,
        WS_USER_PHOTO_DELETE,
        WS_SCHEDULE_WORKOUT,
        WS_UPLOAD_COMPLETED_WORKOUT,
        WS_FETCH_WORKOUT_HISTORY,
        WS_COMPLETED_WORKOUT_INFO,
        WS_COMPLETED_WORKOUTS_FOR_ROUTINE,
        WS_DELETE_HISTORY_FOR_WORKOUT,
        WS_GET_DYN_MEAL_SETTINGS,
        WS_UPDATE_DYN_MEAL_SETTINGS,
        WS_GET_INGREDIENT_MACROS,
        WS_UPDATE_INGREDIENT_MACROS,
        WS_GET_PROMO,
        WS_EARNED_REWARD,
        WS_EARNED_REWARDS,
        WS_RESOURCES_INDEX,
        WS_SEARCH_AUTOCOMPLETE,
        WS_SEARCH_TERM,
        WS_POPULAR_SEARCH_SUGGESTION,
        WS_WEATHER
    }

    /**
     * Keys of the JSON the server answers with.
     */
    public interface AttributeKeys {
        String ERROR_MESSAGES = "error_messages";
        String STATUS = "status";
    }

    /**
     * Keys of the request parameters and intent extras.
     */
    public interface ParameterKeys {
        String WS_TYPE = "WS_Type";
        String STATUS_RECEIVER = "status_reciever";
        String CAN_HIDE_VISIBLE_PROGRESS_BAR = "can_hide_visible_progress_bar";
        String JSON_DATA = "json_data";
        String WEB_API_RESPONSE = "web_api_response";
        String CLIENT_TOKEN = "client_token";
    }

    /**
     * One request as ServerInteractor takes it. A file path makes it a file upload.
     */
    public static class Request {
        String url;
        /**
         * GET stays the method unless method() replaces it; the search and weather requests never
         * call method().
         */
        ServerInteractor.WEB_SERVICE_REQUEST_TYPE method = ServerInteractor.WEB_SERVICE_REQUEST_TYPE.HTTP_GET;
        /**
         * Pairs keep the order in which they were added. Null values never get in, because param
         * skips them.
         */
        final List<Pair<String, String>> params = new ArrayList<>();
        String jsonBody;
        /**
         * A non-null filePath makes execute use putFileData, which is not given jsonBody, so a
         * JSON body set on an upload request is never sent.
         */
        String filePath;

        Request(String url) {
            this.url = url;
        }

        Request method(ServerInteractor.WEB_SERVICE_REQUEST_TYPE method) {
            this.method = method;
            return this;
        }

        /**
         * String.valueOf turns the value into text, for example true becomes "true" and a double 0
         * becomes "0.0". A null value, such as a missing string extra, leaves the parameter out
         * entirely.
         */
        Request param(String name, Object value) {
            if (value != null) {
                params.add(new Pair<>(name, String.valueOf(value)));
            }
            return this;
        }
    }

    public UltralitefootAPIService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Returns null when the property is unset or empty, so each base URL getter falls back to its
     * BuildConfig value. A slash is added only when one is missing, so the joined URL never has
     * two slashes there.
     */
    private static String serverUrl(String subPath) {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return (url.endsWith("/") ? url : url + "/") + subPath;
    }

    private static String getApiBaseUrl() {
        String url = serverUrl(API_SUB_PATH);
        // The three BuildConfig values are joined as they are, so any slash between them, and the
        // one that must come before a path like "users", has to be part of the values.
        return url != null ? url : BuildConfig.API_BASE_URL + BuildConfig.API_RESOURCE_PATH + BuildConfig.API_VERSION_NUMBER;
    }

    private static String getSearchBaseUrl() {
        String url = serverUrl(SEARCH_SUB_PATH);
        // Endpoint names such as "autocomplete" are appended straight after this value.
        return url != null ? url : BuildConfig.SEARCH_API_URL;
    }

    private static String getWeatherBaseUrl() {
        String url = serverUrl(WEATHER_SUB_PATH);
        // The weather base is used as it is, with no path added, and only query parameters follow
        // it.
        return url != null ? url : BuildConfig.WEATHER_API_URL;
    }

    /**
     * The token of the intent wins; otherwise the stored one is used.
     */
    private static String clientToken(Intent intent) {
        String token = intent.getStringExtra(ParameterKeys.CLIENT_TOKEN);
        // An empty token in the intent counts as absent, so the stored token is used instead.
        return !TextUtils.isEmpty(token) ? token : UserPreferences.getAuthToken();
    }

    private static Request api(String path, Intent intent) {
        Request request = new Request(getApiBaseUrl() + path);
        String token = clientToken(intent);
        // With no usable token the parameter is left out, and the request goes out without one.
        if (!TextUtils.isEmpty(token)) {
            request.param(ParameterKeys.CLIENT_TOKEN, token);
        }
        return request;
    }

    /**
     * Maps a type and the extras of its intent to the request the server expects.
     */
    public static Request buildRequest(WEB_SERVICE_TYPES type, Intent intent) {
        // Local aliases that keep the case lines below short.
        final ServerInteractor.WEB_SERVICE_REQUEST_TYPE GET = ServerInteractor.WEB_SERVICE_REQUEST_TYPE.HTTP_GET;
        final ServerInteractor.WEB_SERVICE_REQUEST_TYPE POST = ServerInteractor.WEB_SERVICE_REQUEST_TYPE.HTTP_POST;
        final ServerInteractor.WEB_SERVICE_REQUEST_TYPE PUT = ServerInteractor.WEB_SERVICE_REQUEST_TYPE.HTTP_PUT;
        final ServerInteractor.WEB_SERVICE_REQUEST_TYPE DELETE = ServerInteractor.WEB_SERVICE_REQUEST_TYPE.HTTP_DELETE;
        Request request;
        switch (type) {
            case WS_LOGIN: request = api("users/sign_in", intent).method(POST); break;
            case WS_SIGN_UP: request = api("users", intent).method(POST); break;
            case WS_FORGOT_PASSWORD: request = api("users/password", intent).method(POST); break;
            case WS_REGISTER_GUEST_USER: request = api("users/guest", intent).method(POST); break;
            case WS_GET_USER_DATA: request = api("users/me", intent); break;
            case WS_UPDATE_USER_DATA: request = api("users/me", intent).method(PUT); break;
            case WS_UPLOAD_APP_PREFS: request = api("users/me/preferences", intent).method(POST); break;
            case WS_CLEAR_FIREBASE_TOKEN: request = api("users/me/firebase_token", intent).method(DELETE); break;
            case WS_GET_COUNTRY: request = api("country", intent); break;
            case WS_IS_A_B_TEST: request = api("ab_test", intent); break;
            case WS_ROUTINE_GROUP_LIST:
                // When the intent has no trainer_id extra, BuildConfig.UNITY_TRAINER_ID is sent
                // instead.
                request = api("routine_groups", intent)
                        .param("trainer_id", intent.getIntExtra("trainer_id", BuildConfig.UNITY_TRAINER_ID));
                break;
            case WS_PERSONALISED_ROUTINE_GROUP_LIST:
                request = api("routine_groups/personalised", intent)
                        .param("trainer_id", intent.getIntExtra("trainer_id", BuildConfig.UNITY_TRAINER_ID));
                break;
            case WS_MEAL_PLAN_LIST: request = api("meal_plans", intent); break;
            case WS_FETCH_GOALS_LIST: request = api("goals", intent); break;
            case WS_FETCH_FITNESS_DATA: request = api("fitness_preferences", intent); break;
            case WS_REDEEM_OFFER: request = api("redeem_offer", intent).method(POST); break;
            case WS_ADD_SUBSCRIPTION: request = api("subscriptions", intent).method(POST); break;
            case WS_GET_SUBSCRIPTION: request = api("subscriptions", intent); break;
            // A missing "date" extra leaves the date parameter out, because param skips nulls.
            case WS_MY_DAY: request = api("my_day", intent).param("date", intent.getStringExtra("date")); break;
            case WS_MY_JOURNEY: request = api("my_journey", intent); break;
            case WS_RESET_MY_DAY_DATA: request = api("my_day", intent).method(DELETE); break;
            case WS_RESET_ROUTINE:
                // A missing routine_id falls back to 0 and gives the path "routines/0/reset".
                request = api("routines/" + intent.getIntExtra("routine_id", 0) + "/reset", intent).method(POST);
                break;
            case WS_UPLOAD_INTERACTIONS: request = api("my_day/interactions", intent).method(POST); break;
            case WS_WEIGHT_ENTRY_UPLOAD: request = api("weights", intent).method(POST); break;
            case WS_WEIGHT_ENTRY_EDIT: request = api("weights", intent).method(PUT); break;
            case WS_WEIGHT_ENTRY_DELETE: request = api("weights", intent).method(DELETE); break;
            case WS_MEAL_ENTRY_POST_UPLOAD: request = api("meal_records", intent).method(POST); break;
            case WS_MEAL_ENTRY_PUT_UPLOAD: request = api("meal_records", intent).method(PUT); break;
            case WS_MEAL_ENTRY_DELETE: request = api("meal_records", intent).method(DELETE); break;
            case WS_USER_PHOTO_UPLOAD:
                // An int or boolean extra always has a value, so is_profile_pic is always sent and
                // is false by default. If "photoFilePath" is missing, filePath stays null and
                // execute sends a plain request instead of an upload.
                request = api("user_photos", intent).method(PUT)
                        .param("is_profile_pic", intent.getBooleanExtra("isProfilePic", false));
                request.filePath = intent.getStringExtra("photoFilePath");
                break;
            case WS_USER_PHOTO_DELETE: request = api("user_photos", intent).method(DELETE); break;
            case WS_SCHEDULE_WORKOUT: request = api("data_entries/schedule", intent).method(POST); break;
            case WS_UPLOAD_COMPLETED_WORKOUT:
                request = api("completed_workouts/upload", intent).method(PUT);
                // The file path is read from "filePath" here, not from "photoFilePath" as in the
                // photo upload.
                request.filePath = intent.getStringExtra("filePath");
                break;
            case WS_FETCH_WORKOUT_HISTORY: request = api("completed_workouts/history", intent); break;
            case WS_COMPLETED_WORKOUT_INFO:
                request = api("completed_workouts/" + intent.getIntExtra("completed_workout_id", 0), intent);
                break;
            case WS_COMPLETED_WORKOUTS_FOR_ROUTINE:
                // The default here is -1, not 0, so a missing extra gives
                // "routines/-1/completed_workouts".
                request = api("routines/" + intent.getIntExtra("extra_routine_id", -1) + "/completed_workouts", intent)
                        .param("start_date", intent.getStringExtra("start_date"));
                break;
            case WS_DELETE_HISTORY_FOR_WORKOUT:
                request = api("completed_workouts/" + intent.getIntExtra("completed_workout_id", 0), intent).method(DELETE);
                break;
            case WS_GET_DYN_MEAL_SETTINGS: request = api("dynamic_meal_settings", intent); break;
            case WS_UPDATE_DYN_MEAL_SETTINGS: request = api("dynamic_meal_settings", intent).method(PUT); break;
            case WS_GET_INGREDIENT_MACROS: request = api("ingredient_macros", intent); break;
            case WS_UPDATE_INGREDIENT_MACROS: request = api("ingredient_macros", intent).method(PUT); break;
            case WS_GET_PROMO: request = api("promo", intent); break;
            case WS_EARNED_REWARD:
                // Uri.encode escapes reserved characters, "/" among them, so the coupon code stays
                // a single path segment. A null code becomes "", which gives the path
                // "earned_rewards/".
                request = api("earned_rewards/" + encodePathSegment(intent.getStringExtra("coupon_code")), intent);
                break;
            case WS_EARNED_REWARDS: request = api("earned_rewards", intent); break;
            case WS_RESOURCES_INDEX: request = api("resources", intent); break;
            case WS_SEARCH_AUTOCOMPLETE:
                request = new Request(getSearchBaseUrl() + "autocomplete").param("term", intent.getStringExtra("term"));
                break;
            case WS_SEARCH_TERM:
                request = new Request(getSearchBaseUrl() + "search").param("term", intent.getStringExtra("term"));
                break;
            case WS_POPULAR_SEARCH_SUGGESTION:
                request = new Request(getSearchBaseUrl() + "popular");
                break;
            case WS_WEATHER:
                // A missing coordinate is sent as "0.0", and the units are always "imperial".
                request = new Request(getWeatherBaseUrl())
                        .param("lat", intent.getDoubleExtra("lat", 0))
                        .param("lon", intent.getDoubleExtra("lon", 0))
                        .param("units", "imperial");
                break;
            default:
                // Every constant has a case, so this line is reached only if a constant is added
                // without one.
                throw new IllegalArgumentException("No request for " + type);
        }
        // The body is copied for every type, GET and DELETE included, and it stays null when the
        // intent has no json_data extra.
        request.jsonBody = intent.getStringExtra(ParameterKeys.JSON_DATA);
        return request;
    }

    private static String encodePathSegment(String value) {
        return android.net.Uri.encode(value == null ? "" : value);
    }

    /**
     * Sends the request and turns the HTTP_* result map into a WebApiResponse. Failures come back
     * as a response that carries the exception.
     */
    public static WebApiResponse execute(android.content.Context context, Request request) {
        // The response is created before the try block, so any failure below still returns a
        // response, with the exception set on it.
        WebApiResponse response = new WebApiResponse();
        try {
            ServerInteractor serverInteractor = new ServerInteractor();
            HashMap<Integer, Object> result;
            if (request.filePath != null) {
                result = serverInteractor.putFileData(context, request.params, request.url, request.method, request.filePath);
            } else {
                result = serverInteractor.getUrlData(context, request.params, request.url, request.method, request.jsonBody);
            }
            // getUrlData results are checked the same way, so a missing code from either call ends
            // up as an exception response.
            Object statusCode = result.get(ServerInteractor.HTTP_RESPONSE_STATUS_CODE);
            // putFileData swallows its failures and then leaves the status code out.
            if (statusCode == null) {
                throw new IOException("Unable to upload " + request.filePath);
            }
            // A value of the wrong type makes the cast throw ClassCastException, which the catch
            // below turns into an exception response like any other failure.
            response.setHttpStatusCode((Integer) statusCode);
            response.setHttpStatusResponseMessage((String) result.get(ServerInteractor.HTTP_STATUS_RESPONSE_MESSAGE));
            response.setJsonResponseString((String) result.get(ServerInteractor.HTTP_RESPONSE_STRING));
            response.setHttpErrorMessage((String) result.get(ServerInteractor.HTTP_ERROR_STRING));
        } catch (Exception e) {
            Log.e(TAG, "Request to " + request.url + " failed: " + e.getMessage());
            response.setException(e);
        }
        return response;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent here; in that case no request is made and nothing
        // is sent.
        if (intent == null) {
            return;
        }
        // A missing type becomes 0, which is WS_LOGIN. An ordinal outside the enum range throws
        // ArrayIndexOutOfBoundsException at values()[wsType], and then no result is sent.
        int wsType = intent.getIntExtra(ParameterKeys.WS_TYPE, 0);
        // The receiver is optional; without one the call still runs, but its response is
        // discarded.
        ResultReceiver receiver = intent.getParcelableExtra(ParameterKeys.STATUS_RECEIVER);
        boolean canHideProgressBar = intent.getBooleanExtra(ParameterKeys.CAN_HIDE_VISIBLE_PROGRESS_BAR, false);

        // The call runs synchronously on the worker thread, and the next queued intent waits until
        // the receiver has been sent its result.
        WebApiResponse response = execute(getApplicationContext(), buildRequest(WEB_SERVICE_TYPES.values()[wsType], intent));

        if (receiver != null) {
            Bundle bundle = new Bundle();
            // The type and the flag are sent back with the response, so one receiver can tell
            // apart the replies to several different calls.
            bundle.putParcelable(ParameterKeys.WEB_API_RESPONSE, response);
            bundle.putInt(ParameterKeys.WS_TYPE, wsType);
            bundle.putBoolean(ParameterKeys.CAN_HIDE_VISIBLE_PROGRESS_BAR, canHideProgressBar);
            receiver.send(RESULT_CODE_RESPONSE, bundle);
        }
    }
}
