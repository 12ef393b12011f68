/*
 * Runs an admin's share jobs for a Basic device through the share screens, using ShareFixture to
 * ready the phone and pair a fresh FakeDevice before each test. The link test goes through the
 * device choice, action choice, name and dates, weekly limits and details screens. It then checks
 * the stored AirShareToken field by field, and checks that the shared link resolves to the token
 * screen carrying the name and the hex-encoded token. The other two tests seed TokenStore directly
 * and check revocation on the device and the clearing of expired shares.
 */
package biz.bradavel.air4home.and.ui.share;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.idle;
import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.press;
import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.ui.share.ShareFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.DeviceAir;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.math.BigInteger;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.FakeDevice;
import util.HexUtil;

/** Jobs 46-48: an admin shares a Basic device by link, revokes a share and clears expired ones. */
@RunWith(RobolectricTestRunner.class)
public class BasicShareTest {
    FakeDevice gate;
    DeviceAir device;

    /**
     * Runs before each test, so every test starts with a newly paired gate and its DeviceAir.
     */
    @Before
    public void setUp() throws Exception {
        phone();
        gate = device(FakeDevice.BASIC);
        device = paired(gate, true);
    }

    @Test
    public void shareByLinkStoresTheTokenAndTheLinkCarriesIt() {
        SelectShareDeviceActivity pick = open(SelectShareDeviceActivity.class, new Intent());
        shadowOf((ListView) pick.findViewById(R.id.listview)).performItemClick(0);
        ShareListActivity list = next(pick, ShareListActivity.class);
        click(list, R.id.add_button);
        SelectActionsActivity actions = next(list, SelectActionsActivity.class);
        // Row 1 is the second action; its bit, 1 << 1, is the action mask 2 asserted below.
        row(actions.findViewById(R.id.actions_listview), 1).findViewById(R.id.action_layout).performClick();
        click(actions, R.id.next_button);
        AddShareActivity add = next(actions, AddShareActivity.class);

        // Next with an empty name is refused with the name error.
        click(add, R.id.next_button);
        press(dialog(add.getString(R.string.addshare_name_error)), DialogInterface.BUTTON_POSITIVE);
        ((EditText) add.findViewById(R.id.name_edittext)).setText(" Anna ");
        pick(add, R.id.date_start_textview, DateTime.now().plusDays(3));
        // An end before the start is refused with the dates error.
        pick(add, R.id.date_end_textview, DateTime.now().plusDays(1));
        click(add, R.id.next_button);
        press(dialog(add.getString(R.string.addshare_dates_error)), DialogInterface.BUTTON_POSITIVE);
        // Days 3 to 5 count inclusively: from the start of day 3 to the end of day 5 is 3 days,
        // the 72 hours asserted below.
        pick(add, R.id.date_end_textview, DateTime.now().plusDays(5));
        click(add, R.id.next_button);

        ShareLimitsActivity limits = next(add, ShareLimitsActivity.class);
        // After the Sunday tap the day mask is expected to be 0x3F, with six bits set.
        click(limits, R.id.sunday_view);
        click(limits, R.id.add_time_slot_layout);
        // The slot dialog is found by its fragment tag. Spinner positions 8 and 12 give a time
        // mask of 0xFF shifted left by 16, which is bits 16 to 23, two mask bits per position.
        DialogFragment slot = (DialogFragment) limits.getSupportFragmentManager().findFragmentByTag("dialogTime");
        ((Spinner) slot.getView().findViewById(R.id.starttime_hours_spinner)).setSelection(8);
        ((Spinner) slot.getView().findViewById(R.id.endtime_hours_spinner)).setSelection(12);
        slot.getView().findViewById(R.id.ok_button).performClick();
        // Drains pending main-thread work before the next click.
        idle();
        click(limits, R.id.next_button);
        ShareDetailsActivity details = next(limits, ShareDetailsActivity.class);
        click(details, R.id.next_button);

        // The details screen last started a chooser wrapping the shared text, and the last word of
        // that text is the link.
        Intent chooser = started(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        List<AirShareToken> stored = TokenStore.get().getAll();
        assertEquals(1, stored.size());
        AirShareToken token = stored.get(0);
        assertEquals("Anna", token.getTokenName());
        assertEquals(2, token.getActionMask());
        assertEquals(0x3F, token.getDayMask());
        assertEquals(BigInteger.valueOf(0xFF).shiftLeft(16), token.getTimeMask());
        assertEquals(DateTime.now().plusDays(3).withTimeAtStartOfDay().getMillis(), token.getStartDate().getMillis());
        assertEquals(72, token.getDurationHours());

        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals(biz.bradavel.air4home.and.ui.pairing.InsertTokenActivity.class.getName(), screenFor(Uri.parse(link)));
        // Firebase resolves the short link to the deep link, whose n parameter holds the name and
        // whose t parameter holds the token bytes in hex.
        Uri deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).getResult().getLink();
        assertEquals("Anna", deepLink.getQueryParameter("n"));
        assertEquals(HexUtil.encode(token.toByteArray()), deepLink.getQueryParameter("t"));
    }

    static void pick(AddShareActivity add, int field, DateTime day) {
        click(add, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 while Joda's start at 1, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void revokingAShareSendsItToTheDeviceAndDropsIt() {
        // 0x1234 is the token id the device must later report as revoked.
        AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, 0x1234, device.getSecurityData().getUserID(), gate.serial);
        token.setTokenName("Bob");
        token.setStartDate(DateTime.now());
        token.setDurationHours(48);
        token.setTimeMask(BigInteger.ONE);
        TokenStore.get().addOrUpdate(app(), token);

        ShareListActivity list = open(ShareListActivity.class, new Intent().putExtra("extra_device", device));
        // Row 0 is the only seeded share; the first dialog asks for confirmation and the second
        // reports success.
        row(list.findViewById(R.id.share_listview), 0).findViewById(R.id.delete_imageview).performClick();
        press(dialog(list.getString(R.string.sharelist_delete_ask)), DialogInterface.BUTTON_POSITIVE);
        press(dialog(list.getString(R.string.sharelist_delete_success)), DialogInterface.BUTTON_POSITIVE);

        assertTrue(gate.revokedTokens.contains(0x1234));
        assertTrue(TokenStore.get().getAll().isEmpty());
    }

    @Test
    public void deletingExpiredSharesKeepsTheActiveOnes() {
        // Each token starts a day before now plus the given days and lasts 24 hours. At -3 it ran
        // from 4 days ago to 3 days ago and has expired; at 3 it runs from 2 to 3 days ahead and
        // is kept. Their ids are 97 and 103.
        for (int days : new int[]{-3, 3}) {
            AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, 100 + days, device.getSecurityData().getUserID(), gate.serial);
            token.setTokenName("T" + days);
            token.setStartDate(DateTime.now().plusDays(days).minusDays(1));
            token.setDurationHours(24);
            token.setTimeMask(BigInteger.ONE);
            TokenStore.get().addOrUpdate(app(), token);
        }
        ShareListActivity list = open(ShareListActivity.class, new Intent().putExtra("extra_device", device));
        shadowOf(list).clickMenuItem(R.id.action_delete);
        press(dialog(list.getString(R.string.shareprolist_deleteall_message)), DialogInterface.BUTTON_POSITIVE);

        List<AirShareToken> left = TokenStore.get().getAll();
        assertEquals(1, left.size());
        assertEquals("T3", left.get(0).getTokenName());
        // The list on screen is refreshed to the single remaining share.
        assertEquals(1, ((ListView) list.findViewById(R.id.share_listview)).getAdapter().getCount());
    }
}
