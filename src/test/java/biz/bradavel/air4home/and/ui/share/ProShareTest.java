/*
 * Drives the Pro sharing screens under Robolectric as the logged-in admin of a paired Pro device,
 * then checks what the cloud server recorded. Each test walks from screen to screen with open,
 * click and next, answers the dialog that results, and reads the new share back through shares().
 * setUp must run first because it supplies the cloud, a device with a fresh serial, an admin
 * pairing and a logged-in account that every flow relies on. Share payloads are checked by
 * hex-decoding the shareData field into an AirShareToken and reading its type, serial or action
 * mask.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static biz.bradavel.air4home.and.ui.share.ShareFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import util.HexUtil;

/** Jobs 49-51: an admin logged in to the cloud shares a Pro device with accounts and manages the shares. */
@RunWith(RobolectricTestRunner.class)
public class ProShareTest {
    /**
     * Comes from phone(), which returns CloudServer.shared(), so shares made by earlier tests may
     * still be there; shares() filters them out by serial.
     */
    CloudServer cloud;
    FakeDevice gate;
    DeviceAir device;

    @Before
    public void setUp() throws Exception {
        cloud = phone();
        gate = device(FakeDevice.PRO);
        // Paired as admin (true), so the sharing screens act for a device this phone administers.
        device = paired(gate, true);
        // Logged in (true) under an address built from the serial; serials come from a counter, so
        // each test's account is distinct.
        account("admin" + gate.serial + "@mail.example", true);
    }

    /**
     * Keeps only the shares whose deviceSerial is this test's device; with a fresh serial per
     * test, get(0) on the result is the share this test made.
     */
    List<CloudServer.Share> shares() {
        return cloud.shares().stream().filter(s -> s.data.get("deviceSerial").getAsInt() == gate.serial).collect(Collectors.toList());
    }

    @Test
    public void shareWithAnExistingAccount() throws Exception {
        String dora = "dora" + gate.serial + "@mail.example";
        account(dora, false);
        // Starts from the share list and goes through the help and user-type screens, choosing
        // admin.
        ShareProListActivity list = open(ShareProListActivity.class, new Intent().putExtra("extra_device", device));
        click(list, R.id.add_button);
        HelpShareActivity help = next(list, HelpShareActivity.class);
        click(help, R.id.start_button);
        SelectUserTypeActivity type = next(help, SelectUserTypeActivity.class);
        click(type, R.id.user_type_admin_layout);
        ShareProNewUserActivity person = next(type, ShareProNewUserActivity.class);
        ((EditText) person.findViewById(R.id.name_edittext)).setText("Dora");
        // The registered-user button leads to typing the email of an account that already exists,
        // rather than creating one.
        click(person, R.id.user_registered_button);
        ShareProExistingUserActivity existing = next(person, ShareProExistingUserActivity.class);
        ((EditText) existing.findViewById(R.id.email_edittext)).setText(dora);
        click(existing, R.id.share_button);
        // Expects the success message formatted with the recipient's address.
        dialog(String.format(existing.getString(R.string.shareproexistinguser_share_success), dora));

        CloudServer.Share share = shares().get(0);
        assertEquals(dora, share.data.get("destination").getAsString());
        // The share is bound to the existing account's id, so no new account was made for it.
        assertEquals(cloud.user(dora).id, (int) share.recipientId);
        // shareData is carried as hex; decoding it gives back the token the phone built.
        AirShareToken token = AirShareToken.fromByteArray(HexUtil.fromHex(share.data.get("shareData").getAsString()));
        assertEquals(AirShareToken.ShareType.Admin, token.getShareType());
        assertEquals(gate.serial, token.getTokenSerial());
    }

