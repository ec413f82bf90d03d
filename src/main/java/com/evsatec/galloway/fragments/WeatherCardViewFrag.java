/*
 * Fills a weather card with description, wind, temperature, humidity, icon and animated
 * background, from JSON either passed in or fetched for the device's location. Without JSON,
 * onViewCreated calls fetchLocation, which asks for coarse location permission if needed; once it
 * is granted it gets a current location, and hitWeatherApi starts the web service with its
 * latitude and longitude. The answer arrives in onServerResponseReceiver, is stored in
 * jsonResponseString and saved to user preferences, and updateWeatherCardFrag parses it into the
 * views, finishing with initUIForDesc to pick images. View fields are bound in onViewCreated, so
 * rendering relies on it having run.
 */
package com.evsatec.galloway.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.parsers.WeatherCardInfoBean;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evsatec.galloway.R;
import com.evsatec.galloway.bottomsheets.ClimateDetailBottomDialogFrag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class WeatherCardViewFrag extends CardBaseFragment {

    private ImageView weatherImage;
    private GifImageView backgroundImage;
    private TextView windValue;
    private TextView humidityValue;
    private TextView weatherType;
    private TextView temperatureValue;
    /**
     * Raw weather JSON, either passed to the constructor or set from the service response; a null
     * or empty value makes onViewCreated fetch fresh data.
     */
    private String jsonResponseString;

    private static final String TAG = "WeatherCardViewFrag";

    /**
     * Matched as substrings of the lower-cased description in initUIForDesc, in the order checked
     * there rather than declaration order.
     */
    private static final String CLEAR_SKY = "clear sky";
    private static final String THUNDERSTORM = "thunderstorm";
    private static final String RAIN = "rain";
    private static final String SNOW = "snow";
    private static final String SLEET = "sleet";
    private static final String SCATTERED_CLOUDS = "scattered clouds";
    private static final String ATMOSPHERE = "atmosphere";
    private static final String DRIZZLE = "drizzle";

    public WeatherCardViewFrag() {
    }

    /**
     * Keeps the inherited card bean; jsonResponseString stays null, so this card fetches its
     * weather when its view is created.
     */
    public WeatherCardViewFrag(CardInfoBean cardInfoBean) {
        this.cardInfoBean = cardInfoBean;
    }

    public WeatherCardViewFrag(String jsonResponseString) {
        this.jsonResponseString = jsonResponseString;
    }

    private void fetchLocation() {

        if (ContextCompat.checkSelfPermission(sActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the request before; the dialog explains first, and its
            // OK button asks through ActivityCompat on the activity, so that answer is delivered
            // to the activity's callback rather than this fragment's.
            if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Required Location Permission")
                        .setMessage("You have to allow  Galloway to access your location")
                        .setPositiveButton("OK", (dialog, which) -> ActivityCompat.requestPermissions(sActivity,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION))

                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();


            } else {
                // Fragment-level request, so the answer comes back to onRequestPermissionsResult
                // below.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
        } else {

            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                    sActivity);

            // No cancellation token is given and the success listener is scoped to the activity; a
            // null location, when no fix is available, ends the flow with the card left unfilled.
            mFusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)

                    .addOnSuccessListener(sActivity, location -> {
                        Log.d("Location Object is: ", location + "");
                        if (location != null) {
                            hitWeatherApi(location.getLatitude(), location.getLongitude());
                        }
                    });
        }
    }

    /**
     * Formats today as abbreviated month, two-digit day and four-digit year, with month names from
     * the device locale.
     */
    private String getFormattedTodayDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    private void hitWeatherApi(double latitude, double longitude) {
        // The location callback is asynchronous and may fire after the fragment is removed from
        // its activity; the request is skipped then.
        if (isAdded() == false)
            return;

        Intent serviceIntent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEATHER, onServerResponseReceiver, true, true);
        serviceIntent.putExtra("lat", latitude);
        serviceIntent.putExtra("lon", longitude);
        sActivity.startService(serviceIntent);
    }

    private final OnServerResponseReceiver onServerResponseReceiver = new CardBaseFragment.OnServerResponseReceiver() {
        @Override
        public void onServerResponseReceived(int resultId, WebApiResponse response) {
            // The string is saved only when non-null, but updateWeatherCardFrag is still called
            // and returns early on null by itself.
            jsonResponseString = response.getJsonResponseString();
            if (jsonResponseString != null)
                UserPreferences.saveWeatherCardJSONString(jsonResponseString);
            updateWeatherCardFrag();

        }
    };

    /**
     * Check order settles overlaps: "thunderstorm with light rain" matches thunderstorm before
     * rain, "light intensity drizzle rain" gets the rain images, and text matching no keyword,
     * such as "few clouds", or a null or empty description, gets the cloudy icon over a black
     * background.
     */
    private void initUIForDesc(String desc) {
        int imageToSet;
        int backGroundImageToSet;

        if (desc != null) {

            desc = desc.toLowerCase();

            if (desc.contains(CLEAR_SKY)) {
                imageToSet = R.drawable.ic_clear_sky;
                backGroundImageToSet = R.drawable.gif_clear_sky;
            } else if (desc.contains(THUNDERSTORM)) {
                imageToSet = R.drawable.ic_thunderstorm;
                backGroundImageToSet = R.drawable.gif_thunderstorm;
            } else if (desc.contains(RAIN)) {
                imageToSet = R.drawable.ic_rain;
                backGroundImageToSet = R.drawable.gif_rain;
            } else if (desc.contains(SNOW) || desc.contains(SLEET)) {
                imageToSet = R.drawable.ic_snow;
                backGroundImageToSet = R.drawable.gif_snow;
            } else if (desc.contains(SCATTERED_CLOUDS)) {
                imageToSet = R.drawable.ic_scattered_clouds;
                backGroundImageToSet = R.drawable.gif_scattered_clouds;
            } else if (desc.contains(ATMOSPHERE)) {
                imageToSet = R.drawable.ic_atmosphere;
                backGroundImageToSet = R.drawable.gif_atmosphere;
            } else if (desc.contains(DRIZZLE)) {
                imageToSet = R.drawable.ic_drizzle;
                backGroundImageToSet = R.drawable.gif_drizzle;
            } else {
                imageToSet = R.drawable.ic_cloudy;
                backGroundImageToSet = R.color.black;
            }
        } else {
            imageToSet = R.drawable.ic_cloudy;
            backGroundImageToSet = R.color.black;
        }
        setupUI(imageToSet, backGroundImageToSet);
    }

    private void setupUI(@DrawableRes int imageToSet, @DrawableRes int backGroundImageToSet) {
        weatherImage.setImageResource(imageToSet);
        backgroundImage.setImageResource(backGroundImageToSet);
    }

    private void updateWeatherCardFrag() {

        // Returns on null and on the literal text null in any letter case, leaving the views as
        // they were.
        if (jsonResponseString == null || jsonResponseString.equalsIgnoreCase("null"))
            return;

        WeatherCardInfoBean weatherCardInfoBean = new WeatherCardInfoBean();
        weatherCardInfoBean = weatherCardInfoBean.parse(jsonResponseString, weatherCardInfoBean);

        // Stays empty when there is no usable first weather entry; the type text is then left
        // unchanged and initUIForDesc falls to its default images.
        String desc = "";

        List<WeatherCardInfoBean.Weather> weatherList = weatherCardInfoBean.getWeather();

        if (weatherList != null && weatherList.size() > 0) {
            // Only the first weather entry is read; any further entries are ignored.
            WeatherCardInfoBean.Weather weather = weatherList.get(0);
            if (weather != null && weather.getDescription() != null) {
                desc = weather.getDescription();
                weatherType.setText(desc);
            }
        }

        WeatherCardInfoBean.Wind wind = weatherCardInfoBean.getWind();
        // A speed of zero or below leaves the wind text unchanged; the speed is treated as miles
        // per hour, run through milesToKM for metric users, and shown with two decimals, e.g. 12.5
        // becomes "12.50 mph".
        if (wind != null && wind.getSpeed() > 0) {
            double speed = wind.getSpeed();
            speed = UserPreferences.UserWantsMetricUnits() ? UtilityMethods.milesToKM(speed) : speed;
            String unit = UserPreferences.UserWantsMetricUnits() ? "kph" : "mph";
            windValue.setText(String.format(Locale.getDefault(), "%.02f %s", speed, unit));
        }

        WeatherCardInfoBean.Main main = weatherCardInfoBean.getMain();
        // A missing main block is treated as no reading.
        double temp = main != null ? main.getTemp() : 0;
        // Only readings above zero are shown, so a Fahrenheit reading of 0 or below leaves the
        // temperature text unchanged; metric users get it converted to Celsius with a degree sign
        // and C.
        if (temp > 0) {
            String unit = "";
            if (UserPreferences.UserWantsMetricUnits()) {
                temp = UtilityMethods.getCelsiusFromFahrenheit(temp);
                unit = "\u00B0 C";
            } else {
                unit = "\u00B0 F";
            }

            temperatureValue.setText(String.format(Locale.getDefault(), "%.02f%s", temp, unit));
        }

        if (main != null && main.getHumidity() != null) {
            // The humidity value is joined with a space and a percent sign.
            String humidityInfo = main.getHumidity() + " %";
            humidityValue.setText(humidityInfo);
        }
        // Runs even when nothing above was set, so the icon and background always follow desc and
        // fall back to the defaults when it is empty.
        initUIForDesc(desc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_weather_card_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping anywhere on the card opens the climate detail sheet.
        view.setOnClickListener(v -> showClimateDetails(v));
        temperatureValue = (TextView) view.findViewById(R.id.temperature_value);
        windValue = (TextView) view.findViewById(R.id.wind_value);
        weatherImage = (ImageView) view.findViewById(R.id.weatherimageView);
        backgroundImage = (GifImageView) view.findViewById(R.id.gifImageView);
        humidityValue = (TextView) view.findViewById(R.id.humidity_value);
        weatherType = (TextView) view.findViewById(R.id.weathertype);
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setText(getFormattedTodayDate());

        // Supplied JSON is rendered at once with no location or network work; otherwise the
        // location flow starts and the views fill in when the response arrives.
        if (TextUtils.isEmpty(jsonResponseString)) {
            fetchLocation();
        } else
            updateWeatherCardFrag();
    }

    private void showClimateDetails(View v) {
        ClimateDetailBottomDialogFrag climateDetailBottomDialogFrag = new ClimateDetailBottomDialogFrag();
        climateDetailBottomDialogFrag.show(sActivity.getSupportFragmentManager(), null);
    }

    /**
     * Returns the JSON currently held, which is null until a response arrives when none was
     * supplied.
     */
    public String getWeatherJsonString() {
        return jsonResponseString;
    }

    /**
     * Request code shared by both permission requests and checked in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested; on a grant
        // fetchLocation runs again and now takes the location branch, while a denial or an empty
        // result does nothing further.
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            fetchLocation();

    }


}
