/*
 * Tests using shares on this phone: a cloud share opened from the home screen, Basic share links
 * pairing through the token screen, a share for a device this phone already administers being
 * refused, and revocations waiting in the cloud being sent to the device before an opening. Flows
 * reach the device through InsertTokenActivity and DevicePairingActivity via pairFrom; the tests
 * then check the FakeDevice's users and what DeviceStore and ShareStore hold. setUp accepts the
 * terms before any screen opens.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.idle;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static biz.bradavel.air4home.and.ui.share.ShareFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.gate.DeviceActionFragment;
import app.gate.ShareActionFragment;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.widget.ControlActionsPager;
import biz.bradavel.air4home.and.ui.pairing.DevicePairingActivity;
import biz.bradavel.air4home.and.ui.pairing.InsertTokenActivity;

import java.math.BigInteger;
import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import util.HexUtil;

/** Jobs 54-58: using a received share on this phone, and pending revocations reaching the device. */
@RunWith(RobolectricTestRunner.class)
public class UseShareTest {
    CloudServer cloud;
    FakeDevice gate;

    @Before
    public void setUp() throws Exception {
        cloud = phone();
        gate = device(FakeDevice.BASIC);
        TermsStore.getInstance(app()).acceptTerms();
    }

    CloudServer.Share share(int id) {
        // Null once the cloud no longer lists the share, which the revocation test waits for.
        return cloud.shares().stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    /** From the token screen: scan for the device, pair with the token, and on to loading the device. */
    static void pairFrom(Activity insertToken) {
        click(insertToken, R.id.next_button);
        DevicePairingActivity pairing = next(insertToken, DevicePairingActivity.class);
        // The only check made here is that pairing goes on to the load screen; callers check the
        // result on the device.
        assertEquals(LoadDeviceGateActivity.class.getName(), started(pairing).getComponent().getClassName());
    }

    static FakeDevice.User user(FakeDevice d, String name) {
        // The name comes from the share name or the link's n parameter; null when no user has it.
        return d.users.stream().filter(u -> name.equals(u.name)).findFirst().orElse(null);
    }

    @Test
    public void aReceivedCloudShareIsUsedForTheFirstTime() throws Exception {
        CloudUser me = account("use" + gate.serial + "@mail.example", true);
        int id = cloudShare(gate, me.getUsername());
        // Loads the received shares into ShareStore before the home screen reads them.
        received();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        idle();
        ShareActionFragment page = null;
        // The received share has its own page; if there were several, the last one would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ShareActionFragment) page = (ShareActionFragment) f;
        // The share's page is the one selected.
        assertEquals(page.getAction(), ((ControlActionsPager) main.findViewById(R.id.devices_pager)).getSelectedAction());
        page.getView().findViewById(R.id.solo_imagebutton).performClick();
        home.pause(); // the home screen goes behind the token screen, its scan stopped
        pairFrom(next(main, InsertTokenActivity.class));

        DeviceAir paired = DeviceStore.get().getBySerial(gate.serial);
        assertEquals(AirSecurityData.UserType.User, paired.getSecurityData().getUserType());
        // The stored token keeps the share's cloud id, tying the pairing to the share.
        assertEquals(id, paired.getSecurityData().getUserToken().getCloudId());
        // The device user was named after the share name that cloudShare gives.
        assertEquals(paired.getSecurityData().getUserID(), user(gate, "Gate share").id);
        // The share moves from received to used.
        assertNotNull(ShareStore.getInstance().getUsedShare(id));
        assertNull(ShareStore.getInstance().getReceivedShare(id));
        // The cloud is told about the installation asynchronously.
        waitFor(() -> share(id).installed);
    }

    @Test
    public void aBasicShareLinkPairsWithItsToken() throws Exception {
        String t = HexUtil.encode(token(gate));
        // The token goes in the t parameter as hex, and n gives the user's name.
        pairFrom(openLink(link("air4home.share.example", "https://www.vendor.example/?t=" + t + "&n=Fred")));

        FakeDevice.User fred = user(gate, "Fred");
        assertEquals(AirShareToken.fromByteArray(HexUtil.fromHex(t)).getTokenId(), fred.tokenId);
        assertEquals(fred.id, DeviceStore.get().getBySerial(gate.serial).getSecurityData().getUserID());
    }

    @Test
    public void aShareForADevicePairedAsUserRefreshesThatUser() throws Exception {
        // Paired as a user first, so the link reaches an existing pairing.
        DeviceAir known = paired(gate, false);
        byte[] token = token(gate);
        pairFrom(openLink(link("air4home.share.example", "https://www.vendor.example/?t=" + HexUtil.encode(token) + "&n=Fred")));

        // The same user id is renamed and given the new token; no second user is made.
        FakeDevice.User me = gate.user(known.getSecurityData().getUserID());
        assertEquals("Fred", me.name);
        assertEquals(AirShareToken.fromByteArray(token).getTokenId(), me.tokenId);
        assertEquals(me.tokenId, DeviceStore.get().getBySerial(gate.serial).getSecurityData().getUserToken().getTokenId());
    }

    @Test
    public void aShareForADeviceIAdministerIsDeclinedAndDeleted() throws Exception {
        // The admin pairing exists before the share arrives.
        paired(gate, true);
        CloudUser me = account("admin" + gate.serial + "@mail.example", true);
        int id = cloudShare(gate, me.getUsername());
        InsertTokenActivity insert = open(InsertTokenActivity.class, new Intent().putExtra(InsertTokenActivity.EXTRA_SHARE_DATA, received().get(0)));
        click(insert, R.id.next_button);
        // Refused with the already-admin message.
        dialog(insert.getString(R.string.inserttoken_already_admin));
        // Refusing also deletes the share in the cloud.
        waitFor(() -> share(id).deleted);
    }

    @Test
    public void pendingRevocationsReachTheDeviceBeforeAnOpening() throws Exception {
        DeviceAir device = paired(gate, true);
        account("owner" + gate.serial + "@mail.example", true);
        // A token for action mask 1, made with this phone's admin user id.
        AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, AirShareToken.generateId(), device.getSecurityData().getUserID(), gate.serial);
        token.setActionMask((byte) 1);
        token.setTimeMask(BigInteger.ONE);
        token.setStartDate(DateTime.now());
        token.setDurationHours(24);
        int[] id = new int[1];
        boolean[] deleted = new boolean[1];
        NetworkController.get().createShare("zed@mail.example", HexUtil.encode(token.toByteArray()), "Zed", token.getExpirationDate(),
                token.getIdAdmin(), gate.serial, false, new NetworkController.OnResultNetworkListener<Integer>() {
                    public void onSuccess(Integer shareId) {
                        // Deleted as soon as it is created, nested so the new id is known; id[0]
                        // is assigned inside the call.
                        NetworkController.get().deleteShare(gate.serial, id[0] = shareId, new NetworkController.OnNetworkListener() {
                            public void onSuccess() {
                                deleted[0] = true;
                            }

                            public void onError() {
                            }
                        });
                    }

                    public void onError() {
                    }
                });
        waitFor(() -> deleted[0]);

        MainActivity main = open(MainActivity.class, new Intent());
        // The home screen fetches the pending deletions into ShareStore.
        waitFor(() -> !ShareStore.getInstance().getSharesToDelete().isEmpty());
        DeviceActionFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DeviceActionFragment) page = (DeviceActionFragment) f;
        // Opening the action makes the phone send the pending revocations first.
        page.getView().findViewById(R.id.solo_imagebutton).performClick();

