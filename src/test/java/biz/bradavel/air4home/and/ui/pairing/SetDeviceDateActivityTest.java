/*
 * Covers the two ways a device's clock is set after pairing: from an NTP server while a new device
 * is paired, and from a time picked by hand, with retries after failed sends. Both tests read the
 * FakeDevice's clock in seconds since the epoch.
 */
package biz.bradavel.air4home.and.ui.pairing;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.SelectDeviceActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class SetDeviceDateActivityTest {

    /** A new device flags its date unset: after the PIN is saved (or skipped) the clock is set from NTP. */
    @Test
    public void pairingANewDeviceSetsItsClockFromNtp() throws Exception {
        // Points the app's NTP lookup at a local SNTP responder on its own port, set before any
        // screen starts so that the date step sees it.
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        // No setDate here, so the device reports that its date is needed.
        FakeDevice fake = new FakeDevice("00:11:22:33:44:77", 0x01020306, FakeDevice.BASIC, 4).inRange();
        // Granted and enabled up front so the nearby list can fill.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        Activity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        ListView nearby = select.findViewById(R.id.nearby_devices_listview);
        waitFor(() -> nearby.getAdapter().getCount() > 0);
        shadowOf(nearby).performItemClick(0);
        Activity setPin = next(select, SetPinActivity.class);
        // Eight presses of key two give the PIN 22222222 asserted below.
        for (int i = 0; i < 8; i++) setPin.findViewById(R.id.keyboard_two).performClick();
        setPin.findViewById(R.id.keyboard_done).performClick();
        Activity savePin = next(next(setPin, DevicePairingActivity.class), SavePinActivity.class);
        assertEquals(Integer.valueOf(22222222), fake.pin);

        savePin.findViewById(R.id.no_button).performClick();
        // Because the date is unset, SetDeviceDateActivity comes between SavePin and the user-name
        // screen.
        next(next(savePin, SetDeviceDateActivity.class), SetUserNameActivity.class);
        // The date flag is cleared, and the device clock is within 5 seconds of the phone's.
        assertTrue(!fake.needDate() && Math.abs(fake.getDate() - System.currentTimeMillis() / 1000) < 5);
    }

    /** A date and time set by hand: a failed send and its failed retry are both told; then the device takes the picked time. */
    @Test
    public void manualDateSendsThePickedTimeAfterRetries() throws Exception {
        FakeDevice fake = TestSeeds.device(FakeDevice.BASIC);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetDeviceDateManualActivity.class)
                .putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, TestSeeds.pairedDevice(fake)).putExtra("ext_from_main", true);
        SetDeviceDateManualActivity manual = Robolectric.buildActivity(SetDeviceDateManualActivity.class, intent).setup().get();
        // Five and a half hours ahead may roll past midnight, for example 21:45 becomes 03:15, but
        // only the hour and minute are compared, so the day does not matter.
        DateTime picked = new DateTime().plusHours(5).plusMinutes(30);
        manual.findViewById(R.id.time_textview).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(picked.getHourOfDay(), picked.getMinuteOfHour());
        press(picker, BUTTON_POSITIVE);

        // Out of range before the send, so the first try fails.
        fake.outOfRange();
        manual.findViewById(R.id.set_button).performClick();
        // Confirming the error retries the send, which fails again and shows a second error
        // dialog.
        press(dialog(manual.getString(R.string.setdevicedate_communication_error)), BUTTON_POSITIVE);
        AlertDialog again = dialog(manual.getString(R.string.setdevicedate_communication_error));
        // The device comes back before that second dialog is confirmed, so that retry reaches it.
        fake.inRange();
        press(again, BUTTON_POSITIVE);
        waitFor(manual::isFinishing);
        // The device keeps seconds; multiplying by 1000 gives Joda milliseconds.
        DateTime set = new DateTime(fake.getDate() * 1000);
        // Compared as unpadded hour:minute strings, such as 3:15.
        assertEquals(picked.getHourOfDay() + ":" + picked.getMinuteOfHour(), set.getHourOfDay() + ":" + set.getMinuteOfHour());
    }
}
