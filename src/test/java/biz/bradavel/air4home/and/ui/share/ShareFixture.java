/*
 * Builds what the share tests run against. phone() prepares the cloud server, Bluetooth and
 * permissions; device() and paired() create a FakeDevice with a unique serial and store a matching
 * pairing; account() and cloudShare() create cloud users and shares; open, click and row drive the
 * screens and idle the main looper after each step. Order matters: phone() comes first, and
 * device() before paired, token or cloudShare. cloudShare puts back whichever user was logged in
 * before it ran. The serial counter is static, so every device in the run gets its own serial, and
 * so do the names built from it.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.idle;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import util.HexUtil;

/** Setup shared by the share tests: the stand-ins, paired devices on both sides, and driving screens. */
final class ShareFixture {
    /**
     * incrementAndGet runs before first use, so the first serial is 0x5101.
     */
    static final AtomicInteger SERIALS = new AtomicInteger(0x5100);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The cloud stand-in, Bluetooth on and location granted, as on a phone ready to share. */
    static CloudServer phone() throws Exception {
        CloudServer cloud = CloudServer.shared();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Grants every permission the manifest requests, read from the package info.
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        return cloud;
    }

    /** A device in range with its date and PIN set, a fresh serial and two copied remotes in slots 0 and 1. */
    static FakeDevice device(int type) {
        int serial = SERIALS.incrementAndGet();
        // The last two address bytes are the serial's low 16 bits, e.g. 0x5101 gives
        // 00:11:22:33:51:01.
        FakeDevice d = new FakeDevice(String.format("00:11:22:33:%02X:%02X", serial >> 8 & 0xFF, serial & 0xFF), serial, type, 4);
        // The device date is set in seconds, not milliseconds.
        d.setDate(System.currentTimeMillis() / 1000);
        d.pin = 13572468;
        d.slots[0].name = "Gate";
        d.slots[1].name = "Garage";
        // paired() turns each slot into an AirAction, so both named slots become cloned actions.
        d.slots[0].cloned = d.slots[1].cloned = true;
        // inRange returns the device, so the caller gets one that scans can find.
        return d.inRange();
    }

    /** Pairs this phone with the device as the app stores a pairing: keys on both sides, the device row with its copied actions (and a user's token). */
    static DeviceAir paired(FakeDevice d, boolean admin) {
        SecurityHelper sh = SecurityHelper.getInstance();
        // The long-term key is a SHA-256 of random bytes cut to 16 bytes; the same key and session
        // are enrolled on the device and stored here.
        byte[] ltk = sh.sha256Truncated(sh.generateRandomBytes(), 16), session = sh.generateRandomBytes();
        FakeDevice.User u = d.enrol(admin, ltk, session);
        AirSecurityData s = new AirSecurityData();
        s.setDeviceSerial(d.serial);
        s.setLtk(ltk);
        s.setSessionID(session);
        s.setSessionKey(sh.deriveCombinedKey(ltk, session));
        s.setUserID(u.id);
        s.setUserType(admin ? AirSecurityData.UserType.Admin : AirSecurityData.UserType.User);
        // A user pairing also stores a token; token(d) enrols another admin on the device as a
        // side effect.
        if (!admin) s.setUserToken(AirShareToken.fromByteArray(token(d)));
        DeviceAir device = new DeviceAir(DeviceType.fromRawType(d.type), d.address, d.serial, false, false, 0, d.name);
        device.setSecurityData(s);
        // One action per device slot, keeping the slot index, name and cloned flag.
        for (int i = 0; i < d.slots.length; i++) {
            AirAction a = new AirAction(i, d.address, d.serial, d.slots[i].name, 1);
            a.setCloned(d.slots[i].cloned);
            device.addAction(a);
        }
        // Stored so that screens looking the device up by serial find this pairing.
        DeviceStore.get().addOrUpdate(app(), device);
        return device;
    }

    /** A cloud account, and this phone logged in to it when asked. */
    static CloudUser account(String email, boolean login) throws Exception {
        // Every account gets the same password.
        CloudServer.User u = CloudServer.shared().addUser(email, "secret12");
        CloudUser user = new CloudUser(email, "secret12");
        user.setId(u.id);
        // With login false the session keeps whichever user it had.
        if (login) UserSession.getInstance().setUser(user);
        return user;
    }

