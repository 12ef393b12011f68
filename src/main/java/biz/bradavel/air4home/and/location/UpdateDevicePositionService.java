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

import logging.Logger;

/**
 * Update the saved position for one device and register its geofence.
 * This class runs a background IntentService so that no UI is updated on success nor error
 */
public class UpdateDevicePositionService extends IntentService implements LocationCallback {
    private static final String TAG= UpdateDevicePositionService.class.getSimpleName();
    /**
     * Kept in a field so onLocationFound can update the same device.
     */
    private DeviceAir device;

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
        device = DeviceStore.get().getByAddress(deviceAddress);
        if (device == null) {
            Logger.debug(TAG, "Cannot update position: no device found for " + deviceAddress);
            return;
        }

        // If location services are off, the request is skipped and the saved position stays
        // unchanged.
        if (LocationFinder.isLocationEnabled(this.getApplication()))
            new LocationFinder(getBaseContext()).requestLocation(this);
        else
            Logger.debug(TAG, "Cannot update position: geo services are disabled");

    }

    /**
     * Saves the fix as the device's position, persists it, then registers a geofence for this one
     * device.
     */
    @Override
    public void onLocationFound(Location location) {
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

    @Override
    public void onLocationError(int error) {
        // Only logged; the device keeps its previous position.
        Logger.error(TAG, "Cannot get current position "+error);
    }
}
