/*
 * Checks the one-time move of devices saved in the old format into DeviceStore's database. The
 * test first writes a DeviceGate under the legacy AndroidStore key, together with its
 * SecurityData, share token, SystemInfo and a GateAction. It then runs DeviceStore.init twice. The
 * legacy key must be gone after the first run, and the second run must not import the list again.
 * The stored device must read back as a DeviceAir whose AirSecurityData, token, system info and
 * action carry the same values.
 */
package biz.bradavel.air4home.and.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.ControlDevice;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.DeviceGate;
import biz.bradavel.air4home.and.model.GateAction;
import biz.bradavel.air4home.and.model.SecurityData;
import biz.bradavel.air4home.and.model.ShareToken;
import biz.bradavel.air4home.and.model.SystemInfo;

import it.app3.android.ut.store.AndroidStore;

import java.math.BigInteger;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    @Test
    public void oldDeviceListIsImportedOnceAndKeptByTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String address = "00:11:22:33:44:55";
        // The two keys differ in a single byte each, so if the import swapped ltk and session key,
        // the array assertions below would fail.
        byte[] ltk = new byte[16], sessionKey = new byte[16];
        ltk[0] = 1;
        sessionKey[15] = 2;
        // The serial 0x01020304 and counter 7 are carried over; getCounter() is expected to return
        // 7 after the import.
        DeviceGate old = new DeviceGate(DeviceType.Air4HomePro, address, 0x01020304, false, false, 7, "Gate");
        SecurityData sd = new SecurityData();
        sd.setLtk(ltk);
        sd.setSessionID(new byte[8]);
        sd.setSessionKey(sessionKey);
        sd.setKeyPair(SecurityHelper.getInstance().generateKeyPair());
        sd.setLastCC(41);
        sd.setUserID(3);
        sd.setUserType(SecurityData.UserType.Admin);
        sd.setUserToken(new ShareToken(ShareToken.ShareType.User, 0x1234, "Guest", 0x01020304, (byte) 5, "Garage", (byte) 0x1F,
                new BigInteger("FFFF00000001", 16), 1, new DateTime(1700000000000L), 48, 2));
        old.setSecurityData(sd);
        // Of these values, the 4 comes back from getMaxActions() and the true flag from
        // isDaylightSavingEnabled().
        old.setSystemInfo(new SystemInfo(0x01020304, 3.0, 4, 2, 1577836800, 10, 0, true, "Gate"));
        // The name "Garage", the true flag read back by isCloned() and 43392 from getRemoteFreq()
        // are the values checked after the import.
        old.addAction(new GateAction(1, address, 0x01020304, "Garage", 3, (byte) 1, (byte) 0, false, 43392, false, 2, true));
        ArrayList<ControlDevice> list = new ArrayList<>();
        list.add(old);
        // Writes the list exactly where the old code kept it, so DeviceStore.init finds it as a
        // pre-existing install would.
        new AndroidStore(app).save("air4_devices_data_key", list, AndroidStore.StoreType.Persistent);

        DeviceStore.init(app);
        // The first init must delete the legacy entry once it is imported; a null load proves the
        // key is gone.
        assertNull(new AndroidStore(app).load("air4_devices_data_key", AndroidStore.StoreType.Persistent));
        // A second init finds no legacy data, so the device count below must still be 1 and not 2.
        DeviceStore.init(app);

        assertEquals(1, DeviceStore.get().getDevices().size());
        DeviceAir d = DeviceStore.get().getByAddress(address);
        assertEquals(DeviceType.Air4HomePro, d.getDeviceType());
        assertEquals(7, d.getCounter());
        AirSecurityData asd = d.getSecurityData();
        assertArrayEquals(ltk, asd.getLtk());
        assertArrayEquals(sessionKey, asd.getSessionKey());
        assertEquals(41, asd.getLastCC());
        assertEquals(3, asd.getUserID());
        assertEquals(AirSecurityData.UserType.Admin, asd.getUserType());
        AirShareToken token = asd.getUserToken();
        assertEquals(0x1234, token.getTokenId());
        // The time mask is checked as a BigInteger because its 48 bits do not fit an int.
        assertEquals(new BigInteger("FFFF00000001", 16), token.getTimeMask());
        assertEquals(1700000000000L, token.getStartDate().getMillis());
        assertEquals(4, d.getSystemInfo().getMaxActions());
        assertTrue(d.getSystemInfo().isDaylightSavingEnabled());
        AirAction action = d.getActions().get(0);
        assertEquals("Garage", action.getName());
        assertTrue(action.isCloned());
        assertEquals(43392, (int) action.getRemoteFreq());
    }
}
