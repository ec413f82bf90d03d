package com.lannorix.jillianmichaels.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Bound service that turns fused-location fixes into two streams. Every fix with an accuracy value
 * goes to the speed subject with a smoothed speed. Only fixes that moved far enough from the last
 * published one go to the location subject.
 */
public class LoloLocationService extends Service {
    private Boolean mRequestingLocationUpdates;
    private PublishSubject<Location> locationPublishSubject;
    private PublishSubject<Location> speedPublishSubject;

    private PublishSubject<Double> debugSpeedPublishSubject, debugDistancePublishSubject, debugAccuracyPublishSubject;

    private Location debugPreviousLocation;

    /**
     * Running speed average. It is assigned only in takeEMAvgPaceSample and is kept across binds.
     */
    private double currentEMA = 0;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    private Location previousLocation;

    /**
     * Smoothing window for the speed average; 5 gives each new sample a weight of 2 / 6 = 1/3.
     */
    private static final int NUM_GPS_ROLLING_AVG_SAMPLES = 5;
    /**
     * Seconds, compared against getElapsedTime, which returns whole seconds.
     */
    private static final double MAX_ELAPSED_TIME = 60;
    private static final double MAX_REQUIRED_SPEED = 13.5;
    private static final double MIN_REQUIRED_DISTANCE = 5;
    /**
     * Metres. Fixes with a larger accuracy radius than this are never published as locations.
     */
    private static final double MIN_REQUIRED_ACCURACY = 100.0;

    private static final String TAG = LoloLocationService.class.getSimpleName();

    public static final String ACTION_NO_LOC_UPDATE = "com.evsatec.galloway_no_reliable_loc_update_available";

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Exponential moving average with weight 1/3. Starting from 0, two samples of 3 give 1.0 and
     * then about 1.67, so the first readings after start stay low.
     */
    private double takeEMAvgPaceSample(final double speedSample){
        double multiplier = 2.0 / ((double) NUM_GPS_ROLLING_AVG_SAMPLES + 1.0);
        currentEMA = currentEMA + multiplier * (speedSample - currentEMA);
        return currentEMA;
    }
    public class LoloBinder extends Binder {

        public LoloLocationService getService(){
            return LoloLocationService.this;
        }

        public Observable<Location> getSpeedObservable() {
            return speedPublishSubject;
        }

        public Observable<Location> getLocationObservable() {
            return locationPublishSubject;
        }

        public Observable<Double> getDebugSpeedObservable() {
            return debugSpeedPublishSubject;
        }

        public Observable<Double> getDebugAccuracyObservable() {
            return debugAccuracyPublishSubject;
        }

        public Observable<Double> getDebugDistanceObservable() {
            return debugDistancePublishSubject;
        }

        /**
         * Must be called after each bind. onUnbind completes and nulls both subjects, and until
         * this runs the getters return null.
         */
        public void instantiatePublishers(){
            locationPublishSubject = PublishSubject.create();
            speedPublishSubject = PublishSubject.create();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Clearing the last published fix makes the first fix after binding publish without the
        // distance check.
        previousLocation = null;
        return new LoloBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRequestingLocationUpdates = false;

        debugSpeedPublishSubject = PublishSubject.create();
        debugDistancePublishSubject = PublishSubject.create();
        debugAccuracyPublishSubject = PublishSubject.create();

        // Construct GPS Components
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        // Setup GPS
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousLocation = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Completing the subjects ends every subscriber's stream. They are nulled so later fixes
        // are dropped until instantiatePublishers runs again.
        previousLocation = null;

        if (locationPublishSubject != null) {
            locationPublishSubject.onComplete();
            locationPublishSubject = null;
        }

        if (speedPublishSubject != null) {
            speedPublishSubject.onComplete();
            speedPublishSubject = null;
        }

        return super.onUnbind(intent);
    }

    /**
     * When true, the no-location broadcast is suppressed; fixes are still filtered the same way.
     */
    private boolean userWantContinueWithBadGPS;

    public void setUserWantContinueWithBadGPS(boolean userWantContinueWithBadGPS) {
        this.userWantContinueWithBadGPS = userWantContinueWithBadGPS;
    }

