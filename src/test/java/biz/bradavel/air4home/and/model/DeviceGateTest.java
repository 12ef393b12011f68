/*
 * Checks that a DeviceGate from the two-argument constructor can be printed, and that neither
 * SecurityData nor AirSecurityData puts key bytes into toString.
 */
package biz.bradavel.air4home.and.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.bradavel.air4home.and.db.DeviceType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceGateTest {

    /** A gate not yet loaded prints, and neither kind of security data shows its keys. */
    @Test
    public void aGateBeforeItsLoadPrintsWithoutItsKeys() {
        byte[] ltk = {11, 22, 33, 44, 55, 66, 77, 88, 99, 111, 122, 1, 2, 3, 4, 5};
        byte[] sessionKey = {101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 6, 7, 8, 9, 10, 12};
        SecurityData sec = new SecurityData();
        sec.setLtk(ltk);
        sec.setSessionKey(sessionKey);
        DeviceGate gate = new DeviceGate(DeviceType.Air4HomeBasic, 0x01020304);
        // The two-argument constructor leaves most fields unset, and toString must still work and
        // show the serial.
        assertTrue(gate.toString().contains("mSerial=" + 0x01020304));
        gate.setSecurityData(sec);
        AirSecurityData air = new AirSecurityData();
        air.setLtk(ltk);
        air.setSessionKey(sessionKey);
        for (String printed : new String[] {gate.toString(), air.toString()}) {
            // Arrays.toString is the form a default field dump would print, so its absence shows
            // neither key array is printed that way.
            assertFalse(printed, printed.contains(Arrays.toString(ltk)) || printed.contains(Arrays.toString(sessionKey)));
        }
    }
}
