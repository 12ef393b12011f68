/*
 * Drives the device management screens from Settings against one paired FakeDevice. Each test
 * checks that a change lands both on the device and in DeviceStore. The helpers details, action
 * and advanced rebuild the path Settings → device list → loading → details and then branch to an
 * action or to advanced settings, and next picks up each started screen. The field d gives the
 * device side for the assertions, and stored() gives the app side.
 */
package biz.bradavel.air4home.and.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.pairingNeeded;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.copy.PositionRemoteActivity;
import biz.bradavel.air4home.and.ui.copy.PressRemoteButtonActivity;
import biz.bradavel.air4home.and.ui.copy.TestRemoteCopyActivity;
import biz.bradavel.air4home.and.ui.dto.ControlDeviceDiscoveredDto;

import java.math.BigInteger;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.FakeDevice;

/** Settings → manage devices → a device: its details, its actions and its advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
    /**
     * The device seeded for every test. Its slots, name, daylight flag and users are read back to
     * see what the app wrote, and the last test clears its users.
     */
    FakeDevice d;

    @Before
    public void setUp() throws Exception {
        d = TestSeeds.device(FakeDevice.PRO, "Gate", "Garage");
        // Firmware 12 is what the details screen must show as "1.2".
        d.firmware = 12;
        TestSeeds.pairedDevice(d);
    }

    /** Settings → manage devices → the device in range, loaded from it. */
    static DeviceGateDetailsActivity details() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_manage_solos_button).performClick();
        SelectDeviceActivity select = next(settings, SelectDeviceActivity.class);
        ListView mine = select.findViewById(R.id.my_devices_listview);
        // The row is tapped only after the scan has marked the stored device near, because the
        // loading screen that follows needs to reach it.
        waitFor(() -> ((ControlDeviceDiscoveredDto) mine.getAdapter().getItem(0)).isNear());
        shadowOf(mine).performItemClick(0);
        LoadDeviceGateActivity load = next(select, LoadDeviceGateActivity.class);
        // Loading is awaited until it finishes, and only then is the details screen it started
        // taken.
        waitFor(load::isFinishing);
        return next(load, DeviceGateDetailsActivity.class);
    }

    static ActionDetailsActivity action(int slot) throws Exception {
        DeviceGateDetailsActivity details = details();
        // slot is a row position. The tests expect row n to be device slot n, as the assertions on
        // d.slots[slot] show.
        shadowOf((ListView) details.findViewById(R.id.actions_listview)).performItemClick(slot);
        return next(details, ActionDetailsActivity.class);
    }

    static DeviceGateAdvancedDetailsActivity advanced() throws Exception {
        DeviceGateDetailsActivity details = details();
        details.findViewById(R.id.advanced_options_layout).performClick();
        return next(details, DeviceGateAdvancedDetailsActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static DeviceAir stored() {
        // Returns null once the device is deleted. The address is the one the seeded device is
        // expected to carry.
        return DeviceStore.get().getByAddress("00:11:22:33:44:55");
    }

    @Test
    public void detailsShowActionsBatteryTypeSerialFirmware() throws Exception {
        DeviceGateDetailsActivity details = details();
        assertEquals(4, ((ListView) details.findViewById(R.id.actions_listview)).getAdapter().getCount());
        assertEquals(details.getString(R.string.devicegatedetails_battery_level_high), text(details, R.id.battery_level_textview));
        assertEquals(details.getString(R.string.device_type_pro), text(details, R.id.device_type_textview));
        // The serial is shown as a plain decimal integer, not in hex.
        assertEquals(Integer.toString(0x01020304), text(details, R.id.serial_textview));
        assertEquals("1.2", text(details, R.id.version_textview));
    }

    @Test
    public void renameActionRefusesShortOrUnchangedName() throws Exception {
        ActionDetailsActivity a = action(0);
        EditText name = a.findViewById(R.id.action_name_edittext);
        assertEquals("Gate", name.getText().toString());
        assertFalse(a.findViewById(R.id.save_button).isEnabled());
        // performClick ignores the disabled state. With the name unchanged, no dialog is awaited
        // after this click.
        a.findViewById(R.id.save_button).performClick();
        // A two-letter name is refused with the wrong-name dialog, which must be dismissed before
        // the next try.
        name.setText("Ga");
        a.findViewById(R.id.save_button).performClick();
        press(dialog(a.getString(R.string.actiondetails_wrong_name)), BUTTON_POSITIVE);

        name.setText("Front gate");
        a.findViewById(R.id.save_button).performClick();
        // The save runs asynchronously, so the test waits for the title. After that, both the
        // device slot and the stored action must carry the new name.
        waitFor(() -> "Front gate".equals(a.getTitle().toString()));
        assertEquals("Front gate", d.slots[0].name);
        assertEquals("Front gate", stored().getActions().get(0).getName());
    }

    @Test
    public void changeActionIcon() throws Exception {
        ActionDetailsActivity a = action(1);
        a.findViewById(R.id.change_icon_imagebutton).performClick();
        SelectActionIconActivity icons = next(a, SelectActionIconActivity.class);
        // Position 2 in the grid is expected to become icon 3 on both the device and the stored
        // action.
        shadowOf((GridView) icons.findViewById(R.id.icon_gridview)).performItemClick(2);
        icons.findViewById(R.id.confirm_button).performClick();
        waitFor(icons::isFinishing);
        assertEquals(3, d.slots[1].icon);
        assertEquals(3, stored().getActions().get(1).getIcon());
    }

    @Test
    public void clearAction() throws Exception {
        ActionDetailsActivity a = action(1);
        a.findViewById(R.id.delete_button).performClick();
        press(dialog(a.getString(R.string.actiondetails_delete_action_confirm)), BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        // A cleared slot is uncloned and named NONAME on the device, and it is uncloned in the
        // store as well.
        assertFalse(d.slots[1].cloned);
        assertEquals("NONAME", d.slots[1].name);
        assertFalse(stored().getActions().get(1).isCloned());
    }

    @Test
    public void copyActionAgain() throws Exception {
        ActionDetailsActivity a = action(1);
        a.findViewById(R.id.reclone_button).performClick();
        // Confirming the warning restarts the copy flow at the remote-positioning screen.
        press(dialog(a.getString(R.string.actiondetails_reclone_warning)), BUTTON_POSITIVE);
        PositionRemoteActivity position = next(a, PositionRemoteActivity.class);
        position.findViewById(R.id.start_button).performClick();
        PressRemoteButtonActivity press = next(position, PressRemoteButtonActivity.class);
        // The device reports a captured remote for slot 1. Its second value, 4, is the remoteType
        // asserted below.
        d.sendCloneEvent(1, 4, 2, 0, 0, 43392, 0);
        // The capture moves the flow on to the copy-test screen.
        started(press, TestRemoteCopyActivity.class);
        assertEquals(4, d.slots[1].remoteType);
    }

    @Test
    public void renameDeviceRefusesLongName() throws Exception {
        DeviceGateAdvancedDetailsActivity a = advanced();
        EditText name = a.findViewById(R.id.device_name_edittext);
        // "Front garage" is refused and "Home" is accepted. Save is already disabled for the long
        // name, but performClick still runs the listener, so the wrong-name dialog appears.
        name.setText("Front garage");
        assertFalse(a.findViewById(R.id.save_button).isEnabled());
        a.findViewById(R.id.save_button).performClick();
        press(dialog(a.getString(R.string.devicegateadvanceddetails_wrong_name)), BUTTON_POSITIVE);

        name.setText("Home");
        a.findViewById(R.id.save_button).performClick();
        // The test waits on the store, then checks that the device got the same name.
        waitFor(() -> "Home".equals(stored().getName()));
        assertEquals("Home", d.name);
    }

    @Test
    public void daylightSavingOnAndOff() throws Exception {
        DeviceGateAdvancedDetailsActivity a = advanced();
        View button = a.findViewById(R.id.daylight_saving_button);
        assertFalse(button.isSelected());
        button.performClick();
        // The button turns selected only once the change is done, so it is polled in each
        // direction. The device flag and the stored system info must follow each time.
        waitFor(button::isSelected);
        assertTrue(d.daylight);
        assertTrue(stored().getSystemInfo().isDaylightSavingEnabled());
        button.performClick();
        waitFor(() -> !button.isSelected());
        assertFalse(d.daylight);
        assertFalse(stored().getSystemInfo().isDaylightSavingEnabled());
    }

    @Test
    public void deleteDeviceWithItsTokensAndNotification() throws Exception {
        // Two tokens are seeded: one for this device's serial and one for serial 99. Only the
        // first must be removed with the device.
        for (int serial : new int[]{0x01020304, 99}) {
            TokenStore.get().addOrUpdate(null, new AirShareToken(AirShareToken.ShareType.User, serial & 0xFF, "Guest", serial,
                    (byte) 1, "Gate", (byte) 0x7F, BigInteger.ONE, 1, new DateTime(), 24, 1));
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is posted first, so the test can see that deleting the device cancels
        // it.
        nm.notify(0, new Notification());
        DeviceGateAdvancedDetailsActivity a = advanced();
        a.findViewById(R.id.delete_button).performClick();
        press(dialog(a.getString(R.string.devicegateadvanceddetails_delete_ask)), BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertNull(stored());
        assertTrue(TokenStore.get().getBySerial(0x01020304).isEmpty());
        // Only the token for serial 99 remains.
        assertEquals(1, TokenStore.get().getAll().size());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void deviceThatForgotThePhoneLeavesNoWaitDialog() throws Exception {
        ActionDetailsActivity a = action(1);
        // Both screens are opened before the users are cleared, so their loads from the device
        // complete.
        DeviceGateAdvancedDetailsActivity advanced = advanced();
        // With d.users empty the device no longer knows the phone. Each attempt below is followed
        // by pairingNeeded on the screen that made it.
        d.users.clear();

        ((EditText) a.findViewById(R.id.action_name_edittext)).setText("Side gate");
        a.findViewById(R.id.save_button).performClick();
        pairingNeeded(a);
        a.findViewById(R.id.delete_button).performClick();
        press(dialog(a.getString(R.string.actiondetails_delete_action_confirm)), BUTTON_POSITIVE);
        pairingNeeded(a);
        a.findViewById(R.id.change_icon_imagebutton).performClick();
        SelectActionIconActivity icons = next(a, SelectActionIconActivity.class);
        shadowOf((GridView) icons.findViewById(R.id.icon_gridview)).performItemClick(2);
        icons.findViewById(R.id.confirm_button).performClick();
        pairingNeeded(icons);

        advanced.findViewById(R.id.daylight_saving_button).performClick();
        pairingNeeded(advanced);
        ((EditText) advanced.findViewById(R.id.device_name_edittext)).setText("Home");
        advanced.findViewById(R.id.save_button).performClick();
        pairingNeeded(advanced);

        // SetDeviceNameActivity is built directly, with the stored device as its extra, to cover
        // the rename path outside the advanced screen.
        SetDeviceNameActivity name = Robolectric.buildActivity(SetDeviceNameActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SetDeviceNameActivity.class).putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, stored())).setup().get();
        ((EditText) name.findViewById(R.id.name_edittext)).setText("Home");
        name.findViewById(R.id.set_button).performClick();
        pairingNeeded(name);
        // After every refused attempt the device name must still be Air4Home, not Home.
        assertEquals("Air4Home", d.name);
    }

    @Test
    public void loadingRetriedAfterItsErrorOpensTheDevice() throws Exception {
        // The device is out of range when loading starts, so the error dialog appears. The device
        // is brought into range before OK, so the retry can reach it.
        d.outOfRange();
        LoadDeviceGateActivity load = Robolectric.buildActivity(LoadDeviceGateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoadDeviceGateActivity.class).putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, stored()).putExtra("ext_from_sett", true)).setup().get();
        AlertDialog error = dialog(load.getString(R.string.loaddevice_error));
        d.inRange();
        press(error, BUTTON_POSITIVE);
        // After OK, the retried load must start the details screen.
        started(load, DeviceGateDetailsActivity.class);
    }
}
