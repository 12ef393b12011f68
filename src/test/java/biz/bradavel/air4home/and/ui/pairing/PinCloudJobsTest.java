/*
 * Exercises the two cloud PIN jobs against the fake cloud server from CloudScreenTest: mailing a
 * lost PIN, and saving a PIN once the terms are accepted. forDevice gives each test its own
 * serial, so records kept by serial and address do not cross between tests.
 */
package biz.bradavel.air4home.and.ui.pairing;

import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.CloudScreenTest;
import biz.bradavel.air4home.and.ui.DeviceActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinCloudJobsTest extends CloudScreenTest {

    /**
     * The device is a Basic unit with a fixed address; only the serial changes between tests.
     */
    static Intent forDevice(Class<?> screen, int serial) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE,
                new DeviceAir(DeviceType.Air4HomeBasic, "00:11:22:33:44:10", serial, true, false, 0, "Gate"));
    }

    @Test
    public void lostPinIsMailedOnlyToTheAddressItWasSavedFor() throws Exception {
        AtomicBoolean saved = new AtomicBoolean();
        // Saved straight through NetworkController so the cloud already holds the PIN before any
        // screen opens. onError is left empty, so a failed save just leaves the flag false.
        NetworkController.get().savePIN(1234, 2001, "gil@mail.example", new NetworkController.OnNetworkListener() {
            public void onSuccess() {
                saved.set(true);
            }

            public void onError() {
            }
        });
        waitFor(saved::get);
        InsertPinActivity insertPin = open(InsertPinActivity.class, forDevice(InsertPinActivity.class, 2001));
        shadowOf(insertPin).clickMenuItem(R.id.action_lost_pin);
        RecoverPinActivity recover = next(insertPin, RecoverPinActivity.class);
        // An address the PIN was not saved for gets the not-saved dialog, and the screen stays
        // open for another try.
        type(recover, R.id.email_pin_edittext, "hal@mail.example");
        click(recover, R.id.recover_button);
        awaitDialog(recover, R.string.recoverpin_pin_not_saved);
        assertFalse(recover.isFinishing());

        type(recover, R.id.email_pin_edittext, "gil@mail.example");
        click(recover, R.id.recover_button);
        awaitDialog(recover, R.string.recoverpin_success);
        assertTrue(recover.isFinishing());
        assertEquals("gil@mail.example", cloud.mails().get(cloud.mails().size() - 1).to);
        // The mail ends with the serial and the PIN zero-padded to eight digits, so 1234 becomes
        // 00001234.
        assertTrue(cloud.mails().get(cloud.mails().size() - 1).text.endsWith("2001: 00001234"));
    }

    @Test
    public void pinIsSavedToTheCloudOnlyOnceTheTermsAreAccepted() throws Exception {
        SavePinActivity save = open(SavePinActivity.class, forDevice(SavePinActivity.class, 2002).putExtra("pin_ext", 87654321));
        type(save, R.id.email_pin_edittext, "ida@mail.example");
        // Pressing yes before the terms are accepted is refused, and nothing is stored for this
        // serial and address.
        click(save, R.id.yes_button);
        awaitDialog(save, R.string.savepin_terms_error);
        assertNull(cloud.pin(2002, "ida@mail.example"));

        click(save, R.id.terms_button);
        // Accepts the terms dialog; idling the main looper lets that acceptance be handled before
        // yes is pressed again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(save, R.id.yes_button);
        // On success the screen starts the user-name step and finishes itself.
        started(save, SetUserNameActivity.class);
        assertTrue(save.isFinishing());
        assertEquals(87654321, (int) cloud.pin(2002, "ida@mail.example"));
    }
}
