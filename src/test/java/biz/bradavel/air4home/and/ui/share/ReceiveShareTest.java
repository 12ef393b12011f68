/*
 * Tests the receiving side. In one test a logged-in user waits on WaitShareActivity until the push
 * for a new share moves it to the home screen. In the others a deep link carrying an account's
 * username, password and share id is either claimed for the account already logged in or used to
 * log in. Shares are made by cloudShare as another admin of the device; it switches the session
 * briefly and then restores it, so the screens see the receiver's own login state.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static biz.bradavel.air4home.and.ui.share.ShareFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.push.BradavelMessagingService;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.registration.CompleteProfileActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** Jobs 52-53: waiting for a share, and accepting the link to an account an admin made. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveShareTest {
    CloudServer cloud;
    FakeDevice gate;

    @Before
    public void setUp() throws Exception {
        cloud = phone();
        // Only a device with a fresh serial; nothing is paired on this phone.
        gate = device(FakeDevice.PRO);
    }

    @Test
    public void waitingMovesOnWhenTheShareArrives() throws Exception {
        CloudUser me = account("wait" + gate.serial + "@mail.example", true);
        WaitShareActivity wait = open(WaitShareActivity.class, new Intent());
        // The waiting screen first shows a dialog; once it is gone with no screen started, the
        // screen has not moved on before any share exists.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(wait).getNextStartedActivity());

        int id = cloudShare(gate, me.getUsername());
        // The last recorded push belongs to the share just made; its topic is U_ followed by the
        // recipient's id.
        Map<String, String> push = cloud.pushes().get(cloud.pushes().size() - 1);
        assertEquals("U_" + me.getId(), push.get("topic"));
        // The recorded push is handed to the messaging service by hand, built as a RemoteMessage
        // for the same topic.
        Robolectric.setupService(BradavelMessagingService.class).onMessageReceived(new RemoteMessage.Builder("U_" + me.getId()).setData(push).build());

        Intent main = started(wait);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("SHARE_RECEIVED", false));
        // The push also puts the new share first in the received list.
        assertEquals(id, ShareStore.getInstance().getReceivedShares().get(0).getId());
    }

    Uri accountLink() throws Exception {
        // The account exists only in the cloud; this phone is not logged in to it.
        CloudServer.User made = cloud.addUser("user" + gate.serial, "Pw" + gate.serial);
        int id = cloudShare(gate, made.username);
        // Builds a short link the way the sharing phone does, with the deep link carrying
        // username, password and share id as u, p and i.
        return link("air4home.applinks.example", "https://www.company.example/?u=" + made.username + "&p=" + made.password + "&i=" + id);
    }

    @Test
    public void anAccountLinkIsClaimedWhenLoggedIn() throws Exception {
        CloudUser me = account("claim" + gate.serial + "@mail.example", true);
        Activity wait = openLink(accountLink());
        assertEquals(MainActivity.class.getName(), started(wait).getComponent().getClassName());
        CloudServer.Share share = cloud.shares().stream().filter(s -> s.data.get("deviceSerial").getAsInt() == gate.serial).findFirst().get();
        // Claiming binds the share to the account already logged in, not to the account named in
        // the link.
        assertEquals(me.getId(), (int) share.recipientId);
    }

    @Test
    public void anAccountLinkLogsInAndOpensTheProfileWhenLoggedOut() throws Exception {
        Activity wait = openLink(accountLink());
        assertEquals(CompleteProfileActivity.class.getName(), started(wait).getComponent().getClassName());
        // With no one logged in, the link's credentials become the session's user, who is then
        // sent on to complete the profile.
        assertEquals("user" + gate.serial, UserSession.getInstance().getUser().getUsername());
    }
}
