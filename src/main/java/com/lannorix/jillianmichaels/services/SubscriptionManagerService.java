/*
 * Runs as a started service with no binding, and each start is handled by its own action branch.
 * Both actions send a request to UltralitefootAPIService with a ResultReceiver bound to the main
 * looper. That receiver stores a successful reply through applyServerSubscription and then calls
 * stopSelf with the start's own id. Because stopSelf(startId) only stops the service when that id
 * is the latest start, a later start keeps the service alive until its own reply has been handled.
 * hasValidSubscription and shouldHideStreaming are static and read only the stored expiry, so they
 * work without the service running.
 */
package com.lannorix.jillianmichaels.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.recievers.AddSubscriptionRetryAlarmReciever;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the subscription state. The entitlement is the stored expiry date: BaseActivity writes a
 * local one only for a purchase that passed Security, and the server's next_billing_date replaces
 * it when the server reports one. The add action registers the stored purchase with the server
 * and retries through AddSubscriptionRetryAlarmReciever when that fails; the get action refreshes
 * the state from the server and answers the caller's ResultReceiver.
 */
public class SubscriptionManagerService extends Service {

    /**
     * onStartCommand compares these action strings with equals. The listener extra must hold a
     * ResultReceiver, because it is read with getParcelableExtra.
     */
    public static final String ACTION_ADD_SUBSCRIPTION = "com.evsatec.gallowayaction.add_subscription";
    public static final String ACTION_GET_SUBSCRIPTION = "com.evsatec.gallowayaction.get_subscription";
    public static final String EXTRA_SUB_UPDATE_LISTENER = "com.evsatec.gallowayaction.sub_update_listener";

    /**
     * Sent to the update listener once the server state has been applied. Any other code means
     * the refresh failed.
     */
    public static final int RESULT_SUBSCRIPTION_UPDATED = 5;
    /**
     * Sent when the reply to a get fails isSuccess. Neither code carries any result data.
     */
    public static final int RESULT_SUBSCRIPTION_UPDATE_FAILED = 6;

    /**
     * INTERVAL_FIFTEEN_MINUTES is in milliseconds, so it can be added straight to
     * SystemClock.elapsedRealtime when the retry alarm is set.
     */
    private static final long ADD_SUBSCRIPTION_RETRY_DELAY = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Valid through the whole expiry day. No stored date, or one that cannot be read, is not
     * valid.
     */
    public static boolean hasValidSubscription() {
        // A missing date or one that cannot be read arrives here as null.
        Date expiryDate = UserPreferences.getSubscriptionExpiryDate();
        if (expiryDate == null) {
            return false;
        }
        Calendar endOfExpiryDay = Calendar.getInstance();
        endOfExpiryDay.setTime(expiryDate);
        // Moving one day past the stored time makes the whole expiry day count. For example, an
        // expiry at 00:00 on day 10 gives an end of 00:00 on day 11. Calendar.add also carries
        // over month and year ends.
        endOfExpiryDay.add(Calendar.DATE, 1);
        // before is strict, so the exact end instant already counts as expired.
        return new Date().before(endOfExpiryDay.getTime());
    }

