/*
 * Runs the remote-copy screens end to end against a PRO device paired by CopyFlow and the shared
 * CloudServer. It covers the full path from HelpCopyActivity to MainActivity, identical copy,
 * reclone, a longer test press, the timeout and lost-link error screens, a refused short name and
 * a photo upload. Each test opens its first screen with CopyFlow.open and advances with next,
 * which takes whatever screen the app started, so the calls must follow the app's order. Device
 * events come in through sendCloneEvent, and results are read back from device slots, DeviceStore,
 * the cloud records or the device's log.
 */
package biz.bradavel.air4home.and.ui.copy;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.RemoteCloneData;
import biz.bradavel.air4home.and.ui.ActionDetailsActivity;
import biz.bradavel.air4home.and.ui.DeviceGateDetailsActivity;
import biz.bradavel.air4home.and.ui.MainActivity;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** A copy from each start screen to the name, icon and photo, and its failures (jobs §4: 22-22c, 22j-22p). */
@RunWith(RobolectricTestRunner.class)
public class CopyRemoteTest {
    CopyFlow flow;
    /**
     * The shared server the app sends copy records and photos to; tests read back what it
     * received.
     */
    CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        flow = new CopyFlow(FakeDevice.PRO);
    }

    @After
    public void tearDown() {
        CopyFlow.tearDown();
    }

    /**
     * Reads a text view on the current screen as a plain string.
     */
    String text(int id) {
        return ((TextView) flow.screen.findViewById(id)).getText().toString();
    }

    @Test
    public void plainCopyIsTestedNamedAndIconed() {
        flow.open(HelpCopyActivity.class, new Intent());
        flow.click(R.id.start_button);
        flow.next(PositionRemoteActivity.class);
        flow.click(R.id.start_button);
        flow.next(PressRemoteButtonActivity.class);
        // The checks at the end expect remote type 4 and a frequency of 433.85 from this event,
        // whose values include 4 and 43385.
        flow.device.sendCloneEvent(1, 4, 12, 1, 2, 43385, 0);
        flow.next(TestRemoteCopyActivity.class);
        flow.click(R.id.open_imageview);
        // Pressing open makes the device add one log entry; the wait makes sure the command
        // arrived before the test moves on.
        waitFor(() -> flow.device.log.size() == 1);
        flow.click(R.id.test_done_button);
        flow.next(VerifyCopyActivity.class);
        flow.click(R.id.yes_button);
        flow.next(RemoteNameActivity.class);
        // The cloud record is sent in the background; the wait passes once a copy with frequency
        // "433.85" and this device's serial is stored.
        waitFor(() -> cloud.copies().stream().anyMatch(c -> c.get("frequency").getAsString().equals("433.85")
                && c.get("deviceSerial").getAsInt() == CopyFlow.SERIAL));
        ((EditText) flow.screen.findViewById(R.id.name_edittext)).setText("Garage");
        flow.click(R.id.set_button);
        flow.next(RemoteIconActivity.class);
        ((GridView) flow.screen.findViewById(R.id.icon_gridview)).performItemClick(null, 2, 2);
        flow.click(R.id.set_button);
        CopyFlow.started(MainActivity.class);

        // The checks read slot 0 of the device and the first action in DeviceStore for this
        // address.
        FakeDevice.Slot slot = flow.device.slots[0];
        assertTrue(slot.cloned);
        assertEquals("Garage", slot.name);
        assertEquals(3, slot.icon);
        AirAction stored = DeviceStore.get().getByAddress(CopyFlow.ADDRESS).getActions().get(0);
        assertTrue(stored.isCloned());
        assertEquals(4, stored.getRemoteType());
        assertEquals(433.85, stored.getRemoteFreq(), 0.001);
        assertEquals("Garage", stored.getName());
        assertEquals(3, stored.getIcon());
    }

    @Test
    public void testOfAType18RemoteHoldsThreeSeconds() {
        flow.pressRemote();
        flow.device.sendCloneEvent(1, 18, 12, 1, 2, 43392, 0);
        flow.next(TestRemoteCopyActivity.class);
        flow.click(R.id.open_imageview);
        waitFor(() -> flow.device.log.size() == 1);
        // hold is the press length the device received, expected to be 3000 for this remote type.
        assertEquals(3000, flow.device.hold);
    }

    @Test
    public void identicalCopyOfAnEmptySlotNeedsNoReceiverGuide() {
        flow.open(DeviceGateDetailsActivity.class, new Intent());
        ((ListView) flow.screen.findViewById(R.id.actions_listview)).performItemClick(null, 1, 1);
        flow.next(PositionRemoteActivity.class);
        // The menu item asks for confirmation, and accepting it must set arg_identical_copy on the
        // next screen.
        shadowOf(flow.screen).clickMenuItem(R.id.action_identical_copy);
        press(dialog(flow.screen.getString(R.string.positionremote_identical_copy_message)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.next(PressRemoteButtonActivity.class).getIntent().getBooleanExtra("arg_identical_copy", false));
        flow.device.sendCloneEvent(3, 4, 12, 1, 2, 43392, 0);
        assertEquals(1, flow.next(TestRemoteCopyActivity.class).getIntent().getIntExtra("arg_action_gate_num", -1));
    }

    @Test
    public void recloneAsksToPressTheRemoteAgain() {
        // Action 2 is marked cloned and saved before its details screen opens; the test checks
        // slot 2 of the device at the end.
        AirAction action = flow.air.getActions().get(2);
        action.setCloned(true);
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), flow.air);
        flow.open(ActionDetailsActivity.class, new Intent().putExtra("extra_action", action));
        flow.click(R.id.reclone_button);
        press(dialog(flow.screen.getString(R.string.actiondetails_reclone_warning)), DialogInterface.BUTTON_POSITIVE);
        flow.next(PositionRemoteActivity.class);
        flow.click(R.id.start_button);
        flow.next(PressRemoteButtonActivity.class);
        flow.device.sendCloneEvent(7);
        flow.next(PreparePressAgainActivity.class);
        flow.click(R.id.next_button);
        // thenEvent opens the press-again screen and waits until its request has reached the
        // device. Only then does it send the clone result, so the event never comes before the
        // screen has asked for it.
        flow.thenEvent(() -> flow.next(PressAgainActivity.class), 1, 4, 12, 1, 2, 43392, 0);
        flow.next(TestRemoteCopyActivity.class);
        assertTrue(flow.device.slots[2].cloned);
    }

    @Test
    public void timeoutShowsTheErrorAndRetryStartsOver() {
        flow.pressRemote();
        // This event must lead to the error screen with the timeout text and with the advanced and
        // hcs buttons hidden.
        flow.device.sendCloneEvent(9);
        Activity error = flow.next(RemoteCopyErrorActivity.class);
        assertEquals(error.getString(R.string.remotecopyerror_1_timeout), text(R.id.error_1_textview));
        assertEquals(View.GONE, error.findViewById(R.id.advanced_button).getVisibility());
        assertEquals(View.GONE, error.findViewById(R.id.hcs_button).getVisibility());
        flow.click(R.id.retry_button);
        flow.next(PositionRemoteActivity.class);
        // Retry must start over at positioning and finish the error screen.
        assertTrue(error.isFinishing());
    }

    @Test
    public void lostLinkShowsTheCommunicationError() {
        flow.pressRemote();
        // Taking the device out of range, with no event sent, is enough to reach the error screen
        // with the communication message.
        flow.device.outOfRange();
        Activity error = flow.next(RemoteCopyErrorActivity.class);
        assertEquals(error.getString(R.string.remotecopyerror_1_comunication), text(R.id.error_1_textview));
    }

    @Test
    public void tooShortNameIsRefused() {
        // Opened directly with empty remote data; the check at the end expects slot 1 to keep its
        // name NONAME.
        flow.open(RemoteNameActivity.class, new Intent().putExtra("arg_remote_data", new RemoteCloneData()));
        ((EditText) flow.screen.findViewById(R.id.name_edittext)).setText("ab");
        flow.click(R.id.set_button);
        press(dialog(flow.screen.getString(R.string.remotename_wrong_name)), DialogInterface.BUTTON_POSITIVE);
        // The slot still has its old name, so no rename reached the device after the refusal.
        assertEquals("NONAME", flow.device.slots[1].name);
    }

    @Test
    public void photoOfAProDeviceIsUploaded() throws Exception {
        // The account exists both on the server and in the session before the photo screen opens.
        CloudServer.shared().addUser("photo@mail.example", "Secret12");
        UserSession.getInstance().setUser(new CloudUser("photo@mail.example", "Secret12"));
        flow.open(RemoteIconActivity.class, new Intent());
        flow.click(R.id.set_button);
        flow.next(RemotePhotoActivity.class);
        // Camera and storage permissions are granted after the photo screen opens and before
        // take-photo is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        flow.click(R.id.take_photo_button);
        ((DialogFragment) ((FragmentActivity) flow.screen).getSupportFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.dialog_select_picture_row).performClick();
        // Choosing the picture row in the dialog fragment tagged "dialog" starts a picker for a
        // result, whose request code must be 1002.
        ShadowActivity.IntentForResult pick = shadowOf(flow.screen).getNextStartedActivityForResult();
        assertEquals(1002, pick.requestCode);
        // A 40x30 PNG is written to the cache directory and returned to the screen as a file Uri
        // with RESULT_OK.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gate.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(flow.screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked image is handled asynchronously; the upload button only becomes visible once
        // that is done.
        waitFor(() -> flow.screen.findViewById(R.id.take_upload_photo_button).getVisibility() == View.VISIBLE);
        flow.click(R.id.take_upload_photo_button);
        press(dialog(flow.screen.getString(R.string.remotephoto_upload_success)), DialogInterface.BUTTON_POSITIVE);
        // The server must hold a non-empty photo for this serial and slot 1.
        assertTrue(CloudServer.shared().photo(CopyFlow.SERIAL, 1).length > 0);
    }
}
