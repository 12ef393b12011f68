/*
 * Registers circular geofences around devices that carry a location, using the Play services
 * GeofencingClient. Transitions are delivered to GeofenceBroadcastReceiver through a single cached
 * PendingIntent. addGeofences rebuilds the shared geofence list and submits it. removeGeofences
 * unregisters whatever is tied to that same PendingIntent. Both register this object as the
 * completion listener, and onComplete only logs the outcome.
 */
package location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import biz.bradavel.air4home.and.location.GeofenceBroadcastReceiver;
import biz.bradavel.air4home.and.model.DeviceAir;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class GeofenceManager implements OnCompleteListener {

    private static final String TAG = "GeofenceManager";

    private GeofencingClient geofencingClient;
    private Context context;
    /**
     * Rebuilt by each addGeofences call and read by buildGeofencingRequest.
     */
    private List<Geofence> geofences = new ArrayList<>();
    /**
     * Cached so that adding and removing use the same PendingIntent; removeGeofences removes
     * geofences by this intent.
     */
    private PendingIntent geofencePendingIntent;

    public GeofenceManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        geofencingClient = LocationServices.getGeofencingClient(this.context);

    }

    private PendingIntent buildPendingIntent() {

        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeat builds resolve to the same
        // broadcast intent.
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    protected GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a fence when it is added gets an
        // enter transition at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        return builder.build();
    }

    public synchronized void addGeofences(List<DeviceAir> devices) {
        // Devices from earlier calls are dropped. Only the devices in this list end up in the next
        // request.
        geofences.clear();

        for(DeviceAir d: devices) {
            // Devices with a null entry, a null address or no location are skipped. The address
            // becomes the geofence request id.
            if (d!=null && d.getAddress()!=null) {
                if (d.hasLocation()) {
                    double latitude = d.getLatitude();
                    double longitude = d.getLongitude();
                    float radius = 700.0f;
                    Logger.debug(TAG, "Found a device with geo information associated (" + latitude + "," + longitude + ")");
                    Geofence geofence = new Geofence.Builder()
                            .setCircularRegion(latitude, longitude, radius)
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setRequestId(d.getAddress())
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build();
                    geofences.add(geofence);

                    try {
                        // A missing permission returns from the whole method, so later devices in
                        // the list are neither added nor submitted.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Logger.warn(TAG, "No Access Location permission ");
                            return;
                        }

                        // From Android 10 (Q) onward, geofences also need background location
                        // permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                Logger.warn(TAG, "No Access Background Location permission ");
                                return;
                            }
                        }

                        // A request is sent after each located device and carries every geofence
                        // gathered so far. For example, located devices A then B give one request
                        // with [A] and then one with [A, B].
                        geofencingClient.addGeofences(buildGeofencingRequest(), buildPendingIntent()).addOnCompleteListener(this);
                    } catch (Exception e) {
                        // Exceptions are printed, and the loop goes on with the next device.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onComplete(@NonNull Task task) {
        if (!task.isSuccessful()) {
            Logger.error(TAG, "oncomplete geofence error: " + task.getException());
        } else {
            Logger.debug(TAG, "oncomplete geofence ");

        }
    }

    public void removeGeofences() {
        geofencingClient.removeGeofences(buildPendingIntent()).addOnCompleteListener(this);
    }
}
