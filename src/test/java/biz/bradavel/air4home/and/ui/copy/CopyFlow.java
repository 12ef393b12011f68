/*
 * Shared driver for the copy tests. The constructor builds an in-range FakeDevice with a fixed
 * address and serial, sets its clock to now and pairs it. open, pressRemote and next then build
 * each screen with that paired device and slot 1, keeping the current screen in screen for click.
 * started and next consume the app's next started activity, so screens must be taken in the order
 * the app starts them, while thenEvent and sourced wait on the device's counters before the test
 * goes on. tearDown disconnects and resets FakeDevice state and runs after each test.
 */
package biz.bradavel.air4home.and.ui.copy;

import static biz.bradavel.air4home.and.TestSeeds.idle;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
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
        // The device clock is in seconds since the epoch. Tests that need an unset clock call
        // setDate(null) afterwards.
        device.setDate(System.currentTimeMillis() / 1000);
        // air is the app's record of the pairing and is passed to every screen that open builds.
        air = TestSeeds.pairedDevice(device);
    }

    /** Opens a screen for slot 1 of the paired device, as the screen before it would. */
    <T extends Activity> T open(Class<T> c, Intent extras) {
        // Every screen gets the paired device and gate number 1. The caller's extras are added
        // last, so they override either of these on a matching key.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, air)
                .putExtra("arg_action_gate_num", 1).putExtras(extras);
        // setup runs create, start and resume, so the screen is ready for clicks.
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
        // The activity is built from the started intent itself, so it receives exactly the extras
        // the previous screen sent.
        screen = Robolectric.buildActivity(expected, started(expected)).setup().get();
        return screen;
    }

    /** Waits for the app to start a screen and checks which. */
    static Intent started(Class<? extends Activity> expected) {
        // Repeats until the shadow application returns a started intent. Each intent is taken only
        // once, so the next call waits for a later start.
        Intent i = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Does what the user does, waits for the device to answer the request it makes, then sends the event. */
    void thenEvent(Runnable action, int event, int... remote) {
        FakeDevice.User user = device.users.get(0);
        // The user's counter is read before the action, so the wait below passes only once the
        // action's request has raised it.
        long cc = user.lastCC;
        action.run();
        waitFor(() -> user.lastCC > cc);
        device.sendCloneEvent(event, remote);
    }

    /** Waits for the device to take slot 1's source registration (its clock set) and the app to read the answer. */
    void sourced() {
        // Two conditions must hold: the slot's sourceCC has been set, and the app's last counter
        // is past it, which shows the app has read the device's answer.
        waitFor(() -> device.slots[1].sourceCC > 0 && DeviceManager.getInstance().getDevice().getSecurityData().getLastCC() > device.slots[1].sourceCC);
    }

    void click(int id) {
        // Idling before and after the click lets pending work run, both for the view being clicked
        // and for whatever the click starts.
        idle();
        screen.findViewById(id).performClick();
        idle();
    }

    static void tearDown() {
        DeviceManager.getInstance().disconnect();
        FakeDevice.reset();
    }
}
