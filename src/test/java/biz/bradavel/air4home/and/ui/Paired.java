package biz.bradavel.air4home.and.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.device.FakeDevice;

/** Test set-up: a stand-in device in range whose admin pairing the app holds as pairing stores it. */
public class Paired {

    /** A device in range with its clock set, a copied remote under each name given. */
    public static FakeDevice device(int type, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bluetoothOn();
        FakeDevice d = new FakeDevice("00:11:22:33:44:55", 0x01020304, type, 4);
        d.setDate(System.currentTimeMillis() / 1000);
        for (int i = 0; i < actions.length; i++) {
            d.slots[i].name = actions[i];
            d.slots[i].cloned = true;
            d.slots[i].freq = 43392;
        }
        return d.inRange();
    }

    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Enrols this app as an admin on d, stores the device, reads its actions as the app does. */
    public static DeviceAir admin(FakeDevice d) throws Exception {
        byte[] ltk = new byte[16], sid = SecurityHelper.getInstance().generateRandomBytes();
        new SecureRandom().nextBytes(ltk);
        AirSecurityData s = new AirSecurityData();
        s.setDeviceSerial(d.serial);
        s.setLtk(ltk);
        s.setSessionID(sid);
        s.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(ltk, sid));
        s.setUserID(d.enrol(true, ltk, sid).id);
        s.setUserType(AirSecurityData.UserType.Admin);
        DeviceAir dev = new DeviceAir(DeviceType.fromRawType(d.type), d.address, d.serial, false, false, 0, d.name);
        dev.setSecurityData(s);
        CountDownLatch done = new CountDownLatch(1);
        DeviceManager.getInstance().requestDeviceInfo(RuntimeEnvironment.getApplication(), dev, new DeviceManager.RequestCallback<DeviceAir>() {
            public void onSuccess(DeviceAir r) { done.countDown(); }
            public void onError() { }
            public void onNeedPairing() { }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        DeviceManager.getInstance().disconnect();
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), dev);
        return dev;
    }

    /** Idles the main looper until c holds (10 s at most). */
    public static void until(BooleanSupplier c) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the screen from started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /** Waits for a dialog that says this. */
    public static void message(String expected) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Clicks a button of the dialog shown last. */
    public static void click(int which) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