    @Test
    public void shareWithANewPersonMakesAnAccountAndALinkWithItsCredentials() {
        // Opens the type screen directly; the user layout leads through actions, limits and
        // details, unlike the admin layout.
        SelectUserTypeActivity type = open(SelectUserTypeActivity.class, new Intent().putExtra("extra_device", device));
        click(type, R.id.user_type_user_layout);
        SelectActionsActivity actions = next(type, SelectActionsActivity.class);
        // Selects the first action, which the last assertion expects as action mask 1.
        row(actions.findViewById(R.id.actions_listview), 0).findViewById(R.id.action_layout).performClick();
        click(actions, R.id.next_button);
        AddShareActivity add = next(actions, AddShareActivity.class);
        ((EditText) add.findViewById(R.id.name_edittext)).setText("Eve");
        click(add, R.id.next_button);
        ShareLimitsActivity limits = next(add, ShareLimitsActivity.class);
        click(limits, R.id.next_button);
        ShareDetailsActivity details = next(limits, ShareDetailsActivity.class);
        // The goodbye box starts unticked, so this single click is what makes sendGoodbyeMessage
        // true below.
        click(details, R.id.goodbye_checkbox); // the goodbye message wanted after all
        click(details, R.id.next_button);
        ShareProNewUserActivity person = next(details, ShareProNewUserActivity.class);
        // The create button makes a new account for the person instead of looking up an existing
        // one.
        click(person, R.id.create_button);
        press(dialog(person.getString(R.string.sharepronewuser_share_success)), DialogInterface.BUTTON_POSITIVE);

        // The positive button starts an intent that wraps the share intent in EXTRA_INTENT; that
        // inner intent's EXTRA_TEXT is the message sent to the person.
        String text = ((Intent) started(person).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Uri shortLink = Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
        // The short link resolves through the manifest's intent filters to the waiting screen.
        assertEquals(WaitShareActivity.class.getName(), screenFor(shortLink));
        // Expanding the short link gives the deep link whose u, p and i parameters must match the
        // new account's username and password and the share id.
        Uri link = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, shortLink)).getResult().getLink();
        CloudServer.Share share = shares().get(0);
        CloudServer.User eve = cloud.user(link.getQueryParameter("u"));
        assertEquals(eve.password, link.getQueryParameter("p"));
        assertEquals(share.id, Integer.parseInt(link.getQueryParameter("i")));
        assertEquals(eve.id, (int) share.recipientId);
        assertEquals("Eve", share.data.get("shareName").getAsString());
        assertTrue(share.data.get("sendGoodbyeMessage").getAsBoolean());
        // Only the first action was picked, so the mask is 1 (bit 0 alone).
        assertEquals(1, AirShareToken.fromByteArray(HexUtil.fromHex(share.data.get("shareData").getAsString())).getActionMask());
    }

    @Test
    public void anAdminShareForANewPersonIsSentUnderTheTypedName() {
        // The admin path goes from the type screen straight to the person screen, with no actions,
        // limits or details.
        SelectUserTypeActivity type = open(SelectUserTypeActivity.class, new Intent().putExtra("extra_device", device));
        click(type, R.id.user_type_admin_layout);
        ShareProNewUserActivity person = next(type, ShareProNewUserActivity.class);
        ((EditText) person.findViewById(R.id.name_edittext)).setText("Frank");
        click(person, R.id.create_button);
        press(dialog(person.getString(R.string.sharepronewuser_share_success)), DialogInterface.BUTTON_POSITIVE);

        String text = ((Intent) started(person).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message shows it on failure.
        assertTrue(text, text.contains("Frank"));
        assertEquals("Frank", shares().get(0).data.get("shareName").getAsString());
    }

    @Test
    public void proSharesAreListedByTabAndOneIsDeleted() {
        // Start is now plus (days - 1) days with a 24-hour duration: -5 gives a window from 6 to 5
        // days ago (expired), 5 gives one from 4 to 5 days ahead (not yet over).
        for (int days : new int[]{-5, 5}) {
            AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, AirShareToken.generateId(), device.getSecurityData().getUserID(), gate.serial);
            token.setActionMask((byte) 1);
            token.setTimeMask(BigInteger.ONE);
            token.setStartDate(DateTime.now().plusDays(days - 1));
            token.setDurationHours(24);
            boolean[] done = new boolean[1];
            // Made directly through NetworkController rather than the screens, named S-5 and S5.
            NetworkController.get().createShare("x" + days + "@mail.example", HexUtil.encode(token.toByteArray()), "S" + days,
                    token.getExpirationDate(), token.getIdAdmin(), gate.serial, false, new NetworkController.OnResultNetworkListener<Integer>() {
                        public void onSuccess(Integer id) {
                            done[0] = true;
                        }

                        public void onError() {
                        }
                    });
            // onError does nothing, so a failed create never sets done and the wait does not end
            // on its own.
            waitFor(() -> done[0]);
        }
        ShareProListActivity list = open(ShareProListActivity.class, new Intent().putExtra("extra_device", device));
        ListView rows = list.findViewById(R.id.share_listview);
        // The list loads asynchronously and shows both shares before any tab is chosen.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // Each tab holds exactly one of the two shares.
        click(list, R.id.active_textview);
        assertEquals(1, rows.getAdapter().getCount());
        click(list, R.id.expired_textview);
        assertEquals(1, rows.getAdapter().getCount());

        // The expired tab was chosen last, so its only row is S-5.
        row(rows, 0).findViewById(R.id.delete_imageview).performClick();
        // Deleting takes two dialogs: the question, then the success notice.
        press(dialog(list.getString(R.string.shareprolist_delete_ask)), DialogInterface.BUTTON_POSITIVE);
        press(dialog(list.getString(R.string.shareprolist_delete_success)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows.getAdapter().getCount());
        // Only S-5 ends up deleted; S5 keeps deleted false.
        for (CloudServer.Share s : shares()) {
            assertEquals(s.data.get("shareName").getAsString().equals("S-5"), s.deleted);
        }
        // Without this check the loop would also pass if shares() came back empty.
        assertTrue(shares().stream().anyMatch(s -> s.deleted));
    }
}