    /** A token for slot 0 of the device, 04:00-08:00 and 16:00-20:00, made by another admin of it (not on this phone) as its own phone makes one. */
    static byte[] token(FakeDevice d) {
        SecurityHelper sh = SecurityHelper.getInstance();
        byte[] ltk = sh.sha256Truncated(sh.generateRandomBytes(), 16);
        // This second admin's key and id are used for the token and kept nowhere on this phone.
        FakeDevice.User admin = d.enrol(true, ltk, sh.generateRandomBytes());
        return sh.createDeviceToken(ltk, AirShareToken.generateId(), d.serial, (byte) 1, (byte) 0x7F, 2000,
                new BigInteger("00FF0000FF00", 16), (byte) 1, DateTime.now().minusHours(1), 48, admin.id);
    }

    /** That admin, logged in on its own phone, sends the token through the cloud to the destination; returns the share id. */
    static int cloudShare(FakeDevice d, String destination) throws Exception {
        byte[] token = token(d);
        // Reads the id passed as admin from token bytes 25 and 26, little-endian: bytes 0x05 and
        // 0x01 give 0x0105 = 261.
        int admin = (token[25] & 0xFF) | (token[26] & 0xFF) << 8;
        // May be null; kept so the session can be put back afterwards.
        CloudUser me = UserSession.getInstance().getUser();
        // Logs in as an owner account unique to that admin id and serial, since the share must be
        // created as that admin.
        account("owner" + admin + "." + d.serial + "@mail.example", true);
        int[] id = new int[1];
        // Expires 47 hours ahead, where the token's 48 hours from one hour ago also end.
        NetworkController.get().createShare(destination, HexUtil.encode(token), "Gate share", DateTime.now().plusHours(47), admin, d.serial, false,
                new NetworkController.OnResultNetworkListener<Integer>() {
                    public void onSuccess(Integer shareId) {
                        id[0] = shareId;
                    }

                    public void onError() {
                    }
                });
        // Waits until the callback sets a nonzero id; onError does nothing.
        waitFor(() -> id[0] != 0);
        // Restores the session exactly: a phone that was logged out stays logged out.
        if (me == null) UserSession.getInstance().clearUser();
        else UserSession.getInstance().setUser(me);
        return id[0];
    }

    /** This phone's received shares, loaded from the cloud. */
    static List<CloudShare> received() {
        boolean[] done = new boolean[1];
        // The lists passed to the listener are ignored; the result is read from ShareStore once
        // loading has finished.
        ShareOperations.loadReceivedShares(app(), new ShareOperations.SharesLoadListener() {
            public void onSharesLoaded(List<CloudShare> list, List<CloudShare> list2) {
                done[0] = true;
            }

            public void onError() {
            }
        });
        waitFor(() -> done[0]);
        return ShareStore.getInstance().getReceivedShares();
    }

    /** A short dynamic link on this domain to the deep link, as the sharing phone builds it. */
    static Uri link(String domain, String deepLink) {
        // getResult() is read at once, without waiting on the task.
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(deepLink)).setDynamicLinkDomain(domain)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("biz.bradavel.air4home.and").build())
                .buildShortDynamicLink().getResult().getShortLink();
    }

    /** Opens a link as the phone does: the screen whose intent filter takes it. */
    static Activity openLink(Uri link) throws Exception {
        return open(Class.forName(screenFor(link)).asSubclass(Activity.class), new Intent(Intent.ACTION_VIEW, link));
    }

    static String screenFor(Uri link) {
        // With BROWSABLE added, only activities that accept links from a browser match; the
        // resolved activity's class name names the screen.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        return app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass targets the screen directly; setup runs the activity through create, start and
        // resume.
        T a = Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
        // Runs main-looper work posted during start-up before the caller looks at the screen.
        idle();
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A row of a list as the user sees it. */
    static View row(ListView list, int position) {
        // getView with no view to recycle builds a new row; clicks on it reach whatever listeners
        // the adapter attached while building it.
        return list.getAdapter().getView(position, null, list);
    }
}
