/*
 * The final AMP step, which lists ingredient macros as checkboxes. onActivityCreated starts
 * UltralitefootAPIService with a GET request. The ResultReceiver parses the JSON reply into three
 * parallel arrays, hides the progress bar and attaches the adapter. Toggling a checkbox writes
 * into macrosSelected. save() replaces the base save and sends every id with its flag as an UPDATE
 * request through the same receiver. That request's success branch calls
 * activity.saveAndPresentNextFragment(). Failures from either request are shown as a long toast.
 */
package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMP_FoodRestrictionsFragment extends BaseAMPFragment {

    private ListView macroListView;
    LayoutInflater inflater;
    /**
     * macroNames, macroIds and macrosSelected are parallel arrays sized to ingredientMacros, so
     * index i describes list row i in all three.
     */
    String macroNames[];
    int macroIds[];
    boolean macrosSelected[];
    /**
     * Stays null until a GET reply parses. Until then the adapter reports zero rows and save()
     * returns false.
     */
    JSONArray ingredientMacros;
    private ProgressBar progressBar;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Row count follows the server array, so the list is empty until data arrives.
            return ingredientMacros != null ? ingredientMacros.length() : 0;
        }

        @Override
        public String getItem(int position) {
            return ingredientMacros != null ? macroNames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            Integer id = null;

            if (macroIds != null) {
                id = macroIds[position];
            }

            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled one. Recycled rows are rebound
            // below like new ones.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.food_restriction_item_layout, null);
                convertView.setTag(position);
            }

            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.food_restriction_checkbox);
            checkBox.setText(UtillFunctions.convertFirstAlphabetToCapital(macroNames[position]));
            // The old listener must be removed before setChecked. Otherwise a recycled row's
            // listener, still pointing at its previous position, would copy this row's state into
            // the wrong slot.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(macrosSelected[position]);
            // The tag carries the row's current position, so the listener updates the slot for the
            // data now bound, not the row's first position.
            checkBox.setTag(position);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Integer position1 = (Integer)buttonView.getTag();
                macrosSelected[position1] = isChecked;

            });

            return convertView;
        }
    };

    public static AMP_FoodRestrictionsFragment instanceOf(Bundle arguments) {
        AMP_FoodRestrictionsFragment f = new AMP_FoodRestrictionsFragment();
        f.setArguments(arguments);
        return f;
    }

    private void getFoodRestrictionsData() {

    }

    /**
     * new Handler() binds to the constructing thread's Looper, so onReceiveResult runs on that
     * thread and may touch views.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only RESULT_CODE_RESPONSE results carry a WebApiResponse. Other codes are ignored.
            if (resultCode != UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                return;
            }

            WebApiResponse response = resultData.getParcelable("web_api_response");
            Exception exception = response.getException();

            if (exception == null) {
                int httpCode = response.getHttpStatusCode();
                if (httpCode == 200) { //Success
                    // The receiver compares the WS_Type in the result with the GET ordinal to tell
                    // the load reply from the update reply sent by save().
                    int serviceType = resultData.getInt("WS_Type");

                    if (serviceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_INGREDIENT_MACROS.ordinal()) {
                        ArrayList<Parcelable> modelList = (ArrayList)response.getInfoBeanList();
                        String jsonString = response.getJsonResponseString();

                        try {
                            // Each element needs "title", "id" and "selected". A missing key
                            // throws JSONException, which is only printed, so the progress bar
                            // stays visible and the list is not attached.
                            ingredientMacros = new JSONArray(jsonString);
                            macroNames = new String[ingredientMacros.length()];
                            macroIds = new int[ingredientMacros.length()];
                            macrosSelected = new boolean[ingredientMacros.length()];

                            for (int i = 0; i < ingredientMacros.length(); i++) {
                                JSONObject jsonObject = ingredientMacros.getJSONObject(i);
                                macroNames[i] = jsonObject.getString("title");
                                macroIds[i] = jsonObject.getInt("id");
                                macrosSelected[i] = jsonObject.getBoolean("selected");
                            }

                            progressBar.setVisibility(View.GONE);
                            macroListView.setAdapter(adapter);
                        } catch (JSONException jsone) {
                            jsone.printStackTrace();
                        }
                    } else {
                        // Any other request type, meaning the update from save(), advances the
                        // flow once it succeeds with 200.
                        activity.saveAndPresentNextFragment();
                    }
                } else {
                    // A non-200 status shows the message parsed from the HTTP error body.
                    String errorMsg = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                }
            } else {

                // The server's error message is preferred. If it is empty, the exception's own
                // message is used, and a host-lookup failure is swapped for a connectivity hint.
                String errorMsg = UtilityMethods.parseErrorMessage(response.getHttpErrorMessage());
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = response.getException().getMessage();

                    if (!TextUtils.isEmpty(errorMsg)) {
                        if (errorMsg.contains("Unable to resolve host")) {
                            errorMsg = "Sorry, no internet connectivity. Switch your network.";
                        }
                    }
                }

                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected String getButtonText() {
        return "Finish";
    }

    /**
     * Returns true, marking this step as one that supplies its own save() instead of the default
     * settings save.
     */
    @Override
    public boolean shouldOverrideSaveFunction() {
        return (true);
    }

    /**
     * The receiver and the request type's ordinal travel in the intent, so the reply comes back to
     * this fragment and can be routed by WS_Type.
     */
    protected Intent getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES serviceType, boolean isAnonymousUser) {

        Intent msgIntent = new Intent(Intent.ACTION_SYNC, null, activity, UltralitefootAPIService.class);
        msgIntent.putExtra("status_reciever", receiver);
        msgIntent.putExtra("WS_Type", serviceType.ordinal());
        return msgIntent;
    }

    @Override
    protected String getTitle() {
        return "Food Restrictions";
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return (R.drawable.amp_food_restriction);
    }

    /**
     * Left empty because selections go to the server in save() and are not written into
     * settingsBean.
     */
    @Override
    public void updateSettingsWithSelection() {
    }

    /**
     * Called from onActivityCreated, so the list is refetched every time the fragment's activity
     * is created.
     */
    protected void hitDynSettingsApi() {
        Intent msgIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_INGREDIENT_MACROS, true);
        activity.startService(msgIntent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        macroListView = (ListView)view.findViewById(R.id.food_restrictions_list_view);
        progressBar = (ProgressBar)view.findViewById(com.facebook.share.R.id.progress_bar);
        inflater = LayoutInflater.from(activity);

        hitDynSettingsApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amp_food_restrictions, container, false);
    }

    /**
     * Builds {"data":[{"id":..,"selected":..},...]} from the parallel arrays. For example, ids 4
     * and 9 with only the second checked give
     * {"data":[{"id":4,"selected":false},{"id":9,"selected":true}]}. It returns true once the
     * request is started. It returns false if nothing was loaded yet or the JSON could not be
     * built. Moving to the next step waits for the receiver.
     */
    @Override
    public boolean save() {

        Intent msgIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_INGREDIENT_MACROS, true);

        try {
            JSONArray jsonArray = new JSONArray();
            if (ingredientMacros != null) {
                for (int i = 0; i < ingredientMacros.length(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", macroIds[i]);
                    jsonObject.put("selected", macrosSelected[i]);
                    jsonArray.put(jsonObject);
                }

                JSONObject job = new JSONObject();
                job.put("data", jsonArray);

                msgIntent.putExtra("json_data", job.toString());
                activity.startService(msgIntent);

                return true;
            }

        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return false;
    }
}
