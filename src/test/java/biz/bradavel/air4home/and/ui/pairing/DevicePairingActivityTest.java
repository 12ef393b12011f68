/*
 * Drives the pairing screens under Robolectric against a FakeDevice, checking both the screen
 * order and what ends up on the device and in DeviceStore. A new device gets a fresh PIN and then
 * goes through the user-name, action-loading, device-name and help screens. An existing device
 * must be opened with its current PIN. A PIN promotion against an unreachable device must report
 * every failed try. Each test chains screens by handing the last activity and the expected class
 * to next.
 */
package biz.bradavel.air4home.and.ui.pairing;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static biz.bradavel.air4home.and.ui.UserSteps.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import biz.bradavel.air4home.and.ui.SelectDeviceActivity;
import biz.bradavel.air4home.and.ui.SetDeviceNameActivity;
import biz.bradavel.air4home.and.ui.UserSteps;
import biz.bradavel.air4home.and.ui.copy.HelpCopyActivity;
import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class DevicePairingActivityTest {
    /**
     * Shared by the fake device and the DeviceStore lookups, so both sides refer to the same unit.
     */
    static final int SERIAL = 0x01020304;

    /** Opens the device list and taps the one nearby device. */
    static Activity tapNearby() {
        // Runs before the list is built, so the list's setup already sees the prepared phone.
        UserSteps.phoneReady();
        SelectDeviceActivity list = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        ListView nearby = list.findViewById(R.id.nearby_devices_listview);
        // The test must put exactly one fake device in range first, because the click below takes
        // position 0 as that device.
        waitFor(() -> nearby.getAdapter().getCount() == 1);
        nearby.performItemClick(null, 0, 0);
        return list;
    }

    /**
     * The user-name and device-name screens both use these two ids, so one helper fills either
     * screen and submits it.
     */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.name_edittext)).setText(text);
        a.findViewById(R.id.set_button).performClick();
    }

    @Test
    public void pairsNewDeviceSetsPinUserNameAndDeviceName() {
        // The last argument, 4, is the action count asserted after the load gate.
        FakeDevice device = new FakeDevice("00:11:22:33:44:55", SERIAL, FakeDevice.BASIC, 4);
        // With the clock already set, in seconds since the epoch, SavePin leads straight to the
        // user-name screen; the date test shows that a device without a set clock goes through
        // SetDeviceDateActivity first.
        device.setDate(System.currentTimeMillis() / 1000);
        device.inRange();
        Activity setPin = next(tapNearby(), SetPinActivity.class);

        // Four digits are refused, but the field keeps them, so the next four are appended: the
        // device ends up with 12345678, as asserted below.
        typePin(setPin, "1234");
        press(dialog(setPin.getString(R.string.setpin_wrong_pin)), BUTTON_POSITIVE);
        typePin(setPin, "5678");
        // Passing through the pairing screen puts the PIN and the first user on the device before
        // SavePin opens.
        Activity savePin = next(next(setPin, DevicePairingActivity.class), SavePinActivity.class);
        assertEquals(Integer.valueOf(12345678), device.pin);
        // The first user added to a new device is its admin, and the same user id and admin type
        // are kept locally under the serial.
        FakeDevice.User me = device.users.get(0);
        assertTrue(me.admin);
        AirSecurityData stored = DeviceStore.get().getBySerial(SERIAL).getSecurityData();
        assertEquals(me.id, stored.getUserID());
        assertEquals(AirSecurityData.UserType.Admin, stored.getUserType());

        savePin.findViewById(R.id.no_button).performClick();
        Activity userName = next(savePin, SetUserNameActivity.class);
        type(userName, "Anna");
        Activity load = next(userName, LoadDeviceGateActivity.class);
        assertEquals("Anna", me.name);
        Activity deviceName = next(load, SetDeviceNameActivity.class);
        assertEquals(4, DeviceStore.get().getBySerial(SERIAL).getActions().size());

        type(deviceName, "Front gate 1");
        // The first name is refused, and its error dialog is dismissed before the retry.
        press(dialog(deviceName.getString(R.string.setdevicename_wrong_name)), BUTTON_POSITIVE);
        type(deviceName, "Front gate");
        next(deviceName, HelpCopyActivity.class);
        assertEquals("Front gate", device.name);
    }

    @Test
    public void pairsExistingDeviceWithItsPinAndRefusesWrongOne() {
        // A preset PIN marks the device as already set up, so tapping it opens InsertPinActivity
        // instead of SetPinActivity.
        FakeDevice device = new FakeDevice("00:11:22:33:44:55", SERIAL, FakeDevice.PRO, 4);
        device.pin = 24681357;
        device.setDate(System.currentTimeMillis() / 1000);
        device.inRange();
        // Built from the intent the list started, and kept as a controller so the screen can be
        // paused and resumed around the pairing step.
        ActivityController<InsertPinActivity> insertPin = Robolectric.buildActivity(InsertPinActivity.class,
                started(tapNearby(), InsertPinActivity.class)).setup();

        typePin(insertPin.get(), "24681358");
        // Pausing mirrors the PIN screen going to the background while the pairing screen runs on
        // top of it.
        insertPin.pause();
        next(insertPin.get(), DevicePairingActivity.class);
        press(dialog(insertPin.get().getString(R.string.devicepairing_wrong_pin)), BUTTON_POSITIVE);
        // A refused PIN leaves no user on the device and nothing stored for the serial.
        assertTrue(device.users.isEmpty());
        assertNull(DeviceStore.get().getBySerial(SERIAL));

        insertPin.resume();
        typePin(insertPin.get(), "24681357");
        next(next(insertPin.get(), DevicePairingActivity.class), SavePinActivity.class);
        assertTrue(device.users.get(0).admin);
        DeviceAir stored = DeviceStore.get().getBySerial(SERIAL);
        assertEquals(device.users.get(0).id, stored.getSecurityData().getUserID());
        assertEquals(AirSecurityData.UserType.Admin, stored.getSecurityData().getUserType());
    }

    /** A user becoming admin with the PIN while the device is out of reach: each failed try, the retried one too, is told. */
    @Test
    public void promotionRetriedAfterAnErrorShowsTheErrorAgain() {
        // A seeded, paired device is taken out of range, so every send from the PIN screen fails.
        FakeDevice device = TestSeeds.device(FakeDevice.BASIC);
        DeviceAir stored = TestSeeds.pairedDevice(device);
        device.outOfRange();
        InsertPinActivity insertPin = Robolectric.buildActivity(InsertPinActivity.class, new Intent(RuntimeEnvironment.getApplication(), InsertPinActivity.class)
                .putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, stored).putExtra("arg_ex_user", true)).setup().get();
        typePin(insertPin, "24681357");
        // Confirming the error retries the send, and the second lookup expects the same error for
        // that retry.
        press(dialog(insertPin.getString(R.string.insertpin_communication_error)), BUTTON_POSITIVE);
        dialog(insertPin.getString(R.string.insertpin_communication_error));
    }
}
