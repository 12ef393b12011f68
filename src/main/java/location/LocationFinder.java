/*
 * Obtains a single location fix and reports it, or an error, through a LocationCallback. If Google
 * Play services was available at construction, requestLocation connects a GoogleApiClient and asks
 * the fused provider for high-accuracy updates. Otherwise it asks LocationManager's best provider.
 * One LocationUpdateListener per request serves both paths, filtering fixes by age and accuracy,
 * and a Timer sends a 30-second timeout into that same listener. The listener's finished and
 * timedOut flags, guarded by its own lock, let a request report at most one of found or timed out.
 */
package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder {
    private GoogleApiClient apiClient=null;
    private LocationRequest locationRequest;
    private static final String LOG_TAG = "LocationFinder";

    private Context context;
    private boolean locationEnabled;

    private LocationManager locationManager = null;
    private String provider;

    public LocationFinder(Context context) {

        this.context = context;
        // Fixed for the life of the object, this picks the fused path or the LocationManager path
        // for every later requestLocation call.
        this.locationEnabled = isPlayServicesAvailable();
    }

    private boolean isPlayServicesAvailable()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return (resultCode==ConnectionResult.SUCCESS);
    }

    /**
     * Al termine della procedura viene invocata la callback. La callback è invocata nel caso di trovato o dopo i 30 secondi l'errore
     */
    public void requestLocation(LocationCallback callback) {
        // If location is off in system settings, nothing is started and the callback, if present,
        // gets ERROR_LOCATION_DISABLED at once.
        if (!isLocationEnabled(context)) {
            if (callback!=null)
                callback.onLocationError(LocationCallback.ERROR_LOCATION_DISABLED);
            return;
        }
        LocationUpdateListener listener = new LocationUpdateListener(callback);
        FixTimeoutTask fixTimeoutTask = new FixTimeoutTask(listener);
        Timer locationFixTimeout = new Timer();
        // The timer starts before either provider is asked. If the permission check below returns
        // early, the listener still gets onTimeout after 30 seconds.
        locationFixTimeout.schedule(fixTimeoutTask, 30 * 1000);

        Criteria criteria = null;

        if (this.locationEnabled) {
            this.apiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(listener)
                    .addOnConnectionFailedListener(listener)
                    .build();

            this.locationRequest = LocationRequest.create();
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            this.locationRequest.setInterval(3000);        // 3 seconds, in milliseconds
            this.locationRequest.setFastestInterval(1000); // 1 second, in milliseconds
            // Updates are requested only in onConnected, after the connection succeeds. A failed
            // connection reports ERROR_LOCATION_FAILD_SDKNOTFOUND instead.
            this.apiClient.connect();
        } else {
            this.locationManager =  (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

            criteria = new Criteria();
            // Passing false lets getBestProvider pick among all providers, including ones
            // currently disabled.
            provider = this.locationManager.getBestProvider(criteria, false);
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //Manca la possibilita -> esci
                return;
            }
            // Asks for updates at least 500 ms apart, with no minimum distance, on the main looper:
            // the caller's IntentService thread ends when its onHandleIntent returns.
            this.locationManager.requestLocationUpdates(provider, 500, 0, listener, Looper.getMainLooper());
        }
    }

    /**
     *  TASK per Timeout di 30secondi
     */
    private class FixTimeoutTask extends TimerTask {
        LocationUpdateListener listener;

        public FixTimeoutTask(LocationUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onTimeout();
        }
    };

    /**
     * Any failure reading LOCATION_MODE counts as disabled. Any mode other than LOCATION_MODE_OFF
     * counts as enabled.
     */
    public static boolean isLocationEnabled(Context context){
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            return false;
        }
        return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
    }


    /**
     * Listener degli update
     */
    private class LocationUpdateListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
            LocationListener, android.location.LocationListener{

        private boolean timedOut;
        private int fixCount;
        private boolean finished;
        private LocationCallback callback;
        /**
         * Holds only the accuracies of rejected fixes, in arrival order. isAccuracyStable compares
         * against them.
         */
        private List<Double> accuracies = new ArrayList<Double>();

        public LocationUpdateListener(LocationCallback callback) {
            this.callback = callback;
            this.fixCount = 0;
            this.timedOut = false;
            this.finished = false;
        }


        /**
         * A fix is stable when its accuracy differs by under 10% from the value three entries
         * back. For example, with [160, 155, 152] stored and a new 150, |150−160|/150 ≈ 0.067, so
         * it is stable. With fewer than three entries nothing is stable, and zero accuracy returns
         * true before the division.
         */
        private boolean isAccuracyStable(float accuracy) {
            if (accuracy == 0)
                return true;
            if (accuracies.size() < 3)
                return false;
            float previousAccuracy = accuracies.get(accuracies.size() - 3).floatValue();
            return (Math.abs(accuracy - previousAccuracy) / accuracy < 0.1);
        }

        /**
         * Runs on the Timer thread. If a fix was already accepted it does nothing; otherwise it
         * reports the timeout and marks the request so that later fixes only stop updates.
         */
        public void onTimeout() {
            synchronized(this) {
                if (!finished) {
                    timedOut = true;
                    callback.onLocationError(LocationCallback.ERROR_LOCATION_TIMED_OUT);
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {

        }


        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized(this) {
                boolean accuracyIsAdequate = true;
                float accuracy = location.getAccuracy();
                Logger.debug(LOG_TAG, "Location has changed " + location.getLatitude() + "," + location.getLongitude() + "("+  accuracy + ")");
                long lastLocationMillis = location.getTime();
                long locationAge = System.currentTimeMillis() - lastLocationMillis;
                // Fixes older than 1,000,000 ms (about 16.7 minutes) are dropped and do not count
                // toward fixCount.
                if (locationAge > 1000 * 1000) {
                    Logger.debug(LOG_TAG, "This location is too old, ignore it");
                    return;
                }
                Logger.debug(LOG_TAG, "This location is " + locationAge + " msecs old");
                int ACCURACY_THRESHOLD = 100;
                // A fix is rejected only if its accuracy is 100 or worse, nonzero, not stable, and
                // fixCount is at most 20. After 21 rejections the next fix is accepted whatever
                // its accuracy. For example, a first fix at 250 is rejected and 250 is recorded.
                if (
                        !(accuracy < ACCURACY_THRESHOLD) &&
                                accuracy != 0 &&
                                isAccuracyStable(accuracy) == false
                                && fixCount <= 20) {
                    accuracyIsAdequate = false;
                    fixCount++;
                    accuracies.add((double) accuracy);
                }

                // After a timeout the error has already been reported, so a late fix only stops
                // updates and never reaches the callback.
                if (timedOut) {
                    finished = true;
                    // locationManager is set only on the LocationManager path, so null means the
                    // fused client registered this listener.
                    if (locationManager!=null)
                        locationManager.removeUpdates(this);
                    else
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                } else if (accuracyIsAdequate){
                    finished = true;
                    if (locationManager!=null)
                        locationManager.removeUpdates(this);
                    else
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                    callback.onLocationFound(location);
                }
            }
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // Starts fused updates with the settings built in requestLocation: high accuracy,
            // every 3 s, and no faster than every 1 s.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            callback.onLocationError(LocationCallback.ERROR_LOCATION_FAILD_SDKNOTFOUND);
        }
    }
}
