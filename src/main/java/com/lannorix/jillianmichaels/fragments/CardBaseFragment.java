/*
 * Base for card fragments that call the web API service and route its replies back.
 * getIntentForService stores one response callback, optionally shows the activity's global loader,
 * and builds a service intent. That intent carries the web service type, the loader flag and this
 * fragment's ResultReceiver. When the service reports a response, the receiver forwards successful
 * results with content to the stored callback and turns errors into a toast, hiding the loader as
 * it goes. The host must be a BaseActivity, since onAttach casts to it.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.util.ArrayList;

/**
 * Base class of the card fragments
 */

public class CardBaseFragment extends Fragment{

    public interface OnServerResponseReceiver{
        void onServerResponseReceived(int wsType, WebApiResponse webApiResponse);
    }

    protected static final String ID = "id";
    protected static final String WEIGHT_DATA  = "weight";

    private static final String TAG = "CardBaseFragment";

    protected BaseActivity sActivity;

    /**
     * Only one callback is held. Each call to getIntentForService replaces it, so any reply goes
     * to the callback of the latest request.
     */
    protected OnServerResponseReceiver sOnServerResponseReceiver;

    /**
     * After clearing, replies still hide the loader and show errors but reach no callback.
     */
    protected void clearServerResponseReceiver() {
        this.sOnServerResponseReceiver = null;
    }

    protected CardInfoBean cardInfoBean;

    /**
     * Used to identify the current card which has
     * been touched from the list of card
     */
    public long getCardPositionInTheList() {
        // Returns 0 when no card info has been set through setCardInfo.
        return cardInfoBean != null ? cardInfoBean.getPositionInTheList() : 0;
    }


    /**
     * Method prepares the intent for the service calling
     * @param wsType
     * @param receiver
     * @param showLoader
     * @param hideLoader hides the loader after a successful response
     * @return
     */
    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES wsType,
                                         OnServerResponseReceiver receiver, boolean showLoader, boolean hideLoader) {
        // Stored before the intent is returned, so the callback is in place before the service can
        // answer.
        this.sOnServerResponseReceiver = receiver;
        if(showLoader && sActivity != null) {
            sActivity.showGlobalLoadView(true, null, null, null, 0);
        }
        // The caller must start the service with this intent; the explicit class targets
        // UltralitefootAPIService directly.
        Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, getContext(), UltralitefootAPIService.class);
        serviceIntent.putExtra("can_hide_visible_progress_bar", hideLoader);
        serviceIntent.putExtra("status_reciever", this.receiver);
        // Sent as an ordinal, and the receiver reads "WS_Type" back from the result data with a
        // default of 0.
        serviceIntent.putExtra("WS_Type", wsType.ordinal());
        return serviceIntent;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity; sActivity is later used for
        // the loader and toasts.
        sActivity = (BaseActivity) context;
    }


    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, so onReceiveResult runs on that thread.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // 3 is the service's success result code
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {

                // Only this result code is handled; any other code is ignored without touching the
                // loader.
                WebApiResponse response = resultData.getParcelable("web_api_response");
                String errorMessage;
                if (response.getException() == null) {
                    if (response.getHttpStatusCode() == 200) {
                        ArrayList<Parcelable> beans = (ArrayList) response.getInfoBeanList();
                        String jsonResponseString = response.getJsonResponseString();
                        // Forwarded only when the bean list is non-empty or the JSON string is
                        // non-empty. A 200 reply with neither reaches no callback, though the
                        // loader may still be hidden.
                        if ((beans != null && beans.size() > 0) || !TextUtils.isEmpty(jsonResponseString)) {
                            int wsType = resultData.getInt("WS_Type", 0);
                            if (sOnServerResponseReceiver != null) {
                                sOnServerResponseReceiver.onServerResponseReceived(wsType, response);
                            }
                        }
                        // On success the loader is hidden only when the request asked for it;
                        // otherwise it stays showing.
                        if (resultData.getBoolean("can_hide_visible_progress_bar")) {
                            sActivity.hideGlobalLoadView();
                        }
                    } else {
                        // Every non-200 reply hides the loader and shows the parsed HTTP error
                        // text.
                        sActivity.hideGlobalLoadView();
                        errorMessage = response.getHttpErrorMessage();
                        errorMessage = UtilityMethods.parseErrorMessage(errorMessage);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    sActivity.hideGlobalLoadView();
                    errorMessage = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                    // When the parsed HTTP message is empty, the exception's own message is used
                    // instead, and a host-resolution failure becomes a connectivity message.
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = response.getException().getMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            if (errorMessage.contains("Unable to resolve host")) {
                                errorMessage = "Sorry, no internet connectivity. Switch your network.";
                            }
                        }
                    }
                    // The toast is shown only while an activity is attached.
                    if (sActivity != null) {
                        Toast.makeText(sActivity, errorMessage, Toast.LENGTH_LONG)
                                .show();
                    }
                }

            }
        }

    };

    /**
     * Sets the bean that getCardPositionInTheList reads.
     */
    protected void setCardInfo(CardInfoBean cardInfo) {
        this.cardInfoBean = cardInfo;
    }


}
