/*
 * Collects one weight value and sends it to the server as an upload, edit or delete, then removes
 * itself. getInstance stores the entry id and request type in the arguments, and onActivityCreated
 * reads them back. A delete is posted at once; the other types open the weight picker, whose
 * result arrives in onActivityResult. generateWeightEntryData and hitAPI turn the id and weight
 * into JSON and start the web service. WeightEntryServerResponse handles the reply by notifying
 * the parent fragment, refreshing the My Day or My Journey screen and calling destroySelf, which
 * is also how a cancelled or empty pick ends.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyDayFragment;
import com.lannorix.jillianmichaels.fragments.MyDayMyJourneyParentFragment;
import com.lannorix.jillianmichaels.fragments.MyJourneyFragment;
import com.lannorix.jillianmichaels.interfaces.DataEntryResultReceiver;
import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingWeightPickerActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to upload new weight/edit weight entry and delete weight entries
 */
public class WeightEntryFragment extends CardBaseFragment {
    private static final String TAG = WeightEntryFragment.class.getSimpleName();
    /**
     * Used both as an argument key and as a key in the result bundle handed to the parent
     * fragment, so the parent reads the same names.
     */
    public static final String DATA_WEIGHT_ENTRY_ID = "weight_entry_id";
    /**
     * Result-bundle key for the weight taken from the picker; it is 0 for a delete, because no
     * weight is picked then.
     */
    public static final String DATA_WEIGHT_ENTRY_VALUE = "weight_entry_value";
    /**
     * Zero means there is no existing entry, as for a new upload; only a positive id is written
     * into the request JSON.
     */
    private long weightEntryId;
    /**
     * Set only from the picker result, so it stays 0 for deletes and a delete request carries the
     * id alone.
     */
    private float weightKG;
    private UltralitefootAPIService.WEB_SERVICE_TYPES wsType;
    private ActionableCellInfoBean actionableCellInfoBean;

    /**
     * Request code for the picker launch; onActivityResult checks for it before reading a weight.
     */
    private final int WEIGHT_PICKER = 1;

    public static WeightEntryFragment getInstance(CardInfoBean cardInfoBean,
                                                  long weightEntryId,
                                                  UltralitefootAPIService.WEB_SERVICE_TYPES wsType) {
        // Stays null for any other type, null included, so callers get no fragment for non-weight
        // requests.
        WeightEntryFragment weightEntryFragment = null;
        if(null != wsType && (wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_EDIT
                || wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD
                || wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE)) {
            weightEntryFragment = new WeightEntryFragment();
            weightEntryFragment.setCardInfo(cardInfoBean);
            Bundle b = new Bundle();
            b.putLong(DATA_WEIGHT_ENTRY_ID, weightEntryId);
            // Stored as the enum ordinal; onActivityCreated indexes values() with it, so the
            // stored and read enum order must match.
            b.putInt("WS_Type", wsType.ordinal());
            weightEntryFragment.setArguments(b);
        }
        return weightEntryFragment;
    }

    private void hitAPI(JSONObject jsonObject) {
        // Nothing is sent when the JSON is null or empty or the activity is gone. In that case no
        // reply arrives, so the fragment is not removed either.
        if(null != jsonObject && jsonObject.length() > 0) {
            String data = jsonObject.toString();
            if(!TextUtils.isEmpty(data)) {
                // The reply is delivered to a new WeightEntryServerResponse, which closes this
                // fragment once it has handled the reply.
                Intent intent = getIntentForService(wsType, new WeightEntryServerResponse(), true, true);
                intent.putExtra("json_data", data);
                if(null != sActivity) {
                    sActivity.startService(intent);
                }
            }
        }
    }

