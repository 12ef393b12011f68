/*
 * Finds the saved devices within 700 metres of a position and shows or clears a notification for
 * them. onHandleWork picks a branch from the intent. A clear request wipes the saved position. A
 * device-store update reruns the search at the last saved position. Any other intent is read as a
 * geofencing event, and its triggering location is searched. notifyNearbyDevices saves the
 * position when it finds devices and clears it otherwise, so the saved coordinates follow the
 * notification on screen. The preferences field is set in onCreate and is read by every branch.
 */
package biz.bradavel.air4home.and.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.NotificationHelper;
import biz.bradavel.air4home.and.model.DeviceAir;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.Logger;

/**
 * Manage geofence notifications
 */
public class GeofenceService extends JobIntentService {
    /**
     * Holds the Latitude and Longitude of the last position that found nearby devices, as floats.
     */
    private SharedPreferences preferences;


    // Removes the stored position and cancels the notification
    private void   clearGeofenceData(){
        // commit writes synchronously, so the removal is on disk before the notification is
        // cancelled and before the next queued job reads the keys.
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("Latitude");
        edit.remove("Longitude");
        edit.commit();

        NotificationHelper.cancelNotification(getApplicationContext());
    }


    /**
     * Get a descriptive sentence of a GeofenceTransitions changes
     * @param geofenceTransition transition type
     * @param triggeringGeofences geofences that triggered the transition
     * @return transition name followed by the request ids
     */
    private String describeTransition(int geofenceTransition, List<Geofence> triggeringGeofences) {
        // For an enter event on geofences with request ids A and B, this gives
        // "GEOFENCE_TRANSITION_ENTER: A, B".
        String action = transitionName(geofenceTransition);
        ArrayList<String> triggeringIDs = new ArrayList<>();
        for (Geofence gf : triggeringGeofences) {
            triggeringIDs.add(gf.getRequestId());
        }
        String triggeringLocationsString = TextUtils.join(", ", triggeringIDs);
        return action + ": " + triggeringLocationsString;
    }



    @Override
    protected void onHandleWork(final Intent intent) {


        // Only the presence of each extra is checked; its value is ignored. A clear request wins
        // if both extras are present.
        if(intent.hasExtra("ClearNofitifcation"))
        {
            Logger.debug("GeofenceTransitionsIS", "Clearing notification");
            this.clearGeofenceData();
        }else if(intent.hasExtra("DeviceStoreUpdated"))
        {
            Logger.debug("GeofenceTransitionsIS", "device store updated");
            // Without a saved position there is no notification to refresh, so the update is
            // ignored.
            if (!preferences.contains("Longitude") || !preferences.contains("Latitude"))
                return;

            double lat = preferences.getFloat("Latitude", 0);
            double lon = preferences.getFloat("Longitude", 0);

            // A saved coordinate equal to 0 skips the refresh.
            if(lat != 0  && lon != 0)
            {
                // The data is cleared before the search, which saves it again only if devices are
                // still near. A device removed from the store therefore drops out of the
                // notification, and the notification goes away when none remain.
                this.clearGeofenceData();
                notifyNearbyDevices(lat,lon);
            }

        }else{
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // On an error the event is logged and the current notification and saved position stay
            // as they are.
            if (geofencingEvent.hasError()) {
                Logger.error("GeofenceTransitionsIS", "geofence error: " + geofencingEvent.getErrorCode());
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            // Only enter and exit events trigger a search; any other transition is logged and
            // ignored.
            if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                Logger.debug("GeofenceTransitionsIS", "Geofence intent");
                String logMessage = describeTransition(geofenceTransition, geofencingEvent.getTriggeringGeofences());
                Location location = geofencingEvent.getTriggeringLocation();
                // The search is centred on the device's own fix that triggered the event, not on
                // the geofence centres.
                notifyNearbyDevices(location.getLatitude(), location.getLongitude());
                Logger.info("GeofenceTransitionsIS", logMessage);
            }else{
                Logger.error("GeofenceTransitionsIS", "geofence error: invalid transition type");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.preferences = getSharedPreferences("GeofencePreferences",MODE_PRIVATE);
    }



    public GeofenceService() {
    }

    public static void enqueueTransition(Context context, Intent intent) {
        // 573 is the job id passed to enqueueWork. JobIntentService expects every enqueue for this
        // class to use the same id.
        JobIntentService.enqueueWork(context, GeofenceService.class, 573, intent);
    }

    private  String transitionName(int value) {
        switch (value) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "GEOFENCE_TRANSITION_ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "GEOFENCE_TRANSITION_EXIT";
            default:
                return "GEOFENCE_TRANSITION_UNKNOWN";
        }
    }

    /**
     * Devices without a location are skipped, and the 700 m limit is strict. A device 650 m away
     * is kept, and one exactly 700 m away is not.
     */
    private void notifyNearbyDevices(double latitude, double longitude) {
        List<DeviceAir> devices = DeviceStore.get().getDevices();
        List<DeviceAir> nearDevices = new ArrayList<>();

        for (DeviceAir d : devices) {
            if (d.hasLocation()) {
                float[] dist = new float[1];
                Location.distanceBetween(latitude, longitude, d.getLatitude(), d.getLongitude(), dist);
                if (dist[0] < 700f) { // within 700 meters
                    nearDevices.add(d);
                }
            }
        }

        // Sorts the nearest device first. Distances are recomputed on each comparison: with
        // devices at 300 m and 120 m, the comparator returns 1, and the 120 m device moves ahead.
        Collections.sort(nearDevices, new Comparator<DeviceAir>() {
            @Override
            public int compare(DeviceAir lhs, DeviceAir rhs) {
                float[] dist1 = new float[1];
                Location.distanceBetween(latitude, longitude, lhs.getLatitude(), lhs.getLongitude(), dist1);
                float[] dist2 = new float[1];
                Location.distanceBetween(latitude, longitude, rhs.getLatitude(), rhs.getLongitude(), dist2);
                if (dist1[0]<dist2[0]) return -1;
                if (dist1[0]>dist2[0]) return 1;
                return 0;
            }
        });

        // With no device in range, the saved position is removed and any notification is
        // cancelled.
        if (nearDevices.size() > 0) {
            NotificationHelper.showActionsNotification(getApplicationContext(),nearDevices);

            SharedPreferences.Editor edit = preferences.edit();
            // The coordinates are narrowed to float for storage and widened back to double when
            // the update branch reads them.
            edit.putFloat("Latitude", (float) latitude);
            edit.putFloat("Longitude", (float) longitude);
            edit.commit();
        }else{
            this.clearGeofenceData();
        }
    }
}
