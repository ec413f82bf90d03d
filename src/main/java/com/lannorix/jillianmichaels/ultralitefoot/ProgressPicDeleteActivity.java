/*
 * Dialog-style screen that shows one progress photo with its weight and date from the launch
 * extras and lets the user delete it on the server. Delete opens a confirmation dialog; Yes builds
 * a JSON body from the image id and starts UltralitefootAPIService with a ResultReceiver. A
 * successful delete response finishes with RESULT_OK and the launch intent, so the caller gets its
 * own extras back; Close finishes with RESULT_CANCELED.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProgressPicDeleteActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_DATA_IMAGE_URL = "image_url";
    public static final String EXTRA_DATA_WEIGHT = "image_weight";
    public static final String EXTRA_DATA_DATE = "image_date";
    public static final String EXTRA_DATA_IMAGE_ID = "image_id";
    private static final String TAG = "ProgressPicDeleteActivity";

    private Button deleteButton, closeButton;
    private ImageView imageView;
    private TextView weightTextView, dateTextView;
    private ProgressBar progressBar;

    public static final int REQUEST_CODE_DELETE_PIC = 101;

    /**
     * The Handler is made during field setup on the main thread, so results arrive on the UI
     * thread and can touch views. The spinner is hidden for any result code.
     */
    private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            progressBar.setVisibility(View.GONE);
            // 3 marks a finished web service call
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                WebApiResponse obj = ((WebApiResponse) resultData.getParcelable("web_api_response"));

                if (obj.getException() == null) {
                    if (obj.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {

                        @SuppressWarnings("unchecked")
                        ArrayList<Parcelable> mHeightFeet = (ArrayList) obj.getInfoBeanList();
                        String json = obj.getJsonResponseString();
                        String mMessage = obj.getHttpStatusResponseMessage();
                        // A 200 counts as success only when the bean list is non-empty or the JSON
                        // text is non-empty; a 200 with neither just hides the spinner and leaves
                        // the screen open.
                        if ((mHeightFeet != null && mHeightFeet.size() > 0) || !TextUtils.isEmpty(json)) {
                            // Only a photo-delete response finishes the screen.
                            if (resultData.getInt("WS_Type") == UltralitefootAPIService.WEB_SERVICE_TYPES.
                                    WS_USER_PHOTO_DELETE.ordinal()) {
                                deletedCompleted();
                            }
                        }
                    } else {
                        // A non-200 status shows the parsed server error as a toast and keeps the
                        // screen open for another try.
                        String mMessage = UtilityMethods.parseErrorMessage(obj.getHttpErrorMessage());
                        Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // On an exception the parsed server message wins; if it is empty the exception
                    // text is used, and a host-resolution failure becomes a connectivity message.
                    String mMessage = UtilityMethods.parseErrorMessage(obj.getHttpErrorMessage());
                    if (TextUtils.isEmpty(mMessage)) {
                        mMessage = obj.getException().getMessage();
                        if (!TextUtils.isEmpty(mMessage)) {
                            if (mMessage.contains("Unable to resolve host")) {
                                mMessage = "Sorry, no internet connectivity. Switch your network.";
                            }
                        }
                    }
                    Toast.makeText(getApplicationContext(), mMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void cancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Passing back the launch intent returns its extras, including the image id, to the caller.
     */
    private void deletedCompleted() {

        if (getIntent() != null) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Returns {"id":<id>} for a positive id, e.g. 42 gives {"id":42}; a missing id reads as 0 and
     * yields null, which hitAPI ignores.
     */
    private String getJsonString() {
        String jsonString = null;
        long imageId = 0;
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                imageId = bundle.getLong(EXTRA_DATA_IMAGE_ID);
            }
        }
        if (imageId > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", imageId);
                jsonString = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return jsonString;
            }
        }

        return jsonString;
    }

    private void hitAPI(String jsonData) {
        // A null or empty body sends no request and leaves the spinner hidden.
        if (!TextUtils.isEmpty(jsonData)) {
            progressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), UltralitefootAPIService.class);

            // These extra keys must match the ones the service reads.
            intent.putExtra("status_reciever", receiver);
            intent.putExtra("WS_Type", UltralitefootAPIService.WEB_SERVICE_TYPES.WS_USER_PHOTO_DELETE.ordinal());
            intent.putExtra("json_data", jsonData);
            startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete) {

            showDeleteAlertDialog();

        } else if (v.getId() == R.id.close) {

            cancelled();

        }
    }


    /**
     * The dialog can be cancelled by tapping outside it; No only dismisses, and only Yes sends the
     * delete request.
     */
    private void showDeleteAlertDialog() {
        //create the AlertDialog
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Delete Entry");
        b.setMessage("Are you sure you want to delete this Photo?");
        b.setCancelable(true);

        // Possible yes and no selections
        b.setPositiveButton("Yes",
                (dialog, which) -> {
                    dialog.dismiss();
                    hitAPI(getJsonString());
                });
        b.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        });


        AlertDialog ad = b.create();
        ad.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_journey_progresscard_picker);

        imageView = (ImageView) findViewById(R.id.image);
        weightTextView = (TextView) findViewById(R.id.weight_text);
        dateTextView = (TextView) findViewById(R.id.date_text);
        deleteButton = (Button) findViewById(R.id.delete);
        closeButton = (Button) findViewById(R.id.close);

        progressBar = findViewById(R.id.pic_delete_progress);

        // Without extras the image and texts keep their layout defaults; weight and date are set
        // only when non-empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String imageUrl = extras.getString(EXTRA_DATA_IMAGE_URL);
            String weightText = extras.getString(EXTRA_DATA_WEIGHT);
            String DateText = extras.getString(EXTRA_DATA_DATE);
            ImageLoader.getInstance().displayImage(imageUrl, imageView);

            if (!TextUtils.isEmpty(weightText)) {
                weightTextView.setText(weightText);
            }
            if (!TextUtils.isEmpty(DateText)) {
                dateTextView.setText(DateText);
            }
        }
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

    }

}
