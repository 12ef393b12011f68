/*
 * Covers what happens after the remote is pressed on a BASIC device, with one branch per test.
 * Each clone event the device sends leads the app to a different screen, and the test walks that
 * path to TestRemoteCopyActivity or another end screen. setUp starts a local SntpResponder, points
 * the app's time-server property at it, pairs the device and runs pressRemote, so every test
 * begins on PressRemoteButtonActivity waiting for an event. Branches that need the device clock
 * start with setDate(null) and wait in sourced until the device has taken the source registration.
 */
package biz.bradavel.air4home.and.ui.copy;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biz.bradavel.air4home.and.R;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

/** What the device asks for while the remote is pressed, each branch to the test screen (jobs §4: 22b, 22d-22i, 22l). */
@RunWith(RobolectricTestRunner.class)
public class CopySourceTest {
    CopyFlow flow;

    @Before
    public void setUp() throws Exception {
        CloudServer.shared();
        // The property takes host and port; the responder's port gives the app a local time source
        // when it sets the device clock.
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        flow = new CopyFlow(FakeDevice.BASIC);
        flow.pressRemote();
    }

    @After
    public void tearDown() {
        CopyFlow.tearDown();
    }

    /** Follows a link of the guide page in the screen's web view. */
    void link(String url) {
        WebView web = flow.screen.findViewById(R.id.webview);
        // The assertion requires the client to handle the inapp link itself instead of letting the
        // web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    @Test
    public void faacGeniusSourceTakesTwoButtonsThenOne() {
        // The first event opens the two-button screen. The second, with the same remote values,
        // ends the copy with slot 1 both cloned and fm.
        flow.device.sendCloneEvent(6, 9, 3, 1, 1, 86835, 1);
        flow.next(FaacGeniusPressTwoButtonsActivity.class);
        flow.click(R.id.done_button);
        flow.next(FaacGeniusPressButtonActivity.class);
        flow.device.sendCloneEvent(1, 9, 3, 1, 1, 86835, 1);
        flow.next(TestRemoteCopyActivity.class);
        assertTrue(flow.device.slots[1].cloned && flow.device.slots[1].fm);
    }

    @Test
    public void hcsSourceWithHiddenButtonLeadsToAls() {
        flow.device.sendCloneEvent(5, 7, 1, 1, 0, 43392, 0);
        flow.next(BftHiddenButtonActivity.class);
        flow.click(R.id.yes_button);
        // Waits for the hidden-button screen's request to reach the device, then sends the event
        // that must lead to AlsNeededActivity.
        flow.thenEvent(() -> flow.next(BftPressHiddenButtonActivity.class), 2, 7, 1, 1, 0, 43392, 0);
        flow.next(AlsNeededActivity.class);
    }

    @Test
    public void alsRunsUntilTheDeviceEndsIt() {
        flow.device.sendCloneEvent(2, 20, 2, 1, 0, 43392, 0);
        flow.next(AlsNeededActivity.class);
        // The event is sent only once starting ALS has raised the user's counter. The device
        // ending the run takes the app to the test screen with als set on the slot.
        flow.thenEvent(() -> {
            flow.click(R.id.start_button);
            flow.next(AlsExecutingActivity.class);
        }, 4);
        flow.next(TestRemoteCopyActivity.class);
        assertTrue(flow.device.slots[1].cloned && flow.device.slots[1].als);
    }

    @Test
    public void manualRegistrationSetsTheClockThenTransmits() {
        // With the clock unset, the source step must set it; sourced waits for that before
        // transmit is pressed.
        flow.device.setDate(null);
        flow.device.sendCloneEvent(2, 20, 2, 1, 0, 43392, 0);
        flow.next(AlsNeededActivity.class);
        shadowOf(flow.screen).clickMenuItem(R.id.action_manually);
        flow.next(RegisterManuallyActivity.class);
        flow.click(R.id.source_button);
        flow.sourced();
        flow.click(R.id.transmit_button);
        // One log entry shows the transmission reached the device.
        waitFor(() -> flow.device.log.size() == 1);
        flow.click(R.id.next_button);
        flow.next(TestRemoteCopyActivity.class);
    }

    @Test
    public void hcsSourceTimeoutOffersHcsRegistration() {
        flow.device.setDate(null);
        flow.device.sendCloneEvent(5, 7, 1, 1, 0, 43392, 0);
        flow.next(BftHiddenButtonActivity.class);
        flow.click(R.id.no_button);
        // Declining the hidden button leads to the two-button screen; a timeout event there must
        // show the error screen with its hcs button.
        flow.thenEvent(() -> flow.next(BftPressTwoButtonsActivity.class), 9);
        flow.next(RemoteCopyErrorActivity.class);
        flow.click(R.id.hcs_button);
        flow.next(RegisterManuallyHcsActivity.class);
        link("inapp://sourcegate");
        flow.sourced();
        link("inapp://opengate");
        waitFor(() -> flow.device.log.size() == 1);
        flow.click(R.id.next_button);
        flow.next(TestRemoteCopyActivity.class);
    }

    @Test
    public void manualMemorizationOpensTheReceiverGuide() {
        flow.device.sendCloneEvent(3, 4, 12, 1, 2, 43392, 0);
        flow.next(ReceiverGuideActivity.class);
        link("inapp://opengate");
        waitFor(() -> flow.device.log.size() == 1);
        flow.click(R.id.next_button);
        flow.next(TestRemoteCopyActivity.class);
    }

    @Test
    public void scannerRemoteIsSetUpInTwoSteps() {
        flow.device.sendCloneEvent(1, 4, 47, 1, 2, 43392, 0);
        flow.next(TestRemoteCopyActivity.class);
        flow.click(R.id.test_done_button);
        flow.next(VerifyCopyActivity.class);
        flow.click(R.id.no_button);
        flow.next(AskScannerActivity.class);
        flow.click(R.id.yes_button);
        flow.next(ScannerFirstStepActivity.class);
        flow.device.lose = 0x010D; // both sends of "next" go unanswered: the step retries "next", not undo
        flow.device.losses = 2;
        flow.click(R.id.next_imageview);
        flow.next(ScannerSecondStepActivity.class);
        // Command 0x010F must not appear among the commands sent during the retries.
        assertFalse(flow.device.commands.contains(0x010F));
        flow.click(R.id.next_imageview);
        flow.next(RemoteNameActivity.class);
    }
}
