/*
 * Checks that each copy screen which sends a device request leaves no progress dialog over the
 * pairing message when the device no longer lists the phone as a user. pairingAsked opens a screen
 * with empty remote data and runs the user's action. It then accepts the need_pairing_message
 * dialog, expects MainActivity to start, and records every ProgressDialog still showing as a step
 * number and screen name. Each test ends by expecting that record to be empty. Clearing the
 * device's users is what makes the device refuse the requests.
 */
package biz.bradavel.air4home.and.ui.copy;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;
import biz.bradavel.air4home.and.ui.MainActivity;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** A device that no longer knows the phone answers a copy screen: its wait dialog goes, the pairing message stays. */
@RunWith(RobolectricTestRunner.class)
public class CopyPairingTest {
    CopyFlow flow;
    /**
     * Entries have the form "3 AskScannerActivity", so a failure names every offending screen at
     * once.
     */
    final List<String> waitsLeft = new ArrayList<>();
    /**
     * Counts pairingAsked calls, giving each recorded dialog its position in the sequence.
     */
    int step;

    @Before
    public void setUp() throws Exception {
        CloudServer.shared();
        flow = new CopyFlow(FakeDevice.PRO);
    }

    @After
    public void tearDown() {
        CopyFlow.tearDown();
    }

    /** Opens the screen, does what the user does there, answers the pairing message and notes each wait dialog left shown. */
    void pairingAsked(Class<? extends Activity> c, Runnable action) {
        flow.open(c, new Intent().putExtra("arg_remote_data", new RemoteCloneData()));
        step++;
        action.run();
        // dialog finds the shown dialog with this message; pressing its positive button is
        // expected to start MainActivity.
        press(dialog(flow.screen.getString(R.string.need_pairing_message)), DialogInterface.BUTTON_POSITIVE);
        CopyFlow.started(MainActivity.class);
        // getShownDialogs keeps dialogs from earlier screens too, so each one still showing is
        // dismissed after it is recorded and is not counted again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                waitsLeft.add(step + " " + c.getSimpleName());
                d.dismiss();
            }
        }
    }

    void link(String url) {
        WebView web = flow.screen.findViewById(R.id.webview);
        // Calls the web view client directly, as if a link in the guide page were tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void copyStepsLeaveNoWaitOverThePairingMessage() {
        // Users are cleared before any action, so the device treats the phone as unknown from the
        // first request on.
        flow.device.users.clear();
        pairingAsked(PositionRemoteActivity.class, () -> flow.click(R.id.start_button));
        pairingAsked(AlsNeededActivity.class, () -> flow.click(R.id.start_button));
        pairingAsked(AskScannerActivity.class, () -> flow.click(R.id.yes_button));
        pairingAsked(RemoteNameActivity.class, () -> {
            ((EditText) flow.screen.findViewById(R.id.name_edittext)).setText("Garage");
            flow.click(R.id.set_button);
        });
        pairingAsked(RemoteIconActivity.class, () -> flow.click(R.id.set_button));
        assertEquals(new ArrayList<String>(), waitsLeft);
    }

    @Test
    public void registrationsAndGuidesLeaveNoWaitOverThePairingMessage() throws Exception {
        // The device's clock is unset and it forgets the phone while the app asks the time server.
        flow.device.setDate(null);
        // A local UDP socket acts as the time server and the property points the app at it. The
        // 20-second timeout stops the thread from blocking forever if no request arrives.
        DatagramSocket ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        ntp.setSoTimeout(20000);
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + ntp.getLocalPort());
        new Thread(() -> {
            try (DatagramSocket s = ntp) {
                DatagramPacket p = new DatagramPacket(new byte[48], 48);
                s.receive(p);
                // Users are cleared only once the time request arrives, so the device forgets the
                // phone while the app is waiting for the time.
                flow.device.users.clear();
                s.send(p); // the request comes back, no answer: the app takes its own clock
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        pairingAsked(AllReceiversGuidesActivity.class, () -> link("inapp://opengate"));
        pairingAsked(AllReceiversGuidesActivity.class, () -> link("inapp://opengate"));
        // source_button and transmit_button are each tried on a freshly opened
        // RegisterManuallyActivity.
        pairingAsked(RegisterManuallyActivity.class, () -> flow.click(R.id.source_button));
        pairingAsked(RegisterManuallyActivity.class, () -> flow.click(R.id.transmit_button));
        pairingAsked(RegisterManuallyHcsActivity.class, () -> link("inapp://sourcegate"));
        pairingAsked(RegisterManuallyHcsActivity.class, () -> link("inapp://opengate"));
        assertEquals(new ArrayList<String>(), waitsLeft);
    }
}
