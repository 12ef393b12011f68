package biz.bradavel.air4home.and.ui.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.SecureRandom;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import stubs.device.FakeDevice;

/** A stand-in device paired with the app as its admin, and the screens a copy walks through. */
class CopyFlow {
    static final String ADDRESS = "00:11:22:33:44:66";
    static final int SERIAL = 0x01020305;
    final FakeDevice device;
    final DeviceAir air;
    Activity screen;

    CopyFlow(int type) {
        device = new FakeDevice(ADDRESS, SERIAL, type, 4).inRange();
        device.setDate(System.currentTimeMillis() / 1000);
        SecureRandom random = new SecureRandom();
        byte[] ltk = new byte[16], sessionId = new byte[8];
        random.nextBytes(ltk);
        random.nextBytes(sessionId);
        AirSecurityData security = new AirSecurityData();
        security.setLtk(ltk);
        security.setSessionID(sessionId);
        security.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(ltk, sessionId));
        security.setUserID(device.enrol(true, ltk, sessionId).id);
        security.setUserType(AirSecurityData.UserType.Admin);
        security.setDeviceSerial(SERIAL);
        air = new DeviceAir(type == FakeDevice.PRO ? DeviceType.Air4HomePro : DeviceType.Air4HomeBasic,
                ADDRESS, SERIAL, false, false, 0, "Gate");
        air.setSecurityData(security);
        air.setSystemInfo(new AirSystemInfo());
        for (int i = 0; i < 4; i++) air.addAction(new AirAction(i, ADDRESS, SERIAL));
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), air);
    }

    /** Opens a screen for slot 1 of the paired device, as the screen before it would. */
    <T extends Activity> T open(Class<T> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, air)
                .putExtra("arg_action_gate_num", 1).putExtras(extras);
        screen = Robolectric.buildActivity(c, i).setup().get();
        return c.cast(screen);
    }

    /** Starts a copy of slot 1 from the positioning screen; the device then waits for the remote. */
    void pressRemote() {
        open(PositionRemoteActivity.class, new Intent());
        click(R.id.start_button);
        next(PressRemoteButtonActivity.class);
    }

    /** Waits for the screen the app starts next, checks which it is and opens it. */
    Activity next(Class<? extends Activity> expected) {
        screen = Robolectric.buildActivity(expected, started(expected)).setup().get();
        return screen;
    }

    /** Waits for the app to start a screen and checks which. */
    static Intent started(Class<? extends Activity> expected) {
        Intent i = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Does what the user does, waits for the device to answer the request it makes, then sends the event. */
    void thenEvent(Runnable action, int event, int... remote) {
        FakeDevice.User user = device.users.get(0);
        long cc = user.lastCC;
        action.run();
        await(() -> user.lastCC > cc);
        device.sendCloneEvent(event, remote);
    }

    /** Waits for the device to take slot 1's source registration (its clock set) and the app to read the answer. */
    void sourced() {
        await(() -> device.slots[1].sourceCC > 0 && DeviceManager.getInstance().getDevice().getSecurityData().getLastCC() > device.slots[1].sourceCC);
    }

    void click(int id) {
        idle();
        screen.findViewById(id).performClick();
        idle();
    }

    /** Waits for a dialog with this message and presses its button (DialogInterface.BUTTON_*). */
    void answer(String message, int button) {
        AlertDialog d = await(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) {
                if (x instanceof AlertDialog && x.isShowing() && message.equals(shadowOf((AlertDialog) x).getMessage().toString())) {
                    return (AlertDialog) x;
                }
            }
            return null;
        });
        d.getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Poll<T> {
        T get() throws Exception;
    }

    /** Idles the main looper until the poll gives a value (at most 30 s). */
    static <T> T await(Poll<T> poll) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                T v = poll.get();
                if (v != null && !Boolean.FALSE.equals(v)) return v;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    static void tearDown() {
        DeviceManager.getInstance().disconnect();
        FakeDevice.reset();
    }
}