    /**
     * Publishes accuracy, distance and speed of the given location to the debug subjects.
     */
    private void calculateAndPublishDebuggedValues(Location location) {
        if (location != null) {
            if (debugAccuracyPublishSubject != null) {
                debugAccuracyPublishSubject.onNext((double) location.getAccuracy());
            }
            if (debugPreviousLocation != null) {
                final double distance = getDistance(location);
                final double elapsedTime = getElapsedTime(location);
                double speed = location.getSpeed();
                if (speed <= 0.0 && elapsedTime > 0.0) {
                    speed = distance / elapsedTime;
                }
                if (debugDistancePublishSubject != null) {
                    debugDistancePublishSubject.onNext(distance);
                }
                if (debugSpeedPublishSubject != null) {
                    debugSpeedPublishSubject.onNext(speed);
                }
            }
            debugPreviousLocation = location;
        }
    }

    /**
     * Creates a callback for receiving location events.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                final Location locationResult1 = locationResult.getLastLocation();
                // Fixes without an accuracy value are ignored entirely and reach neither subject.
                if (locationResult1.hasAccuracy()) {
                    double speed = 0.0;
                    final double elapsedTime = getElapsedTime(locationResult1);

                    speed = locationResult1.getSpeed();

                    // Fallback when the provider reports no speed: distance over time since the
                    // last published fix, e.g. 20 m over 5 s gives 4 m/s. It is skipped when less
                    // than one whole second has passed.
                    if (speed <= 0.0 && elapsedTime > 0.0) {
                        speed = (getDistance(locationResult1) / getElapsedTime(locationResult1));
                    }

                    // Calculate Rolling Speed
                    speed = takeEMAvgPaceSample(speed);
                    // Set speed on location result
                    locationResult1.setSpeed((float)speed);

                    // The smoothed speed was written into the Location object itself, so the
                    // location subject carries it too.
                    if (speedPublishSubject != null) {
                        speedPublishSubject.onNext(locationResult1);
                    }

                        // previousLocation holds the last published fix, not the last received
                        // one, so distance and elapsed time both grow until a fix is published.
                        if (previousLocation == null) {
                            publishLocation(locationResult1);

                        } else {
                            //Making sure the user has covered a min distance before publishing a coordinate
                            publishLocIfMinDistanceCovered(locationResult1);
                        }
                }
            }
        };
    }

    private void publishLocIfMinDistanceCovered(Location location) {
        //Making sure the user has covered a min distance before publishing a coordinate
        final double accuracy = location.getAccuracy();

        // The required step is half the accuracy radius: a fix with 30 m accuracy must be at least
        // 15 m from the last published fix.
        if (accuracy <= MIN_REQUIRED_ACCURACY) {
            double newDistanceReqForPublishing = accuracy / 2;
            if (getDistance(location) >= newDistanceReqForPublishing) {
                //Getting rid of the anomalous position bug
                publishLocation(location);
            } else {
                publishTimeElapsedError(location);
            }
        } else {
            publishTimeElapsedError(location);
        }
    }

    private void publishLocation(Location location) {
        if (locationPublishSubject != null)
            locationPublishSubject.onNext(location);

        previousLocation = location;
    }

    /**
     * previousLocation only moves on publish. Once 60 s have passed, every rejected fix sends
     * another ACTION_NO_LOC_UPDATE until one is published.
     */
    private void publishTimeElapsedError(Location location) {
        final double elapsedTime = getElapsedTime(location);
        //No reliable location has been published for too long
        if (elapsedTime > MAX_ELAPSED_TIME) {
            //This is where we'd want to present the feedback which we have an error
            if (!userWantContinueWithBadGPS)
                sendBroadcast(new Intent(ACTION_NO_LOC_UPDATE));
        }
    }

    // get distance
    private double getDistance(Location location) {

        if(previousLocation == null || location == null)
            return 0;
        else {
            //Measure the distance between two coordinates
            return previousLocation.distanceTo(location);
        }
    }

    private double getElapsedTime(Location location){
        // check if either old or new location is null
        if(previousLocation == null || location == null)
            return 0;

        // Integer division of milliseconds: 4999 ms gives 4 s, and anything under 1000 ms gives 0.
        return (location.getTime() - previousLocation.getTime()) / 1000; // time in seconds
    }

    /**
     * Sets up the location request with the update intervals and high accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy, with a 5000 ms interval and a 2500 ms fastest interval.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Updates start only if the settings check succeeds. On failure the caller's listener runs and
     * the requesting flag stays false.
     */
    public void startLocationUpdates(OnFailureListener onFailureListener) {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        mRequestingLocationUpdates = true;
                        // Looper.myLooper() is the looper of the thread running this success
                        // listener, which is the main thread because no executor was given.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopLocationUpdates() {
        // No-op unless a request was made. The flag is cleared once removal completes, whether it
        // succeeded or failed.
        if (!mRequestingLocationUpdates) {
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mRequestingLocationUpdates = false;
                    }
                });
    }

}
