package biz.bradavel.air4home.and;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.DeviceAir;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import app.lormetro.request.RequestQueue;
import ble.BleManager;
import location.SettingsPrefs;
import logging.Logger;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** Set-up the job tests share: a fresh start, a device this phone paired with as admin earlier, and bounded waits. */
public class TestSeeds implements TestEnvironmentLifecyclePlugin {

    /** Stores the stand-in device as pairing and loading it would have left it: keys, system info, one action a slot. */
    public static DeviceAir pairedDevice(FakeDevice fake) {
        byte[] ltk = new byte[16], sid = new byte[8];
        new SecureRandom().nextBytes(ltk);
        new SecureRandom().nextBytes(sid);
        AirSecurityData sec = new AirSecurityData();
        sec.setLtk(ltk);
        sec.setSessionID(sid);
        sec.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(ltk, sid));
        sec.setUserID(fake.enrol(true, ltk, sid).id);
        sec.setUserType(AirSecurityData.UserType.Admin);
        sec.setDeviceSerial(fake.serial);
        DeviceAir device = new DeviceAir(fake.type == FakeDevice.PRO ? DeviceType.Air4HomePro : DeviceType.Air4HomeBasic,
                fake.address, fake.serial, false, fake.needDate(), fake.counter, fake.name);
        device.setSecurityData(sec);
        int cloned = 0;
        for (int i = 0; i < fake.slots.length; i++) {
            AirAction action = new AirAction(i, fake.address, fake.serial, fake.slots[i].name, fake.slots[i].icon);
            action.setCloned(fake.slots[i].cloned);
            device.addAction(action);
            cloned |= fake.slots[i].cloned ? 1 << i : 0;
        }
        device.setSystemInfo(new AirSystemInfo(90, fake.slots.length, cloned, (int) fake.productionDate, fake.firmware, fake.options, fake.daylight));
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), device);
        return device;
    }

    /**
     * Robolectric makes a new app for each test of this JVM but keeps static fields: before the app is made
     * (a plugin named in META-INF/services), singletons holding an earlier app, its services or devices go.
     */
    @Override
    public void onSetupApplicationState() {
        FakeDevice.reset();
        for (Class<?> c : new Class<?>[] {BleManager.class, RequestQueue.class, TermsStore.class, SettingsPrefs.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Logger.getHandlers().clear();
        try {
            CloudServer.shared(); // NetworkController reads its URL once
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Idles the main looper (moving its clock) until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
