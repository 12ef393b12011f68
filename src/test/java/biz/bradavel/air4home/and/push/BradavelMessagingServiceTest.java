/*
 * Drives BradavelMessagingService with Firebase data maps handed straight to onMessageReceived. A
 * "created" push comes from a real createShare call against the CloudServer stub. It must post
 * notification 355, whose intent opens MainActivity, and a second push must add a page to the
 * already-open home screen. A "deleted" push must post a goodbye, drop the received share and the
 * device held through its token, and queue the share for deletion. An "areYouAlive" push must post
 * notification 242, which opens ExpirationActivity. Malformed maps must post nothing and broadcast
 * nothing.
 */
package biz.bradavel.air4home.and.push;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.NotificationHelper;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.UserSteps;
import biz.bradavel.air4home.and.ui.widget.ControlActionsPager;
import biz.bradavel.air4home.and.ui.registration.ExpirationActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;
import util.HexUtil;

@RunWith(RobolectricTestRunner.class)
public class BradavelMessagingServiceTest {
    /**
     * Fields are built per test instance, so each test gets the Robolectric application of its own
     * run.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void createdShowsNotificationAndHomeReloadsReceivedShares() throws Exception {
        CloudServer server = CloudServer.shared();
        CloudServer.User admin = server.addUser("admin.created@mail.example", "Secret#123");
        CloudServer.User me = server.addUser("me.created@mail.example", "Secret#456");
        // Stays null until the callback runs, so the wait below can tell "not yet" apart from a
        // failed login.
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        NetworkController.get().login(app, me.email, me.password, new NetworkController.OnResultNetworkListener<Boolean>() {
            public void onSuccess(Boolean ok) { loggedIn.set(ok); }
            public void onError() { loggedIn.set(false); }
        });
        waitFor(() -> loggedIn.get() != null);
        assertTrue(loggedIn.get()); // the session is stored and the topic U_<id> subscribed (Firebase)

        // Posts the ongoing notification 0 first, so the test can check that handling the push
        // leaves its intent usable.
        NotificationHelper.showActionsNotification(app, List.of()); // the ongoing bar
        handOver(createShare(server, admin, me, "Garden gate"));
        // Handling the push must not cancel the ongoing bar's PendingIntent.
        assertFalse(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).isCanceled()); // tapping it opens the app
        // Share notifications are posted under id 355.
        Notification n = shadowOf(notifications).getNotification(355);
        assertEquals(app.getString(R.string.share_added_notification_title), shadowOf(n).getContentTitle().toString());
        UserSteps.phoneReady();
        TermsStore.getInstance(app).acceptTerms();
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        // Opens the home screen from the intent saved in the notification, as tapping it would.
        Activity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 1);

        // The second share arrives while the home screen is already open. The page count rising to
        // 2 shows the screen reloads the received shares without being restarted.
        handOver(createShare(server, admin, me, "Garage"));
        waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ControlActionsPager strip = home.findViewById(R.id.devices_pager);
        // After moving to page 1, the action strip must select its second action to follow the
        // pager.
        assertEquals(strip.getActions().get(1), strip.getSelectedAction());
        assertFalse(home.isFinishing());
    }

    @Test
    public void deletedSaysGoodbyeAndRemovesTheKnownShareAndTheSharedUsersDevice() {
        // Share id 501 and serial 0x0A0B0C0D are the values the "deleted" push carries below.
        CloudShare share = new CloudShare(501, "me@mail.example", "Gate", "00", DateTime.now().plusDays(3), 1, 1, 0x0A0B0C0D, true);
        AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, 77, "Gate pass", 0x0A0B0C0D, (byte) 1, "", (byte) 0x7F,
                BigInteger.ONE, 1, DateTime.now(), 72, 1);
        // Linking the token to cloud id 501 is what ties this device's user token to the deleted
        // share.
        token.setCloudId(501);
        share.setShareToken(token);
        ShareStore.getInstance().setReceivedShares(app, new ArrayList<>(List.of(share)));
        AirSecurityData sec = new AirSecurityData();
        // Marks the device as held through a user share rather than by an admin, which is the case
        // the push must remove.
        sec.setUserType(AirSecurityData.UserType.User);
        sec.setUserToken(token);
        DeviceAir device = new DeviceAir(DeviceType.Air4HomeBasic, "00:11:22:33:44:88", 0x0A0B0C0D, false, false, 0, "Gate");
        device.setSecurityData(sec);
        DeviceStore.get().addOrUpdate(app, device);

        NotificationHelper.showActionsNotification(app, List.of(device)); // the ongoing bar of a gate nearby

        handOver(Map.of("type", "deleted", "shareID", "501", "deviceSerial", Integer.toString(0x0A0B0C0D)));
        assertFalse(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).isCanceled()); // tapping it opens the app
        ShadowNotification goodbye = shadowOf(shadowOf(notifications).getNotification(355));
        assertEquals(app.getString(R.string.share_deleted_notification_goodbye_title), goodbye.getContentTitle().toString());
        // The text combines the token name "Gate pass" with the share's device name "Gate".
        assertEquals("The share Gate pass for Gate was removed.", goodbye.getContentText().toString());
        assertTrue(ShareStore.getInstance().getReceivedShares().isEmpty());
        // The device held through the removed token is gone from the store.
        assertNull(DeviceStore.get().getBySerial(0x0A0B0C0D));
        // The removed share is queued under its id 501 in the shares to delete.
        assertEquals(501, ShareStore.getInstance().getSharesToDelete().get(0).getId());
    }

    @Test
    public void areYouAliveOpensExpirationFromItsNotification() {
        handOver(Map.of("type", "areYouAlive"));
        // The alive check is posted under notification id 242.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(242).contentIntent).getSavedIntent();
        assertEquals(ExpirationActivity.class.getName(), opened.getComponent().getClassName());
        Activity expiration = Robolectric.buildActivity(ExpirationActivity.class, opened).setup().get();
        assertTrue(expiration.findViewById(R.id.continue_button).isShown() && expiration.findViewById(R.id.delete_button).isShown());
    }

    @Test
    public void malformedMessagesAreIgnored() {
        // A non-numeric shareID, a "deleted" push with no deviceSerial, and a map with no type
        // must each be dropped.
        handOver(Map.of("type", "created", "shareID", "x", "deviceSerial", "1"));
        handOver(Map.of("type", "deleted", "shareID", "501"));
        handOver(Map.of("shareID", "501"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // No broadcast whose action starts with the share prefix may be sent for the dropped
        // messages.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> i.getAction() != null && i.getAction().startsWith("biz.bradavel.air4home.share_")));
    }

    /** The admin's phone creates a share for me; the server sends the push, whose data Firebase delivers. */
    static Map<String, String> createShare(CloudServer server, CloudServer.User admin, CloudServer.User me, String name) throws Exception {
        // The session user is swapped to the admin for the call and restored after it, so the
        // share is created as the admin would create it.
        CloudUser mine = UserSession.getInstance().getUser(), theirs = new CloudUser(admin.email, admin.password);
        theirs.setId(admin.id);
        UserSession.getInstance().setUser(theirs);
        // The time mask 2^48 − 1 sets all 48 bits. The duration of 240 hours equals the 10 days
        // given as the share's expiry below.
        String data = HexUtil.toHex(SecurityHelper.getInstance().createDeviceToken(new byte[16], 77, 0x01020304, (byte) 1, (byte) 0x7F, 2000,
                BigInteger.ONE.shiftLeft(48).subtract(BigInteger.ONE), (byte) 1, DateTime.now(), 240, 1));
        AtomicReference<Integer> id = new AtomicReference<>();
        NetworkController.get().createShare(me.email, data, name, DateTime.now().plusDays(10), 1, 0x01020304, false,
                new NetworkController.OnResultNetworkListener<Integer>() {
                    public void onSuccess(Integer shareId) { id.set(shareId); }
                    public void onError() { id.set(-1); }
                });
        waitFor(() -> id.get() != null);
        UserSession.getInstance().setUser(mine);
        // The stub records every push it sends, and the last one belongs to the share just
        // created.
        List<Map<String, String>> pushes = server.pushes();
        Map<String, String> push = new HashMap<>(pushes.get(pushes.size() - 1));
        assertEquals(Integer.toString(id.get()), push.get("shareID"));
        // Dropped so the map handed over holds only the message fields.
        push.remove("topic");
        return push;
    }

    /**
     * Builds a fresh service for each message and calls onMessageReceived directly, as Firebase
     * delivery would.
     */
    static void handOver(Map<String, String> data) {
        BradavelMessagingService service = Robolectric.buildService(BradavelMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@gcm.googleapis.com").setData(data).build());
    }
}
