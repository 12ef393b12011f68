package biz.bradavel.air4home.and.ui.share;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** Setup shared by the share tests: the stand-ins, paired devices on both sides, and driving screens. */
final class ShareFixture {
    static final AtomicInteger SERIALS = new AtomicInteger(0x5100);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The cloud stand-in, Bluetooth on and location granted, as on a phone ready to share. */
    static CloudServer phone() throws Exception {
        CloudServer cloud = CloudServer.shared();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return cloud;
    }

    /** A device in range with its date set, a fresh serial and two copied remotes in slots 0 and 1. */
    static FakeDevice device(int type) {
        int serial = SERIALS.incrementAndGet();
        FakeDevice d = new FakeDevice(String.format("00:11:22:33:%02X:%02X", serial >> 8 & 0xFF, serial & 0xFF), serial, type, 4);
        d.setDate(System.currentTimeMillis() / 1000);
        d.slots[0].name = "Gate";
        d.slots[1].name = "Garage";
        d.slots[0].cloned = d.slots[1].cloned = true;
        return d.inRange();
    }

    /** Pairs this phone with the device as the app stores a pairing: keys on both sides, the device row with its copied actions. */
    static DeviceAir paired(FakeDevice d, boolean admin) {
        SecurityHelper sh = SecurityHelper.getInstance();
        byte[] ltk = sh.sha256Truncated(sh.generateRandomBytes(), 16), session = sh.generateRandomBytes();
        FakeDevice.User u = d.enrol(admin, ltk, session);
        AirSecurityData s = new AirSecurityData();
        s.setDeviceSerial(d.serial);
        s.setLtk(ltk);
        s.setSessionID(session);
        s.setSessionKey(sh.deriveCombinedKey(ltk, session));
        s.setUserID(u.id);
        s.setUserType(admin ? AirSecurityData.UserType.Admin : AirSecurityData.UserType.User);
        DeviceAir device = new DeviceAir(DeviceType.fromRawType(d.type), d.address, d.serial, false, false, 0, d.name);
        device.setSecurityData(s);
        for (int i = 0; i < d.slots.length; i++) {
            AirAction a = new AirAction(i, d.address, d.serial, d.slots[i].name, 1);
            a.setCloned(d.slots[i].cloned);
            device.addAction(a);
        }
        DeviceStore.get().addOrUpdate(app(), device);
        return device;
    }

    /** A cloud account, and this phone logged in to it when asked. */
    static CloudUser account(String email, boolean login) throws Exception {
        CloudServer.User u = CloudServer.shared().addUser(email, "secret12");
        CloudUser user = new CloudUser(email, "secret12");
        user.setId(u.id);
        if (login) UserSession.getInstance().setUser(user);
        return user;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
        idle();
        return a;
    }

    /** Waits for the screen to start another one and returns what it started. */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Follows the next screen the given one starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = started(from);
        org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
        return open(expected, i);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A row of a list as the user sees it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for a shown message dialog with this text. */
    static AlertDialog dialog(String message) {
        AlertDialog[] found = new AlertDialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void press(AlertDialog d, int which) {
        assertNotNull(d);
        d.getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most ten seconds. */
    static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
