/*
 * Tests the details screen that a phone paired as a plain user sees for a Basic device: the
 * token's actions, dates, days and times; removing the device from the phone; and becoming admin
 * with the device PIN. setUp pairs as a user, which stores the token built by token(), so the
 * expected values below follow from that token.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static biz.bradavel.air4home.and.ui.share.ShareFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.UserSteps;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.DeviceGateUserDetailsActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import biz.bradavel.air4home.and.ui.pairing.InsertPinActivity;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.FakeDevice;

/** Jobs 42-44: the device as a shared user sees it, removing it, and becoming its admin with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceTest {
    FakeDevice gate;
    DeviceAir device;

    @Before
    public void setUp() throws Exception {
        phone();
        gate = device(FakeDevice.BASIC);
        // false makes a user pairing, which carries the token.
        device = paired(gate, false);
    }

    DeviceGateUserDetailsActivity details() {
        return open(DeviceGateUserDetailsActivity.class, new Intent().putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, device));
    }

    @Test
    public void theSharedUserSeesTheActionsAndLimitsOfTheShare() {
        DeviceGateUserDetailsActivity view = details();
        AirShareToken token = device.getSecurityData().getUserToken();
        assertEquals(2, ((ListView) view.findViewById(R.id.actions_listview)).getAdapter().getCount());
        // The expected end date is the token's start plus 24 hours, in the same day format.
        assertEquals(String.format(view.getString(R.string.sharedetails_dates), BradavelApp.getDayDateFormat().format(token.getStartDate().toDate()),
                BradavelApp.getDayDateFormat().format(token.getStartDate().plusHours(24).toDate())),
                ((TextView) view.findViewById(R.id.dates_textview)).getText().toString());
        // 0x7F sets all seven day bits, the days byte that token() passes.
        assertEquals(0x7F, ((DaysSelector) view.findViewById(R.id.days_selector)).getMask());
        String slot = view.getString(R.string.time_slot_times);
        // Every time slot line ends with a newline, the last one included.
        assertEquals(String.format(slot, "04:00", "08:00") + "\n" + String.format(slot, "16:00", "20:00") + "\n",
                ((TextView) view.findViewById(R.id.times_textview)).getText().toString());
    }

    @Test
    public void removingTheSharedDeviceDropsItFromThisPhone() {
        DeviceGateUserDetailsActivity view = details();
        click(view, R.id.delete_button);
        press(dialog(view.getString(R.string.devicegateuserdetails_delete_ask)), DialogInterface.BUTTON_POSITIVE);
        // The screen finishes only after the delete is done, so the store is checked after that.
        waitFor(view::isFinishing);
        assertNull(DeviceStore.get().getBySerial(gate.serial));
    }

    @Test
    public void theUserBecomesAdminWithThePinAndAWrongPinIsRefused() throws Exception {
        CloudUser me = account("promote" + gate.serial + "@mail.example", true);
        // Two cloud shares give promotion something to clear; each one also enrols another admin
        // on the device.
        cloudShare(gate, me.getUsername());
        cloudShare(gate, me.getUsername());
        assertEquals(2, received().size());
        DeviceGateUserDetailsActivity view = details();
        click(view, R.id.request_admin_button);
        InsertPinActivity pin = next(view, InsertPinActivity.class);

        UserSteps.typePin(pin, "11112222");
        // A wrong PIN gives the communication error; the negative button closes the PIN screen.
        press(dialog(pin.getString(R.string.insertpin_communication_error)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pin.isFinishing());
        // The device still has this phone's user as a non-admin.
        assertFalse(gate.user(device.getSecurityData().getUserID()).admin);

        // Reopened with arg_ex_user set, because the first PIN screen has finished.
        pin = open(InsertPinActivity.class, new Intent().putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, device).putExtra("arg_ex_user", true));
        UserSteps.typePin(pin, "13572468");
        Intent load = started(pin);
        assertEquals(LoadDeviceGateActivity.class.getName(), load.getComponent().getClassName());
        assertTrue(load.getBooleanExtra("ext_from_sett", false));
        // The promotion is checked on the device, in the stored pairing and in the cleared
        // received shares.
        assertTrue(gate.user(device.getSecurityData().getUserID()).admin);
        assertEquals(AirSecurityData.UserType.Admin, DeviceStore.get().getBySerial(gate.serial).getSecurityData().getUserType());
        assertTrue(ShareStore.getInstance().getReceivedShares().isEmpty());
    }
}
