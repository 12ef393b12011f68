/*
 * Checks that opening a gate starts UpdateDevicePositionService, which records the phone's
 * position for that device. A launcher start of MainActivity and a click on the gate button open
 * the FakeDevice, then the service is started with the device address. A second start for another
 * device is queued on the same IntentService. Two position readings, one per queued work item,
 * must each land on their own device, and the service then stops itself.
 */
package biz.bradavel.air4home.and.location;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class UpdateDevicePositionServiceTest {

    /** Without Play services the fused provider is out, and the phone's LocationManager gives the fix. */
    @Test
    public void afterAnOpeningThePhonesPositionIsStoredForTheDevice() throws Exception {
        CloudServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FakeDevice fake = TestSeeds.device(FakeDevice.BASIC, "Gate");
        TestSeeds.pairedDevice(fake);
        // Background location permission and an enabled location setting are what the service
        // needs before it listens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        TermsStore.getInstance(app).acceptTerms();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        Activity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Clicks the solo button inside the gate widget, which starts the opening of the paired
        // fake device.
        home.findViewById(R.id.gate_imagebutton).findViewById(R.id.solo_imagebutton).performClick();
        waitFor(() -> fake.counter == 1);
        // A one-slot array lets the lambda below store the started intent, since lambdas can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Started services are consumed one by one until the position service shows up, skipping
        // any other service the opening started.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(UpdateDevicePositionService.class.getName()));
        assertEquals(fake.address, started[0].getStringExtra("extra_device_address"));

        // A second opening, of another gate, queues its update behind the first; Android runs the
        // IntentService's work in turn on its thread, which stops the service after the last one.
        DeviceStore.get().addOrUpdate(app, new DeviceAir(DeviceType.Air4HomePro, "00:11:22:33:44:66", 777, false, false, 0, "Garage"));
        // startCommand ids 1 and 2 mirror two starts; IntentService stops itself only after the
        // work for the last id is done.
        ServiceController<UpdateDevicePositionService> service = Robolectric.buildService(UpdateDevicePositionService.class, started[0])
                .create().startCommand(0, 1);
        service.withIntent(new Intent(app, UpdateDevicePositionService.class).putExtra("extra_device_address", "00:11:22:33:44:66"))
                .startCommand(0, 2);

        // This first reading goes to the first queued intent only. The second device still having
        // no location shows the work runs one item at a time.
        fix(locations, 45.4642, 9.19);
        waitFor(() -> DeviceStore.get().getByAddress(fake.address).hasLocation());
        assertEquals(45.4642, DeviceStore.get().getByAddress(fake.address).getLatitude(), 1e-9);
        assertEquals(9.19, DeviceStore.get().getByAddress(fake.address).getLongitude(), 1e-9);
        assertFalse(DeviceStore.get().getByAddress("00:11:22:33:44:66").hasLocation());

        fix(locations, 45.07, 7.68);
        waitFor(() -> DeviceStore.get().getByAddress("00:11:22:33:44:66").hasLocation());
        // The service must stop itself once both items are done; the test waits for that rather
        // than stopping it.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(45.07, DeviceStore.get().getByAddress("00:11:22:33:44:66").getLatitude(), 1e-9);
        // The first device keeps 45.4642, so the second reading did not overwrite the earlier
        // device.
        assertEquals(45.4642, DeviceStore.get().getByAddress(fake.address).getLatitude(), 1e-9);
    }

    /** The phone's fix, once the service listens for one. */
    static void fix(LocationManager locations, double latitude, double longitude) {
        // simulateLocation reaches only registered listeners, so it waits until the service has
        // asked for updates.
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Uses the provider LocationManager picks for empty criteria, including disabled ones
        // because the second argument is false. That matches the non-fused path the service takes
        // here.
        Location fix = new Location(locations.getBestProvider(new Criteria(), false));
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }
}
