/*
 * Checks the advanced details screen's two clock buttons against a FakeDevice. Set date writes a
 * time obtained through an SntpResponder, and read date shows the device's time in a dialog. The
 * advanced screen is reached the way a user gets there: the details screen's advanced option is
 * tapped, and the intent it started is used to build the next screen.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.model.DeviceAir;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class DeviceGateAdvancedDetailsActivityTest {

    @Test
    public void setDateWritesNtpTimeAndReadDateShowsIt() throws Exception {
        // The bradavel.ntp.host property is pointed at the responder's local port before any
        // screen is built.
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        FakeDevice fake = new FakeDevice("00:11:22:33:44:66", 0x01020305, FakeDevice.BASIC, 4).inRange();
        DeviceAir device = TestSeeds.pairedDevice(fake);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceGateDetailsActivity.class)
                .putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, device);
        Activity details = Robolectric.buildActivity(DeviceGateDetailsActivity.class, intent).setup().get();
        details.findViewById(R.id.advanced_options_layout).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        Activity advanced = Robolectric.buildActivity(DeviceGateAdvancedDetailsActivity.class, next).setup().get();

        advanced.findViewById(R.id.set_date_button).performClick();
        // The step is done when the device no longer needs a date and the progress dialog has
        // closed. The 5-second tolerance covers the gap between the responder's answer and this
        // check.
        waitFor(() -> !fake.needDate() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Math.abs(fake.getDate() - System.currentTimeMillis() / 1000) < 5);

        fake.setDate(1700000000L);
        advanced.findViewById(R.id.read_date_button).performClick();
        // A ProgressDialog is itself an AlertDialog, so the second test skips the progress dialog
        // and the wait ends only on the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The 1700000000 seconds set on the device are 1700000000000 ms here. The message must
        // equal the app's zoned format of that same instant.
        assertEquals(BradavelApp.getZonedDateFormat().format(new Date(1700000000000L)), message.getText().toString());
    }
}
