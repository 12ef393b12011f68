/*
 * Checks AirShareToken's 33-byte form and its persistence through TokenStore. A user token with
 * masks, start date and duration is written to bytes and read back equal, field by field. An admin
 * token must keep its share type through the same round trip. The token is then saved, TokenStore
 * is re-initialised, and the copy read back by id must keep its time mask, date, type and name. A
 * second test samples generateId to see that the high byte varies.
 */
package biz.bradavel.air4home.and.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.db.TokenStore;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirShareTokenTest {

    @Test
    public void sharedTokenReadsBackFromItsBytesAndFromTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The device's serial 0x01020304 matches the serial passed to the token below.
        DeviceAir device = new DeviceAir(DeviceType.Air4HomeBasic, "00:11:22:33:44:55", 0x01020304, false, false, 0, "Gate");
        device.setSecurityData(new AirSecurityData());
        device.getSecurityData().setLtk(new byte[16]);
        DeviceStore.get().addOrUpdate(app, device);
        BigInteger mask = new BigInteger("FFFF00000001", 16);
        AirShareToken token = new AirShareToken(AirShareToken.ShareType.User, 0x1234, "Guest", 0x01020304,
                (byte) 5, "Garage", (byte) 0x1F, mask, 1, new DateTime(1700000000000L), 48, 7);

        byte[] bytes = token.toByteArray();
        // A user token with all its fields serializes to exactly 33 bytes.
        assertEquals(33, bytes.length);
        AirShareToken read = AirShareToken.fromByteArray(bytes);
        // Equality alone could miss a field, so the individual getters are checked as well.
        assertEquals(token, read);
        assertEquals(AirShareToken.ShareType.User, read.getShareType());
        assertEquals(5, read.getActionMask());
        assertEquals(0x1F, read.getDayMask());
        assertEquals(mask, read.getTimeMask());
        assertEquals(1, read.getUsersMax());
        assertEquals(1700000000000L, read.getStartDate().getMillis());
        assertEquals(48, read.getDurationHours());
        // The short constructor builds an admin token; only its share type is checked after the
        // round trip.
        AirShareToken admin = new AirShareToken(AirShareToken.ShareType.Admin, 0x4321, 7, 0x01020304);
        assertEquals(AirShareToken.ShareType.Admin, AirShareToken.fromByteArray(admin.toByteArray()).getShareType());

        TokenStore.get().addOrUpdate(app, token);
        // Re-initialising makes the store reload, so getById returns what was persisted rather
        // than the instance just added.
        TokenStore.init(app);
        AirShareToken stored = TokenStore.get().getById(0x1234);
        assertEquals(mask, stored.getTimeMask());
        assertEquals(1700000000000L, stored.getStartDate().getMillis());
        assertEquals(AirShareToken.ShareType.User, stored.getShareType());
        assertEquals("Guest", stored.getTokenName());
    }

    /** A new share's id takes its high byte from the random bytes whatever its low byte is. */
    @Test
    public void newIdsSpreadOverBothBytes() {
        // The high byte is sampled only when bit 0x80 of the low byte is set, so the test checks
        // that the high byte varies in that case too.
        Set<Integer> highBytes = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            int id = AirShareToken.generateId();
            // Ids must fit in 16 unsigned bits, 0 to 65535.
            assertTrue(id >= 0 && id <= 0xFFFF);
            if ((id & 0x80) != 0) highBytes.add(id >> 8);
        }
        // About 1000 of the 2000 draws qualify. Spread evenly over 256 values, they would give
        // about 256 × (1 − e^(−1000/256)) ≈ 251 distinct high bytes, well above 100.
        assertTrue(highBytes.toString(), highBytes.size() > 100);
    }
}
