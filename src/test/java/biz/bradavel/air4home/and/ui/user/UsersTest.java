/*
 * Drives the Settings → users screens under Robolectric against a FakeDevice that is seeded fresh
 * before each test with three entries: the phone's own, Anna (not an admin, one action bit, a date
 * window and half-hour slots) and Bob (an admin). users() walks SettingsActivity →
 * SelectMyDeviceActivity → UsersListActivity and waits for the rows read from the device. user()
 * opens a row's UserDetailsActivity, and name() and list() read back what the list shows. Deletes
 * are checked on the device, in TokenStore and, once the result is handed back, in the list.
 * Removing entry 0 makes the device forget the phone, so the app must ask for pairing.
 */
package biz.bradavel.air4home.and.ui.user;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.pairingNeeded;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.threadsEnded;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.UserSteps;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.ui.SettingsActivity;

import java.math.BigInteger;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.device.FakeDevice;

/** Settings → users → a device: its users, one user, deleting users and admins. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * The device under test, rebuilt in setUp, so changes a test makes to its users never reach
     * another test.
     */
    FakeDevice d;
    /**
     * Kept so tests can change these entries after enrolment and look them up by id once they are
     * deleted.
     */
    FakeDevice.User anna, bob;

    @Before
    public void setUp() throws Exception {
        // The two names are the device's actions: Anna's actionMask 0b10 sets bit 1, which
        // viewAUser expects to read back as "Access: Garage".
        d = TestSeeds.device(FakeDevice.BASIC, "Gate", "Garage");
        // The PIN the admin-delete tests type; 12345670 differs in the last digit and must be
        // refused.
        d.pin = 12345678;
        TestSeeds.pairedDevice(d);
        // Entry 0 is the phone's own user after pairing, so it is listed first, as row 0; deleting
        // it is how tests make the device forget the phone.
        d.users.get(0).name = "Me";
        anna = d.enrol(false, new byte[16], new byte[8]);
        anna.name = "Anna";
        // The same id as the AirShareToken that deleteAUser stores, so that test can see the local
        // token removed along with the user.
        anna.tokenId = 0x1234;
        anna.actionMask = 0b10;
        // Epoch seconds of midnight, 1 May 2030, in the JVM's zone; with 48 hours the window ends
        // at midnight on 3 May, which the details screen shows as "to Thu, 2 May 2030".
        anna.start = new DateTime(2030, 5, 1, 0, 0).getMillis() / 1000;
        anna.hours = 48;
        // Bit k is the half-hour starting at k × 30 min, and runs of set bits merge: bits 14-16
        // give 07:00 - 08:30, 30-31 give 15:00 - 16:00, 36-39 give 18:00 - 20:00 and 42-47 give
        // 21:00 - 00:00, as viewAUser expects.
        anna.timeMask = 0b111L << 14 | 0b11L << 30 | 0b1111L << 36 | 0b111111L << 42; // runs up to midnight, top bits of bytes 13-15
        // Enrolled as an admin, so its details show userdetails_admin instead of an access list,
        // and deleting it needs the PIN.
        bob = d.enrol(true, new byte[16], new byte[8]);
        bob.name = "Bob";
    }

    /** Settings → users → the device: the list once read from the device. */
    static UsersListActivity users() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_users_button).performClick();
        SelectMyDeviceActivity select = next(settings, SelectMyDeviceActivity.class);
        shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(0);
        UsersListActivity list = next(select, UsersListActivity.class);
        // Rows arrive from the device off the main thread; three rows (Me, Anna, Bob) mean the
        // read has finished, so a test must not change the user count before calling this.
        waitFor(() -> list(list).getCount() == 3);
        return list;
    }

    static ListAdapter list(Activity a) {
        return ((ListView) a.findViewById(R.id.listview)).getAdapter();
    }

    static String name(Activity a, int row) {
        ListView l = a.findViewById(R.id.listview);
        // The row view is built straight from the adapter, so no laid-out children of the ListView
        // are needed.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(R.id.name_textview)).getText().toString();
    }

    static UserDetailsActivity user(UsersListActivity list, int row) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(row);
        return next(list, UserDetailsActivity.class);
    }

    @Test
    public void listShowsUserNamesFromTheDevice() throws Exception {
        UsersListActivity list = users();
        assertEquals("Me", name(list, 0));
        assertEquals("Anna", name(list, 1));
        assertEquals("Bob", name(list, 2));
    }

    @Test
    public void viewAUser() throws Exception {
        UserDetailsActivity anna = user(users(), 1);
        assertEquals("Anna", anna.getTitle().toString());
        assertEquals("Access: Garage", ((TextView) anna.findViewById(R.id.gates_textview)).getText().toString());
        assertEquals("From Wed, 1 May 2030 to Thu, 2 May 2030", ((TextView) anna.findViewById(R.id.dates_textview)).getText().toString());
        assertEquals("07:00 - 08:30\n15:00 - 16:00\n18:00 - 20:00\n21:00 - 00:00\n", ((TextView) anna.findViewById(R.id.times_textview)).getText().toString());
        UserDetailsActivity bob = user(users(), 2);
        assertEquals(bob.getString(R.string.userdetails_admin), ((TextView) bob.findViewById(R.id.gates_textview)).getText().toString());
        // Changed on the device after the reads above; a fresh users() reads it again, and with no
        // action bits the text ends after "Access: ".
        this.anna.actionMask = 0;
        assertEquals("Access: ", ((TextView) user(users(), 1).findViewById(R.id.gates_textview)).getText().toString());
    }

    @Test
    public void deleteAUser() throws Exception {
        // A token with Anna's tokenId 0x1234 and this device's serial, so the delete has a local
        // token to remove too.
        TokenStore.get().addOrUpdate(null, new AirShareToken(AirShareToken.ShareType.User, 0x1234, "Anna", d.serial,
                (byte) 2, "Garage", (byte) 0x7F, BigInteger.ONE, 1, new DateTime(), 24, 1));
        UsersListActivity list = users();
        UserDetailsActivity details = user(list, 1);
        details.findViewById(R.id.delete_button).performClick();
        press(dialog(details.getString(R.string.userdetails_delete_message)), BUTTON_POSITIVE);
        // The details screen finishes once the delete is done; the device and TokenStore checks
        // below rely on this wait.
        waitFor(details::isFinishing);
        assertNull(d.user(anna.id));
        assertNull(TokenStore.get().getById(0x1234));
        // Robolectric does not pass the result back by itself; once it reaches the list, the list
        // drops the row, going from 3 to 2 with Bob moving up to row 1.
        shadowOf(list).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals(2, list(list).getCount());
        assertEquals("Bob", name(list, 1));
    }

    @Test
    public void deleteAnAdminWithThePin() throws Exception {
        UserDetailsActivity details = user(users(), 2);
        details.findViewById(R.id.delete_button).performClick();
        press(dialog(details.getString(R.string.userdetails_delete_message)), BUTTON_POSITIVE);
        // For an admin the confirm does not delete; it opens the PIN screen.
        DeleteAdminActivity pin = next(details, DeleteAdminActivity.class);
        type(pin, "12345670");
        // A wrong PIN gives this dialog and leaves Bob on the device.
        press(dialog(pin.getString(R.string.deleteadmin_wrong_pin)), BUTTON_POSITIVE);
        assertNotNull(d.user(bob.id));

        // The leading "\b" clears the digits left from the wrong attempt before the right PIN goes
        // in.
        type(pin, "\b12345678");
        waitFor(pin::isFinishing);
        assertNull(d.user(bob.id));
        // The deleted user's id comes back in "user_deleted_result"; the -1 default would show the
        // extra was missing.
        assertEquals(bob.id, shadowOf(pin).getResultIntent().getIntExtra("user_deleted_result", -1));
    }

    @Test
    public void deviceThatForgotThePhoneLeavesNoWaitDialog() throws Exception {
        UsersListActivity list = users();
        UserDetailsActivity annaDetails = user(list, 1);
        UserDetailsActivity bobDetails = user(list, 2);
        // Both detail screens were opened while the phone was still known; the device forgets it
        // only now, so both deletes meet pairing needed.
        d.users.remove(d.users.get(0));

        annaDetails.findViewById(R.id.delete_button).performClick();
        press(dialog(annaDetails.getString(R.string.userdetails_delete_message)), BUTTON_POSITIVE);
        // Per the test's name, this must end with no wait dialog left on the screen.
        pairingNeeded(annaDetails);
        bobDetails.findViewById(R.id.delete_button).performClick();
        press(dialog(bobDetails.getString(R.string.userdetails_delete_message)), BUTTON_POSITIVE);
        DeleteAdminActivity pin = next(bobDetails, DeleteAdminActivity.class);
        type(pin, "12345678");
        pairingNeeded(pin);
        // Neither delete went through, for the admin even after the right PIN.
        assertNotNull(d.user(anna.id));
        assertNotNull(d.user(bob.id));
    }

    /** A user's row asked for when the device no longer knows this phone: the list's dialog goes and its loading thread ends. */
    @Test
    public void userRowAnsweredWithPairingNeededEndsTheLoading() throws Exception {
        // FakeDevice settings that its own code acts on; the wait below for losses to reach 0 puts
        // the user removal after that point.
        d.lose = 0x0703;
        d.losses = 1;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_users_button).performClick();
        SelectMyDeviceActivity select = next(settings, SelectMyDeviceActivity.class);
        shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(0);
        UsersListActivity list = next(select, UsersListActivity.class);
        waitFor(() -> d.losses == 0);
        // The phone is forgotten while the list is still reading rows, so a later row request is
        // answered with pairing needed.
        d.users.remove(d.users.get(0));
        pairingNeeded(list);
        // Besides the dialog closing, the list's loading thread must have stopped.
        threadsEnded(UsersListActivity.class);
    }

    /** Taps keys of the PIN pad: a leading '\b' deletes all, then the digits and done. */
    static void type(Activity a, String keys) {
        if (keys.startsWith("\b")) {
            // Eight deletes clear any entry, because the PIN is eight digits.
            for (int i = 0; i < 8; i++) a.findViewById(R.id.keyboard_delete).performClick();
            keys = keys.substring(1);
        }
        // Types the remaining digits and then done.
        UserSteps.typePin(a, keys);
    }
}
