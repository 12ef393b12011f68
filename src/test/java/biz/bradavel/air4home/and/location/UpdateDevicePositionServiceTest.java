package biz.bradavel.air4home.and.location;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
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
import biz.bradavel.air4home.and.helper.TermsStore;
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        TermsStore.getInstance(app).acceptTerms();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        Activity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        home.findViewById(R.id.gate_imagebutton).findViewById(R.id.solo_imagebutton).performClick();
        waitFor(() -> fake.counter == 1);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(UpdateDevicePositionService.class.getName()));
        assertEquals(fake.address, started[0].getStringExtra("extra_device_address"));

        // Android runs the IntentService's work on its thread, which stops it; then it destroys the service.
        ServiceController<UpdateDevicePositionService> service = Robolectric.buildService(UpdateDevicePositionService.class, started[0])
                .create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        Location fix = new Location(locations.getBestProvider(new Criteria(), false));
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        waitFor(() -> DeviceStore.get().getByAddress(fake.address).hasLocation());
        assertEquals(45.4642, DeviceStore.get().getByAddress(fake.address).getLatitude(), 1e-9);
        assertEquals(9.19, DeviceStore.get().getByAddress(fake.address).getLongitude(), 1e-9);
    }
}
