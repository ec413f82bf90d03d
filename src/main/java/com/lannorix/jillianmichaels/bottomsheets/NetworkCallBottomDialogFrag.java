/*
 * Runs web-service calls for a bottom sheet and reports the result. getIntentForService gives the
 * host activity this fragment's ResultReceiver. When a RESULT_CODE_RESPONSE arrives, a successful
 * reply goes to parseJsonResponse, and HTTP errors or exceptions hide the loading view and show a
 * toast. Every step goes through sActivity, so the fragment must be attached to a
 * GenericParentActivity.
 */
package com.lannorix.jillianmichaels.bottomsheets;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import java.util.ArrayList;

public abstract class NetworkCallBottomDialogFrag extends BaseBottomDialogFrag {

  /**
   * The no-argument Handler binds to the looper of the thread that creates the fragment, so
   * onReceiveResult runs on that thread.
   */
  private final ResultReceiver receiver = new ResultReceiver(new Handler()) {
    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
        WebApiResponse apiResponse = resultData.getParcelable("web_api_response");
        if (apiResponse.getException() == null) {
          if (apiResponse.getHttpStatusCode() == 200) {
            ArrayList infoBeanList = (ArrayList) apiResponse.getInfoBeanList();
            String text = apiResponse.getJsonResponseString();
            // Parsing happens when either the bean list or the raw text is non-empty, but only the
            // text is passed on.
            if ((infoBeanList != null && infoBeanList.size() > 0) || !TextUtils.isEmpty(text)) {
              parseJsonResponse(text);
            }

            //Hiding the Main LoadView progress
            if (resultData.getBoolean("can_hide_visible_progress_bar")) {
              // On success the loading view is hidden only when the request set
              // can_hide_visible_progress_bar, while both error paths always hide it.
              hideGlobalLoadView();
            }
          } else {
            //Hiding the Main LoadView progress
            hideGlobalLoadView();
            String errorMSg = UtilityMethods.parseErrorMessage(apiResponse.getHttpErrorMessage());
            Toast.makeText(sActivity, errorMSg, Toast.LENGTH_LONG).show();
          }
        } else {
          //Hiding the Main LoadView progress
          hideGlobalLoadView();
          String errorMSg = UtilityMethods.parseErrorMessage(apiResponse.getHttpErrorMessage());
          // When the error body gives no message, the exception text is used instead, and a
          // host-lookup failure is replaced with an offline notice.
          if (TextUtils.isEmpty(errorMSg)) {
            errorMSg = apiResponse.getException().getMessage();
            if (!TextUtils.isEmpty(errorMSg) && errorMSg.contains("Unable to resolve host")) {
              errorMSg = "Sorry, no internet connectivity. Switch your network.";
            }
          }
          Toast.makeText(sActivity, errorMSg, Toast.LENGTH_LONG).show();
        }
      }
    }
  };

  /**
   * Hides the Loading Global progress icon
   */
  private void hideGlobalLoadView() {
    sActivity.hideGlobalLoadView();
  }

  /**
   * Initializing the Intent for WebService Call
   *
   * @param type Type of Service You want to start
   */
  protected Intent getIntentForService(
      UltralitefootAPIService.WEB_SERVICE_TYPES type,
      boolean triggerImmediateAction,
      boolean canHideLoadView) {
    return sActivity.getIntentForService(type, triggerImmediateAction, canHideLoadView, receiver);
  }

  /**
   * Implementor class can implement and process the response data
   *
   * @param jsonResponse json text response data from service.
   */
  protected abstract void parseJsonResponse(String jsonResponse);
}