        // Any logged command shows that the phone reached the device.
        waitFor(() -> !gate.log.isEmpty());
        assertTrue(gate.revokedTokens.contains(token.getTokenId()));
        // The queue is emptied once the revocation is sent.
        assertTrue(ShareStore.getInstance().getSharesToDelete().isEmpty());
        // After the device has the revocation, the cloud drops the share.
        waitFor(() -> share(id[0]) == null);
    }

    @Test
    public void aSearchPausedBeforeTheDeviceIsFoundGoesOnAfterTheReturn() throws Exception {
        paired(gate, true);
        CloudUser me = account("away" + gate.serial + "@mail.example", true);
        cloudShare(gate, me.getUsername());
        // Out of range, so the search cannot find the device yet.
        gate.outOfRange();
        ActivityController<InsertTokenActivity> insert = Robolectric.buildActivity(InsertTokenActivity.class,
                new Intent(app(), InsertTokenActivity.class).putExtra(InsertTokenActivity.EXTRA_SHARE_DATA, received().get(0))).setup();
        click(insert.get(), R.id.next_button);
        // Lets one second of the search pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming mid-search must leave the search running.
        insert.pause().resume();
        gate.inRange();
        // Once found, the admin pairing made above leads to the already-admin dialog.
        dialog(insert.get().getString(R.string.inserttoken_already_admin));
    }
}