    /**
     * Each key is added only when its value is positive. Upload with id 0 and weight 70.5 gives
     * {"weight":70.5}; delete with id 42 gives {"id":42}; with both 0 it returns null, which
     * hitAPI ignores.
     */
    private JSONObject generateWeightEntryData() {
        JSONObject jsonObject = null;
        try {
            if(weightEntryId > 0) {
                jsonObject = new JSONObject();
                jsonObject.put("id", weightEntryId);
            }
            if(weightKG > 0) {
                if(null == jsonObject) {
                    jsonObject = new JSONObject();
                }
                jsonObject.put("weight", weightKG);
            }
        } catch (JSONException e) {
            // On a JSON error the partly built object is dropped, so hitAPI sends nothing.
            Log.e(TAG, "Error generating JSON: " + e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if(null != b) {
            // A missing id reads as 0, which treats the request as having no existing entry.
            weightEntryId = b.getLong(DATA_WEIGHT_ENTRY_ID, 0);
            wsType = UltralitefootAPIService.WEB_SERVICE_TYPES.values()[b.getInt("WS_Type")];
        }
        // After recreation the delete or picker launch already happened, so neither is repeated;
        // this avoids a second request or a second picker.
        if (null != savedInstanceState) {
            // Restored after recreation: the request or picker was already started before.
        } else if (wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE) {
            //Generate data and post to server
            hitAPI(generateWeightEntryData());
        } else {
            //All other web service requests initiate a weight picker to get the weight from the user
            Intent weightPickerIntent = new Intent(getActivity(), OnboardingWeightPickerActivity.class);
            // The picker is asked not to persist or upload the value itself; this fragment builds
            // and sends the request from the returned weight.
            weightPickerIntent.putExtra("com.evsatec.galloway.extra_should_persist_and_upload", false);
            startActivityForResult(weightPickerIntent, WEIGHT_PICKER);
            if(null != cardInfoBean && cardInfoBean instanceof ActionableCellInfoBean) {
                actionableCellInfoBean = (ActionableCellInfoBean)cardInfoBean;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a different request code or a missing intent all fall through to
        // destroySelf.
        if(Activity.RESULT_OK == resultCode && requestCode == WEIGHT_PICKER && null != data) {
            // A missing extra reads as 0, which the check below treats as no weight and closes the
            // fragment.
            weightKG = data.getFloatExtra("com.evsatec.galloway.extra_weight_in_metrics_value", 0);
            if(weightKG > 0) {
                //Generate server data and hit the API
                hitAPI(generateWeightEntryData());
            } else {
                destroySelf();
            }
        } else {
            destroySelf();
        }
    }

    /**
     * Removes this fragment through its parent's child manager, matching how
     * WeightGraphCardFragment adds it. Without a parent fragment nothing is removed.
     */
    private void destroySelf() {
        if(getParentFragment() != null) {
            FragmentManager childFragmentManager = getParentFragment().getChildFragmentManager();
            if(null != childFragmentManager) {
                childFragmentManager.beginTransaction()
                        .remove(this).commit();
            }
        }
    }

    /**
     * Receives the server reply for hitAPI's request. It shows a toast for an edit or delete,
     * passes the id and weight to the parent, refreshes the host screen and then closes this
     * fragment.
     */
    private class WeightEntryServerResponse implements OnServerResponseReceiver {

        @Override
        public void onServerResponseReceived(int wsType, WebApiResponse webApiResponse) {
            // The parameter shadows the field and holds an ordinal, so each branch compares it
            // with the enum ordinal.
            if(wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD.ordinal()) {
                //No message is shown for an upload
            } else if(wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_EDIT.ordinal()) {
                Toast.makeText(getActivity(), "Weight Entry Edited Successfully", Toast.LENGTH_SHORT).show();
            } else if(wsType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE.ordinal()) {
                Toast.makeText(getActivity(), "Weight Entry Deleted Successfully", Toast.LENGTH_SHORT).show();
            }
            //Pass the result on to the parent fragment
            Fragment parentFragment = getParentFragment();
            // Only a parent that implements DataEntryResultReceiver gets the id and weight bundle;
            // any other parent is skipped.
            if(null != parentFragment && parentFragment instanceof DataEntryResultReceiver) {
                Bundle result = new Bundle();
                result.putLong(DATA_WEIGHT_ENTRY_ID, weightEntryId);
                result.putFloat(DATA_WEIGHT_ENTRY_VALUE, weightKG);
                ((DataEntryResultReceiver)parentFragment).onDataEntryResultReceived(result);
            }
            //Refresh the myDay/Journey screen card so that the new weight can show up
            if (null != sActivity) {
                // The My Day fragment is looked up by tag first, and My Journey only if My Day is
                // not found; if neither exists, no refresh happens.
                MyDayMyJourneyParentFragment myDayFragInstance = (MyDayMyJourneyParentFragment) sActivity.getSupportFragmentManager().findFragmentByTag(MyDayFragment.class.getSimpleName());
                if(null == myDayFragInstance) {
                    myDayFragInstance = (MyDayMyJourneyParentFragment) sActivity.getSupportFragmentManager().findFragmentByTag(MyJourneyFragment.class.getSimpleName());
                }
                if(null != myDayFragInstance) {
                    myDayFragInstance.refreshData();
                }
            }

            //Close this fragment now!
            destroySelf();
        }
    }
}
