package biz.bradavel.air4home.and.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.DeviceAir;

import location.GeofenceManager;
import location.LocationCallback;
import location.LocationFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import logging.Logger;

/**
 * Update the saved position for one device and register its geofence.
 * This class runs a background IntentService so that no UI is updated on success nor error
 */
public class UpdateDevicePositionService extends IntentService {
    private static final String TAG= UpdateDevicePositionService.class.getSimpleName();

    public UpdateDevicePositionService() {
        super("UpdateDevicePositionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must pass the device address under this extra key.
        final String deviceAddress = intent.getStringExtra("extra_device_address");
        if (deviceAddress==null) {
            Logger.error(TAG, "Cannot update position: no device address provided");
            return;
        }
        final DeviceAir device = DeviceStore.get().getByAddress(deviceAddress);
        if (device == null) {
            Logger.debug(TAG, "Cannot update position: no device found for " + deviceAddress);
            return;
        }

        // If location services are off, the request is skipped and the saved position stays
        // unchanged. Otherwise each request keeps its own device, and the service waits for the
        // fix or the error (LocationFinder reports one within 30 s), so it doesn't stop before.
        if (LocationFinder.isLocationEnabled(this.getApplication())) {
            final CountDownLatch reported = new CountDownLatch(1);
            new LocationFinder(getBaseContext()).requestLocation(new LocationCallback() {
                @Override
                public void onLocationFound(Location location) {
                    try {
                        UpdateDevicePositionService.this.onLocationFound(device, location);
                    } finally {
                        reported.countDown();
                    }
                }

                @Override
                public void onLocationError(int error) {
                    UpdateDevicePositionService.this.onLocationError(error);
                    reported.countDown();
                }
            });
            try {
                reported.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else
            Logger.debug(TAG, "Cannot update position: geo services are disabled");

    }

    /**
     * Saves the fix as the device's position, persists it, then registers a geofence for this one
     * device.
     */
    public void onLocationFound(DeviceAir device, Location location) {
        Logger.debug(TAG, "Received location "+location.getLatitude()+","+location.getLongitude());

        device.setLatitude(location.getLatitude());
        device.setLongitude(location.getLongitude());
        // The device is persisted before the geofence is added, so the store already holds the new
        // position.
        DeviceStore.get().addOrUpdate(getApplicationContext(), device);

        GeofenceManager geo = new GeofenceManager(getApplicationContext());
        // addGeofences takes a list; here it holds only the updated device.
        List<DeviceAir> devices = new ArrayList<>();
        devices.add(device);

        geo.addGeofences(devices);

    }

    public void onLocationError(int error) {
        // Only logged; the device keeps its previous position.
        Logger.error(TAG, "Cannot get current position "+error);
    }
}
