/*
 * Tests two SecurityHelper paths: fixed-width public key encoding, and message authentication with
 * its replay counter. The first test draws keys until an affine coordinate has a leading zero
 * byte, then checks the 64-byte encode and parse round trip. The second test builds two frames
 * from one sender state and alters one byte of the later frame. The receiver must reject that
 * frame without touching its counter, and must still accept the earlier frame.
 */
package biz.bradavel.air4home.and.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import biz.bradavel.air4home.and.model.AirSecurityData;

import java.security.interfaces.ECPublicKey;

import javax.crypto.AEADBadTagException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityHelperTest {

    /** A coordinate with a leading zero byte (1 key in ~128) is still sent as 32 bytes. */
    @Test
    public void publicKeyWithShortCoordinateEncodesTo64BytesAndParsesBack() throws Exception {
        // The helper is a singleton, and another test may already have initialised it in the same
        // JVM.
        if (SecurityHelper.getInstance() == null) SecurityHelper.init();
        SecurityHelper sh = SecurityHelper.getInstance();
        ECPublicKey key;
        do {
            key = (ECPublicKey) sh.generateKeyPair().getPublic();
        } while (key.getW().getAffineX().bitLength() > 248 && key.getW().getAffineY().bitLength() > 248);
        byte[] encoded = sh.encodePublicKey(key);
        assertEquals(64, encoded.length);
        ECPublicKey parsed = (ECPublicKey) sh.parsePublicKey(encoded);
        assertEquals(key.getW(), parsed.getW());
    }

    /** A frame with a higher counter but a bad tag is refused as such and leaves the counter for the genuine one. */
    @Test
    public void forgedFrameNeitherDecryptsNorMovesTheCounter() throws Exception {
        if (SecurityHelper.getInstance() == null) SecurityHelper.init();
        SecurityHelper sh = SecurityHelper.getInstance();
        AirSecurityData device = new AirSecurityData(), app = new AirSecurityData();
        for (AirSecurityData sd : new AirSecurityData[]{device, app}) {
            sd.setSessionID(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
            sd.setSessionKey(new byte[16]);
            sd.setUserID(3);
        }
        device.setLastCC(4);
        // Built while the device counter is 4; the receiver's counter reads 5 after accepting this
        // frame.
        byte[] genuine = sh.buildSecureMessage((byte) 1, new byte[]{0, 7}, device);
        // Raising the counter to 99 gives the second frame a higher count than the first, so a
        // counter check alone would accept it.
        device.setLastCC(99);
        byte[] forged = sh.buildSecureMessage((byte) 1, new byte[]{0, 7}, device);
        // Flips the low bit of the byte seven from the end, so the frame no longer matches its
        // authentication tag.
        forged[forged.length - 7] ^= 1;

        try {
            sh.decryptMessage(forged, app);
            fail("forged frame decrypted");
        } catch (AEADBadTagException expected) {
        }
        // A rejected frame must leave lastCC untouched; otherwise its counter of 99 would block
        // the earlier frame.
        assertEquals(0, app.getLastCC());
        // The decrypted result is the message type byte 1 followed by the payload {0, 7}.
        assertArrayEquals(new byte[]{1, 0, 7}, sh.decryptMessage(genuine, app));
        assertEquals(5, app.getLastCC());
    }
}