    /**
     * Streaming content is for subscribers only.
     */
    public static boolean shouldHideStreaming() {
        return !hasValidSubscription();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is reached only through
        // startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which falls through to the final branch and stops
        // this start.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_ADD_SUBSCRIPTION.equals(action)) {
            addSubscription(startId);
        } else if (ACTION_GET_SUBSCRIPTION.equals(action)) {
            // The intent is non-null here because its action matched. A missing extra gives a null
            // listener, which getSubscription accepts.
            ResultReceiver updateListener = intent.getParcelableExtra(EXTRA_SUB_UPDATE_LISTENER);
            getSubscription(startId, updateListener);
        } else {
            // An unknown or missing action ends this start at once.
            stopSelf(startId);
        }
        // If the process is killed, this intent is not redelivered; an add that did not finish
        // depends on the retry alarm, if one was set.
        return START_NOT_STICKY;
    }

    private Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES webServiceType, ResultReceiver receiver) {
        // WS_Type carries the enum's ordinal, so reordering WEB_SERVICE_TYPES changes the numbers
        // that both sides compare.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), UltralitefootAPIService.class);
        intent.putExtra("WS_Type", webServiceType.ordinal());
        intent.putExtra("status_reciever", receiver);
        intent.putExtra("client_token", UserPreferences.getAuthToken());
        return intent;
    }

    private JSONObject generateAddSubscriptionJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Every field comes from the purchase stored in UserPreferences, so the body describes the
        // last stored purchase.
        jsonObject.put("client_token", UserPreferences.getAuthToken());
        jsonObject.put("sku", UserPreferences.getPurchasedSkuId());
        jsonObject.put("purchase_token", UserPreferences.getPurchaseToken());
        jsonObject.put("purchase_time", UserPreferences.getPurchaseDate());
        jsonObject.put("price", UserPreferences.getPurchasedSkuPrice());
        jsonObject.put("currency_code", UserPreferences.getPurchasedSkuCurrencyCode());
        jsonObject.put("package_name", getPackageName());
        jsonObject.put("platform", "android");
        return jsonObject;
    }

    /**
     * Nothing is sent without a stored purchase token.
     */
    private void addSubscription(int startId) {
        // A null or empty token means there is no purchase to register, so the service stops
        // without a retry.
        if (TextUtils.isEmpty(UserPreferences.getPurchaseToken())) {
            stopSelf(startId);
            return;
        }

        // The anonymous receiver captures startId, so the reply stops exactly this start.
        Intent intent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ADD_SUBSCRIPTION, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A missing bundle or missing key gives null, and isSuccess then fails.
                WebApiResponse webApiResponse = resultData != null ? resultData.getParcelable("web_api_response") : null;
                if (isSuccess(resultCode, webApiResponse)) {
                    // isSuccess returned true, so webApiResponse is not null here.
                    applyServerSubscription(webApiResponse.getJsonResponseString());
                } else {
                    // Every kind of failure reschedules the retry: a wrong result code, an
                    // exception or a non-200 status.
                    scheduleAddSubscriptionRetry(getApplicationContext());
                }
                stopSelf(startId);
            }
        });
        try {
            // The body is built after the receiver is created, so if building fails the service
            // stops and nothing is sent.
            intent.putExtra("json_data", generateAddSubscriptionJSON().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            stopSelf(startId);
            return;
        }
        // Only sends the request; the result arrives later in the receiver above.
        startService(intent);
    }

    /**
     * Unlike add, a failed get schedules no retry; the caller only learns of it through the
     * failure code.
     */
    private void getSubscription(int startId, ResultReceiver updateListener) {
        Intent intent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_SUBSCRIPTION, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                WebApiResponse webApiResponse = resultData != null ? resultData.getParcelable("web_api_response") : null;
                boolean updated = isSuccess(resultCode, webApiResponse);
                if (updated) {
                    applyServerSubscription(webApiResponse.getJsonResponseString());
                }
                if (updateListener != null) {
                    updateListener.send(updated ? RESULT_SUBSCRIPTION_UPDATED : RESULT_SUBSCRIPTION_UPDATE_FAILED, null);
                }
                stopSelf(startId);
            }
        });
        startService(intent);
    }

    /**
     * All four conditions must hold: the response result code, a parsed response, no exception and
     * HTTP 200.
     */
    private static boolean isSuccess(int resultCode, WebApiResponse webApiResponse) {
        return resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE && webApiResponse != null && webApiResponse.getException() == null
                && webApiResponse.getHttpStatusCode() == 200;
    }

    /**
     * Stores the server's subscription the way UserPreferences.loadServerPreferences does. A reply
     * without a next billing date leaves the stored expiry as it is.
     */
    private static void applyServerSubscription(String jsonResponse) {
        // A null or empty body changes nothing.
        if (TextUtils.isEmpty(jsonResponse)) {
            return;
        }
        try {
            // optJSONObject gives null when the key is missing or does not hold an object, so such
            // replies store nothing.
            JSONObject subscriptionJSONObject = new JSONObject(jsonResponse).optJSONObject("subscription");
            if (subscriptionJSONObject != null) {
                // The raw subscription object is stored even when it has no billing date.
                UserPreferences.setDrupalSubscriptionJsonObject(subscriptionJSONObject.toString());
                // The null fallback makes a missing key give null, which isEmpty treats like an
                // empty string.
                String subscriptionExpiry = subscriptionJSONObject.optString("next_billing_date", null);
                if (!TextUtils.isEmpty(subscriptionExpiry)) {
                    UserPreferences.setSubscriptionExpiryDate(subscriptionExpiry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One pending retry at a time: a new schedule replaces the previous alarm.
     */
    private static void scheduleAddSubscriptionRetry(Context context) {
        // Without an AlarmManager no retry is scheduled.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent retryIntent = new Intent(context, AddSubscriptionRetryAlarmReciever.class);
        // Request code 0 and the same explicit intent give a matching PendingIntent every time,
        // and that is what lets AlarmManager.set replace the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed realtime counts from boot, including sleep, and is not changed by wall-clock
        // edits; WAKEUP lets the alarm wake the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ADD_SUBSCRIPTION_RETRY_DELAY, pendingIntent);
    }
}
